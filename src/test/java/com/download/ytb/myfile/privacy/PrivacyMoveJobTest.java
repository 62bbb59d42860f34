/*
 * Robolectric test that moves a video into the private folder from the my-files videos tab and
 * back out from PrivacyFileActivity. It uses MyFilePlaylistJobTest's helpers to serve
 * Movies/secret.mp4 and choose add_to_private. It waits for the file to appear under
 * Movies/.private. It then selects the row in the private list's edit mode and chooses the
 * move-out action. Last, it waits for the file and its download-database row to be back at the
 * original path with privateStatus false.
 */
package com.download.ytb.myfile.privacy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.download.ytb.myfile.MyFileActivity;
import com.download.ytb.myfile.MyFilePlaylistJobTest;
import com.download.ytb.start.R;
import com.syrenor.dao.gen.DownloadItemData;
import com.syrenor.spn.download.DownloadFileFacade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** A video is moved from my files into the private folder and, from the private list, out again. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyMoveJobTest {

    @Test
    public void aVideoMovesIntoThePrivateListAndOutAgain() throws Exception {
        // file is Movies/secret.mp4 and hidden is Movies/.private/secret.mp4; the move is checked
        // on disk by both paths.
        File file = MyFilePlaylistJobTest.dir("secret.mp4");
        File hidden = MyFilePlaylistJobTest.dir(".private/secret.mp4");
        MyFileActivity files = MyFilePlaylistJobTest.videosTab("secret.mp4");
        MyFilePlaylistJobTest.rowMenu(files, 1, R.id.add_to_private);
        MyFilePlaylistJobTest.waitFor(() -> hidden.exists() && !file.exists());

        PrivacyFileActivity privacy = Robolectric.buildActivity(PrivacyFileActivity.class).setup().get();
        // The views are found by position: the content view's first child holds the toolbar at
        // index 0 and the list at index 1.
        ViewGroup root = (ViewGroup) ((ViewGroup) privacy.findViewById(android.R.id.content)).getChildAt(0);
        Toolbar toolbar = (Toolbar) root.getChildAt(0);
        RecyclerView list = (RecyclerView) root.getChildAt(1);
        toolbar.getMenu().performIdentifierAction(2, 0); // Edit
        // Waits for a second child in the list, because the row selected next is the child at
        // index 1.
        MyFilePlaylistJobTest.waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 2000);
            return list.getChildCount() > 1;
        });
        list.getChildAt(1).findViewById(R.id.item_privacy_layout).performClick();
        toolbar.getMenu().performIdentifierAction(1, 0); // Move out

        // Looks the row up by the original folder and file name; queryDownloadItem returns null
        // until the row records the file there again.
        DownloadItemData query = new DownloadItemData();
        query.setParentFolder(file.getParent());
        query.setTitle(file.getName());
        // the row follows the file from the worker that moved it
        MyFilePlaylistJobTest.waitFor(() -> file.exists() && !hidden.exists() && DownloadFileFacade.Companion.instance().queryDownloadItem(query) != null);
        // The row found at the original path is expected to no longer be marked private.
        assertEquals(false, DownloadFileFacade.Companion.instance().queryDownloadItem(query).privateStatus());
    }
}
