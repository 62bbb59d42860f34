/*
 * Plays a muted, looping clip in NoPlayerHelperPlayerView, the view for screens whose activity is
 * no PlayerHelper. It checks that the clip plays, starts over past its end, and pauses through the
 * controller view. A plain Activity hosts the view, so none of the host callbacks that the other
 * player tests stub are present here.
 */
package com.syrenor.videoplayer.exo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.exoplayer3.Player;
import com.google.android.exoplayer3.SimpleExoPlayer;
import com.google.android.exoplayer3.source.LoopingMediaSource;
import com.google.android.exoplayer3.source.ProgressiveMediaSource;
import com.google.android.exoplayer3.upstream.DefaultDataSourceFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NoPlayerHelperPlayerViewTest {

    /**
     * The feed plays a muted looping clip in a view whose screen is no PlayerHelper.
     */
    @Test
    public void feedViewPlaysALoopingClipWithoutPlayerHelper() throws IOException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File clip = new File(activity.getCacheDir(), "feed.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[512]);
        }
        Uri uri = Uri.fromFile(clip);
        // The shadow gives the file a 3000 ms duration and a 50 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, uri), new ShadowMediaPlayer.MediaInfo(3000, 50));

        // Null attributes build the view from code rather than XML; the frame then fixes its size
        // at 640 by 360.
        NoPlayerHelperPlayerView view = new NoPlayerHelperPlayerView(activity, null);
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(640, 360));
        activity.setContentView(root);
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(activity).build();
        view.setPlayer(player);
        // Volume 0 only mutes the sound; every assertion here reads playback state, not audio.
        player.getAudioComponent().setVolume(0f);
        // LoopingMediaSource repeats the clip without end, so the player never reaches its ended
        // state.
        player.prepare(new LoopingMediaSource(new ProgressiveMediaSource.Factory(
                new DefaultDataSourceFactory(activity, "test")).createMediaSource(uri)));
        player.setPlayWhenReady(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(player.isPlaying());

        // past the end it starts over instead of ending
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        assertTrue(player.isPlaying());
        assertTrue(player.getCurrentPosition() < 3000);

        // Pausing through the controller view stops the player itself.
        view.getControllerView().pause();
        assertFalse(player.isPlaying());
    }
}
