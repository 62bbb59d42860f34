package com.common.unit;

/**
 * A player control that hides itself in live mode.
 */
public interface AlphaTouchControl {
    /**
     * True hides the control in live mode; false shows it again.
     */
    void setLiveType(boolean isLive);
}
