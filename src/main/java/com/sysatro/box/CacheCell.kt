/*
 * Holds one cache entry: a decoded bitmap or raw bytes, plus an optional tag, and reports its
 * memory footprint. Instances come only from the createCell factories. The constructor throws if
 * neither a bitmap nor bytes is given.
 */
package com.sysatro.box

import android.graphics.Bitmap

class CacheCell private constructor(bitmap: Bitmap?, bytes: ByteArray?, tag: ByteArray?) {

    val bytes: ByteArray?
    val bitmap: Bitmap?
    val tag: ByteArray?
    private var size = 0

    /**
     * A cell holding only bytes reports false.
     */
    val isRecycled: Boolean
        get() = bitmap?.isRecycled ?: false

    init {
        this.bitmap = bitmap
        this.bytes = bytes
        this.tag = tag
        if (bitmap == null && bytes == null) {
            throw NullPointerException("bitmap == null && bytes == null")
        }
    }

    @Synchronized
    fun size(): Int {
        // The total is worked out once and then reused. A cell whose parts add up to zero bytes is
        // summed again on every call.
        if (size == 0) {
            bitmap?.let {
                size += it.byteCount
            }
            bytes?.let {
                size += it.size
            }
            tag?.let {
                size += it.size
            }
        }
        return size
    }

    companion object {

        fun createCell(bitmap: Bitmap): CacheCell {
            return CacheCell(bitmap, null, null)
        }

        fun createCell(bitmap: Bitmap, tag: ByteArray?): CacheCell {
            return CacheCell(bitmap, null, tag)
        }

        fun createCell(bytes: ByteArray): CacheCell {
            return CacheCell(null, bytes, null)
        }

        fun createCell(bytes: ByteArray, tag: ByteArray?): CacheCell {
            return CacheCell(null, bytes, tag)
        }
    }
}
