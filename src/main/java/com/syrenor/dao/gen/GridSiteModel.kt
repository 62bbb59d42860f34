/*
 * Holds one row of the frequent_visit table, plus display fields such as isSeparator, type and
 * icon that the DAO never binds or reads. The DAO calls __setDaoSession when attaching, storing
 * the session and its GridSiteModelDao. cnUpdate needs that DAO and throws a DaoException without
 * it. logoUri chooses the logo to show: the stored logoUrl, or an asset URI derived from url.
 */
package com.syrenor.dao.gen

import com.syrenor.spn.home.gridsite.GridSiteUtils
import com.sysatro.cndao.DaoException

class GridSiteModel(
    var id: Long?,
    var title: String,
    var logoUrl: String,
    var defaultLogoColor: Int,
    var url: String,
    var createdDate: Long,
    var updateDate: Long,
    var position: Int,
    var operation: OperationType,
    var randomId: Long,
    var isSq: Int
) {

    fun beforeBindValues() {
    }

    /**
     * Defaults pass through the same converters used when reading a row, so defaultLogoColor gets
     * the converted value of a stored 0 rather than 0 itself.
     */
    constructor() : this(
        id = null,
        defaultLogoColor = GridSiteModelDefaultColorConvert().convertToEntityProperty(0),
        operation = OperationConvert().convertToEntityProperty(0),
        position = 0,
        logoUrl = "",
        title = "",
        url = "",
        isSq = 0,
        createdDate = 0,
        updateDate = 0,
        randomId = RandomIdConvert().convertToEntityProperty(0L),
    )


    private var daoSession: BrowserDaoSession? = null
    private var myDao: GridSiteModelDao? = null


    /**
     * called by internal mechanisms, do not call yourself.
     */
    fun __setDaoSession(daoSession: BrowserDaoSession) {
        this.daoSession = daoSession
        this.myDao = daoSession.gridSiteModelDao
    }

    fun cnUpdate() {
        __throwIfDetached()
        myDao!!.cnUpdate().param(this@GridSiteModel)
    }

    private fun __throwIfDetached() {
        if (myDao == null) {
            throw DaoException("Entity is detached from DAO context")
        }
    }


    /**
     * The copy keeps id null and has no session, so it counts as unkeyed; of the unbound display
     * fields only showDefaultIcon is carried over.
     */
    fun copy(): GridSiteModel {


        val s = GridSiteModel()

        s.title = this.title
        s.logoUrl = this.logoUrl
        s.defaultLogoColor = this.defaultLogoColor
        s.url = this.url
        s.isSq = this.isSq

        s.createdDate = this.createdDate
        s.updateDate = this.updateDate
        s.position = this.position
        s.showDefaultIcon = this.showDefaultIcon
        s.operation = this.operation
        s.randomId = this.randomId

        return s
    }


    var isSeparator: Boolean = false
    var type: String = ""
    var icon: Int = 0
    var showDefaultIcon: Boolean = false
    var isType: Boolean = false


    /**
     * An empty logoUrl tries urlToAssetUri first, then hostToAssetUri, and gives an empty string
     * when both return null.
     */
    val logoUri: String
        get() {
            return if (logoUrl.isEmpty()) {
                GridSiteUtils.urlToAssetUri(this.url) ?: GridSiteUtils.hostToAssetUri(this.url)
                ?: ""

            } else {
                logoUrl
            }
        }


    companion object
}
