/*
 * Makes a RecyclerView scroll itself by 2 px on both axes about every 16 ms, using a Runnable that
 * posts itself again while the view's running and canRun flags are both true. start and stop
 * control the loop. A touch down stops it, and lifting or cancelling the touch starts it again if
 * canRun is set. The task reads the flags straight from the view, so clearing running ends the
 * loop at its next run.
 */
package com.download.ytb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

public class AutoPollRecycler extends RecyclerView {
    private boolean running;
    private boolean canRun;
    /**
     * The task holds the view only weakly, so a pending post does not keep a detached view alive.
     */
    private AutoPollTask autoPollTask = new AutoPollTask(this);

    public AutoPollRecycler(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stopping first removes any pending post, so at most one chain of the task is ever queued.
     */
    public void start() {
        if (running) {
            stop();
        }
        canRun = true;
        running = true;
        this.postDelayed(autoPollTask, 16);
    }

    public void stop() {
        running = false;
        this.removeCallbacks(autoPollTask);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //手指一点下去，停止滚动
                if (running) {
                    stop();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                //手指放开，如果可以滚动，则开始滚动
                if (canRun) {
                    start();
                }
                break;
        }
        // super still gets every event, so the user can drag the list by hand while the loop is
        // stopped.
        return super.onTouchEvent(ev);
    }

    static class AutoPollTask implements Runnable {
        private final WeakReference<AutoPollRecycler> mReference;

        public AutoPollTask(AutoPollRecycler reference) {
            this.mReference = new WeakReference<>(reference);
        }

        @Override
        public void run() {
            AutoPollRecycler recyclerView = mReference.get();
            // Checking the flags on each run ends the chain without removeCallbacks. 2 px every 16
            // ms is about 125 px per second on each axis.
            if (recyclerView != null && recyclerView.running && recyclerView.canRun) {
                recyclerView.scrollBy(2, 2);
                recyclerView.postDelayed(recyclerView.autoPollTask, 16);
            }
        }
    }
}
