/*
 * Hands out one shared TaskController that queues work on a Handler bound to the main looper, at
 * once or after a delay, or runs it inline when the caller is already on the main thread.
 */
package com.common.unit.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Entry to the task controller, which runs work on the main thread.
 */
public final class x {

    private static final TaskController TASK = new TaskController() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void post(Runnable runnable) {
            handler.post(runnable);
        }

        @Override
        public void postDelayed(Runnable r, long delayMillis) {
            handler.postDelayed(r, delayMillis);
        }

        @Override
        public void run(Runnable runnable) {
            // On the main thread the runnable finishes before run returns; on any other thread it
            // is only queued.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run();
            } else {
                handler.post(runnable);
            }
        }
    };

    public static TaskController task() {
        return TASK;
    }
}
