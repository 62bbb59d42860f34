/*
 * Maps OperationType to and from its integer id for database storage.
 */
package com.syrenor.dao.gen

class OperationConvert {
    fun convertToDatabaseValue(entityProperty: OperationType): Int {
        return entityProperty.id
    }

    fun convertToEntityProperty(id: Int): OperationType {
        return OperationType.idToOperation(id)
    }
}
