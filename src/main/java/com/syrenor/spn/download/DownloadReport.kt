/*
 * Turns a download item's lifecycle stages into analytics events sent with FlurryUtil.logEvent,
 * using one event name each for start, success, fail and finish. Every event carries the item's
 * source, the website when the URL is non-null, and a type found by checking image, then music,
 * then video or M3U8. Success and finish events also add duration, size, resolution and elapsed
 * time, while the fail event adds the cause string instead. Nothing is kept between calls.
 */
package com.syrenor.spn.download

import com.syrenor.dao.gen.DownloadItemData
import com.syrenor.spn.download.ui.utils.DownloadUtil
import com.common.unit.FlurryUtil

class DownloadReport {
    companion object {
        fun downloadStart(item: DownloadItemData) {
            val param = HashMap<String, String>()
            param["source"] = item.source
            item.url?.let { param["website"] = it }
            // The type comes from the local file name, and the first matching check wins, so a
            // name that is both image and music counts as photo.
            if (DownloadUtil.isImage(item.fileAbsName)) {
                param["type"] = "photo"
            } else if (DownloadUtil.isMusic(item.fileAbsName)) {
                param["type"] = "music"
            } else if (DownloadUtil.isVideo(item.fileAbsName) || DownloadUtil.isM3U8(item.fileAbsName)) {
                param["type"] = "video"
            } else {
                // With no match the raw URL becomes the type, and a null URL gives the string
                // "null".
                param["type"] = item.url.toString()
            }

            FlurryUtil.logEvent("dl_download_start", param)
        }

        fun downloadOk(item: DownloadItemData) {
            val param = HashMap<String, String>()
            param["source"] = item.source
            item.url?.let { param["website"] = it }

            if (DownloadUtil.isImage(item.fileAbsName)) {
                param["type"] = "photo"
            } else if (DownloadUtil.isMusic(item.fileAbsName)) {
                param["type"] = "music"
            } else if (DownloadUtil.isVideo(item.fileAbsName) || DownloadUtil.isM3U8(item.fileAbsName)) {
                param["type"] = "video"
            } else {
                param["type"] = item.url.toString()
            }

            param["duration,"] = item.duration.toString()
            param["video_size,"] = item.totalBytes.toString()
            param["resolution,"] = item.resolution
            // Elapsed milliseconds since the start stamp set in taskStart; a start at 10_000 and a
            // call at 25_000 give "15000".
            param["download_duration,"] = (System.currentTimeMillis() - item.startDownloadTime).toString()

            FlurryUtil.logEvent("dl_download_success", param)
        }

        fun downloadFailed(item: DownloadItemData, cause: String) {
            val param = HashMap<String, String>()
            param["error"] = cause
            param["source"] = item.source
            item.url?.let { param["website"] = it }
            // Unlike the other events, the failure type is taken from the URL rather than the
            // local file name.
            if (DownloadUtil.isImage(item.url)) {
                param["type"] = "photo"
            } else if (DownloadUtil.isMusic(item.url)) {
                param["type"] = "music"
            } else if (DownloadUtil.isVideo(item.url) || DownloadUtil.isM3U8(item.url)) {
                param["type"] = "video"
            } else {
                param["type"] = item.url.toString()
            }

            FlurryUtil.logEvent("dl_download_fail", param)
        }

        /**
         * Sends the same fields as downloadOk under a different event name;
         * GlobalDownloaderListener calls it once the transfer completes, while downloadOk is
         * called when download info becomes ready.
         */
        fun downloadFinish(item: DownloadItemData) {
            val param = HashMap<String, String>()
            param["source"] = item.source
            item.url?.let { param["website"] = it }
            if (DownloadUtil.isImage(item.fileAbsName)) {
                param["type"] = "photo"
            } else if (DownloadUtil.isMusic(item.fileAbsName)) {
                param["type"] = "music"
            } else if (DownloadUtil.isVideo(item.fileAbsName) || DownloadUtil.isM3U8(item.fileAbsName)) {
                param["type"] = "video"
            } else {
                param["type"] = item.url.toString()
            }

            param["duration,"] = item.duration.toString()
            param["video_size,"] = item.totalBytes.toString()
            param["resolution,"] = item.resolution
            param["download_duration,"] = (System.currentTimeMillis() - item.startDownloadTime).toString()

            FlurryUtil.logEvent("dl_download_finish", param)
        }
    }
}
