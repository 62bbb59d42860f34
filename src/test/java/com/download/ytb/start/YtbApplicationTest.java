/*
 * Checks that Robolectric creates the manifest's YtbApplication and that BaseApp's static getters
 * return that same application and its base context. It also checks that BaseApp.sIsOnBackground
 * follows the activity lifecycle.
 */
package com.download.ytb.start;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import us.zaltemex.common.app.BaseApp;

@RunWith(RobolectricTestRunner.class)
public class YtbApplicationTest {

    @Test
    public void manifestApplicationStartsAndTracksForeground() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof YtbApplication);
        assertSame(RuntimeEnvironment.getApplication(), BaseApp.getApp());
        assertSame(RuntimeEnvironment.getApplication().getBaseContext(), BaseApp.getContext());
        // Before any activity has started, the app counts as in the background.
        assertTrue(BaseApp.sIsOnBackground);

        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // An activity driven through setup (create, start, resume) clears the flag.
        assertFalse(BaseApp.sIsOnBackground);
        // Both pause and stop are driven; the test does not separate which of them sets the flag
        // back.
        activity.pause().stop();
        assertTrue(BaseApp.sIsOnBackground);
    }
}
