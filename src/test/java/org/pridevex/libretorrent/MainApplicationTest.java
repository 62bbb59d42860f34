/*
 * Checks that starting the app creates its three torrent notification channels, and that init
 * copies a value from an old tray.db preferences table into the default shared preferences and
 * then deletes that database.
 */
package org.pridevex.libretorrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.app.NotificationManager;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pridevex.libretorrent.ui.TorrentNotifier;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void appStartMakesTheTorrentChannelsAndInitMovesOldTraySettings() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifyManager = app.getSystemService(NotificationManager.class);
        // The channels are looked up before init is called, so they must come from the application
        // start that Robolectric performs.
        assertNotNull(notifyManager.getNotificationChannel(TorrentNotifier.DEFAULT_NOTIFY_CHAN_ID));
        assertNotNull(notifyManager.getNotificationChannel(TorrentNotifier.FOREGROUND_NOTIFY_CHAN_ID));
        assertNotNull(notifyManager.getNotificationChannel(TorrentNotifier.FINISH_NOTIFY_CHAN_ID));

        // Builds the old database with one save_path row; init is expected to carry its VALUE over
        // under its KEY.
        SQLiteDatabase tray = app.openOrCreateDatabase("tray.db", 0, null);
        tray.execSQL("CREATE TABLE TrayPreferences (KEY TEXT, VALUE TEXT, MODULE TEXT)");
        tray.execSQL("INSERT INTO TrayPreferences (KEY, VALUE, MODULE) VALUES (?, ?, ?)",
                new Object[]{"save_path", "/sdcard/Torrents", "settings"});
        tray.close();
        new MainApplication().init(app);
        assertEquals("/sdcard/Torrents", PreferenceManager.getDefaultSharedPreferences(app).getString("save_path", null));
        // After the move, the old database file must be gone so that it cannot be read again.
        assertFalse(app.getDatabasePath("tray.db").exists());
    }
}
