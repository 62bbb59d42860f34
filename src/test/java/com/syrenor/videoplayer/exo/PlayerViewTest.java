package com.syrenor.videoplayer.exo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.common.unit.VideoResolution;
import com.google.android.exoplayer3.C;
import com.google.android.exoplayer3.Format;
import com.google.android.exoplayer3.Player;
import com.google.android.exoplayer3.SimpleExoPlayer;
import com.google.android.exoplayer3.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer3.source.BaseMediaSource;
import com.google.android.exoplayer3.source.MergingMediaSource;
import com.google.android.exoplayer3.source.ProgressiveMediaSource;
import com.google.android.exoplayer3.source.SingleSampleMediaSource;
import com.google.android.exoplayer3.text.Cue;
import com.google.android.exoplayer3.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer3.util.MimeTypes;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerViewTest {
    private static final int DURATION_MS = 60000;

    private PlayerHostActivity activity;
    private Uri videoUri;
    private DefaultDataSourceFactory dataSourceFactory;
    private PlayerView playerView;
    private SimpleExoPlayer player;

    @Before
    public void setUp() throws IOException {
        activity = Robolectric.buildActivity(PlayerHostActivity.class).setup().get();
        videoUri = localMedia("clip.mp4", new byte[1024]);
        dataSourceFactory = new DefaultDataSourceFactory(activity, "test");

        playerView = new PlayerView(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(playerView, new FrameLayout.LayoutParams(1280, 720));
        activity.setContentView(root);
        player = new SimpleExoPlayer.Builder(activity).build();
        playerView.setPlayer(player);
        player.prepare(progressive(videoUri));
        player.setPlayWhenReady(true);
    }

    private Uri localMedia(String name, byte[] content) throws IOException {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        Uri uri = Uri.fromFile(file);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, uri), new ShadowMediaPlayer.MediaInfo(DURATION_MS, 100));
        return uri;
    }

    private BaseMediaSource progressive(Uri uri) {
        return new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory()).createMediaSource(uri);
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        long downTime = SystemClock.uptimeMillis();
        playerView.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int step = 1; step <= 4; step++) {
            float x = fromX + (toX - fromX) * step / 4;
            float y = fromY + (toY - fromY) * step / 4;
            playerView.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + step * 20, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        playerView.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 100, MotionEvent.ACTION_UP, toX, toY, 0));
        idle(10);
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

    @Test
    public void fullScreenGestures_seekBrightnessVolume_andLockBlocksTouches() {
        idle(200);
        playerView.setFsSelected(true, false);
        idle(10);
        assertEquals(1280, playerView.getWidth());
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

        // a drag across half the width moves a quarter of the duration on
        long before = player.getCurrentPosition();
        drag(300, 500, 940, 500);
        long moved = player.getCurrentPosition() - before;
        assertTrue("moved " + moved, moved >= DURATION_MS / 4 - 1000 && moved <= DURATION_MS / 4 + 1000);

        // up on the left third: brighter window; up on the right third: louder music
        drag(100, 600, 100, 200);
        assertTrue(activity.getWindow().getAttributes().screenBrightness > 125 / 255f);
        drag(1200, 600, 1200, 200);
        assertTrue(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 5);

        // locked: drags do nothing until unlocked
        playerView.findViewById(R.id.lock_image_full).performClick();
        assertTrue(playerView.isLock());
        long locked = player.getCurrentPosition();
        drag(300, 500, 940, 500);
        assertTrue(player.getCurrentPosition() - locked < 1000);
        playerView.findViewById(R.id.unlock_image).performClick();
        assertFalse(playerView.isLock());
        drag(300, 500, 940, 500);
        assertTrue(player.getCurrentPosition() - locked >= DURATION_MS / 4 - 1000);
    }

    @Test
    public void liveModeTakesSeekSpeedAndDownloadAway() {
        int[] liveControls = {R.id.full_screen_news_video_player_seek, R.id.full_screen_speed_text,
                R.id.full_screen_download, R.id.exo_next15_sec};
        playerView.setLiveStreaming(true);
        for (int id : liveControls) {
            assertFalse(press(playerView.findViewById(id)));
        }
        assertEquals(View.VISIBLE, playerView.findViewById(R.id.live_mark).getVisibility());
        playerView.setLiveStreaming(false);
        for (int id : liveControls) {
            assertTrue(press(playerView.findViewById(id)));
        }
        assertEquals(View.GONE, playerView.findViewById(R.id.live_mark).getVisibility());
    }

    private static boolean press(View view) {
        long now = SystemClock.uptimeMillis();
        return view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    @Test
    public void resolutionAndSubtitlePickers_switchSourceAtPosition_andShowTtmlCues() throws IOException {
        final Uri hdUri = localMedia("clip-720p.mp4", new byte[2048]);
        final Uri subtitleUri = localMedia("clip.ttml", ("<tt xmlns=\"http://www.w3.org/ns/ttml\"><body><div>"
                + "<p begin=\"00:00:05.000\" end=\"00:00:08.000\">Hello<br/>there</p>"
                + "<p begin=\"9s\" dur=\"2s\">Bye</p></div></body></tt>").getBytes("UTF-8"));
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        idle(4000);

        // the host switches to the picked resolution where the old one was
        final List<Integer> picked = new ArrayList<>();
        playerView.setVideoResolution(Arrays.asList("a"), Arrays.asList(new VideoResolution(videoUri.toString(), "360p", 0),
                new VideoResolution(hdUri.toString(), "720p", 1)), Arrays.asList("360p", "720p"));
        playerView.setSelectIndexOfResolution(new PlayerView.SelectIndex() {
            @Override
            public void select(int index) {
                picked.add(index);
                long position = player.getCurrentPosition();
                player.prepare(progressive(hdUri));
                player.seekTo(position);
            }
        });
        playerView.findViewById(R.id.full_screen_resolution).performClick();
        idle(10);
        pickRow(1);
        idle(200);
        assertEquals(Arrays.asList(1), picked);
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        assertTrue(player.getCurrentPosition() >= 4000);

        // picking the subtitle adds the TTML file to the same video
        playerView.fillSubtitlesDataList(Arrays.asList(new VideoResolution(subtitleUri.toString(), "English", 0)));
        playerView.haveSubtitle(true);
        playerView.setSelectIndexOfsubtitle(new PlayerView.SelectIndex() {
            @Override
            public void select(int index) {
                playerView.setSubtitleSelectIndex(index);
                long position = player.getCurrentPosition();
                player.prepare(new MergingMediaSource(progressive(hdUri), new SingleSampleMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(Uri.parse(playerView.getSubtitleSelectUrl()),
                                Format.createTextSampleFormat(null, MimeTypes.APPLICATION_TTML, 0, "en"), C.TIME_UNSET)));
                player.seekTo(position);
            }
        });
        playerView.findViewById(R.id.full_screen_subtitle).performClick();
        idle(10);
        pickRow(1);
        idle(1200);
        SubtitleView subtitleView = playerView.findViewById(R.id.exo_subtitles);
        assertEquals("Hello\nthere", cueText(subtitleView.getCues()));
        idle(4000);
        assertEquals("Bye", cueText(subtitleView.getCues()));
        idle(2000);
        assertEquals("", cueText(subtitleView.getCues()));
    }

    @Test
    public void captureButtonHandsTheCurrentFrame() {
        idle(200);
        playerView.setFsSelected(true, false);
        TextureView textureView = (TextureView) playerView.getVideoSurfaceView();
        textureView.setSurfaceTexture(new SurfaceTexture(1));
        final List<Bitmap> frames = new ArrayList<>();
        playerView.setOnPhotoCallbackListener(new PlayerView.OnPhotoCallbackListener() {
            @Override
            public void onPhotoCallbackListener(String url, Bitmap bitmap) {
                frames.add(bitmap);
            }
        });
        playerView.findViewById(R.id.exo_photo).performClick();
        idle(100);
        assertEquals(1, frames.size());
        assertEquals(textureView.getWidth(), frames.get(0).getWidth());
        assertFalse(player.getPlayWhenReady());
    }

    private void pickRow(int index) {
        LandscapeVideoListFragment fragment = null;
        for (androidx.fragment.app.Fragment candidate : activity.getSupportFragmentManager().getFragments()) {
            if (candidate instanceof LandscapeVideoListFragment && candidate.isAdded()) {
                fragment = (LandscapeVideoListFragment) candidate;
            }
        }
        ViewGroup rows = fragment.getView().findViewById(R.id.content);
        rows.getChildAt(index).performClick();
    }

    private static String cueText(List<Cue> cues) {
        StringBuilder text = new StringBuilder();
        for (Cue cue : cues) {
            text.append(cue.text);
        }
        return text.toString();
    }
}
