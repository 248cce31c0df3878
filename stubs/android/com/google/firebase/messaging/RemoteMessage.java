// Stand-in for Firebase messaging (the push service can't be had here): a message built from the
// Bundle that the push service delivers. Keys under "gcm.notification." make its notification
// part; keys under "google." and "gcm." are the service's own; the rest is its data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private static final String NOTIFICATION = "gcm.notification.";
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet())
            if (!key.startsWith("gcm.") && !key.startsWith("google.") && !key.equals("from"))
                data.put(key, bundle.getString(key));
        return data;
    }

    public Notification getNotification() {
        if (!bundle.containsKey(NOTIFICATION + "title") && !bundle.containsKey(NOTIFICATION + "body")) return null;
        return new Notification(bundle.getString(NOTIFICATION + "title"), bundle.getString(NOTIFICATION + "body"));
    }

    public static class Notification {
        private final String title, body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
