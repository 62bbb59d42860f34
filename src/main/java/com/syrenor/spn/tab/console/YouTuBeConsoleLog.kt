/*
 * Turns special console messages from a web page into app actions. A download command reads a
 * cached list of video formats from the page, picks one MP4 stream and hands it to the download
 * helper. A share command opens a share popup for the current tab. The handler returns true only
 * for a message it acts on, so the caller can treat the rest as unhandled. The download path is
 * asynchronous: true is returned before the JavaScript value arrives, and the format choice, toast
 * or download happen later in the evaluation callback.
 */
package com.syrenor.spn.tab.console

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri

import browser.privatebrowser.webbrowser.videodownloader.R

import com.syrenor.base.util.CommonUtil
import com.syrenor.spn.DottingUtil
import com.syrenor.spn.download.DownloadHelper
import com.syrenor.spn.download.ui.DownloadParam
import com.syrenor.spn.share.ShareConfig
import com.syrenor.spn.share.SharePop
import com.syrenor.spn.tab.TabController
import com.syrenor.spn.tab.WebViewTab
import com.syrenor.spn.ui.ToastUtil
import com.tx.webkit.MimeUtils

import org.json.JSONArray

class YouTuBeConsoleLog(val tab: WebViewTab, val context: Context) : IConsoleLogInterceptor {

    /**
     * Chosen stream: its direct URL, the numeric height parsed from the quality label, and the
     * MIME type used to pick the file extension.
     */
    private class Mp4Data(val url : String,val qualityLabel: Int,val mimeType: String)

    companion object {
    }

    override fun onConsoleMessage(
        level: Int,
        message: String?,
        lineNumber: Int,
        sourceId: String?
    ): Boolean {
        // Matching is by prefix, so text after the command word does not matter; the backslash
        // keeps the dollar sign literal in the Kotlin string.
        if (message != null && message.startsWith("\$app_cmd_web_video_download")) {
            // The callback gets the global serialized as JSON text; if the tab has no current
            // WebView, nothing runs and no toast is shown, yet the message still counts as
            // handled.
            tab.curNodeWebView?.evaluateJavascript("window.__localVideosUrlCache__") { value ->
               val mp4Data = parseMp4VideoUrl(value)
                if (mp4Data != null) {
                    download(mp4Data)
                } else {
                    ToastUtil.show(context,  "The current video does not support downloading")
                    // Logs a failed download attempt together with the host of the current page.
                    DottingUtil.onEvent(context as Activity?,"sdj_web_video","click","videoplayer","downloadfalse",Uri.parse(tab.curUrl).host)
                }
            }
            return true
        } else if (message != null && message.startsWith("\$app_cmd_web_video_share_wx")) {
            try {
                // The share icon is decoded with scaling turned off, so its pixel size does not
                // depend on the screen density.
                val options = BitmapFactory.Options()
                options.inTargetDensity = 480
                options.inScaled = false
                val bitmap = BitmapFactory.decodeResource(context.resources,R.drawable.share_icon_youtube,options)
                val description = context.resources.getString(R.string.share_web_description)
                val shareInfo = ShareConfig.getBuilder(context)
                    .setTitle(tab.curTitle)
                    .setBitmap(bitmap)
                    .setDescription(description)
                    .setShareApp(false)
                    .setType(1005)
                    .setUrl(tab.curUrl)
                    .build()
                val pop = SharePop(context, shareInfo)
                pop.show()
                DottingUtil.onEvent(context as Activity?,"sdj_web_video","click","videoplayer","share","youtube")
                return true
            } catch (e : Exception) {
                return false
            }
        }
        return false
    }

    /**
     * Picks the best MP4 entry from a JSON array of formats: the highest quality label not above
     * 1080 among entries that have both a URL and an audio quality, except that an entry with itag
     * 22 wins at once. Example: 360p, 720p, then 1080p, all qualifying, end as 1080; if the 720p
     * entry has itag 22, the loop returns it before it reaches 1080p. Entries above 1080, such as
     * 1440p, are skipped.
     */
    private fun parseMp4VideoUrl(value: String?) : Mp4Data? {
        if (value == null) {
            return null
        }
        var mp4Data : Mp4Data? = null
        try {
            // Text that is not a JSON array, such as the literal null for an undefined global,
            // throws here and ends in the catch, giving null.
            val adaptiveFormats = JSONArray(value)
            val length = adaptiveFormats.length()
            for (index in 0 until length) {
                val optJSONObject = adaptiveFormats.getJSONObject(index)
                val mimeType = optJSONObject.optString("mimeType")
                // A label such as "720p" or "720p60" becomes 720; one that fails to parse becomes 0 and is
                // then never chosen, since it must beat 0.
                if (mimeType.contains("video/mp4")) {
                    val label = try {
                        optJSONObject.optString("qualityLabel").substringBefore("p")
                            .toInt()
                    } catch (e: Exception) {
                        0
                    }

                    // The strict comparison keeps the first of several entries that share the same
                    // label.
                    if (label <= 1080 && label > (mp4Data?.qualityLabel ?: 0)) {
                        val url = optJSONObject.optString("url")
                        val audioQuality = optJSONObject.optString("audioQuality")
                        val itag = optJSONObject.optInt("itag")
                        // Entries lacking either field are never chosen, however high their label.
                        if (url.isNotEmpty() && audioQuality.isNotEmpty()) {
                            val tempResult = Mp4Data(url, label, "video/mp4")
                            if (itag == 22) {
                                return tempResult
                            } else {
                                mp4Data = tempResult
                            }
                        }
                    }
                }
            }
        } catch (t : Throwable) {
            // keep the best match found before the parse error
        }
        // Null when nothing qualified or the incoming value was null.
        return mp4Data
    }


    /**
     * Builds the download request for the chosen stream, starts it with the confirmation dialog
     * enabled, then logs the event.
     */
    private fun download(data: Mp4Data) {
        val extension = MimeUtils.guessExtensionFromMimeType(data.mimeType) ?: "mp4"

        val title = CommonUtil.fileNameFilter(tab.curTitle)
        // The file name falls back from the filtered page title to the filtered page URL, and to a
        // fixed name only when the filtered URL is null.
        val fileName = if (title.isNullOrEmpty()) {
            CommonUtil.fileNameFilter(tab.curUrl) ?: "youtube_video"
        } else {
            title
        }
        // The page URL is the source, the stream URL is what gets fetched, and the current tab URL
        // is sent as the referer.
        val downloadParam = DownloadParam().setSrcUrl(tab.curUrl).setUrl(data.url).setMimeType(data.mimeType)
            .setFileName("$fileName.$extension").setReferer(TabController.curTabUrl).setShowConfirmDialog(true).setCaller("webpage")
        // With an Activity at hand the permission-checking path is used; otherwise the download
        // starts directly.
        val activity = tab.curNodeWebView?.context as? Activity
        if (activity != null) {
            DownloadHelper.startDownloadCheckPermission(
                activity,
                downloadParam
            )
        } else {
            DownloadHelper.startDownload(downloadParam)
        }
        DottingUtil.onEvent(context as Activity?,"sdj_web_video","click","videoplayer","download",Uri.parse(tab.curUrl).host)
    }
}
