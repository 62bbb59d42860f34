/*
 * Tracks a grouped download of several parts for one DownloadItemData record. It turns each part's
 * end cause into status changes on that record and decides, once the queue ends, whether to hand
 * the record to MergeFacade. taskEnd runs once per part and may stop the whole context on an
 * error. queueEnd runs after all parts and reads the Failed or Paused status that taskEnd left
 * behind. Every status change is persisted through cnUpdate and followed by a notification update
 * or hide through DownloadManager.
 */
package com.syrenor.spn.download.listener

import com.syrenor.dao.gen.DownloadItemData
import com.syrenor.spn.download.DownloadManager
import com.syrenor.spn.download.merge.MergeFacade
import com.liulishuo.okdownload.DownloadContext
import com.liulishuo.okdownload.DownloadContextListener
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause

class HDVideoContextListener(
    private val masterTask: DownloadItemData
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
                masterTask.groupStatus = DownloadItemData.Status.Running_Audio_Download_DONE.id
                masterTask.lastmod = System.currentTimeMillis()

                masterTask.cnUpdate()

                // The notification is refreshed only when exactly one download is running; with
                // any other count it is hidden for this record.
                if (DownloadManager.curRunningCount() == 1) {
                    DownloadManager.updateNotification(masterTask)
                } else {
                    DownloadManager.hideNotification(masterTask)
                }
            }

            EndCause.CANCELED -> {
                // The guard skips the database write when the record is already paused or failed,
                // so repeated cancel callbacks do not rewrite it.
                if (masterTask.status != DownloadItemData.Status.Paused &&
                    masterTask.status != DownloadItemData.Status.Failed) {
                    masterTask.lastmod = System.currentTimeMillis()
                    masterTask.status = DownloadItemData.Status.Paused

                    masterTask.cnUpdate()
                }
            }

            EndCause.ERROR,
            EndCause.PRE_ALLOCATE_FAILED,
            EndCause.SAME_TASK_BUSY,
            EndCause.FILE_BUSY -> {
                // Stopping the context ends the remaining parts, which then report CANCELED;
                // because status is set to Failed here, the guard in that branch leaves it
                // unchanged.
                context.stop()

                masterTask.lastmod = System.currentTimeMillis()
                masterTask.status = DownloadItemData.Status.Failed

                masterTask.cnUpdate()

                DownloadManager.hideNotification(masterTask)
            }

            else -> {}
        }
    }

    override fun queueEnd(context: DownloadContext) {
        // A paused group has incomplete parts; it is neither merged nor marked failed.
        if (masterTask.status == DownloadItemData.Status.Paused) {
            DownloadManager.hideNotification(masterTask)
            return
        }
        val pathList = ArrayList<String>()
        // A part that ended with an error failed the group in taskEnd; its partial file is not
        // merged.
        var interrupt = masterTask.status == DownloadItemData.Status.Failed

        // Stop at the first task whose file is missing
        for (task in context.tasks) {
            val file = task.file
            if (file == null || !file.exists()) {
                interrupt = true
                break
            }
            pathList.add(file.absolutePath)
        }

        // These merge fields are set on both paths below and are written by whichever cnUpdate
        // runs.
        masterTask.groupStatus = DownloadItemData.Status.Running_Merge.id
        masterTask.lastResumeTime = System.currentTimeMillis()
        masterTask.speed = "Merging"

        if (interrupt) {
            masterTask.status = DownloadItemData.Status.Failed
            masterTask.lastmod = System.currentTimeMillis()

            masterTask.cnUpdate()
        } else {
            masterTask.cnUpdate()

            // The merge starts only after the record is persisted, and it receives the record
            // rather than pathList.
            MergeFacade.startMerge(masterTask)
        }

        DownloadManager.hideNotification(masterTask)
    }
}
