package com.syrenor.dao.gen

import com.sysatro.cndao.DaoException

/**
 * Entity for one row of the "history" table; id stays null until an insert assigns the row id.
 */
class HistoryModel {
    var id: Long? = null

    var title: String = ""

    var url: String = ""

    var logoUrl: String = ""

    // Not stored in the database
    var iconResFrom = 1

    /**
     * Optional icon bytes; null is stored as SQL NULL in the "logo" column.
     */
    var logoByte: ByteArray?=null

    var createdDate: Long=0

    var updateDate: Long=0

    /**
     * Set only through __setDaoSession when the DAO attaches this entity.
     */
    private var daoSession: BrowserDaoSession? = null

    /** Used for active entity operations.  */
    private var myDao: HistoryModelDao? = null

    constructor(
        id: Long?,
        title: String,
        url: String,
        logoUrl: String,
        logoByte: ByteArray?,
        createdDate: Long,
        updateDate: Long
    ) {
        this.id = id
        this.title = title
        this.url = url
        this.logoUrl = logoUrl
        this.logoByte = logoByte
        this.createdDate = createdDate
        this.updateDate = updateDate
    }

    constructor() {}

    /**
     * called by internal mechanisms, do not call yourself.
     */
    fun __setDaoSession(daoSession: BrowserDaoSession) {
        this.daoSession = daoSession
        this.myDao = daoSession.historyModelDao
    }

    /**
     * Throws DaoException if this entity was never attached to a session.
     */
    fun cnDelete() {
        __throwIfDetached()
        myDao!!.cnDelete().param(this)
    }

    /** called by internal mechanisms, do not call yourself.  */
    fun beforeBindValues() {
    }

    /** called by internal mechanisms, do not call yourself.  */
    private fun __throwIfDetached() {
        if (myDao == null) {
            throw DaoException("Entity is detached from DAO context")
        }
    }

    companion object
}
