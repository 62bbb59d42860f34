/*
 * Pastes four inputs into NewTaskDialog in order: empty text, a magnet link, a video watch link,
 * then a file link served by ApiServer. Empty text leaves the dialog open with no toast. The
 * magnet link closes it and a torrent row marked "copy" appears. The watch link opens
 * ListDownDialogFragment with the video id. The file link closes the dialog and toasts "Download
 * started". The helpers add and waitFor keep idling the main looper, because results arrive from
 * other threads through posted work.
 */
package com.download.ytb.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.download.ytb.apiserver.ApiServer;
import com.download.ytb.details.ListDownDialogFragment;
import com.download.ytb.start.R;
import com.syrenor.spn.settings.MainPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pridevex.libretorrent.core.model.data.entity.Torrent;
import org.pridevex.libretorrent.core.storage.AppDatabase;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class NewTaskDialogTest {

    @After
    public void stopServer() {
        // Runs after the test even when it fails, so the server stops and later tests in the same
        // JVM are not sent through the closed proxy port.
        ApiServer.stop();
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    @Test
    public void pastedLinkGoesToTorrentsOrDownloadsAndAnEmptyFieldDoesNothing() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NewTaskDialog empty = add(activity, "");
        // Adding empty text keeps the dialog attached.
        assertTrue(empty.isAdded());
        assertNull(ShadowToast.getLatestToast());

        NewTaskDialog magnet = add(activity, "magnet:?xt=urn:btih:0123456789ABCDEF0123456789ABCDEF01234567&dn=Film");
        waitFor(() -> !magnet.isAdded());
        // The lookup runs on its own executor thread. It polls up to 100 times at 50 ms intervals,
        // and get caps the whole wait at 10 s. If no row appears it returns null.
        Torrent torrent = Executors.newSingleThreadExecutor().submit(() -> {
            Torrent row = null;
            for (int i = 0; i < 100 && row == null; i++, Thread.sleep(50)) {
                // The id looked up is the magnet's btih hex in lower case, while the link carries
                // it in upper case.
                row = AppDatabase.getInstance(activity).torrentDao().getTorrentById("0123456789abcdef0123456789abcdef01234567");
            }
            return row;
        }).get(10, TimeUnit.SECONDS);
        assertEquals("copy", torrent.from);

        // Port 0 lets the system choose a free port. Closing the socket at the end of the try
        // block leaves a port with no listener for the proxy properties to point at.
        try (ServerSocket socket = new ServerSocket(0)) { // the video site is reached only through a closed proxy
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(socket.getLocalPort()));
        }
        List<Fragment> shown = new ArrayList<>();
        // The false flag means only this activity's own fragment manager is watched, not child
        // managers. Each fragment whose view gets created is appended, so the last entry is the
        // newest one shown.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                shown.add(f);
            }
        }, false);
        add(activity, "https://www.youtube.com/watch?v=abcDEF12345&t=5");
        waitFor(() -> shown.get(shown.size() - 1) instanceof ListDownDialogFragment);
        Fragment list = shown.get(shown.size() - 1);
        // The videoId argument holds only the v= value; the &t=5 parameter does not reach it.
        assertEquals("abcDEF12345", list.getArguments().getString("videoId"));
        waitFor(() -> !list.isAdded()); // the analysis fails at the closed proxy and the list dialog goes

        // The server starts only now, after the proxy step; the file link below comes from it.
        ApiServer.start();
        ShadowStatFs.registerStats(MainPreference.INSTANCE.getDefaultDownloadDir(), 100000, 100000, 100000); // room for the download
        NewTaskDialog file = add(activity, ApiServer.putRelease("2.0", new byte[]{2}, 0, 0));
        // Both conditions are needed. The dialog can close before the toast is posted, and a toast
        // alone would not show that the dialog went away.
        waitFor(() -> !file.isAdded() && ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Shows a dialog, types the link, clicks add and returns the dialog. The first idle is needed
     * before getView, which is null until the fragment's view exists. The second idle runs
     * whatever the click posted.
     */
    private static NewTaskDialog add(FragmentActivity activity, String link) {
        NewTaskDialog dialog = new NewTaskDialog();
        dialog.show(activity.getSupportFragmentManager(), "new");
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) dialog.getView().findViewById(R.id.new_task_edit_filed)).setText(link);
        dialog.getView().findViewById(R.id.new_task_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Polls up to 100 times, sleeping 50 ms and idling the main looper each round, which is about
     * 5 s in all. It then fails if the condition still does not hold.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(!done.getAsBoolean());
    }
}
