/*
 * Starts the video player activity on a URI and checks playback through the player attached to its
 * PlayerView. Media length comes from the MediaPlayer shadow, registered per URI before the
 * activity is built, and playback moves on as the main looper clock is advanced. A local file
 * named .mp4 or .m3u8 must start playing with repeat-all and wrap past its end. A URI with no path
 * must be set to play when ready.
 */
package com.syrenor.spn.video;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.exoplayer3.Player;
import com.syrenor.videoplayer.exo.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BrowserVideoPlayerJobTest {

    /** Opens the player on a local file of two seconds and checks it plays on past its end. */
    private static void playsOnWithRepeat(String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), name);
        // An empty file is enough; the length used comes from the media info below, not from the
        // file's bytes.
        file.createNewFile();
        Uri uri = Uri.fromFile(file);
        // Registers a 2000 ms duration and no preparation delay for this URI.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(2000, 0));
        ActivityController<VideoPlayerActivity> c = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent(app, VideoPlayerActivity.class).setData(uri).putExtra("video_title", "Clip")).setup();
        // The player view is the first child of the activity's content root.
        PlayerView view = (PlayerView) ((ViewGroup) c.get().getContentRootView()).getChildAt(0);
        Player player = view.getPlayer();
        // Half a second after setup the player must be playing, with repeat-all set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(player.isPlaying());
        assertEquals(Player.REPEAT_MODE_ALL, player.getRepeatMode());
        // 2500 ms more puts the clock at 3000 ms, past the 2000 ms end; a player still playing at
        // a position under 2000 has wrapped back to the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(player.isPlaying());
        assertTrue(player.getCurrentPosition() < 2000);
        // Torn down so that the second call in the same test builds a fresh activity.
        c.pause().stop().destroy();
    }

    @Test
    public void theVideoPlayerPlaysALocalFileAndAPlaylistWithRepeat() throws Exception {
        playsOnWithRepeat("clip.mp4");
        // The same checks must hold for a playlist file name.
        playsOnWithRepeat("list.m3u8");
    }

    @Test
    public void theVideoPlayerOpensAUriWithNoPath() {
        Application app = RuntimeEnvironment.getApplication();
        // Host only, with no path and no title extra.
        Uri uri = Uri.parse("http://127.0.0.1");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(2000, 0));
        ActivityController<VideoPlayerActivity> c = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent(app, VideoPlayerActivity.class).setData(uri)).setup();
        PlayerView view = (PlayerView) ((ViewGroup) c.get().getContentRootView()).getChildAt(0);
        assertTrue(view.getPlayer().getPlayWhenReady());
        c.pause().stop().destroy();
    }
}
