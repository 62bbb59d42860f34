/*
 * Static entry points to two process-wide executors. execute adds threads on demand for work that
 * may run in parallel, and serialExecute queues work onto one thread. Neither executor is shut
 * down here.
 */
package us.zaltemex.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    // 串行执行, 保持提交顺序
    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor();

    public static void execute(Runnable runnable) {
        POOL.execute(runnable);
    }

    public static void serialExecute(Runnable runnable) {
        SERIAL.execute(runnable);
    }
}
