package com.common.unit;

/**
 * Guards against repeated taps: clickable() is true when the last allowed tap is far enough back,
 * and then counts this tap as the last one.
 */
public class ClickHelper {
    private static final ClickHelper INSTANCE = new ClickHelper();
    private long lastClickTime;

    public static ClickHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The same 200 ms window as com.syrenor.base.util.ClickUtil.
     */
    public boolean clickable() {
        return clickable(200);
    }

    /**
     * A refused tap does not move the window, so steady tapping still gets one through per
     * interval; synchronized so two threads cannot both pass.
     */
    public synchronized boolean clickable(long intervalMillis) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < intervalMillis) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
