package com.sysatro.cndao

import android.database.Cursor

/** Convenience class to access methods available in AbstractDao usually, but they are not meant for public use.  */
class InternalQueryDaoAccess<T> (private val dao: AbstractDao<T, *>){
    /**
     * The message code is copied from the DAO's session when this object is created.
     */
    private val msgCode: Int = dao.session.msgCode

    fun loadAllAndCloseCursor(cursor: Cursor): List<T> {
        return dao.loadAllAndCloseCursor(cursor)
    }

    fun loadUniqueAndCloseCursor(cursor: Cursor): T? {
        return dao.loadUniqueAndCloseCursor(cursor)
    }

}
