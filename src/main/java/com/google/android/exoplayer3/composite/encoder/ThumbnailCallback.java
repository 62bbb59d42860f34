/*
 * Callback that delivers a thumbnail bitmap and its composition timestamp in microseconds.
 */
package com.google.android.exoplayer3.composite.encoder;

import android.graphics.Bitmap;

public interface ThumbnailCallback {
    void onThumbnailGet(Bitmap bitmap, long comptationTimestampUs);
}
