/*
 * Runs grouped downloads in which a video part and an audio part are fetched and merged into one
 * mp4 by MediaMergeService. Each test serves small generated mp4 files from the local server and
 * starts the pair as one group. It then checks the group row, found by the video address. When
 * both parts arrive, the merge completes, the output holds two tracks and the audio part leaves no
 * downloaded row. When the audio part answers 404, the row fails with group status Running_Merge.
 */
package com.syrenor.spn.download

import android.content.ComponentName
import com.googlecode.mp4parser.authoring.Movie
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator
import com.googlecode.mp4parser.authoring.tracks.TextTrackImpl
import com.syrenor.dao.gen.DownloadItemData.Status
import com.syrenor.spn.download.merge.MediaMergeService
import com.syrenor.spn.download.ui.DownloadParam
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.nio.channels.Channels

@RunWith(RobolectricTestRunner::class)
class DownloadGroupJobTest : LocalFileServer() {
    /**
     * One service controller per test: created in startMerger, destroyed in stopMerger.
     */
    private val merger = Robolectric.buildService(MediaMergeService::class.java)

    @Before fun startMerger() {
        // what the system does for MergeFacade's bindService: the merge service answers the bind
        val app = RuntimeEnvironment.getApplication()
        // onBind is called once here, and that binder is returned to binds for this component.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app.packageName, MediaMergeService::class.java.name), merger.create().get().onBind(null))
    }

    @After fun stopMerger() { merger.destroy() }

    /**
     * Serves a one-track mp4 at path, holding the text line as a single cue; a null line answers
     * 404 with no body.
     */
    private fun serve(path: String, line: String?) = server.createContext(path) { ex ->
        val bytes = ByteArrayOutputStream()
        if (line != null) {
            // One text cue from 0 to 1000 ms per part, so a merge of both parts has two tracks.
            val movie = Movie().apply { addTrack(TextTrackImpl().apply { subs.add(TextTrackImpl.Line(0, 1000, line)) }) }
            DefaultMp4Builder().build(movie).writeContainer(Channels.newChannel(bytes))
        }
        // A length of -1 tells HttpExchange that no body follows.
        ex.sendResponseHeaders(if (line != null) 200 else 404, if (line != null) bytes.size().toLong() else -1)
        ex.responseBody.use { it.write(bytes.toByteArray()) }
    }

    /**
     * Both parts share the file name dir.mp4, and their mime types tell the video from the audio;
     * the video address is returned because the group row is looked up by it.
     */
    private fun startGroup(dir: String): String {
        val video = url.replace("f.zip", "$dir/v.mp4")
        DownloadFileFacade.instance().startGroupDownload(listOf(
            DownloadParam().setUrl(video).setFileName("$dir.mp4").setMimeType("mp4/*"),
            DownloadParam().setUrl(url.replace("f.zip", "$dir/a.m4a")).setFileName("$dir.mp4").setMimeType("m4a/*")))
        return video
    }

    @Test
    fun videoAndAudioAreFetchedAndMergedIntoOneMp4() {
        serve("/group-ok/v.mp4", "video")
        serve("/group-ok/a.m4a", "audio")
        val done = row(Status.Succeeded, startGroup("group-ok"))
        // Running_Merge_DONE as the group status marks a completed merge.
        assertEquals(Status.Running_Merge_DONE.id, done.getGroupStatus())
        assertEquals(2, MovieCreator.build(done.getFileAbsName()).tracks.size)
        // The audio part is not kept as a separate downloaded item.
        assertTrue(DownloadFileFacade.instance().queryDownloadedItems(url.replace("f.zip", "group-ok/a.m4a"))!!.isEmpty())
    }

    @Test
    fun aFailedAudioPartEndsTheGroupAsFailed() {
        serve("/group-bad/v.mp4", "video")
        serve("/group-bad/a.m4a", null)
        val failed = row(Status.Failed, startGroup("group-bad"))
        // The failed audio part fails the group while its group status still reads Running_Merge.
        assertEquals(Status.Running_Merge.id, failed.getGroupStatus())
    }
}
