/*
 * Opens the app's share sheet on a bare activity and checks two things: the labels the grid lays
 * out, and that the last target starts a chooser around a plain send intent. The labels are read
 * from the RecyclerView's bound children. The send intent's text must carry the app's package id.
 */
package com.download.ytb.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.download.ytb.start.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareAppDialogUtilsTest {

    @Test
    public void sheetShowsItsTargetsAndSharesTheAppLink() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        new ShareAppDialogUtils(activity).showDialog();
        // Runs the dialog's posted work, so the RecyclerView has laid out and bound its rows;
        // without this the child count could be zero and the label list empty.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView grid = dialog.findViewById(R.id.share_recycler);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.share_name)).getText().toString());
        }
        assertEquals("[WhatsApp, SHAREit, Xender, Bluetooth, Gmail, More]", names.toString());

        // The share_line view is clicked before the grid target; the assertions only cover what
        // happens after both clicks.
        dialog.findViewById(R.id.share_line).performClick();
        // Index 5 is the sixth bound child, "More" in the label list asserted above.
        grid.getChildAt(5).performClick();

        // Choosing a target must also dismiss the sheet.
        assertFalse(dialog.isShowing());
        // The activity shadow records every startActivity call; this takes the first one still
        // unread.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only a substring is checked, "id=" followed by the package name, so the rest of the
        // shared text can change freely.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=" + activity.getPackageName()));
    }
}
