/*
 * Checks LibTaskController's three ways to schedule work, and that the work always runs on the
 * main thread. A run called on the main thread executes at once. post and postDelayed queue the
 * work on the main looper, and so does a run called from a worker thread.
 */
package com.common.unit.thread;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibTaskControllerTest {

    @Test
    public void postedDelayedAndRunWorkRunsOnTheMainThread() throws Exception {
        List<String> ran = new ArrayList<>();
        Thread main = Thread.currentThread();
        LibTaskController.postDelayed(() -> ran.add("delayed " + (Thread.currentThread() == main)), 500);
        LibTaskController.post(() -> ran.add("posted " + (Thread.currentThread() == main)));
        LibTaskController.run(() -> ran.add("run " + (Thread.currentThread() == main)));
        // Only run has happened so far, because Robolectric's paused main looper is still holding
        // the posted and delayed tasks.
        assertEquals("[run true]", ran.toString());

        Thread worker = new Thread(() -> LibTaskController.run(() -> ran.add("from worker " + (Thread.currentThread() == main))));
        worker.start();
        worker.join();
        // idle runs the tasks that are due in the order they were posted, but not the one delayed
        // by 500 ms.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[run true, posted true, from worker true]", ran.toString());

        // Moving the looper clock forward 500 ms makes the delayed task due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("[run true, posted true, from worker true, delayed true]", ran.toString());
    }
}
