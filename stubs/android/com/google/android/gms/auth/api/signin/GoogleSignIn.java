// Stand-in for Google sign-in (the sign-in service can't be had here): keeps the account of the
// last successful sign-in in the app's preferences, as the service would keep it for the app.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /** The status code of a sign-in that returned no account (cancelled). */
    static final int SIGN_IN_CANCELLED = 12501;
    private static Context appContext;

    private GoogleSignIn() {
    }

    static SharedPreferences store(Context context) {
        appContext = context.getApplicationContext();
        return appContext.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        store(activity);
        return new GoogleSignInClient(activity);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = store(context);
        String email = prefs.getString("email", null);
        if (email == null) return null;
        return new GoogleSignInAccount(email, prefs.getString("name", null), prefs.getString("photo", null));
    }

    /** The account that the account picker's result carries, kept as the last signed-in one. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = data == null ? null
                : (GoogleSignInAccount) data.getSerializableExtra(GoogleSignInAccount.EXTRA);
        if (account == null) return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        store(appContext).edit()
                .putString("email", account.getEmail())
                .putString("name", account.getDisplayName())
                .putString("photo", account.photoUrl)
                .commit();
        return Tasks.forResult(account);
    }
}
