/*
 * Converts the stored integer to SearchWordModel.Type and back, 0 for Url and 1 for Word.
 */
package com.syrenor.dao.gen

class SearchWordTypeConvert {
    fun convertToEntityProperty(databaseValue: Int): SearchWordModel.Type {
        return SearchWordModel.Type.create(databaseValue)
    }

    fun convertToDatabaseValue(entityProperty: SearchWordModel.Type): Int {
        return entityProperty.id
    }
}
