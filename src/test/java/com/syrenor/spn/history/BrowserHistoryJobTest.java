/*
 * Exercises the history screen. It records visits through HistoryManager, opens HistoryActivity,
 * deletes two entries picked by long press and tap, filters with the search box and opens a
 * result. Rows are found by walking each list child for a shown TextView with the exact text. idle
 * alternates main-looper idling with real sleeps so background database work can post back.
 */
package com.syrenor.spn.history;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.download.ytb.start.R;
import com.syrenor.dao.DaoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BrowserHistoryJobTest {

    private static void idle() {
        for (int i = 0; i < 4; i++) {
            // Four rounds of 500 ms idle and 100 ms sleep give about 400 ms of real time to other
            // threads.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            SystemClock.sleep(100);
        }
    }

    /** The list row showing the text, or null. */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) if (has(list.getChildAt(i), text)) return list.getChildAt(i);
        return null;
    }

    private static boolean has(View v, String text) {
        // isShown skips hidden text, and contentEquals compares the CharSequence without
        // converting it.
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (has(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void historyListsVisitedPagesFiltersDeletesAndOpensThem() throws Exception {
        java.lang.reflect.Field session = DaoUtils.class.getDeclaredField("spnDaoSession");
        session.setAccessible(true);
        // Nulling the static spnDaoSession field discards a session left by an earlier test in the
        // same process.
        session.set(null, null);
        HistoryManager.INSTANCE.updateVisitedHistory("http://alpha.example/", "Alpha", null);
        HistoryManager.INSTANCE.updateVisitedHistory("http://beta.example/", "Beta", null);
        HistoryManager.INSTANCE.updateVisitedHistory("http://gamma.example/", "Gamma", null);
        idle();
        Intent fromHome = new Intent().putExtra(HistoryActivity.EXTRA_HISTORY_FROM, HistoryActivity.EXTRA_VALUE_HISTORY_FROM_HOME);
        HistoryActivity h = Robolectric.buildActivity(HistoryActivity.class, fromHome).setup().get();
        idle();
        RecyclerView list = h.findViewById(R.id.history_listView);
        assertNotNull(row(list, "Alpha"));
        assertNotNull(row(list, "Beta"));

        // The long press starts selection and the tap adds Gamma, so the delete removes both.
        row(list, "Alpha").performLongClick();
        row(list, "Gamma").performClick();
        h.findViewById(R.id.top_delete).performClick();
        idle();
        assertNull(row(list, "Alpha"));
        assertNull(row(list, "Gamma"));
        // Of the three visits, only Beta remains in the table.
        assertEquals(1, DaoUtils.INSTANCE.getSpnSession().getHistoryModelDao().queryBuilder().list().size());

        HistoryManager.INSTANCE.updateVisitedHistory("http://delta.example/", "Delta", null);
        idle();
        h.findViewById(R.id.search).performClick();
        ((TextView) h.findViewById(R.id.search_text)).setText("Bet");
        idle();
        assertNotNull(row(list, "Beta"));
        // Delta was visited after the delete, yet the query Bet hides it, so the list is filtered.
        assertNull(row(list, "Delta"));

        row(list, "Beta").performClick();
        Intent open = shadowOf(h).getNextStartedActivity();
        assertEquals("http://beta.example/", open.getDataString());
    }
}
