/*
 * Checks under Robolectric that a downloaded local file playing on the video page passes to the
 * floating player service and comes back. The first test follows the full path: MainActivity opens
 * the page through playDownLocalVideo, the page's floating button starts FloatingWindowPlayer, and
 * the service's back button starts the page again with the same file and a floating mark while the
 * service stops itself. The second calls playOnPopupPlayer directly with only a file path and
 * checks that the player is prepared and set to play. Time moves only through idle, which advances
 * the main looper's clock.
 */
package com.download.ytb.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.download.ytb.details.floating.FloatingHelper;
import com.download.ytb.details.floating.FloatingWindowPlayer;
import com.google.android.exoplayer3.SimpleExoPlayer;
import com.syrenor.dao.gen.DownloadItemData;
import com.syrenor.spn.MainActivity;
import com.syrenor.videoplayer.exo.FloatingWindowControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

/** The video page's floating button hands the playing file to the floating player; its "back" returns to the page. */
@RunWith(RobolectricTestRunner.class)
public class FloatingHandOverJobTest {

    @Test
    public void floatingPlayerTakesThePlaybackAndGivesItBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(app.getFilesDir(), "clip.mp4");
        video.createNewFile();
        // MediaInfo takes a duration of 60,000 ms and a preparation delay of 100 ms, registered
        // under the file's path so a player opening that path finds it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(video.getPath())), new ShadowMediaPlayer.MediaInfo(60000, 100));
        DownloadItemData item = new DownloadItemData();
        item.setParentFolder(app.getFilesDir().getPath());
        // Folder and title together name the file created above.
        item.setTitle("clip.mp4");
        Activity browser = Robolectric.buildActivity(MainActivity.class).setup().get();
        VideoDetailsActiv.playDownLocalVideo(browser, item);
        // playDownLocalVideo only records an intent on the browser's shadow; the page is built
        // from that recorded intent.
        VideoDetailsActiv page = Robolectric.buildActivity(VideoDetailsActiv.class, shadowOf(browser).getNextStartedActivity()).setup().get();
        // Two seconds cover the 100 ms preparation delay and any delayed setup the page posts.
        idle(2);

        ShadowSettings.setCanDrawOverlays(true);
        page.mPlayerView.findViewById(com.syrenor.videoplayer.R.id.exit_floatingW).performClick();
        idle(1);
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && !started.getComponent().getClassName().equals(FloatingWindowPlayer.class.getName())) {
            started = shadowOf(app).getNextStartedService(); // the music player service is told too
        }
        assertEquals(FloatingWindowPlayer.class.getName(), started.getComponent().getClassName());
        // Built from the recorded intent and given one start command with flags 0 and start id 1.
        ServiceController<FloatingWindowPlayer> floating = Robolectric.buildService(FloatingWindowPlayer.class, started).create().startCommand(0, 1);
        idle(1);
        // Read by reflection from a private field, since the back button belongs to that control
        // object.
        FloatingWindowControl control = ReflectionHelpers.getField(floating.get(), "mFloatingWindowControl");
        control.getFull_back_f().performClick();
        idle(1);
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoDetailsActiv.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("floatingMark", false));
        assertEquals(video.getPath(), back.getStringExtra("uri_video"));
        // isStoppedBySelf holds only if the service called stopSelf.
        assertTrue(shadowOf(floating.get()).isStoppedBySelf());
    }

    @Test
    public void handedOverPlayParametersWithoutAVideoUriArePlayed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(app.getFilesDir(), "clip.mp4");
        video.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(video.getPath())), new ShadowMediaPlayer.MediaInfo(60000, 100));
        ShadowSettings.setCanDrawOverlays(true);
        // The prepare parameter carries the file path in its second slot and no video uri, the
        // case the test name describes.
        FloatingHelper.playOnPopupPlayer(app, null, null, null, -1, false, false, "id1", null, null, null, "clip", "me", true,
                new PlayAnalysisHelper.PreparePlayParameter(null, video.getPath(), null, null, null, null, null, null), null, null);
        FloatingWindowPlayer floating = Robolectric.buildService(FloatingWindowPlayer.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        idle(1);
        // mPlayer is private, so reflection reads it.
        SimpleExoPlayer player = ReflectionHelpers.getField(floating, "mPlayer");
        assertNotNull(player.getMediaSource());
        assertTrue(player.getPlayWhenReady());
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock by the given seconds, running every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
