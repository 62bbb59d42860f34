/*
 * Wraps another RequestBody so that its bytes pass through a counting sink on the way out. Length
 * and content type are forwarded unchanged, and upload progress is reported to progressCall as a
 * percentage clamped to 0–100, together with the running byte count.
 */
package com.sysatro.box

import com.sysatro.call.ProgressCall
import java.io.IOException
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Okio
import okio.Sink

internal class ProgressRequestBody(private val requestBody: RequestBody, private val progressCall: ProgressCall): RequestBody(){
    private var bufferedSink: BufferedSink? = null
    override fun contentLength(): Long {
        return requestBody.contentLength()
    }

    override fun contentType(): MediaType? {
        return requestBody.contentType()
    }

    /**
     * Each call wraps the sink it is given, so a repeated writeTo (a retry, or a body first written
     * to a buffer) writes to the new sink and counts its bytes from zero.
     */
    override fun writeTo(sink: BufferedSink?) {
        if (sink == null) return
        bufferedSink = Okio.buffer(sink(sink))
        val bufferedSink = bufferedSink ?: return
        requestBody.writeTo(bufferedSink)
        bufferedSink.flush()
    }

    private fun sink(delegate: BufferedSink): Sink {
        return object : ForwardingSink(delegate) {
            private var bytesWritten: Long = 0
            /**
             * -2 marks "not read yet", because contentLength() itself returns -1 for an unknown
             * length. The length is fetched on the first write only.
             */
            private var contentLength : Long = -2
            @Throws(IOException::class)
            override fun write(source: Buffer, byteCount: Long) {
                super.write(source, byteCount)
                if (contentLength == -2L) {
                    contentLength = contentLength()
                }
                bytesWritten += byteCount
                // Progress is reported only when the length is known and positive. The division is
                // on Longs, so it truncates before rounding; for example, 1023 of 2048 bytes gives
                // 102300/2048 = 49.
                if (contentLength > 0) {
                    progressCall.callResult(Math.max(0, Math.min(
                            100,
                            Math.round(((100 * bytesWritten) / contentLength).toFloat())
                        )), bytesWritten)
                }
            }
        }
    }
}
