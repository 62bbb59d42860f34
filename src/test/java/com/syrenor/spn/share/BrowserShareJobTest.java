/*
 * Opens the share sheet from a plain activity and checks that its copy-link entry puts the shared
 * URL on the system clipboard.
 */
package com.syrenor.spn.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;

import com.download.ytb.start.R;
import com.syrenor.spn.activity.SpnAboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BrowserShareJobTest {

    @Test
    public void copyLinkOfTheShareSheetPutsTheAddressOnTheClipboard() {
        // SpnAboutActivity only serves here as the context the share builder is given.
        Activity a = Robolectric.buildActivity(SpnAboutActivity.class).setup().get();
        ShareConfig.Companion.getBuilder(a).setTitle("Clip").setUrl("http://example.com/watch?v=1").doShare();
        // The sheet is a popup window; running the main looper lets it show before the latest
        // popup is read.
        ShadowLooper.idleMainLooper();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.share_copy_link).performClick();
        // The first item of the primary clip must hold the URL exactly as given, query string
        // included.
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://example.com/watch?v=1", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
