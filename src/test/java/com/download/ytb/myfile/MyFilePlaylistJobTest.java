/*
 * Robolectric tests of a video row on the my-files videos tab, plus helpers that
 * PrivacyMoveJobTest also uses. videosTab creates a file under the public Movies folder and points
 * Media at it through the static name. It registers Media as the "media" provider and opens
 * MyFileActivity on page 1. rowMenu and row lay out a tab's list, wait for its first row and pick
 * a popup-menu entry by id. The tests add the video to the playlist and play it from page 3, and
 * rename it and check the file on disk.
 */
package com.download.ytb.myfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.download.ytb.details.VideoDetailsActiv;
import com.download.ytb.scan.ScanAudioHelperTest;
import com.download.ytb.start.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** A video of the videos tab is added to the playlist by its menu; the playlist tab lists and plays it. */
@RunWith(RobolectricTestRunner.class)
public class MyFilePlaylistJobTest {

    /** The MediaStore with one video: Movies/&lt;name&gt; (the app's own folders hold ".private" in their path). */
    public static class Media extends ScanAudioHelperTest.MediaProvider {
        /**
         * Static and set by videosTab before the provider is registered, so every Media instance
         * answers with the latest name.
         */
        static String name;

        /**
         * Only URIs whose path contains "video" get the single row with id 9, a 60000 ms duration
         * and size 100; other queries get an empty cursor.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor rows = new MatrixCursor(new String[]{"_id", "_data", "_display_name", "duration", "_size", "date_modified"});
            if (uri.getPath().contains("video")) {
                rows.addRow(new Object[]{9, dir(name).getPath(), name, 60000, 100, 1600000000L});
            }
            return rows;
        }
    }

    /**
     * Resolves name under the public Movies directory; for example ".private/secret.mp4" gives
     * Movies/.private/secret.mp4.
     */
    public static File dir(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), name);
    }

    /** Serves Movies/name as the only video and opens my files on its videos tab. */
    public static MyFileActivity videosTab(String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Media.name = name;
        // Creates the parent folders and an empty file, so the row's path exists on disk.
        dir(name).getParentFile().mkdirs();
        dir(name).createNewFile();
        Robolectric.setupContentProvider(Media.class, "media");
        MyFileActivity activity = Robolectric.buildActivity(MyFileActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        return activity;
    }

    /** Picks a menu entry of the first row of the tab at [tab]. */
    public static void rowMenu(MyFileActivity activity, int tab, int entry) throws Exception {
        // The row's download_edit button opens the popup. The listener is then called with the
        // item found by id; findItem returns null for an id not in that menu.
        View edit = row(activity, tab).findViewById(R.id.download_edit);
        edit.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(entry));
    }

    /**
     * Polls until the tab's list has a child, measuring and laying out on each try so rows loaded
     * since the last try become child views.
     */
    static View row(MyFileActivity activity, int tab) throws Exception {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        RecyclerView list = ((MyFilePagerAdapter) pager.getAdapter()).getItem(tab).requireView().findViewById(R.id.laceholder_rcy);
        waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 2000);
            return list.getChildCount() > 0;
        });
        return list.getChildAt(0);
    }

    @Test
    public void aVideoIsAddedToThePlaylistAndPlayedFromIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MyFileActivity activity = videosTab("clip.mp4");
        // Tab 1 is the videos tab that videosTab opened.
        rowMenu(activity, 1, R.id.add_to_play_list);

        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(3);
        // Tab 3 is where the playlist row is expected after the add.
        row(activity, 3).findViewById(R.id.download_root).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoDetailsActiv.class.getName(), play.getComponent().getClassName());
        // The player intent is expected to carry the file's full path in the localVideoPath extra.
        assertEquals(dir("clip.mp4").getPath(), play.getStringExtra("localVideoPath"));
    }

    @Test
    public void aVideoRenamedToANameWithADotKeepsTheWholeName() throws Exception {
        MyFileActivity activity = videosTab("clip.mp4");
        rowMenu(activity, 1, R.id.rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.rename_edit_filed)).setText("my.clip");
        dialog.findViewById(R.id.rename_save).performClick();
        waitFor(() -> !dir("clip.mp4").exists());
        // The folder is expected to hold only "my.clip.mp4". The ".mp4" extension is appended
        // instead of "my.clip" being taken as a name with an extension.
        assertEquals(Arrays.asList("my.clip.mp4"), Arrays.asList(dir("clip.mp4").getParentFile().list()));
    }

    /**
     * Polls up to 100 times, 100 ms apart (about 10 s), idling the main looper after each sleep,
     * then asserts the condition.
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }
}
