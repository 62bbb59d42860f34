package com.syrenor.spn.home;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.syrenor.dao.DaoUtils;
import com.syrenor.dao.gen.GridSiteModelDao;
import com.syrenor.dao.gen.OperationType;
import com.syrenor.spn.home.gridsite.GridSiteView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class BrowserSiteGridEditJobTest extends BrowserShellTestBase {

    private static boolean stored(String url) {
        return DaoUtils.INSTANCE.getSpnSession().getGridSiteModelDao().queryBuilder()
                .where(GridSiteModelDao.Properties.INSTANCE.getOperation().notEq(OperationType.Delete.INSTANCE.getId()))
                .list().stream().anyMatch(m -> url.equals(m.getUrl()));
    }

    @Test
    public void aLongPressEntersEditModeAndDeleteRemovesTheSite() throws Exception {
        GridSiteView sites = start().getHomePager().getGridSiteView();
        ViewGroup grid = (ViewGroup) sites.getChildAt(0);
        assertTrue(stored("https://www.wikipedia.org"));
        idle();
        View title = find(grid, "Wikipedia");
        while (title.getParent() != grid) title = (View) title.getParent();
        ViewGroup cell = (ViewGroup) title;
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        assertTrue(sites.isEditModel());

        View delete = ((ViewGroup) cell.getChildAt(0)).getChildAt(1);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        idle();
        assertNull(find(grid, "Wikipedia"));
        assertFalse(stored("https://www.wikipedia.org"));
        assertTrue(sites.exitEditMode());
    }
}
