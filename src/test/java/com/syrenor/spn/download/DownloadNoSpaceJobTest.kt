/*
 * Checks that a download into a folder reported as full is refused with the space toast and leaves
 * no database row. It covers a start through the facade and one through DownloadHelper on a
 * background thread, and counts toasts by their custom text view.
 */
package com.syrenor.spn.download

import android.widget.TextView
import com.common.unit.R
import com.syrenor.spn.download.ui.DownloadParam
import com.syrenor.spn.settings.MainPreference
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadNoSpaceJobTest : LocalFileServer() {

    @Test
    fun aDownloadIntoAFullFolderIsRefusedWithItsMessageAndNoRow() {
        val full = File(MainPreference.getDefaultDownloadDir(), "full").apply { mkdirs() }
        // The folder gets 100 blocks with 0 free and 0 available, overriding the ample stats
        // LocalFileServer registers for the default download directory.
        ShadowStatFs.registerStats(full, 100, 0, 0)
        val link = url.replace("f.zip", "nospace/big.zip")
        DownloadFileFacade.instance().startDownload(
            DownloadParam().setUrl(link).setMimeType("application/zip").setParentFileFolder(full.path), 0)

        val app = RuntimeEnvironment.getApplication()
        val message = app.getString(com.syrenor.videoplayer.R.string.download_check_space_toast)
        // Counts matching toasts rather than finding one, so the second case waits for a count of
        // 2 and cannot be satisfied by the first toast again.
        val shown = { shadowOf(app).shownToasts.count { it.view?.findViewById<TextView>(R.id.txt_toast)?.text?.toString() == message } }
        waitFor { shown().takeIf { it == 1 } }
        assertTrue(DownloadFileFacade.instance().queryDownloadedItems(link)!!.isEmpty())

        // a web page's download is checked on a background thread (no toast built yet, as after a start)
        ReflectionHelpers.setStaticField(com.common.unit.util.ToastUtil::class.java, "toast", null)
        val page = url.replace("f.zip", "nospace/page.zip")
        DownloadHelper.startDownload(DownloadParam().setUrl(page).setMimeType("application/zip").setParentFileFolder(full.path))
        waitFor { shown().takeIf { it == 2 } }
        assertTrue(DownloadFileFacade.instance().queryDownloadedItems(page)!!.isEmpty())
    }
}
