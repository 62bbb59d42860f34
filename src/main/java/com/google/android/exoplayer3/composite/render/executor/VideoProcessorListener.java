/*
 * Declares a single callback that signals the start of composition.
 */
package com.google.android.exoplayer3.composite.render.executor;

public interface VideoProcessorListener {

    /**
     * 合成初始化
     */
    void onComposeStart();
}
