/*
 * Checks that showToastCenter shows a centered toast whose custom view holds the text. Also checks
 * that the GoogleControl views hide themselves only while Tools' google-version flag is set,
 * unless their gone attribute is false.
 */
package com.common.unit.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.common.unit.R;
import com.common.unit.Tools;
import com.common.unit.google.GoogleControlImageView;
import com.common.unit.google.GoogleControlTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastUtilTest {

    @Test
    public void showToastCenterShowsTheTextInTheMiddle() {
        ToastUtil.showToastCenter(RuntimeEnvironment.getApplication(), "Saved");
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(Gravity.CENTER, toast.getGravity());
        // The text is read from the custom layout's txt_toast view.
        assertEquals("Saved", ((TextView) toast.getView().findViewById(R.id.txt_toast)).getText().toString());
    }

    @Test
    public void googleControlViewsHideInTheGoogleBuildOnly() {
        Application app = RuntimeEnvironment.getApplication();
        // With gone set to "false", a view stays visible even while the flag is on.
        AttributeSet keep = Robolectric.buildAttributeSet().addAttribute(R.attr.gone, "false").build();
        try {
            Tools.setGoogleVersion(true);
            View text = new GoogleControlTextView(app, null);
            // Still GONE after setVisibility(VISIBLE), so the view keeps itself hidden beyond its
            // initial state.
            text.setVisibility(View.VISIBLE);
            assertEquals(View.GONE, text.getVisibility());
            assertEquals(View.GONE, new GoogleControlImageView(app, null).getVisibility());
            assertEquals(View.VISIBLE, new GoogleControlImageView(app, keep).getVisibility());
            Tools.setGoogleVersion(false);
            assertEquals(View.VISIBLE, new GoogleControlTextView(app, null).getVisibility());
        } finally {
            // Reset in finally, so a failed assert can't leave the flag on for later tests.
            Tools.setGoogleVersion(false);
        }
    }
}
