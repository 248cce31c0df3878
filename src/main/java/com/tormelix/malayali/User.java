/*
 * Keeps this device's user identity in private shared preferences and keeps it in step with a
 * remote command endpoint. Building a User loads the last Google sign-in account and, if no UID is
 * stored yet, starts the asynchronous NEW_USER request. After that, regUser sends the stored UID
 * with an email and name. All methods share one editor, so values put by one call are written by
 * whichever commit comes next.
 */
package com.tormelix.malayali;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

public class User {

    /**
     * These strings are preference keys, not values; NAME's key is "NAMEW", so changing it would
     * orphan names already saved.
     */
    public static String PREFS = "PREFS";
    public static String EMAIL = "EMAIL";
    public static String NAME = "NAMEW";
    public static String UID = "UID";
    public static String TOKEN = "TOKEN";
    public GoogleSignInClient googleSignInClient;
    public GoogleSignInAccount account;
    Activity context;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    public User(Activity context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        editor = prefs.edit();
        // This is null when no Google account has signed in; getDp requires it to be set.
        account = GoogleSignIn.getLastSignedInAccount(context);

        // The UID is written only when the server replies, so a second User built before then
        // sends NEW_USER again.
        if (!addedUid()){
            newUser();
        }

        googleSignInClient = GoogleSignIn.getClient(context, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build());
    }

    // Registers this device's instance token with the server and stores the returned user id.
    void newUser() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String token = instanceIdResult.getToken();
                // The token is not committed here; it is written by the callback's commit or by a
                // later one.
                editor.putString(TOKEN,token);
                Ion.with(context)
                        .load("https://dailynews.example/command.php")
                        .setBodyParameter("command", "NEW_USER")
                        .setBodyParameter("token", token)
                        .asString()
                        .setCallback(new FutureCallback<String>() {
                            @Override
                            public void onCompleted(Exception e, String result) {
                                // A null result covers a failed request. Any body containing
                                // "ERROR" is rejected; otherwise the whole body becomes the UID.
                                if (result == null || result.contains("ERROR") || result.equals("ERROR"))
                                    return;

                                editor.putString(UID, result);
                                // commit writes synchronously and returns only when done; apply
                                // then schedules another write.
                                editor.commit();
                                editor.apply();
                                Toast.makeText(context,"Welcome to Daily News",Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
    }

    public boolean addedUid(){
        return prefs.getString(UID,null)!=null;
    }

    public boolean addedEmail(){
        return prefs.getString(EMAIL,null)!=null;
    }
    public String getUID() {
        return prefs.getString(UID,null);
    }

    /**
     * The uid comes from preferences and is null until NEW_USER has succeeded.
     */
    public void regUser(final String email, final String name) {
        Ion.with(context)
                .load("https://dailynews.example/command.php")
                .setBodyParameter("command", "REG_USER")
                .setBodyParameter("uid", getUID())
                .setBodyParameter("email", email)
                .setBodyParameter("name", name)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Success means the body contains "DONE". Otherwise the raw result is
                        // appended to the toast, so a failed request shows "null".
                        if (result != null && (result.contains("DONE") || result.equals("DONE"))){
                            editor.putString(EMAIL, email);
                            editor.putString(NAME, name);
                            editor.commit();
                            editor.apply();
                            // Without the "BACK" extra, Home and then Profile are started, leaving
                            // Profile on top. This activity finishes either way.
                            if (!context.getIntent().hasExtra("BACK")) {
                                context.startActivity(new Intent(context, Home.class));
                                context.startActivity(new Intent(context, Profile.class));
                            }
                            context.finish();
                        }else {
                            Toast.makeText(context,"Error in creating account please try again"+result,Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Falls back to a default image URL when the account has no photo; getDp2 does the same for a
     * passed account.
     */
    public String getDp() {
        if (account.getPhotoUrl() == null) {
            return "http://dailynews.example/user.png";
        } else {
            return account.getPhotoUrl().toString();
        }
    }

    public String getDp2(GoogleSignInAccount account) {
        if (account.getPhotoUrl() == null) {
            return "http://dailynews.example/user.png";
        } else {
            return account.getPhotoUrl().toString();
        }
    }

    /**
     * Only the email and name are removed; UID and token stay, so addedUid still returns true and
     * no new NEW_USER is sent.
     */
    public void logOut() {
        editor.remove(EMAIL);
        editor.remove(NAME);
        editor.commit();
        editor.apply();
    }

}
