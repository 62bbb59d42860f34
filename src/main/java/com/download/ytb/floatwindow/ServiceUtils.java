/*
 * Helpers for the overlay window. They check the draw-over-apps app-op by reflection and send the
 * user to the overlay settings screen when it is missing. When it is granted, they start
 * FloatWindowService with a VIDEO_URL extra. They also post the foreground notification the
 * service needs on O and later, and hold the SPUtil keys FloatWindowService uses to save window
 * state. Flow: startFloatWindow calls getAppOps, then either requestSettingCanDrawOverlays or
 * startFloatWindowService; later the service's onCreate calls startNotification.
 */
package com.download.ytb.floatwindow;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.common.unit.Tools;

import java.lang.reflect.Method;

public class ServiceUtils {

    /**
     * Created on the first getInstance call and shared afterwards.
     */
    private static ServiceUtils instance;

    public static ServiceUtils getInstance() {
        if (instance == null) {
            synchronized (ServiceUtils.class) {
                if (instance == null) {
                    instance = new ServiceUtils();
                }
            }
        }
        return instance;
    }


    public static String ChannelId = "down_channelId";
    public static String ChannelName = "down_channelName";
    public static String ChannelIdMusic = "music_channelId";
    /**
     * Set once, when the class is initialised.
     */
    public static String ChannelNameMusic = Tools.getAppId();


    /**
     * SPUtil keys for the overlay's saved x, y and width, read and written by FloatWindowService.
     */
    public static String KEY_WINDOW_LAYOUT_PARAMS_X = "KEY_WINDOW_LAYOUT_PARAMS_X";
    public static String KEY_WINDOW_LAYOUT_PARAMS_Y = "KEY_WINDOW_LAYOUT_PARAMS_Y";
    public static String KEY_WINDOW_LAYOUT_PARAMS_WIDTH = "KEY_WINDOW_LAYOUT_PARAMS_WIDTH";


    /**
     * Calls checkOp(int,int,String) by reflection. Any failure (no service, no method, invoke
     * error or cast error) returns false, so startFloatWindow treats it as no permission and opens
     * settings.
     */
    public boolean getAppOps(Context context) {
        try {
            Object object = context.getSystemService(Context.APP_OPS_SERVICE);
            if (object == null) {
                return false;
            }
            Class appOpsClass = object.getClass();
            Class<?>[] paramTypes = new Class[3];
            paramTypes[0] = Integer.TYPE;
            paramTypes[1] = Integer.TYPE;
            paramTypes[2] = String.class;
            Method method = appOpsClass.getMethod("checkOp", paramTypes);
            if (method == null) {
                return false;
            }
            // op 24: drawing over other apps
            Object[] args = new Object[3];
            args[0] = Integer.valueOf(24);
            // Outside a binder call this is the app's own uid.
            args[1] = Integer.valueOf(Binder.getCallingUid());
            args[2] = context.getPackageName();
            int mode = (Integer) method.invoke(object, args);
            // Only MODE_ALLOWED counts; every other mode gives false.
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception ex) {
            return false;
        }
    }

    public void requestSettingCanDrawOverlays(Activity activity, int requestCode) {
        try {
            // On O and later the intent carries no package data. From M up to N it targets this
            // app's entry, and below M nothing is launched.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The outcome returns to the activity's onActivityResult with this requestCode.
                activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION), requestCode);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivityForResult(intent, requestCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startFloatWindowService(Activity activity, String video_url) {
        Intent intent = new Intent(activity, FloatWindowService.class);
        intent.putExtra("VIDEO_URL", video_url);
        // Checked again, so calling without the permission starts nothing.
        if (getInstance().getAppOps(activity)) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From O a background start must go through startForegroundService, and the
                    // service then calls startForeground in onCreate through startNotification.
                    activity.startForegroundService(intent);
                } else {
                    activity.startService(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void startFloatWindow(Activity activity, String video_url) {
        if (!getInstance().getAppOps(activity)) {
            // The activity receives 0x111 as the request code when the settings screen returns.
            getInstance().requestSettingCanDrawOverlays(activity, 0x111);
        } else {
            startFloatWindowService(activity, video_url);
        }
    }


    public void startNotification(Context context, Service service) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Re-creating a channel with the same id on each service start does not add a second
            // channel.
            NotificationChannel mChannel = new NotificationChannel(ChannelId, ChannelName,
                    NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription("description");
            manager.createNotificationChannel(mChannel);
            // Only runs on O and later; below O the service never calls startForeground.
            service.startForeground(100, new Notification.Builder(context, ChannelId)
                    .setContentTitle("down")
                    .setContentText("down")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setOngoing(true)
                    .setContentTitle("")
                    .setWhen(System.currentTimeMillis())
                    .setDefaults(8)
                    .setVibrate(new long[]{0})
                    .setSound(null)
                    .setOnlyAlertOnce(true)
                    .build());
        }
    }


}
