package org.pridevex.libretorrent;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

import org.libtorrent4j.swig.libtorrent;
import org.pridevex.libretorrent.core.system.LibTorrentSafAdapter;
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
        LibTorrentSafAdapter safAdapter = new LibTorrentSafAdapter(mApplication);
        // Hands the native object's lifetime to the native side. This keeps Java garbage
        // collection from freeing it while libtorrent still holds it as the posix wrapper.
        safAdapter.swigReleaseOwnership();
        libtorrent.set_posix_wrapper(safAdapter);

        TorrentNotifier.getInstance(mApplication).makeNotifyChans();
    }
}
