/*
 * Checks the home grid's two entry points. Tapping a default cell loads its site in the current
 * tab. The Add cell launches the category screen, which stores a picked site and finishes.
 */
package com.syrenor.spn.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.download.ytb.start.R;
import com.syrenor.dao.DaoUtils;
import com.syrenor.spn.home.gridsite.AddGridSiteActivityNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowserSiteGridJobTest extends BrowserShellTestBase {

    @Test
    public void aSiteOfTheGridOpens() throws Exception {
        // tapCell idles both before and after the touch, so the tab's URL is read only after the
        // tap has been handled.
        tapCell((ViewGroup) start().getHomePager().getGridSiteView().getChildAt(0), "Wikipedia");
        assertEquals("https://www.wikipedia.org", url());
    }

    @Test
    public void theCategoryScreenAddsASite() throws Exception {
        HomeRoot root = start();
        ViewGroup grid = (ViewGroup) root.getHomePager().getGridSiteView().getChildAt(0);
        tapCell(grid, "Add");
        Intent next = shadowOf(a).getNextStartedActivity();
        // The shadow only records the started intent; the screen is built from it by hand below.
        assertEquals(AddGridSiteActivityNew.class.getName(), next.getComponent().getClassName());
        AddGridSiteActivityNew sites = Robolectric.buildActivity(AddGridSiteActivityNew.class, next).setup().get();
        idle();
        assertEquals("All sites", ((TextView) sites.findViewById(R.id.tvTitle)).getText().toString());
        // A positive width shows the back button was laid out with a size, not just inflated.
        assertTrue(sites.findViewById(R.id.ivBack).getWidth() > 0);
        RecyclerView list = sites.findViewById(R.id.rv);
        View reddit = find(list, "Reddit");
        while (reddit.getParent() != list) reddit = (View) reddit.getParent();
        reddit.performClick();
        idle();
        assertTrue(sites.isFinishing());
        // Any stored row with the picked URL counts, whatever its operation.
        assertTrue(DaoUtils.INSTANCE.getSpnSession().getGridSiteModelDao().queryBuilder().list().stream()
                .anyMatch(m -> "https://www.reddit.com".equals(m.getUrl())));
    }
}
