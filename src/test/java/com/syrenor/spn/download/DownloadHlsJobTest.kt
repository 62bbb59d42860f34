package com.syrenor.spn.download

import com.syrenor.dao.DaoUtils
import com.syrenor.dao.gen.DownloadItemData.Status
import com.syrenor.spn.download.ui.DownloadParam
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DownloadHlsJobTest : LocalFileServer() {

    private fun serve(path: String, text: String) = server.createContext(path) { ex ->
        if (path.endsWith(".ts")) gate.await(20, TimeUnit.SECONDS)
        val bytes = text.toByteArray()
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    @Test
    fun aMasterPlaylistsSegmentsAreFetchedAndALocalPlaylistWritten() {
        serve("/hls/index.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1000\nmedia.m3u8\n")
        serve("/hls/media.m3u8", "#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2,\ns0.ts\n#EXTINF:2,\ns1.ts\n#EXT-X-ENDLIST\n")
        serve("/hls/s0.ts", "segment zero")
        serve("/hls/s1.ts", "segment one")
        val dao = DaoUtils.getDownloadSession().downloadItemDataDao
        DownloadFileFacade.instance().startDownload(DownloadParam().setUrl(url.replace("f.zip", "hls/index.m3u8")), 0)

        val item = waitFor { dao.queryBuilder().list().firstOrNull { it.getTitle()!!.endsWith(".m3u8") } }
        assertTrue(item.isM3u8())
        // the segments' durations, which Robolectric cannot read from the files
        for (i in 0..1) ShadowMediaMetadataRetriever.addMetadata("${item.getM3u8Folder()}/$i.ts", 9, "2000")
        gate.countDown()

        waitFor { item.takeIf { it.getStatus() == Status.Succeeded } }
        assertEquals(url.replace("f.zip", "hls/media.m3u8"), item.getUrl())
        assertArrayEquals("segment one".toByteArray(), File(item.getM3u8Folder(), "1.ts").readBytes())
        val local = File(item.getFileAbsName()).readText()
        assertTrue(local, local.contains("file://${item.getM3u8Folder()}/0.ts") && local.contains("1.ts"))
        assertEquals(4000, item.getDuration())
    }
}
