/*
 * Classifies file names or URLs by their ending against fixed extension lists and picks a
 * notification icon from that class. It also rasterizes a drawable resource into a Bitmap and
 * reports download success or failure as analytics events chosen by the item's caller tag. Every
 * type check goes through endWith, so all classification is a case-insensitive plain suffix test.
 */
package com.syrenor.spn.download.ui.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Build

import browser.privatebrowser.webbrowser.videodownloader.R

import com.syrenor.dao.gen.DownloadItemData
import com.syrenor.spn.DottingUtil
import com.syrenor.spn.Global
import com.syrenor.spn.utils.file.FileManager

import java.util.Locale

object DownloadUtil {
    private val FILE_EXTENSION_IMAGE =
        arrayOf("jpg", "png", "jpeg", "bmp", "gif", "webp")
    private val FILE_EXTENSION_APK = arrayOf("apk")
    private val FILE_EXTENSION_PRESS =
        arrayOf("rar", "zip", "tar", "zip", "gzip", "gz", "cab", "7z", "iso")
    private val FILE_EXTENSION_MUSIC =
        arrayOf("mp3", "wav", "wma", "m4a", "mp2", "ac3", "ape", "dts", "webm")
    private val FILE_EXTENSION_MOVIE =
        arrayOf("rmvb", "rmb", "avi", "wmv", "mp4", "3gp", "flv", "mkv", "flac", "m3u8")
    private val FILE_EXTENSION_PLAYER_MOVIE = arrayOf("mp4", "m3u8")

    private val FILE_EXTENSION_M3U8 = arrayOf("m3u8")

    private val WEBPAGE_EXT_ARRAY = arrayOf("html", "htm", "mht", "xml")

    private val DOC_EXT_ARRAY =
        arrayOf("pdf", "doc", "xls", "ppt", "docx", "xlsx", "pptx", "txt", "log", "log_n", "chm")

    private val TORRENT_EXT_ARRAY = arrayOf("torrent")

    fun isVideo(filename: String?): Boolean {
        return endWith(filename, FILE_EXTENSION_MOVIE)
    }

    /**
     * Lower-cases the input with the default locale and tests each extension in array order as a
     * plain suffix. No dot is required, so "clipmp4" counts as video. Anything after the
     * extension, such as the query in "a.mp4?x=1", prevents a match. Null or empty input returns
     * false.
     */
    fun endWith(url: String?, extensionArray: Array<String>): Boolean {
        if (url != null && url.isNotEmpty()) {
            val length = extensionArray.size
            for (i in 0 until length) {
                if (url.lowercase(Locale.getDefault()).endsWith(extensionArray[i])) {
                    return true
                }
            }
        }
        return false
    }

    fun isWebPage(url: String?): Boolean {
        return endWith(url, WEBPAGE_EXT_ARRAY)
    }

    fun isImage(filename: String?): Boolean {
        return endWith(filename, FILE_EXTENSION_IMAGE)
    }

    fun isMusic(filename: String?): Boolean {
        return endWith(filename, FILE_EXTENSION_MUSIC)
    }

    fun isTorrent(url: String?): Boolean {
        return endWith(url, TORRENT_EXT_ARRAY)
    }

    fun isM3U8(url: String?): Boolean {
        return endWith(url, FILE_EXTENSION_M3U8)
    }

    /**
     * Checks music first, then video, then image, and falls back to the generic file icon. For
     * example, "song.webm" gets the music icon and "a.flac" gets the video icon, because of which
     * list holds each extension.
     */
    fun getFileIcon(filename: String?): Int {
        return if (isMusic(filename)) {
            R.drawable.notification_music_big_icon
        } else if (isVideo(filename)) R.drawable.notification_video_big_icon else if (isImage(filename)) R.drawable.notification_image_big_icon else R.drawable.notification_file_big_icon
    }

    /**
     * Above API 21 the drawable is drawn onto an ARGB_8888 bitmap at its intrinsic size, which
     * also works for vector drawables. At API 21 and below, BitmapFactory decodes the resource
     * directly and returns null when it is not a decodable bitmap. A null drawable throws through
     * the !! operator.
     */
    fun getBitmap(context: Context, resId: Int): Bitmap? {
        var bitmap: Bitmap? = null
        if (Build.VERSION.SDK_INT > 21) {
            val vectorDrawable = context.getDrawable(resId)
            bitmap = Bitmap.createBitmap(vectorDrawable!!.intrinsicWidth, vectorDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            vectorDrawable.setBounds(0, 0, canvas.width, canvas.height)
            vectorDrawable.draw(canvas)
        } else {
            bitmap = BitmapFactory.decodeResource(context.resources, resId)
        }
        return bitmap
    }

    /**
     * The caller tag comes from DownloadParam.setCaller, whose default "webpage" falls into the
     * else branch. Only "newsVideo" and "playVideo" get their own category and hash, and both
     * report the same success event. The else branch reports the title's extension and the item
     * URL.
     */
    fun dottingSuccess(downloadItemData: DownloadItemData) {
        val desc: String
        val hash: String
        when (downloadItemData.getCaller()) {
            "newsVideo" -> {
                desc = "sdj_newsdetail"
                hash = "videodetail"
                val event =  "sucdownload"

                // Global.getTopActivity() is null with no activity in front; DottingUtil takes a
                // null context.
                DottingUtil.onEvent(Global.getTopActivity() as Context?, desc, "click", hash, "", event)
            }
            "playVideo" -> {
                desc = "sdj_newsdetail_player"
                hash = "videoplayer"
                val event = "sucdownload"
                DottingUtil.onEvent(Global.getTopActivity() as Context?, desc, "click", hash, "", event)
            }
            else -> {
                DottingUtil.onEvent(
                    Global.getTopActivity() as Context?,
                    "sdj_download",
                    "suc",
                    "",
                    FileManager.getExtensionName(downloadItemData.getTitle()),
                    downloadItemData.getUrl()
                )
            }
        }
    }

    /**
     * Uses the same caller mapping as dottingSuccess but sends the error event or the "fail" label
     * instead.
     */
    fun dottingFailed(downloadItemData: DownloadItemData) {
        var hash: String
        var event: String
        when (downloadItemData.getCaller()) {
            "newsVideo" -> {
                hash = "videodetail"
                event =  "errordownload"
                DottingUtil.onEvent(Global.getTopActivity() as Context?, "sdj_newsdetail", "click", hash, "", event)
            }
            "playVideo" -> {
                hash = "videoplayer"
                event =  "errordownload"

                DottingUtil.onEvent(Global.getTopActivity() as Context?, "sdj_newsdetail_player", "click", hash, "", event)
            }
            else -> {
                DottingUtil.onEvent(
                    Global.getTopActivity() as Context?,
                    "sdj_download",
                    "fail",
                    "",
                    FileManager.getExtensionName(downloadItemData.getTitle()),
                    downloadItemData.getUrl()
                )
            }
        }
    }
}
