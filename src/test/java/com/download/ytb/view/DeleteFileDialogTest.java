/*
 * Drives a DeleteFileDialog through one choice. The confirm button first shows the delete label,
 * and clicking the hide option switches it to the hide label. Confirming then calls the listener
 * exactly once with false and closes the dialog.
 */
package com.download.ytb.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import com.download.ytb.start.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeleteFileDialogTest {

    @Test
    public void confirmReportsWhetherDeleteOrHideWasChosen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> confirmed = new ArrayList<>();
        DeleteFileDialog dialog = new DeleteFileDialog(activity, true);
        // Every value the dialog reports is appended, so the list shows both how many calls were
        // made and what each carried.
        dialog.setOnClickListener(confirmed::add);
        dialog.show();
        TextView confirm = dialog.findViewById(R.id.delete_file_confirm);
        assertEquals(activity.getString(R.string.grid_site_long_pop_delete), confirm.getText().toString());

        dialog.findViewById(R.id.delete_file_hide).performClick();
        assertEquals(activity.getString(R.string.hide), confirm.getText().toString());
        // Confirm is clicked only after switching to hide, so the single reported value must
        // reflect the hide choice.
        confirm.performClick();

        // "[false]" means one call carrying false; a second call or true would change the string.
        assertEquals("[false]", confirmed.toString());
        assertFalse(dialog.isShowing());
    }
}
