/*
 * Keeps cached items in two layers: an in-memory LruCache of CacheCell lists keyed by the MD5 of
 * an id, and a DiskLruCache under saveDir. The memory layer is backed by a map of weak references
 * that catches single cells the LruCache evicts. Memory entries can be tied to a nonzero lifecycle
 * number so releaseCache can drop them as a group, and mMemoryIdMapCell lets one id point at
 * another id's entry. Reads first resolve such a mapping, then try the LruCache, then the weak
 * map, and discard recycled cells along the way. Disk entries hold content at value index 0 and
 * optional tag bytes at index 1, and every disk method hashes its key the same way.
 */
package com.sysatro.box

import android.graphics.Bitmap
import android.util.LruCache
import android.util.SparseArray
import java.io.BufferedOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import okhttp3.internal.Util
import okio.BufferedSink
import okio.BufferedSource
import okio.Okio

/**
 * Describe: 图片与文件缓存
 */
internal class LocalCache(saveDir: File, maxSize: Long) {
    companion object {
        /**
         * Held in the companion object, so every LocalCache instance synchronizes on this one
         * lock.
         */
        private val mLock = Any()
    }

    /**
     * 内存缓存自动回收
     */
    private val mIconCacheMap: HashMap<String, WeakReference<CacheCell>> = HashMap()

    /**
     * Maps a lifecycle number to the MD5 keys put under it. Only nonzero lifecycles are recorded,
     * because releaseCache(0) clears everything anyway.
     */
    private val mLifecycleRelation = SparseArray<MutableList<String>>()

    /**
     * Created on first use. Its capacity is a tenth of the max heap in KB; for example, a 256 MB
     * heap gives 262144 KB and a limit of 26214.
     */
    private val mLruCache: LruCache<String, List<CacheCell>> by lazy {
        val maxMemory = (Runtime.getRuntime().maxMemory() / 1024).toInt()
        object : LruCache<String, List<CacheCell>>(maxMemory / 10) {
            override fun entryRemoved(
                evicted: Boolean,
                key: String,
                oldValue: List<CacheCell>?,
                newValue: List<CacheCell>?
            ) {
                // Android's evictAll also reports evicted=true, which is why releaseCache clears
                // mIconCacheMap right after calling it; remove reports false and skips this.
                if (evicted) {//被LruCache挤出时转存到弱引用中
                    // Multi-cell groups are simply dropped on eviction. Only a single unrecycled
                    // cell moves to the weak map, where it lasts until garbage collected.
                    if (oldValue != null && oldValue.size == 1) {
                        val cacheCell = oldValue[0]
                        if (!cacheCell.isRecycled) {
                            mIconCacheMap[key] = WeakReference(cacheCell)
                        }
                    }
                }
            }

            override fun sizeOf(key: String, value: List<CacheCell>): Int {
                var size = 0
                value.forEach {
                    size += it.size()
                }
                // Dividing by 1024 matches the KB capacity above. For example, cells whose size()
                // totals 81920 count as 80, and a total under 1024 counts as 0.
                return size / 1024
            }
        }
    }

    /**
     * Maps one MD5 key to another. It is consulted once per lookup, so mappings do not chain.
     */
    private val mMemoryIdMapCell: MutableMap<String, String> = HashMap() //相同链接不存储对应多份文件

    private var mDiskLruCache: DiskLruCache? = null

    init {
        try {
            if (!saveDir.exists()) {
                saveDir.mkdirs()
            }
            // Opens with version 1 and two values per entry: index 0 holds the content and index 1
            // the tag. If opening throws, mDiskLruCache stays null and the disk methods below do
            // nothing or return null or false.
            mDiskLruCache = DiskLruCache.open(saveDir, 1, 2, maxSize)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * 释放对应缓存
     */
    internal fun releaseCache(lifecycle: Int) {
        synchronized(mLock) {
            try {
                // Lifecycle 0 releases everything. evictAll passes single cells to mIconCacheMap
                // through entryRemoved, so that map is cleared afterwards.
                if (lifecycle == 0) {
                    if (mLruCache.size() > 0) {
                        mLruCache.evictAll()
                    }
                    mIconCacheMap.clear()
                    mLifecycleRelation.clear()
                    mMemoryIdMapCell.clear()
                } else {
                    // Only the keys registered for this lifecycle are dropped from both memory
                    // layers. Mappings that point to them stay until their next failed lookup
                    // removes them.
                    mLifecycleRelation.get(lifecycle)?.let {
                        it.forEach { key ->
                            mLruCache.remove(key)
                            mIconCacheMap.remove(key)
                        }
                        mLifecycleRelation.remove(lifecycle)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 将另外的id映射到已存在的缓存
     */
    internal fun mapToExistedId(newId: String, existId: String) {
        var existId = existId
        // The mapping is stored only if the existing entry can be read right now. Both ids are
        // kept in MD5 form so that later lookups match.
        existId = idToMd5Id(existId)
        getBitmapFromCache(existId)?.let {
            val newIdMd5Id = idToMd5Id(newId)
            synchronized(mLock) {
                mMemoryIdMapCell.put(newIdMd5Id, existId) //只做转换
            }
        }
    }

    internal fun putCacheCell(id: String, lifecycle: Int, cacheCell: CacheCell) {
        putCellToCache(idToMd5Id(id), lifecycle, cacheCell)
    }

    internal fun getCacheCell(id: String): CacheCell? {
        // Only the first cell of a stored group is returned.
        return getBitmapFromCacheWithMapId(idToMd5Id(id))?.let {
            if (it.isNotEmpty()) it[0] else null
        }
    }

    /**
     * 扔到缓存
     */
    private fun putCellToCache(md5Id: String, lifecycle: Int, vararg cell: CacheCell) {
        synchronized(mLock) {
            // A live LruCache entry wins: the new cells are ignored and the lifecycle table is
            // left unchanged. A key present only in the weak map gets replaced.
            if (mLruCache.get(md5Id) == null) {
                mLruCache.put(md5Id, cell.toList())
                if (lifecycle != 0) {
                    //更新对应关系表
                    val list = mLifecycleRelation.get(lifecycle) ?: ArrayList<String>().also {
                        mLifecycleRelation.put(lifecycle, it)
                    }
                    list.add(md5Id)
                }
            }
        }
    }

    /**
     * 获取缓存,先根据mMemoryIdMapCell转换id,然后去获取mLruCache
     */
    private fun getBitmapFromCacheWithMapId(idMd5: String): List<CacheCell>? {
        var cache: List<CacheCell>? = null
        // When a mapping exists, only its target is read, not the entry under idMd5 itself. If the
        // target has gone, the mapping is dropped as well.
        mMemoryIdMapCell[idMd5]?.let {
            cache = getBitmapFromCache(it)
            if (cache == null) {
                synchronized(mLock) {
                    mMemoryIdMapCell.remove(idMd5)
                }
            }
        } ?: kotlin.run {
            cache = getBitmapFromCache(idMd5)
        }
        return cache
    }

    /**
     * 获取缓存
     */
    private fun getBitmapFromCache(key: String): List<CacheCell>? {
        var cache = mLruCache[key]
        if (cache?.isEmpty() == true) {
            cache = null
        }
        cache?.let {
            var anyRecycle = false
            // A single recycled cell invalidates the whole group. The group is removed from the
            // LruCache and the lookup falls through to the weak map.
            it.any {
                if (it.isRecycled) {
                    mLruCache.remove(key)//有已回收的则整组移除
                    anyRecycle = true
                    return@any true
                }
                return@any false
            }
            if (anyRecycle) cache = null
        }
        cache?.let {
            //引用副本,避免接下来被LruCache回收
            return ArrayList(it)
        }
        var result: List<CacheCell>? = null
        synchronized(mLock) {
            mIconCacheMap[key]?.let {
                it.get()?.let { cell ->
                    //已回收的图片就丢弃
                    if (!cell.isRecycled) result = arrayListOf(cell)
                }
            }
            // Removes the key when GC has cleared its reference or the cell is recycled, so stale
            // keys do not pile up.
            if (result == null) mIconCacheMap.remove(key)//清除存在但是已经被gc清除的key
        }
        return result
    }

    private fun idToMd5Id(id: String) = BoxUtils.md5Hex(id)

    /**
     * An entry counts as present when DiskLruCache gives a non-empty path for value index 0 of the
     * hashed key.
     */
    fun isLocalExist(key: String) = getLocalCachePath(key).isNullOrEmpty().not()

    /**
     * 获取强行缓存,并延续缓存
     */
    fun getLocalCache(key: String, timeOut: Int): InputStream? {
        var value: InputStream? = null
        try {
            mDiskLruCache?.let {
                var keyMd5 = idToMd5Id(key)
                val snapShot = it.get(keyMd5)
                if (snapShot != null) {
                    // A negative timeOut only reads. Otherwise the seconds are converted to
                    // milliseconds for fresh; for example, 30 becomes 30000.
                    if (timeOut >= 0) {
                        it.fresh(keyMd5, TimeUnit.SECONDS.toMillis(timeOut.toLong()))
                    }
                    // Returns the stream for value index 0 to the caller still open.
                    value = snapShot.getInputStream(0)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return value
    }

    fun getLocalCachePath(key: String): String? {
        var value: String? = null
        try {
            mDiskLruCache?.getPath(idToMd5Id(key), 0)?.let {
                value = it
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return value
    }

    fun getLocalCacheTag(key: String, timeOut: Int): ByteArray? {
        var value: ByteArray? = null
        try {
            mDiskLruCache?.let {
                var keyMd5 = idToMd5Id(key)
                val snapShot = it.get(keyMd5)
                if (snapShot != null) {
                    if (timeOut >= 0) {
                        it.fresh(keyMd5, TimeUnit.SECONDS.toMillis(timeOut.toLong()))
                    }
                    // The tag is stored in value index 1. The whole stream is read into memory and
                    // closed, even if reading fails.
                    val inputStream = snapShot.getInputStream(1)
                    if (inputStream != null) {
                        var bufferedSource: BufferedSource? = null
                        try {
                            bufferedSource = Okio.buffer(Okio.source(inputStream))
                            value = bufferedSource.readByteArray()
                        } finally {
                            Util.closeQuietly(bufferedSource)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return value
    }

    internal fun getEditor(key: String, timeOut: Int): DiskLruCache.Editor? {
        var value: DiskLruCache.Editor? = null
        try {
            mDiskLruCache?.let {
                var keyMd5 = idToMd5Id(key)
                // When edit gives no editor, the method returns null without calling fresh.
                // Otherwise fresh runs before the caller writes anything.
                val editor = it.edit(keyMd5)
                if (editor != null) {
                    if (timeOut >= 0) {
                        it.fresh(keyMd5, TimeUnit.SECONDS.toMillis(timeOut.toLong()))
                    }
                    value = editor
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return value
    }

    internal fun diskCacheFlush() {
        try {
            // Errors while flushing are printed and not rethrown.
            mDiskLruCache?.flush()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun saveLocalPng(key: String, writeBitmap: Bitmap): Boolean {
        // Writes no tag and uses the default timeOut of -1, so fresh is skipped.
        return saveLocalBitmap(key, writeBitmap, Bitmap.CompressFormat.PNG, null)
    }

    fun saveLocalBitmap(
        key: String,
        writeBitmap: Bitmap?,
        compressFormat: Bitmap.CompressFormat,
        tagBytes: ByteArray?,
        timeOut: Int = -1
    ): Boolean {
        var result: Boolean = false
        mDiskLruCache?.let {
            try {
                var keyMd5 = idToMd5Id(key)
                // A null bitmap deletes the disk entry and counts as success.
                if (writeBitmap == null) {
                    it.remove(keyMd5)
                    result = true
                } else {
                    val edit = it.edit(keyMd5)
                    var bufferedOutputStream: BufferedOutputStream? = null
                    // With no editor the method writes nothing and returns false.
                    if (edit != null) {
                        try {
                            bufferedOutputStream =
                                BufferedOutputStream(edit.newOutputStream(0))
                            // Quality 100 is the highest setting; lossless formats such as PNG
                            // ignore it.
                            writeBitmap.compress(compressFormat, 100, bufferedOutputStream)
                            bufferedOutputStream.flush()

                            var bufferedSink: BufferedSink? = null
                            tagBytes?.let {
                                // Value index 1 is opened only for a non-empty tag, so an empty
                                // array writes no tag stream.
                                if (it.isNotEmpty()) {
                                    bufferedSink = Okio.buffer(Okio.sink(edit.newOutputStream(1)))
                                    bufferedSink?.let {
                                        it.write(tagBytes)
                                        it.flush()
                                    }
                                }
                            }

                            try {
                                // Commit comes before the cache flush and before fresh, so both
                                // act on the finished entry.
                                edit.commit()
                                it.flush()
                                if (timeOut >= 0) {
                                    it.fresh(
                                        keyMd5,
                                        TimeUnit.SECONDS.toMillis(timeOut.toLong())
                                    )
                                }
                            } finally {
                                Util.closeQuietly(bufferedSink)
                            }
                            result = true
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // Any failure while writing or committing returns false; the editor is
                            // aborted here.
                            result = false
                            edit.abort()
                        } finally {
                            // The content stream is closed on every path, after either commit or
                            // abort.
                            Util.closeQuietly(bufferedOutputStream)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return result
    }
}
