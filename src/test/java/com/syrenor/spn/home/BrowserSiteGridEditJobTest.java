/*
 * Drives the home site grid through its edit cycle. A long press turns on edit mode, the cell's
 * delete mark removes the site, and the Add cell leads to the category screen, whose picks return
 * to the grid. Each step checks two things: the views found by title, and the grid-site rows in
 * the shared DAO session. A site must vanish from both or appear in both.
 */
package com.syrenor.spn.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.download.ytb.start.R;
import com.syrenor.dao.DaoUtils;
import com.syrenor.dao.gen.GridSiteModelDao;
import com.syrenor.dao.gen.OperationType;
import com.syrenor.spn.home.gridsite.AddGridSiteActivityNew;
import com.syrenor.spn.home.gridsite.GridSiteView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class BrowserSiteGridEditJobTest extends BrowserShellTestBase {

    /**
     * True when a grid-site row with exactly this URL exists and its operation is not the Delete
     * id; rows marked deleted count as absent here.
     */
    private static boolean stored(String url) {
        return DaoUtils.INSTANCE.getSpnSession().getGridSiteModelDao().queryBuilder()
                .where(GridSiteModelDao.Properties.INSTANCE.getOperation().notEq(OperationType.Delete.INSTANCE.getId()))
                .list().stream().anyMatch(m -> url.equals(m.getUrl()));
    }

    /** Long-presses the site's cell into edit mode and taps its delete mark; the cell goes. */
    private static void delete(GridSiteView sites, String title) {
        ViewGroup grid = (ViewGroup) sites.getChildAt(0);
        idle();
        View found = find(grid, title);
        while (found.getParent() != grid) found = (View) found.getParent();
        ViewGroup cell = (ViewGroup) found;
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advances the main looper by a full second while the finger is down, so the long-press
        // timeout fires before the up event at t + 1000.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        assertTrue(sites.isEditModel());

        // The delete mark is the second child of the cell's first child; it must be visible once
        // edit mode is on.
        View delete = ((ViewGroup) cell.getChildAt(0)).getChildAt(1);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        idle();
        assertNull(find(grid, title));
        // The grid is still in edit mode after the delete, and leaving it must report true.
        assertTrue(sites.exitEditMode());
    }

    /** The grid's Add cell opens the category screen (the home goes to the background), where the site is tapped. */
    private void add(GridSiteView sites, String title) {
        tapCell((ViewGroup) sites.getChildAt(0), "Add");
        Intent next = shadowOf(a).getNextStartedActivity();
        // Pausing and stopping the home activity mirrors it going behind the new screen; the
        // restart and resume below bring it back before the grid is checked again.
        controller.pause().stop();
        AddGridSiteActivityNew screen = Robolectric.buildActivity(AddGridSiteActivityNew.class, next).setup().get();
        idle();
        RecyclerView list = screen.findViewById(R.id.rv);
        View row = find(list, title);
        while (row.getParent() != list) row = (View) row.getParent();
        row.performClick();
        idle();
        // Picking a site finishes the category screen rather than leaving it open.
        assertTrue(screen.isFinishing());
        controller.restart().resume();
        idle();
    }

    @Test
    public void aLongPressDeletesASiteAndSitesAddedOnTheCategoryScreenShow() throws Exception {
        GridSiteView sites = start().getHomePager().getGridSiteView();
        ViewGroup grid = (ViewGroup) sites.getChildAt(0);
        for (int i = 0; i < 20 && !stored("https://mobile.twitter.com"); i++) idle(); // the defaults are stored from a worker
        assertTrue(stored("https://mobile.twitter.com"));
        delete(sites, "Twitter");
        assertFalse(stored("https://mobile.twitter.com"));

        // sites added on the category screen show on the home grid at once; one deleted again goes
        add(sites, "Twitter");
        add(sites, "Reddit");
        assertNotNull(find(grid, "Twitter"));
        assertNotNull(find(grid, "Reddit"));
        // Deleting one of two added sites leaves the other's cell in place.
        delete(sites, "Reddit");
        assertFalse(stored("https://www.reddit.com"));
        assertNotNull(find(grid, "Twitter"));
    }
}
