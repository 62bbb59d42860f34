/*
 * Shows VideoListFragment as a sheet in a plain AppCompatActivity, with three choices and index 1
 * preselected. It checks the rows, the highlight colour of the selected row, and what each click
 * hands to the callback given to setSelectItem.
 */
package com.download.ytb.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoListFragmentTest {

    @Test
    public void theSheetListsTheChoicesAndHandsBackTheTappedOne() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<Integer> picked = new ArrayList<>();
        VideoListFragment sheet = new VideoListFragment();
        // Index 1 marks "720p" as the current choice.
        sheet.setDataList(Arrays.asList("360p", "720p", "1080p"), 1);
        sheet.setSelectItem(picked::add);
        sheet.show(activity.getSupportFragmentManager(), "resolution");
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup rows = sheet.getView().findViewById(com.download.ytb.start.R.id.rootView);
        assertEquals(3, rows.getChildCount());
        TextView selected = rows.getChildAt(1).findViewById(com.common.unit.R.id.subtitle);
        assertEquals("720p", selected.getText().toString());
        // The current choice is drawn in 0xffAA00FF, and the other rows in opaque black,
        // 0xff000000.
        assertEquals(0xffAA00FF, selected.getCurrentTextColor());
        assertEquals(0xff000000, ((TextView) rows.getChildAt(2).findViewById(com.common.unit.R.id.subtitle)).getCurrentTextColor());

        // the row already chosen only closes the sheet
        rows.getChildAt(1).performClick();
        assertTrue(picked.isEmpty());

        // Another row reports its index, 2, to the callback, and after the looper runs the
        // dismissal the sheet is no longer added.
        rows.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(2), picked);
        assertFalse(sheet.isAdded());
    }
}
