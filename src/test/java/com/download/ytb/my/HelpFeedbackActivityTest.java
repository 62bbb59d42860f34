/*
 * Robolectric test that opens the help screen and the privacy policy screen and checks that each
 * closes from its toolbar's navigation button. It also reads the help toolbar's title first.
 * clickNavigation finds that button by scanning the toolbar's children, because the navigation
 * icon has no id of its own.
 */
package com.download.ytb.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import com.download.ytb.start.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpFeedbackActivityTest {

    @Test
    public void helpPageAndPrivacyPolicyOpenAndCloseFromTheirToolbar() {
        HelpFeedbackActivity help = Robolectric.buildActivity(HelpFeedbackActivity.class).setup().get();
        // Runs the tasks queued on the main looper during setup before the toolbar is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = help.findViewById(R.id.help_feedback_toolbar);
        assertEquals("Help", toolbar.getTitle().toString());
        clickNavigation(toolbar);
        assertTrue(help.isFinishing());

        PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        clickNavigation(privacy.findViewById(R.id.privacy_policy_toolbar));
        assertTrue(privacy.isFinishing());
    }

    private static void clickNavigation(Toolbar toolbar) {
        // Every ImageButton child is clicked, not only the first. A toolbar holding more image
        // buttons would have each of them pressed.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }
}
