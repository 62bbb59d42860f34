/*
 * Holds one tables_version row of the download database: a nullable id and the stored
 * download_data version.
 */
package com.syrenor.dao.gen

class DownloadTablesVersion() {
    var id: Long? = null
    var download_data = 0

    constructor(id: Long?, download_data: Int) : this() {
        this.id = id
        this.download_data = download_data
    }

    private var daoSession: DownloadDaoSession? = null
    private var myDao: DownloadTablesVersionDao? = null

    /**
     * Stores the session and caches its tables-version DAO when the DAO attaches this entity.
     */
    fun __setDaoSession(daoSession: DownloadDaoSession) {
        this.daoSession = daoSession
        myDao = daoSession.downloadTablesVersionDao
    }

    fun beforeBindValues() {}

    companion object
}
