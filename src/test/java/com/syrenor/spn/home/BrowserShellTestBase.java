package com.syrenor.spn.home;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.download.ytb.start.R;
import com.syrenor.dao.DaoUtils;
import com.syrenor.spn.MainActivity;
import com.syrenor.spn.tab.TabController;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/** Starts the browser's main screen and works its bars the way a user does. */
abstract class BrowserShellTestBase {
    /**
     * A single object for the whole process, so it is the same tab list in every start() of a
     * test.
     */
    final TabController tabs = TabController.INSTANCE;
    ActivityController<MainActivity> controller;
    MainActivity a;

    /**
     * Four rounds of 500 ms looper time and 150 ms real time: 2 s of posted work and 0.6 s for
     * other threads per call. Work delayed longer needs a second idle().
     */
    static void idle() {
        for (int i = 0; i < 4; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            SystemClock.sleep(100);
            // Database observers answer from their own thread: give them real time too.
            java.util.concurrent.locks.LockSupport.parkNanos(50_000_000L);
        }
    }

    HomeRoot start() throws Exception {
        // The DAO session is kept per process; each test has its own data directory.
        reset(DaoUtils.class, "spnDaoSession");
        // The DAO session is rebuilt only after the reset above. The new activity is fully
        // created, started and resumed before the first idle().
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
        idle();
        return a.getHomeRoot();
    }

    /**
     * The field must be static, since it is set on a null target. The next access then has to
     * build it again.
     */
    private static void reset(Class<?> c, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly. Returns null when
     * none matches.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** Taps the grid cell showing the title, as a finger on the grid does. */
    static void tapCell(ViewGroup grid, String title) {
        idle();
        // Climbs from the matching text to the grid's direct child, because touches are mapped to
        // children. A missing title throws NullPointerException here.
        View cell = find(grid, title);
        while (cell.getParent() != grid) cell = (View) cell.getParent();
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at the cell centre count as a tap, not a long press.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    void tap(int tag) {
        // The bottom menu button is found by its view tag. An unknown tag throws
        // NullPointerException.
        a.findViewById(R.id.home_page_bottommenu).findViewWithTag(tag).performClick();
        idle();
    }

    /** The search page now showing; a non-null text is typed into its bar and entered. */
    SearchPager enter(String text) {
        idle();
        SearchPager pager = null;
        ViewGroup content = a.findViewById(android.R.id.content);
        // The last SearchPager child of the content frame wins. When none is showing, pager stays
        // null and a non-null text throws.
        for (int i = 0; i < content.getChildCount(); i++)
            if (content.getChildAt(i) instanceof SearchPager) pager = (SearchPager) content.getChildAt(i);
        if (text != null) {
            pager.getUrlBarLayout().getInUrlEt().setText(text);
            pager.getUrlBarLayout().getInUrlEt().onEditorAction(EditorInfo.IME_ACTION_GO);
            idle();
        }
        return pager;
    }

    String url() {
        return tabs.getCurrentTab(false).getCurUrl();
    }
}
