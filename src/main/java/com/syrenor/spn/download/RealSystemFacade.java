/*
 * A thin adapter that forwards notification posts and cancels to the DownloadNotificationManager
 * singleton, using the context given at construction and narrowing the long id to int.
 */
package com.syrenor.spn.download;

import android.app.Notification;
import android.content.Context;

class RealSystemFacade {

	private Context mContext;

	public RealSystemFacade(Context context) {
		mContext = context;
	}

	public void postNotification(long id, Notification notification) {
		DownloadNotificationManager.getInstance().notify(mContext, (int) id, notification);
	}

	public void cancelNotification(long id) {
		DownloadNotificationManager.getInstance().cancel(mContext, (int) id);
	}

}
