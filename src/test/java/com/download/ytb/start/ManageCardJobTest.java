/*
 * Checks that two screens keep their switch state. Each screen is opened and must show its switch
 * checked. One click turns the switch off and the screen is finished. A freshly built instance of
 * the same activity must then show it unchecked, so the state has to outlive the first activity
 * instance.
 */
package com.download.ytb.start;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings and manage-card screens keep their switches: turned off, they open off again. */
@RunWith(RobolectricTestRunner.class)
public class ManageCardJobTest {

    @Test
    public void manageCardAndSettingsSaveTheirSwitches() {
        turnOffAndReopen(ManageCardActivity.class, R.id.switch_history);
        turnOffAndReopen(SettingActivity.class, R.id.switch_video_autoplay);
    }

    /**
     * Shared by both screens: the switch must start checked, or the first assertion fails before
     * the click is tested.
     */
    private static void turnOffAndReopen(Class<? extends Activity> screen, int switchId) {
        Activity first = Robolectric.buildActivity(screen).setup().get();
        CompoundButton button = first.findViewById(switchId);
        assertTrue(button.isChecked());
        button.performClick();
        // The first instance is finished before the second is built, so the second reads the
        // stored state rather than sharing the first one's views.
        first.finish();
        Activity again = Robolectric.buildActivity(screen).setup().get();
        assertFalse(((CompoundButton) again.findViewById(switchId)).isChecked());
    }
}
