/*
 * Builds one DAO per table on a shared Database and registers each one under its entity class in
 * the base session. In init, each DaoConfig gets its identity scope before any DAO is built from
 * it. The DAOs are then built with this session and registered, so a lookup by entity class gives
 * the same instance that is exposed as a property. Entities attached through these DAOs point back
 * to this session, which is how BookmarkModel reaches bookmarkModelDao.
 */
package com.syrenor.dao.gen

import com.sysatro.cndao.AbstractDaoSession
import com.sysatro.cndao.database.Database
import com.sysatro.cndao.identityscope.IdentityScopeType
import com.sysatro.cndao.internal.DaoConfig

class BrowserDaoSession(db: Database, identityScopeType: IdentityScopeType) : AbstractDaoSession(db) {

    /**
     * The table name given to each config is the one its DAO reads and writes, and the Properties
     * array sets that config's column list.
     */
    private val historyModelDaoConfig: DaoConfig = DaoConfig(database, "history", HistoryModelDao.Properties.all)
    private val bookmarkModelDaoConfig: DaoConfig = DaoConfig(database, "bookmarks", BookmarkModelDao.Properties.all)
    private val gridSiteModelDaoConfig: DaoConfig = DaoConfig(database, "frequent_visit", GridSiteModelDao.Properties.all)
    private val searchWordModelDaoConfig: DaoConfig = DaoConfig(database, "search_word", SearchWordModelDao.Properties.getAll())
    private val openAppHostDaoConfig: DaoConfig = DaoConfig(database, "open_host", OpenAppHostDao.Properties.all)
    private val syncVersionDaoConfig: DaoConfig = DaoConfig(database, "sync_version", SyncVersionDao.Properties.getAll())
    private val browserTablesVersionDaoConfig: DaoConfig = DaoConfig(database, "tables_version", BrowserTablesVersionDao.Properties.getAll())

    val historyModelDao: HistoryModelDao
    val bookmarkModelDao: BookmarkModelDao
    val gridSiteModelDao: GridSiteModelDao
    val searchWordModelDao: SearchWordModelDao
    val openAppHostDao: OpenAppHostDao
    val syncVersionDao: SyncVersionDao
    /**
     * Internal, so only code in this module reaches the table-version DAO; BrowserTablesVersion
     * still gets it through __setDaoSession.
     */
    internal val browserTablesVersionDao: BrowserTablesVersionDao

    init {

        // Every config gets the same identity scope type that was passed to the constructor.
        historyModelDaoConfig.initIdentityScope(identityScopeType)
        bookmarkModelDaoConfig.initIdentityScope(identityScopeType)
        gridSiteModelDaoConfig.initIdentityScope(identityScopeType)
        searchWordModelDaoConfig.initIdentityScope(identityScopeType)
        openAppHostDaoConfig.initIdentityScope(identityScopeType)
        syncVersionDaoConfig.initIdentityScope(identityScopeType)
        browserTablesVersionDaoConfig.initIdentityScope(identityScopeType)

        historyModelDao = HistoryModelDao(historyModelDaoConfig, this)
        bookmarkModelDao = BookmarkModelDao(bookmarkModelDaoConfig, this)
        gridSiteModelDao = GridSiteModelDao(gridSiteModelDaoConfig, this)
        searchWordModelDao = SearchWordModelDao(searchWordModelDaoConfig, this)
        openAppHostDao = OpenAppHostDao(openAppHostDaoConfig, this)
        syncVersionDao = SyncVersionDao(syncVersionDaoConfig, this)
        browserTablesVersionDao = BrowserTablesVersionDao(browserTablesVersionDaoConfig, this)

        // Each entity class maps to exactly one DAO, so the base session can find the DAO for a
        // given entity.
        registerDao(HistoryModel::class.java, historyModelDao)
        registerDao(BookmarkModel::class.java, bookmarkModelDao)
        registerDao(GridSiteModel::class.java, gridSiteModelDao)
        registerDao(SearchWordModel::class.java, searchWordModelDao)
        registerDao(OpenAppHost::class.java, openAppHostDao)
        registerDao(SyncVersion::class.java, syncVersionDao)
        registerDao(BrowserTablesVersion::class.java, browserTablesVersionDao)
    }
}
