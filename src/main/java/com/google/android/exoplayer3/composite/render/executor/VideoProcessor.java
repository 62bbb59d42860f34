package com.google.android.exoplayer3.composite.render.executor;

/**
 * 纹理处理接口
 */
public interface VideoProcessor {

    /**
     * 设置视频画面大小
     */
    void setSurfaceSize(int width,int height);

    /**
     * 处理一帧画面
     * @param texture 视频纹理
     * @param timestamp 安排当前画面绘制的时间戳
     */
    void draw(int texture,long timestamp,float[] matrix);

    /**
     * Listeners are told when a compose starts.
     */
    void addListener(VideoProcessorListener VideoProcessorListener);

    //处理为就绪的画面（比如丢帧，或者缺帧）
    default void dealUnReadyFrame(long timeStamp){}
    //释放资源
    void release();
}
