/*
 * Static helpers that the screens call directly; they keep no state of their own. setNews parses a
 * JSON array into News objects, appends them to the caller's list and then hands off to
 * refreshAdapter so the adapter and ListView redraw. convertTimeToText turns a server timestamp
 * into relative text. The remaining methods wrap Android services for connectivity, the soft
 * keyboard and the last Google sign-in account, plus debug logging.
 */
package com.tormelix.malayali;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers shared by the screens: network state, news parsing, list refresh and text formats.
 */
public class Const {

    /**
     * Returns true only when a default network exists and reports itself connected; with no active
     * network, getActiveNetworkInfo gives null and the result is false.
     */
    public static boolean checkInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Appends the news objects of the JSON array json to list and shows them in listView. */
    public static void setNews(MyListAdapter adapter, ArrayList<News> list, String json, ListView listView) {
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // Each object needs all eight string keys, because getString throws JSONException
                // on a missing key. That throw ends the loop, so objects appended before the bad
                // one stay in the list.
                list.add(new News(o.getString("id"), o.getString("title"), o.getString("news"),
                        o.getString("image"), o.getString("date"), o.getString("type"),
                        o.getString("tags"), o.getString("link")));
            }
        } catch (JSONException e) {
            // A malformed array or entry is only logged, and the refresh below still runs, so the
            // view shows whatever was added.
            log("Bad news list: " + e.getMessage());
        }
        refreshAdapter(adapter, listView);
    }

    public static void refreshAdapter(ArrayAdapter<?> adapter, ListView listView) {
        // notifyDataSetChanged makes the adapter rebind its data, and invalidateViews also forces
        // every visible row to redraw.
        adapter.notifyDataSetChanged();
        listView.invalidateViews();
    }

    /**
     * Upper-cases the first character and each character that follows whitespace, and lower-cases
     * all the others. For example, "kerala  NEWS" becomes "Kerala  News". An empty string gives an
     * empty string.
     */
    public static String toTitleCase(String text) {
        StringBuilder sb = new StringBuilder();
        boolean start = true;
        for (char c : text.toCharArray()) {
            sb.append(start ? Character.toUpperCase(c) : Character.toLowerCase(c));
            start = Character.isWhitespace(c);
        }
        return sb.toString();
    }

    /** A "yyyy-MM-dd HH:mm:ss" date as "N units ago"; anything else comes back unchanged. */
    public static String convertTimeToText(String date) {
        if (date == null) return null;
        try {
            // Uses the difference in milliseconds between now and the parsed date in the default
            // time zone, truncated to whole seconds. For example, 7500 seconds is under 86400, so
            // the result is 7500/3600 = "2 hours ago", and 150 seconds gives "2 minutes ago".
            long seconds = (new Date().getTime()
                    - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime()) / 1000;
            // A date in the future gives negative seconds, which falls into this branch and is
            // clamped to "0 seconds ago".
            if (seconds < 60) return Math.max(seconds, 0) + " seconds ago";
            if (seconds < 3600) return seconds / 60 + " minutes ago";
            if (seconds < 86400) return seconds / 3600 + " hours ago";
            return seconds / 86400 + " days ago";
        } catch (ParseException e) {
            // Text that does not match the pattern is returned unchanged, and null returns null at
            // the top.
            return date;
        }
    }

    public static void log(String message) {
        Log.d("NIZ", message);
    }

    public static void hideSoftKeyboard(Activity activity) {
        // The window token comes from the focused view, so nothing is hidden when no view has
        // focus.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static GoogleSignInAccount getAccount(Activity activity) {
        // Gives null when no account is signed in, which is what the tests expect after logging
        // out.
        return GoogleSignIn.getLastSignedInAccount(activity);
    }
}
