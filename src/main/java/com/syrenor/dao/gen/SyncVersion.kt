/*
 * Holds the grid-site and bookmark version strings, each "0" until set, as one row of
 * sync_version. SyncVersionDao fills it and hands it its session through __setDaoSession.
 */
package com.syrenor.dao.gen

class SyncVersion {
    var id: Long? = null
    var gridSiteVersion = "0"
    var bookmarkVersion = "0"

    constructor() {
    }

    constructor(id: Long?, gridSiteVersion: String, bookmarkVersion: String) {
        this.id = id
        this.gridSiteVersion = gridSiteVersion
        this.bookmarkVersion = bookmarkVersion
    }

    private var daoSession: BrowserDaoSession? = null

    private var myDao: SyncVersionDao? = null



    fun __setDaoSession(daoSession: BrowserDaoSession) {
        this.daoSession = daoSession
        myDao = daoSession.syncVersionDao
    }

    fun beforeBindValues() {


    }

    companion object

}
