/*
 * Receives Firebase Cloud Messaging pushes and turns them into local notifications. A data payload
 * takes precedence: its fields are copied into a NotificationVO, and tapping the notification
 * opens NewsView. Only when there is no data but there is a notification part do its title and
 * body become a notification that opens MainActivity. Both paths hand the value object and the
 * target intent to NotificationUtils, then play a sound. A message with neither part is only
 * logged.
 */
package com.tormelix.malayali;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyMessagingService extends FirebaseMessagingService {

    private static final String TAG = "NIZ";

    private static final String ACTION_DESTINATION = "action_destination";
    private static final String EMPTY = "";
    private static final String MESSAGE = "message";
    private static final String IMAGE = "image";
    private static final String DATA = "data";
    private static final String ACTION = "action";
    private static final String TITLE = "title";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Const.log("New message received");

        // Data is checked first, so a message carrying both parts is handled as a data message and
        // its notification part is ignored.
        if (remoteMessage.getData().size() > 0) {
            Const.log("datamessage");
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            handleData(remoteMessage.getData());
        }
        else if (remoteMessage.getNotification() != null) {
            Const.log("notification type message");
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            handleNotification(remoteMessage.getNotification());
        }


    }

    private void handleNotification(RemoteMessage.Notification notification) {
        String message = notification.getBody();
        String title = notification.getTitle();

        NotificationVO notificationVO = new NotificationVO();
        notificationVO.setTitle(title);
        notificationVO.setMessage(message);

        Intent resultIntent = new Intent(getApplicationContext(), MainActivity.class);
        NotificationUtils notificationUtils = new NotificationUtils(
                getApplicationContext());
        notificationUtils.displayNotification(notificationVO, resultIntent);
        notificationUtils.playNotificationSound();
    }

    private void handleData(Map<String, String> data) {

        // Map.get returns null for any key the sender left out, so null is passed on for those
        // fields.
        String title = data.get("title");
        String message = data.get("content");
        String iconUrl = data.get("imageUrl");

        String time = data.get("date");
        String tags = data.get("tags");
        String newsId = data.get("id");
        String link = data.get("link");
        // This key comes from the ACTION_DESTINATION constant, unlike the literal keys above.
        String action = data.get(ACTION_DESTINATION);



        NotificationVO notificationVO = new NotificationVO();
        notificationVO.setTitle(title);
        notificationVO.setMessage(message);
        notificationVO.setIconUrl(iconUrl);
        notificationVO.setId(newsId);
        notificationVO.setDate(time);
        notificationVO.setTags(tags);
        notificationVO.setLink(link);
        notificationVO.setActionDestination(action);

        // Activity to open
        Intent resultIntent = new Intent(getApplicationContext(), NewsView.class);
        NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
        notificationUtils.displayNotification(notificationVO, resultIntent);
        notificationUtils.playNotificationSound();
    }

}
