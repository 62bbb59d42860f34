package com.syrenor.videoplayer.exo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer3.Player;
import com.google.android.exoplayer3.SimpleExoPlayer;
import com.google.android.exoplayer3.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer3.source.ProgressiveMediaSource;
import com.google.android.exoplayer3.upstream.DefaultDataSourceFactory;
import com.syrenor.videoplayer.R;

import org.junit.Before;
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
public class PlayerViewTest {
    private static final int DURATION_MS = 60000;

    private PlayerHostActivity activity;
    private PlayerView playerView;
    private SimpleExoPlayer player;

    @Before
    public void setUp() throws IOException {
        activity = Robolectric.buildActivity(PlayerHostActivity.class).setup().get();
        File video = new File(activity.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[1024]);
        }
        Uri uri = Uri.fromFile(video);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, uri), new ShadowMediaPlayer.MediaInfo(DURATION_MS, 100));

        playerView = new PlayerView(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(playerView, new FrameLayout.LayoutParams(1280, 720));
        activity.setContentView(root);
        player = new SimpleExoPlayer.Builder(activity).build();
        playerView.setPlayer(player);
        player.prepare(new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(activity, "test"),
                new DefaultExtractorsFactory()).createMediaSource(uri));
        player.setPlayWhenReady(true);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playsLocalFile_pauseSeekSpeedEndAndReplay() {
        assertEquals(Player.STATE_BUFFERING, player.getPlaybackState());
        idle(200);
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        assertTrue(player.isPlaying());
        assertEquals(DURATION_MS, player.getDuration());
        idle(2000);
        assertTrue(player.getCurrentPosition() >= 2000);

        // the controller's pause button pauses, play plays again
        playerView.showController();
        playerView.findViewById(R.id.exo_pause).performClick();
        assertFalse(player.getPlayWhenReady());
        long pausedAt = player.getCurrentPosition();
        idle(1000);
        assertEquals(pausedAt, player.getCurrentPosition());
        playerView.findViewById(R.id.exo_play).performClick();
        assertTrue(player.isPlaying());

        // +15 s
        long before = player.getCurrentPosition();
        playerView.findViewById(R.id.exo_next15_sec).performClick();
        idle(10);
        assertTrue(player.getCurrentPosition() >= before + 15000);

        // speed from the popup: 2.0x
        playerView.findViewById(R.id.exo_speed).performClick();
        View speedLayout = playerView.findViewById(R.id.play_speed_layout);
        assertEquals(View.VISIBLE, speedLayout.getVisibility());
        speedLayout.findViewById(R.id.speed_2_0).performClick();
        assertEquals(2.0f, player.getPlaybackParameters().speed, 0f);

        // the host shows the end panel when playback ends; replay starts over
        playerView.setPlayEndListener(new PlayerView.PlayEndListener() {
            @Override
            public boolean onEnd() {
                playerView.showEndPlayLayout(null, null, null);
                return true;
            }
        });
        idle(DURATION_MS);
        assertEquals(Player.STATE_ENDED, player.getPlaybackState());
        assertEquals(View.VISIBLE, playerView.findViewById(R.id.exo_end_layouyt).getVisibility());
        playerView.findViewById(R.id.exo_rePlay).performClick();
        idle(100);
        assertEquals(View.GONE, playerView.findViewById(R.id.exo_end_layouyt).getVisibility());
        assertTrue(player.isPlaying());
        assertTrue(player.getCurrentPosition() < 1000);
    }
}
