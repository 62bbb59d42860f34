/*
 * Robolectric test that plays audio tracks from the my-files audio tab. Media stands in for the
 * MediaStore with two tracks, ids 7 and 8, whose files and ShadowMediaPlayer entries the test
 * creates first. A tap on the first row starts MusicPlayerActivity with the tab's tracks as a
 * queue. The test then steps through next, pause, previous and play from the player's buttons and
 * from broadcasts to MusicReceiver. After each step it reads the shared MusicCtrlHelper.INSTANCE
 * and the play/pause icon.
 */
package com.download.ytb.myfile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.download.ytb.musicplayer.MusicPlayerActivity;
import com.download.ytb.scan.ScanAudioHelperTest;
import com.download.ytb.start.R;
import com.syrenor.spn.music.MusicCtrlHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

/** My files' audio tab lists the stored tracks; a tap plays the tab as a queue with its notification; next, previous and pause from both. */
@RunWith(RobolectricTestRunner.class)
public class MyFileAudioJobTest {

    /**
     * Answers only URIs whose path contains "audio", with rows a.mp3 (id 7) and b.mp3 (id 8). Any
     * other query gets an empty cursor with the same columns. Both rows have a 60000 ms duration,
     * and a.mp3's date_modified is one second later.
     */
    public static class Media extends ScanAudioHelperTest.MediaProvider {
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor rows = new MatrixCursor(new String[]{"_id", "_data", "_display_name", "duration", "_size", "mime_type", "date_modified"});
            // Paths point into the app's files dir, where the test creates the files.
            // ScanAudioHelperTest shows that rows whose file is missing are left out of the list.
            File dir = getContext().getFilesDir();
            if (uri.getPath().contains("audio")) {
                rows.addRow(new Object[]{7, new File(dir, "a.mp3").getPath(), "a.mp3", 60000, 100L, "audio/mpeg", 1600000001L});
                rows.addRow(new Object[]{8, new File(dir, "b.mp3").getPath(), "b.mp3", 60000, 100L, "audio/mpeg", 1600000000L});
            }
            return rows;
        }
    }

    @Test
    public void audioTabPlaysItsTracksInOrderFromScreenAndNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        for (int id = 7; id <= 8; id++) {
            new File(app.getFilesDir(), id == 7 ? "a.mp3" : "b.mp3").createNewFile();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("content://media/external/audio/media/" + id)),
                    new ShadowMediaPlayer.MediaInfo(60000, 100));
        }
        // Registers Media under the "media" authority, so content queries for media URIs reach
        // this cursor.
        Robolectric.setupContentProvider(Media.class, "media");

        MyFileActivity activity = Robolectric.buildActivity(MyFileActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Page index 2 holds the list of audio rows read back below.
        pager.setCurrentItem(2);
        idle(500);
        // A real sleep sits between two looper idles so that any loading done off the main thread
        // has wall time to finish. The second idle then delivers what it posted to the UI.
        Thread.sleep(500);
        idle(500);
        RecyclerView list = ((MyFilePagerAdapter) pager.getAdapter()).getItem(2).getView().findViewById(R.id.laceholder_rcy);
        assertEquals(2, list.getAdapter().getItemCount());
        // Measuring and laying out the RecyclerView creates its child views; without this,
        // getChildAt(0) would be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).findViewById(R.id.download_root).performClick();

        // Starts the player from the intent the row tap fired, so the player receives whatever
        // extras the tab put there.
        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle(1000);
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
        assertEquals("a.mp3", MusicCtrlHelper.INSTANCE.curAudio.getTitle());
        // The registered duration of 60000 ms is expected to show as "01:00".
        assertEquals("01:00", ((TextView) player.findViewById(R.id.total_time)).getText().toString());
        player.findViewById(R.id.bt_play_next).performClick();
        idle(1000);
        assertEquals("b.mp3", MusicCtrlHelper.INSTANCE.curAudio.getTitle());
        // The test expects broadcast code 4 to pause, code 2 to go to the previous track and code
        // 3 to go to the next one, checked by the icon and the current title after each.
        notificationButton(app, 4);
        ImageView playPause = player.findViewById(R.id.btn_play_pause);
        assertEquals(com.syrenor.videoplayer.R.drawable.svg_icon_play_arrow, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        notificationButton(app, 2);
        assertEquals("a.mp3", MusicCtrlHelper.INSTANCE.curAudio.getTitle());
        notificationButton(app, 3);
        assertEquals("b.mp3", MusicCtrlHelper.INSTANCE.curAudio.getTitle());
        player.findViewById(R.id.bt_play_previous).performClick();
        idle(1000);
        assertEquals("a.mp3", MusicCtrlHelper.INSTANCE.curAudio.getTitle());
        // After "previous" the icon is expected to show pause, meaning playback is running again.
        assertEquals(com.syrenor.videoplayer.R.drawable.svg_icon_pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        playPause.performClick();
        idle(1000);
        assertEquals(com.syrenor.videoplayer.R.drawable.svg_icon_play_arrow, shadowOf(playPause.getDrawable()).getCreatedFromResId());
    }

    /**
     * Sends an explicit broadcast to MusicReceiver with the button code in the "notification"
     * extra. It then advances the main looper by 1000 ms so the receiver and the work it posts
     * run.
     */
    private static void notificationButton(Application app, int button) {
        app.sendBroadcast(new Intent(app, MusicPlayerActivity.MusicReceiver.class).putExtra("notification", button));
        idle(1000);
    }

    /**
     * idleFor moves the paused main looper's clock forward by ms and runs every task due in that
     * window, such as the 100 ms media preparation.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
