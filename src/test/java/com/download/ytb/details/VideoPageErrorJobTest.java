package com.download.ytb.details;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.syrenor.spn.MainActivity;
import com.syrenor.videoplayer.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

/**
 * The video page opened with a video id starts the analysis; its fixed host is reached here only
 * through a proxy on 127.0.0.1 that is closed, so the extraction fails and the page shows its retry.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPageErrorJobTest {

    /**
     * The proxy properties are JVM-wide. Left set, they would route later tests through the dead
     * port.
     */
    @After
    public void noProxy() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    @Test
    public void anExtractionErrorShowsTheRetry() throws Exception {
        int closedPort;
        // Port 0 picks a free port. Closing the socket leaves nothing listening there, so every
        // proxied connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(closedPort));
        MainActivity browser = Robolectric.buildActivity(MainActivity.class).setup().get();

        VideoDetailsActiv.startMe(browser, null, "abc", "", "", "test");
        VideoDetailsActiv page = Robolectric.buildActivity(VideoDetailsActiv.class, shadowOf(browser).getNextStartedActivity()).setup().get();
        View error = page.mPlayerView.findViewById(R.id.errorOutRLayout);
        waitShown(error);
        page.mPlayerView.findViewById(R.id.errorTv).performClick(); // retry: analysed again, fails again
        // Retry hides the error view at once, before the second analysis has failed.
        assertEquals(View.GONE, error.getVisibility());
        waitShown(error);
    }

    /**
     * Polls at most 100 × 100 ms, about 10 s of wall time. The failing request is not finished by
     * idling alone, so each round both sleeps and runs the looper.
     */
    private static void waitShown(View error) throws InterruptedException {
        for (int i = 0; i < 100 && error.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, error.getVisibility());
    }
}
