/*
 * Shows the live news layout and attaches the shared Nav helper to this screen.
 */
package com.tormelix.malayali;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class LiveNews extends AppCompatActivity {

    Nav nav;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_news);

        nav = new Nav(this);


    }
}
