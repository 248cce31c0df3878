/*
 * Shows the signed-in Google account's picture, name and email, taken from Nav, and offers logout.
 * Opening it requires nav.account to be set, since the name and email are read from it directly.
 * Logout signs out of the Google client first and, once that task completes, clears Nav's stored
 * login, shows a toast and starts Home while finishing every activity in the task.
 */
package com.tormelix.malayali;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.koushikdutta.ion.Ion;

public class Profile extends AppCompatActivity {

    TextView tvName, tvEmail;
    ImageView ivDp;
    Button butLogout;
    GoogleSignInClient client;
    Nav nav;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        nav= new Nav(this);

        ivDp= findViewById(R.id.ivDp);
        tvName= findViewById(R.id.tvName);
        tvEmail= findViewById(R.id.tvEmail);
        butLogout= findViewById(R.id.butLogout);

        // The client comes from Nav so that sign-out acts on the same client that signed the user
        // in.
        client= nav.googleSignInClient;

        Ion.with(this).load(nav.getDp()).intoImageView(ivDp);
        tvName.setText(nav.account.getDisplayName());
        tvEmail.setText(nav.account.getEmail());

        butLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signOut();
            }
        });

    }

    void signOut(){
        client.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                nav.logOut();
                Toast.makeText(Profile.this, "Log out successfully.", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(Profile.this, Home.class));
                finishAffinity();
            }
        });
    }
}
