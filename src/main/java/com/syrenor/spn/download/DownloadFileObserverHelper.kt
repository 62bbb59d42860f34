/*
 * Factory for DownloadedQueryObserver instances that sync a caller's list and LiveData with the
 * download table.
 */
package com.syrenor.spn.download

import androidx.lifecycle.MutableLiveData

import com.syrenor.dao.gen.DownloadItemData
import com.syrenor.dao.gen.DownloadItemDataDao

class DownloadFileObserverHelper {
    companion object {
        fun buildObserver(
            downloadArray: MutableList<DownloadItemData>,
            downloadItems: MutableLiveData<List<DownloadItemData>>,
            tag : String = "Download",
            clear : ()-> Unit = {},
        ): DownloadItemDataDao.QueryObserver {
            // Passing null for the finished-item LiveData means single completions are never
            // reported.
            return buildDownloadedObserver(downloadArray, downloadItems, null, tag, clear)
        }

        fun buildDownloadedObserver(
            downloadArray: MutableList<DownloadItemData>,
            downloadItems: MutableLiveData<List<DownloadItemData>>,
            signleDone: MutableLiveData<DownloadItemData>?,
            tag: String,
            clear: () -> Unit
        ): DownloadItemDataDao.QueryObserver {
            // Reorders arguments to the constructor's order: tag, list, LiveData, clear callback,
            // then the optional finished-item LiveData.
            return DownloadedQueryObserver(tag, downloadArray, downloadItems, clear, signleDone);
        }
    }
}
