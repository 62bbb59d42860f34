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
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadNoSpaceJobTest : LocalFileServer() {

    @Test
    fun aDownloadIntoAFullFolderIsRefusedWithItsMessageAndNoRow() {
        val full = File(MainPreference.getDefaultDownloadDir(), "full").apply { mkdirs() }
        ShadowStatFs.registerStats(full, 100, 0, 0)
        val link = url.replace("f.zip", "nospace/big.zip")
        DownloadFileFacade.instance().startDownload(
            DownloadParam().setUrl(link).setMimeType("application/zip").setParentFileFolder(full.path), 0)

        val app = RuntimeEnvironment.getApplication()
        val message = app.getString(com.syrenor.videoplayer.R.string.download_check_space_toast)
        waitFor { shadowOf(app).shownToasts.firstOrNull { it.view?.findViewById<TextView>(R.id.txt_toast)?.text?.toString() == message } }
        assertTrue(DownloadFileFacade.instance().queryDownloadedItems(link)!!.isEmpty())
    }
}
