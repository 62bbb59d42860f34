/*
 * Finds a media file's MIME type in two stages. It asks MediaMetadataRetriever first; if that
 * yields nothing, it takes the first MediaExtractor track with a non-empty file-format entry.
 * isVideoFormat builds on that result.
 */
package com.syrenor.spn.utils

import android.media.MediaExtractor
import android.media.MediaMetadataRetriever

object VideoUtils {
    fun getMediaFormat(filePath: String): String {
        var format = ""

        var metadataRetriever: MediaMetadataRetriever? = null
        try {
            metadataRetriever = MediaMetadataRetriever()
            metadataRetriever.setDataSource(filePath)
            // A failure here only leaves format empty, which sends control on to the extractor
            // fallback.
            format = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
        } catch (e: Exception) {
        } finally {
            try {
                metadataRetriever?.release()
            } catch (e: Exception) {
            }
        }
        if (format.length > 0) {
            return format
        }

        val mediaExtractor = MediaExtractor()
        try {
            mediaExtractor.setDataSource(filePath)
            for (i in 0 until mediaExtractor.trackCount) {
                val trackFormat = mediaExtractor.getTrackFormat(i)
                val mime = trackFormat.getString("file-format")
                if (mime.isNullOrEmpty()) continue
                format = mime
                break
            }
        } catch (e: Exception) {
            // An extractor failure returns an empty string, and the finally block still releases
            // the extractor.
            return ""
        } finally {
            try {
                mediaExtractor.release()
            } catch (e: Exception) {
            }
        }
        return format
    }

    fun isVideoFormat(filePath: String): Boolean {
        // An empty format gives false. For example, video/mp4 gives true and audio/mpeg gives
        // false.
        return getMediaFormat(filePath).startsWith("video/")
    }

}
