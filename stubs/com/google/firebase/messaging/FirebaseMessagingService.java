// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase is not served,
// and no push server reaches this machine): a started Service that hands each Intent it gets, as
// a RemoteMessage, to onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    /**
     * This stub never calls it, because no token is ever issued.
     */
    public void onNewToken(String token) {
    }
}
