/*
 * Saves the current page of a WebViewTab as an MHT archive in a SavedPage folder under the default
 * download directory, then records it as a finished download. onSavePage picks an unused file name
 * and starts the asynchronous archive save. SaveWebPageCallback runs when the save reports back,
 * fills in the item, inserts it into the download database and broadcasts completion.
 */
package com.syrenor.spn.download.ui.utils

import android.content.Context
import android.content.Intent
import android.text.TextUtils

import com.syrenor.base.BLog
import com.syrenor.base.util.CommonUtil
import com.syrenor.dao.DaoUtils
import com.syrenor.dao.gen.DownloadItemData
import com.syrenor.spn.settings.MainPreference
import com.syrenor.spn.tab.WebViewTab
import com.syrenor.spn.ui.ToastUtil
import com.tx.webkit.ValueCallback

import java.io.File

object SaveWebPageUtil {
    private const val TAG: String = "SaveWebPageUtil"
    val WEBPAGE_MIME_TYPE = "text/mhtml"

    private const val SAVE_DIRS = "SavedPage"

    /**
     * This is a getter, so free space is read again on every access. The threshold is 8 * 1024 *
     * 1024 = 8,388,608 bytes.
     */
    private val isStorageEnough: Boolean
        get() = CommonUtil.getExternalAvailableSpaceInBytes() > 8 * 1024 * 1024

    fun onSavePage(context: Context, tab: WebViewTab) {
        if (!isStorageEnough) {
            ToastUtil.show(context, "内置存储空间不足")
            return
        }
        val saveFolder: String = MainPreference.getDefaultDownloadDir() + "/" + SAVE_DIRS
        val dirs = File(saveFolder)
        if (!dirs.exists()) dirs.mkdirs()
        // Strips the listed ASCII and full-width punctuation so the title can serve as a file
        // name. A title made only of such characters leaves a bare ".mht".
        val title = tab.curTitle.replace(
            "[`~!@#$^&*()=|{}':;',\\\\[\\\\].<>/?~！@#￥……&*（）——|{}【】‘；：”“'。，、？]".toRegex(),
            ""
        )
        var name = "$saveFolder/$title.mht"
        var f = File(name)
        var i = 0
        // Appends -1, -2 and so on until the name is free. For example, with News.mht and
        // News-1.mht already present, the page goes to News-2.mht.
        while (f.exists()) {
            i++
            name = "$saveFolder/$title-$i.mht"
            f = File(name)
        }
        // The title holds the full file name, including the .mht extension.
        val info = DownloadItemData().apply {
            setTitle(f.name)
            setParentFolder(dirs.absolutePath)
            setUrl(tab.curUrl)
        }
        try {
            tab.saveWebArchive(name, SaveWebPageCallback(context, info))
        } catch (e: Exception) {
            BLog.e(TAG, "Save page failed by exception : " + e.message)
        }
    }

    class SaveWebPageCallback(
        private val mContext: Context,
        private val mInfo: DownloadItemData
    ) : ValueCallback<String> {
        /**
         * An empty or null value is treated as a failed save, and nothing is stored.
         */
        override fun onReceiveValue(value: String?) {
            try {
                if (TextUtils.isEmpty(value)) {
                    ToastUtil.show(mContext, "保存网页失败")
                    return
                }
                val file = File(mInfo.getFileAbsName())
                // The size is recorded only if the archive exists at that path; otherwise the
                // total bytes stay unset.
                if (file.exists()) {
                    mInfo.setTotalBytes(file.length())
                }
                mInfo.setLastmod(System.currentTimeMillis())
                mInfo.setMimeType(WEBPAGE_MIME_TYPE)
                mInfo.setStatus(DownloadItemData.Status.Succeeded)
                mInfo.setSupportReDownload(false)
                DaoUtils.getDownloadSession().downloadItemDataDao.cnInsert().map {
                    //插入成功后广播下载完成
                    val intent = Intent("com.syrenor.spn.DOWNLOAD_COMPLETED")
                    intent.putExtra("title", mInfo.getTitle())
                    intent.putExtra("filepath", mInfo.getFileAbsName())
                    // The broadcast announces multipart/related, while the stored record uses
                    // WEBPAGE_MIME_TYPE.
                    intent.putExtra("mimetype", "multipart/related")
                    mContext.sendBroadcast(intent)
                } .onMain().param(mInfo)
            } catch (e: java.lang.Exception) {
                ToastUtil.show(mContext, "保存网页失败")
                BLog.e(TAG, "Save page failed by exception : " + e.message)
            }
        }

    }
}
