/*
 * Lazily creates and holds two process-wide database sessions, one browser session and one
 * download session, each built once from the application context under its own lock. Creating
 * either session turns off the query builder's SQL and value logging. The current-user accessor
 * returns the shared browser session, and isDefSpnSession checks a session against that same
 * field.
 */
package com.syrenor.dao

import com.syrenor.dao.gen.BrowserDaoMaster
import com.syrenor.dao.gen.BrowserDaoSession
import com.syrenor.dao.gen.DownloadDaoMaster
import com.syrenor.dao.gen.DownloadDaoSession
import com.syrenor.spn.Global
import com.sysatro.cndao.query.QueryBuilder

object DaoUtils {
    private var downloadDaoSession: DownloadDaoSession? = null
    private var spnDaoSession: BrowserDaoSession? = null
    private var mUserSpnSessionMap: HashMap<String, BrowserDaoSession> = hashMapOf<String, BrowserDaoSession>()

    private val spnLock = Object()
    private val downloadLock = Object()

    fun getSpnSession(): BrowserDaoSession {
        // The outer check skips locking once the session exists; the inner check under the lock
        // stops two threads that both saw null from each creating a session.
        if (spnDaoSession == null) {
            synchronized(spnLock) {
                if (spnDaoSession == null) {
                    spnDaoSession = BrowserDaoMaster.newDevSession(Global.appContext)
                    QueryBuilder.LOG_SQL = false
                    QueryBuilder.LOG_VALUES = false
                }
            }
        }
        return spnDaoSession as BrowserDaoSession
    }

    fun getDownloadSession(): DownloadDaoSession {
        if (downloadDaoSession == null) {
            synchronized(downloadLock) {
                if (downloadDaoSession == null) {
                    downloadDaoSession = DownloadDaoMaster.newDevSession(Global.appContext)
                    QueryBuilder.LOG_SQL = false
                    QueryBuilder.LOG_VALUES = false
                }
            }
        }
        return downloadDaoSession as DownloadDaoSession
    }

    /**
     * @return 当前用户的Session
     */
    fun getCurUserSpnSession(): BrowserDaoSession {
        return getSpnSession()
    }

    fun isDefSpnSession(session: BrowserDaoSession): Boolean {
        // Compares with equals; before getSpnSession has run the field is null, so this returns
        // false.
        if (spnDaoSession == session) {
            return true
        }
        return false
    }
}
