package com.sysatro.chain

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChainTest {

    @Test
    fun asyncAndMainStepsHandOnTheirResults() {
        val main = Thread.currentThread()
        val threads = arrayOfNulls<Thread>(2)
        var result: String? = null
        Chain.create { _: Flow<Int>, v: Int -> threads[0] = Thread.currentThread(); v + 1 }.onAsync()
            .map { v: Int -> threads[1] = Thread.currentThread(); "got ${v * 10}" }.onMain()
            .map { s: String -> result = s }
            .param(1)
        val end = System.currentTimeMillis() + 5000
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals("got 20", result)
        assertNotSame(main, threads[0])
        assertSame(main, threads[1])
    }

    @Test
    fun aFailingStepReachesTheCatchStep() {
        var caught: Throwable? = null
        var skipped = true
        Chain.create { _: Flow<Int>, _: Int -> throw IllegalStateException("broken") }
            .map { _: Int -> skipped = false }
            .catchBreak { _, e -> caught = e }
            .param(1)
        assertEquals("broken", caught?.message)
        assertEquals(true, skipped)
    }
}
