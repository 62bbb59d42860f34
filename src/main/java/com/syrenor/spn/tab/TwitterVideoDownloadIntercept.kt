/*
 * Intercepts web-page download requests tied to Twitter hosts and swaps the requested URL for the
 * best MP4 variant listed in the page's own video cache. checkIntercept filters by host and path
 * first. It then reads a JavaScript global from the web view and returns true right away, before
 * that result arrives. Its callback passes the JSON to parseMp4VideoUrl, which uses filterFileName
 * to build a file name from the tweet text, and then hands a DownloadParam to DownloadHelper. With
 * no match, the original URL is downloaded with an empty file name.
 */
package com.syrenor.spn.tab

import android.app.Activity
import android.net.Uri

import com.syrenor.base.util.CommonUtil
import com.syrenor.base.util.Patterns
import com.syrenor.spn.UrlUtils
import com.syrenor.spn.download.DownloadHelper
import com.syrenor.spn.download.ui.DownloadParam
import com.tx.webkit.ValueCallback

import java.util.regex.Pattern

import org.json.JSONObject

class TwitterVideoDownloadIntercept {

    //如果拦截了下载地址，则返回true
    fun checkIntercept(web: CustomWebView?, webUrl: String, downloadUrl: String, userAgent: String,
                       contentDisposition: String, mimetype: String, contentLength: Long): Boolean {
        // Without a web view there is nothing to run script in, so the request is left alone.
        if (web == null) {
            return false
        }
        // Interception continues when either the page host or the download host matches; only when
        // both differ is the request skipped.
        if ("mobile.twitter.com" != UrlUtils.getUrlHost(webUrl)
                && "video.twimg.com" != UrlUtils.getUrlHost(downloadUrl)) {
            return false
        }
        // A path already ending in ".mp4" is not intercepted, while a parse failure falls through
        // to interception.
        try {
            val uri = Uri.parse(downloadUrl)
            val path = uri.path
            if (path != null && path.endsWith(".mp4")) {
                return false
            }
        } catch (e: Exception) {
            //ignore
        }

        // The callback runs later, so the true returned below only means the request was taken
        // over, not that a download started.
        web.evaluateJavascript("window.__localVideosUrlCache__", object : ValueCallback<String> {
            override fun onReceiveValue(json: String?) {
                //解析到json以后，使用DownloadHelper.startDownload回调下载地址
                val data = parseMp4VideoUrl(downloadUrl, json)
                // Falls back to the requested URL when the JSON is null, unparsable, or has no
                // matching MP4 entry.
                var realDownloadUrl = data?.url
                if (realDownloadUrl == null) {
                    realDownloadUrl = downloadUrl
                }
                val downParam = DownloadParam()
                        .setSrcUrl(webUrl)
                        .setUrl(realDownloadUrl)
                        .setUserAgent(userAgent)
                        .setContentDisposition("")
                        .setMimeType(mimetype)
                        .setReferer(webUrl)
                        .setFileName(data?.fileName ?: "")
                        .setFileSize(contentLength)
                        .setShowConfirmDialog(true)
                        .setCaller("webpage")
                val context = web.getContext()
                // An Activity context uses the permission-checking entry point, and any other
                // context starts directly.
                if (context is Activity) {
                    DownloadHelper.startDownloadCheckPermission(context, downParam)
                } else {
                    DownloadHelper.startDownload(downParam)
                }
            }
        })
        return true
    }

    /**
     * Returns null on null JSON, on any parse error, or when no array holds downloadUrl. Otherwise
     * the first array holding it decides the result, even if it has no MP4 entry.
     */
    private fun parseMp4VideoUrl(downloadUrl: String, json: String?): Mp4Data? {
        if (json == null) {
            return null
        }
        try {
            val jsonRoot = JSONObject(json)
            //找到包含downloadUrl的数组
            val keys = jsonRoot.keys()
            keys@ while (keys.hasNext()) {
                val key = keys.next()
                // getJSONArray throws for a value that is not an array, which ends the whole
                // search with null through the catch.
                val jsonArray = jsonRoot.getJSONArray(key)
                var contain = false
                value@ for (j in 0..jsonArray.length() - 1) {
                    val value = jsonArray.getJSONObject(j)
                    val url = value.optString("url")
                    if (url == downloadUrl) {
                        contain = true
                        break@value
                    }
                }
                if (contain) {
                    //json数组中找到mp4格式中，码率最高的url
                    //比较"content_type": "video/mp4"的bitrate值

                    var url: String? = null
                    // Starting at 0 with a strict comparison, only positive bitrates can win, and
                    // the first of equal ones is kept. For example, bitrates 832000, 2176000 and
                    // 2176000 pick the second entry.
                    var bitrate = 0
                    var fileName = ""
                    for (i in 0..jsonArray.length() - 1) {
                        val value = jsonArray.getJSONObject(i)
                        val contentType = value.optString("content_type")
                        if (contentType != "video/mp4") {
                            continue
                        }
                        val bitrate2 = value.optInt("bitrate")
                        val url2 = value.optString("url")
                        val textContent2 = value.optString("full_text")
                        var textContent = filterFileName(textContent2)
                        // Cutting the text to 40 characters before ".mp4" is appended keeps names
                        // at most 44 characters long, and empty text yields just ".mp4".
                        if (textContent.length > 40) {
                            textContent = textContent.substring(0, 40)
                        }
                        if (bitrate < bitrate2) {
                            // An entry with an empty url is skipped without raising the bitrate
                            // bar.
                            if (url2.length > 0) {
                                bitrate = bitrate2
                                url = url2
                                fileName = textContent + ".mp4"
                            }
                        }
                    }
                    return url?.let { Mp4Data(bitrate, it, fileName) }
                }

            }
        } catch (e: Throwable) {
        }
        return null
    }

    private fun filterFileName(textContent: String): String {
        val m0 = Patterns.WEB_URL.matcher(textContent)
        // Removes URLs first, then entities such as "&amp;" or "&nbsp;", so they do not end up in
        // the file name.
        val m1 = Pattern.compile("&{1}(amp;|lt;|gt;|apos;|quot;|nbsp;|copy;|reg;|ensp;){1}").matcher(m0.replaceAll(""))
        // Newlines are removed after CommonUtil.fileNameFilter, so none reach the name whatever
        // that filter keeps.
        return CommonUtil.fileNameFilter(m1.replaceAll("")).replace("\n", "")
    }

    private class Mp4Data(val bitrate:Int, val url: String, val fileName: String)

    companion object
}
