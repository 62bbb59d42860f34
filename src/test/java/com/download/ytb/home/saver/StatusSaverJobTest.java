/*
 * Builds a WhatsApp .Statuses folder under `StorageUtils.getAppPath` holding a 3-byte picture and
 * a 5-byte video, then drives StatusSaverActivity. It saves the picture from the grid and checks
 * the copy's length. It then opens the video's detail screen from the captured intent and waits
 * until page 1 holds a playing PlayerView. Saving there must produce a byte-identical copy and
 * switch the label, and a second save must only show a toast. Work happens off the test thread, so
 * each step is awaited with `waitFor`.
 */
package com.download.ytb.home.saver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.common.unit.StorageUtils;
import com.download.ytb.start.R;
import com.syrenor.videoplayer.exo.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * The status saver lists the statuses of WhatsApp's folder and saves one into the download folder; a tapped
 * video opens in the detail screen, plays and is saved from there.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusSaverJobTest {

    @Test
    public void listsTheStatusesSavesOneAndPlaysAndSavesAVideoFromItsDetail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File statuses = new File(StorageUtils.getAppPath(app) + "/WhatsApp/Media/.Statuses");
        statuses.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(statuses, "s1.jpg"))) {
            out.write(new byte[]{1, 2, 3});
        }
        File video = new File(statuses, "s2.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{4, 5, 6, 7, 8});
        }
        video.setLastModified(new File(statuses, "s1.jpg").lastModified() - 60000); // listed after the picture
        // Gives the video a 2000 ms duration and no preparation delay in the shadow media player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        File saved = new File(StatusSaverActivity.DEST_PATH + "s1.jpg");
        // The destination folder is created up front. The saved picture is recognised only by its
        // length becoming 3.
        saved.getParentFile().mkdirs();

        StatusSaverActivity activity = Robolectric.buildActivity(StatusSaverActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.saver_rcy);
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.saver_status_list_layout).getVisibility());
        // RecyclerView creates item views only after measure and layout. Without a 900x900 pass,
        // getChildAt would return null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 900, 900);
        // Row 0 is s1.jpg, because the older video is listed after it.
        grid.getChildAt(0).findViewById(R.id.saver_item_download_img).performClick();

        // A length of 3 means all three picture bytes were copied.
        waitFor(() -> saved.length() == 3);

        grid.getChildAt(1).findViewById(R.id.saver_item_img).performClick();
        // startActivity only records the intent, so the detail screen is built from it here.
        StatusSaverDetailActivity detail = Robolectric.buildActivity(StatusSaverDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView pages = detail.findViewById(R.id.status_saver_rcy);
        View[] page = new View[1];
        waitFor(() -> (page[0] = pages.getLayoutManager().findViewByPosition(1)) != null // the tapped video's page plays
                && ((ViewGroup) page[0].findViewById(R.id.rl_container)).getChildAt(0) instanceof PlayerView
                && ((PlayerView) ((ViewGroup) page[0].findViewById(R.id.rl_container)).getChildAt(0)).getPlayer().isPlaying());
        File savedVideo = new File(StatusSaverActivity.DEST_PATH + "s2.mp4");
        page[0].findViewById(R.id.iv_download).performClick();
        // The label changing to the downloaded text marks the end of the save, and only then are
        // the bytes compared.
        waitFor(() -> app.getString(com.syrenor.videoplayer.R.string.downloaded_text).contentEquals(((TextView) page[0].findViewById(R.id.iv_download_text)).getText()));
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(savedVideo.toPath()));
        // The file already exists, so a second tap is expected to show the already-downloaded
        // toast.
        page[0].findViewById(R.id.iv_download).performClick();
        assertEquals(app.getString(com.syrenor.videoplayer.R.string.main_status_saver_detail_downloaded_toast), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Up to 50 rounds of 100 ms, about 5 s. Sleeping lets background threads progress, and idling
     * runs what they posted to the main looper. The final assert fails the test if the condition
     * never held.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 50 && !done.call(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(true, done.call());
    }
}
