/*
 * Serves as the single hub for the download screens, holding three live lists (downloads,
 * playlist, private) that DAO query observers keep filled, and running database and file work on
 * one background looper thread. A task on that thread runs every 5 s: it asks DownloadManager to
 * start queued work and starts merges for grouped items that are waiting to merge. Each query
 * method swaps an observer's query by removing the observer from the DAO, replacing the query and
 * adding it back, so the observer refills its backing array and LiveData. Download entry points
 * first fill in missing parameters from the current browser tab, such as user agent, referer, file
 * name, MIME type and folder, and then hand the request to DownloadHelper. Callers reach the
 * object through instance(), and the init block must finish before anything is posted, because
 * workThreadHandler is lateinit.
 */
package com.syrenor.spn.download

import android.media.MediaMetadataRetriever
import android.os.Handler
import android.text.TextUtils
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import com.syrenor.base.util.StringUtil
import com.syrenor.dao.DaoUtils
import com.syrenor.dao.gen.DownloadItemData
import com.syrenor.dao.gen.DownloadItemDataDao
import com.syrenor.spn.Global
import com.syrenor.spn.UrlUtils
import com.syrenor.spn.download.merge.AutoLoopThread
import com.syrenor.spn.download.merge.MergeFacade
import com.syrenor.spn.download.ui.DownloadParam
import com.syrenor.spn.settings.MainPreference
import com.syrenor.spn.tab.CustomWebView
import com.syrenor.spn.tab.TabController
import com.syrenor.spn.tab.WebNode
import com.syrenor.spn.ui.ToastUtil
import com.syrenor.videoplayer.R
import com.syrenor.videoplayer.utils.NetworkUtils
import com.common.unit.ALog
import com.common.unit.StorageUtils
import com.sysatro.call.asyncThread
import com.sysatro.call.mainThread
import com.sysatro.chain.Flow
import com.sysatro.chain.FlowData
import com.sysatro.cndao.query.WhereCondition
import com.sysatro.observer.CacheData
import com.sysatro.observer.Observable
import com.sysatro.observer.Observer
import com.tx.webkit.MimeTypeMap
import java.io.File
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import kotlin.math.min
import us.zaltemex.common.app.BaseApp
import us.zaltemex.common.utils.LogUtils
import us.zaltemex.common.utils.SystemUtils
import us.zaltemex.common.utils.UIController

class DownloadFileFacade {
    /**
     * Rows for the Download tab, published by downloadObserver, which init builds with
     * downloadArray as its backing list.
     */
    val downloadItems = MutableLiveData<List<DownloadItemData>>()

    /**
     * A copy-on-write list lets the periodic task iterate it on the work thread while the observer
     * replaces its contents; outside code can read it but cannot reassign it.
     */
    var downloadArray = CopyOnWriteArrayList<DownloadItemData>()
        private set
    /**
     * Handed to the downloaded-items observer builder, which posts single items here alongside the
     * full list.
     */
    val newDownloadedItem = MutableLiveData<DownloadItemData>()

    val playListItems = MutableLiveData<List<DownloadItemData>>()
    /**
     * Backing list that playListObserver fills; only playListItems is exposed.
     */
    private var playListArray = CopyOnWriteArrayList<DownloadItemData>()
    val privateItems = MutableLiveData<List<DownloadItemData>>()
    /**
     * Backing list that privateObserver fills; only privateItems is exposed.
     */
    private var privateArray = CopyOnWriteArrayList<DownloadItemData>()

    /**
     * A named looping thread that runs the task set in init at a fixed interval, and whose looper
     * also carries every runnable posted through workThreadHandler.
     */
    private var workThread : AutoLoopThread = AutoLoopThread("bg_download_working")
    /**
     * All database and file work below is posted here, so it runs one task at a time in posting
     * order; tryLoadLocalItem is the one caller that jumps the queue.
     */
    private lateinit var workThreadHandler: Handler

    /**
     * Rebound to a new query by both queryData paths; the DAO pushes results through it into
     * downloadArray and downloadItems.
     */
    lateinit var downloadObserver: DownloadItemDataDao.QueryObserver
        private set
    lateinit var playListObserver: DownloadItemDataDao.QueryObserver
        private set
    lateinit var privateObserver: DownloadItemDataDao.QueryObserver
        private set

    private lateinit var emptyObservable: Observable<Boolean>
    /**
     * Holds a cached string that starts empty; each notification runs the download-tab query
     * through keyObserver.
     */
    private val keyObservable: Observable<String>
    /**
     * A marker index: checkAndFillParameter returns before appending its timestamp suffix when it
     * receives this value, which insertDownload(DownloadParam) passes for local files.
     */
    var insertDownloadIndex = -10000
        private set

    /**
     * Source tag written into every DownloadParam built from a local path in insertDownload and
     * insertDownloadPicture.
     */
    private var insertDownloadSource = "out_from_whatsapp"

    private var testData = mutableListOf<DownloadParam>()

    init {
        // Runs on workThread at each interval and decides whether DownloadManager should start
        // another task and whether any grouped item needs its merge started.
        workThread.setTask {
            val curRunningCount = DownloadManager.curRunningCount()
            // Reads pending rows straight from the database, which can include rows not in
            // downloadArray, such as rows outside the current search filter.
            val pendingDownloads = DaoUtils.getDownloadSession()
                .downloadItemDataDao
                .queryBuilder()
                .where(DownloadItemDataDao.Properties.status.eq(DownloadItemData.Status.Pending.id))
                .list()

            var hasPending = false
            for (item in downloadArray) {
                if (item.getStatus() == DownloadItemData.Status.Pending || item.getStatus() == DownloadItemData.Status.Paused) {
                    hasPending = true
                    break
                }
            }
            // Example: nothing is running, downloadArray has no pending or paused item, and the
            // database holds 2 pending rows, so checkStartNewTask is still called.
            if (hasPending || (curRunningCount == 0 && pendingDownloads.size > 0)) {
                DownloadManager.checkStartNewTask()
            }
            try {
                val pendingMerges = DaoUtils.getDownloadSession()
                    .downloadItemDataDao
                    .queryBuilder()
                    .where(DownloadItemDataDao.Properties.groupStatus.eq(DownloadItemData.Status.Running_Merge.id))
                    .list()
                // Rows whose groupStatus says they are waiting to merge are started only if their
                // own status is Running or Paused, DownloadManager is not running them, and
                // autoMerge is not already set.
                for (task in pendingMerges) {
                    if (task.getStatus() == DownloadItemData.Status.Running || task.getStatus() == DownloadItemData.Status.Paused) {
                        if (!DownloadManager.isRunning(task) && !task.autoMerge) {
                            // The flag is set on this row object before startMerge, so this check
                            // skips the row if the same object is seen again.
                            task.autoMerge = true
                            MergeFacade.startMerge(task)
                        }
                    }
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
        // The thread is started before the Handler is built from its looper; the interval is set
        // in between.
        workThread.start()
        workThread.setInterval(5000L)
        workThreadHandler = Handler(workThread.looper)

        // The download observer gets an empty callback; results reach callers only through
        // downloadArray, downloadItems and newDownloadedItem.
        downloadObserver = DownloadFileObserverHelper.buildDownloadedObserver(downloadArray, downloadItems, newDownloadedItem, "Downloading&Download") {
        }
        playListObserver = DownloadFileObserverHelper.buildObserver(playListArray, playListItems, "PlayList")
        privateObserver = DownloadFileObserverHelper.buildObserver(privateArray, privateItems, "Private")

        // Only delegates to the base addObserver; nothing in this file notifies it.
        emptyObservable = object : Observable<Boolean>() {
            override fun addObserver(observer: Observer<Boolean, *>, f: ((FlowData) -> Unit)?) {
                super.addObserver(observer, f)
            }
        }
        keyObservable = object : Observable<String>() {
            override fun initData(): CacheData<String> {
                return CacheData("")
            }
        }

        // An empty, non-sticky observer delivered on the main thread; it has no effect on state.
        val emptyObserver = Observer<Boolean, Unit> { _: Flow<Unit>, _: Boolean ->
        }
        emptyObserver.sticky = false
        emptyObserver.mainThread()
        emptyObservable.addObserver(emptyObserver)

        // Ignores the notified value and runs the private queryData with an empty key, which
        // resets the download observer to match every title or URL.
        val keyObserver = Observer<String, Unit> { _: Flow<Unit>, _: String ->
            queryData("")
        }
        // Sticky and delivered on an async thread, so the search is set up off the main thread.
        keyObserver.sticky = true
        keyObservable.addObserver(keyObserver.asyncThread())
        // This first notification installs the initial download-tab query as soon as the facade is
        // built.
        keyObservable.notifyObservers("")

        insertDownloadIndex = -10000
        insertDownloadSource = "out_from_whatsapp"
        testData = ArrayList<DownloadParam>()
    }

    // Escapes a value for use inside a quoted SQL literal
    private fun escapeSql(value: String?): String {
        // Doubling each single quote keeps the value inside the surrounding quotes of the raw
        // conditions below; for example, O'Neil becomes O''Neil.
        return value.toString().replace("'", "''")
    }

    /**
     * Normalizes a search key and, on the work thread, repoints downloadObserver at rows whose
     * title or URL contains it, ordered by id ascending.
     */
    private fun queryData(key: String) {
        workThreadHandler!!.post {
            var modifyKey = key
            // The later of the last full-width period and the last full-width comma marks where a
            // typed extension may begin.
            var dotIndex = key.lastIndexOf("。")
            var dotIndex2 = key.lastIndexOf("，")
            dotIndex = Math.max(dotIndex2, dotIndex)

            // Punctuation is converted only when the mark is not at index 0 and is followed by 1
            // to 3 ASCII characters; for example, video。mp4 gives dotIndex 5 and suffix mp4, so
            // the key becomes video.mp4.
            if (dotIndex > 0 && (dotIndex + 1) < key.length) {
                var suffix = key.substring(dotIndex + 1)
                if (!TextUtils.isEmpty(suffix) && suffix.length <= 3 && StringUtil.isAsciiString(suffix)) {
                    modifyKey = "。".toRegex().replace(key, ".")
                    modifyKey = "，".toRegex().replace(modifyKey, ".")
                }
            }
            // This replacement starts from the original key, not modifyKey, so when it applies it
            // takes the place of the punctuation conversion above; for example, a..b becomes a.b.
            if (key.contains("..")) {
                modifyKey = key.replace("..", ".")
            }

            // The observer is removed before its query is swapped and added back afterwards, which
            // makes the DAO run and publish the new query.
            DaoUtils.getDownloadSession().downloadItemDataDao.removeObserver(downloadObserver)
            downloadObserver.query = (DaoUtils.getDownloadSession().downloadItemDataDao.queryBuilder().whereOr(DownloadItemDataDao.Properties.title.like("%$modifyKey%"), DownloadItemDataDao.Properties.url.like("%$modifyKey%")).orderAsc(DownloadItemDataDao.Properties.id).cnList())
            DaoUtils.getDownloadSession().downloadItemDataDao.addObserver(downloadObserver)
        }
    }

    /**
     * Unlike insertDownload, this hands the parameters to DownloadHelper on the caller's thread
     * without checkAndFillParameter.
     */
    fun insertItem(data: DownloadParam) {
        DownloadHelper.insertDownload(BaseApp.getContext(), data)
    }

    fun queryData(key: TabType) {
        queryData(key, OrderType.AddTime)
    }

    /**
     * Rebuilds one tab's observer query on the work thread, using a tab-specific filter on bit
     * flags and the chosen sort order.
     */
    fun queryData(key: TabType, orderType: OrderType) {
        workThreadHandler!!.post {
            val observer: DownloadItemDataDao.QueryObserver = when (key) {
                TabType.Download -> {
                    downloadObserver
                }

                TabType.PlayList -> {
                    playListObserver
                }

                TabType.Private -> {
                    privateObserver
                }
            }
            val exBuilder = DaoUtils.getDownloadSession().downloadItemDataDao.queryBuilder()
            // The raw conditions test bits of accessFlag with &: the Download tab needs the
            // private bit clear, a negative sourceFlag and groupType 0; PlayList needs the
            // playlist bit set and the private bit clear; Private needs only the private bit set.
            val condition: WhereCondition = when (key) {
                TabType.Download -> {
                    WhereCondition.PropertyCondition(
                        DownloadItemDataDao.Properties.accessFlag,
                        "& ${DownloadItemData.AccessFlag.PrivateYes} = 0"
                    ).and(
                        WhereCondition.PropertyCondition(
                            DownloadItemDataDao.Properties.sourceFlag,
                            " < 0 "
                        ).and(
                            WhereCondition.PropertyCondition(
                                DownloadItemDataDao.Properties.groupType,
                                " = 0 "
                            )
                        )
                    )
                }

                TabType.PlayList -> {
                    WhereCondition.PropertyCondition(
                        DownloadItemDataDao.Properties.accessFlag, "& ${DownloadItemData.AccessFlag.PlaylistYes} > 0"
                    ).and(
                        WhereCondition.PropertyCondition(DownloadItemDataDao.Properties.accessFlag, "& ${DownloadItemData.AccessFlag.PrivateYes} = 0")
                    )
                }

                TabType.Private -> {
                    WhereCondition.PropertyCondition(
                        DownloadItemDataDao.Properties.accessFlag, "& ${DownloadItemData.AccessFlag.PrivateYes} > 0"
                    )
                }
            }
            // Name orders sort by title; any other order (AddTime) sorts newest first by id for
            // Download, by addPlaylistTime for PlayList and by addPrivateTime for Private.
            when (orderType) {
                OrderType.NameA2Z -> {
                    exBuilder.orderAsc(DownloadItemDataDao.Properties.title)
                }

                OrderType.NameZ2A -> {
                    exBuilder.orderDesc(DownloadItemDataDao.Properties.title)
                }

                else -> {
                    if (key == TabType.Download) {
                        exBuilder.orderDesc(DownloadItemDataDao.Properties.id)
                    } else if (key == TabType.PlayList) {
                        exBuilder.orderDesc(DownloadItemDataDao.Properties.addPlaylistTime)
                    } else if (key == TabType.Private) {
                        exBuilder.orderDesc(DownloadItemDataDao.Properties.addPrivateTime)
                    }
                }
            }
            if (observer != null) {
                // The remove, swap and add sequence is the same as in the private queryData, so
                // the DAO re-emits through the chosen observer.
                DaoUtils.getDownloadSession().downloadItemDataDao.removeObserver(observer)
                observer.query = exBuilder.where(condition).cnList()
                DaoUtils.getDownloadSession().downloadItemDataDao.addObserver(observer)
            }
        }
    }

    /**
     * Returns early when the flag already matches; otherwise it stamps addPlaylistTime, which the
     * PlayList AddTime order uses, and writes the row synchronously on the caller's thread.
     */
    fun changeDownloadItemPlaylistStatus(item: DownloadItemData, enabled: Boolean) {
        if (item.playListStatus() == enabled) {
            return
        }
        item.setPlayListStatus(enabled)
        item.setAddPlaylistTime(System.currentTimeMillis())
        DaoUtils.getDownloadSession().downloadItemDataDao.update(item)
    }

    /**
     * Returns early when the flag already matches; the rest runs on the work thread. Turning the
     * flag on here moves no file, while turning it off first tries to move the file back out of a
     * .private folder.
     */
    fun changeDownloadItemPrivateStatus(item: DownloadItemData, enabled: Boolean) {
        var res = -100
        if (item.privateStatus() == enabled) {
            return
        }
        workThreadHandler!!.post {
            if (!enabled) {
                //revert
                val nonPrivateParentFolder = item.getParentFolder()!!
                // Example: a parent of /sdcard/Download/.private becomes /sdcard/Download, and the
                // file is renamed there; the stored folder changes and the new path is
                // media-scanned only if the rename succeeds.
                if (nonPrivateParentFolder.contains(".private")) {
                    val originParentFolder =
                        nonPrivateParentFolder.replace("${File.separator}.private", "")
                    val originDestFile = File(originParentFolder, item.getTitle())
                    val nonPrivateFile = File(nonPrivateParentFolder, item.getTitle())
                    if (nonPrivateFile.exists()) {
                        if (nonPrivateFile.renameTo(originDestFile)) {
                            item.setParentFolder(originParentFolder)
                            DownloadManager.scanFile(originDestFile.absolutePath)
                        }
                    }
                }
            }
            // Flag and time are written even when the file could not be moved, so the row then
            // keeps its .private folder.
            item.setPrivateStatus(enabled)
            item.setAddPrivateTime(System.currentTimeMillis())
            res = DaoUtils.getDownloadSession().downloadItemDataDao.update(item)
        }
    }

    /**
     * Looks the item up by the folder and file name taken from its absolute path, on the caller's
     * thread; any exception from the query returns null.
     */
    fun queryDownloadItem(item: DownloadItemData): DownloadItemData? {
        val file = File(item.getFileAbsName())
        val parentFolder = file.parent
        val title = file.name
        try {
            val dbItem = DaoUtils.getDownloadSession()
                .downloadItemDataDao
                .queryBuilder()
                .where(
                    WhereCondition.PropertyCondition(
                        DownloadItemDataDao.Properties.parentFolder, " ='${escapeSql(parentFolder)}'"
                    ).and(
                        WhereCondition.PropertyCondition(
                            DownloadItemDataDao.Properties.title,
                            " ='${escapeSql(title)}'"
                        )
                    )
                ).build().unique()
            return dbItem
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * True when at least one row has exactly this title in any folder; a query exception gives
     * false.
     */
    fun queryDownloadedItemsByName(name: String): Boolean {
        try {
            val dbItems = DaoUtils.getDownloadSession()
                .downloadItemDataDao
                .queryBuilder()
                .where(
                    WhereCondition.PropertyCondition(
                        DownloadItemDataDao.Properties.title,
                        " ='${escapeSql(name)}'"
                    )
                ).build().list()
            return dbItems?.isNotEmpty() == true
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Returns every row whose URL equals urlString exactly; a query exception gives null, which
     * differs from an empty list for no match.
     */
    fun queryDownloadedItems(urlString: String): List<DownloadItemData>? {
        try {
            val dbItems = DaoUtils.getDownloadSession()
                .downloadItemDataDao
                .queryBuilder()
                .where(
                    WhereCondition.PropertyCondition(
                        DownloadItemDataDao.Properties.url,
                        " ='${escapeSql(urlString)}'"
                    )
                ).build().list()
            return dbItems
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Rows with sourceFlag 1 are those that addSpecialDownloadItemToPlaylist or
     * addSpecialDownloadItemToPrivate saved; for them the stored row is found by path and deleted
     * along with its task. Other items delete the file at parentFolder/title and then remove the
     * task.
     */
    fun deleteDownloadItem(item: DownloadItemData) {
        if (item.getSourceFlag() == 1) {
            workThreadHandler!!.post {
                val file = File(item.getFileAbsName())
                val parentFolder = file.parent
                val title = file.name
                var dbItem: DownloadItemData? = null
                try {
                    dbItem = DaoUtils.getDownloadSession()
                        .downloadItemDataDao
                        .queryBuilder()
                        .where(
                            WhereCondition.PropertyCondition(
                                DownloadItemDataDao.Properties.parentFolder,
                                " ='${escapeSql(parentFolder)}'"
                            ).and(
                                WhereCondition.PropertyCondition(
                                    DownloadItemDataDao.Properties.title,
                                    " ='${escapeSql(title)}'"
                                )
                            )
                        ).build().unique()
                } catch (e: java.lang.Exception) {
                }
                // A lookup that threw leaves dbItem null, so only the file below is deleted.
                if (dbItem != null && dbItem != null) {
                    try {
                        DaoUtils.getDownloadSession().downloadItemDataDao.delete(dbItem)
                        DownloadManager.removeTask(mutableListOf(dbItem), true)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
                // The file is deleted after the database work, and a media scan follows so the
                // system index drops it.
                if (file.exists()) {
                    file.delete()
                    DownloadManager.scanFile(item)
                }
            }
        } else {
            workThreadHandler!!.post {
                val parentFolder = item.getParentFolder()
                val title = item.getTitle()
                val file = File(parentFolder, title)
                if (file.exists()) {
                    file.delete()
                    DownloadManager.scanFile(item)
                }
                try {
                    DownloadManager.removeTask(mutableListOf(item), true)
                } catch (e: java.lang.Exception) {
                }
            }
        }
    }

    /**
     * The callback receives only error codes: 400, on the caller's thread, when the part before
     * the first dot is empty (for example .mp4), and 401, on the work thread, when the target name
     * already exists in the same folder. A successful rename does not invoke it.
     */
    fun renameDownloadItem(item: DownloadItemData, newNameInput: String, callback: (Int) -> Unit) {
        var newName = newNameInput;
        // The first dot is used, so for a.b.mp4 the checked stem is a.
        var dotIndex = newName.indexOf(".")
        val newNameNoExtension = if (dotIndex >= 0) newName.substring(0, dotIndex) else newName
        if (newNameNoExtension.isEmpty()) {
            callback.invoke(400)
            return
        }
        if (item.getSourceFlag() == 1) {
            workThreadHandler!!.post {
                val parentFolder = item.getParentFolder()
                val title = item.getTitle()
                val file = File(parentFolder, title)
                val destPath = File(parentFolder, newName)
                if (destPath.exists()) {
                    callback.invoke(401)
                    return@post
                }
                // For sourceFlag 1 items the stored row is found by the old folder and title and
                // updated before the file is renamed, and it is updated even when the file is
                // absent.
                val dbItem = DaoUtils.getDownloadSession()
                    .downloadItemDataDao
                    .queryBuilder()
                    .where(
                        WhereCondition.PropertyCondition(
                            DownloadItemDataDao.Properties.parentFolder,
                            " ='${escapeSql(parentFolder)}'"
                        ).and(
                            WhereCondition.PropertyCondition(
                                DownloadItemDataDao.Properties.title,
                                " ='${escapeSql(title)}'"
                            )
                        )
                    ).build().unique()
                if (dbItem != null) {
                    dbItem.setParentFolder(parentFolder)
                    dbItem.setTitle(newName)
                    DaoUtils.getDownloadSession().downloadItemDataDao.update(dbItem)
                } else {
                    item.setTitle(newName)
                    item.setParentFolder(parentFolder)
                    try {
                        DaoUtils.getDownloadSession().downloadItemDataDao.update(item)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
                if (file.exists()) {
                    file.renameTo(destPath)
                    StorageUtils.scanFile(BaseApp.getContext(), destPath.absolutePath)
                }
            }
        } else {
            workThreadHandler!!.post {
                val parentFolder = item.getParentFolder()
                val title = item.getTitle()
                val file = File(parentFolder, title)
                val destPath = File(parentFolder, newName)
                if (destPath.exists()) {
                    callback.invoke(401)
                    return@post
                }
                // For other items the title is written to the database only when the file exists
                // and has been renamed.
                if (file.exists()) {
                    file.renameTo(destPath)
                    StorageUtils.scanFile(BaseApp.getContext(), destPath.absolutePath)
                    item.setTitle(newName)
                    DaoUtils.getDownloadSession().downloadItemDataDao.update(item)
                }
            }
        }
    }

    /**
     * On the work thread, marks the file at the item's path as in the playlist: an existing row is
     * updated, and otherwise the item is saved as a new row with sourceFlag 1. A non-negative
     * sourceFlag keeps that row out of the Download tab query.
     */
    fun addSpecialDownloadItemToPlaylist(item: DownloadItemData) {
        workThreadHandler!!.post {
            val file = File(item.getFileAbsName())
            val parentFolder = file.parent
            val title = file.name
            val dbItem = DaoUtils.getDownloadSession()
                .downloadItemDataDao
                .queryBuilder()
                .where(
                    WhereCondition.PropertyCondition(
                        DownloadItemDataDao.Properties.parentFolder,
                        " ='${escapeSql(parentFolder)}'"
                    ).and(
                        WhereCondition.PropertyCondition(
                            DownloadItemDataDao.Properties.title,
                            " ='${escapeSql(title)}'"
                        )
                    )
                ).build().unique()
            if (dbItem != null) {
                dbItem.setAddPlaylistTime(System.currentTimeMillis())
                dbItem.setParentFolder(parentFolder)
                dbItem.setPlayListStatus(true)
                DaoUtils.getDownloadSession().downloadItemDataDao.update(dbItem)
            } else {
                item.setAddPlaylistTime(System.currentTimeMillis())
                item.setParentFolder(parentFolder)
                item.setSourceFlag(1)
                item.setPlayListStatus(true)
                DaoUtils.getDownloadSession().downloadItemDataDao.save(item)
            }
        }
    }

    /**
     * On the work thread, moves the file into a hidden .private subfolder of its parent, for
     * example /x/a.mp4 to /x/.private/a.mp4, and then marks the matching row private or saves the
     * item as a new sourceFlag 1 row.
     */
    fun addSpecialDownloadItemToPrivate(item: DownloadItemData) {
        workThreadHandler!!.post {
            val file = File(item.getFileAbsName())
            val parentFolder = file.parent
            val title = file.name
            val privateFolder = "$parentFolder${File.separator}.private"

            var isPrivate = false
            // Files already under a .private folder are not moved again; isPrivate stays true only
            // if the rename succeeded.
            if (!parentFolder.contains(".private")) {
                var destPath = File(privateFolder, title)
                val dirFile = File(privateFolder)
                if (file.exists()) {
                    if (!dirFile.exists()) {
                        dirFile.mkdirs()
                    }
                    isPrivate = file.renameTo(destPath)
                }
            }

            val dbItem: DownloadItemData?
            try {
                // The lookup uses the original folder, because rows are stored under the location
                // the file had before this move.
                dbItem = DaoUtils.getDownloadSession()
                    .downloadItemDataDao
                    .queryBuilder()
                    .where(
                        WhereCondition.PropertyCondition(
                            DownloadItemDataDao.Properties.parentFolder,
                            " ='${escapeSql(parentFolder)}'"
                        ).and(
                            WhereCondition.PropertyCondition(
                                DownloadItemDataDao.Properties.title,
                                " ='${escapeSql(title)}'"
                            )
                        )
                    ).build().unique()
            } catch (e: java.lang.Exception) {
                // If the lookup throws, the posted task ends here, after any file move above, with
                // no database change.
                return@post
            }

            if (dbItem != null) {
                dbItem.setAddPrivateTime(System.currentTimeMillis())
                if (isPrivate) {
                    dbItem.setParentFolder(privateFolder)
                    // The old path is scanned so the media index drops the file's previous
                    // location.
                    DownloadManager.scanFile(file.absolutePath)
                } else {
                    dbItem.setParentFolder(parentFolder)
                }
                dbItem.setPrivateStatus(true)

                DaoUtils.getDownloadSession().downloadItemDataDao.update(dbItem)
            } else {
                item.setAddPrivateTime(System.currentTimeMillis())
                if (isPrivate) {
                    item.setParentFolder(privateFolder)
                    DownloadManager.scanFile(file.absolutePath)
                } else {
                    item.setParentFolder(parentFolder)
                }
                item.setSourceFlag(1)
                item.setPrivateStatus(true)

                DaoUtils.getDownloadSession().downloadItemDataDao.save(item)
            }
        }
    }

    /**
     * Time of the last start toast; it is written on the work thread, and start requests within
     * 1000 ms of it show no new toast.
     */
    @Volatile
    var startDownloadTimer: Long = 0

    /**
     * Emoji in the file name are replaced on the caller's thread; filling, the throttled toast and
     * the download request follow on the work thread. Example: two calls 300 ms apart show one
     * toast.
     */
    fun startDownload(dp: DownloadParam, index: Int) {
        val filterEmojiName = StringUtil.replaceEmoji(dp.getFileName(), '_')
        dp.setFileName(filterEmojiName)
        workThreadHandler.post {
            ALog.e("201125s-DownloadFileFacade-startDownload-post->")
            checkAndFillParameter(dp, index)
            if (System.currentTimeMillis() - startDownloadTimer > 1000) {
                startDownloadTimer = System.currentTimeMillis()
                UIController.getInstance().runOnUI {
                    Toast.makeText(
                        BaseApp.getContext(),
                        BaseApp.getContext().resources.getString(R.string.download_start),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            }
            DownloadHelper.requestDownloadSync(BaseApp.getContext(), dp)
        }
    }

    /**
     * Builds a DownloadParam from a local media path, with url, cover and referer all set to the
     * path, and queues it through insertDownload. A null or missing path stops here without any
     * effect.
     */
    fun insertDownload(s: String?) {
        try {
            val file = File(s)
            if (!file.exists()) {
                return
            }
            val dp = DownloadParam().setUrl(s!!).setCover(s).setFileName(file.name)
                .setShowConfirmDialog(true).setSource(insertDownloadSource).setSrcUrl("")
                .setFileSize(file.length()).setReferer(s)

            val mediaMetadataRetriever = MediaMetadataRetriever()
            mediaMetadataRetriever.setDataSource(s)

            // Each metadata read has its own try, so a key the file lacks leaves only that field
            // unset.
            try {
                val duration =
                    mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                        .toLong()

                dp.setDurationValue(duration)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

            try {
                var width =
                    mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                        .toInt()
                var height =
                    mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                        .toInt()
                // The resolution label uses the shorter side, so 1920x1080 becomes 1080p for
                // either orientation.
                val resolution = min(width, height).toString() + "p"
                dp.setResolution(resolution)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

            try {
                val mimeType =
                    mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
                dp.setMimeType(mimeType)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            mediaMetadataRetriever.release()
            insertDownload(dp)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Like insertDownload(String) but for pictures: no metadata is read, and the MIME type is
     * built from the path's ending.
     */
    fun insertDownloadPicture(s: String?) {
        try {
            val file = File(s)
            if (!file.exists()) {
                return
            }
            val dp = DownloadParam().setUrl(s!!).setCover(s).setFileName(file.name)
                .setShowConfirmDialog(true).setSource(insertDownloadSource).setSrcUrl("")
                .setFileSize(file.length()).setReferer(s)
            val extensionName = s.substring(s.lastIndexOf("."))
            dp.setMimeType(extensionName + "/*")
            insertDownload(dp)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Passing insertDownloadIndex makes checkAndFillParameter skip the timestamp suffix. The toast
     * timer is refreshed without a toast, so a startDownload within the next second also shows
     * none.
     */
    fun insertDownload(dp: DownloadParam) {
        workThreadHandler!!.post {
            checkAndFillParameter(dp, insertDownloadIndex)
            if (System.currentTimeMillis() - startDownloadTimer > 1000) {
                startDownloadTimer = System.currentTimeMillis()
            }
            DownloadHelper.insertDownload(BaseApp.getContext(), dp)
        }
    }

    /**
     * All parameters are filled with 1-based indices in one work-thread task, one throttled toast
     * is shown, and the whole list goes to DownloadHelper in a single call.
     */
    fun startGroupDownload(dps: List<DownloadParam>) {
        workThreadHandler!!.post {
            dps.forEachIndexed { index, downloadParam ->
                val filterEmojiName = StringUtil.replaceEmoji(downloadParam.getFileName(), '_')
                downloadParam.setFileName(filterEmojiName)
                checkAndFillParameter(downloadParam, index + 1)
            }
            if (System.currentTimeMillis() - startDownloadTimer > 1000) {
                startDownloadTimer = System.currentTimeMillis()
                UIController.getInstance().runOnUI {
                    Toast.makeText(
                        BaseApp.getContext(),
                        BaseApp.getContext().resources.getString(R.string.download_start),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            }
            DownloadHelper.requestDownloadsSync(BaseApp.getContext(), dps)
        }
    }

    /**
     * Fills missing download fields in place from the current tab and defaults, cleans the file
     * name, and, unless index is the insert marker, makes it unique with a timestamp and index.
     */
    private fun checkAndFillParameter(param: DownloadParam, index: Int) {
        var ua = ""
        // When a tab exists, srcUrl, referer and codecs are overwritten from it; this replaces,
        // for example, the path that insertDownload set as referer.
        TabController.currentTab?.let { tab ->
            try {
                val node = tab?.curNode

                var webView: CustomWebView? = null
                // The user agent is read only from a WebNode's WebView; for other nodes it stays
                // empty here and the default below applies.
                if (node is WebNode) {
                    webView = node.getWebView()
                }
                webView?.let { webView ->
                    ua = if (webView != null && webView!!.getSettings() != null) {
                        webView!!.getSettings().userAgentString
                    } else {
                        ""
                    }
                }
                val srcUrl = tab.curUrl
                ALog.e("201125s-DownloadFileFacade-checkAndFillParameter-ua->${ua}")
                param.setSrcUrl(srcUrl).setUserAgent(ua).setReferer(srcUrl ?: "")
                    .setCodecs(tab.responseCodec)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
        var fileName = param.getFileName()
        // A blank name becomes a UUID; an extension is added only when the download URL differs
        // from the page URL (ignoring case), otherwise the bare UUID is kept.
        if (fileName.isNullOrBlank()) {
            fileName = SystemUtils.getUUID()
            if (!param.getUrl().equals(param.getSrcUrl(), true)) {
                var end: String?
                if (param.getMimeType() == "audio/mp4") {
                    end = "m4a"
                } else {
                    end = MimeTypeMap.getFileExtensionFromUrl(param.getUrl())
                    LogUtils.d("hjy-fab", "getFileExtensionFromUrl: ${end}")
                    // The fallback chain is: from the URL; if that is empty or php, from the MIME
                    // type; then from the MIME type with parameters removed (video/mp4; codecs=x
                    // becomes video/mp4, also stored back on param); and finally
                    // UrlUtils.guessDownloadFileType.
                    if (end.isNullOrEmpty() || end == "php") {
                        end = MimeTypeMap.getSingleton()
                            .getExtensionFromMimeType(param.getMimeType())
                        LogUtils.d("hjy-fab", "getExtensionFromMimeType1: ${end}")
                        if (end.isNullOrEmpty()) {
                            if (param.getMimeType().contains(';')) {
                                param.setMimeType(param.getMimeType().substring(0, param.getMimeType().indexOf(';')))
                                end = MimeTypeMap.getSingleton()
                                    .getExtensionFromMimeType(param.getMimeType())
                                LogUtils.d("hjy-fab", "getExtensionFromMimeType2: ${end}")
                            }
                            if (end.isNullOrEmpty()) {
                                end = UrlUtils.guessDownloadFileType(param.getUrl())
                                LogUtils.d("hjy-fab", "guessDownloadFileType: ${end}")
                            }
                        }
                    }
                }
                fileName = "${fileName}.${end}"
                LogUtils.d("hjy-fab", "checkAndFillParameter: fileName = ${fileName}")
            }
        }
        // Names longer than 74 characters keep their first 70 characters, followed by
        // StringUtil.getFileSuffix of the full name.
        if (fileName.length > 74) {
            fileName = fileName.substring(0, 70) + StringUtil.getFileSuffix(fileName)
        }
        val regex = "[\\s\\\\/:\\*\\?\\\"<>\\|'#\\']" //不带.
        val p: Pattern = Pattern.compile(regex)
        val m = p.matcher(fileName)
        // Whitespace, slashes, colon, asterisk, question mark, quotes, angle brackets, pipe and
        // hash become underscores while dots stay; for example, my clip?.mp4 becomes my_clip_.mp4.
        fileName = m.replaceAll("_")

        param.setFileName(fileName)

        if (param.getUserAgent().isNullOrEmpty()) {
            param.setUserAgent("Mozilla/5.0 (Linux; Android 9; SM-N9500 Build/PPR1.180610.011; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/81.0.4044.145 Mobile Safari/537.36")
        }
        if (param.getMimeType().isNullOrEmpty()) {
            param.setMimeType("video/*")
        }
        if (param.getParentFolder().isNullOrEmpty()) {
            param.setParentFileFolder(MainPreference.getDefaultDownloadDir())
        }
        // A missing caller is set to "webpage".
        if (param.getCaller().isNullOrEmpty()) {
            param.setCaller("webpage")
        }
        // This return comes after every default is filled, so inserted local files get defaults
        // but keep their own name.
        if (index == insertDownloadIndex) {
            return
        }
        val file = File(param.getParentFolder(), param.getFileName())
        val name = file.nameWithoutExtension
        val ext = file.extension
        val time = getDownloadStampDescription()
        // fileDesc already starts with an underscore, so clip.mp4 with index 3 becomes
        // clip__<stamp>_03.mp4; %02d pads 3 to 03 and leaves 12 as 12.
        val fileDesc = String.format("_%s_%02d", time, index)

        param.setFileName("${name}_${fileDesc}.${ext}")
    }

    /**
     * Uses a new formatter on each call in local time; the stamp goes down to milliseconds, which
     * keeps names apart for downloads started in the same second.
     */
    fun getDownloadStampDescription(): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd_HH_mm_ss_SSS")
        return sdf.format(Date())
    }

    /**
     * Items with caller torrent are ignored. A Running item is paused unless it is a group task
     * already merging, a Pending item is paused, and Paused or any other status is left alone.
     */
    fun pauseDownloading(data: DownloadItemData) {
        if (data.getCaller() == "torrent") {
            return
        }
        if (data.getStatus() == DownloadItemData.Status.Running) {
            if (!(data.isGroupTask() && data.getGroupStatus() == DownloadItemData.Status.Running_Merge.id)) {
                DownloadManager.pause(data)
            }
        } else if (data.getStatus() != DownloadItemData.Status.Paused) {
            if (data.getStatus() == DownloadItemData.Status.Pending) {
                DownloadManager.pause(data)
            } else if (data.getStatus() == DownloadItemData.Status.Failed) {
            }
        }
    }

    fun pauseDownloading(data: List<DownloadItemData>) {
        // The batch runs on the work thread, one item after another in list order.
        workThreadHandler?.post {
            try {
                data.forEach {
                    pauseDownloading(it)
                }
            } catch (e: Exception) {
                pauseDownloading(data)
            }
        }
    }

    /**
     * Items with caller torrent are ignored. Paused or Failed items restart only when the network
     * is connected; otherwise a toast is shown and nothing else happens.
     */
    fun resumeDownloading(data: DownloadItemData) {
        if (data.getCaller() == "torrent") {
            return
        }
        if (data.getStatus() != DownloadItemData.Status.Running) {
            if (data.getStatus() == DownloadItemData.Status.Paused || data.getStatus() == DownloadItemData.Status.Failed) {
                if (!NetworkUtils.isNetworkConnected(Global.appContext)) {
                    val msg = Global.appContext.getString(R.string.youtube_analy_net_error)
                    ToastUtil.show(Global.appContext, msg)
                    return
                }
                DownloadManager.restartDownload(data)
            } else if (data.getStatus() == DownloadItemData.Status.Pending) {

                DownloadManager.pause(data)
            }
        }
    }

    /**
     * Skips Succeeded items and orders the rest by most recent lastDownloadTime first. One item is
     * resumed every 500 ms, so three items resume at about 500, 1000 and 1500 ms.
     */
    fun resumeDownloading(data: List<DownloadItemData>) {
        workThreadHandler?.post {
            try {
                val tempList = mutableListOf<DownloadItemData>()
                data.forEach {
                    if (it.getStatus() != DownloadItemData.Status.Succeeded) {
                        tempList.add(it)
                    }
                }
                if (tempList.size > 1) {
                    tempList.sortByDescending { it.getLastDownloadTime() }
                }
                // RxJava's interval emits on its computation scheduler, so each resumeDownloading
                // call runs there, not on the work thread.
                io.reactivex.Observable.interval(500L, TimeUnit.MILLISECONDS).take(tempList.size.toLong())
                    .map {
                        tempList[it.toInt()]
                    }.subscribe {
                        resumeDownloading(it)
                    }
            } catch (e: java.lang.Exception) {
                resumeDownloading(data)
            }
        }
    }

    /**
     * Posted to the front of the work queue so it runs ahead of tasks already waiting. The
     * callback runs on the UI thread with the stored row for the item's path, or with the item
     * itself when there is none; if the query throws, the callback is not called.
     */
    fun tryLoadLocalItem(item: DownloadItemData, newDataCallback: (DownloadItemData) -> Unit) {
        workThreadHandler!!.postAtFrontOfQueue {
            try {
                val file = File(item.getFileAbsName())
                val parentFolder = file.parent
                val title = file.name
                val dbItem = DaoUtils.getDownloadSession()
                    .downloadItemDataDao
                    .queryBuilder()
                    .where(
                        WhereCondition.PropertyCondition(
                            DownloadItemDataDao.Properties.parentFolder,
                            " ='${escapeSql(parentFolder)}'"
                        ).and(
                            WhereCondition.PropertyCondition(
                                DownloadItemDataDao.Properties.title,
                                " ='${escapeSql(title)}'"
                            )
                        )
                    ).build().unique()
                UIController.getInstance().runOnUI {
                    if (dbItem != null) {
                        newDataCallback.invoke(dbItem)
                    } else {
                        newDataCallback.invoke(item)
                    }
                }
            } catch (e: java.lang.Exception) {
            }
        }
    }

    fun checkDownloadUrlSupported(strUrl: String, callback: (String) -> Unit) {
        workThreadHandler!!.post {
            if (strUrl.startsWith("http")) {
                if (strUrl!!.startsWith("https://www.youtube.com/watch?v=") || strUrl!!.startsWith("https://m.youtube.com/watch?v=") || strUrl.startsWith(
                        "https://youtu.be"
                    )
                ) {
                    callback.invoke("video/*")
                    LogUtils.d("hjy-fab", "checkDownloadUrlSupported: ytb")
                    return@post
                }
                // Reading contentType opens the connection, which blocks the work thread and
                // delays other posted tasks; the connect timeout is 10 s. Any failure gives an
                // empty string.
                try {
                    val url = URL(strUrl)
                    val connection = url.openConnection()
                    connection.connectTimeout = 10000
                    val contentType = connection.contentType

                    if (contentType == null) {
                        callback.invoke("")
                        LogUtils.d("hjy-fab", "checkDownloadUrlSupported: null0")
                        return@post
                    }
                    LogUtils.d("hjy-fab", "contentType: ${contentType}")
                    val fromUrl =
                        MimeTypeMap.getFileExtensionFromUrl(strUrl)
                    if (!fromUrl.isNullOrEmpty() && !contentType.substringBefore(';').trim().equals("text/html", true)) {
                        callback.invoke(contentType)
                        LogUtils.d(
                            "hjy-fab",
                            "checkDownloadUrlSupported: FromUrl: ${contentType}"
                        )
                    } else {
                        val fromMimeType =
                            MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType)
                        // Otherwise accepted when the full type maps to an extension and is not
                        // exactly text/html.
                        if (!fromMimeType.isNullOrEmpty() && contentType != "text/html") {
                            callback.invoke(contentType)
                            LogUtils.d(
                                "hjy-fab",
                                "checkDownloadUrlSupported: FromMimeType: ${contentType}"
                            )
                        } else {
                            // Any remaining type with parameters is rejected, audio/mp4 is
                            // accepted, and every other type is rejected.
                            if (contentType!!.contains(';')) {
                                callback.invoke("")
                                LogUtils.d(
                                    "hjy-fab",
                                    "checkDownloadUrlSupported: null1: ${contentType}"
                                )
                            } else if (contentType == "audio/mp4") {
                                callback.invoke(contentType);
                                LogUtils.d("hjy-fab", "checkDownloadUrlSupported: audio/mp4")
                            } else {
                                callback.invoke("")
                                LogUtils.d("hjy-fab", "checkDownloadUrlSupported: null2")
                            }
                        }
                    }
                } catch (ex: java.lang.Exception) {
                    callback.invoke("")
                    LogUtils.d("hjy-fab", "checkDownloadUrlSupported: null3")
                }
            } else {
                callback.invoke("")
                LogUtils.d("hjy-fab", "checkDownloadUrlSupported: null4")
            }
        }
    }

    /**
     * Chooses which observer and filter queryData(TabType, OrderType) uses; toString returns the
     * tag name.
     */
    sealed class TabType(private val id: Int, private val tagName: String) {
        override fun toString(): String {
            return tagName
        }

        object Download : TabType(1, "Download")
        object PlayList : TabType(2, "PlayList")
        object Private : TabType(4, "Private")
    }

    sealed class OrderType(val id: Int, private val tagName: String) {
        override fun toString(): String {
            return tagName
        }

        object NameA2Z : OrderType(1, "NameA2Z")
        object NameZ2A : OrderType(2, "NameZ2A")
        object AddTime : OrderType(4, "AddTime")

        /**
         * Maps a stored id back to an order; 1 and 2 give the name orders, and any other id, such
         * as 4 or an unknown 7, gives AddTime.
         */
        companion object {
            fun create(id: Int): OrderType {
                if (id == NameA2Z.id) {
                    return NameA2Z
                } else if (id == NameZ2A.id) {
                    return NameZ2A
                }
                return AddTime
            }
        }
    }

    companion object {
        /**
         * Created on first use and kept for the life of the process.
         */
        private var instance: DownloadFileFacade? = null

        /**
         * Synchronized, so concurrent first callers still create only one facade; getInstance is
         * private and is reached only through this method.
         */
        @Synchronized
        fun instance(): DownloadFileFacade {
            return getInstance()
        }

        private fun getInstance(): DownloadFileFacade {
            if (instance == null) {
                instance = DownloadFileFacade()
            }
            return instance!!
        }
    }
}
