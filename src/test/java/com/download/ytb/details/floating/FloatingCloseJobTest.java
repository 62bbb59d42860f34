/*
 * Drives the popup player under Robolectric from helper call to close. An empty file is registered
 * with ShadowMediaPlayer and overlay permission is granted, then `playOnPopupPlayer` is expected
 * only to request `FloatingWindowPlayer`. The test builds that service itself from the captured
 * intent. Window counts from the shadow window manager, taken before start and after destroy, show
 * that an overlay was added and later removed. The service's private player and control fields are
 * read by reflection to check playback and to press close.
 */
package com.download.ytb.details.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.google.android.exoplayer3.SimpleExoPlayer;
import com.syrenor.videoplayer.exo.FloatingWindowControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** The popup player opens an overlay window playing the file; its close button stops the service and takes the window away. */
@RunWith(RobolectricTestRunner.class)
public class FloatingCloseJobTest {

    @Test
    public void popupPlaysInAnOverlayAndCloseStopsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(app.getFilesDir(), "popup-close.mp4");
        video.createNewFile();
        // The registered media info gives this path a 60000 ms duration and a 100 ms preparation
        // delay in the shadow media player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(video.getPath())), new ShadowMediaPlayer.MediaInfo(60000, 100));
        ShadowSettings.setCanDrawOverlays(true);

        FloatingHelper.playOnPopupPlayer(app, video.getPath(), null, null, 0, true, true, "", "", "", "", "clip", "me",
                false, null, null, null);
        // In Robolectric, startService only records the intent and creates nothing, so the service
        // is built by hand two lines below.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FloatingWindowPlayer.class.getName(), started.getComponent().getClassName());
        // Counting first lets the later checks compare against whatever windows already exist
        // rather than a fixed number.
        int windowsBefore = windowViews(app).size();
        ServiceController<FloatingWindowPlayer> floating = Robolectric.buildService(FloatingWindowPlayer.class, started).create().startCommand(0, 1);
        // Runs main-looper tasks posted with delays up to 2 s, so delayed preparation and window
        // setup can finish before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        List<View> windows = windowViews(app);
        assertTrue(windows.size() > windowsBefore);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) windows.get(windows.size() - 1).getLayoutParams()).type);
        SimpleExoPlayer player = ReflectionHelpers.getField(floating.get(), "mPlayer");
        assertTrue(player.isPlaying());

        FloatingWindowControl control = ReflectionHelpers.getField(floating.get(), "mFloatingWindowControl");
        control.getClose_f().performClick();
        // Robolectric does not destroy a service that calls stopSelf, so destroy is driven
        // explicitly before the window count is compared.
        assertTrue(shadowOf(floating.get()).isStoppedBySelf());
        floating.destroy();
        assertEquals(windowsBefore, windowViews(app).size());
        assertFalse(player.getPlayWhenReady() && player.isPlaying());
    }

    private static List<View> windowViews(Context context) {
        return ((ShadowWindowManagerImpl) shadowOf((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }
}
