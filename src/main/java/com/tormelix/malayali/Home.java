/*
 * Builds the home screen from four preview lists, six shortcut buttons and an eight-tab pager.
 * Each preview gets its own list and adapter from initPreview, which wires item clicks to NewsView
 * and asks the server for two items of one category. When offline, a preview falls back to the
 * copy that Nav saved. The buttons open ListActivity with a category extra, or the live radio or
 * live news screens. The tab strip and the pager are linked both ways, and Back must be pressed
 * twice within 2.5 seconds to leave.
 */
package com.tormelix.malayali;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

public class Home extends AppCompatActivity implements View.OnClickListener, FragmentHome.OnFragmentInteractionListener {

    TabLayout tabLayout;
    ViewPager viewPager;
    PagerAdapter pagerAdapter;
    Nav nav;


    RelativeLayout butLatest, butEnter, butSports, butOthers;
    LinearLayout butRadio, butNews;



    /**
     * Each list is shared by reference with its adapter and its item-click listener, so a click
     * position indexes the same items that the row shows.
     */
    ArrayList<News> latestList, enterList, sportsList, otherList;
    MyListAdapter latestAdapter, enterAdapter,
                    sportsAdapter, otherAdapter;

    ListView lvLatest, lvEnter, lvSports, lvOther;

    /**
     * Stays true for 2.5 seconds after the first Back press; onBackPressed reads and resets it.
     */
    boolean clickedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        nav = new Nav(this);

        butLatest = findViewById(R.id.butLatest);
        butEnter = findViewById(R.id.butEnter);
        butSports = findViewById(R.id.butSports);
        butOthers = findViewById(R.id.butOthers);
        butRadio = findViewById(R.id.butRadio);
        butNews = findViewById(R.id.butNews);
        // All six buttons share this activity as their listener, and onClick tells them apart by
        // view id.
        for (View b : new View[]{butLatest, butEnter, butSports, butOthers, butRadio, butNews})
            b.setOnClickListener(this);

        lvLatest = findViewById(R.id.lvLatest);
        lvEnter = findViewById(R.id.lvEnter);
        lvSports = findViewById(R.id.lvSports);
        lvOther = findViewById(R.id.lvOther);
        latestList = new ArrayList<>();
        enterList = new ArrayList<>();
        sportsList = new ArrayList<>();
        otherList = new ArrayList<>();
        // Each preview shows the two newest news of the category that its button opens.
        latestAdapter = initPreview(lvLatest, latestList, "ALL");
        enterAdapter = initPreview(lvEnter, enterList, "entertainment");
        sportsAdapter = initPreview(lvSports, sportsList, "sports");
        otherAdapter = initPreview(lvOther, otherList, "others");

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        tabLayout.addTab(tabLayout.newTab().setText("Latest"));
        tabLayout.addTab(tabLayout.newTab().setText("Sports"));
        tabLayout.addTab(tabLayout.newTab().setText("Entertainment"));
        tabLayout.addTab(tabLayout.newTab().setText("Gossip"));
        tabLayout.addTab(tabLayout.newTab().setText("World"));
        tabLayout.addTab(tabLayout.newTab().setText("Gulf"));
        tabLayout.addTab(tabLayout.newTab().setText("Tech"));
        tabLayout.addTab(tabLayout.newTab().setText("Stories"));

        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // The page count comes from the tab count, which is 8 here, so adding a tab above also
        // adds a page.
        pagerAdapter = new PagerAdapter(getSupportFragmentManager(),
                                        tabLayout.getTabCount(),
                                        nav);
        viewPager.setAdapter(pagerAdapter);
        // The pager moves the selected tab on a swipe, and the tab listener below moves the pager
        // on a tap; both links are needed to keep the two in step.
        viewPager.setOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * The adapter is attached and clicks are wired before loading, because the async callback
     * later fills this same list and adapter.
     */
    MyListAdapter initPreview(ListView lv, ArrayList<News> list, String cat) {
        MyListAdapter adapter = new MyListAdapter(this, list, true);
        lv.setAdapter(adapter);
        initItemClick(lv, list);
        loadNews(adapter, list, cat, lv, 2);
        return adapter;
    }

    /**
     * Fetches up to limit items of category cat into list_news and shows them in lv. When offline it
     * shows the last saved copy for cat instead, if there is one.
     */
    void loadNews(MyListAdapter adapter, ArrayList<News> list_news,
                  String cat, ListView lv, int limit){
        if (Const.checkInternet(this)){
            nav.startLoading();
            Ion.with(this)
                    .load("http://news.example/get_two.php")
                    .setBodyParameter("cat", cat)
                    .setBodyParameter("limit", String.valueOf(limit))
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            nav.stopLoading();
                            // The response is saved per category before it is displayed, so a
                            // later offline start can show it through getLastSaved.
                            nav.saveLastNews(cat, result);
                            Const.setNews(adapter, list_news, result, lv);
                        }
                    });
        }
        else {
            nav.tvNoInternet2.setVisibility(View.VISIBLE);

            // Offline: fall back to the last saved news of this category
            String lastNews = nav.getLastSaved(cat);
            if (lastNews != null) {
                Const.setNews(adapter, list_news, lastNews, lv);
            }

        }
    }


    @Override
    public void onClick(View v) {

        int id = v.getId();

        Intent i = new Intent(this, ListActivity.class);

        // Latest sends no cat extra, so ListActivity falls back to the ALL category and the Latest
        // News title.
        if (id == butLatest.getId()){
            startActivity(i);
        }
        else if (id == butEnter.getId()){
            i.putExtra("cat", "entertainment");
            startActivity(i);
        }
        else if (id == butSports.getId()){
            i.putExtra("cat", "sports");
            startActivity(i);
        }
        else if (id == butOthers.getId()){
            i.putExtra("cat", "others");
            startActivity(i);
        }
        else if (id == butRadio.getId()){
            startActivity(new Intent(this, LiveRadio.class));
        }
        else if (id == butNews.getId()){
            startActivity(new Intent(this, LiveNews.class));
        }

    }




    /**
     * Copies every field of the clicked News into extras, so NewsView gets the whole story without
     * fetching it again.
     */
    void initItemClick(ListView lv, final ArrayList<News> list_news){
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                News news = list_news.get(position);

                Intent i = new Intent(Home.this, NewsView.class);
                i.putExtra("id", news.getId());
                i.putExtra("title", news.getTitle());
                i.putExtra("date", news.getDate());
                i.putExtra("news", news.getNews());
                i.putExtra("image", news.getImage());
                i.putExtra("link", news.getLink());
                i.putExtra("tags", news.getTags());
                startActivity(i);
            }
        });
    }

    /**
     * Required by the FragmentHome listener interface; the home screen does nothing with it.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }


    @Override
    public void onBackPressed() {
        // The first press only sets the flag and shows a hint, and a second press within 2500 ms
        // reaches super and closes the screen. For example, presses at 0 ms and 1800 ms exit,
        // while presses at 0 ms and 3000 ms only show the hint twice.
        if (clickedOnce == false) {
            clickedOnce = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickedOnce = false;
                }
            }, 2500);
            Toast.makeText(this, "Click again to exit", Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }



}
