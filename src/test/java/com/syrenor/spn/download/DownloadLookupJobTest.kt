/*
 * Checks two lookups made outside the download screen. The first is a name search through the DAO
 * module's helper after a local file is registered. The second is the MIME type reported for a
 * pasted link, read from a local server's Content-Type header.
 */
package com.syrenor.spn.download

import com.syrenor.dao.gen.DownloadItemDataHelper
import com.syrenor.spn.download.ui.DownloadParam
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DownloadLookupJobTest : LocalFileServer() {

    @Test
    fun aSavedNameIsFoundAndALocalLinksTypeIsRead() {
        // a local file registered as a download (DownloadFileFacade.insertDownload keeps its exact name)
        DownloadFileFacade.instance().insertDownload(
            DownloadParam().setUrl("/sdcard/Music/lookup_song.mp3").setFileName("lookup_song.mp3").setMimeType("audio/mpeg"))
        // the DAO module asks through the hook MainApplication sets
        val helper = DownloadItemDataHelper.getDownloadItemDataMethodHelper()
        waitFor { helper.queryDownloadedItemsByName("lookup_song.mp3").takeIf { it } }
        // The lookup matches the whole saved name, so the name without its extension is not found.
        assertFalse(helper.queryDownloadedItemsByName("lookup_song"))

        server.createContext("/lookup/clip.mp4") { ex ->
            ex.responseHeaders.add("Content-Type", "video/mp4")
            // A length of -1 sends headers with no body, so only the Content-Type is there to
            // read.
            ex.sendResponseHeaders(200, -1)
            ex.close()
        }
        val type = CompletableFuture<String>()
        // as NewTaskDialog checks a pasted link
        DownloadFileFacade.instance().checkDownloadUrlSupported(url.replace("f.zip", "lookup/clip.mp4")) { type.complete(it) }
        assertEquals("video/mp4", type.get(20, TimeUnit.SECONDS))
    }
}
