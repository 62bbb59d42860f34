/*
 * Robolectric test of ScanAudioHelper's audio list. MediaProvider answers every query with the
 * static cursor rows, and other tests subclass it with their own query. The test fills rows with
 * four tracks whose files and durations differ, registers the provider, and scans with the
 * "name_a_z" order. It then checks which tracks remain, their order, title, timestamp and content
 * URI, and that MusicCtrlHelper holds the same number of tracks.
 */
package com.download.ytb.scan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.syrenor.spn.music.AudioBean;
import com.syrenor.spn.music.MusicCtrlHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanAudioHelperTest {

    /**
     * Static and shared with MediaProvider.query, which returns this same cursor for every URI. It
     * stays null until a test sets it.
     */
    static MatrixCursor rows;

    /**
     * Only query returns data; insert, update and delete do nothing, so the provider is read-only.
     */
    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return rows;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void listsTheStoredTracksThatStillExistInNameOrder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File dir = app.getFilesDir();
        File zulu = new File(dir, "zulu.mp3");
        File alpha = new File(dir, "alpha.mp3");
        File silent = new File(dir, "silent.mp3");
        zulu.createNewFile();
        alpha.createNewFile();
        silent.createNewFile();
        // Rows: Zulu exists with 180000 ms; Gone's file is never created; Silent has duration 0;
        // alpha has a null display name and a date one second later.
        rows = new MatrixCursor(new String[]{"_id", "_data", "_display_name", "duration", "_size", "mime_type", "date_modified"});
        rows.addRow(new Object[]{1, zulu.getPath(), "Zulu.mp3", 180000, 100L, "audio/mpeg", 1600000000L});
        rows.addRow(new Object[]{2, new File(dir, "gone.mp3").getPath(), "Gone.mp3", 120000, 100L, "audio/mpeg", 1600000000L});
        rows.addRow(new Object[]{3, silent.getPath(), "Silent.mp3", 0, 100L, "audio/mpeg", 1600000000L});
        rows.addRow(new Object[]{4, alpha.getPath(), null, 90000, 100L, "audio/mpeg", 1600000001L});
        Robolectric.setupContentProvider(MediaProvider.class, "media");

        List<AudioBean> audios = ScanAudioHelper.getInstance().getAudioList(app, "name_a_z");

        List<String> titles = new ArrayList<>();
        for (AudioBean audio : audios) {
            titles.add(audio.getTitle());
        }
        // Only alpha and Zulu are expected to remain, without Gone (no file) and Silent (zero
        // duration). The null display name is expected to fall back to the file name "alpha.mp3".
        // A plain case-sensitive compare would put "Zulu" ('Z' is 90) before "alpha" ('a' is 97),
        // so this order shows the sort ignores case.
        assertEquals("[alpha.mp3, Zulu.mp3]", titles.toString());
        // date_modified is in seconds and the bean holds milliseconds: 1600000001 × 1000 =
        // 1600000001000.
        assertEquals(1600000001000L, audios.get(0).getLastModified());
        // The content URI is built from _id 4 under the external audio media path.
        assertEquals("content://media/external/audio/media/4", audios.get(0).getContentUri().toString());
        // The scan is expected to leave its result list in MusicCtrlHelper as well.
        assertEquals(titles.size(), MusicCtrlHelper.INSTANCE.getMyFileMusicAudios().size());
    }
}
