/*
 * Walks one download through a pause, a resume refused while offline, a real resume and
 * completion. It then starts a second download and deletes it mid-transfer. The shared gate holds
 * each transfer at half the body until opened, so Running and Paused can be observed.
 */
package com.syrenor.spn.download

import android.net.ConnectivityManager
import android.widget.TextView
import com.common.unit.R
import com.syrenor.dao.gen.DownloadItemData.Status
import com.syrenor.spn.download.ui.DownloadParam
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class DownloadPauseJobTest : LocalFileServer() {

    @Test
    fun aRunningDownloadIsPausedResumedAndAnotherDeleted() {
        val facade = DownloadFileFacade.instance()
        facade.startDownload(DownloadParam().setUrl(url).setMimeType("application/zip"), 0)
        // Waiting for bytes above zero makes the pause land during the transfer, after the
        // server's first one-byte write.
        val item = waitFor { row(Status.Running).takeIf { it.getCurrentBytes() > 0 } }
        facade.pauseDownloading(listOf(item))
        row(Status.Paused)
        // The partial file is shorter than the 64 KiB body because the server holds the second
        // half behind the gate.
        assertTrue(File(item.getFileAbsName()).length() < body.size)
        // with the network off the resume is refused with its message
        val app = RuntimeEnvironment.getApplication()
        val network = app.getSystemService(ConnectivityManager::class.java)!!
        val online = network.activeNetworkInfo
        shadowOf(network).setActiveNetworkInfo(null)
        ReflectionHelpers.setStaticField(com.common.unit.util.ToastUtil::class.java, "toast", null) // no toast built yet, as after a start
        facade.resumeDownloading(listOf(item))
        val message = app.getString(com.syrenor.videoplayer.R.string.youtube_analy_net_error)
        waitFor { shadowOf(app).shownToasts.firstOrNull { it.view?.findViewById<TextView>(R.id.txt_toast)?.text?.toString() == message } }
        assertEquals(Status.Paused, facade.queryDownloadedItems(url)!!.first().getStatus())
        shadowOf(network).setActiveNetworkInfo(online)
        // Opening the gate before the second resume lets the ranged request run to the end.
        gate.countDown()
        facade.resumeDownloading(listOf(item))
        assertArrayEquals(body, File(row(Status.Succeeded).getFileAbsName()).readBytes())

        val other = "$url?2"
        // A fresh latch is needed because the first one is already open, and without it the second
        // download would not stall.
        gate = CountDownLatch(1)
        facade.startDownload(DownloadParam().setUrl(other).setMimeType("application/zip"), 1)
        val running = waitFor { row(Status.Running, other).takeIf { it.getCurrentBytes() > 0 } }
        val file = File(running.getFileAbsName())
        assertTrue(file.exists())
        facade.deleteDownloadItem(running)
        waitFor { facade.queryDownloadedItems(other)?.takeIf { it.isEmpty() && !file.exists() } }
        // Deleting the second download leaves the first row in place.
        assertEquals(1, facade.queryDownloadedItems(url)!!.size)
    }
}
