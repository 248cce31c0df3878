/*
 * Drives the shared chrome of any screen that builds it: it finds the top bar, slide-in drawer,
 * tag labels, loading overlay and update banner in the host Activity and wires their clicks to
 * navigation between Home, Login, Profile, LiveRadio, LiveNews, ListActivity and NewsView. The
 * constructor's order matters, because init must find every view before initDrawer, checkUpdate
 * and initTags touch them. The drawer and its blocker overlay move together, sharing one speed for
 * their animations and for the delayed hide that follows. Preferences and the editor inherited
 * from User hold both the once-a-day update check and each category's cached news response.
 */
package com.tormelix.malayali;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.dpizarro.autolabel.library.AutoLabelUI;
import com.dpizarro.autolabel.library.AutoLabelUISettings;
import com.dpizarro.autolabel.library.Label;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Nav extends User implements View.OnClickListener {
    /**
     * Host Activity; every view lookup, Intent and finish call goes through it, and its class
     * decides which buttons show and which navigations are skipped.
     */
    Activity context;
    LinearLayout butRadio,butNews;
    public TextView tvNoInternet,tvNoInternet2;
    AutoLabelUI autoLabelUI;
    RelativeLayout drawer,loader;
    CardView butUser;
    public CardView butShare;
    ImageView ivLogoDrawer,ivMenu,ivUser,ivLogoText;
   LinearLayout drawerLoginButton,drawerProfileButton;
   ImageView ivDrawerProfile,ivUpdate;
   TextView tvDrawerProfile,tvUpdateNote;
   LinearLayout wrapperUpdation;
   Button butUpdateNow,butUpdateLater;
    public Nav(Activity c){
        super(c);
        context=c;
        init();
        initDrawer();
        checkUpdate();
        initTags();
    }
    void init(){
        ivMenu=context.findViewById(R.id.ivMenu);
        butUser=context.findViewById(R.id.butUser);
        ivUser=context.findViewById(R.id.ivUser);
        butShare=context.findViewById(R.id.butShare);
        loader=context.findViewById(R.id.loader);
        blocker=context.findViewById(R.id.navBlocker);
        drawer=context.findViewById(R.id.drawer);
        drawerLoginButton=context.findViewById(R.id.drawerLoginButton);
        drawerProfileButton=context.findViewById(R.id.drawerProfileButton);
        ivDrawerProfile=context.findViewById(R.id.ivDrawerProfile);
        tvDrawerProfile=context.findViewById(R.id.tvDrawerProfile);
        tvNoInternet=context.findViewById(R.id.tvNoInternet);
        tvNoInternet2=context.findViewById(R.id.tvNoInternet2);
        ivLogoDrawer=context.findViewById(R.id.nav_drawer_logo);
        wrapperUpdation=context.findViewById(R.id.wrapperUpdation);
        ivUpdate=context.findViewById(R.id.ivUpdateLogo);
        tvUpdateNote=context.findViewById(R.id.tvUpdateNote);
        butUpdateNow=context.findViewById(R.id.butUpdateNow);
        butUpdateLater=context.findViewById(R.id.butUpdateLater);
        ivLogoText=context.findViewById(R.id.nav_text_logo);

        ivLogoText.setOnClickListener(this);
        butUpdateLater.setOnClickListener(this);
        ivLogoDrawer.setOnClickListener(this);
        butRadio=context.findViewById(R.id.radio_button);
        butNews=context.findViewById(R.id.news_button);
        butRadio.setOnClickListener(this);
        butNews.setOnClickListener(this);
        //hide user and share buttons
        if(context.getClass()==Profile.class)butUser.setVisibility(View.GONE);
        if(context.getClass()!=NewsView.class)butShare.setVisibility(View.GONE);
        // With addedEmail true, the getDp picture is loaded into both the top bar and drawer
        // avatars and the drawer shows the profile entry; otherwise only the login entry is made
        // visible.
        if(addedEmail()){
            Ion.with(context).load(getDp()).intoImageView(ivUser);
            Ion.with(context).load(getDp()).intoImageView(ivDrawerProfile);
            tvDrawerProfile.setText(account.getDisplayName());
            drawerProfileButton.setVisibility(View.VISIBLE);
        }else{
            drawerLoginButton.setVisibility(View.VISIBLE);
        }

        // Both drawer entries share gotoLogin, which closes the drawer and launches Login unless
        // the host is already Login or Profile.
        drawerProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {gotoLogin();}
        });
        drawerLoginButton.setOnClickListener(new View.OnClickListener() {@Override
        public void onClick(View v) {gotoLogin(); }
        });
        // addedEmail is checked at tap time, so signing in after this screen was built still sends
        // the next tap to Profile.
        butUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!addedEmail())context.startActivity(new Intent(context,Login.class));
                else context.startActivity(new Intent(context,Profile.class));
            }
        });

        butShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

       // Retry: starts a fresh instance of the same Activity class and finishes this one, so its
       // whole setup, this constructor included, runs again.
       tvNoInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context,context.getClass()));
                context.finish();
            }
        });

    }
    void initDrawer(){
        // Runs 200 ms later on a Handler bound to the constructing thread; until then the menu
        // icon and blocker have no listeners and drawerWidth is still 0.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                drawerWidth=500;
                // Parks the drawer 500 px left of its resting spot, the start point that
                // showDrawer animates from.
                drawer.setTranslationX(-drawerWidth);
                drawer.setVisibility(View.GONE);
                ivMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showBlocker();
                        showDrawer();
                    }
                });
               blocker.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       hideBlocker();
                       hideDrawer();
                   }
               });
            }
        },200);

    }
    void initTags(){
        autoLabelUI = context.findViewById(R.id.label_view);

        // Up to 10 clickable labels without a remove cross, white text on the main colour.
        AutoLabelUISettings autoLabelUISettings = new AutoLabelUISettings.Builder()
                .withMaxLabels(10)
                .withShowCross(false)
                .withBackgroundResource(R.color.main_color)
                .withLabelsClickables(true)
                .withTextColor(Color.WHITE)
                .withLabelPadding(10)
                .withTextSize(30)
                .build();

       autoLabelUI.setSettings(autoLabelUISettings);
       // Settings are applied before fetchTags so the labels it adds later pick them up.
       fetchTags();
      // A tag tap closes the drawer and opens ListActivity with the label text as the "tag" extra;
      // every screen except Home then finishes itself, so Home stays at the bottom of the stack.
      autoLabelUI.setOnLabelClickListener(new AutoLabelUI.OnLabelClickListener() {
            @Override
            public void onClickLabel(View view) {
                hideBlocker();
                hideDrawer();
                Intent intent=new Intent(context,ListActivity.class);
                intent.putExtra("tag",((Label)view).getText());
                context.startActivity(intent);
                if(context.getClass()!=Home.class)context.finish();
            }
        });
    }
    void fetchTags(){
        // Posts command=GET_TAGS as a multipart form and splits the reply on commas, one label per
        // piece, so "a,b,c" adds three labels; a failed call (null string) or a reply containing
        // ERROR adds none, and offline nothing is requested.
        if(Const.checkInternet(context)){
            Ion.with(context).load("http://news-portal.example/command.php")
                    .setMultipartParameter("command","GET_TAGS")
                    .asString().setCallback(new FutureCallback<String>() {
                @Override
                public void onCompleted(Exception e, String s) {
                    Const.log("Tags Result:"+s);
                    if(s!=null&& !s.contains("ERROR")){
                        String[]tags=s.split(",");
                        for(int h=0;h<tags.length;h++)autoLabelUI.addLabel(tags[h]);
                    }else {
                        Const.log("Error fetching tags");
                    }
                }
            });
        }else Const.log("No internet to fetch tags");
    }
    void gotoLogin(){
        hideBlocker();
        hideDrawer();
        if(context.getClass()!=Login.class&&context.getClass()!=Profile.class)
            context.startActivity(new Intent(context,Login.class));

    }
    /**
     * Full-screen loader overlay; NewsLoader shows and hides it around loads of categories
     * containing ALL.
     */
    public void startLoading(){
        loader.setVisibility(View.VISIBLE);
    }
    public void stopLoading(){
        loader.setVisibility(View.GONE);
    }
    /**
     * Milliseconds for every drawer and blocker animation and for the delay before they are set
     * GONE.
     */
    int speed=500;

    /**
     * Pixel distance the drawer slides; stays 0 until initDrawer's delayed runnable sets 500, so a
     * hide before then animates no distance.
     */
    float drawerWidth;
    /**
     * Overlay behind the open drawer; a tap on it closes both.
     */
    View blocker;
    /**
     * Made visible before fading from alpha 0 to 1, since a GONE view would not show the
     * animation.
     */
    void showBlocker(){
        blocker.setVisibility(View.VISIBLE);
        ObjectAnimator animX = ObjectAnimator.ofFloat(blocker, "alpha", 0,1);
        animX.setDuration(speed);
        animX.start();

    }
    /**
     * Fades out first and only goes GONE after the same duration, so it keeps catching touches
     * until it is fully transparent.
     */
    void hideBlocker(){
        ObjectAnimator animX = ObjectAnimator.ofFloat(blocker, "alpha", 1,0);
        animX.setDuration(speed);
        animX.start();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                blocker.setVisibility(View.GONE);

            }
        },speed);

    }
    /**
     * Made visible, then slides in from -drawerWidth to 0.
     */
    void showDrawer(){
        drawer.setVisibility(View.VISIBLE);
        ObjectAnimator animX = ObjectAnimator.ofFloat(drawer, "translationX",-drawerWidth,0);
        animX.setDuration(speed);
        animX.start();}

    /**
     * Slides back to -drawerWidth, then after speed ms is set GONE so it no longer takes layout
     * space or touches.
     */
    void hideDrawer(){
        ObjectAnimator animX = ObjectAnimator.ofFloat(drawer, "translationX",0,-drawerWidth);
        animX.setDuration(speed);
        animX.start();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                drawer.setVisibility(View.GONE);
            }
        },speed);

    }
    /**
     * Stores the raw server response under the category name as the offline copy; NewsLoader
     * writes it only for page 1.
     */
    public void saveLastNews(String cat,String news){
        editor.putString(cat,news);
        editor.apply();
        editor.commit();
    }
    /**
     * Null when nothing was ever saved for this category, which NewsLoader treats as no cache.
     */
    public String getLastSaved(String cat){
        return prefs.getString(cat,null);
    }
   public void showNoNetwork(){
        tvNoInternet.setVisibility(View.VISIBLE);
    }

    /**
     * Shared handler for the two logos and the radio and news buttons; butUpdateLater also lands
     * here until setupUpdate gives it its own listener, and since it matches no branch it only
     * closes the drawer.
     */
    @Override
    public void onClick(View view) {

        // Every registered click closes the drawer and blocker first, even when the target is the
        // current screen.
        hideDrawer();
        hideBlocker();
        int viewID=view.getId();
        // finishAffinity after starting Home finishes this screen and those below it in the task,
        // leaving the new Home in place.
        if(viewID==ivLogoDrawer.getId()){
            if(context.getClass()!=Home.class){
                context.startActivity(new Intent(context,Home.class));
                context.finishAffinity();
            }
        }else if(viewID==butRadio.getId()){
            // Opened only when not already showing; closeIfNotHome then finishes the current
            // screen unless it is Home, so Home is kept under LiveRadio or LiveNews.
            if(context.getClass()!=LiveRadio.class){
                context.startActivity(new Intent(context,LiveRadio.class));
                closeIfNotHome();
            }
        }
        else if(viewID==butNews.getId()){
            if(context.getClass()!=LiveNews.class) {
                context.startActivity(new Intent(context, LiveNews.class));
                closeIfNotHome();
            }
        }
        else if(viewID==ivLogoText.getId()){
            if(context.getClass()!=Home.class){
                context.startActivity(new Intent(context,Home.class));
                context.finishAffinity();
                context.finish();
            }
        }

    }

    void closeIfNotHome(){
        if(context.getClass()!=Home.class)context.finish();
    }

    /**
     * Asks the server at most once per calendar day: today is formatted as dd/MM/yyyy and compared
     * with the stored LAST_CHECK string, whose default "null" means never checked.
     */
    void checkUpdate(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        final String today=dateFormat.format(new Date());
        String lastcheck=prefs.getString("LAST_CHECK","null");
        Const.log("Today is: "+today);
        if(Const.checkInternet(context)){
            if((lastcheck.equals(today))&&!lastcheck.equals("null"))Const.log("Today already checked for update");
            else{
                Const.log("Curr version: "+2);
                // Expects a JSON array whose first object has string fields version, url, note and
                // imp, with version holding an integer.
                Ion.with(context).load("https://news-portal.example/update.php")
                        .asString().setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String s) {
                        Const.log("Res: "+s);
                        if(s!=null) try {
                            JSONArray updates=new JSONArray(s);
                            JSONObject obj=updates.getJSONObject(0);
                            int version=Integer.parseInt(obj.getString("version"));
                            String url=obj.getString("url");
                            String note=obj.getString("note");
                            String imp=obj.getString("imp");
                            Const.log("Available version: "+version);
                            // LAST_CHECK is written only after all four fields were read, so a
                            // failed or malformed reply leaves the check to run again on the next
                            // construction.
                            editor.putString("LAST_CHECK",today);
                            editor.apply();
                            editor.commit();
                            // 2 is the number logged as current version; a reply version of 3
                            // shows the banner, while 2 or less only logs.
                            if(2<version){
                                Const.log("Need to update");
                                setupUpdate(url,note,imp);
                            }
                            else Const.log("UPdated already");


                        } catch (JSONException e1) {
                            Const.log("Error: "+e1.getMessage());
                            e1.printStackTrace();
                        }
                    }
                });
            }
        }else Const.log( "No internet connection");
    }
    public void hideUpdation(){
        wrapperUpdation.setVisibility(View.GONE);
    }
    /**
     * The note is rendered as HTML; Update now opens url with ACTION_VIEW in whatever app handles
     * that URI, then hides the banner.
     */
    public void setupUpdate(final String url, String note,String imp){
        tvUpdateNote.setText(Html.fromHtml(note));
        wrapperUpdation.setVisibility(View.VISIBLE);
        butUpdateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(i);
                hideUpdation();
            }
        });
        // important update: no way to postpone it
        if(!imp.equals("0")&&!imp.contains("0")){
            butUpdateNow.setTextColor(Color.RED);
            butUpdateLater.setVisibility(View.GONE);
        }else butUpdateLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideUpdation();
            }
        });

    }
}
