/*
 * Builds and shows system notifications for pushed news items. The constructor registers the
 * notification channel on Android 8 and later before any notification is posted.
 * displayNotification copies a NotificationVO into fields, prepares an intent that opens NewsView
 * with the extras it reads, downloads the image with Ion, and postNotification then shows a
 * big-picture notification. notif is a separate path that uses the shared mBuilder and the
 * iconBitMap and resultPendingIntent fields, and posts under id 200.
 */
package com.tormelix.malayali;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class NotificationUtils {

    Bitmap iconBitMap = null;
    String message, title, iconUrl, action, destination;
    PendingIntent resultPendingIntent;
    NotificationCompat.Builder mBuilder;
    private Context mContext;

    /**
     * Maps the name "MainActivity" to its class.
     */
    Map<String, Class> activityMap = new HashMap<String, Class>();
    private static final String PUSH_NOTIFICATION = "pushNotification";
    private static final String CHANNEL_ID = "myChannel";
    private static final String CHANNEL_NAME = "myChannelName";

    private static final int NOTIFICATION_ID  = 200;
    private static final String URL = "url";
    private static final String ACTIVITY = "activity";

    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
        activityMap.put("MainActivity", MainActivity.class);
        // Created once and reused by notif, so each notif call rebuilds on the same builder.
        mBuilder = new NotificationCompat.Builder(mContext, CHANNEL_ID);
        createNotificationChannel();
    }

    /**
     * Notification channels exist only from API 26 (O), so older versions skip this and rely on
     * the builder alone.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            channel.setDescription("VM_NOTIFICATION");
            NotificationManager notificationManager = mContext.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Shows the notification that opens intent when tapped; theBitMap is the expanded picture.
     */
    void postNotification(Intent intent, Bitmap theBitMap){
        // A random request code keeps each PendingIntent distinct; with flags 0, a matching
        // earlier PendingIntent would otherwise be reused together with the extras it already
        // holds.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, (new Random()).nextInt(), intent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.logo)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo))
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(theBitMap))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mContext);

        // The fixed id means each new notification replaces the one before it instead of stacking.
        int notificationId = 10;

        notificationManager.notify(notificationId, builder.build());



    }

    /**
     * Prepares the NewsView intent for a pushed item and posts the notification once its image has
     * been fetched.
     */
    public void displayNotification(NotificationVO notification, Intent notificationIntent) {
        this.message = notification.getMessage();
        this.title = notification.getTitle();
        this.iconUrl = notification.getIconUrl();
        this.action = notification.getAction();
        this.destination = notification.getActionDestination();

        final Intent intent= new Intent(mContext, NewsView.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.replaceExtras(new Bundle());
        intent.setAction("");
        intent.setData(null);
        intent.setFlags(0);

        intent.putExtra("id", notification.getId());
        intent.putExtra("title", notification.getTitle());
        // The date is passed already converted to display text, and NewsView converts the date
        // extra again.
        intent.putExtra("date", Const.convertTimeToText(notification.getDate()));
        intent.putExtra("news", notification.getMessage());
        // The same iconUrl serves as the article image in NewsView and as the notification
        // picture.
        intent.putExtra("image", iconUrl);
        intent.putExtra("link", notification.getLink());
        intent.putExtra("tags", notification.getTags());
        Const.log("id: "+notification.getId());
        Const.log("title: "+notification.getTitle());


        // Ion calls back both on success and on failure, so postNotification runs either way, with
        // a null bitmap when the download failed.
        Ion.with(mContext).load(iconUrl).asBitmap().setCallback(new FutureCallback<Bitmap>() {
            @Override
            public void onCompleted(Exception e, Bitmap result) {
                postNotification(intent, result);
            }
        });


    }

    /**
     * Downloads an image from the given URL
     */
    private Bitmap getBitmapFromURL(String strURL) {
        // Connects and reads on the calling thread, so it must not be called on the main thread;
        // any IOException yields null.
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Playing notification sound
    public void playNotificationSound() {
        try {
            // Refers to the raw resource named notification inside this app's own package.
            Uri alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + mContext.getPackageName() + "/raw/notification");
            Ringtone r = RingtoneManager.getRingtone(mContext, alarmSound);
            // If no ringtone can be made, the exception is caught below and no sound plays.
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a notification from the stored fields; icon becomes the large icon.
     */
    public void notif(Bitmap icon ) {
        Notification notification;
        // Without a downloaded picture the message is shown as a single inbox line; otherwise the
        // picture is expanded with the message as summary.
        if (iconBitMap == null) {
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.addLine(message);

            notification = mBuilder.setSmallIcon(R.drawable.logo)
                    .setTicker(title).setWhen(0)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentIntent(resultPendingIntent)
                    .setStyle(inboxStyle)
                    .setSmallIcon(R.drawable.logo)
                    .setLargeIcon(icon)
                    .setContentText(message)
                    .build();

        } else {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.setBigContentTitle(title);
            // Html.fromHtml strips markup so the summary shows plain text.
            bigPictureStyle.setSummaryText(Html.fromHtml(message).toString());
            bigPictureStyle.bigPicture(iconBitMap);
            notification = mBuilder.setSmallIcon(R.drawable.logo).setTicker(title)
                    .setWhen(0)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentIntent(resultPendingIntent)
                    .setStyle(bigPictureStyle)
                    .setSmallIcon(R.drawable.logo)
                    .setLargeIcon(icon)
                    .setContentText(message)
                    .build();
        }

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created again here so this path works even without the constructor's call
        // having succeeded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        notificationManager.notify(NOTIFICATION_ID, notification);
    }


}
