/*
 * Runs the app's download queue by linking stored DownloadItemData rows to OkDownload. Rows move
 * between Pending, Running, Paused, Succeeded and Failed through the public calls here, and each
 * status change is written back to the DAO. checkStartNewTask fills free slots with the oldest
 * Pending rows. The running-row observer refills slots whenever a Running row leaves its query.
 * Single files live in mRunningTaskMap, while M3U8 segment sets and grouped downloads move into
 * mRunningContextTaskMap. Both maps are keyed by row id and guarded by locking mRunningTaskMap.
 */
package com.syrenor.spn.download

import android.text.TextUtils
import androidx.collection.LongSparseArray
import com.syrenor.base.BLog
import com.syrenor.base.crypto.FileUtil
import com.syrenor.dao.DaoUtils
import com.syrenor.dao.gen.DownloadItemData
import com.syrenor.dao.gen.DownloadItemData.Status
import com.syrenor.dao.gen.DownloadItemDataDao
import com.syrenor.dao.gen.DownloadItemDataDao.Properties
import com.syrenor.spn.Global
import com.syrenor.spn.download.listener.GlobalDownloaderListener
import com.syrenor.spn.download.listener.HDVideoContextListener
import com.syrenor.spn.download.listener.M3U8ContextListener
import com.syrenor.spn.download.ui.DownloadParam
import com.syrenor.spn.utils.file.FileManager
import com.common.unit.StorageUtils
import com.sysatro.busy.Busy
import com.sysatro.chain.Chain
import com.sysatro.chain.Flow
import com.sysatro.cndao.query.WhereCondition
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.iheartradio.m3u8.Encoding
import com.iheartradio.m3u8.Format
import com.iheartradio.m3u8.ParsingMode
import com.iheartradio.m3u8.PlaylistParser
import com.iheartradio.m3u8.data.MasterPlaylist
import com.iheartradio.m3u8.data.MediaPlaylist
import com.iheartradio.m3u8.data.Playlist
import com.liulishuo.okdownload.DownloadContext
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.OkDownload
import com.liulishuo.okdownload.SpeedCalculator
import com.liulishuo.okdownload.core.IdentifiedTask
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.connection.DownloadOkHttp3Connection
import com.liulishuo.okdownload.core.dispatcher.DownloadDispatcher
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend
import java.io.File
import java.io.FileInputStream
import java.net.URL
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import us.zaltemex.common.app.BaseApp
import us.zaltemex.common.utils.SPUtil

/**
 * A singleton, so its init block runs once when the object is first used. All slot bookkeeping is
 * shared through its two maps.
 */
object DownloadManager {
    /**
     * The cap that curRunningCount is compared against. It defaults to 3 and is refreshed from the
     * "KEY_SETTING_MAX_DOWNLOAD_NUM" preference in init, checkStartNewTask and
     * updateMaxDownloadTaskCount.
     */
    var MAX_DOWNLOAD_TASK_COUNT = 3
        private set
    /**
     * Maps a row id to its single OkDownload task. Its monitor also guards mRunningContextTaskMap,
     * so every compound edit of the two maps locks this object.
     */
    internal val mRunningTaskMap = LongSparseArray<DownloadTask>()
    /**
     * Maps a row id to a DownloadContext for M3U8 segment sets and grouped tasks. An id is moved
     * here from mRunningTaskMap, so it counts as one slot, not two.
     */
    internal val mRunningContextTaskMap = LongSparseArray<DownloadContext>()
    private var mSystemFacade: RealSystemFacade = RealSystemFacade(Global.appContext)
    internal val mNotifier: DownloadNotification = DownloadNotification(Global.appContext, mSystemFacade)
    /**
     * Read and set by okDownWith so the OkDownload singleton is installed at most once.
     */
    private var hasInitOkDownload = false

    private val okDownloadListener = GlobalDownloaderListener()
    /**
     * Watches rows whose status is Running and whose sourceFlag matches the raw " < 0 " condition.
     * A row leaving this set means a slot may have opened.
     */
    private val downloadRunningObserver = object : DownloadItemDataDao.QueryObserver() {
        public override fun initQuery(): Chain<Any, List<DownloadItemData>> {
            return DaoUtils.getDownloadSession().downloadItemDataDao.queryBuilder()
                    .where(Properties.status.eq(DownloadItemData.Status.Running.id)
                            .and(WhereCondition.PropertyCondition(Properties.sourceFlag, " < 0 "))).cnList()
        }

        // Receives the diff of the running query. Updates alone, such as progress writes, change
        // nothing here. Rows that left the set, whether finished, paused, failed or deleted, are
        // dropped from both maps and free slots are refilled.
        public override fun changed(added: List<DownloadItemData>, updated: List<DownloadItemData>, removed: List<DownloadItemData>) {
            // An empty result means no row is Running, so any leftover map entries are stale and
            // both maps are reset together.
            if (allData.size == 0) {
                synchronized(mRunningTaskMap) {
                    mRunningTaskMap.clear()
                    mRunningContextTaskMap.clear()
                }
            }
            // Skipping update-only diffs keeps frequent progress writes from triggering a slot
            // query each time.
            if (added.isEmpty() && removed.isEmpty()) return
            if (!removed.isEmpty()) {
                synchronized(mRunningTaskMap) {
                    for (data in removed) {
                        mRunningTaskMap.remove(data.id!!)
                        mRunningContextTaskMap.remove(data.id!!)
                    }
                }
            }
            // Also reached after additions. checkStartNewTask recounts and returns early if no
            // slot is free.
            checkStartNewTask()
        }

    }

    /**
     * okDownWith runs first so the custom singleton is installed before anything calls
     * OkDownload.with().
     */
    init {
        okDownWith()
        DownloadManager.MAX_DOWNLOAD_TASK_COUNT = SPUtil.get(BaseApp.getContext(), "KEY_SETTING_MAX_DOWNLOAD_NUM", 3) as Int
        // Sets the dispatcher limit to the same cap. This is the only place it is set.
        DownloadDispatcher.setMaxParallelRunningCount(MAX_DOWNLOAD_TASK_COUNT)
        DaoUtils.getDownloadSession().downloadItemDataDao.addObserver(DownloadFinishObserver() as DownloadItemDataDao.DaoObserver)

        // notifyWhenAdded is configured before registration, so the setting applies from the
        // observer's first notification.
        DaoUtils.getDownloadSession().downloadItemDataDao
                .addObserver(downloadRunningObserver.apply { notifyWhenAdded = false })

        // Runs once per process, when the object is created.
        handleProcessStatusData()
    }

    /**
     * Uses double-checked locking so setSingletonInstance runs before the first OkDownload.with(),
     * which would otherwise build a default instance. The OkHttp client uses a 10 s connect
     * timeout and 20 s read and write timeouts. Returns the shared instance.
     */
    fun okDownWith(): OkDownload {
        if (!hasInitOkDownload) {
            synchronized(this) {
                if (!hasInitOkDownload) {
                    val builder: OkHttpClient.Builder = OkHttpClient.Builder()
                            .connectTimeout(10L, TimeUnit.SECONDS)
                            .readTimeout(20L, TimeUnit.SECONDS)
                            .writeTimeout(20L, TimeUnit.SECONDS)
                    val factory = DownloadOkHttp3Connection.Factory()
                            .setBuilder(builder)
                    val downloadAll: OkDownload = OkDownload.Builder(Global.appContext)
                            .connectionFactory(factory)
                            .build()
                    OkDownload.setSingletonInstance(downloadAll)
                }
            }
            hasInitOkDownload = true
        }
        return OkDownload.with()
    }

    //计算正在下载的task数量
    fun curRunningCount(): Int {
        synchronized(mRunningTaskMap) {
            try {
                // Iterates over a clone because removing from the live map while indexing it would
                // shift the later keys.
                val array = mRunningTaskMap.clone()
                // Only ids in mRunningTaskMap are checked. Context-only ids leave through the
                // observer, pause or removeTask.
                for (ii in 0 until array.size()) {
                    val id = array.keyAt(ii)
                    val downloadTask = array.valueAt(ii)
                    val itemData = DaoUtils.getDownloadSession().downloadItemDataDao.queryBuilder()
                            .where(Properties.id.eq(id)).unique() as DownloadItemData?

                    if (itemData != null) {
                        // An entry is dropped if its row is gone, is no longer Running, or the
                        // dispatcher says its task is not running.
                        if (itemData.getStatus() != DownloadItemData.Status.Running) {
                            mRunningTaskMap.remove(id)
                            mRunningContextTaskMap.remove(id)
                        }
                        if (!okDownWith().downloadDispatcher().isRunning(downloadTask)) {
                            mRunningTaskMap.remove(id)
                            mRunningContextTaskMap.remove(id)
                        }
                    } else {
                        mRunningTaskMap.remove(id)
                        mRunningContextTaskMap.remove(id)
                    }
                }
            } catch (couldBe: Exception) {
                couldBe.printStackTrace()
            }
        }
        return mRunningTaskMap.size() + mRunningContextTaskMap.size()
    }

    //判断当前itemData是否正在下载中
    fun isRunning(itemData: DownloadItemData): Boolean {
        return if (mRunningTaskMap.containsKey(itemData.getId()!!)
                || mRunningContextTaskMap.containsKey(itemData.getId()!!)) {
            true
        } else false
    }

    //检查是否有资源可用来下载新的资源
    fun checkStartNewTask() {
        MAX_DOWNLOAD_TASK_COUNT = SPUtil.get(BaseApp.getContext(), "KEY_SETTING_MAX_DOWNLOAD_NUM", 3) as Int
        val count = MAX_DOWNLOAD_TASK_COUNT - curRunningCount()
        if (count <= 0) return

        // groupType 0 covers single items and group masters. Group members (groupType 1) are never
        // picked here; they start through startGroupTask. Ordering by ascending lastmod starts the
        // oldest queued row first.
        DaoUtils.getDownloadSession().downloadItemDataDao.queryBuilder()
                .where(Properties.status.eq(Status.Pending.id).and(Properties.groupType.eq(0)))
                .orderAsc(Properties.lastmod)
                .limit(count).cnList().map<Unit> {
                    startDownloadTask(it)
                }
                .param(null)
    }

    /**
     * Starts each listed row unless it has no id, is already tracked, or the cap is already
     * reached. The count is checked again under the lock because slots may have filled since the
     * query ran.
     */
    internal fun startDownloadTask(list: List<DownloadItemData>) {
        synchronized(mRunningTaskMap) {
            for (itemData in list) {
                if (itemData.id == null) continue
                val id = itemData.id!!
                if (curRunningCount() >= MAX_DOWNLOAD_TASK_COUNT
                        || mRunningTaskMap.containsKey(id)
                        || mRunningContextTaskMap.containsKey(id)) continue
                // A row whose buildTask yields null ends the whole loop, so the rows after it are
                // not started in this round.
                val downloadTask = itemData.buildTask() ?: return
                downloadTask!!.enqueue(okDownloadListener)
                mRunningTaskMap.put(id, downloadTask)
                // Setting Running puts the row into downloadRunningObserver's set once it matches,
                // so the observer can free the slot later. Speed is cleared and lastmod stamped
                // before the row is persisted.
                itemData.setStatus(DownloadItemData.Status.Running)
                itemData.setSpeed("")
                itemData.setLastmod(System.currentTimeMillis())
                itemData.cnUpdate()
            }
        }
    }

    /**
     * Runs asynchronously. With deleteOld, it deletes the partial file and zeroes the bytes and
     * progress. It then sets the row to Pending, saves it and lets checkStartNewTask pick it up.
     * lastmod is left as it was, so the row keeps its earlier place in the oldest-first order.
     */
    fun restartDownload(dbTask: DownloadItemData, deleteOld: Boolean = false) {
        Chain.create { _: Flow<DownloadItemData>, data: DownloadItemData ->
            if (deleteOld) {
                File(data.fileAbsName).delete()
                data.setCurrentBytes(0L)
                data.setProgress(0)
            }
            data.setStatus(DownloadItemData.Status.Pending)
            data
        }
                .onAsync()
                .map(DaoUtils.getDownloadSession().downloadItemDataDao.cnUpdate())
                .map<Unit> {
                    checkStartNewTask()
                }
                .param(dbTask)
    }

    /**
     * Rejects a param when its url or parent folder is empty, and logs the reason.
     */
    private fun invalid(param: DownloadParam): Boolean {
        if (TextUtils.isEmpty(param.getUrl()) || TextUtils.isEmpty(param.getParentFolder())) {
            BLog.i("DownloadManager", "createAndStartDownload ignored , please check your params")
            return true
        }
        return false
    }

    /**
     * Returns true as soon as the async chain is started, before the row is inserted. It returns
     * false only for invalid params.
     */
    fun createAndStartDownload(param: DownloadParam): Boolean {
        if (invalid(param)) {
            return false
        }
        // Loads rows in the same folder whose title contains the file name without its extension.
        // The LIKE "%name%" match is a substring test, so longer titles containing the name also
        // count.
        DaoUtils.getDownloadSession().downloadItemDataDao.queryBuilder()
                .where(com.syrenor.dao.gen.DownloadItemDataDao.Properties.parentFolder.eq(param.getParentFolder()))
                .where(com.syrenor.dao.gen.DownloadItemDataDao.Properties.title.like("%" + FileManager.removeExtensionName(param.getFileName()) + "%"))
                .cnList()
                .map<DownloadItemData> { list ->
                    if (!list.isEmpty()) {
                        var set = HashSet<String>()
                        for (downloadItemData in list) {
                            set.add(downloadItemData?.getTitle() ?: "")
                        }
                        // Tries Helpers.getFullFileName with index 1, 2, 3 and so on until the
                        // result is not an existing title. This numbered search runs only when the
                        // query found at least one row.
                        var fullName = Helpers.getFullFileName(param.getFileName(), 1)
                        var index = 1
                        while (set.contains(fullName)) {
                            index++
                            fullName = Helpers.getFullFileName(param.getFileName(), index)
                        }
                        param.setFileName(fullName)
                    }
                    var itemData = param.build()
                    itemData.setStatus(DownloadItemData.Status.Pending)
                    itemData.setLastmod(System.currentTimeMillis())
                    itemData
                }
                .map(DaoUtils.getDownloadSession().downloadItemDataDao.cnInsert())
                .map<Unit> {
                    checkStartNewTask()
                }
                .param(null)
        return true
    }

    /**
     * Uses the same naming rule as createAndStartDownload, but stores the row as Succeeded.
     * checkStartNewTask selects only Pending rows, so no download starts for this row.
     */
    fun insertDownload(param: DownloadParam): Boolean {
        if (invalid(param)) {
            return false
        }
        DaoUtils.getDownloadSession().downloadItemDataDao.queryBuilder()
                .where(com.syrenor.dao.gen.DownloadItemDataDao.Properties.parentFolder.eq(param.getParentFolder()))
                .where(com.syrenor.dao.gen.DownloadItemDataDao.Properties.title.like("%" + FileManager.removeExtensionName(param.getFileName()) + "%"))
                .cnList()
                .map<DownloadItemData> { list ->
                    if (!list.isEmpty()) {
                        var set = HashSet<String>()
                        for (downloadItemData in list) {
                            set.add(downloadItemData?.getTitle() ?: "")
                        }
                        var fullName = Helpers.getFullFileName(param.getFileName(), 1)
                        var index = 1
                        while (set.contains(fullName)) {
                            index++
                            fullName = Helpers.getFullFileName(param.getFileName(), index)
                        }
                        param.setFileName(fullName)
                    }
                    var itemData = param.build()
                    itemData.setStatus(DownloadItemData.Status.Succeeded)
                    itemData.setLastmod(System.currentTimeMillis())
                    itemData
                }
                .map(DaoUtils.getDownloadSession().downloadItemDataDao.cnInsert())
                .map<Unit> {
                    checkStartNewTask()
                }
                .param(null)
        return true
    }

    //保存一组下载任务
    fun createAndStartDownloads(param: List<DownloadParam>): Boolean {
        var groupUrl: String? = ""
        var index = 0
        for (downloadParam in param) {
            val itemData = downloadParam.build()
            if (index == 0) {
                itemData.setGroupType(0)
                groupUrl = itemData.getUrl()
            } else {
                itemData.setGroupType(1)
                itemData.setTitle("__" + itemData.getTitle())
            }
            itemData.setGroupId(groupUrl)
            itemData.setGroupTask(true)
            itemData.setStatus(DownloadItemData.Status.Pending)
            itemData.setLastmod(System.currentTimeMillis())
            // Insert errors are swallowed. index only advances on success, so if the first insert
            // fails, the next param is treated as the master and the groupId is taken from it.
            try {
                DaoUtils.getDownloadSession().downloadItemDataDao.insert(itemData)
                index++
            } catch (ex: Exception) {
            }
        }
        checkStartNewTask()
        return true
    }

    //启动 分组下载
    fun startGroupTask(masterTask: DownloadItemData) {
        DaoUtils.getDownloadSession().downloadItemDataDao
                .queryBuilder()
                .where(Properties.groupId.eq(masterTask.getUrl()!!))
                .where(Properties.groupType.eq(1))
                .cnList()
                .map {
                    // With no members, the method returns here and the master stays in whatever
                    // map it was in.
                    if (it.isEmpty()) return@map
                    val dir = File(masterTask.parentFolder ?: "")
                    if (!dir.exists()) dir.mkdirs()
                    var header = masterTask.header
                    // Expects the header as a JSON object that maps each name to a list of values.
                    var mapFields = Gson().fromJson<Map<String, List<String>>>(header, object : TypeToken<Map<String, List<String>>>() {
                    }.getType())
                    val queueSet = DownloadContext.QueueSet()
                            .setParentPathFile(dir)
                    queueSet.setHeaderMapFields(mapFields)
                    var builder = queueSet
                            .setMinIntervalMillisCallbackProcess(Constants.mininterval)
                            .setPassIfAlreadyCompleted(true)
                            .setAutoCallbackToUIThread(false)
                            .commit()
                    var listener = object : GlobalDownloaderListener() {
                        override fun taskStart(task: DownloadTask) {
                            val masterTask = task.getTag(251168626) as DownloadItemData
                        }

                        // Writes the master's current totalBytes into the member's totalBytes,
                        // which marks where the member's bytes start within the master's total. On
                        // the first audio member, it adds that member's length to the master's
                        // total.
                        override fun infoReady(task: DownloadTask, info: BreakpointInfo, fromBreakpoint: Boolean, model: Listener4SpeedAssistExtend.Listener4SpeedModel) {
                            BLog.i("DownloadManager", "OkDownloadListener infoReady task:" + task +
                                    " ; breakpointInfo:" + info + " ; fromBreakpoint:" + fromBreakpoint)
                            val masterTask = task.getTag(251168626) as DownloadItemData
                            val itemData = task.getTag(251168624) as DownloadItemData
                            itemData.setTotalBytes(masterTask.totalBytes)
                            itemData.setLastmod(System.currentTimeMillis())
                            itemData.setGroupStatus(0)
                            itemData.cnUpdate()

                            if (masterTask.getGroupStatus() == DownloadItemData.Status.Running_Audio_Download.id) {
                                masterTask.setGroupStatus(DownloadItemData.Status.Running_Audio_Download_RUNNING.id)
                                masterTask.setTotalBytes(masterTask.totalBytes + info.totalLength)
                                masterTask.setSpeed("Music Downloading")
                                masterTask.cnUpdate()
                            }
                        }

                        // Maps member progress onto the master. Example: member base 100, master
                        // total 150, offset 25 gives fraction (25 + 100) / 150 ≈ 0.833,
                        // currentBytes 125 and progress 832.
                        override fun progress(task: DownloadTask, currentOffset: Long, taskSpeed: SpeedCalculator) {
                            val speed = taskSpeed.speed()
                            val task1 = task
                            val masterTask = task1.getTag(251168626) as DownloadItemData
                            val itemData = task1.getTag(251168624) as DownloadItemData
                            val fraction = (currentOffset * 1.0f + itemData.getTotalBytes()) / masterTask.getTotalBytes()
                            masterTask.setCurrentBytes(currentOffset + itemData.getTotalBytes())
                            // The first progress callback shows "Music Downloading", and later
                            // callbacks show the measured speed.
                            if (masterTask.hintCounter < 1) {
                                masterTask.setSpeed("Music Downloading")
                            } else {
                                masterTask.setSpeed(speed)
                            }
                            masterTask.hintCounter = masterTask.hintCounter + 1
                            //fraction 是总的进度
                            val iprogress = (1000 * fraction).toInt() - 1
                            if (iprogress > masterTask.getProgress()) {
                                masterTask.setProgress(iprogress)
                            }
                            masterTask.setLastmod(System.currentTimeMillis())
                            masterTask.setLastDownloadTime(System.currentTimeMillis())
                            masterTask.cnUpdate()
                        }

                        override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: java.lang.Exception?, taskSpeed: SpeedCalculator) {
                            val masterTask = task.getTag(251168626) as DownloadItemData
                        }
                    }

                    for (t in it) {
                        // Each member needs a non-null url and title. The builder tags each bound
                        // task with its master and its own row under the two fixed keys the
                        // listener reads.
                        val addedTask = builder.bind(DownloadTask.Builder(t.url!!, dir).setFilename(t.title!!))
                        if (addedTask != null) {
                            addedTask!!.addTag(251168626, masterTask)
                            addedTask!!.addTag(251168624, t)
                        }
                    }
                    val downloadContext = builder.setListener(HDVideoContextListener(masterTask)).build()
                    // Moves the master id into the context map under the lock, so the group fills
                    // one slot in curRunningCount.
                    synchronized(mRunningTaskMap) {
                        mRunningTaskMap.remove(masterTask.getId()!!)
                        mRunningContextTaskMap.put(masterTask.getId()!!, downloadContext)
                    }
                    // startOnParallel is called on Busy's executor instead of the caller's thread.
                    // The master is persisted right after.
                    Busy.execute {
                        downloadContext.startOnParallel(listener)
                    }
                    masterTask.cnUpdate()
                }
                .param(null)
    }

    /**
     * Parses the playlist file already saved at m3u8HideFile, in lenient UTF-8 EXT_M3U mode. A
     * master playlist goes to variant selection and a media playlist goes to segment downloads. A
     * playlist that is neither leaves the row unchanged. Any exception marks the row Failed.
     */
    fun parseM3u8PlayList(itemData: DownloadItemData) {
        try {
            var playlistFile = File(itemData.m3u8HideFile)
            var inputStream = FileInputStream(playlistFile)
            var parser: PlaylistParser = PlaylistParser(inputStream, Format.EXT_M3U, Encoding.UTF_8, ParsingMode.LENIENT)
            var playlist: Playlist = parser.parse()
            if (playlist.hasMasterPlaylist()) {
                parseM3u8MasterList(playlist, itemData)
            } else if (playlist.hasMediaPlaylist()) {
                parseM3u8MediaList(playlist, itemData)
            }
        } catch (couldBe: Exception) {
            couldBe.printStackTrace()
            itemData.setStatus(DownloadItemData.Status.Failed)
            itemData.cnUpdate()
        }

    }

    private fun parseM3u8MasterList(playlist: Playlist, itemData: DownloadItemData) {
        var masterPlaylist: MasterPlaylist = playlist.masterPlaylist
        if (masterPlaylist.playlists.size > 0) {
            // Only the first listed variant is used; the others are ignored.
            var playlistData = masterPlaylist.playlists[0]
            try {
                // The url is rewritten to the variant before the task is built, so the queued task
                // fetches the variant's media playlist.
                itemData.url = URL(URL(itemData.url), playlistData.uri).toString()
                // A null task returns without changing the status. Otherwise the new task replaces
                // any earlier entry under the same id.
                var downloadTask = itemData.buildTask() ?: return
                downloadTask!!.enqueue(okDownloadListener)
                mRunningTaskMap.put(itemData.id!!, downloadTask)
                itemData.cnUpdate()
            } catch (couldBE: Exception) {
                couldBE.printStackTrace()
                itemData.setStatus(DownloadItemData.Status.Failed)
                itemData.cnUpdate()
            }

        } else {
            itemData.setStatus(DownloadItemData.Status.Failed)
            itemData.cnUpdate()
            BLog.i("DownloadManager", "masterlist 竟然为0")
        }
    }

    /**
     * Resolves every segment uri against the row's url. Segments that cannot be resolved are
     * skipped, so file numbering follows the resolved list only. If none resolve, the row is
     * marked Failed.
     */
    private fun parseM3u8MediaList(playlist: Playlist, itemData: DownloadItemData) {
        var mediaPlaylist: MediaPlaylist = playlist.mediaPlaylist
        var m3u8List = ArrayList<String>()
        for (track in mediaPlaylist.tracks) {
            try {
                m3u8List.add(URL(URL(itemData.url ?: ""), track.uri).toString())
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        if (m3u8List.size > 0) {
            val dir = File(itemData.m3u8Folder ?: "")
            if (!dir.exists()) dir.mkdirs()
            var header = itemData.header
            var mapFields = Gson().fromJson<Map<String, List<String>>>(header, object : TypeToken<Map<String, List<String>>>() {
            }.type)

            val queueSet = DownloadContext.QueueSet()
                    .setParentPathFile(dir)
            queueSet.setHeaderMapFields(mapFields)
            val builder = queueSet
                    .setMinIntervalMillisCallbackProcess(Constants.mininterval)
                    .setPassIfAlreadyCompleted(true)
                    .setAutoCallbackToUIThread(false)
                    .commit()

            for (i in m3u8List.indices) {
                // Names each file by its list index, a dot, and the extension
                // FileManager.getExtensionName reports for its url, so segment 3 gets "3." plus
                // that extension.
                val path = i.toString() + "." + FileManager.getExtensionName(m3u8List[i])
                val downloadTask = builder.bind(DownloadTask.Builder(m3u8List[i], dir).setFilename(path))
                if (downloadTask != null) {
                    downloadTask!!.addTag(251168624, itemData)
                }
            }
            // M3U8ContextListener receives the context's events. startOnParallel gets no per-task
            // listener, so progress handling for this download must come from that context
            // listener.
            val downloadContext = builder.setListener(M3U8ContextListener(itemData)).build()
            synchronized(mRunningTaskMap) {
                mRunningTaskMap.remove(itemData.getId()!!)
                mRunningContextTaskMap.put(itemData.getId()!!, downloadContext)
            }
            Busy.execute {
                downloadContext.startOnParallel(null)
            }
        } else {
            itemData.setStatus(DownloadItemData.Status.Failed)
            itemData.setLastmod(System.currentTimeMillis())
            itemData.cnUpdate()
        }
    }

    //删除任务
    fun removeTask(dbTasks: List<DownloadItemData>, deleteFiles: Boolean) {
        for (dbTask in dbTasks) {
            if (dbTask.id == null) continue
            val taskId = dbTask.id!!.toLong()

            // Hides the notification before cancelling, so the row's notification is removed even
            // if it has no map entry.
            hideNotification(dbTask)
            synchronized(mRunningTaskMap) {
                val downloadTask = mRunningTaskMap.get(taskId)
                if (downloadTask != null) {
                    okDownWith().downloadDispatcher().cancel(downloadTask as IdentifiedTask)
                }
                val downloadContext = mRunningContextTaskMap.get(taskId)
                if (downloadContext != null) {
                    downloadContext.stop()
                }
            }
        }

        DaoUtils.getDownloadSession().downloadItemDataDao
                .cnDeleteInTx().param(dbTasks)
        // Collects fileAbsName and any non-empty m3u8Folder for each row. Directories are removed
        // recursively, and plain files are deleted only if they exist.
        if (deleteFiles) {
            var runningfilePathList = ArrayList<String>()
            var filePathList = ArrayList<String>()
            for (dbTask in dbTasks) {
                if (dbTask.status == DownloadItemData.Status.Running) {
                    runningfilePathList.add(dbTask.fileAbsName)
                    dbTask.m3u8Folder?.let {
                        if (it.length > 0) {
                            runningfilePathList.add(it)
                        }
                    }
                } else {
                    filePathList.add(dbTask.fileAbsName)
                    dbTask.m3u8Folder?.let {
                        if (it.length > 0) {
                            filePathList.add(it)
                        }
                    }
                }

            }

            if (!runningfilePathList.isEmpty()) {
                // Paths of rows that were Running go through Busy.execute(1500), separate from the
                // paths of the other rows below.
                Busy.execute(1500) {
                    for (path in runningfilePathList) {
                        var file = File(path)
                        if (file.isDirectory) FileUtil.deleteDir(file)
                        else if (file.exists()) file.delete()
                    }
                }
            }
            if (!filePathList.isEmpty()) {
                Busy.execute {
                    for (path in filePathList) {
                        var file = File(path)
                        if (file.isDirectory) FileUtil.deleteDir(file)
                        else if (file.exists()) file.delete()
                    }
                }
            }
        }
    }

    //全部停止
    fun pauseAll() {
        okDownWith().downloadDispatcher().cancelAll()
        DaoUtils.getDownloadSession().downloadItemDataDao.queryBuilder()
                .whereOr(Properties.status.eq(Status.Pending.id), Properties.status.eq(Status.Running.id))
                .cnList()
                .map<List<DownloadItemData>> {
                    for (downloadItemData in it) {
                        downloadItemData.setStatus(DownloadItemData.Status.Paused)
                    }
                    it
                }
                .map(DaoUtils.getDownloadSession().downloadItemDataDao.cnUpdateInTx())
                .param(null)
    }

    //停止
    fun pause(dbTask: DownloadItemData) {
        val taskId = dbTask.id ?: return
        synchronized(mRunningTaskMap) {
            val downloadTask = mRunningTaskMap.get(taskId)
            if (downloadTask != null) {
                okDownWith().downloadDispatcher().cancel(downloadTask as IdentifiedTask?)
            }
            val downloadContext = mRunningContextTaskMap.get(taskId)
            if (downloadContext != null) {
                downloadContext.stop()
            }
            dbTask.setStatus(DownloadItemData.Status.Paused)
            DaoUtils.getDownloadSession().downloadItemDataDao.update(dbTask)
        }

    }

    /**
     * Each notifier call runs on the UI thread while holding the row's monitor, so calls for the
     * same row do not interleave.
     */
    fun createAndPostFinishNotification(download: DownloadItemData) {
        Busy.runOnUiThread {

            synchronized(download) {
                mNotifier.createAndPostFinishNotification(download)
            }

        }
    }

    fun updateNotification(download: DownloadItemData) {
        Busy.runOnUiThread {

            synchronized(download) {
                mNotifier.updateNotification(download)
            }

        }
    }

    /**
     * Hide the downloads notification
     *
     * @param download the download
     */
    fun hideNotification(download: DownloadItemData) {
        Busy.runOnUiThread {

            synchronized(download) {
                mNotifier.hideNotification(download)
            }

        }
    }

    /**
     * Asks the media scanner to index the row's file from the UI thread, holding the row's
     * monitor.
     */
    fun scanFile(download: DownloadItemData) {
        Busy.runOnUiThread {
            synchronized(download) {
                StorageUtils.scanFile(BaseApp.getContext(), download.getFileAbsName())
            }
        }
    }

    /**
     * Scans a raw path on the UI thread, without any row lock.
     */
    fun scanFile(path: String) {
        Busy.runOnUiThread {
            StorageUtils.scanFile(BaseApp.getContext(), path)
        }
    }

    //启动前处理空转下载状态
    private fun handleProcessStatusData() {
        DaoUtils.getDownloadSession().downloadItemDataDao
                .queryBuilder()
                .where(Properties.status.eq(DownloadItemData.Status.Process.id))
                .cnList()
                .onBuilder {
                    it.delayed(2L, TimeUnit.SECONDS)
                }
                .map<Unit> {
                    for (dbItemData in it) {
                        dbItemData.setProgress(0)
                    }
                }
                .param(null)
    }

    //修改最大同步下载数量
    fun updateMaxDownloadTaskCount() {
        var temp: Int = SPUtil.get(BaseApp.getContext(), "KEY_SETTING_MAX_DOWNLOAD_NUM", 3) as Int
        // Example: old cap 3 and new cap 5 with 2 running restarts 2 rows. Old cap 3 and new cap 1
        // pauses 2 Running rows.
        var oldCount = curRunningCount()
        if (oldCount == 0) {
            DaoUtils.getDownloadSession().downloadItemDataDao.queryBuilder()
                    .whereOr(Properties.status.eq(Status.Paused.id), Properties.status.eq(Status.Pending.id))
                    .orderDesc(Properties.lastResumeTime)
                    .limit(temp)
                    .cnList()
                    .map<List<DownloadItemData>> {
                        for (downloadItemData in it) {
                            restartDownload(downloadItemData)
                        }
                        it
                    }
                    .param(null)
        } else if (temp > MAX_DOWNLOAD_TASK_COUNT) {
            DaoUtils.getDownloadSession().downloadItemDataDao.queryBuilder()
                    .whereOr(Properties.status.eq(Status.Paused.id), Properties.status.eq(Status.Pending.id))
                    .orderDesc(Properties.lastResumeTime)
                    .limit(temp - MAX_DOWNLOAD_TASK_COUNT)
                    .cnList()
                    .map<List<DownloadItemData>> {
                        for (downloadItemData in it) {
                            restartDownload(downloadItemData)
                        }
                        it
                    }
                    .param(null)
        } else if (temp < MAX_DOWNLOAD_TASK_COUNT) {
            DaoUtils.getDownloadSession().downloadItemDataDao.queryBuilder()
                    .where(Properties.status.eq(Status.Running.id))
                    .orderAsc(Properties.lastResumeTime)
                    .limit(MAX_DOWNLOAD_TASK_COUNT - temp)
                    .cnList()
                    .map<List<DownloadItemData>> {
                        for (downloadItemData in it) {
                            pause(downloadItemData)
                        }
                        it
                    }
                    .param(null)
        }
        // Stored last, because the branches above need the old cap to size their queries.
        MAX_DOWNLOAD_TASK_COUNT = temp

    }
}
