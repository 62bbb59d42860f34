/*
 * A process-wide singleton that posts and cancels notifications through the system
 * NotificationManager. It remembers every id it has posted, so cancelAll can clear them all later.
 * The first getNotificationManager call creates the manager lazily, and on Android O and later it
 * also creates the silent DOWNLOAD channel. The id set is guarded by mlocker.
 */
package com.syrenor.spn.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.util.HashSet;

public class DownloadNotificationManager {
	/**
	 * Ids posted through notify and not yet cancelled.
	 */
	private HashSet<Integer> mNotificationIds = new HashSet<>();
	private static DownloadNotificationManager mInstance;
	private final Object mlocker = new Object();
	private NotificationManager mNotifManager;

	public static synchronized DownloadNotificationManager getInstance() {
		if(mInstance == null) {
			mInstance = new DownloadNotificationManager();
		}
		return mInstance;
	}

	private void registerNotificationId(int notificationId) {
		synchronized(mlocker) {
			mNotificationIds.add(notificationId);
		}
	}

	public void cancelAll(Context context) {
		synchronized(mlocker) {
			for(int notificationId : mNotificationIds) {
				getNotificationManager(context).cancel(notificationId);
			}
			mNotificationIds.clear();
		}
	}


	public void notify(Context context, int notificationId, Notification notification) {
		try {
			// The id is recorded before posting, so it stays in the set even if the post throws.
			registerNotificationId(notificationId);
			getNotificationManager(context).notify(notificationId, notification);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public void cancel(Context context, int notificationId) {
		try {
			getNotificationManager(context).cancel(notificationId);
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		// The id leaves the set even when the system cancel throws.
		synchronized(mlocker) {
			mNotificationIds.remove(notificationId);
		}
	}
	public void createNotificationChannel(Context context) {
		// The manager is cached on every SDK level, but the channel exists only from O upward.
		mNotifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String DOWNLOAD = "DOWNLOAD";
			NotificationChannel notificationChannel = new NotificationChannel(DOWNLOAD, "下载进度提醒", NotificationManager.IMPORTANCE_DEFAULT);
			notificationChannel.enableVibration(false);
			notificationChannel.setVibrationPattern(new long[]{0});
			notificationChannel.setSound(null, null);
			if (mNotifManager != null) {
				mNotifManager.createNotificationChannel(notificationChannel);
			}
		}
	}

	public NotificationManager getNotificationManager(Context context) {
		// A null manager means no channel has been set up yet, so both are created on this first
		// call.
		if (mNotifManager == null) {
			createNotificationChannel(context);
		}
		return mNotifManager;
	}
}
