/*
 * Checks that the main screen keeps a separate tab set for each mode, switching between normal and
 * private tabs through the bottom menu. It also checks that, with restoring enabled, open tabs
 * come back after the activity is destroyed and rebuilt.
 */
package com.syrenor.spn.home;

import static org.junit.Assert.*;

import com.download.ytb.start.R;
import com.syrenor.spn.private_.PrivateModeManager;
import com.syrenor.spn.settings.CustomPreference;
import com.syrenor.spn.settings.MainPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowserTabModesJobTest extends BrowserShellTestBase {

    /**
     * Toggles private mode by tapping the bottom-menu item with this tag and then clicking
     * ll_change_mode; the same call switches in either direction.
     */
    private void changeMode() {
        tap(65536005);
        a.findViewById(R.id.ll_change_mode).performClick();
        idle();
    }

    @Test
    public void privateModeKeepsItsOwnTabs() throws Exception {
        start();
        tabs.loadUrl("http://example.com/", false);
        idle();
        changeMode();
        assertTrue(PrivateModeManager.instanse.isPrivateMode());
        // The private set starts with one tab of its own, and loading with false below keeps the
        // count at one.
        assertEquals(1, tabs.getTabCount());
        tabs.loadUrl("http://private.example.com/", false);
        idle();

        changeMode();
        assertFalse(PrivateModeManager.instanse.isPrivateMode());
        assertEquals(1, tabs.getTabCount());
        assertEquals("http://example.com/", url());
        // With true a new tab opens, so the normal set grows from 1 to 2, while the private set is
        // still 1 when switched back.
        tabs.loadUrl("http://example.com/two", true);
        idle();
        assertEquals(2, tabs.getTabCount());

        changeMode();
        assertEquals(1, tabs.getTabCount());
        assertEquals("http://private.example.com/", url());
        changeMode();
        assertEquals(2, tabs.getTabCount());
    }

    @Test
    public void restoredTabsComeBackWhenTheScreenIsCreatedAgain() throws Exception {
        MainPreference.INSTANCE.setRestoreLastUnclosedTabs(true);
        start();
        tabs.loadUrl("http://example.com/one", false);
        tabs.loadUrl("http://example.com/two", true);
        idle();
        String key = tabs.getTabByIndex(1).getTabSaveKey();
        controller.pause().stop();
        // Polls up to 20 idle rounds until the second tab's save key holds a non-empty string, so
        // its state is written before destroy.
        for (int i = 0; i < 20 && CustomPreference.getString(key, "").isEmpty(); i++) idle();
        controller.destroy();

        // start() clears the DAO session and builds a new activity; both tabs, with the second one
        // current, must come back from what was saved.
        start();
        assertEquals(2, tabs.getTabCount());
        assertEquals("http://example.com/two", url());
        assertEquals("http://example.com/one", tabs.getTabByIndex(0).getCurUrl());
    }
}
