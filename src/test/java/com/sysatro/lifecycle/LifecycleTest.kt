/*
 * Checks that a UI task posted with an activity as its context runs once the main looper is idled,
 * and that a task still queued when that activity is destroyed does not run.
 */
package com.sysatro.lifecycle

import android.app.Activity
import android.os.Looper
import com.sysatro.busy.Busy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LifecycleTest {

    @Test
    fun taskBoundToAnActivityIsDroppedWhenItIsDestroyed() {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        var runs = 0
        Busy.postUi(context = controller.get()) { runs++ }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, runs)

        Busy.postUi(context = controller.get()) { runs++ }
        // The second task is still queued when destroy happens, so the count staying at 1 after
        // idling shows it was dropped.
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, runs)
    }
}
