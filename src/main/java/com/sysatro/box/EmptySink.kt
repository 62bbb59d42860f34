/*
 * A sink that throws away all written data by skipping it in the source buffer.
 */
package com.sysatro.box

import okio.Buffer
import okio.Sink
import okio.Timeout

class EmptySink : Sink {
    override fun close() {
    }

    override fun flush() {
    }

    override fun timeout(): Timeout {
        return Timeout.NONE
    }

    override fun write(source: Buffer, byteCount: Long) {
        source.skip(byteCount)
    }
}
