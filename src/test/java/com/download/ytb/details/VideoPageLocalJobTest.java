/*
 * Walks one local file through the video page. The file is registered with the media player shadow
 * and opened through playDownLocalVideo from the browser. The test then drives the gesture guide,
 * speed sheet, screenshot, audio-only and back controls in that order on the same page and player.
 * The screenshot step needs a MediaStore provider and a surface texture set up just before its
 * click. After each action the main looper is idled so the work it posted runs.
 */
package com.download.ytb.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.download.ytb.musicplayer.MusicPlayerActivity;
import com.google.android.exoplayer3.Player;
import com.syrenor.dao.gen.DownloadItemData;
import com.syrenor.videoplayer.exo.LandscapeVideoListFragment;
import com.syrenor.spn.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** A downloaded video opens in the video page (playDownLocalVideo) and plays there; its speed sheet changes the speed; its screenshot is saved and offered for sharing; audio only goes to the music player; back leaves. */
@RunWith(RobolectricTestRunner.class)
public class VideoPageLocalJobTest {

    @Test
    public void aDownloadedVideoPlaysInTheVideoPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(app.getFilesDir(), "clip.mp4");
        video.createNewFile();
        // The 60000 ms registered here is the duration the player reports after preparation.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(video.getPath())), new ShadowMediaPlayer.MediaInfo(60000, 100));
        DownloadItemData item = new DownloadItemData();
        item.setParentFolder(app.getFilesDir().getPath());
        item.setTitle("clip.mp4");

        Activity list = Robolectric.buildActivity(MainActivity.class).setup().get(); // the browser runs
        VideoDetailsActiv.playDownLocalVideo(list, item);
        VideoDetailsActiv page = Robolectric.buildActivity(VideoDetailsActiv.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // Two seconds of looper time cover the 100 ms preparation and the page's posted setup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Player player = page.mPlayerView.getPlayer();
        assertEquals(60000, player.getDuration());
        // a first full-screen start shows the gesture guide, paused; its confirm plays on
        page.mPlayerView.findViewById(com.syrenor.videoplayer.R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(player.isPlaying());
        // the full-screen speed button opens the speed sheet; 1.5x plays faster
        page.mPlayerView.findViewById(com.syrenor.videoplayer.R.id.full_screen_speed_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> shown = page.getSupportFragmentManager().getFragments();
        // The newest fragment is the speed sheet that was just opened.
        LandscapeVideoListFragment speeds = (LandscapeVideoListFragment) shown.get(shown.size() - 1);
        ((ViewGroup) speeds.getView().findViewById(com.syrenor.videoplayer.R.id.content)).getChildAt(5).performClick();
        assertEquals(1.5f, player.getPlaybackParameters().speed, 0f);
        // the screenshot button saves the frame into the MediaStore and shows the share list (no hardware
        // layer here, so the TextureView is given its texture)
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        ((TextureView) page.mPlayerView.getVideoSurfaceView()).setSurfaceTexture(new SurfaceTexture(1));
        page.mPlayerView.findViewById(com.syrenor.videoplayer.R.id.exo_photo).performClick();
        View share = null;
        // The screenshot is saved off the main thread. Up to 100 rounds of a 100 ms sleep plus 100
        // ms of looper time wait until the "shot" fragment's share list is visible.
        for (int i = 0; i < 100 && (share == null || share.getVisibility() != View.VISIBLE); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Fragment shot = page.getSupportFragmentManager().findFragmentByTag("shot");
            // Until the fragment and its view both exist, share stays null and the loop keeps
            // waiting.
            share = shot == null || shot.getView() == null ? null : shot.getView().findViewById(com.download.ytb.start.R.id.rv);
        }
        assertEquals(View.VISIBLE, share.getVisibility());
        // The provider was registered fresh just above, so the first image row is the one the
        // screenshot inserted.
        try (Cursor saved = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            assertTrue(saved.moveToFirst());
            // The saved bitmap is as wide as the surface view, so the frame was captured at the
            // view's size.
            assertEquals(page.mPlayerView.getVideoSurfaceView().getWidth(), BitmapFactory.decodeFile(saved.getString(0)).getWidth());
        }
        // audio only hands the file to the music player
        page.mPlayerView.findViewById(com.syrenor.videoplayer.R.id.exo_audio_only_full).performClick();
        Intent music = shadowOf(page).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), music.getComponent().getClassName());
        // The music player receives the file path in the DATA_MUSIC_PLAY_AUDIOURL extra.
        assertEquals(video.getPath(), music.getStringExtra("DATA_MUSIC_PLAY_AUDIOURL"));
        page.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Back finishes the page once the looper has run.
        assertTrue(page.isFinishing());
    }
}
