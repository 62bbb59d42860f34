package com.syrenor.dao.gen

/**
 * Download item status converter for field status
 */
class DownloadDataStatusConvert {
    /**
     * Stores the status by its id.
     */
    fun convertToDatabaseValue(entityProperty: DownloadItemData.Status): Int {
        return entityProperty.id
    }

    /**
     * Turns the stored int back into a Status through create.
     */
    fun convertToEntityProperty(databaseValue: Int): DownloadItemData.Status {
        return DownloadItemData.Status.create(databaseValue)
    }
}
