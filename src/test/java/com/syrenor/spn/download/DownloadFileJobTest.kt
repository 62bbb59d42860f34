/*
 * Downloads from the local test server through DownloadFileFacade and checks rows and
 * notifications. The first test records the status of every inserted or updated download row
 * through a DAO observer. It waits for a running row with bytes and its progress notification,
 * then counts down the gate. It checks that the file lands in the default download folder with the
 * served bytes and that a completion notification replaces the progress one. It also checks that
 * the statuses ran Pending, Running, Succeeded and that an MD5 is stored. The second test turns on
 * Wi-Fi-only downloading and shows a download failing with no bytes on mobile but completing on
 * Wi-Fi.
 */
package com.syrenor.spn.download

import android.app.Application
import android.app.NotificationManager
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import com.download.ytb.start.R
import com.download.ytb.start.SettingActivity
import com.liulishuo.okdownload.OkDownload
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class DownloadFileJobTest : LocalFileServer() {

    @Test
    fun aLinkIsDownloadedIntoTheDownloadFolderWithItsRowAndNotifications() {
        // Thread-safe list, since the observer may be called off the test thread while the test
        // reads it.
        val seen = CopyOnWriteArrayList<Status>()
        DaoUtils.getDownloadSession().downloadItemDataDao.addObserver(object : DownloadItemDataDao.DaoObserver() {
            override fun insert(entities: List<DownloadItemData>) { entities.forEach { seen.add(it.getStatus()) } }
            override fun update(entities: List<DownloadItemData>) { entities.forEach { seen.add(it.getStatus()) } }
        })
        DownloadFileFacade.instance().startDownload(DownloadParam().setUrl(url).setMimeType("application/zip"), 0)

        // Waits for a Running row that has already received bytes.
        val running = waitFor { row(Status.Running).takeIf { it.getCurrentBytes() > 0 } }
        // the engine keeps the context of the first application of this JVM
        val nm = shadowOf(DownloadManager.mNotifier.mContext.getSystemService(NotificationManager::class.java))
        // Notification ids are derived from the row id: id + 1 is posted while running, and id +
        // 1000 appears on success.
        val id = running.getId()!!.toInt()
        waitFor { nm.getNotification(id + 1) }
        // The running state and its notification are checked before the gate is counted down,
        // while the transfer is still in progress.
        gate.countDown()

        val done = row(Status.Succeeded)
        val file = File(done.getFileAbsName())
        assertEquals(MainPreference.getDefaultDownloadDir(), file.parent)
        assertArrayEquals(body, file.readBytes())
        waitFor { nm.getNotification(id + 1000) }
        // distinct collapses the repeated Running updates; the list must hold more than two
        // entries before it is compared.
        assertEquals(listOf(Status.Pending, Status.Running, Status.Succeeded), waitFor { seen.distinct().takeIf { it.size > 2 } })
        // Once the download succeeds, the progress notification is gone.
        assertNull(nm.getNotification(id + 1))
        assertNotNull(done.getMd5())
    }

    @Test
    fun withWifiOnlyOnADownloadRunsOnWifiAndDoesNotStartOnMobile() {
        // Tapping this check box in SettingActivity turns on Wi-Fi-only downloading.
        Robolectric.buildActivity(SettingActivity::class.java).setup().get()
            .window.decorView.findViewById<View>(R.id.use_wifi_download_check)!!.performClick()
        // the engine keeps the context of the first application of this JVM; installed as on a device, it holds
        // the permissions the manifest asks for, and the engine reads them afresh
        val engine = DownloadManager.okDownWith().context() as Application
        shadowOf(engine).grantPermissions(*engine.packageManager.getPackageInfo(engine.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
        // A null cached flag makes the download strategy look the permission up again instead of
        // reusing a value read before the grant.
        ReflectionHelpers.setField(OkDownload.with().downloadStrategy(), "isHasAccessNetworkStatePermission", null)
        val network = shadowOf(engine.getSystemService(ConnectivityManager::class.java))
        // Reports the active network as connected with the given type.
        fun on(type: Int) = network.setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED))
        // The gate is opened first so that only the network type decides whether a transfer runs.
        gate.countDown()
        on(ConnectivityManager.TYPE_MOBILE)
        // The query suffix makes a separate address, so its row is not confused with the later
        // Wi-Fi download of the same file.
        val mobile = "$url?mobile"
        DownloadFileFacade.instance().startDownload(DownloadParam().setUrl(mobile).setMimeType("application/zip"), 0)
        // On mobile the download fails before any byte arrives.
        assertEquals(0L, row(Status.Failed, mobile).getCurrentBytes())

        on(ConnectivityManager.TYPE_WIFI)
        DownloadFileFacade.instance().startDownload(DownloadParam().setUrl(url).setMimeType("application/zip"), 1)
        assertArrayEquals(body, File(row(Status.Succeeded).getFileAbsName()).readBytes())
    }
}
