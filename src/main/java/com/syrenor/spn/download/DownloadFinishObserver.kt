package com.syrenor.spn.download

import android.Manifest
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

import com.syrenor.dao.gen.DownloadItemData
import com.syrenor.dao.gen.DownloadItemDataDao
import com.syrenor.spn.Global
import com.syrenor.spn.settings.MainPreference
import com.syrenor.spn.share.MediaStoreHandler
import com.syrenor.spn.utils.file.FileManager
import java.util.Collections

class DownloadFinishObserver : DownloadItemDataDao.DaoObserver() {
    init {
        onAsync()
        onPost()
    }

    // Rows seen unfinished; an update hands a row off only when it turns Succeeded from one of them.
    private val unfinished = Collections.synchronizedSet(HashSet<Long?>())

    override fun update(entities: List<DownloadItemData>) {
        entities.forEach {
            if (it.status != DownloadItemData.Status.Succeeded) {
                unfinished.add(it.id)
            } else if (unfinished.remove(it.id)) {
                downloadComplete(it)
                sendToMediaStore(it)
            }
        }
    }

    override fun insert(entities: List<DownloadItemData>) {
        entities.forEach {
            if (it.status == DownloadItemData.Status.Succeeded) {
                downloadComplete(it)
                sendToMediaStore(it)
            }
        }
    }

    private fun downloadComplete(item: DownloadItemData) {
        val saveFile = item.fileAbsName
        val fileName = item.title
        val url = item.url

        val fileType = FileManager.getExtensionName(fileName)
        MainPreference.hasUnreadDownload = true
        if ("apk" == fileType) {
            FileManager.doOpenFile(Global.getTopActivity() ?: Global.appContext, saveFile)
        }
    }

    private fun sendToMediaStore(item: DownloadItemData) {
        val mimeType = if (item.mimeType.isNullOrEmpty()) {
            FileManager.getFileTypeFromPath(item.fileAbsName)
        } else {
            item.mimeType
        }
        if (!mimeType.isNullOrEmpty() && mimeType.startsWith("video/") &&
            ContextCompat.checkSelfPermission(
                Global.appContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            MediaStoreHandler.getVideoToMediaStoreUri(
                Global.appContext,
                item.fileAbsName,
                item.title ?: "",
                mimeType,
                item.duration.toLong()
            )
        }
    }
}
