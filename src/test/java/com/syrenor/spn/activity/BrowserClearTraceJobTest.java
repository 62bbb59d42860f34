/*
 * Drives the clear-traces flow from the settings screen against a fresh database session. It seeds
 * one history row, one search word and one cookie. It opens the clear screen through its settings
 * row, unticks history and confirms. Then it checks that the search words and the cookie are gone
 * while the history row stays. A second clear screen, built with its default ticks, then empties
 * history too.
 */
package com.syrenor.spn.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.webkit.CookieManager;
import android.widget.CheckBox;

import com.download.ytb.start.R;
import com.syrenor.dao.DaoUtils;
import com.syrenor.dao.gen.BrowserDaoSession;
import com.syrenor.dao.gen.SearchWordModel;
import com.syrenor.spn.history.HistoryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class BrowserClearTraceJobTest {

    /**
     * Gives posted main-thread work and background database or cookie work time to finish: four
     * rounds of running the main looper 500 ms ahead, then sleeping 100 ms.
     */
    private static void idle() {
        for (int i = 0; i < 4; i++) {
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            SystemClock.sleep(100);
        }
    }

    @Test
    public void clearTracesClearsThePickedItems() throws Exception {
        // Nulls the cached static session, so the next getSpnSession call does not hand back one
        // opened for an earlier test's application.
        java.lang.reflect.Field field = DaoUtils.class.getDeclaredField("spnDaoSession");
        field.setAccessible(true);
        field.set(null, null);
        BrowserDaoSession session = DaoUtils.INSTANCE.getSpnSession();
        // One item of each kind the screen can clear: a history row, a search word and a cookie.
        HistoryManager.INSTANCE.updateVisitedHistory("http://alpha.example/", "Alpha", null);
        SearchWordModel word = new SearchWordModel();
        word.setTitle("kittens");
        session.getSearchWordModelDao().insert(word);
        CookieManager.getInstance().setCookie("http://alpha.example/", "k=v");
        idle();

        SpnSettingActivity settings = Robolectric.buildActivity(SpnSettingActivity.class).setup().get();
        // The clear screen is reached by tapping its settings row; the intent that tap started is
        // used to build it.
        settings.findViewById(R.id.setting_clear_trace_view).performClick();
        SpnClearTraceActivity clear = Robolectric.buildActivity(SpnClearTraceActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ((CheckBox) clear.findViewById(R.id.clear_trace_history)).setChecked(false);
        clear.findViewById(R.id.clear_trace_confirm).performClick();
        idle();

        // Confirming finishes the screen as well as clearing.
        assertTrue(clear.isFinishing());
        assertEquals(1, session.getHistoryModelDao().queryBuilder().list().size());
        assertEquals(0, session.getSearchWordModelDao().queryBuilder().list().size());
        assertNull(CookieManager.getInstance().getCookie("http://alpha.example/"));

        // Opened directly with its default ticks, the screen now clears history as well, leaving
        // no rows.
        clear = Robolectric.buildActivity(SpnClearTraceActivity.class).setup().get();
        clear.findViewById(R.id.clear_trace_confirm).performClick();
        idle();
        assertEquals(0, session.getHistoryModelDao().queryBuilder().list().size());
    }
}
