package com.common.unit.thread;

public class LibTaskController {

    public static void postDelayed(Runnable r, long delayMillis) {
        // Every call goes through x.task(); the delay is in milliseconds.
        x.task().postDelayed(r, delayMillis);
    }

    /**
     * run runnable at UI thread.
     * Runnable will be run in UI thread immediately if current thread is UI thread,
     * otherwise it will be delay to run at UI thread.
     */
    public static void run(Runnable runnable) {
        // May run synchronously on the caller's stack when already on the UI thread.
        x.task().run(runnable);
    }

    /**
     * run runnable at UI thread.
     * same as view.post(runnable).
     */
    public static void post(Runnable runnable) {
        x.task().post(runnable);
    }
}
