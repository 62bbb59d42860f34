/*
 * Checks Chain's step pipeline. create takes the flow and the input, each map gets the previous
 * step's result, and onAsync or onMain set the thread of the step before them. param starts the
 * chain with a value, and catchBreak receives a step's exception while later steps are skipped.
 * The last test makes sure that failing async steps still leave the async workers and Busy able to
 * run new tasks.
 */
package com.sysatro.chain

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.sysatro.busy.Busy
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ChainTest {

    @Test
    fun asyncAndMainStepsHandOnTheirResults() {
        val main = Thread.currentThread()
        val threads = arrayOfNulls<Thread>(2)
        var result: String? = null
        // The input 1 becomes 2 on a worker thread, then "got 20" on the main thread, and the last
        // step stores that string.
        Chain.create { _: Flow<Int>, v: Int -> threads[0] = Thread.currentThread(); v + 1 }.onAsync()
            .map { v: Int -> threads[1] = Thread.currentThread(); "got ${v * 10}" }.onMain()
            .map { s: String -> result = s }
            .param(1)
        val end = System.currentTimeMillis() + 5000
        // The main step is posted to the looper, so the test keeps idling it until the result
        // arrives or 5 s pass.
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
        // Without onAsync the steps run on the calling thread, so the catch step has already run
        // by the time param returns.
        Chain.create { _: Flow<Int>, _: Int -> throw IllegalStateException("broken") }
            .map { _: Int -> skipped = false }
            .catchBreak { _, e -> caught = e }
            .param(1)
        assertEquals("broken", caught?.message)
        assertEquals(true, skipped)
    }

    @Test
    fun anAsyncStepsCaughtErrorLeavesThePoolWorking() {
        // The catch step cancels the flow, which interrupts the worker that ran the step; more
        // rounds than the light pool has workers must all still run.
        val rounds = 3 * Math.max(8, Runtime.getRuntime().availableProcessors() * 4)
        repeat(rounds) { round ->
            val caught = CountDownLatch(1)
            Chain.create { _: Flow<Int>, _: Int -> throw IllegalStateException("broken") }.onAsync()
                .catchBreak { _, _ -> caught.countDown() }
                .param(1)
            assertTrue("round $round", caught.await(5, TimeUnit.SECONDS))
        }
        val light = CountDownLatch(1)
        // Busy must still run a task after all those cancelled flows.
        Busy.execute { light.countDown() }
        assertTrue(light.await(5, TimeUnit.SECONDS))
        val chained = CountDownLatch(1)
        // A working async chain afterwards: 1 + 1 = 2 has to reach the map.
        Chain.create { _: Flow<Int>, v: Int -> v + 1 }.onAsync()
            .map { v: Int -> if (v == 2) chained.countDown() }
            .param(1)
        assertTrue(chained.await(5, TimeUnit.SECONDS))
    }
}
