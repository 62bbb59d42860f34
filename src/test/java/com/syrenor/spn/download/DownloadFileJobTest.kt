package com.syrenor.spn.download

import android.app.NotificationManager
import com.syrenor.dao.DaoUtils
import com.syrenor.dao.gen.DownloadItemData
import com.syrenor.dao.gen.DownloadItemData.Status
import com.syrenor.dao.gen.DownloadItemDataDao
import com.syrenor.spn.download.ui.DownloadParam
import com.syrenor.spn.settings.MainPreference
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class DownloadFileJobTest : LocalFileServer() {

    @Test
    fun aLinkIsDownloadedIntoTheDownloadFolderWithItsRowAndNotifications() {
        val seen = CopyOnWriteArrayList<Status>()
        DaoUtils.getDownloadSession().downloadItemDataDao.addObserver(object : DownloadItemDataDao.DaoObserver() {
            override fun insert(entities: List<DownloadItemData>) { entities.forEach { seen.add(it.getStatus()) } }
            override fun update(entities: List<DownloadItemData>) { entities.forEach { seen.add(it.getStatus()) } }
        })
        DownloadFileFacade.instance().startDownload(DownloadParam().setUrl(url).setMimeType("application/zip"), 0)

        val running = waitFor { row(Status.Running).takeIf { it.getCurrentBytes() > 0 } }
        // the engine keeps the context of the first application of this JVM
        val nm = shadowOf(DownloadManager.mNotifier.mContext.getSystemService(NotificationManager::class.java))
        val id = running.getId()!!.toInt()
        waitFor { nm.getNotification(id + 1) }
        gate.countDown()

        val done = row(Status.Succeeded)
        val file = File(done.getFileAbsName())
        assertEquals(MainPreference.getDefaultDownloadDir(), file.parent)
        assertArrayEquals(body, file.readBytes())
        waitFor { nm.getNotification(id + 1000) }
        assertEquals(listOf(Status.Pending, Status.Running, Status.Succeeded), waitFor { seen.distinct().takeIf { it.size > 2 } })
        assertNull(nm.getNotification(id + 1))
        assertNotNull(done.getMd5())
    }
}
