/*
 * Holds one row of per-table integers, with one field named after each table the session
 * configures, plus a nullable id. Like BookmarkModel, it keeps the session's table-version DAO
 * once __setDaoSession has run, but nothing here checks for detachment.
 */
package com.syrenor.dao.gen

@Suppress("UNUSED")
class BrowserTablesVersion {

    private var daoSession: BrowserDaoSession? = null

    private var myDao : BrowserTablesVersionDao? = null

    var id: Long? = null

    var history: Int = 0
    var bookmarks: Int = 0
    var frequent_visit: Int = 0
    var search_word: Int = 0
    var open_host: Int = 0
    var sync_version: Int = 0

    constructor() {

    }

    constructor(id: Long?, history: Int, bookmarks: Int,
                frequent_visit: Int, search_word: Int, open_host: Int, sync_version: Int) {
        this.id = id
        this.history = history
        this.bookmarks = bookmarks
        this.frequent_visit = frequent_visit
        this.search_word = search_word
        this.open_host = open_host
        this.sync_version = sync_version
    }

    /** called by internal mechanisms, do not call yourself.  */
    fun __setDaoSession(daoSession: BrowserDaoSession) {
        this.daoSession = daoSession
        // Reads the internal browserTablesVersionDao, which is visible here because both classes
        // are in the same module.
        myDao = daoSession.browserTablesVersionDao
    }

    fun beforeBindValues(){

    }

    companion object
}
