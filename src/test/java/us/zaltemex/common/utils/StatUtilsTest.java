/*
 * Checks that StatUtils creates a user id once, stores it in both MMKV and
 * SharedPreferencesHelper, and reads it back after a simulated restart. It also checks that
 * DeviceUtils treats a CN SIM as Chinese unless a switch in MMKV turns that off.
 */
package us.zaltemex.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class StatUtilsTest {

    /** The id lives in static fields for the process's lifetime; clearing them is a new start. */
    private static void restartProcess() throws Exception {
        for (String name : new String[]{"statUserId", "isProcessingUserId"}) {
            Field f = StatUtils.class.getDeclaredField(name);
            f.setAccessible(true);
            // The is-flag is reset to false and the cached id to null.
            f.set(null, name.startsWith("is") ? (Object) false : null);
        }
    }

    @Test
    public void userIdIsCreatedOnceStoredUnderKeyMidAndKeptAcrossStarts() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        restartProcess();
        String id = StatUtils.getUserId(app);
        // A new id is 32 lowercase hex characters and is written under KEY_MID and into
        // SharedPreferencesHelper.
        assertTrue(id.matches("[0-9a-f]{32}"));
        assertEquals(id, MMKVUtils.getString("KEY_MID"));
        assertEquals(id, SharedPreferencesHelper.getUserID());

        // After a restart, getUserId returns the id in SharedPreferencesHelper rather than
        // creating a new one.
        SharedPreferencesHelper.setUserID("stored-id");
        restartProcess();
        assertEquals("stored-id", StatUtils.getUserId(app));
    }

    @Test
    public void chinaSimUnlessWhitelisted() {
        Context app = RuntimeEnvironment.getApplication();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A us SIM does not count, and a CN SIM does until china_lp_switch_key is set to true in
        // MMKV.
        shadowOf(tm).setSimCountryIso("us");
        assertFalse(DeviceUtils.isChannaSim(app));
        shadowOf(tm).setSimCountryIso("CN");
        assertTrue(DeviceUtils.isChannaSim(app));
        MMKVUtils.putBoolean("china_lp_switch_key", true);
        assertFalse(DeviceUtils.isChannaSim(app));
    }
}
