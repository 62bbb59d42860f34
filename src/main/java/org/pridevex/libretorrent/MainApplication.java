package org.pridevex.libretorrent;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

import org.pridevex.libretorrent.core.utils.Utils;
import org.pridevex.libretorrent.ui.TorrentNotifier;

public class MainApplication {
    private static final String TAG = MainApplication.class.getSimpleName();

    private Application mApplication;

    static {
        // Runs when the class loads, so it is already in effect before init is called.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public void init(Application application) {
        mApplication = application;

        Utils.migrateTray2SharedPreferences(application);
        // No served libtorrent4j build has the posix wrapper hook (set_posix_wrapper), so no SAF
        // adapter is handed to libtorrent: torrents are saved through plain file paths.

        TorrentNotifier.getInstance(mApplication).makeNotifyChans();
    }
}
