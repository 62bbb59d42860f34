/*
 * Robolectric test of picking a language from settings. A tap on the language row starts
 * SetLanguageActivity, and the test clicks the "Français" entry in its list. It then checks that
 * both screens finish, that "fr" is stored in MMKV, and that a fresh SettingActivity uses the
 * French locale and shows the language's name. The @After step stores "en" again, so later tests
 * in the same JVM do not start in French.
 */
package com.download.ytb.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.download.ytb.start.R;
import com.download.ytb.start.SettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import us.zaltemex.common.utils.MMKVUtils;

@RunWith(RobolectricTestRunner.class)
public class SetLanguageJobTest {

    @After
    public void backToEnglish() {
        MMKVUtils.putString("mmkv_key_language_user_selected", "en");
    }

    @Test
    public void languageRowOpensTheListAndThePickedLanguageIsStoredAndUsed() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rlLanguage).performClick();
        // Builds the language screen from the intent the settings tap started.
        SetLanguageActivity language = Robolectric.buildActivity(SetLanguageActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ListView list = (ListView) ((ViewGroup) language.findViewById(android.R.id.content)).getChildAt(0);
        int french = 0;
        // Scans the adapter's items in order for the "Français" label and stops at its position.
        while (!"Français".equals(list.getAdapter().getItem(french))) {
            french++;
        }
        // The position doubles as the item id in this click.
        list.performItemClick(null, french, french);
        // Runs the main-thread work posted by the click, such as finishing the screens.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(language.isFinishing());
        // Picking a language is expected to finish the settings screen as well as the list.
        assertTrue(settings.isFinishing());
        assertEquals("fr", MMKVUtils.getString("mmkv_key_language_user_selected", ""));
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A freshly created SettingActivity is expected to start with the stored language as its
        // first locale.
        assertEquals("fr", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Français", ((TextView) again.findViewById(R.id.tvLanguageValue)).getText().toString());
    }
}
