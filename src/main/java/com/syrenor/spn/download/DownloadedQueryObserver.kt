/*
 * Keeps a caller-owned list and its LiveData matching the download item table. initQuery supplies
 * the watched query, and changed picks a branch from which of its added, updated and removed lists
 * are non-empty. Each branch mutates the list inside ThreadPool.serialExecute, copies it to a
 * snapshot, and posts that copy from the UI thread.
 */
package com.syrenor.spn.download

import androidx.lifecycle.MutableLiveData

import com.syrenor.dao.DaoUtils
import com.syrenor.dao.gen.DownloadItemData
import com.syrenor.dao.gen.DownloadItemDataDao
import com.sysatro.busy.Busy
import com.sysatro.chain.Chain

import us.zaltemex.common.utils.ThreadPool

class DownloadedQueryObserver(
    private val tag: String,
    private val downloadArray: MutableList<DownloadItemData>,
    private val downloadItems: MutableLiveData<List<DownloadItemData>>,
    private val clear: () -> Unit,
    private val signleDone: MutableLiveData<DownloadItemData>?
) : DownloadItemDataDao.QueryObserver() {
    /**
     * Descending lastmod puts the most recently modified item first.
     */
    override fun initQuery(): Chain<Any, List<DownloadItemData>> {
        return DaoUtils.getDownloadSession().downloadItemDataDao.queryBuilder()
            .orderDesc(DownloadItemDataDao.Properties.lastmod)
            .cnList()
    }

    override fun changed(
        added: List<DownloadItemData>,
        updated: List<DownloadItemData>,
        removed: List<DownloadItemData>
    ) {
        // With any tag other than "Private", items whose privateStatus() is true are dropped.
        val all = if (tag == "Private") allData else allData.filter { !it.privateStatus() }
        if (all.isNullOrEmpty()) {
            ThreadPool.serialExecute {
                downloadArray.clear()
                // Taken after clearing, so an empty list is posted.
                val snapshot = downloadArray.toList()
                Busy.runOnUiThread { downloadItems.postValue(snapshot) }
            }
            // Runs immediately on the calling thread, so it can run before the queued clear.
            clear()
        } else if (updated.isNotEmpty() && added.isEmpty() && removed.isEmpty()) {
            ThreadPool.serialExecute {
                downloadArray.clear()
                downloadArray.addAll(all)
                val snapshot = downloadArray.toList()
                Busy.runOnUiThread {
                    downloadItems.postValue(snapshot)
                    if(signleDone != null){
                        // report items that succeeded within the last 5 seconds
                        updated.forEach {
                            // E.g. lastResumeTime 3000 ms ago qualifies; 6000 ms ago does not.
                            if(it.status == DownloadItemData.Status.Succeeded &&
                                System.currentTimeMillis() - it.lastResumeTime < 5000) {
                                // Posts unless the held value has the same id; with no held value
                                // or id, it posts anyway. postValue keeps only the latest pending
                                // value, so several hits may collapse to the last.
                                signleDone.value?.id?.let { oldId ->
                                    if(oldId != it.id) {
                                        signleDone.postValue(it)
                                    }
                                } ?: run {
                                    signleDone?.postValue(it)
                                }
                            }
                        }
                    }
                }
            }
        } else if (updated.isEmpty() && added.isNotEmpty() && removed.isEmpty()) {
            ThreadPool.serialExecute {
                downloadArray.clear()
                downloadArray.addAll(all)
                val snapshot = downloadArray.toList()
                Busy.runOnUiThread { downloadItems.postValue(snapshot) }
            }
        } else if (updated.isEmpty() && added.isEmpty() && removed.isNotEmpty()) {
            // Removes matches by equals without re-filtering from allData; finishedFlag turns true
            // for any entry in removed, found or not.
            ThreadPool.serialExecute {
                var finishedFlag = false
                removed.forEach {
                    val i = downloadArray.indexOf(it)
                    if(i != -1){
                        downloadArray.removeAt(i)
                    }
                    finishedFlag = true
                }
                val snapshot = downloadArray.toList()
                Busy.runOnUiThread {
                    if (finishedFlag) downloadItems.postValue(snapshot)
                }
            }
        } else {
            // Mixed changes rebuild the whole list from the filtered data.
            ThreadPool.serialExecute {
                downloadArray.clear()
                downloadArray.addAll(all)
                val snapshot = downloadArray.toList()
                Busy.runOnUiThread { downloadItems.postValue(snapshot) }
            }
        }
    }

}
