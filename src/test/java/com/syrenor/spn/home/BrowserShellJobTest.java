/*
 * Robolectric tests that drive the browser shell the way a user would: the home bar, the
 * bottom-bar buttons, the tab switcher, and tab restore across an activity restart. Each test
 * calls start() from BrowserShellTestBase and then checks the current URL, the main view type and
 * the tab count. The restore tests enable restoring first. They then pause and stop the controller
 * and idle until each tab's save key holds a stored string, before destroying and starting again.
 * The private touch helper sends a down/up pair at given coordinates so that switcher cards can be
 * hit by position.
 */
package com.syrenor.spn.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.download.ytb.myfile.MyFileActivity;
import com.download.ytb.start.R;
import com.syrenor.dao.DaoUtils;
import com.syrenor.spn.locationbar.SearchEngineManager;
import com.syrenor.spn.settings.CustomPreference;
import com.syrenor.spn.settings.MainPreference;
import com.syrenor.spn.tab.TabSwitcherView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowserShellJobTest extends BrowserShellTestBase {

    @Test
    public void homeBarOpensAddressesAndSearchWordsInTheTabAndBottomBarWalksHistory() throws Exception {
        HomeRoot root = start();
        assertEquals(HomeRoot.MainViewType.Home.INSTANCE, root.getMainViewType());
        assertNotNull(find(root.getHomePager().getGridSiteView(), "Wikipedia"));

        root.getHomePager().getHomeUrlBar().getRoot().getInLayout().performClick();
        enter("example.com/page");
        assertEquals("http://example.com/page", url());
        assertFalse(root.isSearchPagerShowing());
        assertEquals(HomeRoot.MainViewType.Browser.INSTANCE, root.getMainViewType());

        tap(65536008);
        // Text of only spaces must not navigate, so the URL stays on the page loaded before.
        enter("   ");
        assertEquals("http://example.com/page", url());
        // Text with a space is taken as a search. The expected URL comes from SearchEngineManager
        // for the configured engine, and the word must also appear in the search-word table of the
        // DAO session.
        enter("funny cats");
        assertEquals(SearchEngineManager.INSTANCE.getSearchUrlFromWord("funny cats", MainPreference.INSTANCE.getSearchEngineType()), url());
        assertTrue(DaoUtils.INSTANCE.getSpnSession().getSearchWordModelDao().queryBuilder().list().stream()
                .anyMatch(w -> "funny cats".equals(w.getTitle())));

        // Going by the asserts, history is walked from here. One tap lands back on the address
        // page and the next on the search result, whose URL holds the space encoded as "+".
        // Repeating that same tap then leaves Browser for Home, with the single tab kept.
        tap(65536001);
        assertEquals("http://example.com/page", url());
        tap(65536002);
        assertTrue(url().contains("funny+cats"));
        tap(65536002);
        assertEquals(HomeRoot.MainViewType.Home.INSTANCE, root.getMainViewType());
        assertEquals(1, tabs.getTabCount());

        // The launch is read from the Robolectric shadow's next started activity, so no real
        // activity has to come up.
        tap(65536006);
        assertEquals(MyFileActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabSwitcherOpensSwitchesAndClosesTabs() throws Exception {
        HomeRoot root = start();
        // With false the page opens in the current tab, which is why one later add brings the
        // count to exactly 2.
        tabs.loadUrl("http://example.com/", false);
        idle();
        tap(65536005);
        assertTrue(a.isTabSwitcherShowing());
        a.findViewById(R.id.tab_switch_add_tab).performClick();
        idle();
        assertFalse(a.isTabSwitcherShowing());
        assertEquals(2, tabs.getTabCount());
        assertEquals(HomeRoot.MainViewType.Home.INSTANCE, root.getMainViewType());

        tap(65536005);
        TabSwitcherView cards = a.findViewById(R.id.tab_switch_content_view);
        // A card is hit through its viewport rectangle. Touching its centre selects that tab,
        // making index 0 current with its page.
        RectF card = cards.getTabItem(0).getViewport();
        touch(cards, card.centerX(), card.centerY());
        assertEquals(0, tabs.getCurrentIndex());
        assertEquals("http://example.com/", url());

        tap(65536005);
        cards = a.findViewById(R.id.tab_switch_content_view);
        card = cards.getTabItem(1).getViewport();
        // A touch 2 pixels in from the card's top-right corner closes that tab rather than
        // selecting it, as the count dropping from 2 to 1 shows.
        touch(a.findViewById(R.id.tab_switch_content_view), card.right - 2, card.top + 2);
        assertEquals(1, tabs.getTabCount());
        assertEquals("http://example.com/", url());

        // Close all still leaves one tab, not zero, and returns to Home with the switcher hidden.
        a.findViewById(R.id.tv_close_all).performClick();
        idle();
        assertEquals(1, tabs.getTabCount());
        assertFalse(a.isTabSwitcherShowing());
        assertEquals(HomeRoot.MainViewType.Home.INSTANCE, root.getMainViewType());

        // The switcher still answers once its last card is gone: closing it and adding a tab.
        tap(65536005);
        cards = a.findViewById(R.id.tab_switch_content_view);
        card = cards.getTabItem(0).getViewport();
        // Closing the only card does not leave zero tabs, since the add that follows ends at 2.
        touch(cards, card.right - 2, card.top + 2);
        a.findViewById(R.id.tab_switch_add_tab).performClick();
        idle();
        assertFalse(a.isTabSwitcherShowing());
        assertEquals(2, tabs.getTabCount());
    }

    @Test
    public void tabsOpenedStraightOnPagesAreAllRestoredOnTheNextStart() throws Exception {
        // Restoring must be on before start(), because the next start is what reads the saved
        // tabs.
        MainPreference.INSTANCE.setRestoreLastUnclosedTabs(true);
        start();
        tabs.loadUrl("http://example.com/one", true);
        tabs.loadUrl("http://example.com/two", true);
        idle();
        // Keys are read while the tabs are still open; each tab is stored in CustomPreference
        // under its own key.
        String one = tabs.getTabByIndex(1).getTabSaveKey(), two = tabs.getTabByIndex(2).getTabSaveKey();
        controller.pause().stop();
        // This idles at most 20 times, until both keys hold a non-empty string, so destroy does
        // not come before both tabs are written.
        for (int i = 0; i < 20 && (CustomPreference.getString(one, "").isEmpty()
                || CustomPreference.getString(two, "").isEmpty()); i++) idle();
        controller.destroy();

        start();
        // Three tabs were open (the starting one plus two loaded with true), but only the two
        // opened on pages come back. They keep their order, and the last one is current.
        assertEquals(2, tabs.getTabCount());
        assertEquals("http://example.com/one", tabs.getTabByIndex(0).getCurUrl());
        assertEquals("http://example.com/two", url());
    }

    @Test
    public void aPageLeftForAnotherIsRestoredUnderItsOwnAddress() throws Exception {
        MainPreference.INSTANCE.setRestoreLastUnclosedTabs(true);
        start();
        tabs.loadUrl("http://example.com/one", true);
        // The second address is loaded into the same tab, so /one becomes its back history.
        tabs.getCurrentTab(false).loadUrl("http://example.com/two");
        idle();
        String key = tabs.getCurrentTab(false).getTabSaveKey();
        controller.pause().stop();
        for (int i = 0; i < 20 && CustomPreference.getString(key, "").isEmpty(); i++) idle();
        controller.destroy();

        start();
        assertEquals("http://example.com/two", url());
        // The restored tab's current node is /two and its previous node /one, so its history
        // survives the restart.
        assertEquals("http://example.com/one", tabs.getCurrentTab(false).getCurNode().getPrev().getNodeUri());
    }

    /**
     * DOWN and UP share downTime t, with UP 50 ms later at the same point, which makes a tap. The
     * coordinates are relative to v, and the idle lets the resulting handlers run.
     */
    private void touch(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}

