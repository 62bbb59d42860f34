/*
 * Builds one DaoConfig for each table, "download_data" and "tables_version", and gives each the
 * identity scope type passed in. It then creates the two DAOs over those configs with this session
 * and registers each DAO under its entity class. The tables-version DAO is internal, and
 * DownloadTablesVersion reads it when it is attached.
 */
package com.syrenor.dao.gen

import com.sysatro.cndao.AbstractDaoSession
import com.sysatro.cndao.database.Database
import com.sysatro.cndao.identityscope.IdentityScopeType
import com.sysatro.cndao.internal.DaoConfig

class DownloadDaoSession(db: Database, type: IdentityScopeType) : AbstractDaoSession(db) {

    val downloadItemDataDao: DownloadItemDataDao
    private val downloadItemDataDaoConfig: DaoConfig = DaoConfig(
        database,
        "download_data",
        DownloadItemDataDao.Properties.all
    )
    internal val downloadTablesVersionDao: DownloadTablesVersionDao
    private val downloadTablesVersionDaoConfig: DaoConfig

    /**
     * Both configs get their identity scope before the DAOs that take them are built, and the DAOs
     * exist before they are registered.
     */
    init {
        downloadItemDataDaoConfig.initIdentityScope(type)
        downloadTablesVersionDaoConfig = DaoConfig(
            database,
            "tables_version",
            DownloadTablesVersionDao.Properties.all
        )
        downloadTablesVersionDaoConfig.initIdentityScope(type)
        downloadItemDataDao = DownloadItemDataDao(downloadItemDataDaoConfig, this)
        downloadTablesVersionDao = DownloadTablesVersionDao(downloadTablesVersionDaoConfig, this)
        registerDao(DownloadItemData::class.java, downloadItemDataDao)
        registerDao(DownloadTablesVersion::class.java, downloadTablesVersionDao)

    }
}
