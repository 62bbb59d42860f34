package com.google.android.exoplayer3.composite.render.executor;

import android.graphics.Bitmap;

/**
 * 缩略图的获取情况
 */
public interface  ThumbnailGetInf {

    /**
     * 获取一个缩略图
     */
    public void onThumbnailGet(Bitmap bitmap, int timeStamp);
}
