/*
 * Opens the download database and keeps its tables matched to SCHEMA_VERSION. It uses a
 * "tables_version" table that records, for each table name, the schema version it was last
 * migrated to. On create, all tables are made and the current version is then recorded. On upgrade
 * or downgrade, updateDb migrates tables_version itself first, then only the tables whose stored
 * version differs from SCHEMA_VERSION. Sessions come from newSession with Session identity scope,
 * or from newDevSession, which opens the writable database through DevOpenHelper.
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

class DownloadDaoMaster(db: Database) : AbstractDaoMaster(db, SCHEMA_VERSION) {

    /**
     * Each call returns a new session over the same database.
     */
    fun newSession(): DownloadDaoSession {
        return DownloadDaoSession(database, IdentityScopeType.Session)
    }

    open class DevOpenHelper(context: Context) :
        OpenHelper(context, "download_v12.db") {

        override fun onCreate(db: Database) {
            super.onCreate(db)
            // On a fresh database, tables_version has no download_data entry, so this call writes
            // download_data = 11. The list of configs it returns is ignored here; only the version
            // write matters.
            checkNeedUpgradeTables(db)
        }

        // 升级时按表迁移更新表结构
        override fun onUpgrade(db: Database, oldVersion: Int, newVersion: Int) {
            Log.i(
                "cnDao",
                "Upgrading schema from version $oldVersion to $newVersion by dropping all tables"
            )
            // Upgrades and downgrades both run the same updateDb path.
            updateDb(db)
        }

        override fun onDowngrade(db: Database, oldVersion: Int, newVersion: Int) {
            updateDb(db)
        }
    }

    abstract class OpenHelper(context: Context, name: String) :
        DatabaseOpenHelper(context, name, SCHEMA_VERSION) {

        override fun onCreate(db: Database) {
            Log.i("chainDao", "Creating tables for schema version $SCHEMA_VERSION")
            // ifNotExists is false because on create no table should exist yet.
            createAllTables(db, false)
        }
    }

    companion object {

        /**
         * This value is stored per table in tables_version, so changing it makes the next open
         * migrate download_data.
         */
        private const val SCHEMA_VERSION = 11

        fun createAllTables(db: Database, ifNotExists: Boolean) {
            DownloadItemDataDao.createTable(db, ifNotExists)
            DownloadTablesVersionDao.createTable(db, ifNotExists)
        }

        fun newDevSession(context: Context): DownloadDaoSession {
            val db = DownloadDaoMaster.DevOpenHelper(context).writableDb
            val daoMaster = DownloadDaoMaster(db)
            return daoMaster.newSession()
        }

        fun updateDb(db: Database) {

            // tables_version is migrated before checkNeedUpgradeTables reads and writes it, so
            // that it has its current structure first.
            val tablesVersionDaoConfig =
                DaoConfig(db, "tables_version", DownloadTablesVersionDao.Properties.all)
            tablesVersionDaoConfig.setCreateTable(DownloadTablesVersionDao.Companion::createTable)
            tablesVersionDaoConfig.setGetPropertyDefValue(DownloadTablesVersionDao.Companion::getPropertyDefValue)
            tablesVersionDaoConfig.setPropertyNotNull(DownloadTablesVersionDao.Companion::isPropertyNotNull)
            DbUtils.migrate(db, tablesVersionDaoConfig)

            val tableNeedUpgrades = checkNeedUpgradeTables(db)
            // If every stored version already equals SCHEMA_VERSION, nothing else is migrated.
            if (tableNeedUpgrades.isEmpty()) {
                return
            }
            val daoConfigList = tableNeedUpgrades.toTypedArray()
            DbUtils.migrate(db, *daoConfigList)
        }

        /**
         * Example: if download_data is stored as 10, one config is queued and the map entry
         * becomes 11. The map is written back before updateDb runs the migration.
         */
        private fun checkNeedUpgradeTables(database: Database): MutableList<DaoConfig> {
            val daoConfigs: MutableList<DaoConfig> = ArrayList()

            //<表名， 版本号>
            val oldTableMaps = DbUtils.getTablesVersion(database, "tables_version")
            var daoConfig: DaoConfig
            var version: Int? = oldTableMaps.get("download_data");

            // A missing entry (null) is treated the same as a stale version.
            if (version == null || SCHEMA_VERSION != version) {
                daoConfig = DaoConfig(
                    database,
                    "download_data",
                    DownloadItemDataDao.Properties.all
                )
                daoConfig.setCreateTable(DownloadItemDataDao.Companion::createTable)
                daoConfig.setGetPropertyDefValue(DownloadItemDataDao.Companion::getPropertyDefValue)
                daoConfig.setPropertyNotNull(DownloadItemDataDao.Companion::isPropertyNotNull)
                daoConfigs.add(daoConfig)
                oldTableMaps.put("download_data", SCHEMA_VERSION)
            }

            /*
              有表需要升级时，写回新的表版本号
             */
            if (daoConfigs.size > 0) {
                // The version map is written back only when some table was queued.
                DbUtils.updateTablesVersion(database, oldTableMaps, "tables_version")
            }
            return daoConfigs
        }
    }
}
