/*
 * Holds one process-wide notifier that creates the three notification channels of the torrent part
 * and publishes their ids for code that posts notifications. getInstance builds it lazily with
 * double-checked locking on the class and keeps only the application context. makeNotifyChans then
 * registers the channels, but only on API 26 and later, where channels exist.
 */
package org.pridevex.libretorrent.ui;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import org.pridevex.libretorrent.R;

import java.util.ArrayList;

/**
 * The torrent part's notifications: its channels are made when the app starts.
 */
public class TorrentNotifier {
    public static final String DEFAULT_NOTIFY_CHAN_ID = "org.pridevex.libretorrent.DEFAULT_NOTIFY_CHAN";
    public static final String FOREGROUND_NOTIFY_CHAN_ID = "org.pridevex.libretorrent.FOREGROUND_NOTIFY_CHAN";
    public static final String FINISH_NOTIFY_CHAN_ID = "org.pridevex.libretorrent.FINISH_NOTIFY_CHAN";

    /**
     * volatile so a thread that reads it outside the lock sees a fully built instance.
     */
    private static volatile TorrentNotifier INSTANCE;

    private final Context appContext;
    private final NotificationManager notifyManager;

    public static TorrentNotifier getInstance(@NonNull Context appContext) {
        if (INSTANCE == null) {
            synchronized (TorrentNotifier.class) {
                if (INSTANCE == null) {
                    // Keeps the application context rather than the caller's, so the singleton
                    // holds no activity alive.
                    INSTANCE = new TorrentNotifier(appContext.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    private TorrentNotifier(Context appContext) {
        this.appContext = appContext;
        this.notifyManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void makeNotifyChans() {
        // NotificationChannel needs API 26; below that, the method returns at once and
        // notifications use no channel.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        ArrayList<NotificationChannel> channels = new ArrayList<>();
        channels.add(new NotificationChannel(DEFAULT_NOTIFY_CHAN_ID,
                appContext.getString(R.string.torrent_notify_channel_default), NotificationManager.IMPORTANCE_DEFAULT));
        // The foreground channel alone gets IMPORTANCE_LOW, which posts without sound; the other
        // two use IMPORTANCE_DEFAULT.
        channels.add(new NotificationChannel(FOREGROUND_NOTIFY_CHAN_ID,
                appContext.getString(R.string.torrent_notify_channel_foreground), NotificationManager.IMPORTANCE_LOW));
        channels.add(new NotificationChannel(FINISH_NOTIFY_CHAN_ID,
                appContext.getString(R.string.torrent_notify_channel_finished), NotificationManager.IMPORTANCE_DEFAULT));
        // Creating a channel whose id already exists makes no duplicate, so calling this at each
        // start is harmless.
        notifyManager.createNotificationChannels(channels);
    }
}
