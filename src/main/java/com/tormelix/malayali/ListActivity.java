/*
 * Shows one page of news for a category, optionally filtered by a tag. It reads cat, page and tag
 * from the starting intent, with the defaults ALL, 1 and NULL. loadNews posts those three values
 * to the server and fills the shared list and adapter from the answer. The footer's More button
 * starts a fresh ListActivity for the next page, so each page sits on its own screen in the back
 * stack. A response containing NO_DATA returns to Home instead.
 */
package com.tormelix.malayali;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

public class ListActivity extends AppCompatActivity {

    TextView tvTitle;
    ListView lvList;

    ArrayList<News> newsList;
    MyListAdapter listAdapter;

    Nav nav;

    /**
     * All three are kept as strings because they are sent unchanged as POST body parameters; page
     * is parsed only when More computes the next one.
     */
    String cat, page, tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        nav = new Nav(this);

        tvTitle = findViewById(R.id.tvTitle);
        lvList = findViewById(R.id.lvList);

        // Checking category
        if (getIntent().hasExtra("cat")){
            this.cat = getIntent().getExtras().getString("cat");

            tvTitle.setText(Const.toTitleCase(cat));
        }
        else {
            cat = "ALL";
            tvTitle.setText("Latest News");
        }

        // Checking page
        if (getIntent().hasExtra("page")){
            this.page = getIntent().getExtras().getString("page");
        }
        else {
            page = "1";
        }

        // Checking Tag
        if (getIntent().hasExtra("tag")){
            this.tag = getIntent().getExtras().getString("tag");

            // This is true unless tag is exactly "NULL". For example, "kerala" replaces the
            // category title set above with "#kerala", while the default "NULL" keeps it.
            if (!tag.equals("NULL") || !tag.contains("NULL")) {
                tvTitle.setText("#" + tag);
            }
        }
        else {
            tag = "NULL";
        }


        // Show news
        newsList = new ArrayList<>();
        listAdapter = new MyListAdapter(this, newsList, true);
        lvList.setAdapter(listAdapter);
        loadNews(newsList, listAdapter, lvList, cat, page, tag);


        View footer = getLayoutInflater().inflate(R.layout.lv_footer, null, false);
        lvList.addFooterView(footer);
        RelativeLayout butMore = footer.findViewById(R.id.butMore);
        // More button click
        butMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ListActivity.this, ListActivity.class);
                i.putExtra("cat", cat);
                // For example, page "1" parses to 1, becomes 2 and is passed on as "2", while cat
                // and tag carry over unchanged.
                i.putExtra("page", getPage(getPage(page) + 1));
                i.putExtra("tag", tag);
                startActivity(i);
            }
        });


        // News Click
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes newsList, the same list the adapter draws from.
                News news = newsList.get(position);

                Intent i = new Intent(ListActivity.this, NewsView.class);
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


    void loadNews(final ArrayList<News> list, final MyListAdapter adapter,
                  final ListView lv, final String cat,
                  final String page, final String tag){

        if (Const.checkInternet(this)) {

            nav.startLoading();
            Ion.with(this)
                    .load("http://news.example/get_news.php")
                    .setBodyParameter("cat", cat)
                    .setBodyParameter("page", page)
                    .setBodyParameter("tag", tag)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            nav.stopLoading();
                            // No body came back, so the request is treated as a network failure.
                            if (result == null){
                                nav.showNoNetwork();
                                return;
                            }
                            // Any answer that contains NO_DATA counts as empty, for example a page
                            // past the last one reached through More. The user is sent to Home,
                            // and finishAffinity closes this screen and those beneath it in the
                            // task.
                            if (result.contains("NO_DATA") || result.equals("NO_DATA")){
                                Intent i = new Intent(ListActivity.this, Home.class);
                                startActivity(i);
                                finishAffinity();
                            }
                            else {
                                Const.setNews(adapter, list, result, lv);
                            }


                        }
                    });
        }
        else {
            nav.showNoNetwork();
        }
    }



    /**
     * Integer.parseInt throws NumberFormatException if page is not a plain integer.
     */
    public int getPage(String page){
        return Integer.parseInt(page);
    }

    public String getPage(int page){
        return String.valueOf(page);
    }




}
