/*
 * Drives HLS downloads through the facade against a local server where each .ts segment stalls
 * after its first byte until the shared gate opens, while playlists are served whole. One test
 * starts from a master playlist. It expects the media playlist to be followed, segments saved as
 * numbered files and a local playlist written. The other pauses mid-transfer and expects no
 * playlist. Segment durations go to the retriever shadow before the gate opens.
 */
package com.syrenor.spn.download

import android.os.Looper
import com.syrenor.dao.DaoUtils
import com.syrenor.dao.gen.DownloadItemData.Status
import com.syrenor.spn.download.ui.DownloadParam
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DownloadHlsJobTest : LocalFileServer() {

    /** A segment sends its first byte, then holds the rest until [gate] opens. */
    private fun serve(path: String, text: String) = server.createContext(path) { ex ->
        val bytes = text.toByteArray()
        // Only segments stall: "segment zero" (12 bytes) sends 1 byte now and 11 after the gate,
        // while playlists go out whole so parsing never waits.
        val sent = if (path.endsWith(".ts")) 1 else bytes.size
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use {
            it.write(bytes, 0, sent); it.flush()
            // The 20-second limit lets the response finish even if a test never opens the gate.
            if (sent < bytes.size) gate.await(20, TimeUnit.SECONDS)
            it.write(bytes, sent, bytes.size - sent)
        }
    }

    @Test
    fun aMasterPlaylistsSegmentsAreFetchedAndALocalPlaylistWritten() {
        serve("/hls/index.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1000\nmedia.m3u8\n")
        serve("/hls/media.m3u8", "#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2,\ns0.ts\n#EXTINF:2,\ns1.ts\n#EXT-X-ENDLIST\n")
        serve("/hls/s0.ts", "segment zero")
        serve("/hls/s1.ts", "segment one")
        val dao = DaoUtils.getDownloadSession().downloadItemDataDao
        DownloadFileFacade.instance().startDownload(DownloadParam().setUrl(url.replace("f.zip", "hls/index.m3u8")), 0)

        // Matching on a title ending in .m3u8 finds the row once it is registered, before any
        // segment completes.
        val item = waitFor { dao.queryBuilder().list().firstOrNull { it.getTitle()!!.endsWith(".m3u8") } }
        assertTrue(item.isM3u8())
        // the segments' durations, which Robolectric cannot read from the files
        for (i in 0..1) ShadowMediaMetadataRetriever.addMetadata("${item.getM3u8Folder()}/$i.ts", 9, "2000")
        // Opening the gate only now keeps every segment unfinished until its duration has been
        // registered.
        gate.countDown()

        waitFor { item.takeIf { it.getStatus() == Status.Succeeded } }
        // The stored URL is the media playlist rather than the master one that was started, so the
        // variant was followed.
        assertEquals(url.replace("f.zip", "hls/media.m3u8"), item.getUrl())
        assertArrayEquals("segment one".toByteArray(), File(item.getM3u8Folder(), "1.ts").readBytes())
        val local = File(item.getFileAbsName()).readText()
        assertTrue(local, local.contains("file://${item.getM3u8Folder()}/0.ts") && local.contains("1.ts"))
        // Two segments of 2000 each sum to the 4000 expected.
        assertEquals(4000, item.getDuration())
    }

    @Test
    fun aPausedHlsDownloadStaysPausedAndWritesNoPlaylist() {
        serve("/hls/media.m3u8", "#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2,\ns0.ts\n#EXTINF:2,\ns1.ts\n#EXT-X-ENDLIST\n")
        serve("/hls/s0.ts", "segment zero")
        serve("/hls/s1.ts", "segment one")
        val hls = url.replace("f.zip", "hls/media.m3u8")
        val facade = DownloadFileFacade.instance()
        facade.startDownload(DownloadParam().setUrl(hls), 0)
        val item = row(Status.Running, hls)
        // both segments have started, and their durations could be read
        waitFor { true.takeIf { (0..1).all { File(item.getM3u8Folder(), "$it.ts").exists() } } }
        for (i in 0..1) ShadowMediaMetadataRetriever.addMetadata("${item.getM3u8Folder()}/$i.ts", 9, "2000")

        facade.pauseDownloading(listOf(item))
        row(Status.Paused, hls)
        gate.countDown()
        // About a second of idling and sleeping after the gate opens gives released segments time
        // to complete before the state is read.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(50) }
        val paused = facade.queryDownloadedItems(hls)!!.single()
        val status = paused.getStatus()
        val playlistWritten = File(paused.getFileAbsName()).exists()
        // the row is removed first, so the other test finds only its own playlist
        facade.deleteDownloadItem(paused)
        waitFor { true.takeIf { facade.queryDownloadedItems(hls).isNullOrEmpty() } }
        assertEquals(Status.Paused, status)
        assertFalse("no playlist from partial segments", playlistWritten)
    }
}
