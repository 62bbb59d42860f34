/*
 * Holds one bookmark or bookmark folder row as mutable properties, filled field by field by the
 * full constructor or left at defaults by the empty one. Once a DAO attaches it through
 * __setDaoSession, it keeps the session's bookmark DAO, so cnUpdate can run; before that, cnUpdate
 * throws DaoException. The defaults for operation and randomId come from running their converters
 * on 0 and 0L.
 */
package com.syrenor.dao.gen

import com.sysatro.cndao.DaoException

@Suppress("UNUSED")
class BookmarkModel {

    var operation: OperationType = OperationConvert().convertToEntityProperty(0)

    var randomId: Long = RandomIdConvert().convertToEntityProperty(0L)

    private var daoSession: BrowserDaoSession? = null

    private var myDao : BookmarkModelDao? = null

    fun cnUpdate(){
        __throwIfDetached()
        // The check throws first when the entity is detached; otherwise this entity is passed to
        // the object returned by the DAO's cnUpdate.
        myDao!!.cnUpdate().param(this)
    }

    var id: Long? = null

    /**
     * url title
     */
    var title: String = ""

    /**
     * url
     */
    var url: String = ""

    /**
     * 创建时间
     */
    var createdDate: Long = 0

    /**
     * 最后更新时间
     */
    var updateDate: Long = 0

    /**
     * iconResFrom为2时使用
     */
    var logoUrl: String = ""

    /**
     * 书签的位置
     */
    var position: Int = 0

    /**
     * 书签的文件夹父Id
     */
    var parentId: Long = 0

    /**
     * 是否为文件夹
     */
    var isFolder: Boolean = false

    /**
     * Stored as a nullable BLOB; when this is null the column stays NULL on insert or update.
     */
    var logoByte: ByteArray? = null

    var parentTitle: String? = null

    /**
     * 假的icon，可以是随机获取的红黄绿等颜色
     * 1.随机的颜色
     * 2.logoUrl
     */
    var iconResFrom: Int = 1

    /**
     * Not one of the DAO's columns, so it is never stored or read back. It is exposed to Java as a
     * plain field.
     */
    @JvmField
    var selectedState: Boolean = false

    constructor(id: Long?, title: String, url: String, createdDate: Long,
                updateDate: Long, logoUrl: String, position: Int,
                parentId: Long, folder: Boolean, logoByte: ByteArray?,
                operation: OperationType, randomId: Long) {

        this.id = id
        this.title = title
        this.url = url
        this.createdDate = createdDate
        this.updateDate = updateDate
        this.logoUrl = logoUrl
        this.position = position
        this.parentId = parentId
        this.isFolder = folder
        this.logoByte = logoByte
        this.operation = operation
        this.randomId = randomId
    }

    constructor(){}

    /** called by internal mechanisms, do not call yourself.  */
    fun __setDaoSession(daoSession: BrowserDaoSession) {
        this.daoSession = daoSession
        // Once this is set, __throwIfDetached passes.
        myDao = daoSession.bookmarkModelDao
    }

    /**
     * Both DAO bindValues overloads call this before binding any value; it does nothing here.
     */
    fun beforeBindValues(){

    }
    /** called by internal mechanisms, do not call yourself.  */
    private fun __throwIfDetached() {
        if (myDao == null) {
            throw DaoException("Entity is detached from DAO context")
        }
    }

    companion object
}
