/*
 * Builds the single VPN status notification from a numeric status and either posts it or, when
 * called from a Service with a non-zero status, makes that service a foreground service with it;
 * clearNotification undoes both. On API 26 and up a low-importance channel is registered before
 * building. An activity class set beforehand with setNotificationActivityClass becomes what a tap
 * on the notification opens.
 */
package co.mellevel.lib.strongswan;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * The ongoing notification of the VPN: status 0 disabled, 2 and 9 connecting, 8 connected.
 * Shown from the service it keeps the service in the foreground.
 */
public class VpnNotificationHelper {
    /**
     * One fixed id, so every call replaces the previous notification instead of adding another,
     * and startForeground, notify and cancel all refer to the same one.
     */
    private static final int NOTIFICATION_ID = 0x7670;
    private static final String CHANNEL_ID = "vpn_status";

    /**
     * Stays null until setNotificationActivityClass is called; while null the notification has no
     * tap action.
     */
    private static Class sNotificationActivityClass;

    public static void setNotificationActivityClass(Class activityClass) {
        sNotificationActivityClass = activityClass;
    }

    /**
     * Status 8 gives the connected text, 2 or 9 the connecting text, and any other value,
     * including 0, the disabled text.
     */
    public static void showNotification(Context context, int status) {
        int text;
        if (status == 8) {
            text = R.string.vpn_notification_connected;
        } else if (status == 2 || status == 9) {
            text = R.string.vpn_notification_connecting;
        } else {
            text = R.string.vpn_notification_disabled;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // Runs on every call; creating a channel again with an existing id does not add a
            // second channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.vpn_notification_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // setOngoing(status != 0) means only the disabled state can be swiped away by the user.
        builder.setSmallIcon(android.R.drawable.ic_lock_lock)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(text))
                .setOngoing(status != 0);
        if (sNotificationActivityClass != null) {
            Intent intent = new Intent(context, sNotificationActivityClass);
            // The context may be a Service rather than an activity, and starting an activity from
            // outside one needs a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 with the same intent yields the same PendingIntent each time; the
            // immutable flag is required from Android 12 on.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        }
        Notification notification = builder.build();
        // Status 0 never promotes the service; it is posted with notify as a plain notification.
        if (context instanceof Service && status != 0) {
            ((Service) context).startForeground(NOTIFICATION_ID, notification);
        } else {
            manager.notify(NOTIFICATION_ID, notification);
        }
    }

    public static void clearNotification(Context context) {
        // stopForeground(true) also removes the notification; the cancel below covers contexts
        // that are not a Service.
        if (context instanceof Service) {
            ((Service) context).stopForeground(true);
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION_ID);
    }
}
