package com.google.android.exoplayer3.composite.render.executor;

/**
 * Receives decoded frames; the texture is valid only during the call.
 */
public interface VideoRenderExecutor {
    /**
     * Notifies the executor that a new frame is available.
     * 解码器通知有一个新的视频帧
     *
     * @param texName  The GL_TEXTURE_EXTERNAL_OES texture name. The texture must be used by GLES
     *                 immediately.
     * @param timestampUs The frame's presentation timestamp, in microseconds.
     */
    void frameAvailable(int texName,long timestampUs);
}
