package com.syrenor.dao.gen

import android.graphics.Color

import com.syrenor.spn.home.gridsite.GridSiteUtils

class GridSiteModelDefaultColorConvert {
    /**
     * Stored unchanged; only reads treat 0 as the default color.
     */
    fun convertToDatabaseValue(entityProperty: Int): Int = entityProperty

    // A stored 0 means no color was set, so the default icon color is used
    fun convertToEntityProperty(databaseValue: Int): Int =
         if (databaseValue == 0) Color.parseColor(GridSiteUtils.defaultIcon) else databaseValue

}
