/*
 * Checks the breadcrumb rows PathSelectorAdapter builds from folder names. The first row shows its
 * name and an arrow, and the last one, the current folder, shows its name in the tips colour with
 * its arrow gone.
 */
package com.syrenor.spn.download.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import browser.privatebrowser.webbrowser.videodownloader.R;

@RunWith(RobolectricTestRunner.class)
public class PathSelectorAdapterTest {

    @Test
    public void breadcrumbEndsAtTheCurrentFolderWithoutAnArrow() {
        Context context = RuntimeEnvironment.getApplication();
        PathSelectorAdapter adapter = new PathSelectorAdapter(context, Arrays.asList("Phone", "Download", "Movies"));
        FrameLayout parent = new FrameLayout(context);

        // Passing null gives the adapter no view to reuse, so each row is bound from scratch.
        View first = adapter.getView(0, null, parent);
        assertEquals("Phone", ((TextView) first.findViewById(R.id.file_name)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.move_path_arrow).getVisibility());

        View last = adapter.getView(2, null, parent);
        TextView lastName = last.findViewById(R.id.file_name);
        assertEquals("Movies", lastName.getText().toString());
        assertEquals(context.getResources().getColor(R.color.tips_text_color), lastName.getCurrentTextColor());
        assertEquals(View.GONE, last.findViewById(R.id.move_path_arrow).getVisibility());
    }
}
