/*
 * Fills a ListView with news for one category, page and tag fetched from the portal, falling back
 * to Nav's cached page-1 response when offline or when the server sends nothing. stopLoading
 * counts the items in each response; ten or more enables loadMore, triggered by tapping the footer
 * or by scrolling to the bottom and stopping. Categories containing ALL get no footer, use Nav's
 * full-screen loader and never page. Taps open NewsView with the item's fields as extras, and
 * swipe-to-refresh reloads from the first requested page.
 */
package com.tormelix.malayali;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class NewsLoader {
    Activity context;
    Nav nav;
    LottieAnimationView loader;
    ListView lv;
    View view;
    TextView tvNoInternet,tvFooter;
    MyListAdapter listAdapter;
    ArrayList<News> newsList;
    /**
     * Set only by stopLoading: true when the last response held at least 10 items.
     */
    boolean canLoadMore=false;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Request parameters; page stays the starting page and loadMore derives each next page from
     * it.
     */
    String cat,page,tag;
    public NewsLoader(Activity c,View v,Nav n,String category, String currentPage, String searchTag){
        context=c;
        nav=n;
        cat=category;
        page=currentPage;
        tag=searchTag;
        view=v;
        lv=view.findViewById(R.id.lvList);
        swipeRefreshLayout=view.findViewById(R.id.swipeRefresh);
        tvNoInternet=context.findViewById(R.id.tvHomeNoInternet);
        newsList=new ArrayList<>();
        // The adapter wraps the same newsList instance that loadNews and loadLastNews fill, so it
        // sees their changes after notifyDataSetChanged.
        listAdapter=new MyListAdapter(context,newsList,true);
        lv.setAdapter(listAdapter);
        View footerView=context.getLayoutInflater().inflate(R.layout.lv_footer,null,false);
        // For ALL categories the footer is never attached, yet tvFooter and loader are still found
        // in it, so startLoad and stopLoading update a view that is not shown.
        if(!cat.contains("ALL"))lv.addFooterView(footerView);

        tvFooter=footerView.findViewById(R.id.lvFooterTV);
        loader=footerView.findViewById(R.id.loadAnim);

        // First load: online fetches from the server; offline shows the no-internet text and the
        // cached copy.
        if(Const.checkInternet(context)){
            tvNoInternet.setVisibility(View.GONE);
            loadNews(newsList,listAdapter,lv,cat,page,tag);

        }
        else {
            tvNoInternet.setVisibility(View.VISIBLE);
            loadLastNews(listAdapter,newsList,lv);
        }
        RelativeLayout butMore=footerView.findViewById(R.id.butMore);
        butMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // The extras carry the fields of the tapped item, with image already turned into a full
        // address by getImage.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                News news=newsList.get(i);
                Intent intent=new Intent(context,NewsView.class);
                intent.putExtra("id",news.getId());
                intent.putExtra("title",news.getTitle());
                intent.putExtra("date",news.getDate());
                intent.putExtra("news",news.getNews());
                intent.putExtra("image",news.getImage());
                intent.putExtra("link",news.getLink());
                intent.putExtra("tags",news.getTags());
                context.startActivity(intent);

            }
        });
        // The swipe spinner is cleared after 50 ms whether or not the reload has finished; the
        // footer animation shows the load's progress instead.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadThis();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                },50);

            }
        });
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // canScrollList needs API 19, so on older devices only the footer tap loads more.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Fires when the list can no longer scroll down and has come to rest.
                    if (!absListView.canScrollList(View.SCROLL_AXIS_VERTICAL)&& i==AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                    {
                    // scrolled to the bottom
                        Const.log("LV BOTTOM");
                        if(canLoadMore&&!cat.contains("ALL"))loadMore();

                    }

                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

    }
    /**
     * Clears the list first so a refreshed page replaces rather than extends what is shown;
     * offline it goes to the cache, which clears on its own.
     */
    void reloadThis(){
        if(Const.checkInternet(context)){
            newsList.clear();
            listAdapter.notifyDataSetChanged();
            loadNews(newsList,listAdapter,lv,cat,page,tag);
        }
        else loadLastNews(listAdapter,newsList,lv);
    }
    /**
     * List, adapter and page are passed in so loadMore can request another page into the same
     * list. A null or NO_DATA reply shows the no-internet text and, for page 1 only, the cached
     * copy; later pages keep what is already listed.
     */
    void loadNews(final ArrayList<News> list, final MyListAdapter a, final ListView lv, final String cat, final String page, final String tag){
        if(Const.checkInternet(context)){
            startLoad();
            if(cat.contains("ALL"))nav.startLoading();
            tvNoInternet.setVisibility(View.GONE);
            Ion.with(context).load("http://news-portal.example/get_news.php")
                    .setBodyParameter("cat",cat)
                    .setBodyParameter("page",page)
                    .setBodyParameter("tag",tag)
                    .asString().setCallback(new FutureCallback<String>() {
                @Override
                public void onCompleted(Exception e, String s) {
                    // Runs before the list is filled so the footer and canLoadMore reflect this
                    // response's item count.
                    stopLoading(s);
                    if(cat.contains("ALL"))nav.stopLoading();
                    if(s!=null&&!s.contains("NO_DATA")&&!s.equals("NO_DATA")){
                        tvNoInternet.setVisibility(View.GONE);
                        // Only page 1 is cached, so the offline copy is the first screen of each
                        // category.
                        if(Integer.parseInt(page)==1)nav.saveLastNews(cat,s);
                        Const.setNews(a,list,s,lv);
                    }else{
                        tvNoInternet.setVisibility(View.VISIBLE);
                        if(Integer.parseInt(page)==1)loadLastNews(a,list,lv);
                    }
                }
            });
        }else {
            tvNoInternet.setVisibility(View.VISIBLE);
            // "0" is not a JSON array, so stopLoading counts 0 items and the footer reads
            // Complete.
            stopLoading("0");
            if(Integer.parseInt(page)==1)loadLastNews(a,list,lv);

        }

    }
    /**
     * Clears the list and refills it from the cached string; with no cache the list stays empty.
     */
    void loadLastNews(MyListAdapter a,ArrayList<News> list,ListView lv){
        tvNoInternet.setVisibility(View.VISIBLE);
        list.clear();a.notifyDataSetChanged();
       String lastNews=nav.getLastSaved(cat);
       if(lastNews!=null){
           Const.setNews(a,list,lastNews,lv);
       }
    }
    void loadMore(){
        // Pages are ten items long: starting at page "1" with 10 items loaded the next page is
        // 1+10/10 = 2, and with 20 it is 3.
        String nextPage=String.valueOf(Integer.parseInt(page)+newsList.size()/10);
        Const.log("Next page: "+nextPage);
        Const.log("Total news count: "+newsList.size());
        loadNews(newsList,listAdapter,lv,cat,nextPage,tag);
    }

    /**
     * Blanks the footer text and shows the animation while a request is in flight.
     */
    void startLoad(){
        tvFooter.setText(" ");
        loader.setVisibility(View.VISIBLE);
    }
    /**
     * Counts the items in the response: more than 9 shows a tappable "more.." footer and enables
     * paging, 0 shows Complete, and 2 to 9 blanks the footer. A count of exactly 1 matches no
     * branch, so the blank text from startLoad stays and canLoadMore stays false. A null or
     * unparsable response counts as 0.
     */
    void stopLoading(String response){
        loader.setVisibility(View.INVISIBLE);
        canLoadMore=false;
        int newsCount=0;
        if(response!=null) try {
            JSONArray ar=new JSONArray(response);
            newsCount= ar.length();
        } catch (JSONException e) {
            e.printStackTrace();
        }


         if(newsCount>9){
                tvFooter.setVisibility(View.VISIBLE);
                tvFooter.setText("more..");
                canLoadMore=true;
                // Tapping "more.." hides the text and fetches the next page; each call to
                // stopLoading replaces the previous listener.
                tvFooter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tvFooter.setVisibility(View.INVISIBLE);
                        loadMore();
                    }
                });
            }else if(newsCount==0){
                tvFooter.setText("Complete");
                tvFooter.setClickable(false);
                canLoadMore=false;
            }
            else if(newsCount>1&&newsCount<10){
             tvFooter.setText(" ");
             tvFooter.setClickable(false);
             canLoadMore=false;
         }


    }

}
