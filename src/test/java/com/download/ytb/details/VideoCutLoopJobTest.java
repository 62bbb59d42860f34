/*
 * Opens a downloaded local file in the video page, pauses it at 40 s and clicks the cut button. It
 * then samples the cut helper's preview player once per second of looper time. Private fields of
 * the cut fragment and its helper are read through ReflectionHelpers. The preview player appears
 * asynchronously, so the test polls until the field is set before checking the selection start and
 * the loop.
 */
package com.download.ytb.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.view.TextureView;

import com.download.ytb.helper.VideoCutHelper;
import com.google.android.exoplayer3.Player;
import com.syrenor.dao.gen.DownloadItemData;
import com.syrenor.spn.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

/** The cut button of the video page opens the cut screen; its preview plays the 10 s selection around the position and loops back to its start. */
@RunWith(RobolectricTestRunner.class)
public class VideoCutLoopJobTest {

    @After
    public void tearDown() {
        // The create listener is static on the shadow, so it is reset here to keep it from
        // reaching players created by later tests.
        ShadowMediaPlayer.setCreateListener(null);
    }

    @Test
    public void cutPreviewLoopsInsideTheSelection() throws Exception {
        // frames come at their times, so the cut screen's endless animations let the clock be idled
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(app.getFilesDir(), "cut.mp4");
        video.createNewFile();
        // 60 s long, prepared after 100 ms, so the 40 s seek below lies inside the video.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(video.getPath())), new ShadowMediaPlayer.MediaInfo(60000, 100));
        // a 1280x720 video
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 1280);
            ReflectionHelpers.setField(shadow, "videoHeight", 720);
        });
        DownloadItemData item = new DownloadItemData();
        item.setParentFolder(app.getFilesDir().getPath());
        item.setTitle("cut.mp4");
        Activity browser = Robolectric.buildActivity(MainActivity.class).setup().get();
        VideoDetailsActiv.playDownLocalVideo(browser, item);
        VideoDetailsActiv page = Robolectric.buildActivity(VideoDetailsActiv.class, shadowOf(browser).getNextStartedActivity()).setup().get();
        // Two seconds of looper time cover the 100 ms preparation.
        idle(2000);
        // paused at 40 s, so the position the cut screen reads does not move on while it opens
        page.mPlayerView.getPlayer().setPlayWhenReady(false);
        page.mPlayerView.getPlayer().seekTo(40000);
        idle(100);
        ((TextureView) page.mPlayerView.getVideoSurfaceView()).setSurfaceTexture(new SurfaceTexture(1));

        page.mPlayerView.findViewById(com.syrenor.videoplayer.R.id.ivVideoCut).performClick();
        idle(100);
        assertNotNull(page.videoCutFragment);
        VideoCutHelper helper = ReflectionHelpers.getField(page.videoCutFragment, "videoCutHelper");
        // Up to 40 rounds of a 50 ms sleep plus 100 ms of looper time. The helper field itself may
        // still be null, so it is read again on each round.
        for (int i = 0; i < 40 && (helper == null || ReflectionHelpers.getField(helper, "player") == null); i++) {
            helper = ReflectionHelpers.getField(page.videoCutFragment, "videoCutHelper");
            Thread.sleep(50);
            idle(100);
        }
        Player preview = ReflectionHelpers.getField(helper, "player");
        long start = ReflectionHelpers.getField(helper, "dragLeftT");
        // 35000 is 40000 minus 5000: the 10 s selection is centred on the paused position and runs
        // from 35 s to 45 s.
        assertEquals(35000, start);

        // it plays up to the selection's end (45 s), never on past it, and starts over at 35 s
        long furthest = 0, last = 0;
        boolean looped = false;
        // Fifteen samples, 1 s apart, span the 10 s selection and at least one restart.
        for (int i = 0; i < 15; i++) {
            idle(1000);
            long position = preview.getCurrentPosition();
            // A position lower than the last sample means the preview looped. The restart must
            // land within 2 s after the start, which allows for playback between the seek back and
            // the sample.
            if (position < last) {
                looped = true;
                assertTrue("at " + position, position >= start && position < start + 2000);
            }
            furthest = Math.max(furthest, position);
            last = position;
        }
        assertTrue(looped);
        // The furthest sample must fall between 44 s and 46 s, around the selection's end at 45 s.
        assertTrue("to " + furthest, furthest >= 44000 && furthest < 46000);
    }

    private static void idle(long ms) {
        // With the Choreographer paused, idleFor moves the looper clock on and runs the frames and
        // tasks that fall due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
