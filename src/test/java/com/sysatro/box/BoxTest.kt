/*
 * Tests Box's GET pipeline and Vinci image loading against a local JDK HttpServer. setUp registers
 * two fixed responses, starts the server on a free port and initialises Box with the application.
 * Every handled request bumps hits, so the cache test can prove the second request never reached
 * the server. Callbacks arrive on other threads, so they push into LinkedBlockingQueues that the
 * tests poll with a 5-second limit, while the Vinci test pumps the main looper until the image is
 * set.
 */
package com.sysatro.box

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.FrameLayout
import android.widget.ImageView
import com.sun.net.httpserver.HttpServer
import com.sysatro.call.BytesCall
import com.sysatro.call.FailedCall
import com.sysatro.call.JsonCall
import com.sysatro.call.ResponseCall
import com.sysatro.vinci.Vinci
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class BoxTest {
    /**
     * Being a data class, it gives structural equality, so parsed JSON can be compared with
     * Site("box", 2).
     */
    data class Site(val name: String, val count: Int)

    /**
     * Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val hits = AtomicInteger()
    /**
     * A getter, so it reads the port actually bound each time it is used.
     */
    private val base get() = "http://127.0.0.1:${server.address.port}"

    @Before
    fun setUp() {
        // A 4×3 RGB PNG is encoded in memory; the Vinci test checks for exactly those dimensions.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", it) }
        serve("/site.json", """{"name":"box","count":2}""".toByteArray())
        serve("/icon.png", png.toByteArray())
        server.start()
        Box.init(BoxConfig(RuntimeEnvironment.getApplication()))
    }

    /**
     * Each handler counts the hit, replies 200 with the exact body length, and closes the body
     * stream, which ends the exchange. Paths with no context, such as /missing.json, get the
     * server's own 404 and are not counted.
     */
    private fun serve(path: String, body: ByteArray) = server.createContext(path) {
        hits.incrementAndGet()
        it.sendResponseHeaders(200, body.size.toLong())
        it.responseBody.use { out -> out.write(body) }
    }

    @After
    fun tearDown() = server.stop(0)

    @Test
    fun getReadsJsonAndServesItFromTheCacheTheSecondTime() {
        val results = LinkedBlockingQueue<JsonCall.Result<Site?>>()
        // Both rounds send the same cached GET. Round 0 must come from Source and round 1 from
        // Disk, so hits stays at 1.
        repeat(2) {
            Box.get(GetRequest.GetBuilder().apply {
                url = "$base/site.json"
                storeCache = true
                successCall = JsonCall<Site> { results.put(it) }
            }.build())
            // If nothing arrives within 5 seconds, poll returns null and !! fails the test.
            val result = results.poll(5, TimeUnit.SECONDS)!!
            assertEquals(Site("box", 2), result.json)
            assertSame(if (it == 0) BoxRequest.ResultFrom.Source else BoxRequest.ResultFrom.Disk, result.from)
        }
        assertEquals(1, hits.get())
    }

    @Test
    fun aGetHandsTheBodyToABytesCall() {
        val results = LinkedBlockingQueue<BytesCall.Result>()
        Box.get(GetRequest.GetBuilder().apply {
            url = "$base/site.json"
            successCall = BytesCall { results.put(it) }
        }.build())
        assertEquals("""{"name":"box","count":2}""", String(results.poll(5, TimeUnit.SECONDS)!!.bytes))
    }

    @Test
    fun aResponseCallGetsTheBodyFromTheServerAndThenFromTheCache() {
        val bodies = LinkedBlockingQueue<String>()
        repeat(2) {
            Box.get(GetRequest.GetBuilder().apply {
                url = "$base/site.json"
                storeCache = true
                // ResponseCall receives the raw response, so the body is read as a string here.
                // Both rounds must yield identical text.
                successCall = ResponseCall { bodies.put(it.response.body()!!.string()) }
            }.build())
            assertEquals("""{"name":"box","count":2}""", bodies.poll(5, TimeUnit.SECONDS))
        }
    }

    @Test
    fun aGetTheServerRefusesReachesTheFailedCall() {
        val failures = LinkedBlockingQueue<FailedCall.Result>()
        var succeeded = false
        Box.get(GetRequest.GetBuilder().apply {
            url = "$base/missing.json"
            successCall = JsonCall<Site> { succeeded = true }
            failedCall = FailedCall { failures.put(it) }
        }.build())
        // The failure result carries the requested URL, and the success call must never have run.
        assertEquals("$base/missing.json", failures.poll(5, TimeUnit.SECONDS)!!.url)
        assertFalse(succeeded)
    }

    @Test
    fun vinciShowsAnImageFromTheServer() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = ImageView(activity)
        activity.setContentView(FrameLayout(activity).apply {
            // The view is laid out at 40×30, yet the assert expects the bitmap at the source's
            // 4×3, so no resize to the view's size is expected.
            addView(view, FrameLayout.LayoutParams(40, 30))
        })
        Vinci.load("$base/icon.png").into(view)
        val end = System.currentTimeMillis() + 5000
        // Robolectric's main looper runs posted work only when idled, so this pumps it every 10 ms
        // for up to 5 seconds until a drawable is set.
        while (view.drawable == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // The cast fails the test if the drawable is still null or is not a BitmapDrawable.
        val bitmap = (view.drawable as BitmapDrawable).bitmap
        assertNotNull(bitmap)
        assertTrue(bitmap.width == 4 && bitmap.height == 3)
    }
}
