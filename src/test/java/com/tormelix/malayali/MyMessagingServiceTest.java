/*
 * Tests of push handling. deliver passes a RemoteMessage built from a Bundle to a newly created
 * MyMessagingService, waits for exactly one posted notification and returns it. Data messages use
 * plain keys such as title, content and imageUrl, while notification-only messages use the
 * gcm.notification keys. The last two tests call NotificationUtils directly.
 */
package com.tormelix.malayali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyMessagingServiceTest extends AppTest {

    /** The push service's part: delivering a message to the app's messaging service. */
    Notification deliver(Bundle message) {
        Robolectric.buildService(MyMessagingService.class).create().get().onMessageReceived(new RemoteMessage(message));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits on the main looper, because posting can follow the picture download from the test
        // server.
        assertTrue(idleUntil(() -> shadowOf(nm).getAllNotifications().size() == 1));
        return shadowOf(nm).getAllNotifications().get(0);
    }

    @Test
    public void dataMessageNotifiesWithItsPictureAndOpensTheNews() {
        Bundle data = new Bundle();
        data.putString("title", "Kerala Blasters win at home");
        data.putString("content", "The Blasters beat Chennai 2-1.");
        data.putString("imageUrl", "http://news-portal.example/uploads/news2.png");
        data.putString("date", "2026-12-16 14:06:00");
        data.putString("tags", "football,kochi");
        data.putString("id", "2");
        data.putString("link", "news-2");
        Notification n = deliver(data);
        assertEquals("Kerala Blasters win at home", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("The Blasters beat Chennai 2-1.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification carries a picture, and the server logged a request for the image path
        // taken from imageUrl.
        assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertTrue(server.requests.contains("/uploads/news2.png {}"));
        // Tapping the notification opens NewsView with the message's id and link. A NewsView built
        // from that intent shows the title and a relative date.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NewsView.class.getName(), tap.getComponent().getClassName());
        assertEquals("2", tap.getStringExtra("id"));
        assertEquals("news-2", tap.getStringExtra("link"));
        NewsView view = Robolectric.buildActivity(NewsView.class, tap).setup().get();
        assertEquals("Kerala Blasters win at home", view.tvTitle.getText().toString());
        assertTrue(view.tvDate.getText().toString().endsWith("days ago"));
    }

    @Test
    public void notificationOnlyMessageNotifies() {
        Bundle message = new Bundle();
        message.putString("gcm.notification.title", "Daily News");
        message.putString("gcm.notification.body", "Fresh news is waiting");
        Notification n = deliver(message);
        assertEquals("Daily News", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Fresh news is waiting", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void notifPostsTheTitleAndMessageSetOnIt() {
        // Sets the title and message fields directly and then calls notif with null; the posted
        // notification shows those two texts.
        NotificationUtils utils = new NotificationUtils(app);
        utils.title = "Daily News";
        utils.message = "Fresh news is waiting";
        utils.notif(null);
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Daily News", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Fresh news is waiting", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void theSoundItAsksForIsThere() throws Exception {
        // The sound is requested by URI, so the test checks that the raw resource named
        // notification exists and can be read.
        new NotificationUtils(app).playNotificationSound();
        assertTrue(app.getContentResolver().openInputStream(
                Uri.parse("android.resource://" + app.getPackageName() + "/raw/notification")).read() >= 0);
    }
}
