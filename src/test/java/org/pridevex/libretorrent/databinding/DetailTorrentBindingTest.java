/*
 * Checks that the generated tracker-list binding finds its views in the inflated layout and, once
 * the main looper runs, pads the list's bottom by the FAB size plus its margin.
 */
package org.pridevex.libretorrent.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pridevex.libretorrent.R;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetailTorrentBindingTest {

    @Test
    public void trackerListBindingFindsItsViewsAndPadsTheListOnTheNextFrame() {
        Context context = RuntimeEnvironment.getApplication();
        View root = LayoutInflater.from(context).inflate(R.layout.fragment_detail_torrent_tracker_list, null);
        // The binding is constructed directly on the inflated root, with no binding component.
        FragmentDetailTorrentTrackerListBindingImpl binding = new FragmentDetailTorrentTrackerListBindingImpl(null, root);

        assertSame(root.findViewById(R.id.tracker_list), binding.trackerList);
        assertSame(root.findViewById(R.id.empty_view_tracker_list), binding.emptyViewTrackerList);
        // Right after construction nothing is applied yet: the list has no tag and bindings are
        // still pending.
        assertNull(binding.trackerList.getTag());
        assertTrue(binding.hasPendingBindings());

        // Idling the main looper runs the rebind that the binding posted, so the padding is only
        // set after this point.
        shadowOf(Looper.getMainLooper()).idle();
        float padding = context.getResources().getDimension(R.dimen.fab_size) + context.getResources().getDimension(R.dimen.fab_margin);
        // The summed dimensions are rounded to whole pixels, the way padding is stored.
        assertEquals(Math.round(padding), binding.trackerList.getPaddingBottom());
        assertTrue(!binding.hasPendingBindings());
    }
}
