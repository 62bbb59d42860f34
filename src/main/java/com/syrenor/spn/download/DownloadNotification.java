/*
 * Builds and posts download notifications: an ongoing progress notification for each running or
 * pending item, and a short high-priority notice when an item succeeds. updateNotification and
 * createAndPostFinishNotification choose the path from the item's status. The progress path writes
 * into one shared builder and posts through RealSystemFacade, which records the id in
 * DownloadNotificationManager. The finish path builds its own notification and posts it straight
 * through NotificationManagerCompat. Progress notifications use id + 1 and finished ones use id +
 * 1000, so hideNotification removes only the progress entry.
 */
package com.syrenor.spn.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.syrenor.base.BLog;
import com.syrenor.base.util.FormatUtils;
import com.syrenor.dao.gen.DownloadItemData;
import com.syrenor.spn.download.ui.utils.DownloadUtil;
import com.syrenor.spn.utils.file.FileManager;
import com.syrenor.videoplayer.R;

import us.zaltemex.common.app.BaseApp;

public class DownloadNotification {
	/**
	 * Maps a notification id to the time it was first posted, so the shown timestamp stays fixed
	 * across progress updates instead of moving forward on each repost.
	 */
	private SparseArray<Long> mFirstShown = new SparseArray<>();
	private RealSystemFacade mSystemFacade;
	Context mContext;
	String statusText;
	/**
	 * One builder is reused for every running download. Each post overwrites title, text, icons,
	 * progress, time and intent, so any field not set in postRunningDownloadNotification carries
	 * over from the previous item.
	 */
	private NotificationCompat.Builder downloadbuilder;
	NotificationIconHelper mNotificationIconHelper;

	DownloadNotification(Context context, RealSystemFacade systemFacade) {
		mContext = context;
		mSystemFacade = systemFacade;
		mNotificationIconHelper = new NotificationIconHelper(context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// DOWNLOAD is the silent channel created by
			// DownloadNotificationManager.createNotificationChannel.
			downloadbuilder = new NotificationCompat.Builder(mContext, "DOWNLOAD");
		} else {
			downloadbuilder = new NotificationCompat.Builder(mContext);
		}
		// A zero-length vibration and a null sound keep the frequent progress reposts quiet on
		// versions that read these settings from the builder.
		downloadbuilder.setVibrate(new long[]{0L});
		downloadbuilder.setOngoing(true)
				.setPriority(NotificationCompat.PRIORITY_DEFAULT);
		downloadbuilder.setSmallIcon(mNotificationIconHelper.getDownloadNotificationIcon());
		downloadbuilder.setSound(null);
		downloadbuilder.setDefaults(8);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			downloadbuilder.setGroupSummary(false).setGroup("group");
		}
		statusText = mContext.getResources().getString(R.string.download_running);
	}

	public void createAndPostFinishNotification(DownloadItemData downloadModel) {
		synchronized (downloadModel) {
			if (downloadModel == null) {
				return;
			}
			// Only a succeeded item gets a notice; every other status is ignored here.
			if (downloadModel.getStatus() == DownloadItemData.Status.Succeeded.INSTANCE) {
				createAndPostFinishDownloadNotification(downloadModel);
			}
		}
	}

	public void updateNotification(DownloadItemData downloadModel) {
		synchronized (downloadModel) {
			if (downloadModel == null) {
				return;
			}
			DownloadItemData.Status m = downloadModel.getStatus();
			// Running and pending items show progress; every other status removes the progress
			// notification.
			if (m == DownloadItemData.Status.Running.INSTANCE || m == DownloadItemData.Status.Pending.INSTANCE) {
				postRunningDownloadNotification(downloadModel);
			} else {
				hideNotification(downloadModel);
			}
		}
	}

	public void hideNotification(DownloadItemData downloadModel) {
		long id = downloadModel.getId();
		// The id + 1 > 0 test skips ids that would map to notification zero or below, such as -1.
		if (id + 1 > 0 && mSystemFacade != null) {
			mSystemFacade.cancelNotification(id + 1);
		}
	}

	private void postRunningDownloadNotification(DownloadItemData downloadModel) {
		try {
			// The offset of one matches hideNotification, which cancels id + 1; for item 7 both
			// use notification 8.
			int dlNotificationId = (int) (downloadModel.getId() + 1);
			long time;
			// The first post for an id stores the current time; later posts reuse it.
			if (mFirstShown.get(dlNotificationId) == null) {
				time = System.currentTimeMillis();
				mFirstShown.put(dlNotificationId, time);
			} else {
				time = mFirstShown.get(dlNotificationId);
			}
			long currentBytes = downloadModel.getCurrentBytes();
			long totalBytes = downloadModel.getTotalBytes();
			// fill the intent
			Intent activityIntent = new Intent();
			activityIntent.setClassName(mContext,
					"com.download.ytb.myfile.MyFileActivity");
			String speed = downloadModel.getSpeed();
			String title = downloadModel.getTitle();
			if (title == null || TextUtils.isEmpty(title)) {
				return;
			}

			// M3U8 items show only the status text, without byte counts or speed.
			String text = downloadModel.isM3u8() ? statusText : getStatusText(currentBytes, totalBytes, speed);
			String ext = FileManager.getExtensionName(title);
			int fileIconId = DownloadUtil.INSTANCE.getFileIcon(ext);
			// Nothing is posted until the total size is above zero, so an item of unknown length
			// shows no notification yet.
			if (totalBytes > 0 && !TextUtils.isEmpty(title)) {
				downloadbuilder.setWhen(time);
				downloadbuilder.setContentText(text);
				// Titles longer than 80 characters are cut to their first 80 plus "...", so a
				// 100-character title becomes 83 characters.
				if (title.length() > 80) {
					downloadbuilder.setContentTitle(title.substring(0, 80) + "...");
				} else {
					downloadbuilder.setContentTitle(title);
				}
				downloadbuilder.setLargeIcon(DownloadUtil.INSTANCE.getBitmap(mContext, fileIconId));
				downloadbuilder.setSmallIcon(mNotificationIconHelper.getDownloadNotificationIcon());
				// The bar maximum is 1000, so getDownloadProgress is read on a 0 to 1000 scale; a
				// value of 500 draws the bar half full.
				downloadbuilder.setProgress(1000, downloadModel.getDownloadProgress(), false);
				downloadbuilder.setContentIntent(PendingIntent.getActivity(mContext,
						0,
						activityIntent,
						PendingIntent.FLAG_IMMUTABLE));
				Notification n = downloadbuilder.build();
				mSystemFacade.postNotification(dlNotificationId, n);
			}
		} catch (Exception e) {
			BLog.e("corwin", e.getMessage());
		}
	}


	private void createAndPostFinishDownloadNotification(DownloadItemData downloadModel) {
		try {
			// The offset of 1000 keeps the finished notice apart from the progress one at id + 1,
			// so hiding progress leaves it shown.
			int notifId = (int) (downloadModel.getId() + 1000);
			Intent activityIntent = new Intent();
			activityIntent.setClassName(mContext, "com.download.ytb.myfile.MyFileActivity");
			// Request code 0 with FLAG_UPDATE_CURRENT makes every finished notice share one
			// PendingIntent, which is updated in place.
			PendingIntent contentIntent = PendingIntent.getActivity(BaseApp.getApp(), 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			// 获取通知管理器对象
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				String TASK_FINISH = "TASK_FINISH";
				// Creating a channel whose id already exists does not add a second one, so each
				// finish keeps a single TASK_FINISH channel. High importance lets the notice make
				// sound and appear as a heads-up.
				NotificationChannel notificationChannel = new NotificationChannel(TASK_FINISH, "任务完成提醒", NotificationManager.IMPORTANCE_HIGH);
				NotificationManager notificationManager = mContext.getSystemService(NotificationManager.class);
				notificationManager.createNotificationChannel(notificationChannel);
			}
			NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mContext);
			final NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "TASK_FINISH");
			String title = downloadModel.getTitle();

			if (title == null || TextUtils.isEmpty(title)) {
				return;
			}
			String ext = FileManager.getExtensionName(title);
			int fileIconId = DownloadUtil.INSTANCE.getFileIcon(ext);
			if (title != null && !TextUtils.isEmpty(title)) {
				builder.setWhen(System.currentTimeMillis());
				builder.setContentTitle("下载成功");
				builder.setContentText(downloadModel.getTitle());
				builder.setLargeIcon(DownloadUtil.INSTANCE.getBitmap(mContext, fileIconId));
				builder.setSmallIcon(mNotificationIconHelper.getDownloadNotificationIcon());
				// The device's current notification sound is used, unlike the silent progress
				// notification.
				builder.setSound(RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_NOTIFICATION));
				builder.setPriority(NotificationCompat.PRIORITY_HIGH);
				builder.setContentIntent(contentIntent);
				// The notice cancels itself 5000 ms after posting.
				builder.setTimeoutAfter(5000);
				notificationManager.notify(notifId, builder.build());
			}
		} catch (Exception e) {
			BLog.e("corwin", e.getMessage());
		}

	}

	/**
	 * Joins the status text, two spaces, current size, a slash, total size, five spaces and the
	 * speed, with sizes formatted by FormatUtils, as in "<status>  <current>/<total>     <speed>".
	 */
	private String getStatusText(long currentBytes, long totalBytes, String speed) {
		StringBuffer sb2 = new StringBuffer(statusText);
		sb2.append("  " + FormatUtils.getSimpleSizeText(currentBytes)).append("/").append(FormatUtils.getSimpleSizeText(totalBytes));
		sb2.append("     ").append(speed);
		return sb2.toString();
	}

	/**
	 * Returns one fixed drawable; the context passed in is neither stored nor used.
	 */
	private static class NotificationIconHelper {
		public NotificationIconHelper(Context c) {

		}

		public int getDownloadNotificationIcon() {
			return browser.privatebrowser.webbrowser.videodownloader.R.drawable.ic_download_notification;
		}
	}
}
