// Stand-in for Google sign-in (the sign-in service can't be had here): the signed-in account.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import java.io.Serializable;

public class GoogleSignInAccount implements Serializable {
    /** The extra under which the account picker's result intent carries the account. */
    public static final String EXTRA = "googleSignInAccount";
    final String email, displayName, photoUrl;

    public GoogleSignInAccount(String email, String displayName, String photoUrl) {
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }
}
