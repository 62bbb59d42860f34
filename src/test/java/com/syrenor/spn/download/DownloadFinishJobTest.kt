/*
 * Checks what is handed off once downloads finish. A finished mp4 is inserted into the MediaStore
 * video table with its path. A finished apk is opened with an ACTION_VIEW intent whose data ends
 * with the file name. Later playlist-status changes and a rename of those rows must trigger
 * neither hand-off again. The second test renames a finished download to a name without a dot and
 * checks that the renamed file exists.
 */
package com.syrenor.spn.download

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.provider.MediaStore
import com.syrenor.dao.gen.DownloadItemData.Status
import com.syrenor.spn.download.ui.DownloadParam
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DownloadFinishJobTest : LocalFileServer() {

    @Test
    fun aFinishedVideoIsOfferedToTheMediaStoreAndAFinishedApkIsOpened() {
        // Counted down before any download starts, so no transfer waits on it.
        gate.countDown()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Both addresses reuse the server's url with f.zip swapped for a path under finish/.
        val video = url.replace("f.zip", "finish/clip.mp4")
        val apk = url.replace("f.zip", "finish/tool.apk")
        DownloadFileFacade.instance().startDownload(DownloadParam().setUrl(video).setMimeType("video/mp4"), 0)
        DownloadFileFacade.instance().startDownload(DownloadParam().setUrl(apk).setMimeType("application/vnd.android.package-archive"), 0)

        val clip = row(Status.Succeeded, video).getFileAbsName()
        val resolver = shadowOf(app.contentResolver)
        // Waits until the resolver has recorded an insert whose DATA column is the finished clip's
        // path.
        val offered = waitFor { resolver.insertStatements.firstOrNull { it.contentValues.getAsString(MediaStore.Video.Media.DATA) == clip } }
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, offered.uri)

        val done = row(Status.Succeeded, apk)
        val tool = File(done.getFileAbsName()).name
        // Each poll takes the next started activity until one has data ending with the apk's file
        // name.
        val opened = waitFor { shadowOf(app).nextStartedActivity?.takeIf { it.data.toString().endsWith(tool) } }
        assertEquals(Intent.ACTION_VIEW, opened.action)

        // later updates of the finished rows hand nothing off again
        val facade = DownloadFileFacade.instance()
        facade.changeDownloadItemPlaylistStatus(row(Status.Succeeded, video), true)
        facade.changeDownloadItemPlaylistStatus(done, true)
        facade.renameDownloadItem(done, "renamed.apk") {}
        waitFor { facade.queryDownloadedItems(apk)?.firstOrNull()?.takeIf { it.getTitle() == "renamed.apk" } }
        // Twenty rounds of running the main looper 50 ms ahead and sleeping 50 ms give any late
        // hand-off time to appear before asserting that none came.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(50) }
        assertNull(shadowOf(app).nextStartedActivity)
        // The clip is inserted only once, when it finished.
        assertEquals(1, resolver.insertStatements.count { it.contentValues.getAsString(MediaStore.Video.Media.DATA) == clip })
    }

    @Test
    fun aFinishedItemIsRenamedToANameWithoutADot() {
        gate.countDown()
        val facade = DownloadFileFacade.instance()
        facade.startDownload(DownloadParam().setUrl(url).setMimeType("application/zip"), 0)
        // The new name has no dot; the renamed row's file must still exist on disk.
        facade.renameDownloadItem(row(Status.Succeeded), "plain") {}
        val renamed = waitFor { facade.queryDownloadedItems(url)?.firstOrNull()?.takeIf { it.getTitle() == "plain" } }
        assertTrue(File(renamed.getFileAbsName()).exists())
    }
}
