/*
 * Robolectric test of SettingActivity's toggles, max-downloads dialog and mode screen. It flips
 * the Wi-Fi, adult and autoplay settings and picks the second entry of the max-downloads dialog.
 * It then checks the label, OkDownload's dispatcher limit, a fresh SettingActivity, and the stored
 * preferences. Last, it taps setting_mode three times, opens SettingsModeActivity from the
 * download-directory row, picks the text mode and saves, then reads the debug server value stored
 * in MMKV.
 */
package com.download.ytb.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import android.app.AlertDialog;

import com.download.ytb.settings.mode.SettingsModeActivity;
import com.download.ytb.start.R;
import com.download.ytb.start.SettingActivity;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.core.dispatcher.DownloadDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

import us.zaltemex.common.utils.MMKVUtils;
import us.zaltemex.common.utils.SPUtil;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Test
    public void togglesAndMaxDownloadsAreSavedAndShownAgain() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // A click toggles the Wi-Fi-only check, and KEY_SETTING_ONLY_WIFI is later expected to be
        // true (it defaults to false when missing).
        root.findViewById(R.id.use_wifi_download_check).performClick();
        ((Switch) root.findViewById(R.id.switch_adult)).setChecked(true);
        ((Switch) root.findViewById(R.id.switch_video_autoplay)).setChecked(false);
        root.findViewById(R.id.max_download_num_rl).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Dialog position 1 is expected to set the maximum to 2.
        dialog.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals("2", ((TextView) root.findViewById(R.id.max_download_num)).getText().toString());
        // Reflection reads the dispatcher's private maxParallelRunningCount, showing that the
        // picked value reached the download engine and not only the label.
        DownloadDispatcher dispatcher = OkDownload.with().downloadDispatcher();
        Field max = DownloadDispatcher.class.getDeclaredField("maxParallelRunningCount");
        max.setAccessible(true);
        assertEquals(2, max.getInt(dispatcher));

        // A new activity reads the saved values back, so these checks cover storage rather than
        // the first screen's state.
        View again = Robolectric.buildActivity(SettingActivity.class).setup().get().getWindow().getDecorView();
        assertEquals("2", ((TextView) again.findViewById(R.id.max_download_num)).getText().toString());
        assertTrue((Boolean) SPUtil.get(activity, "KEY_SETTING_ONLY_WIFI", false));
        assertTrue(((Switch) again.findViewById(R.id.switch_adult)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.switch_video_autoplay)).isChecked());
        // Checking the adult switch is also expected to set this MMKV flag.
        assertTrue(MMKVUtils.getBoolean("mmkv_key_need_show_ses_content_switch", false));

        // After three taps on setting_mode, a tap on the download-directory row is expected to
        // start SettingsModeActivity, which is built from that intent.
        for (int i = 0; i < 3; i++) {
            root.findViewById(R.id.setting_mode).performClick();
        }
        root.findViewById(R.id.download_directory_rl).performClick();
        SettingsModeActivity mode = Robolectric.buildActivity(SettingsModeActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ((RadioGroup) mode.findViewById(R.id.setting_mode_group)).check(R.id.setting_mode_text);
        // Saving with the text mode checked is expected to store this server URL under the debug
        // server key.
        mode.findViewById(R.id.setting_mode_save).performClick();
        assertEquals("http://test.service-b.example/", MMKVUtils.getString("v2mate_debug_server_key", ""));
    }
}
