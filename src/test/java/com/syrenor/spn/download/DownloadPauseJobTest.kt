package com.syrenor.spn.download

import com.syrenor.dao.gen.DownloadItemData.Status
import com.syrenor.spn.download.ui.DownloadParam
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class DownloadPauseJobTest : LocalFileServer() {

    @Test
    fun aRunningDownloadIsPausedResumedAndAnotherDeleted() {
        val facade = DownloadFileFacade.instance()
        facade.startDownload(DownloadParam().setUrl(url).setMimeType("application/zip"), 0)
        val item = waitFor { row(Status.Running).takeIf { it.getCurrentBytes() > 0 } }
        facade.pauseDownloading(listOf(item))
        row(Status.Paused)
        assertTrue(File(item.getFileAbsName()).length() < body.size)
        gate.countDown()
        facade.resumeDownloading(listOf(item))
        assertArrayEquals(body, File(row(Status.Succeeded).getFileAbsName()).readBytes())

        val other = "$url?2"
        gate = CountDownLatch(1)
        facade.startDownload(DownloadParam().setUrl(other).setMimeType("application/zip"), 1)
        val running = waitFor { row(Status.Running, other).takeIf { it.getCurrentBytes() > 0 } }
        val file = File(running.getFileAbsName())
        assertTrue(file.exists())
        facade.deleteDownloadItem(running)
        waitFor { facade.queryDownloadedItems(other)?.takeIf { it.isEmpty() && !file.exists() } }
        assertEquals(1, facade.queryDownloadedItems(url)!!.size)
    }
}
