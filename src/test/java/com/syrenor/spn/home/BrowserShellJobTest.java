package com.syrenor.spn.home;

import static org.junit.Assert.*;

import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.download.ytb.start.R;
import com.syrenor.dao.DaoUtils;
import com.syrenor.spn.MainActivity;
import com.syrenor.spn.locationbar.SearchEngineManager;
import com.syrenor.spn.settings.MainPreference;
import com.syrenor.spn.tab.TabController;
import com.syrenor.spn.tab.TabSwitcherView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BrowserShellJobTest {
    private final TabController tabs = TabController.INSTANCE;
    private MainActivity a;

    private void idle() {
        for (int i = 0; i < 4; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            SystemClock.sleep(100);
        }
    }

    private MainActivity start() throws Exception {
        // Per-process caches outlive the test's fresh data directory and preferences.
        reset(DaoUtils.class, "spnDaoSession");
        reset(Class.forName("com.syrenor.spn.home.gridsite.GridSiteUtils"), "defaultAllData");
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return a;
    }

    private static void reset(Class<?> c, String field) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    private void tap(int tag) {
        a.findViewById(R.id.home_page_bottommenu).findViewWithTag(tag).performClick();
        idle();
    }

    private SearchPager enter(String text) {
        idle();
        SearchPager pager = null;
        ViewGroup content = a.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++)
            if (content.getChildAt(i) instanceof SearchPager) pager = (SearchPager) content.getChildAt(i);
        if (text != null) {
            pager.getUrlBarLayout().getInUrlEt().setText(text);
            pager.getUrlBarLayout().getInUrlEt().onEditorAction(EditorInfo.IME_ACTION_GO);
            idle();
        }
        return pager;
    }

    private String url() {
        return tabs.getCurrentTab(false).getCurUrl();
    }

    @Test
    public void homeBarOpensAddressesAndSearchWordsInTheTabAndBottomBarWalksHistory() throws Exception {
        HomeRoot root = start().getHomeRoot();
        assertEquals(HomeRoot.MainViewType.Home.INSTANCE, root.getMainViewType());
        assertNotNull(find(root.getHomePager().getGridSiteView(), "Wikipedia"));

        root.getHomePager().getHomeUrlBar().getRoot().getInLayout().performClick();
        enter("example.com/page");
        assertEquals("http://example.com/page", url());
        assertFalse(root.isSearchPagerShowing());
        assertEquals(HomeRoot.MainViewType.Browser.INSTANCE, root.getMainViewType());

        tap(65536008);
        enter("   ");
        assertEquals("http://example.com/page", url());
        enter("funny cats");
        assertEquals(SearchEngineManager.INSTANCE.getSearchUrlFromWord("funny cats", MainPreference.INSTANCE.getSearchEngineType()), url());
        assertTrue(DaoUtils.INSTANCE.getSpnSession().getSearchWordModelDao().queryBuilder().list().stream()
                .anyMatch(w -> "funny cats".equals(w.getTitle())));

        tap(65536001);
        assertEquals("http://example.com/page", url());
        tap(65536002);
        assertTrue(url().contains("funny+cats"));
        tap(65536002);
        assertEquals(HomeRoot.MainViewType.Home.INSTANCE, root.getMainViewType());
        assertEquals(1, tabs.getTabCount());
    }

    @Test
    public void tabSwitcherOpensSwitchesAndClosesTabs() throws Exception {
        HomeRoot root = start().getHomeRoot();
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
        RectF card = cards.getTabItem(0).getViewport();
        touch(cards, card.centerX(), card.centerY());
        assertEquals(0, tabs.getCurrentIndex());
        assertEquals("http://example.com/", url());

        tap(65536005);
        cards = a.findViewById(R.id.tab_switch_content_view);
        card = cards.getTabItem(1).getViewport();
        touch(a.findViewById(R.id.tab_switch_content_view), card.right - 2, card.top + 2);
        assertEquals(1, tabs.getTabCount());
        assertEquals("http://example.com/", url());

        a.findViewById(R.id.tv_close_all).performClick();
        idle();
        assertEquals(1, tabs.getTabCount());
        assertEquals(HomeRoot.MainViewType.Home.INSTANCE, root.getMainViewType());
    }

    private void touch(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}

