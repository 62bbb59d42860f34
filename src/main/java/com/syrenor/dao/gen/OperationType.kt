/*
 * Defines three operation kinds, each with a fixed integer id. idToOperation maps any unmatched
 * id, including 0, to None.
 */
package com.syrenor.dao.gen

sealed class OperationType(val id:Int) {
    object None:OperationType(0)
    object Delete:OperationType(1)
    object Modify:OperationType(2)

    companion object {
        fun idToOperation(id:Int): OperationType {
            return when (id) {
                Delete.id -> Delete
                Modify.id -> Modify
                else -> None
            }
        }
    }
}
