/*
 * Keeps the home-screen grid of site shortcuts, stored through GridSiteModelDao, and builds each
 * database step as a Chain. Bundled defaults are read once from an asset JSON and cached, and they
 * fill url and host lookups for logo assets. loadAllModels is the main entry point. Under a task
 * lock it runs doMergeDefaultData and then reads the table ordered by position. On a first run
 * that merge copies older web rows, clears the table, inserts flagged defaults and re-adds the old
 * rows, and inserts go after the highest stored position in steps of POSITION_INTERVAL while url
 * checks ignore rows marked Delete.
 */
package com.syrenor.spn.home.gridsite

import com.syrenor.dao.gen.BrowserDaoSession
import com.syrenor.dao.gen.GridSiteModel
import com.syrenor.dao.gen.GridSiteModelDao
import com.syrenor.dao.gen.OperationType
import com.syrenor.spn.Global.POSITION_INTERVAL
import com.syrenor.spn.UrlUtils
import com.syrenor.spn.settings.MainPreference
import com.sysatro.box.Box
import com.sysatro.box.BoxRequest
import com.sysatro.box.GetRequest
import com.sysatro.busy.BusyTask
import com.sysatro.call.JsonCall
import com.sysatro.call.doBuilder
import com.sysatro.chain.Chain
import java.util.Collections
import java.util.Random

internal object GridSiteUtils {


    /**
     * Shared by loadAllModels and loadAllDefaultData, which both set it together with a
     * concurrency of 1.
     */
    private val syncMsgCode = BusyTask.produceMsgCode()

    /**
     * Filled only by loadAllDefaultData from the bundled list, mapping each default url to its
     * logoUrl; it stays empty until that load returns a list.
     */
    private val urlToAssetMap = HashMap<String, String>()
    /**
     * Keyed by getWebsiteName of each default url, so lookups in hostToAssetUri must normalise the
     * same way; a later default with the same name overwrites an earlier one.
     */
    private val hostToAssetMap = HashMap<String, String>()

    /**
     * Colour strings, not paths; one value appears twice, so defaultIcon returns it with twice the
     * odds of the others.
     */
    private val DEFAULT_LOGO_PATH_ARRAY: Array<String> = arrayOf(
            "#666666", "#1e88e5", "#d22f30", "#5b6bc0", "#1e88e5")

    /**
     * Null means not fetched yet; a read that yields null stores an empty list, so the asset is
     * not read again.
     */
    private var defaultAllData: List<GridSiteDefaultModel>? = null

    val defaultIcon: String
        get() {
            // A new Random and a new pick on every read, so two reads can differ.
            val index = Random().nextInt(DEFAULT_LOGO_PATH_ARRAY.size)
            return DEFAULT_LOGO_PATH_ARRAY[index]
        }

    // Strips the scheme, the path and the first host label; google hosts keep the full host name.
    fun getWebsiteName(url: String): String? {
        val headerLength =
                when {
                    url.startsWith("https://", true) -> 8
                    url.startsWith("http://") -> 7
                    else -> return null
                }
        var afterHeaderUrl = url.substring(headerLength)

        val firstSlash = afterHeaderUrl.indexOfFirst { it == '/' }

        if (firstSlash != -1) {
            afterHeaderUrl = afterHeaderUrl.substring(0, firstSlash)
        }
        val lastSpot = afterHeaderUrl.indexOfFirst { it == '.' }
        val consumeAfterLastSpotUrl =
                if (lastSpot == -1) "" else afterHeaderUrl.substring(lastSpot + 1, afterHeaderUrl.length)
        return if (consumeAfterLastSpotUrl.startsWith("google", true)) afterHeaderUrl else consumeAfterLastSpotUrl
    }

    fun urlToAssetUri(url: String): String? {
        return urlToAssetMap[url]
    }

    fun hostToAssetUri(url: String, ignoreSubDomain: Boolean = false): String? {
        // A url that getWebsiteName rejects yields an empty string, not null.
        val websiteName = getWebsiteName(url) ?: return ""
        var index = hostToAssetMap[websiteName]

        // An exact hit is returned at once; a null or empty value falls through to the partial
        // matches.
        if (index.isNullOrEmpty()) {
            if (websiteName.contains("google.com")) {
                return hostToAssetMap["www.google.com"]
            }
            // No exact match: fall back to the first key that matches part of the host
            for (key in hostToAssetMap.keys) {
                // HashMap key order is not fixed, so when several keys match, which logo is
                // returned is not defined.
                if (websiteName.startsWith(key) || websiteName.endsWith(key) || websiteName.contains(key, true)) {
                    return hostToAssetMap[key]
                }
            }
        }
        // When nothing matches, this is the original null or empty value.
        return index
    }

    fun isUrlExist(session: BrowserDaoSession): Chain<String, Boolean> {
        // The injected count query supplies the actual result
        return Chain<String, Boolean> { flow, url ->
            val count = session.gridSiteModelDao
                    .queryBuilder()
                    .where(GridSiteModelDao.Properties.url.eq(url), GridSiteModelDao.Properties.operation.notEq(OperationType.Delete.id))
                    .cnCount()
            // Rows whose operation is Delete are not counted, so a removed url counts as absent
            // and can be inserted again.
            flow.inject(count.map { it > 0 })
            false
        }
    }

    fun loadAllModels(session: BrowserDaoSession, ignoreDeleted: Boolean = true): Chain<Any, List<GridSiteModel>> {
        // Captured per call and shared by the first and last steps of the returned chain; it
        // records whether the flow already held the lock.
        var isLockTask = false
        return Chain.create<Any, Unit> { flow, _ ->
            isLockTask = flow.isLockTask()
            // The lock is taken before the merge and released only in the last step, so the merge
            // and the read both run while it is held.
            flow.lockTask()
        }.onAsync()
                .doBuilder {
                    // Same message code and concurrency as loadAllDefaultData.
                    it.msgConcurrent(1)
                    it.msgCode(syncMsgCode)
                }
                .map(doMergeDefaultData(session))
                .map(session.gridSiteModelDao.queryBuilder().run {
                    // The builder is configured when loadAllModels is called, not when the chain
                    // runs; the merge result is ignored and the table is read afresh after the
                    // merge.
                    if (ignoreDeleted) {
                        where(GridSiteModelDao.Properties.operation.notEq(OperationType.Delete.id))
                    }
                    // Equal positions are ordered by createdDate, oldest first.
                    orderAsc(GridSiteModelDao.Properties.position)
                            .orderAsc(GridSiteModelDao.Properties.createdDate)
                            .cnList()
                })
                .mapFlow { f, p ->
                    // Only release the lock if it was taken by this chain
                    if (!isLockTask) {
                        f.unLockTask()
                    }
                    p
                }
    }

    fun updateModels(session: BrowserDaoSession): Chain<List<GridSiteModel>, Boolean> {
        return Chain<List<GridSiteModel>, List<GridSiteModel>> { _, p ->
            val curTime = System.currentTimeMillis()
            // The input order defines the new order: each row's position becomes index ×
            // POSITION_INTERVAL, so the third row gets 2 × POSITION_INTERVAL. Only rows whose
            // position changes get a new updateDate and Modify, but the whole list is saved in one
            // transaction, and the caller's objects are changed in place.
            p.forEachIndexed { index, it ->
                if (it.position != index * POSITION_INTERVAL) {
                    it.position = index * POSITION_INTERVAL
                    it.updateDate = curTime
                    it.operation = OperationType.Modify
                }
            }
            p
        }.map(session.gridSiteModelDao.cnSaveInTx())
                .map { true }
    }

    fun cnInsert(session: BrowserDaoSession): Chain<GridSiteModel, AddResult> {

        // Holds the input between steps, since the later steps carry only the url and then the
        // query result.
        var model: GridSiteModel? = null

        return Chain<GridSiteModel, String> { _, param ->
            model = param
            param.url
        }
                .map(isUrlExist(session))
                .skipFlow { f, p ->
                    if (p) {
                        // A stored url stops the chain with Existed.
                        f.skip()
                        AddResult.Existed
                    } else {
                        // This value is discarded, since the next step runs its own query.
                        AddResult.Exception
                    }
                }
                .map(session.gridSiteModelDao.queryBuilder().orderDesc(GridSiteModelDao.Properties.position).limit(1).cnList())
                .mapFlow { f, p ->
                    val insertModel = model!!.copy()
                    // The highest-position row, whatever its operation, sets the new position one
                    // interval above it; with an empty table the caller's position is kept.
                    if (p.isNotEmpty()) {
                        insertModel.position = p[0].position + POSITION_INTERVAL
                    }
                    insertModel.createdDate = System.currentTimeMillis()
                    insertModel.updateDate = System.currentTimeMillis()
                    insertModel.operation = OperationType.Modify
                    insertModel
                }
                .map(session.gridSiteModelDao.cnInsert())
                .drop { p ->
                    if (p > 0) AddResult.Success else AddResult.Exception
                }
    }

    internal fun cnInsetList(session: BrowserDaoSession): Chain<List<GridSiteModel>, Boolean> {
        // Created once per call and filled by the injected checks; later steps read it rather than
        // their input.
        val saveList = arrayListOf<GridSiteModel>()
        return Chain
                .create<List<GridSiteModel>, List<GridSiteModel>> { f, p ->
                    p.forEach { model ->
                        f.inject(Chain.create<String> { model.url }
                                .map(isUrlExist(session))
                                .map {
                                    if (!it) {
                                        // Each check reads only stored rows, so two entries with
                                        // the same url in one input list are both added.
                                        saveList.add(model.copy())
                                    }
                                    saveList
                                })
                    }
                    // The same list the injected checks fill.
                    saveList
                }.skipFlow { f, p ->
                    if (p.isEmpty()) {
                        f.skip()
                        false
                    } else {
                        true
                    }
                }
                .map(session.gridSiteModelDao.queryBuilder().orderDesc(GridSiteModelDao.Properties.position).limit(1).cnList())
                .map {
                    val position = if (it.isNotEmpty()) it[0].position + POSITION_INTERVAL else 0
                    val now = System.currentTimeMillis()
                    saveList.indices.forEach { i ->
                        val m = saveList[i]
                        m.position = position + POSITION_INTERVAL * i
                        m.createdDate = now - i
                        m.updateDate = now - i
                        m.operation = OperationType.Modify
                    }
                    saveList
                }.map(session.gridSiteModelDao.cnInsertInTx())
                .drop { true }

    }

    /**
     * Runs only while MainPreference.gridSiteDefaultLoaded is false. It copies every row with a
     * net url, resets logo, position, dates and operation, deletes all rows and emits the copies;
     * otherwise it emits an empty list.
     */
    @Suppress("DEPRECATION")
    private fun loadOldDataAndClearDb(session: BrowserDaoSession): Chain<Any, List<GridSiteModel>> {
        return Chain.create<Any, List<GridSiteModel>> { f, _ ->
            if (!MainPreference.gridSiteDefaultLoaded) {
                val result = arrayListOf<GridSiteModel>()
                // The read has no operation filter, so rows marked Delete are also copied and come
                // back as Modify.
                f.inject(
                        session.gridSiteModelDao.queryBuilder()
                                .orderAsc(GridSiteModelDao.Properties.position)
                                .orderAsc(GridSiteModelDao.Properties.createdDate)
                                .cnList()
                                .map { p ->
                                    p.forEach {
                                        if (UrlUtils.isNetUrl(it.url)) {
                                            result.add(it.copy().apply {
                                                logoUrl = ""
                                                // Position 0 does not last: cnInsetList assigns new
                                                // positions when doMergeDefaultData re-adds these
                                                // rows.
                                                position = 0
                                                createdDate = System.currentTimeMillis()
                                                updateDate = System.currentTimeMillis()
                                                operation = OperationType.Modify
                                            })
                                        }
                                    }
                                }
                                .onPost().onAsync()
                                .map(session.gridSiteModelDao.cnDeleteAll())
                                .map {
                                    result
                                }
                )
            }
            // When the branch above injects a chain, that chain's list is what flows on; this
            // empty list flows on once the defaults are loaded.
            arrayListOf()
        }
    }


    /**
     * Emits the bundled defaults flagged defAdded, sorted by order, or null once the defaults are
     * marked loaded.
     */
    private fun loadNeedMergeDefaultData(session: BrowserDaoSession)
            : Chain<Any, List<GridSiteDefaultModel>?> {
        return Chain.create<List<GridSiteDefaultModel>?> { f ->
            if (!MainPreference.gridSiteDefaultLoaded) {
                f.inject(loadAllDefaultData().skipFlow { f, p ->
                    if (p == null || p.isEmpty()) {
                        // A missing or empty default list stops here.
                        f.skip()
                        return@skipFlow p
                    }
                    // Only entries with defAdded set are merged; if none are, the chain stops with
                    // the empty list.
                    val help = ArrayList<GridSiteDefaultModel>()
                    p.forEach { g ->
                        if (g.defAdded) {
                            help.add(g)
                        }
                    }
                    // sortBean sorts in place by ascending order.
                    val result = sortBean(help)
                    if (result.isEmpty()) {
                        f.skip()
                    }
                    return@skipFlow result
                }.mapFlow { f, p ->
                    val list = p!!
                    // With existing entries, keep only defaults whose url is not stored yet
                    f.inject(session.gridSiteModelDao.cnCount()
                            .mapFlow { f2, p2 ->
                                if (p2 != 0L) {
                                    val needMergeList = ArrayList<GridSiteDefaultModel>()
                                    list.forEach { gsdModel ->
                                        f2.inject(Chain.create<String> {
                                            gsdModel.url
                                        }.map(isUrlExist(session))
                                                .map {
                                                    if (!it) {
                                                        needMergeList.add(gsdModel)
                                                    }
                                                    needMergeList
                                                })
                                    }
                                }
                                list
                            })
                    list
                }.drop { list ->
                    list
                })
            }
            // Emitted when the defaults are already loaded; doMergeDefaultData then adds nothing.
            null
        }
    }

    /**
     * The merge run by loadAllModels keeps the old rows, inserts the defaults, then re-adds the
     * old rows behind them.
     */
    private fun doMergeDefaultData(session: BrowserDaoSession): Chain<Any, List<GridSiteModel>> {
        // Hands the copies from the first step to the last.
        var oldData: List<GridSiteModel>? = null
        return loadOldDataAndClearDb(session)
                .map {
                    if (it.isNotEmpty()) {
                        oldData = it
                    } else {
                        oldData = null
                    }
                }
                .map(loadNeedMergeDefaultData(session))
                .mapFlow { f, p ->
                    val addedList = ArrayList<GridSiteModel>()
                    // With no defaults to add, addedList stays empty and gridSiteDefaultLoaded is
                    // left unchanged, so the next run copies and clears the table again.
                    if (p != null && p.isNotEmpty()) {
                        var startPosition = 0
                        f.inject(session.gridSiteModelDao.queryBuilder()
                                .orderDesc(GridSiteModelDao.Properties.position)
                                .limit(1).cnList()
                                .map {
                                    if (it.isNotEmpty()) {
                                        // Defaults go after the highest stored row, or from 0 when
                                        // the table is empty.
                                        startPosition = it[0].position + POSITION_INTERVAL
                                    }
                                }.map { addedList }
                                .map {
                                    val time = System.currentTimeMillis()
                                    p.forEachIndexed { index, gsdModel ->
                                        addedList.add(GridSiteModel().apply {
                                            title = gsdModel.title
                                            url = gsdModel.url
                                            isSq = gsdModel.isSq
                                            type = gsdModel.type
                                            // Example: index 2 gets startPosition + 2 ×
                                            // POSITION_INTERVAL and a createdDate 2 ms before the
                                            // first entry's.
                                            position = startPosition + (index * POSITION_INTERVAL)
                                            createdDate = time - index
                                            updateDate = time - index
                                            operation = OperationType.Modify
                                        })
                                    }
                                    addedList
                                }
                                .map(session.gridSiteModelDao.cnInsertInTx())
                                .map {
                                    // Set only after the transaction insert, so both first-run
                                    // steps stop running from then on.
                                    MainPreference.gridSiteDefaultLoaded = true
                                    addedList
                                }
                        )
                    }
                    addedList
                }.mapFlow { f, p ->
                    var saveList: List<GridSiteModel> = p
                    val list = oldData
                    // Old rows are re-added after the defaults; cnInsetList drops those whose url
                    // is now stored, such as one matching a default.
                    if (list != null && list.isNotEmpty()) {
                        val hasSaved = p
                        f.inject(
                                Chain.create<List<GridSiteModel>> { list }
                                        .map(cnInsetList(session)).map { hasSaved }
                        )
                        // The injected chain's default list is what flows on; loadAllModels
                        // ignores it and reads the table again.
                        saveList = list
                    }
                    saveList
                }
    }

    fun loadAllDefaultData(): Chain<Any, List<GridSiteDefaultModel>?> {

        // The cache is checked when the chain is built, so chains built before the first load
        // finishes each read the asset.
        if (defaultAllData != null) {
            // The one-argument form, as the read below: callers pass a null parameter.
            return Chain.create<List<GridSiteDefaultModel>?> {
                defaultAllData
            }
        }

        return Chain.create<GetRequest> {
            GetRequest.GetBuilder().run {
                url = BoxRequest.Scheme.ASSETS.wrap("gridsite/grid_site_favorite2.json")
                // The callback is empty; the parsed list is read from the cnGet result below.
                successCall = JsonCall<List<GridSiteDefaultModel>> { _ -> }
                build()
            }
        }.map(Box.cnGet<List<GridSiteDefaultModel>>())
                .map {
                    val list = it?.json
                    if (list != null) {
                        val arrayList = arrayListOf<GridSiteDefaultModel>()
                        // The result is copied into a new list before it is cached.
                        arrayList.addAll(list)
                        defaultAllData = arrayList
                        for (m in list) {
                            urlToAssetMap[m.url] = m.logoUrl
                            // Defaults with an empty url, or one getWebsiteName rejects, get no
                            // host entry but still get a url entry.
                            val websiteName = if (m.url.isNotEmpty()) getWebsiteName(m.url) else null
                            websiteName?.let { url -> hostToAssetMap[url] = m.logoUrl }
                        }
                    } else {
                        // Caching an empty list keeps later calls from reading the asset again;
                        // null is still emitted downstream.
                        defaultAllData = arrayListOf<GridSiteDefaultModel>()
                    }
                    list
                }.onBuilder {
                    // Same code and concurrency of 1 as loadAllModels.
                    it.msgCode(syncMsgCode)
                    it.msgConcurrent(1)
                }
    }

    fun sortBean(listBean: ArrayList<GridSiteDefaultModel>): ArrayList<GridSiteDefaultModel> {

        // An empty list is returned as it is.
        if (listBean.size == 0)
            return listBean;

        Collections.sort(listBean, Comparator<GridSiteDefaultModel> { o1, o2 ->
            try {
                // Ascending by order; a failing comparison prints its trace and counts as equal.
                return@Comparator o1!!.order - o2!!.order;
            } catch (e: Exception) {
                e.printStackTrace();
            }
            return@Comparator 0;
        });

        return listBean;

    }

    /**
     * Outcome of cnInsert: Existed for a stored url, Success for a positive insert result, and
     * Exception otherwise.
     */
    sealed class AddResult(private val msg: String) {
        object Existed : AddResult("已存在")
        object Success : AddResult("成功")
        object Exception : AddResult("错误")
    }
}
