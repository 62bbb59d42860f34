/*
 * Checks that the bottom bar's download animation follows the torrent list. Once shown, it stays
 * visible while the list is empty. After a torrent that is not running is added, the animation
 * goes GONE and the view model's need-start-engine flag reads false.
 */
package com.syrenor.spn.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;

import com.syrenor.spn.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pridevex.libretorrent.core.model.data.entity.Torrent;
import org.pridevex.libretorrent.core.storage.AppDatabase;
import org.pridevex.libretorrent.core.storage.dao.TorrentDao;
import org.pridevex.libretorrent.ui.main.MainViewModel;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BottomBarTorrentAnimTest {

    private static void idle(long ms) throws InterruptedException {
        // Idles the main looper in 20 ms steps with 20 ms real sleeps until ms of wall-clock time
        // have passed, so work on other threads can post back.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void theDownloadAnimationFollowsTheTorrentList() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomBarManager bar = activity.getBottomBarManager();
        // The animation is taken as the bar view's second child.
        View anim = ((ViewGroup) bar.getView()).getChildAt(1);
        idle(500); // the first (empty) torrent list arrives
        bar.showLottieDownload();
        idle(200);
        assertEquals(View.VISIBLE, anim.getVisibility());

        // A torrent that is not running reaches the bar through MainViewModel: the animation stops,
        // and the bar asks the view model to start the engine.
        Torrent torrent = new Torrent("0123abcd", "magnet:?xt=urn:btih:0123abcd", true,
                Uri.parse("file:///sdcard/Download"), "ubuntu.iso", false, 1700000000000L, "browser");
        TorrentDao dao = AppDatabase.getInstance(activity).torrentDao();
        // The insert runs on a separate executor and is awaited for up to 10 seconds, so it has
        // finished before polling starts.
        Executors.newSingleThreadExecutor().submit(() -> dao.add(torrent)).get(10, TimeUnit.SECONDS);
        MainViewModel model = new ViewModelProvider(activity).get(MainViewModel.class);
        // Up to 100 rounds of 50 ms wait for both the animation to leave VISIBLE and the engine
        // flag to read false.
        for (int i = 0; i < 100 && (anim.getVisibility() == View.VISIBLE || model.observeNeedStartEngine().blockingFirst()); i++) {
            idle(50);
        }
        assertEquals(View.GONE, anim.getVisibility());
        assertFalse(model.observeNeedStartEngine().blockingFirst());
        Executors.newSingleThreadExecutor().submit(() -> dao.delete(torrent)).get(10, TimeUnit.SECONDS);
        idle(2000); // the home's grid load ends here, not in the next test's looper
    }
}
