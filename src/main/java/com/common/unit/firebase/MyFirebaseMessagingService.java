/*
 * Receives Firebase Cloud Messaging callbacks and only writes them to the log: the refreshed
 * token, the sender, any data payload and any notification body. Nothing is stored or displayed.
 */
package com.common.unit.firebase;

import com.common.unit.ALog;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String s) {
        ALog.i("Firebase","Refreshed token: " + s);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        ALog.i("Firebase", "From: " + message.getFrom());

        // The two checks are independent, so a message with both a data payload and a notification
        // logs both.
        if (message.getData().size() > 0) {
            ALog.i("Firebase", "Message data payload: " + message.getData());
        }
        if (message.getNotification() != null) {
            ALog.i("Firebase", "Message Notification Body: " + message.getNotification().getBody());
        }
    }

}
