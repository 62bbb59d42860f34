package com.sysatro.box

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * Disk cache of entries with valueCount files each ("key.0", "key.1", ...). A value left unwritten
 * by an edit stays absent; the least recently used entries are dropped beyond maxSize bytes, and an
 * entry given a lifetime by fresh is dropped once that has passed.
 */
class DiskLruCache private constructor(
    private val directory: File,
    private val valueCount: Int,
    private val maxSize: Long
) {
    /**
     * Keys with an open editor, guarded by the cache's monitor; trimToSize never removes them.
     */
    private val editing = HashSet<String>()

    class Snapshot internal constructor(private val files: List<File>) {
        // Null for a value never written or since removed; the file opens only now, so it may have
        // gone after get.
        fun getInputStream(index: Int): InputStream? = files[index].takeIf { it.exists() }?.let { FileInputStream(it) }
    }

    inner class Editor internal constructor(private val key: String) {
        private val written = HashSet<Int>()

        /**
         * Writes to "key.index.tmp"; the value becomes readable only when commit renames it.
         */
        fun newOutputStream(index: Int): OutputStream {
            written.add(index)
            return FileOutputStream(tempFile(key, index))
        }

        fun commit() = complete(true)

        fun abort() = complete(false)

        private fun complete(success: Boolean) {
            synchronized(this@DiskLruCache) {
                // A second commit or abort of the same editor does nothing.
                if (!editing.remove(key)) return
                for (index in written) {
                    val temp = tempFile(key, index)
                    // The old value is deleted before the rename takes its place.
                    if (success && !temp.renameTo(file(key, index).also { it.delete() })) {
                        throw IOException("cannot commit $temp")
                    }
                    temp.delete()
                }
                if (success) trimToSize()
            }
        }
    }

    private fun file(key: String, index: Int) = File(directory, "$key.$index")

    private fun tempFile(key: String, index: Int) = File(directory, "$key.$index.tmp")

    private fun expiryFile(key: String) = File(directory, "$key.expiry")

    private fun files(key: String) = (0 until valueCount).map { file(key, it) }

    @Synchronized
    private fun readable(key: String): Boolean {
        val expiry = expiryFile(key)
        // The expiry file holds absolute epoch millis; once past, the whole entry goes on the next
        // read, and non-numeric content throws NumberFormatException.
        if (expiry.exists() && expiry.readText().toLong() < System.currentTimeMillis()) {
            remove(key)
        }
        return files(key).any { it.exists() }
    }

    @Synchronized
    fun get(key: String): Snapshot? {
        if (!readable(key)) return null
        // Reading counts as use, so the entry moves to the young end.
        val now = System.currentTimeMillis()
        // lastModified is the recency clock that trimToSize sorts by.
        files(key).forEach { if (it.exists()) it.setLastModified(now) }
        return Snapshot(files(key))
    }

    /**
     * Null while another editor holds the key.
     */
    @Synchronized
    fun edit(key: String): Editor? = if (editing.add(key)) Editor(key) else null

    @Synchronized
    fun remove(key: String): Boolean {
        expiryFile(key).delete()
        return files(key).map { it.delete() }.any { it }
    }

    @Synchronized
    fun flush() = trimToSize()

    /**
     * The entry lives ttlMillis more from now; it may be given while the entry is being written.
     */
    @Synchronized
    fun fresh(key: String, ttlMillis: Long) {
        // At now = 1,000,000 a ttlMillis of 60,000 writes 1,060,000; commit renames only value
        // files, so the expiry survives it.
        expiryFile(key).writeText((System.currentTimeMillis() + ttlMillis).toString())
    }

    @Synchronized
    fun getPath(key: String, index: Int): String? = if (readable(key)) file(key, index).takeIf { it.exists() }?.path else null

    private fun trimToSize() {
        // Size counts value files only. With maxSize 100, a.0 = 60 bytes (oldest) and b.0 = 70
        // bytes give 130; dropping a leaves 70 and the loop stops.
        val values = directory.listFiles { f -> f.name != "version" && !f.name.endsWith(".tmp") && !f.name.endsWith(".expiry") } ?: return
        var size = values.sumOf { it.length() }
        for (f in values.sortedBy { it.lastModified() }) {
            if (size <= maxSize) break
            // The text before the last dot, so "a.b.1" gives key "a.b".
            val key = f.name.substringBeforeLast('.')
            if (key in editing || !f.exists()) continue
            size -= files(key).sumOf { it.length() }
            remove(key)
        }
    }

    companion object {
        /**
         * A cache written by another appVersion is emptied.
         */
        @Throws(IOException::class)
        fun open(directory: File, appVersion: Int, valueCount: Int = 2, maxSize: Long): DiskLruCache {
            if (!directory.isDirectory && !directory.mkdirs()) throw IOException("cannot create $directory")
            val version = File(directory, "version")
            if (!version.exists() || version.readText() != "$appVersion") {
                // Every file in the folder is deleted when the version file is missing or differs.
                directory.listFiles()?.forEach { it.delete() }
                version.writeText("$appVersion")
            }
            return DiskLruCache(directory, valueCount, maxSize)
        }
    }
}
