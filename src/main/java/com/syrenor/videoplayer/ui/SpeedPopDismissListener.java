/*
 * Single-method callback invoked when the selection popup is dismissed.
 */
package com.syrenor.videoplayer.ui;

public interface SpeedPopDismissListener {
    /**
     * 选取窗口弹窗dismiss监听
     */
    void onDismiss();
}
