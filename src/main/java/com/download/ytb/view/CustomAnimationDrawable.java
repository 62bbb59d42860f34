/*
 * Copies the given animation's frames and one-shot setting into itself. On start it calls
 * onAnimationStart and posts onAnimationFinish on the main thread after the sum of all frame
 * durations. stop and a restart both remove the pending post, so finish fires only for a run that
 * was not interrupted. For a looping animation it fires after the first cycle.
 */
package com.download.ytb.view;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;

/**
 * An AnimationDrawable with the frames of the given one that reports its start, and its end once all
 * frames have run.
 */
public abstract class CustomAnimationDrawable extends AnimationDrawable {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finish = this::onAnimationFinish;

    public CustomAnimationDrawable(AnimationDrawable animationDrawable) {
        for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
            addFrame(animationDrawable.getFrame(i), animationDrawable.getDuration(i));
        }
        setOneShot(animationDrawable.isOneShot());
    }

    @Override
    public void start() {
        super.start();
        onAnimationStart();
        // Removing the old post first means two starts give a single finish, timed from the later
        // start.
        handler.removeCallbacks(finish);
        // For example, 10 frames of 50 ms each post the finish 500 ms after start.
        handler.postDelayed(finish, framesDuration());
    }

    @Override
    public void stop() {
        handler.removeCallbacks(finish);
        super.stop();
    }

    private int framesDuration() {
        int total = 0;
        for (int i = 0; i < getNumberOfFrames(); i++) {
            total += getDuration(i);
        }
        return total;
    }

    public abstract void onAnimationStart();

    public abstract void onAnimationFinish();
}
