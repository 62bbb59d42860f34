/*
 * Seeds ApiServer with list m1 holding two tracks whose URLs point back at the server. It gives
 * the download folder disk space in the shadow StatFs and opens MusicDetailActivity through
 * startMe. After waiting for two rows, it opens the select dialog, picks row 1 ("Two"), confirms
 * and taps retry_tv in the dialog that follows. Download records from DownloadFileFacade are then
 * polled until two.mp3 has exactly one and one.mp3 has none.
 */
package com.download.ytb.music.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.download.ytb.apiserver.ApiServer;
import com.download.ytb.music.bean.MusicListBean;
import com.download.ytb.start.R;
import com.syrenor.spn.download.DownloadFileFacade;
import com.syrenor.spn.settings.MainPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import java.util.List;

/** The music page lists the songs of its list (local API) and downloads the ones picked in its select dialog. */
@RunWith(RobolectricTestRunner.class)
public class MusicDetailJobTest {

    @After
    public void stop() {
        ApiServer.stop();
    }

    @Test
    public void listsTheSongsAndDownloadsThePickedOne() throws Exception {
        // start returns the base URL, so the track URLs below are served by the same local server.
        String base = ApiServer.start();
        ApiServer.putMusicList("m1", "Hits", "", "sub", "tag");
        ApiServer.addMusicTrack("m1", "t1", "One", base + "one.mp3", 60, "");
        ApiServer.addMusicTrack("m1", "t2", "Two", base + "two.mp3", 90, "");
        File downloads = new File(MainPreference.INSTANCE.getDefaultDownloadDir());
        downloads.mkdirs();
        // Registers 100000 total, free and available blocks for the folder, so space queries on it
        // report room.
        ShadowStatFs.registerStats(downloads, 100000, 100000, 100000);
        MusicListBean bean = new MusicListBean();
        bean.id = "m1";
        bean.title = "Hits";
        MusicDetailActivity.startMe(Robolectric.buildActivity(Activity.class).setup().get(), bean, "1", "test");
        // startMe only records the intent on the application, so the page is built from that
        // recorded intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MusicDetailActivity page = Robolectric.buildActivity(MusicDetailActivity.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.rv);
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        page.findViewById(R.id.music_edit).performClick();
        Dialog pick = ShadowDialog.getLatestDialog();
        RecyclerView rows = pick.findViewById(R.id.music_rcy);
        // The dialog's RecyclerView needs measure and layout before it has row views to click.
        layout(rows);
        rows.getChildAt(1).findViewById(R.id.music_item_layout).performClick();
        pick.findViewById(R.id.music_dialog_down).performClick();
        // Confirming opens another dialog, and its retry_tv view is tapped to go on.
        ShadowDialog.getLatestDialog().findViewById(R.id.retry_tv).performClick();

        waitFor(() -> {
            // The query can return null before any record exists, so null counts as not done yet.
            List<?> rowsOfTwo = DownloadFileFacade.Companion.instance().queryDownloadedItems(base + "two.mp3");
            return rowsOfTwo != null && rowsOfTwo.size() == 1;
        });
        // The unpicked track must have no download record at all.
        assertEquals(0, DownloadFileFacade.Companion.instance().queryDownloadedItems(base + "one.mp3").size());
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 2000);
    }

    /**
     * Polls up to 100 times 100 ms, about 10 s, idling the main looper each round, and then
     * asserts the condition.
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(true, done.call());
    }
}
