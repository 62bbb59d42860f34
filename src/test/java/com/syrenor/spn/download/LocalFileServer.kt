package com.syrenor.spn.download

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import com.syrenor.dao.gen.DownloadItemData.Status
import com.syrenor.spn.settings.MainPreference
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import java.time.Duration
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** Serves a file from 127.0.0.1 that stops half way until [gate] opens; honours Range. */
abstract class LocalFileServer {
    /**
     * Byte i holds i truncated to a byte, so the 64 KiB body repeats a 256-byte pattern and a
     * misplaced range shows up in a byte comparison.
     */
    val body = ByteArray(64 * 1024) { it.toByte() }
    var gate = CountDownLatch(1)
    lateinit var server: HttpServer
    val url get() = "http://127.0.0.1:${server.address.port}/f.zip"

    @Before fun serve() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") { ex ->
            val range = ex.requestHeaders.getFirst("Range")
            // A header "bytes=32768-" gives from 32768, and a request with no Range starts at 0.
            val from = range?.substringAfter("=")?.substringBefore("-")?.toInt() ?: 0
            if (range != null) ex.responseHeaders.add("Content-Range", "bytes $from-${body.size - 1}/${body.size}")
            ex.sendResponseHeaders(if (range != null) 206 else 200, (body.size - from).toLong())
            runCatching {
                ex.responseBody.use { out ->
                    val half = body.size / 2
                    // Only a request starting before the midpoint stalls, so a resume from 32768
                    // or later is sent straight through.
                    if (from < half) {
                        // a second read after OkDownload's 1 s callback interval makes it report progress
                        out.write(body, from, 1); out.flush(); Thread.sleep(1200)
                        out.write(body, from + 1, half - from - 1); out.flush(); gate.await(20, TimeUnit.SECONDS)
                    }
                    out.write(body, maxOf(from, half), body.size - maxOf(from, half))
                }
            }
        }
        server.start()
        ShadowStatFs.registerStats(MainPreference.getDefaultDownloadDir(), 100000, 100000, 100000)
    }

    @After fun stop() { gate.countDown(); server.stop(0) }

    fun <T> waitFor(what: () -> T?): T {
        // 600 rounds, each sleeping 50 ms, give about 30 seconds of real time before the test
        // fails.
        repeat(600) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            what()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    fun row(status: Status, u: String = url) = waitFor {
        DownloadFileFacade.instance().queryDownloadedItems(u)?.firstOrNull()?.takeIf { it.getStatus() == status }
    }
}
