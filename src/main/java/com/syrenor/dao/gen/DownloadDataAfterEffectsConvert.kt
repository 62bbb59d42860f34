package com.syrenor.dao.gen

/**
 * Download item after effect converter for field afterEffect
 */
class DownloadDataAfterEffectsConvert {
    /**
     * Stores the enum by its id.
     */
    fun convertToDatabaseValue(entityProperty: DownloadItemData.AfterEffect): Int {
        return entityProperty.id
    }

    /**
     * The database int goes back through create.
     */
    fun convertToEntityProperty(databaseValue: Int): DownloadItemData.AfterEffect {
        return DownloadItemData.AfterEffect.create(databaseValue)
    }
}
