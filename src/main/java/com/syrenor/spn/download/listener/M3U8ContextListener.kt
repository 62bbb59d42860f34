/*
 * Downloads a segmented stream for one DownloadItemData record, with each segment as a task in the
 * okdownload context, then writes a local m3u8 playlist that points at the downloaded segment
 * files. taskEnd updates per-segment progress, pauses or fails the record, and stops the context
 * on an error. queueEnd checks that every segment file exists and then either marks the record
 * Failed or calls createNewM3u8. createNewM3u8 measures each segment and writes the playlist, then
 * stores the duration, folder size, MD5 and Succeeded status, falling back to Failed if a step
 * throws.
 */
package com.syrenor.spn.download.listener

import android.media.MediaMetadataRetriever
import android.net.Uri
import com.syrenor.base.crypto.FileUtil
import com.syrenor.dao.gen.DownloadItemData
import com.syrenor.spn.download.DownloadManager
import com.syrenor.spn.download.ui.utils.DownloadUtil
import com.iheartradio.m3u8.Encoding
import com.iheartradio.m3u8.Format
import com.iheartradio.m3u8.PlaylistWriter
import com.iheartradio.m3u8.data.MediaPlaylist
import com.iheartradio.m3u8.data.Playlist
import com.iheartradio.m3u8.data.TrackData
import com.iheartradio.m3u8.data.TrackInfo
import com.liulishuo.okdownload.DownloadContext
import com.liulishuo.okdownload.DownloadContextListener
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import java.io.File
import java.io.FileOutputStream
import us.zaltemex.common.utils.MD5Utils

class M3U8ContextListener(
    private val dbTask: DownloadItemData
): DownloadContextListener {

    override fun taskEnd(
        context: DownloadContext,
        task: DownloadTask,
        cause: EndCause,
        realCause: Exception?,
        remainCount: Int
    ) {
        when(cause) {
            EndCause.COMPLETED -> {
                // During download, totalBytes holds the segment count; createNewM3u8 later
                // replaces it with the size of m3u8Folder in bytes.
                dbTask.totalBytes =  context.tasks.size.toLong()
                dbTask.lastmod = System.currentTimeMillis()
                // Progress is in thousandths, from the number of segments still remaining, using
                // integer division: 10 segments with remainCount 3 give 1000 - 300 = 700, and 3
                // segments with remainCount 1 give 1000 - 333 = 667.
                dbTask.progress = (1000 - remainCount * 1000 / context.tasks.size).toInt()

                dbTask.cnUpdate()

                if (DownloadManager.curRunningCount() == 1) {
                    DownloadManager.updateNotification(dbTask)
                } else {
                    DownloadManager.hideNotification(dbTask)
                }
            }

            EndCause.CANCELED -> {
                // Skipping an already Paused or Failed record keeps the many CANCELED callbacks
                // from a stopped context from rewriting it or turning Failed into Paused.
                if (dbTask.status != DownloadItemData.Status.Paused &&
                    dbTask.status != DownloadItemData.Status.Failed) {
                    dbTask.lastmod = System.currentTimeMillis()
                    dbTask.status = DownloadItemData.Status.Paused

                    dbTask.cnUpdate()
                }
            }

            EndCause.ERROR,
            EndCause.PRE_ALLOCATE_FAILED,
            EndCause.SAME_TASK_BUSY,
            EndCause.FILE_BUSY -> {
                // Stopping the context ends the other segments, which then report CANCELED.
                context.stop()

                dbTask.lastmod = System.currentTimeMillis()
                dbTask.status = DownloadItemData.Status.Failed

                dbTask.cnUpdate()

                DownloadManager.hideNotification(dbTask)
            }

            else -> {}
        }

    }

    override fun queueEnd(context: DownloadContext) {
        // A paused download has incomplete segments; no playlist is written and it is not marked
        // failed.
        if (dbTask.status == DownloadItemData.Status.Paused) {
            DownloadManager.hideNotification(dbTask)
            return
        }
        val pathList = ArrayList<String>()
        // Only a null or missing segment file sets interrupt; pathList keeps the context's task
        // order, which becomes the playlist order.
        var interrupt = false

        // Stop at the first task whose file is missing
        for (task in context.tasks) {
            val file = task.file
            if (file == null || !file.exists()) {
                interrupt = true
                break
            }
            pathList.add(file.absolutePath)
        }

        if (interrupt) {
            dbTask.status = DownloadItemData.Status.Failed
            dbTask.lastmod = System.currentTimeMillis()

            dbTask.cnUpdate()
        } else {
            createNewM3u8(dbTask, pathList)
        }

        DownloadManager.hideNotification(dbTask)
    }

    //生成新的m3u8文件
    private fun createNewM3u8(downloadItemData: DownloadItemData, uriList: ArrayList<String>) {
        try {
            // The playlist is written to parentFolder/title; an existing file is deleted and
            // recreated so that it starts empty.
            val m3u8File = File(downloadItemData.parentFolder, downloadItemData.title)
            if (m3u8File.exists()) {
                m3u8File.delete()
                m3u8File.createNewFile()
            } else
                m3u8File.createNewFile()

            val trackList = ArrayList<TrackData>()
            var duration = 0
            uriList.forEach {
                val mediaMetadataRetriever = MediaMetadataRetriever()
                mediaMetadataRetriever.setDataSource(it)
                // The duration is used as milliseconds: it is summed into the total and divided by
                // 1000 for the track length in seconds.
                val time: String = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                mediaMetadataRetriever.release()
                // A missing or non-numeric duration throws here or on the assignment above, and
                // the outer catch marks the record Failed; for example, 4500 ms adds 4500 to
                // duration and gives a 4.5 s track.
                duration += time.toInt()
                val file = File(it)
                val uri = Uri.fromFile(file)
                val data = TrackData.Builder().withTrackInfo(TrackInfo(time.toFloat() / 1000, file.name))
                    .withUri(uri.toString()).build()
                trackList.add(data)
            }

            // The target duration is fixed at 15 seconds and is not derived from the measured
            // tracks.
            val iMediaPlaylist = MediaPlaylist.Builder().withTracks(trackList).withTargetDuration(15).build()
            val iPlaylist: Playlist = Playlist.Builder().withMediaPlaylist(iMediaPlaylist).build()
            try {
                PlaylistWriter(FileOutputStream(m3u8File), Format.EXT_M3U, Encoding.UTF_8).write(iPlaylist)
            }catch (e: Exception){
                // A write failure is only printed; the record is still marked Succeeded below.
                e.printStackTrace()
            }

            val m3u8DirLen = FileUtil.getFolderSize(File(downloadItemData.m3u8Folder))

            downloadItemData.duration = duration
            downloadItemData.totalBytes = m3u8DirLen
            downloadItemData.status = DownloadItemData.Status.Succeeded
            downloadItemData.md5 = MD5Utils.getFileMD5String(downloadItemData.fileAbsName)
            downloadItemData.lastmod = System.currentTimeMillis()

            downloadItemData.cnUpdate()

            DownloadUtil.dottingSuccess(downloadItemData)

            DownloadManager.scanFile(downloadItemData)
        } catch (e: Exception) {
            // Any exception from file creation, duration reading or the steps after writing ends
            // up here and leaves the record Failed instead of Succeeded.
            e.printStackTrace()

            downloadItemData.status = DownloadItemData.Status.Failed
            downloadItemData.lastmod = System.currentTimeMillis()

            downloadItemData.cnUpdate()

            DownloadUtil.dottingFailed(downloadItemData)
        }
    }
}
