package com.common.unit.preAnalysis;

/**
 * 预加载处理参数
 */
public class ObjectPreparePlayParameter {

    //视频的 video_id
    public transient volatile String self_video_id;
    //唯一标识（默认为 -1）
    public transient volatile long analysis_join_time = -1;

}
