/*
 * Walks the download-folder picker as opened from settings, with an existing Movies folder under
 * the download directory. Tapping the header opens a name editor for a new folder, which refuses
 * an empty name and finishes once given one. The editor's result is handed back to the picker by
 * hand, after which a Clips folder exists on disk. Confirming the picker then stores Clips as the
 * default download folder and returns RESULT_OK.
 */
package com.syrenor.spn.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.download.ytb.start.R;
import com.syrenor.spn.settings.MainPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BrowserFolderPickerJobTest {

    @Test
    public void newFolderNeedsANameAndIsPickedAsTheDownloadFolder() {
        // A Download folder under the app's files directory, holding one subfolder, is the
        // starting download directory.
        File downloads = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Download");
        assertTrue(new File(downloads, "Movies").mkdirs());
        MainPreference.INSTANCE.downloadDir(downloads.getPath());
        // Mimics the launch from settings; with these extras the confirmed pick is expected to
        // become the default download folder.
        Intent fromSettings = new Intent().putExtra("changeDir", true).putExtra("defaultDirSetting", true);
        SpnPathSelectActivity picker = Robolectric.buildActivity(SpnPathSelectActivity.class, fromSettings).setup().get();
        ShadowLooper.idleMainLooper();

        picker.findViewById(R.id.header_item_view).performClick();
        Intent edit = shadowOf(picker).getNextStartedActivityForResult().intent;
        SpnEditActivity name = Robolectric.buildActivity(SpnEditActivity.class, edit).setup().get();
        // With no name entered the editor refuses and stays open.
        name.findViewById(R.id.title_layout_confirm_icon_bg).performClick();
        assertFalse(name.isFinishing());
        ((TextView) name.findViewById(R.id.edit_name)).setText("Clips");
        name.findViewById(R.id.title_layout_confirm_icon_bg).performClick();
        assertTrue(name.isFinishing());
        // Robolectric does not route results between activities, so the editor's result code and
        // intent are passed to the picker explicitly.
        shadowOf(picker).receiveResult(edit, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        // Lets the picker handle the result, which creates the new folder on disk.
        ShadowLooper.idleMainLooper();
        assertTrue(new File(downloads, "Clips").isDirectory());

        // Confirming without another tap picks the folder just made, so it becomes the default
        // download directory.
        picker.findViewById(R.id.title_layout_confirm_icon_bg).performClick();
        assertEquals(new File(downloads, "Clips").getPath(), MainPreference.INSTANCE.getDefaultDownloadDir());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    }
}
