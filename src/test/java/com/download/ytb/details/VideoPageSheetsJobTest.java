/*
 * Builds a prepared analysis from local files registered with the media player shadow and a
 * one-cue TTML subtitle, then opens the video page with it. Its sheets are driven through pick,
 * which reads the row texts of the topmost VideoListFragment and clicks one row. Each pick both
 * checks the list shown and changes the state the next step reads, so the clicks must stay in this
 * order. The last part switches to full screen and taps below the resolution panel's rows.
 */
package com.download.ytb.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.common.unit.VideoResolution;
import com.download.ytb.details.preAnalysis.ContainPreparePlayParameter;
import com.syrenor.spn.MainActivity;
import com.syrenor.videoplayer.R;
import com.syrenor.videoplayer.exo.LandscapeVideoListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A video the list has already analysed (two resolutions, separate audio, one subtitle) opens in the video page;
 * the player's resolution button and its "more" sheet open the resolution, speed and subtitle sheets; in full
 * screen the resolution side panel closes on a tap beside its rows.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPageSheetsJobTest {

    @Test
    public void theResolutionSpeedAndSubtitleSheetsOpenFromThePlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String p360 = media(app, "s360.mp4"), p720 = media(app, "s720.mp4"), audio = media(app, "s.m4a");
        File subs = new File(app.getFilesDir(), "s.ttml");
        // One cue, "Hi", shown from 0 s to 9 s.
        Files.write(subs.toPath(), "<tt><body><div><p begin=\"0s\" end=\"9s\">Hi</p></div></body></tt>".getBytes());
        VideoResolution english = new VideoResolution(subs.getPath(), "English", 0);
        english.language = "en";
        ContainPreparePlayParameter analysed = new ContainPreparePlayParameter();
        analysed.self_video_id = "sheetsVid";
        // The page plays p360, with the audio file separate, two resolutions to choose from and
        // the English subtitle.
        analysed.mPreparePlayParameter = new PlayAnalysisHelper.PreparePlayParameter(null, p360, null, null,
                Arrays.asList(audio), Arrays.asList(new VideoResolution(p360, "360p", 360), new VideoResolution(p720, "720p", 720)),
                Arrays.asList(english), null);

        MainActivity browser = Robolectric.buildActivity(MainActivity.class).setup().get();
        VideoDetailsActiv.startMe(browser, null, analysed, "sheetsVid", "", "", "test");
        VideoDetailsActiv page = Robolectric.buildActivity(VideoDetailsActiv.class, shadowOf(browser).getNextStartedActivity()).setup().get();
        idle();
        TextView resolution = page.mPlayerView.findViewById(R.id.exo_resolution);
        // The resolution button shows the current label in upper case.
        assertEquals("360P", resolution.getText().toString());

        resolution.performClick();
        // Row 1 of the resolution sheet is 720p, so afterwards the button reads "720P".
        assertEquals(Arrays.asList("360p", "720p"), pick(page, 1));
        assertEquals("720P", resolution.getText().toString());

        page.mPlayerView.findViewById(R.id.exo_more).performClick();
        // The "more" sheet lists captions and speed, and row 1 opens the speed sheet that the next
        // pick reads.
        assertEquals(Arrays.asList("Captions・off", "Playback Speed・1.0x"), pick(page, 1));
        // pick returns the rows it saw, so get(7) is the text of the tapped row, "2.0x", and the
        // player speed becomes 2.
        assertEquals("2.0x", pick(page, 7).get(7));
        assertEquals(2f, page.mPlayerView.getPlayer().getPlaybackParameters().speed, 0f);

        page.mPlayerView.findViewById(R.id.exo_more).performClick();
        // Row 0 of the more sheet opens the subtitle sheet.
        pick(page, 0);
        // The subtitle rows are "off" plus the track's name; row 1 turns English on.
        assertEquals(Arrays.asList("off", "English"), pick(page, 1));
        assertEquals("English", page.mPlayerView.getSubtitleSelectText());

        // in full screen the resolution panel at the side closes on a tap on the blank area below its rows
        page.mPlayerView.findViewById(R.id.exo_fullscreen).performClick();
        idle();
        page.mPlayerView.findViewById(R.id.full_screen_resolution).performClick();
        idle();
        List<Fragment> shown = page.getSupportFragmentManager().getFragments();
        LandscapeVideoListFragment panel = (LandscapeVideoListFragment) shown.get(shown.size() - 1);
        View root = panel.getView();
        long t = SystemClock.uptimeMillis();
        // A single ACTION_DOWN on the bottom pixel row, halfway across, falls below the rows; the
        // panel closes without an up event.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, root.getWidth() / 2f, root.getHeight() - 1, 0));
        idle();
        assertFalse(panel.isAdded());
    }

    private static String media(Application app, String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        file.createNewFile();
        // Each file gets 60 s of duration and a 100 ms preparation delay, so the player can
        // prepare any of them.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(file.getPath())), new ShadowMediaPlayer.MediaInfo(60000, 100));
        return file.getPath();
    }

    /** Taps row {@code index} of the sheet on top and returns the rows' texts. */
    private static List<String> pick(VideoDetailsActiv page, int index) {
        idle();
        List<Fragment> shown = page.getSupportFragmentManager().getFragments();
        // The sheet on top is the last fragment in the list; if another kind of fragment is on
        // top, the cast fails.
        VideoListFragment sheet = (VideoListFragment) shown.get(shown.size() - 1);
        ViewGroup rows = sheet.getView().findViewById(com.download.ytb.start.R.id.rootView);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(((TextView) rows.getChildAt(i).findViewById(com.common.unit.R.id.subtitle)).getText().toString());
        }
        // The texts are collected before the click, because the click can close the sheet.
        rows.getChildAt(index).performClick();
        idle();
        return texts;
    }

    private static void idle() {
        // idle runs only the tasks that are already due and does not move the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
