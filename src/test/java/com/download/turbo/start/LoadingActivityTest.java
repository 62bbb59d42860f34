/*
 * Checks that the app's launcher entry is the splash activity, that it starts nothing right away,
 * and that after 1.5 s of main-looper time it starts the browser activity and finishes itself. The
 * test starts the local API server itself, and the @After method stops it after each test.
 */
package com.download.turbo.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.download.ytb.apiserver.ApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @After
    public void stopServer() {
        // This runs after every test, including failed ones, so a server started inside a test
        // does not outlive it.
        ApiServer.stop();
    }

    @Test
    public void launcherOpensTheBrowserAfterTheSplashAndTheBrowserStarts() {
        ApiServer.start();
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent is resolved from the manifest through the package manager, so the next
        // assert names the activity the launcher would open.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoadingActivity.class.getName(), launch.getComponent().getClassName());

        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
        // Right after setup no activity has been started yet, so the jump to the browser is
        // delayed work.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Moving the main looper's clock on by 1500 ms runs the delayed start; with a longer
        // splash delay, next would be null here.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.syrenor.spn.MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The browser is built from that same intent and must stay open, so the intent the splash
        // started is usable.
        assertFalse(Robolectric.buildActivity(com.syrenor.spn.MainActivity.class, next).setup().get().isFinishing());
    }
}
