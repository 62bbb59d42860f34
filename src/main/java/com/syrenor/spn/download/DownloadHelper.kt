/*
 * Turns a DownloadParam into a started download: startDownload works out a usable file name and
 * MIME type, and downloadNoConfirm hands the param to a background executor, shows a popup and
 * logs an analytics event. The same DownloadParam is changed in place at every step, so order
 * matters; for example, the M3U8 check in prequestDownloadsSync reads the file name that
 * startDownload already set. prequestDownloadsSync is the shared check-and-fill pass behind the
 * single, insert and batch entry points. For each item that passes, it calls a callback, and only
 * that callback reaches DownloadManager.
 */
package com.syrenor.spn.download

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.net.WebAddress
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.util.Base64
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.syrenor.base.BLog
import com.syrenor.base.util.CommonUtil
import com.syrenor.base.util.CompatibilityUtil
import com.syrenor.base.util.StringEncodeUtils
import com.syrenor.base.util.StringUtil
import com.syrenor.base.util.UrlUtils
import com.syrenor.spn.BrowserUtil
import com.syrenor.spn.DottingUtil
import com.syrenor.spn.Global.appContext
import com.syrenor.spn.Global
import com.syrenor.spn.download.ui.DownloadParam
import com.syrenor.spn.download.ui.utils.DownloadUtil
import com.syrenor.spn.settings.MainPreference
import com.syrenor.spn.share.MediaStoreHandler
import com.syrenor.spn.ui.ClickPopupMenu
import com.syrenor.spn.ui.ToastUtil
import com.syrenor.spn.utils.file.FileManager
import com.syrenor.videoplayer.R
import com.sysatro.busy.Busy
import com.tx.webkit.CookieManager
import com.tx.webkit.CookieSyncManager
import java.io.File
import java.net.URLDecoder
import java.util.UUID

object DownloadHelper {

    /**
     * Checks the legacy storage permission. When it is missing, startDownload is passed as the
     * callback to MediaStoreHandler.requestExternalStorage instead of being called directly.
     */
    fun startDownloadCheckPermission(activity: Activity, request: DownloadParam) {
        val hasPermission =
            ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        if (!hasPermission) {
            MediaStoreHandler.requestExternalStorage(activity) {
                startDownload(request)
            }
        } else {
            startDownload(request)
        }
    }

    fun startDownload(request: DownloadParam) {
        // Prefers the caller's file name after URL-decoding and stripping directories; a null from
        // decodeFileName (empty input or a decode failure) falls through to guessing from the URL
        // and headers.
        var filename = decodeFileName(request.getFileName())?.let { lastPathSegment(it) }
        if (filename.isNullOrEmpty()) {
            filename = lastPathSegment(guessFileName(request.getUrl(), request.getContentDisposition(), request.getMimeType()))
        }
        val toIndex = filename.length
        // Keeps the last 128 characters so the extension survives, e.g. a 200-character name
        // becomes substring(72).
        if (toIndex > 128) {
            filename = filename.substring(toIndex - 128)
        }
        request.setFileName(filename)
        val extName = FileManager.getExtensionName(filename)
        request.setMimeType(AdjustMimeTypeByExtName(request.getMimeType(), extName) ?: "")
        downloadNoConfirm(request)
    }

    private fun lastPathSegment(name: String): String {
        // Cuts at whichever separator comes last, '/' or '\\'. A bare "." or ".." becomes "_" or
        // "__" so the name cannot point at the current or parent directory.
        val base = name.substring(maxOf(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1)
        return if (base == "." || base == "..") base.replace('.', '_') else base
    }

    private fun AdjustMimeTypeByExtName(mimeType: String?, extName: String): String? {
        var mimeType = mimeType
        // Only a generic binary type is refined, and only for pdf and doc extensions; any other
        // type, including null, is returned unchanged.
        if ("application/octet-stream" == mimeType) {
            if ("pdf".equals(extName, ignoreCase = true)) mimeType = "application/pdf"
            else if ("doc".equals(extName, ignoreCase = true)) mimeType = "application/msword"
        }
        return mimeType
    }

    private fun decodeFileName(filename: String?): String? {
        var result: String? = null
        if (!filename.isNullOrEmpty()) {
            try {
                val enc = StringEncodeUtils.getEncoding(filename)
                // UTF-8 input is URL-decoded directly. Other encodings are converted to UTF-8
                // first, decoded, then converted back to the detected encoding. Any exception
                // leaves the result null.
                if ("UTF-8".equals(enc ?: "", ignoreCase = true)) {
                    result = URLDecoder.decode(filename, "UTF-8")
                } else {
                    val convertedStr = StringEncodeUtils.encodeToUTF8(filename, "UTF-8")
                    result = URLDecoder.decode(convertedStr, "UTF-8")
                    result = StringEncodeUtils.encodeToRightType(result, enc)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return result
    }

    @JvmStatic
    private var Pattern: String =
        "^htt(?:p|ps)://(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(00?\\d|1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(00?\\d|1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(00?\\d|1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)/youku/.*"

    private fun guessFileName(
        url: String,
        contentDisposition: String?,
        mimeType: String?
    ): String {
        var contentDisposition = contentDisposition
        // Handles an encoded-word such as "=?UTF-8?B?abc?=": splitting on '?' gives [..., "B",
        // "abc", "="], so the next-to-last piece is the Base64 payload that gets decoded.
        if (!TextUtils.isEmpty(contentDisposition) && contentDisposition!!.contains("?UTF-8?B?")) {
            val filenames = contentDisposition.split("\\?".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val strBt64DecodeBytes = Base64.decode(filenames[filenames.size - 2], Base64.DEFAULT)
            return String(strBt64DecodeBytes)
        }

        // Re-encodes the header by detected charset, with separate handling chosen by device brand
        // and by API level, before it is URL-decoded below.
        val enc = StringEncodeUtils.getEncoding(contentDisposition)
        if (enc != null) {
            if (CompatibilityUtil.isMeizu()) {
                val s = StringEncodeUtils.encodeToUTF8(contentDisposition, enc)
                if (s == contentDisposition) contentDisposition =
                    s else contentDisposition =
                    StringEncodeUtils.encodeToRightType(contentDisposition, enc)
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                contentDisposition = StringEncodeUtils.encodeToUTF8(contentDisposition, enc)
            } else {
                contentDisposition = StringEncodeUtils.encodeToRightType(contentDisposition, enc)
            }
        }
        try {
            if (!TextUtils.isEmpty(contentDisposition)) {
                val file = URLDecoder.decode(contentDisposition, "UTF-8")
                val startIndex = file.indexOf(FILENAME_PREFIX)
                if (startIndex != -1) {
                    // 9 is the length of FILENAME_PREFIX. For `attachment; filename="a.mp4"`,
                    // startIdx steps past the opening quote and endIdx drops the closing one,
                    // giving a.mp4.
                    if (startIndex + 9 < file.length) {
                        var startIdx = startIndex + 9
                        if (file[startIdx] == '"') {
                            startIdx++
                        }
                        val endIdx = if (file[file.length - 1] == '"')
                            file.length - 1
                        else
                            file.length

                        val temp = file.substring(startIdx, endIdx)
                        val items = temp.split(";".toRegex(), limit = 0).dropLastWhile { it.isEmpty() }
                        // A ';' inside the value means more parameters follow the name, so the
                        // whole header goes to UrlUtils to parse. A single trailing ';' is dropped
                        // by dropLastWhile and still counts as one item.
                        if (items.size > 1) {
                            return UrlUtils.guessFileName(url, file, mimeType)
                        } else {
                            val filenameFromUrl = CommonUtil.guessFileName(url)

                            if (!TextUtils.isEmpty(temp)) {
                                // A header name with an extension wins. A header name without an
                                // extension is used only when the URL-derived name also lacks one;
                                // otherwise the URL name is used. If both are empty, the search
                                // goes on to the query string.
                                if (temp.lastIndexOf('.') >= 0)
                                    return temp
                                else if (!TextUtils.isEmpty(filenameFromUrl)) {
                                    if (filenameFromUrl.lastIndexOf('.') < 0) {
                                        return temp
                                    }
                                }
                            }

                            if (!TextUtils.isEmpty(filenameFromUrl)) {
                                return filenameFromUrl
                            }
                        }
                    }
                }
            }

            val uri = Uri.parse(url)
            // Falls back to a "filename" query parameter, keeping only its last path segment. A
            // value ending in '/' is skipped because it would give an empty name.
            val filename = uri.getQueryParameter("filename")
            if (!TextUtils.isEmpty(filename)) {
                val chineseName = URLDecoder.decode(filename!!, "UTF-8")
                if (!chineseName.endsWith("/")) {
                    val indexBegin = chineseName.lastIndexOf('/') + 1
                    if (indexBegin >= 0)
                        return chineseName.substring(indexBegin)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Reached when nothing above returned or when decoding threw; UrlUtils then works from the
        // re-encoded header.
        return UrlUtils.guessFileName(url, contentDisposition, mimeType)
    }

    private const val TAG = "DownloadHelper"

    private fun downloadNoConfirm(
        param: DownloadParam
    ) {
        // The name is sanitised before the param is queued, because later steps build paths from
        // it.
        if (StringUtil.isInvalidFileName(param.getFileName())) {
            param.setFileName(StringUtil.replaceInvalidFolderName(param.getFileName()))
        }

        // Runs asynchronously, so the popup and analytics event below fire before the storage and
        // URL checks finish, including when those checks later reject the download.
        requestDownload(appContext, param)
        playDownloadAnim(param)
        // The analytics event is chosen by the caller tag: the two video callers log a confirm
        // click, and every other caller logs a start event with the extension and URL.
        when {
            "newsVideo" == param.getCaller() -> {
                DottingUtil.onEvent(
                    Global.getTopActivity(),
                    "sdj_newsdetail",
                    "click",
                    "videodetail",
                    "",
                    "confirm"
                )
            }
            "playVideo" == param.getCaller() -> {
                DottingUtil.onEvent(
                    Global.getTopActivity(),
                    "sdj_newsdetail_player",
                    "click",
                    "videoplayer",
                    "",
                    "confirm"
                )
            }
            else -> {
                DottingUtil.onEvent(
                    Global.getTopActivity(),
                    "sdj_download",
                    "start",
                    "",
                    FileManager.getExtensionName(param.getFileName()),
                    param.getUrl()
                )
            }
        }
    }

    private fun showErrorToast(@StringRes resId: Int, mimeType: String?) {
        ToastUtil.show(appContext, resId)
        DottingUtil.onEvent("sdj_download", "fail", mimeType, null)
    }

    fun requestDownload(context: Context, dp: DownloadParam) {
        // Moves the blocking checks and the DownloadManager call onto Busy's executor.
        Busy.execute { requestDownloadSync(context, dp) }
    }

    fun requestDownloadSync(context: Context, dp: DownloadParam) {
        // DownloadManager is reached only if the item passes every check in prequestDownloadsSync,
        // because the callback is skipped on failure.
        prequestDownloadsSync(context, listOf(dp)) {
            DownloadManager.createAndStartDownload(dp)
        }
    }

    fun insertDownload(context: Context, dp: DownloadParam) {
        prequestDownloadsSync(context, listOf(dp)) {
            DownloadManager.insertDownload(dp)
        }
    }

    fun requestDownloadsSync(context: Context, dps: List<DownloadParam>) {
        // Like the single-download paths, the batch is started only when every item passed the
        // checks.
        var prepared = 0
        // prequestDownloadsSync stops at the first failing item, so prepared ends below dps.size
        // and nothing in the batch starts, even though earlier items were already changed.
        prequestDownloadsSync(context, dps) { prepared++ }
        if (prepared == dps.size) {
            DownloadManager.createAndStartDownloads(dps)
        }
    }

    fun prequestDownloadsSync(context: Context, dps: List<DownloadParam>, doneTask: () -> Unit) {
        for (dp in dps) {
            // The storage-state check runs only when the MIME type is empty; items with a type
            // skip it.
            if (TextUtils.isEmpty(dp.getMimeType()) && Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
                showErrorToast(R.string.download_no_sdcard1, dp.getMimeType())
                return
            }

            if (TextUtils.isEmpty(dp.getParentFolder())) {
                // Fills the default folder first, because the space check and the M3U8 folder
                // below both build paths from it.
                dp.setParentFileFolder(MainPreference.getDefaultDownloadDir())
            }
            //文件大小问题
            var fileSize = dp.getFileSize()
            // Sizes of 1 MiB or less, including 0 for an unknown size, are treated as 5 MiB when
            // checking free space.
            if (fileSize <= 1024 * 1024) {
                fileSize = (5 * 1024 * 1024).toLong()
            }
            if (!StorageManager.getInstance(context).findSpace(
                    File(dp.getParentFolder()),
                    fileSize,
                    4
                )
            ) {
                showErrorToast(R.string.download_check_space_toast, dp.getMimeType())
                BLog.e(TAG, " download no enough space.")
                return
            }

            // Percent-encodes unsafe path characters before the URL is normalised and written back
            // to the param.
            var address: WebAddress? = null
            try {
                address = WebAddress(dp.getUrl())
                val s = address.getPath()
                address.setPath(encodePath(s))
            } catch (e: Exception) {
                BLog.e(TAG, "Exception trying to parse url:" + dp.getUrl())
                return
            }

            val webUrl = address!!.toString()
            val uriString = Uri.parse(webUrl).toString()
            dp.setUrl(uriString)

            // An explicit cookie string is preferred. Otherwise the WebView cookie store is asked
            // for this URL. A failure yields "" and no cookie header is added.
            val cookie: String = try {
                if (dp.getCookieString().isEmpty()) {
                    CookieSyncManager.createInstance(context)
                    CookieManager.getInstance().getCookie(dp.getUrl())
                } else {
                    dp.getCookieString()
                }
            } catch (e: Exception) {
                ""
            }
            if (!TextUtils.isEmpty(cookie))
                dp.addHeader("cookie", cookie)

            if (!TextUtils.isEmpty(dp.getUserAgent()))
                dp.addHeader("User-Agent", dp.getUserAgent())

            if (!TextUtils.isEmpty(dp.getReferer()))
                dp.addHeader("Referer", dp.getReferer())

            // An M3U8 download also gets a hidden working folder: the parent folder, then '.',
            // then a UUID with dashes removed (32 hex characters).
            if (DownloadUtil.isM3U8(dp.getFileName())) {
                dp.setM3u8(true)
                dp.setHideFileFolder(dp.getParentFolder() + File.separator + "." + UUID.randomUUID().toString().replace("-", ""))
            }

            // Called once per item that passed; every early return above skips it for that item
            // and all later ones.
            doneTask()
        }
    }

    fun playDownloadAnim(dp: DownloadParam) {
        // Does nothing when no activity is in front. Otherwise it shows a fault icon when
        // DownloadManager is at its running-task limit, and the animated downloading icon when it
        // is not.
        Global.getTopActivity()?.let { activity ->
            val menu = ClickPopupMenu(activity)
            if (DownloadManager.curRunningCount() >= DownloadManager.MAX_DOWNLOAD_TASK_COUNT) {
                val text = appContext.getString(R.string.unfinished_running)
                menu.updateUI(
                    browser.privatebrowser.webbrowser.videodownloader.R.drawable.abc_download_fault,
                    text,
                    R.string.credit_click_to_get_more
                )
            } else {
                val text = appContext.getString(R.string.downloading_text)
                menu.updateAnimateUI(
                    browser.privatebrowser.webbrowser.videodownloader.R.raw.download,
                    text,
                    R.string.credit_click_to_get_more
                )
            }

            // Tapping the popup logs the click and opens the file screen from the clicked view's
            // context.
            menu.setClickableListener {
                DottingUtil.onEvent(
                    Global.getTopActivity(),
                    "sdj_download",
                    "check_detail",
                    "",
                    "",
                    dp.getUrl()
                )
                BrowserUtil.openMyFileActivity(it.context)
            }
            menu.show()
        }
    }

    /**
     * Only '[', ']' and '|' are encoded. The first pass returns the path untouched when none of
     * them appear, so the builder is only created when needed.
     */
    fun encodePath(path: String): String {
        val NOT_ALLOWED = "[]|"
        val chars = path.toCharArray()
        var needsEncoding = false
        for (i in chars.indices) {
            if (NOT_ALLOWED.indexOf(chars[i]) > -1) {
                needsEncoding = true
                break
            }
        }

        if (!needsEncoding) {
            return path
        }

        val ret = StringBuilder("")
        for (i in chars.indices) {
            if (NOT_ALLOWED.indexOf(chars[i]) > -1) {
                ret.append('%')
                // Writes lowercase hex of the character code, e.g. '[' becomes "%5b" and '|'
                // becomes "%7c". All three characters are below 0x80, so two digits always result.
                val value = Integer.toHexString(chars[i].toInt())
                ret.append(value)
            } else {
                ret.append(chars[i])
            }
        }

        return ret.toString()
    }

    /**
     * Its length of 9 is the hard-coded offset guessFileName uses after indexOf.
     */
    private const val FILENAME_PREFIX = "filename="
}
