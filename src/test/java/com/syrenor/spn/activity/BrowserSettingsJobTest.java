/*
 * Checks the settings screen and three of its sub-screens. The first test flips five toggle rows
 * and checks that each stored preference flipped. It checks that a newly opened settings screen
 * shows the stored states, and that each navigation row starts its own screen. It also checks that
 * the title opens SettingActivity only on the seventh tap. The second test checks that a font
 * seek-bar step stores a web font size and updates the label and the demo text. It also checks
 * that the Bing row sets the search engine and that the about screen shows the version name.
 */
package com.syrenor.spn.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.SeekBar;
import android.widget.TextView;

import com.download.ytb.start.R;
import com.download.ytb.start.SettingActivity;
import com.syrenor.spn.SystemInfo;
import com.syrenor.spn.locationbar.SearchEngineManager;
import com.syrenor.spn.settings.MainPreference;
import com.syrenor.spn.ui.CommonToggleItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrowserSettingsJobTest {
    private final MainPreference pref = MainPreference.INSTANCE;

    /**
     * setup runs the full start-up lifecycle, so the returned activity is resumed and visible.
     */
    private static <T extends Activity> T open(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    /**
     * Taps a row and returns the class name of the activity that tap started;
     * getNextStartedActivity consumes the intent, so the next call sees only later starts.
     */
    private static String opened(Activity a, int row) {
        a.findViewById(row).performClick();
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * The five preferences behind the toggle rows, in the same order as the rows array in the
     * test.
     */
    private boolean[] stored() {
        return new boolean[]{pref.getRestoreLastUnclosedTabs(), pref.isGestureSwitchOn(), pref.getAutoDiscolorFollowWebpage(),
                pref.isUserAdBlockCloudSettingOpen(), pref.getSearchHistory()};
    }

    @Test
    public void settingsSaveEachToggleAndOpenTheirScreens() {
        ShadowEnvironment.setExternalStorageState("mounted");
        boolean[] was = stored();
        int[] rows = {R.id.setting_restore_page_view, R.id.setting_gesture_switch_view, R.id.setting_bottom_discolor_follow_webpage,
                R.id.setting_ad_filter_view, R.id.setting_search_history_view};
        SpnSettingActivity s = open(SpnSettingActivity.class);
        // One tap per row flips each preference once.
        for (int row : rows) s.findViewById(row).performClick();
        boolean[] now = stored();
        SpnSettingActivity again = open(SpnSettingActivity.class);
        for (int i = 0; i < rows.length; i++) {
            // Each preference must have flipped, and the second screen's toggle must match the
            // stored value, so the state comes from storage and not from the first screen's views.
            assertEquals(!was[i], now[i]);
            assertEquals(now[i], ((CommonToggleItemView) again.findViewById(rows[i])).getToggleState());
        }

        assertEquals(SpnFontSizeActivity.class.getName(), opened(s, R.id.setting_font_view));
        assertEquals(SpnSearchEngineActivity.class.getName(), opened(s, R.id.setting_search_engine_view));
        assertEquals(SpnPathSelectActivity.class.getName(), opened(s, R.id.setting_download_view));
        assertEquals(SpnClearTraceActivity.class.getName(), opened(s, R.id.setting_clear_trace_view));
        assertEquals(SpnAboutActivity.class.getName(), opened(s, R.id.setting_about));
        // Six taps on the title start nothing; the seventh opens SettingActivity.
        for (int i = 0; i < 6; i++) s.findViewById(R.id.title_layout_title).performClick();
        assertNull(shadowOf(s).getNextStartedActivity());
        assertEquals(SettingActivity.class.getName(), opened(s, R.id.title_layout_title));
    }

    @Test
    public void fontSizeSearchEngineAndAboutScreens() {
        SpnFontSizeActivity font = open(SpnFontSizeActivity.class);
        SeekBar bar = font.findViewById(R.id.font_adjust_seekbar);
        // Progress 5 must give a stored web font size of 140, a label of 60% and a demo text of 18
        // sp.
        bar.setProgress(5);
        // setProgress does not fire onStopTrackingTouch, and the stored size is checked only after
        // it, so the listener is called directly.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(140, pref.getWebFontSize());
        assertEquals("60%", ((TextView) font.findViewById(R.id.font_setting_seek_bar_value)).getText().toString());
        // getTextSize is in pixels; dividing by scaledDensity converts it to sp.
        float sp = ((TextView) font.findViewById(R.id.font_demo_text_tv)).getTextSize() / font.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(18f, sp, 0.01f);

        SpnSearchEngineActivity engines = open(SpnSearchEngineActivity.class);
        engines.findViewById(R.id.search_engine_bing_view).performClick();
        assertEquals(SearchEngineManager.Type.Bing.INSTANCE, pref.getSearchEngineType());

        TextView version = open(SpnAboutActivity.class).findViewById(R.id.setting_about_version_tv);
        assertTrue(version.getText().toString().endsWith(SystemInfo.versionName));
    }
}
