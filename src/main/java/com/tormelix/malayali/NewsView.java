/*
 * Shows one news article whose title, body, date, image address, link, tags and id arrive as
 * intent extras, and hosts that article's comment thread. onCreate fills the views, turns the
 * comma-separated tags into clickable chips and fetches comments, which setComment parses into
 * commentsList. commentsList backs CommentsAdapter, so posting a comment through doComment only
 * needs to insert into that list and refresh. init must run before initComment, because the
 * comment button's listener is attached to the view that init looks up.
 */
package com.tormelix.malayali;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.anton46.collectionitempicker.CollectionPicker;
import com.anton46.collectionitempicker.Item;
import com.anton46.collectionitempicker.OnItemClickListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsView extends AppCompatActivity {

    TextView tvTitle, tvDate, tvNews, tvCommentsCount;
    ImageView ivImage, ivComment;
    String id, title, news, date, image, link, tags;
    ScrollView scrollView;
    EditText etComment;
    ListView lvComments;
    /**
     * Shared with CommentsAdapter as its backing list, so adding here and refreshing is enough to
     * show a row.
     */
    ArrayList<Comment> commentsList;
    CommentsAdapter commentsAdapter;
    Nav nav;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_view);
        nav= new Nav(this);
        init();
        initComment();
        commentsList= new ArrayList<>();
        commentsAdapter= new CommentsAdapter(this, R.layout.comment_style, commentsList);
        lvComments.setAdapter(commentsAdapter);

        // Every extra read below must be present; in particular a missing tags extra leaves tags
        // null and the split further down fails.
        Bundle b = getIntent().getExtras();
        id = b.getString("id");
        title = b.getString("title");
        news = b.getString("news");
        date = b.getString("date");
        image = b.getString("image");
        link = b.getString("link");
        tags = b.getString("tags");

        tvTitle.setText(title);
        // The raw date string is kept in the date field for share, which parses it again, while
        // only the display text is converted.
        tvDate.setText(Const.convertTimeToText(date));
        tvNews.setText(news);

        // Runs asynchronously, so the rest of onCreate finishes before any comments arrive.
        loadComment(id);

        Ion.with(this).load(image).intoImageView(ivImage);
        nav.butShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share();
            }
        });

        Const.log("Scroll: "+scrollView.getScrollY());

        final List<Item> tagList= new ArrayList<>();
        // The regex also swallows whitespace around each comma, e.g. "sports , gulf" gives the two
        // tags "sports" and "gulf".
        String [] allTags= tags.split("\\s*,\\s*");
        for(int i=0; i<allTags.length; i++)
            tagList.add(new Item(allTags[i], allTags[i]));

        CollectionPicker tagsView= findViewById(R.id.tagsView);
        tagsView.setItems(tagList);
        tagsView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(Item item, int position) {
                // The item id equals its label, so ListActivity receives the tag text; this screen
                // is finished so that back from the list does not return here.
                startActivity(new Intent(NewsView.this, ListActivity.class).putExtra("tag", tagList.get(position).id));
                finish();
            }
        });

        AdView adView= findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // A second banner gets its own request; the variables are reused for it.
        adView= findViewById(R.id.adView2);
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

    }

    /**
     * Builds a plain-text share message and hands it to any app that accepts ACTION_SEND.
     */
    void share(){
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // The date must match yyyy-MM-dd HH:mm:ss; otherwise ParseException is caught below
            // and nothing is shared.
            Date newsDate = inputFormat.parse(date);
            String dayOfMonth   = (String) DateFormat.format("dd",   newsDate);
            String monthNumber  = (String) DateFormat.format("MM",   newsDate);
            String year         = (String) DateFormat.format("yyyy", newsDate);


            // Asterisks wrap the heading and title; the date appears as day-month then year, and
            // at most 200 characters of the body are kept, e.g. a 500-character article is cut to
            // 200 while a 50-character one stays whole, always followed by "...".
            String message= "*News Daily* \n\n*"+title.trim()+ "* \n"+dayOfMonth+"-"+monthNumber+" "+ year+"\n" +
                    " \n"+news.substring(0,Math.min(200, news.length()))+"...\n\n http://news-site.example/news/"+link.trim();

            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
            startActivity(sharingIntent);
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks up every view field once; the other methods assume these are set.
     */
    void init(){
        tvTitle= findViewById(R.id.tvTitle);
        tvDate= findViewById(R.id.tvDate);
        tvNews= findViewById(R.id.tvNews);
        ivImage= findViewById(R.id.ivImage);
        tvCommentsCount= findViewById(R.id.tvCommentsCount);

        etComment= findViewById(R.id.etComment);
        ivComment= findViewById(R.id.ivComment);
        lvComments= findViewById(R.id.lvComments);
        scrollView= findViewById(R.id.scrollView);

    }

    /**
     * The BACK extra is passed to Login.
     */
    void gotoLogin(){
        startActivity(new Intent(this, Login.class).putExtra("BACK", "BACK"));
    }

    /**
     * Validates the typed comment and either posts it or sends the user to log in.
     */
    void initComment(){
        ivComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden first so the toast or list update is visible.
                Const.hideSoftKeyboard(NewsView.this);
                String comment= etComment.getText().toString();
                // Empty text or text containing "myr" is rejected with a toast and nothing is
                // sent.
                if(comment.equals("") || comment.isEmpty() || comment.contains("myr"))
                    Toast.makeText(NewsView.this, "Please enter comment properly", Toast.LENGTH_SHORT).show();
                else if(nav.addedEmail()) {
                    GoogleSignInAccount account= Const.getAccount(NewsView.this);
                    doComment(comment, account.getDisplayName(), nav.getUID(), id, nav.getDp2(account));
                }
                else {
                    gotoLogin();
                    Toast.makeText(NewsView.this, "Please login to make comment", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Posts a NEW_COMMENT command and, when the server confirms, shows the comment at the top of
     * the list without reloading.
     */
    void doComment(final String comment, final String uname, final String uid, final String cid, final String udp){
        if(Const.checkInternet(NewsView.this)){

            // The button and text field are disabled so the same comment cannot be submitted again
            // while the request is in flight.
            ivComment.setClickable(false);
            etComment.setFocusable(false);

            Ion.with(NewsView.this)
                    .load("https://news-site.example/command.php")
                    .setBodyParameter("command", "NEW_COMMENT")
                    .setBodyParameter("uid", uid)
                    .setBodyParameter("uname", uname)
                    .setBodyParameter("cid", cid)
                    .setBodyParameter("udp", udp)
                    .setBodyParameter("comment", comment)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String res) {
                            // Controls are re-enabled in every outcome, including network failure,
                            // since this callback also runs on error.
                            etComment.setFocusableInTouchMode(true);
                            etComment.setClickable(true);
                            ivComment.setClickable(true);
                            Const.log("Res: "+res);
                            // Any response containing DONE counts as success; a null response
                            // means the request failed.
                            if(res != null && (res.equals("DONE") || res.contains("DONE"))){
                                etComment.setText("");
                                // The time "Just now" is a marker that CommentsAdapter.getView
                                // recognises instead of parsing it as a date.
                                commentsList.add(0, new Comment(udp, uname, "Just now", comment));
                                Const.refreshAdapter(commentsAdapter, lvComments);
                            }
                            else Toast.makeText(NewsView.this, "Something went wrong, please try again..", Toast.LENGTH_SHORT).show();


                        }
                    });


        }
        else Toast.makeText(this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();


    }

    /**
     * Fetches the comments for the article id; without a connection only a toast is shown and the
     * list stays empty.
     */
    void loadComment(String id){
        if(Const.checkInternet(NewsView.this))
            Ion.with(NewsView.this)
                    .load("http://news-site.example/get_comments.php")
                    .setBodyParameter("id", id)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String res) {
                            Log.d("NIZ", "RESULT: "+res);
                            // The null check comes first so the string methods are never called on
                            // a failed request; no data shows an invitation instead of a count.
                            if(res == null || res.contains("NO_DATA") || res.isEmpty()) tvCommentsCount.setText("Be the first one to comment");
                            else setComment(res);
                        }
                    });
        else
            Toast.makeText(this, "No internet Connection", Toast.LENGTH_SHORT).show();
    }

    /**
     * Expects a JSON array of objects with udp, uname, reg_date and comment keys.
     */
    void setComment(String arrayStr){
        try {
            JSONArray array = new JSONArray(arrayStr);
            Const.log("Array created length: "+array.length());
            // The count label is set from the array length before any row is parsed, so a bad row
            // further on still leaves the full count shown.
            tvCommentsCount.setText("Comments("+array.length()+")");
            for(int i=0; i<array.length(); i++){
                JSONObject jsonObject= array.getJSONObject(i);
                String udp= jsonObject.getString("udp");
                String uname= jsonObject.getString("uname");
                String reg_date= jsonObject.getString("reg_date");
                String comment= jsonObject.getString("comment");
                // A missing key throws JSONException, which ends the loop; rows added before it
                // stay in the list.
                commentsList.add(new Comment(udp, uname, reg_date, comment));
                Const.refreshAdapter(commentsAdapter, lvComments);
                // Growing the list can move the scroll position, so 300 ms after each row the
                // outer ScrollView is put back to the top.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(0,0);
                    }
                }, 300);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders each Comment as a row with avatar, name, time and text.
     */
    class CommentsAdapter extends ArrayAdapter<Comment>{
        Activity context;
        ArrayList<Comment> commentList;

        public CommentsAdapter(Activity context, int resource, ArrayList<Comment> commentList) {
            super(context, resource, commentList);
            this.context=context;
            this.commentList= commentList;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated for every call; convertView is not reused.
            Comment mc= commentList.get(position);
            LayoutInflater layoutInflater= context.getLayoutInflater();
            View view= layoutInflater.inflate(R.layout.comment_style, null, true);
            ImageView ivUser= view.findViewById(R.id.ivUser);
            TextView tvUsername= view.findViewById(R.id.tvUsername);
            TextView tvDate= view.findViewById(R.id.tvDate);
            TextView tvComment= view.findViewById(R.id.tvComment);
            // udp is loaded as an image address into the avatar.
            Ion.with(context).load(mc.getUdp()).intoImageView(ivUser);
            tvUsername.setText(mc.getUname());
            tvComment.setText(mc.getComment());
            // Locally added comments carry "Just now" and are shown as is; server rows carry
            // reg_date, which is converted to relative text.
            if(mc.getTime().contains("Just")) tvDate.setText("Just now");
            else tvDate.setText(Const.convertTimeToText(mc.getTime()));

            return view;
        }
    }

    class Comment{
        /**
         * time holds either the server reg_date or the "Just now" marker.
         */
        String udp, uname, time, comment;

        public Comment(String udp, String uname, String time, String comment) {
            this.udp = udp;
            this.uname = uname;
            this.time = time;
            this.comment = comment;
        }

        public String getUdp() {
            return udp;
        }

        public String getUname() {
            return uname;
        }

        public String getTime() {
            return time;
        }

        public String getComment() {
            return comment;
        }
    }


    class Tag{
        String tag;

        public Tag(String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }
    }

    @Override
    public void onBackPressed() {
        // When this screen is the only one in its task, back opens Home and clears the task
        // instead of leaving the app.
        if(isTaskRoot()) {
            startActivity(new Intent(this, Home.class));
            finishAffinity();
        }

        else super.onBackPressed();
    }

}
