/*
 * Checks that setting up PlayActivity registers exactly one receiver for the volume-change action
 * and that destroying it leaves none.
 */
package com.download.ytb.play;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

    @Test
    public void closingThePlayScreenStopsTheViewsVolumeReceiver() {
        ActivityController<PlayActivity> screen = Robolectric.buildActivity(PlayActivity.class).setup();
        assertEquals(1, volumeReceivers());
        screen.pause().stop().destroy();
        assertEquals(0, volumeReceivers());
    }

    private static long volumeReceivers() {
        // Counts every receiver registered on the application whose filter lists the volume
        // action, whoever registered it.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(receiver -> receiver.intentFilter.hasAction("android.media.VOLUME_CHANGED_ACTION")).count();
    }
}
