/*
 * Runs a task over and over on its own HandlerThread, posting it again interval ms after each run
 * ends, so runs never overlap. Calls need an order: construct, call start() once, then use
 * setInterval, pause or quit; setTask works at any time. Calls that need the handler throw
 * IllegalStateException before start or after quit. Pausing is one-way, since nothing sets
 * isRunning back to true.
 */
package com.syrenor.spn.download.merge;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * desc   : 一个可以手动暂停 以及主动里面启动的线程。由自己持有一个handler 来进行 循环的投递任务
 */
public class AutoLoopThread {
    /**
     * Loop 执行间隔时间 单位 ms
     */
    private volatile long interval = 1550;

    /**
     * Loop 任务
     */
    private volatile Runnable task;
    private HandlerThread internalHandlerThread;
    private Handler internalHandler;

    private final String name;

    private AtomicBoolean isRunning = new AtomicBoolean(true);

    public AutoLoopThread(String name) {
        this.name = name;
        internalHandlerThread = new HandlerThread(name);
    }

    Runnable internalLoopRunnable = new Runnable() {
        @Override
        public void run() {

            // An exception whose message is exactly KILL is rethrown, which skips loop() and ends
            // the repeating; any other Exception is printed and the next run is still scheduled.
            try {
                if (null != task) {
                    task.run();
                }
            } catch (Exception e) {
                if ("KILL".equals(e.getMessage())) {
                    throw e;
                }
                e.printStackTrace();
            }
            loop();
        }
    };

    /**
     * The null check comes before checkState, so a run that finishes after quit() just stops
     * instead of throwing.
     */
    private synchronized void loop() {
        if (null == internalHandlerThread) {
            return;
        }
        checkState();

        if (isRunning.get()) {
            internalHandler.postDelayed(internalLoopRunnable, interval);
        }
    }


    /**
     * 暂停
     */
    public synchronized void pause() {
        checkState();
        if (isRunning.compareAndSet(true, false)) {
            internalHandler.removeCallbacks(internalLoopRunnable);
        }
    }

    public synchronized void start() {
        if (null != internalHandlerThread) {
            internalHandlerThread.start();
            internalHandler = new Handler(internalHandlerThread.getLooper());
            // The first run also waits one interval: with the default of 1550, the task first runs
            // 1550 ms after start().
            loop();
        }
    }


    private synchronized void checkState() {
        if (null == internalHandlerThread) {
            throw new IllegalStateException(" it had quit before");
        }
        if (null == internalHandler) {
            throw new IllegalStateException("pls call start first.");
        }
    }

    /**
     * 必须主动结束生命周期。
     */
    public synchronized void quit() {
        if (null != internalHandlerThread) {
            // pause() removes the queued run first, so quitSafely only lets messages that are
            // already due be handled.
            pause();
            internalHandlerThread.quitSafely();
            internalHandlerThread = null;
            internalHandler = null;
        }
    }

    public synchronized void setTask(Runnable task) {
        this.task = task;
    }

    public Handler getHandler() {
        checkState();
        return internalHandler;
    }

    public synchronized Looper getLooper() {
        checkState();
        return internalHandlerThread.getLooper();
    }

    public synchronized void setInterval(long interval) {
        checkState();
        // The value is read at each repost, so it applies from the next repost, not to a wait
        // already queued.
        this.interval = interval;
    }
}
