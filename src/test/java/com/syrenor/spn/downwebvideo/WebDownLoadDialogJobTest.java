/*
 * Runs the video page flow end to end on 127.0.0.1. A fake watch page lists two video formats and
 * one audio format whose URLs point back at the local server. AnalysisThread parses it, and the
 * result opens VideoDetailsActiv from MainActivity. The download dialog is checked for title, list
 * sizes, default choice and probed sizes. A tap then switches the choice, and only the chosen
 * stream must download.
 */
package com.syrenor.spn.downwebvideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.download.ytb.details.AnalysisThread;
import com.download.ytb.details.VideoDetailsActiv;
import com.download.ytb.details.preAnalysis.ContainPreparePlayParameter;
import com.download.ytb.start.R;
import com.syrenor.dao.gen.DownloadItemData;
import com.syrenor.spn.MainActivity;
import com.syrenor.spn.download.DownloadFileFacade;
import com.syrenor.spn.download.LocalFileServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The video page's download button lists the streams its analysis found (page and streams on 127.0.0.1); the chosen one downloads. */
@RunWith(RobolectricTestRunner.class)
public class WebDownLoadDialogJobTest extends LocalFileServer {

    @Test
    public void pickerListsTheStreamsOfAnAnalysedVideoAndDownloadsTheOneTickedOnItsBox() {
        // Opening the gate first lets every request to the stream URLs, size probes included, run
        // to completion instead of stalling at half.
        getGate().countDown();
        // URLs such as ?picker720p still reach the root context, which serves the same 64 KiB
        // body, so every stream has the same size.
        String stream = getUrl() + "?picker";
        byte[] page = ("<script>var ytInitialPlayerResponse = {\"videoDetails\":{\"title\":\"Clip\",\"lengthSeconds\":\"65\"},"
                + "\"streamingData\":{\"formats\":[{\"url\":\"" + stream + "720p\",\"qualityLabel\":\"720p\"},"
                + "{\"url\":\"" + stream + "360p\",\"qualityLabel\":\"360p\"}],\"adaptiveFormats\":[{\"url\":\"" + stream
                + "128k\",\"mimeType\":\"audio/mp4\",\"averageBitrate\":128000}]}};</script>").getBytes(StandardCharsets.UTF_8);
        getServer().createContext("/watch", ex -> {
            ex.sendResponseHeaders(200, page.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(page);
            }
        });
        AnalysisThread analysis = new AnalysisThread(null, null, getUrl().replace("f.zip", "watch?v=abc"));
        analysis.toPlay = false;
        // Calling run directly, not start, finishes the analysis on the test thread before its
        // result is read.
        analysis.run();
        ContainPreparePlayParameter analysed = new ContainPreparePlayParameter();
        analysed.self_video_id = "abc";
        analysed.mPreparePlayParameter = analysis.getPreparePlayParameter();

        MainActivity browser = Robolectric.buildActivity(MainActivity.class).setup().get();
        VideoDetailsActiv.startMe(browser, null, analysed, "abc", "", "", "test");
        // The details screen is built from the intent MainActivity recorded when startMe launched
        // it.
        VideoDetailsActiv video = Robolectric.buildActivity(VideoDetailsActiv.class, shadowOf(browser).getNextStartedActivity()).setup().get();
        View head = waitFor(() -> ((RecyclerView) video.findViewById(R.id.rvBar)).findViewHolderForAdapterPosition(0)).itemView;
        View guide = head.findViewById(R.id.details_download_guide);
        (guide.getVisibility() == View.VISIBLE ? guide : head.findViewById(R.id.down_layout_out)).performClick();
        WebDownLoadDialog dialog = waitFor(() -> (WebDownLoadDialog) ShadowDialog.getLatestDialog());

        assertTrue(dialog.isShowing());
        assertEquals("Clip", ((TextView) dialog.findViewById(R.id.item_name)).getText().toString());
        RecyclerView videos = dialog.findViewById(R.id.video_rcy);
        assertEquals(2, videos.getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) dialog.findViewById(R.id.music_rcy)).getAdapter().getItemCount());
        // 360p is chosen first when there is one; each size is probed from the server.
        assertFalse(((CheckBox) videos.getChildAt(0).findViewById(R.id.item_checked)).isChecked());
        assertTrue(((CheckBox) videos.getChildAt(1).findViewById(R.id.item_checked)).isChecked());
        for (int i = 0; i < 2; i++) {
            TextView size = videos.getChildAt(i).findViewById(R.id.item_size);
            waitFor(() -> size.getText().length() > 0 ? size : null);
            // 64K matches the 65536-byte body the server returns for each stream.
            assertEquals("64K", size.getText().toString());
        }

        // a finger on the 720p check box selects that variant instead
        View row = videos.getChildAt(0), box = row.findViewById(R.id.item_checked);
        float x = box.getLeft() + box.getWidth() / 2f, y = box.getTop() + box.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A real down and up at the box's centre goes to the row, so the touch passes through the
        // row's own event handling rather than a performClick on the box.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        assertTrue(((CheckBox) videos.getChildAt(0).findViewById(R.id.item_checked)).isChecked());
        assertFalse(((CheckBox) videos.getChildAt(1).findViewById(R.id.item_checked)).isChecked());

        dialog.findViewById(R.id.down_btn).performClick();
        // Waiting for the 720p URL to reach Succeeded proves the newly ticked variant was the one
        // downloaded.
        DownloadItemData done = row(DownloadItemData.Status.Succeeded.INSTANCE, stream + "720p");
        assertFalse(dialog.isShowing());
        assertTrue(new File(done.getFileAbsName()).getName().startsWith("Clip_"));
        // A length equal to the body shows the whole file arrived.
        assertEquals(getBody().length, new File(done.getFileAbsName()).length());
        List<DownloadItemData> other = DownloadFileFacade.Companion.instance().queryDownloadedItems(stream + "360p");
        // The untickled 360p stream gets no row at all.
        assertTrue(other == null || other.isEmpty());
    }
}
