// Stand-in for the ads SDK (no ad network here): there is nothing to initialise.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}
