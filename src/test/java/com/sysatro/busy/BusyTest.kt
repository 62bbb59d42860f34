/*
 * Checks Busy's task scheduling. Work given to execute runs off the main thread, and runOnUiThread
 * brings work back to it. A delayed task can be cancelled with the id that execute returns. Two
 * main-thread tasks that share a message code under ALONE_QUEUE_NEW collapse to the newer one.
 */
package com.sysatro.busy

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BusyTest {

    @Test
    fun executeRunsOffMainAndRunOnUiThreadComesBack() {
        val main = Thread.currentThread()
        val threads = arrayOfNulls<Thread>(2)
        val worked = CountDownLatch(1)
        Busy.execute {
            threads[0] = Thread.currentThread()
            Busy.runOnUiThread { threads[1] = Thread.currentThread() }
            worked.countDown()
        }
        // The worker counts down right after posting, but the posted block runs only when the main
        // looper is idled on the next line.
        assertTrue(worked.await(5, TimeUnit.SECONDS))
        shadowOf(Looper.getMainLooper()).idle()
        assertNotSame(main, threads[0])
        assertEquals(main, threads[1])
    }

    @Test
    fun cancelTaskStopsAQueuedTask() {
        var ran = false
        val ranToo = CountDownLatch(1)
        val taskId = Busy.execute(200) { ran = true }
        Busy.execute(200) { ranToo.countDown() }
        // Only the first of the two 200 ms tasks is cancelled; the second one running proves the
        // delays did fire.
        Busy.cancelTask(taskId)
        // Delays run on the looper clock, which Robolectric moves only when asked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertTrue(ranToo.await(5, TimeUnit.SECONDS))
        // Leaves time for the cancelled task to show up, in case it ran after all.
        Thread.sleep(100)
        assertFalse(ran)
    }

    @Test
    fun aloneQueueNewRunsOnlyTheNewerOfTwoQueuedTasks() {
        val ran = mutableListOf<String>()
        // One shared code ties both tasks together, so the older one is dropped when the newer one
        // is queued.
        val code = BusyTask.produceMsgCode()
        for (name in listOf("older", "newer")) {
            Busy.execute(BusyTask.Builder().runnable { ran.add(name) }.typeMain()
                .msgCode(code).msgType(BusyTask.MsgType.ALONE_QUEUE_NEW).build())
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("newer"), ran)
    }
}
