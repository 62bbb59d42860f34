/*
 * Turns Firebase Cloud Messaging pushes that carry both a notification and a data payload of a
 * known type into a system notification; tapping it opens a fixed loading activity with the data
 * as extras. onCreate registers the channel on Android O and later before any message is handled.
 * When the push has an image URL, Glide loads it on the main thread. The notification is then
 * posted with the picture, or without it if loading fails or the result is not a bitmap; with no
 * image it is posted at once.
 */
package com.download.ytb.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.download.ytb.start.YtbApplication;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import us.zaltemex.common.utils.LogUtils;

public class YtbFCMService extends FirebaseMessagingService {

  private static final String FCM_CHANNEL_ID = "fcm_channel";
  /**
   * Static and only incremented, so each push in this process gets a new id and its own
   * notification; it restarts at 0 with the process.
   */
  private static int notificationId = 0;

  @Override public void onCreate() {
    super.onCreate();
    createNotificationChannel();
  }

  @Override public void onNewToken(String token) {
    super.onNewToken(token);
    Log.d("FCM", "onNewToken: token received");
  }

  @Override public void onMessageReceived(RemoteMessage remoteMessage) {
    Log.e("FCM", "onMessageReceived: " + remoteMessage);
    // Data-only messages, with no notification block, are ignored.
    if (remoteMessage.getNotification() != null) {
      handleMsgNotification(remoteMessage);
    }
  }

  private void handleMsgNotification(RemoteMessage remoteMessage) {
    RemoteMessage.Notification notification = remoteMessage.getNotification();
    Map<String, String> data = remoteMessage.getData();
    // Also dropped when the data payload is empty.
    if (notification == null || data.size() <= 0) {
      return;
    }
    Log.d("FCM", "Message data payload: " + remoteMessage.getData());
    handleMsgData(notification, data);
  }

  private void handleMsgData(RemoteMessage.Notification notification, Map<String, String> data) {
    // Only the four listed types with non-empty content are shown; any other or missing type posts
    // nothing.
    String type = data.get("type");
    if (type == null) {
      return;
    }

    String content = data.get("content");
    switch (type) {
      case "youtube":
      case "movie":
      case "music":
      case "url":
        if (TextUtils.isEmpty(content)) {
          return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        // Explicit target given by package and class name; every data entry, such as type and
        // content, goes along as a string extra.
        intent.setComponent(new ComponentName("browser.privatebrowser.webbrowser.videodownloader",
            "com.download.turbo.start.LoadingActivity"));
        Bundle extras = new Bundle();
        Map<String, Object> params = new HashMap<>(1);

        for (Map.Entry<String, String> entry : data.entrySet()) {
          extras.putString(entry.getKey(), entry.getValue());
          params.put(entry.getKey(), entry.getValue());
        }
        intent.putExtras(extras);
        // Uses the application context from YtbApplication for the PendingIntent and the
        // NotificationManager.
        notifyNotification(YtbApplication.getContext(), notification, intent);
        break;
    }
  }

  private void notifyNotification(final Context context, RemoteMessage.Notification notification,
      Intent intent) {
    // The notification's id is the request code, so each push gets its own PendingIntent with the
    // extras of the intent given here; FLAG_ONE_SHOT: it can be sent once.
    final int id = notificationId++;
    PendingIntent pendingIntent =
        PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
    String title = notification.getTitle();
    String body = notification.getBody();

    final NotificationCompat.Builder notificationBuilder =
        new NotificationCompat.Builder(this, FCM_CHANNEL_ID).setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(body)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true);

    Uri imageUri = notification.getImageUrl();
    // No image: the text notification is posted at once.
    if (imageUri == null || imageUri.toString().isEmpty()) {
      notifyNotification(context, notificationBuilder, id);
    } else {
      // Glide's into() has to be called on the main thread, hence the post; the builder and id
      // captured here are reused by whichever callback fires.
      Handler mainHandler = new Handler(Looper.getMainLooper());
      mainHandler.post(new Runnable() {
        @Override public void run() {
          CustomTarget<Drawable> target =
              Glide.with(context).load(imageUri).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource,
                    @Nullable Transition<? super Drawable> transition) {
                  // Only a BitmapDrawable gives a picture; any other drawable type is posted
                  // without one.
                  if (!(resource instanceof BitmapDrawable)) {
                    notifyNotification(context, notificationBuilder, id);
                    return;
                  }
                  Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                  // bigLargeIcon(null) hides the large icon in the expanded view, so the picture
                  // is not shown twice.
                  notificationBuilder.setLargeIcon(bitmap)
                      .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap)
                          .bigLargeIcon(null));
                  notifyNotification(context, notificationBuilder, id);
                }

                // A failed image load still posts the notification, without a picture.
                @Override public void onLoadFailed(@Nullable Drawable errorDrawable) {
                  super.onLoadFailed(errorDrawable);
                  notifyNotification(context, notificationBuilder, id);
                }

                // The target holds nothing of its own, so clearing needs no work.
                @Override public void onLoadCleared(@Nullable Drawable placeholder) {

                }
              });
        }
      });
    }
  }

  /**
   * Posts or replaces the notification with this id; with no NotificationManager, it is silently
   * dropped.
   */
  final void notifyNotification(Context context, NotificationCompat.Builder notificationBuilder,
      int id) {
    NotificationManager manager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (manager == null) {
      return;
    }
    Log.d("FCM", "createNotification: ");
    manager.notify(id, notificationBuilder.build());
  }

  private void createNotificationChannel() {
    // Create channel to show notifications.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      LogUtils.d("FCM", "createNotificationChannel: ");
      // The id doubles as the user-visible channel name; creating an existing channel again makes
      // no duplicate, so running this in each onCreate is harmless.
      NotificationChannel notificationChannel =
          new NotificationChannel(FCM_CHANNEL_ID, FCM_CHANNEL_ID,
              NotificationManager.IMPORTANCE_DEFAULT);
      NotificationManager notificationManager =
          getSystemService(NotificationManager.class);
      notificationManager.createNotificationChannel(notificationChannel);
    }
  }
}
