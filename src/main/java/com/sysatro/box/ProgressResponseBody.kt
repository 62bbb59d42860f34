/*
 * Wraps a ResponseBody so that every read through its source is counted and reported to
 * progressCall as a clamped percentage and a byte count. The range bytes are treated as already
 * received, and length and content type are forwarded unchanged.
 */
package com.sysatro.box

import com.sysatro.call.ProgressCall
import java.io.IOException
import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio
import okio.Source

internal class ProgressResponseBody(private val responseBody: ResponseBody, private val progressCall : ProgressCall,private val range:Long):ResponseBody() {
    private var bufferedSource:BufferedSource? = null

    override fun contentLength(): Long {
        return responseBody.contentLength()
    }

    override fun contentType(): MediaType? {
        return responseBody.contentType()
    }

    override fun source(): BufferedSource {
        // The wrapped source is built once and reused. Repeated source() calls therefore keep one
        // running total instead of restarting at zero.
        if (bufferedSource == null) {
            val source = responseBody.source()
            bufferedSource = Okio.buffer(source(source))
        }
        return bufferedSource ?: throw NullPointerException()
    }

    /**
     * 包装source,读取时回调进度
     */
    private fun source(source: Source): Source {
        return object : ForwardingSource(source) {
            private var totalBytesRead = 0L

            @Throws(IOException::class)
            override fun read(sink: Buffer, byteCount: Long): Long {
                val bytesRead = super.read(sink, byteCount)
                // read() returns the number of bytes read, or -1 if this source is exhausted.

                totalBytesRead += if (bytesRead != -1L) bytesRead else 0L

                // range is added to both the count and the total. For example, range 1000, length
                // 3000 and 1000 bytes read give 100*2000/4000 = 50. The final -1 read adds nothing
                // but still reports once more.
                if (contentLength() > 0) {
                    progressCall.callResult(Math.max(0, Math.min(
                            100,
                            Math.round(((100 * (totalBytesRead + range)) / (contentLength() + range)).toFloat())
                        )), totalBytesRead + range)
                }

                return bytesRead

            }
        }
    }
}
