/*
 * Holds one saved search entry, with a title, a url, an update time and a Url or Word kind, which
 * SearchWordModelDao reads and writes. Once the DAO attaches it, the entity keeps its session and
 * DAO, so cnDelete can act on the entity itself.
 */
package com.syrenor.dao.gen

import com.sysatro.cndao.DaoException

class SearchWordModel {
    var id: Long? = null
    var title: String = ""
    var url: String = ""
    var updateDate: Long = 0
    /**
     * The default kind is whatever id 0 converts to, which is Url.
     */
    var type: Type = SearchWordTypeConvert().convertToEntityProperty(0)

    /**
     * SearchWordModelDao never binds or reads this field, so it exists only in memory.
     */
    var isClipData = false

    constructor() {
    }

    constructor(id: Long?, title: String, url: String, updateDate: Long, type: Type) {
        this.id = id
        this.title = title
        this.url = url
        this.updateDate = updateDate
        this.type = type
    }

    private var daoSession: BrowserDaoSession? = null

    private var myDao: SearchWordModelDao? = null



    fun __setDaoSession(daoSession: BrowserDaoSession) {
        this.daoSession = daoSession
        myDao = daoSession.searchWordModelDao
    }

    fun beforeBindValues() {


    }

    fun cnDelete() {
        __throwIfDetached()
        myDao!!.cnDelete().param(this);
    }

    private fun __throwIfDetached() {
        if (myDao == null) {
            throw DaoException("Entity is detached from DAO context");
        }
    }

    abstract class Type private constructor(val id: Int) {
        object Url : Type(0)
        object Word : Type(1)




        companion object {

            /**
             * Any id other than 0 or 1 throws, and that includes values read from the database.
             */
            fun create(typeId: Int): Type {
                return when (typeId) {
                    0 -> Url
                    1 -> Word
                    else -> throw IllegalArgumentException("type id error!")
                }
            }
        }
    }

    companion object

}
