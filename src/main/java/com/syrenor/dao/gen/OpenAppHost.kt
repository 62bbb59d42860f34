package com.syrenor.dao.gen

/**
 * Entity for one row of "open_host"; both id and host may be null.
 */
class OpenAppHost {
    var id: Long? = null
    var host: String? = null

    private var daoSession: BrowserDaoSession? = null

    /** Used for active entity operations.  */
    private var myDao: OpenAppHostDao? = null

    constructor(id: Long?, host: String?) {
        this.id = id
        this.host = host
    }

    constructor() {
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    fun __setDaoSession(daoSession: BrowserDaoSession) {
        // Called when the DAO attaches this entity; links it to the session's openAppHostDao.
        this.daoSession = daoSession
        myDao = daoSession.openAppHostDao
    }

    fun beforeBindValues() {
    }

    companion object
}
