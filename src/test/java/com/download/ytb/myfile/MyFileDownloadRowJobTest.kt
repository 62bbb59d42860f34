/*
 * Robolectric test of one download row on the my-files downloads tab, running against
 * LocalFileServer, which this class extends and whose url it downloads. It starts a download,
 * waits until it has written bytes, then taps the row's action button to pause and resume. It
 * deletes the download through the row's popup menu and the confirm dialog, and finally checks
 * that the database row, the file and the list entry are gone. button polls the adapter's
 * downloadList for the row in a wanted status and returns that row's view.
 */
package com.download.ytb.myfile

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.download.ytb.myfile.download.viewmodel.DownloadCardAdapter
import com.download.ytb.start.R
import com.syrenor.dao.gen.DownloadItemData.Status
import com.syrenor.spn.download.DownloadFileFacade
import com.syrenor.spn.download.LocalFileServer
import com.syrenor.spn.download.ui.DownloadParam
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File

/** A downloading row of my files is paused and resumed by its button and deleted through its menu. */
@RunWith(RobolectricTestRunner::class)
class MyFileDownloadRowJobTest : LocalFileServer() {

    @Test
    fun aRowIsPausedResumedAndDeletedFromTheList() {
        DownloadFileFacade.instance().startDownload(DownloadParam().setUrl(url).setMimeType("application/zip"), 1)
        // The block yields null until the row is Running with more than 0 bytes written. The file
        // is therefore on disk before the UI opens, and its path is kept to check deletion at the
        // end.
        val file = File(waitFor { row(Status.Running).takeIf { it.getCurrentBytes() > 0 } }.getFileAbsName())
        val activity = Robolectric.buildActivity(MyFileActivity::class.java).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)
        // Page 0 holds the downloads list download_rc; requireView throws if the fragment's view
        // has not been created.
        val list: RecyclerView = (pager!!.adapter as MyFilePagerAdapter).getItem(0).requireView().findViewById<RecyclerView>(R.id.download_rc)!!

        button(list, R.id.download_action, Status.Running).performClick()
        row(Status.Paused)
        button(list, R.id.download_action, Status.Paused).performClick()
        // restarted by the engine (Pending/Running; the suite's shared OkDownload may fail it later)
        waitFor { DownloadFileFacade.instance().queryDownloadedItems(url)?.firstOrNull()?.takeIf { it.getStatus() != Status.Paused } }

        // A null status matches any status but Paused, so the row is found whether the engine
        // holds it as pending or running.
        button(list, R.id.download_edit, null).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // Calls the popup's listener directly with the delete_file item, which is what choosing
        // that entry does.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.delete_file))
        menu.dismiss()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.delete_file_confirm)!!.performClick()
        // Yields a value only when the query returns an empty list and the file is gone from disk;
        // a null query result keeps waiting.
        waitFor { DownloadFileFacade.instance().queryDownloadedItems(url)?.takeIf { it.isEmpty() && !file.exists() } }
        // Passes once the list is hidden or no row has this url; takeIf turns false into null so
        // the wait goes on.
        waitFor { (list.visibility == View.GONE || (list.adapter as DownloadCardAdapter).downloadList.none { it.getUrl() == url }).takeIf { it } }
    }

    /** The button of this download's row once the list shows it in [status] (null: any but Paused). */
    private fun button(list: RecyclerView, id: Int, status: Status?): View = waitFor {
        // indexOfFirst gives -1 when no row matches yet, and the block then yields null.
        val index = (list.adapter as DownloadCardAdapter).downloadList.indexOfFirst {
            it.getUrl() == url && (it.getStatus() == status || status == null && it.getStatus() != Status.Paused)
        }
        // Measures and lays out again on each attempt so a view holder is bound at the current
        // index; findViewHolderForAdapterPosition returns null for positions not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        if (index < 0) null else list.findViewHolderForAdapterPosition(index)?.itemView?.findViewById<View>(id)
    }
}
