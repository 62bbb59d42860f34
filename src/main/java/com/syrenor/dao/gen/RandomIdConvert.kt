/*
 * Passes longs through unchanged, except that a stored 0 reads back as System.nanoTime().
 */
package com.syrenor.dao.gen

class RandomIdConvert {
    fun convertToDatabaseValue(value: Long): Long {
        return value
    }

    fun convertToEntityProperty(value: Long): Long {
        if (value == 0L) {
            return System.nanoTime()
        }
        return value
    }
}
