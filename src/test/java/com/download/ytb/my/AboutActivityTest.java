/*
 * Tests AboutActivity's update check against releases published on ApiServer. `check` taps the
 * button, waits until its text leaves "Checking…" and returns the description. The first test
 * expects release 1.0 to be reported as latest, and 2.0, published on the same server, to be
 * offered as an update. The second publishes 3.0 and binds FileDownloader's service in-process. It
 * taps Update and polls until an activity start with the APK MIME type appears.
 */
package com.download.ytb.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.download.ytb.apiserver.ApiServer;
import com.download.ytb.start.R;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @After
    public void stopServer() {
        ApiServer.stop();
    }

    @Test
    public void checkAsksTheServerAndOffersANewerVersionOnly() throws Exception {
        ApiServer.start();
        ApiServer.putRelease("1.0", new byte[]{1}, 0, 1);
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView button = activity.findViewById(R.id.upload_btn);
        TextView desc = activity.findViewById(R.id.upload_desc);

        // After a check that finds nothing newer, the button text must return to "Check for
        // updates".
        assertEquals("You have the latest version", check(button, desc));
        assertEquals("Check for updates", button.getText().toString());

        // The release is replaced on the running server. The same activity's next check must see
        // it without being rebuilt.
        ApiServer.putRelease("2.0", new byte[]{2}, 0, 1);
        assertEquals("A new version is available", check(button, desc));
        assertEquals("Update", button.getText().toString());
    }

    @Test
    public void aNewerVersionsApkIsDownloadedAndOfferedForInstall() throws Exception {
        ApiServer.start();
        ApiServer.putRelease("3.0", new byte[]{3, 3, 3}, 0, 1);
        Application app = RuntimeEnvironment.getApplication();
        // The shadow package manager reports install permission as granted, so the flow can go
        // straight to the install intent.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // FileDownloader's download service runs in its own process on a device; here it is bound in this one
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        // bindService for the download service's component now hands back this in-process binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(new Intent()));
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView button = activity.findViewById(R.id.upload_btn);
        assertEquals("A new version is available", check(button, activity.findViewById(R.id.upload_desc)));

        button.performClick();
        Intent install = null;
        // Up to 200 rounds, each sleeping 50 ms and advancing the main looper 50 ms, about 10 s in
        // all.
        for (int i = 0; i < 200 && install == null; i++) {
            Thread.sleep(50);
            // the download's messages come through delayed posts
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            install = shadowOf(activity).getNextStartedActivity();
        }
        // The install screen is recognised by the APK MIME type on the started intent.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /**
     * Polls up to 100 times 50 ms while the button still reads "Checking…". It returns whatever
     * description the screen then shows.
     */
    private static String check(TextView button, TextView desc) throws InterruptedException {
        button.performClick();
        for (int i = 0; i < 100 && "Checking…".contentEquals(button.getText()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return desc.getText().toString();
    }
}
