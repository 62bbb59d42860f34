package com.common.unit.thread;

/**
 * 调度器.
 */
public interface TaskController {
    /**
     * run runnable at UI thread.
     * same as view.post(runnable).
     */
    public void post(Runnable runnable);

    /**
     * 延时在UI线程执行
     */
    public void postDelayed(Runnable r, long delayMillis);

    /**
     * run runnable at UI thread.
     * Runnable will be run in UI thread immediately if current thread is UI thread,
     * otherwise it will be delay to run at UI thread.
     */
    public void run(Runnable runnable);

}
