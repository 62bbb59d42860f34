/*
 * Robolectric tests of the my-files downloads tab, fed by a real download from ApiServer.
 * downloadsTab starts the server and serves a 4096-character body. It downloads that body under a
 * given name and MIME type, opens MyFileActivity, and polls the adapter until the row passes the
 * caller's predicate. It then lays out the list so rows have views. waitFor drives both the
 * polling and the main looper, and the server is stopped after each test.
 */
package com.download.ytb.myfile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.download.ytb.apiserver.ApiServer;
import com.download.ytb.details.VideoDetailsActiv;
import com.download.ytb.myfile.download.viewmodel.DownloadCardAdapter;
import com.download.ytb.start.R;
import com.syrenor.dao.gen.DownloadItemData;
import com.syrenor.spn.download.DownloadFileFacade;
import com.syrenor.spn.download.ui.DownloadParam;
import com.syrenor.spn.settings.MainPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/** My files' downloads tab lists the rows of the download database. */
@RunWith(RobolectricTestRunner.class)
public class MyFileDownloadsJobTest {

    /**
     * downloadsTab starts the server in every test, so it is stopped here after each one.
     */
    @After
    public void stop() {
        ApiServer.stop();
    }

    @Test
    public void downloadsTabListsTheDownload() throws Exception {
        // Accepts the row in any state and checks only that the first child is a row layout.
        RecyclerView list = downloadsTab("rules.dat", "application/octet-stream", row -> true);
        assertEquals(R.id.download_root, list.getChildAt(0).getId());
    }

    @Test
    public void tappingAFinishedVideoOpensThePlayer() throws Exception {
        // Waits for Succeeded, so the tap acts on a finished video file.
        RecyclerView list = downloadsTab("clip.mp4", "video/mp4", row -> DownloadItemData.Status.Succeeded.INSTANCE.equals(row.getStatus()));
        list.getChildAt(0).performClick();
        Application app = RuntimeEnvironment.getApplication();
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity can still
        // read it below.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(VideoDetailsActiv.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Downloads a file of the API server as [name] and opens my files' downloads tab once its row passes [ready]. */
    private static RecyclerView downloadsTab(String name, String mimeType, Predicate<DownloadItemData> ready) throws Exception {
        ApiServer.start();
        // new char[4096] holds 4096 '\0' chars, so the replace yields 4096 'x' chars.
        // putAdBlockRules returns the URL that serves them.
        String url = ApiServer.putAdBlockRules(new String(new char[4096]).replace('\0', 'x'));
        File downloads = new File(MainPreference.INSTANCE.getDefaultDownloadDir());
        downloads.mkdirs();
        // Registers 100000 blocks, all free and available, for the download folder, so any
        // free-space query on it sees room.
        ShadowStatFs.registerStats(downloads, 100000, 100000, 100000);
        DownloadFileFacade.Companion.instance().startDownload(new DownloadParam().setUrl(url).setFileName(name).setMimeType(mimeType), 1);

        MyFileActivity activity = Robolectric.buildActivity(MyFileActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        RecyclerView list = ((MyFilePagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.download_rc);
        DownloadCardAdapter rows = (DownloadCardAdapter) list.getAdapter();
        // Re-reads getDownloadList on every poll, because the adapter's list changes as the
        // download progresses.
        waitFor(() -> rows.getDownloadList().stream().anyMatch(row -> url.equals(row.getUrl()) && ready.test(row)));
        // Measuring and laying out the list creates its child views for the callers' getChildAt.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /**
     * Polls up to 200 times, 100 ms apart (about 20 s), idling the main looper after each sleep so
     * posted UI updates run. The final assertion fails the test if the condition is still false.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(true, done.call());
    }
}
