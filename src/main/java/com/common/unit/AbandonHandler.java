package com.common.unit;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A Handler that, once abandoned, takes no more messages and runs none of those still queued.
 * The no-argument form runs on the main looper, whatever thread builds it.
 */
public class AbandonHandler extends Handler {
    /**
     * Volatile because abandon may be set on a thread other than the looper's.
     */
    private volatile boolean abandon;

    public AbandonHandler() {
        this(Looper.getMainLooper());
    }

    public AbandonHandler(Looper looper) {
        super(looper);
    }

    public void setAbandon(boolean abandon) {
        this.abandon = abandon;
    }

    public boolean isAbandon() {
        return abandon;
    }

    @Override
    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        if (abandon) {
            return false;
        }
        return super.sendMessageAtTime(msg, uptimeMillis);
    }

    @Override
    public void dispatchMessage(Message msg) {
        // Covers messages queued before abandoning; clearing the flag later does not bring back
        // those dropped.
        if (abandon) {
            return;
        }
        super.dispatchMessage(msg);
    }
}
