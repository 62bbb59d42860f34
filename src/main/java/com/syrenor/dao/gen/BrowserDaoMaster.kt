/*
 * Creates, opens and versions the browser database. It builds seven tables through their DAO
 * classes and hands out sessions. It also migrates any table whose stored version differs from the
 * version expected here. Each table's version is kept in a "tables_version" table. updateDb first
 * migrates that table, then asks checkNeedUpgradeTables which tables are stale and passes their
 * DaoConfigs to DbUtils.migrate. DevOpenHelper sends create, upgrade and downgrade through this
 * path, so a new database records its table versions right after its tables are created.
 */
package com.syrenor.dao.gen

import android.content.Context
import android.util.Log
import com.sysatro.cndao.AbstractDaoMaster
import com.sysatro.cndao.DbUtils
import com.sysatro.cndao.database.Database
import com.sysatro.cndao.database.DatabaseOpenHelper
import com.sysatro.cndao.identityscope.IdentityScopeType
import com.sysatro.cndao.internal.DaoConfig

class BrowserDaoMaster(db: Database) : AbstractDaoMaster(db, BrowserDaoMaster.SCHEMA_VERSION) {

    companion object {
        /**
         * This value goes to both AbstractDaoMaster and DatabaseOpenHelper. Changing it is what
         * sends an existing database to onUpgrade or onDowngrade. The per-table numbers in
         * checkNeedUpgradeTables are tracked separately from it.
         */
        private const val SCHEMA_VERSION = 202

        /**
         * ifNotExists is passed unchanged to each DAO's createTable; OpenHelper.onCreate passes
         * false. BrowserTablesVersionDao is included, so the version table exists before
         * checkNeedUpgradeTables reads it.
         */
        fun createAllTables(db: Database, ifNotExists: Boolean) {
            HistoryModelDao.createTable(db, ifNotExists)
            BookmarkModelDao.createTable(db, ifNotExists)
            GridSiteModelDao.createTable(db, ifNotExists)
            SearchWordModelDao.createTable(db, ifNotExists)
            OpenAppHostDao.createTable(db, ifNotExists)
            SyncVersionDao.createTable(db, ifNotExists)
            BrowserTablesVersionDao.createTable(db, ifNotExists)
        }


        /**
         * Each call builds a new DevOpenHelper and master over browser_v1.db. The create or
         * migrate callbacks of that helper therefore apply to the database this session uses.
         */
        fun newDevSession(context: Context): BrowserDaoSession {
            val db = DevOpenHelper(context).writableDb
            return BrowserDaoMaster(db).newSession()
        }

        fun updateDb(db: Database){
            // The version table is migrated on its own and first, so its columns match
            // BrowserTablesVersionDao before getTablesVersion reads from it.
            var config = DaoConfig(db, "tables_version", BrowserTablesVersionDao.Properties.getAll())
            config.setCreateTable(BrowserTablesVersionDao.Companion::createTable);
            config.setGetPropertyDefValue(BrowserTablesVersionDao.Companion::getPropertyDefValue)
            config.setPropertyNotNull(BrowserTablesVersionDao.Companion::isPropertyNotNull)
            DbUtils.migrate(db, config)
            val configs = checkNeedUpgradeTables(db)
            // An empty list means every recorded version matched, so the second migrate call is
            // skipped.
            if (configs.isEmpty()) {
                return
            }
            DbUtils.migrate(db, *configs.toTypedArray())
        }

        /**
         * Compares each table's stored version with a version fixed in the code. A table is stale
         * when its entry is missing (null) or different. For example, with bookmarks stored as 2,
         * 3 != 2, so a bookmarks config is added and the cache entry becomes 3. With an entry of
         * 3, nothing is added for bookmarks.
         */
        fun checkNeedUpgradeTables(db: Database): List<DaoConfig> {
            val configs = ArrayList<DaoConfig>()
            val tblVersionCache = DbUtils.getTablesVersion(db, "tables_version")

            var version: Int?
            var config: DaoConfig?

            version = tblVersionCache.get("history")
            // Every block below has this same shape; only the table name, DAO and expected version
            // change. A new table needs its own block here as well as a line in createAllTables.
            if (version == null || 1 != version!!) {
                config = DaoConfig(db, "history", HistoryModelDao.Properties.all)
                config.setCreateTable(HistoryModelDao.Companion::createTable);
                config.setGetPropertyDefValue(HistoryModelDao.Companion::getPropertyDefValue)
                config.setPropertyNotNull(HistoryModelDao.Companion::isPropertyNotNull)
                configs.add(config)
                tblVersionCache.put("history", 1)
            }

            version = tblVersionCache.get("bookmarks")
            if(version == null || 3 != version!!) {
                config = DaoConfig(db, "bookmarks", BookmarkModelDao.Properties.all)
                config.setCreateTable(BookmarkModelDao.Companion::createTable);
                config.setGetPropertyDefValue(BookmarkModelDao.Companion::getPropertyDefValue)
                config.setPropertyNotNull(BookmarkModelDao.Companion::isPropertyNotNull)
                configs.add(config)
                tblVersionCache.put("bookmarks", 3)
            }

            version = tblVersionCache.get("frequent_visit")
            if(version == null || 4 != version!!) {
                config = DaoConfig(db, "frequent_visit", GridSiteModelDao.Properties.all)
                config.setCreateTable(GridSiteModelDao.Companion::createTable)
                config.setGetPropertyDefValue(GridSiteModelDao.Companion::getPropertyDefValue)
                config.setPropertyNotNull(GridSiteModelDao.Companion::isPropertyNotNull)
                configs.add(config)
                tblVersionCache.put("frequent_visit", 4)
            }

            version = tblVersionCache.get("search_word")
            if(version == null || 1 != version!!) {
                config = DaoConfig(db, "search_word", SearchWordModelDao.Properties.getAll())
                config.setCreateTable(SearchWordModelDao.Companion::createTable)
                config.setGetPropertyDefValue(SearchWordModelDao.Companion::getPropertyDefValue)
                config.setPropertyNotNull(SearchWordModelDao.Companion::isPropertyNotNull)
                configs.add(config)
                tblVersionCache.put("search_word", 1)
            }

            version = tblVersionCache.get("open_host")
            if(version == null || 1 != version!!) {
                config = DaoConfig(db, "open_host", OpenAppHostDao.Properties.all)
                config.setCreateTable(OpenAppHostDao.Companion::createTable)
                config.setGetPropertyDefValue(OpenAppHostDao.Companion::getPropertyDefValue)
                config.setPropertyNotNull(OpenAppHostDao.Companion::isPropertyNotNull)
                configs.add(config)
                tblVersionCache.put("open_host", 1)
            }

            version = tblVersionCache.get("sync_version")
            if(version == null || 1 != version!!) {
                config = DaoConfig(db, "sync_version", SyncVersionDao.Properties.getAll())
                config.setCreateTable(SyncVersionDao.Companion::createTable)
                config.setGetPropertyDefValue(SyncVersionDao.Companion::getPropertyDefValue)
                config.setPropertyNotNull(SyncVersionDao.Companion::isPropertyNotNull)
                configs.add(config)
                tblVersionCache.put("sync_version", 1)
            }

            // The new versions are written to tables_version here, before the caller runs
            // DbUtils.migrate on the returned configs. With no stale tables, nothing is written.
            if(configs.size > 0){
                DbUtils.updateTablesVersion(db, tblVersionCache, "tables_version")
            }

            return configs
        }
    }

    fun newSession(): BrowserDaoSession {
        // Each session gets its own session-scoped identity scope over the shared database of this
        // master.
        return BrowserDaoSession(database, IdentityScopeType.Session)
    }

    /**
     * Calls [createAllTables] when the database is created.
     */
    abstract class OpenHelper
    (context: Context, name: String) : DatabaseOpenHelper(context, name, BrowserDaoMaster.SCHEMA_VERSION) {

        override fun onCreate(db: Database) {
            Log.i("chainDao", "Creating tables for schema version " + BrowserDaoMaster.SCHEMA_VERSION)
            BrowserDaoMaster.createAllTables(db, false)
        }
    }

    /**
     * Migrates the tables on upgrade and downgrade instead of recreating them.
     */
    open class DevOpenHelper(context: Context) : OpenHelper(context, "browser_v1.db") {

        @Override
        override fun onCreate(db: Database){
            super.onCreate(db)
            // On a new database the version table is empty, so every lookup is null and all
            // current versions get recorded. The returned configs are dropped here, so no
            // migration runs after the tables are created.
            checkNeedUpgradeTables(db)
        }

        override fun onUpgrade(db: Database, oldVersion: Int, newVersion: Int) {
            // Whatever oldVersion and newVersion are, updateDb migrates each stale table in place.
            Log.i("cnDao", "Upgrading schema from version $oldVersion to $newVersion by dropping all tables")
            BrowserDaoMaster.updateDb(db)
        }

        /**
         * A downgrade takes the same path as an upgrade; the per-table versions alone decide what
         * gets migrated.
         */
        override fun onDowngrade(db: Database, oldVersion: Int, newVersion: Int) {
            BrowserDaoMaster.updateDb(db)
        }
    }
}
