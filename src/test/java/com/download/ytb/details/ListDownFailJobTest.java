/*
 * Opens the video page from a prepared analysis whose related list has one row without streams and
 * one row with a single 360p stream, then clicks each row's download button. The https proxy
 * properties point at a port that was just freed, so the list dialog's network analysis cannot
 * connect. They are cleared after the test. An empty local file, registered with the media player
 * shadow, gives the page something to play.
 */
package com.download.ytb.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.download.ytb.details.preAnalysis.ContainPreparePlayParameter;
import com.download.ytb.start.R;
import com.download.ytb.ytbdataunit.VideoDetails;
import com.download.ytb.ytbdataunit.YtbOutData;
import com.syravel.down.webdata.bean.WebDownInfo;
import com.syrenor.spn.MainActivity;
import com.syrenor.spn.downwebvideo.DownCheckBean;
import com.syrenor.spn.downwebvideo.WebDownLoadDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A related row of the video page downloads: a row with its streams opens the download picker; a row without
 * them opens the list dialog, whose analysis (fixed host, reached only through a closed proxy on 127.0.0.1)
 * fails, so it reports "analysis failed" and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ListDownFailJobTest {

    @After
    public void noProxy() {
        // System properties are process-wide, so they are cleared here to stop later tests in the
        // same JVM from going through the closed port.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    @Test
    public void aRelatedRowDownloadOpensThePickerOrReportsTheFailedAnalysis() throws Exception {
        int closedPort;
        // Binding port 0 and then closing the socket gives a port number with nothing listening on
        // it, so connections through it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(closedPort));
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(app.getFilesDir(), "list.mp4");
        video.createNewFile();
        // The shadow media player prepares only sources it has info for: 60000 ms long, prepared
        // after a 100 ms delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(video.getPath())), new ShadowMediaPlayer.MediaInfo(60000, 100));
        YtbOutData related = new YtbOutData();
        // The test expects this row at adapter position 1 and the row with streams at position 2.
        related.mVideoDetailsList.add(row("relNoStreams", null));
        WebDownInfo streams = new WebDownInfo();
        streams.title = "With streams";
        DownCheckBean video360 = new DownCheckBean();
        video360.downloadurl = "http://127.0.0.1/360.mp4";
        video360.resolution = "360p";
        video360.format = "mp4";
        streams.videos = new ArrayList<>(Arrays.asList(video360));
        streams.audios = new ArrayList<>();
        related.mVideoDetailsList.add(row("relStreams", streams));
        ContainPreparePlayParameter analysed = new ContainPreparePlayParameter();
        analysed.self_video_id = "listDownVid";
        // The local file is the source the page plays, and related supplies the rows clicked
        // below.
        analysed.mPreparePlayParameter = new PlayAnalysisHelper.PreparePlayParameter(null,
                video.getPath(), related, null, null, null, null, null);

        MainActivity browser = Robolectric.buildActivity(MainActivity.class).setup().get();
        // startMe only records the intent on the browser's shadow; the page is built from that
        // intent on the next line.
        VideoDetailsActiv.startMe(browser, null, analysed, "listDownVid", "", "", "test");
        VideoDetailsActiv page = Robolectric.buildActivity(VideoDetailsActiv.class, shadowOf(browser).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = page.findViewById(R.id.rvBar);

        // Scrolling and idling lets the RecyclerView lay out position 2, so its view holder exists
        // when the test looks it up.
        list.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.down_layout_out).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof WebDownLoadDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The picker is dismissed before the second click, so the dialog and toast checks that
        // follow concern only the row without streams.
        ShadowDialog.getLatestDialog().dismiss();

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.down_layout_out).performClick();
        // The analysis runs off the main thread. Up to 100 rounds of a 100 ms sleep plus a looper
        // idle wait for the failure toast.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The toast uses a custom view, so its text is read from the txt_toast view inside it.
        assertEquals(app.getString(com.syrenor.videoplayer.R.string.analysisFail), ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(com.common.unit.R.id.txt_toast)).getText().toString());
        // After the failure no ListDownDialogFragment is left in the page's fragment manager.
        assertFalse(page.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ListDownDialogFragment));
    }

    private static VideoDetails row(String id, WebDownInfo downInfo) {
        VideoDetails row = new VideoDetails();
        row.videoId = id;
        row.title = id;
        row.mDownInfo = downInfo;
        return row;
    }
}
