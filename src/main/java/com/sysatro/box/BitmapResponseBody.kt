/*
 * Wraps a response body. When a DiskLruCache editor is given, every byte the consumer reads is
 * also written to entry index 0, which is committed at end of stream and aborted after a read
 * error or an early close. Without an editor, source passes the upstream through unchanged.
 */
package com.sysatro.box

import android.graphics.BitmapFactory

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.MediaType
import okhttp3.ResponseBody
import okhttp3.internal.Util

import okio.Buffer
import okio.BufferedSink
import okio.BufferedSource
import okio.Okio
import okio.Source

class BitmapResponseBody(
    private val responseBody: ResponseBody,
    private val cacheEditor: DiskLruCache.Editor?): ResponseBody() {

    private var bufferedSource: BufferedSource? = null
    var options: BitmapFactory.Options? = null
    internal var exifInfo: ExifInfo? = null

    override fun contentType(): MediaType? = responseBody.contentType()
    override fun contentLength(): Long = responseBody.contentLength()

    override fun source(): BufferedSource {
        if (cacheEditor == null) return responseBody.source() else {
            // The wrapped source is kept so that repeated calls share one stream and one cache
            // output stream.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(source(responseBody.source(), cacheEditor))
            }
            return bufferedSource!!
        }
    }

    // Copies everything read from upstream into the cache entry, committing it at end of stream.
    private fun source(upstream: Source, editor: DiskLruCache.Editor): Source {
        return object : Source {
            private var cacheRequestClosed: Boolean = false
            private val cacheSink: BufferedSink = Okio.buffer(Okio.sink(editor.newOutputStream(0)))

            override fun read(sink: Buffer, byteCount: Long): Long {
                val bytesRead: Long
                try {
                    bytesRead = upstream.read(sink, byteCount)
                } catch (e: IOException) {
                    if (!cacheRequestClosed) {
                        cacheRequestClosed = true
                        editor.abort()
                    }
                    throw e
                }
                if (bytesRead == -1L) {
                    if (!cacheRequestClosed) {
                        cacheRequestClosed = true
                        cacheSink.flush()
                        cacheSink.close()
                        editor.commit()
                    }
                    return -1
                }
                // upstream.read adds bytesRead bytes to the end of sink, so the copy starts at
                // size minus bytesRead: a sink that held 100 bytes and read 50 more gives offset
                // 100 and length 50.
                sink.copyTo(cacheSink.buffer(), sink.size() - bytesRead, bytesRead)
                // Full segments are written to the cache file as they arrive instead of waiting
                // until close.
                cacheSink.emitCompleteSegments()
                return bytesRead
            }

            override fun timeout() = upstream.timeout()

            override fun close() {
                // If the stream is closed early, it first tries for 100 ms to read the rest; that
                // reading passes through read and can commit the entry, so the flag is checked
                // again before aborting.
                if (!cacheRequestClosed && !Util.discard(this, 100, TimeUnit.MILLISECONDS) && !cacheRequestClosed) {
                    cacheRequestClosed = true
                    editor.abort()
                }
                upstream.close()
            }
        }
    }
}
