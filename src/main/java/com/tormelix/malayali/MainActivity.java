/*
 * Shows a splash image that fades in over 2 seconds and initializes the Mobile Ads SDK. After 3
 * seconds it opens Home and finishes itself. Back and onDestroy set cancelLaunch, which stops that
 * delayed launch.
 */
package com.tormelix.malayali;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.MobileAds;

public class MainActivity extends AppCompatActivity {

    ImageView ivSplash;
    /**
     * Written by onBackPressed and onDestroy, and read by the delayed runnable.
     */
    boolean cancelLaunch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ivSplash = findViewById(R.id.ivSplash1);

        // Started at launch, before any list row can create an AdView.
        MobileAds.initialize(this);

        YoYo.with(Techniques.FadeIn)
                .duration(2000)
                .repeat(0)
                .playOn(ivSplash);


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If Back was pressed during the splash, or this instance was destroyed (e.g.
                // recreated on rotation), Home must not open after this activity has closed.
                if (cancelLaunch == false) {
                    Intent i = new Intent(MainActivity.this, Home.class);
                    startActivity(i);
                    // Finishing here keeps the splash out of the back stack, so Back from Home
                    // does not return to it.
                    finish();
                }
            }
        }, 3000);

    }

    @Override
    public void onBackPressed() {
        cancelLaunch = true;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        cancelLaunch = true;
        super.onDestroy();
    }
}
