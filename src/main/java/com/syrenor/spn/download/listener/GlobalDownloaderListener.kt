/*
 * Reacts to OkDownload task callbacks by updating the DownloadItemData kept in each task's tag,
 * saving it with cnUpdate, and driving notifications and analytics. taskStart stamps a start time
 * and reports the start. infoReady fills in the total size and reports success. progress turns
 * bytes into a 0–1000 progress value, a speed label and the media duration. taskEnd branches on
 * why the task ended: completion either hands M3U8 and group tasks back to DownloadManager or
 * marks the item succeeded; cancellation marks it paused; errors retry before marking failure. The
 * other callbacks only log.
 */
package com.syrenor.spn.download.listener

import android.media.MediaMetadataRetriever

import co.mellevel.lib.strongswan.StatUtils

import com.syrenor.base.BLog
import com.syrenor.dao.gen.DownloadItemData
import com.syrenor.spn.download.DownloadManager
import com.syrenor.spn.download.DownloadReport
import com.syrenor.spn.download.ui.utils.DownloadUtil
import com.syrenor.spn.utils.VideoUtils
import com.syrenor.spn.utils.file.FileManager
import com.sysatro.busy.Busy
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.SpeedCalculator
import com.liulishuo.okdownload.core.breakpoint.BlockInfo
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend

import us.zaltemex.common.app.BaseApp
import us.zaltemex.common.utils.MD5Utils
import us.zaltemex.common.utils.MMKVUtils

open class GlobalDownloaderListener : DownloadListener4WithSpeed() {
    override fun taskStart(task: DownloadTask) {
        BLog.i("DownloadManager", "OkDownloadListener taskStart task:$task")
        val data = task.getTag(251168624) as DownloadItemData

        // A start time below 100 counts as unset, so a re-enqueued task keeps its first stamp and
        // the reported elapsed time spans every attempt.
        if (data.startDownloadTime < 100) {
            data.startDownloadTime = System.currentTimeMillis()
        }
        DownloadReport.downloadStart(data)
    }

    override fun infoReady(task: DownloadTask, info: BreakpointInfo, fromBreakpoint: Boolean, model: Listener4SpeedAssistExtend.Listener4SpeedModel) {
        BLog.i("DownloadManager", "OkDownloadListener infoReady task:$task ; breakpointInfo:$info ; fromBreakpoint:$fromBreakpoint")
        val data = task.getTag(251168624) as DownloadItemData
        // An item that already succeeded is left alone, so neither its state nor the success event
        // is written again.
        if (data.status == DownloadItemData.Status.Succeeded) {
            return
        }

        // Only a missing size (zero or less) is replaced by the server-reported length, so a size
        // known earlier is kept.
        if (data.totalBytes <= 0) {
            data.totalBytes = info.totalLength
        }

        data.lastmod = System.currentTimeMillis()
        data.groupStatus = 0
        data.cnUpdate()

        // The success event fires here, when the download info is ready, not at completion;
        // completion sends the finish event instead.
        DownloadReport.downloadOk(data)
    }

    override fun progressBlock(task: DownloadTask, blockIndex: Int, currentBlockOffset: Long, blockSpeed: SpeedCalculator) {
        BLog.i("DownloadManager", "OkDownloadListener progressBlock task:$task ; blockIndex:$blockIndex ; currentBlockOffset:$currentBlockOffset ")
    }

    override fun progress(task: DownloadTask, currentOffset: Long, taskSpeed: SpeedCalculator) {
        val speed = taskSpeed.speed()
        BLog.i("DownloadManager", "OkDownloadListener progress task:$task ; currentOffset:$currentOffset ; taskSpeed:$speed  ${Thread.currentThread().name}")
        val data = task.getTag(251168624) as DownloadItemData
        // For example, 500 of 1000 bytes gives 0.5. With totalBytes still 0, float division gives
        // Infinity (or NaN at offset 0), which toInt later turns into Int.MAX_VALUE (or 0).
        val curProgress = 1.0F * currentOffset / data.totalBytes
        data.currentBytes = currentOffset
        if (data.isGroupTask) {
            // the video part of a group task fills the first 70% of the progress
            data.groupStatus = 0
            // For example, 500 of 1000 bytes gives 0.5 × 1000 × 0.7 = 350.
            data.progress = (curProgress * 1000 * 0.7f).toInt()
            // Only on the first progress call (hintCounter 0, progress under 70) is a label shown
            // instead of the speed: music if the mimeType mentions m4a or mp3, video otherwise.
            if (data.hintCounter < 1 && data.progress < 70) {
                data.speed = "Video Downloading"
                val mimeType = data.mimeType
                if (mimeType != null && (mimeType.contains("m4a") || mimeType.contains("mp3"))) {
                    data.speed = "Music Downloading"
                }
            } else {
                data.speed = speed
            }
            data.hintCounter++
        } else {
            // Plain task: 250 of 1000 bytes gives 250 on the 0–1000 scale.
            data.progress = (curProgress * 1000).toInt()
            data.speed = speed
        }

        data.lastmod = System.currentTimeMillis()
        data.lastDownloadTime = System.currentTimeMillis()

        // Duration is read from the partial file until a nonzero value is found; failures are
        // swallowed and retried on the next progress call, and the retriever is released either way.
        if (data.duration == 0) {
            val mmr = MediaMetadataRetriever()
            try {
                mmr.setDataSource(data.fileAbsName)
                val sTime = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                data.duration = sTime.toInt()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                mmr.release()
            }
        }

        data.cnUpdate()
        // The progress notification is shown only while exactly one download is running; with
        // several running it is hidden.
        if (DownloadManager.curRunningCount() == 1) {
            DownloadManager.updateNotification(data)
        } else {
            DownloadManager.hideNotification(data)
        }
    }

    override fun blockEnd(task: DownloadTask, blockIndex: Int, info: BlockInfo, blockSpeed: SpeedCalculator) {
        BLog.i("DownloadManager", "OkDownloadListener blockEnd task:$task ; blockIndex:$blockIndex ; info:$info")
    }

    override fun taskEnd(task: DownloadTask, cause: EndCause, e: Exception?, taskSpeed: SpeedCalculator) {
        BLog.i("DownloadManager", "OkDownloadListener taskEnd task:$task ; cause:$cause  realCause:$e    ${Thread.currentThread().name}")
        val data = task.getTag(251168624) as DownloadItemData
        when (cause) {
            EndCause.COMPLETED -> {
                // M3U8 and group tasks are not finished here: DownloadManager takes over for the
                // next stage, and the status is not set to Succeeded.
                if (data.isM3u8) {
                    BLog.i("DownloadManager", "OkDownloadListener taskEnd parseM3u8PlayList:$data")
                    DownloadManager.parseM3u8PlayList(data)
                    return
                }

                if (data.isGroupTask) {
                    data.groupStatus = DownloadItemData.Status.Running_Audio_Download.id
                    DownloadManager.startGroupTask(data)
                    return
                }

                if (VideoUtils.isVideoFormat(data.fileAbsName)) {
                    data.mimeType = "video/*"
                    // Finished videos are counted per app version name; the counter only rises
                    // while it is at most 3, so it stops at 4, and a new version starts again from
                    // 0.
                    val versionCode = StatUtils.getVersionName(BaseApp.getContext())
                    val key: String = versionCode + "rate_us_download_video"
                    val videoNum = MMKVUtils.getInt(key, 0)
                    if (videoNum <= 3) {
                        MMKVUtils.putInt(key, videoNum + 1)
                    }
                }
                val mimeType = if (data.mimeType.isNullOrEmpty()) {
                    FileManager.getFileTypeFromPath(data.fileAbsName)
                } else {
                    data.mimeType
                }
                data.status = DownloadItemData.Status.Succeeded
                data.lastmod = System.currentTimeMillis()
                // The MD5 is computed only after completion, over the whole downloaded file.
                data.md5 = MD5Utils.getFileMD5String(data.fileAbsName)
                DownloadUtil.dottingSuccess(data)
                data.cnUpdate()
                // A finish notification is posted only while the app is in the background, but the
                // progress notification is hidden either way.
                if (BaseApp.sIsOnBackground) {
                    DownloadManager.createAndPostFinishNotification(data)
                }
                DownloadManager.hideNotification(data)
                DownloadManager.scanFile(data)
                DownloadReport.downloadFinish(data)
            }
            EndCause.CANCELED -> {
                // Saving only on a change means repeated cancel callbacks for a paused item
                // neither touch lastmod nor persist again.
                if (data.status != DownloadItemData.Status.Paused) {
                    data.lastmod = System.currentTimeMillis()
                    data.status = DownloadItemData.Status.Paused
                    data.cnUpdate()
                }
                DownloadManager.hideNotification(data)
            }
            EndCause.ERROR, EndCause.PRE_ALLOCATE_FAILED, EndCause.SAME_TASK_BUSY, EndCause.FILE_BUSY -> {
                // Failures are counted per version name in the same way, rising only while at most
                // 2, so the count stops at 3.
                val versionCode = StatUtils.getVersionName(BaseApp.getContext())
                val key: String = versionCode + "rate_us_download_fail"
                val failNum = MMKVUtils.getInt(key, 0)
                if (failNum <= 2) {
                    MMKVUtils.putInt(key, failNum + 1)
                }

                // The retry count is kept in a second tag on the task. Counts 0, 1 and 2
                // re-enqueue the task on Busy with this same listener, and the fourth failing end,
                // with count 3, marks the item Failed.
                val tryCnt = task.getTag(251168625) as? Int ?: 0
                if (tryCnt < 3) {
                    task.addTag(251168625, tryCnt + 1)
                    Busy.execute {
                        task.enqueue(this)
                    }
                } else {
                    data.lastmod = System.currentTimeMillis()
                    data.status = DownloadItemData.Status.Failed
                    DownloadUtil.dottingFailed(data)
                    data.cnUpdate()
                    DownloadManager.hideNotification(data)
                    // The cause reads like "ERROR::message", or "ERROR::null" when no exception
                    // was passed.
                    DownloadReport.downloadFailed(data, cause.name + "::" + (e?.localizedMessage))
                }
            }
            else -> {
            }
        }
    }

    override fun connectStart(task: DownloadTask, blockIndex: Int, requestHeaderFields: MutableMap<String, MutableList<String>>) {
        BLog.i("DownloadManager", "OkDownloadListener connectStart task:$task ; blockIndex:$blockIndex")
    }

    override fun connectEnd(task: DownloadTask, blockIndex: Int, responseCode: Int, responseHeaderFields: MutableMap<String, MutableList<String>>) {
        BLog.i("DownloadManager", "OkDownloadListener connectEnd task:$task ; blockIndex:$blockIndex ; responseCode${responseCode}")
    }
}
