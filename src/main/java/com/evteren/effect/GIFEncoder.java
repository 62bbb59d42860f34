/*
 * Wraps a native GIF encoder whose handle, returned by init, lives in the inherited nativeContext;
 * frames go in through addFrame, toGIF asks native code for the output, and destroy releases the
 * handle.
 */
package com.evteren.effect;

import android.graphics.Bitmap;

public class GIFEncoder extends MCObject {
    static native void addFrame(long j, Bitmap bitmap, int i);

    static native void destroy(long j);

    static native boolean getGif(long j, boolean z);

    static native long init(String str, int i, int i2);

    public GIFEncoder(String str, int i, int i2) {
        this.nativeContext = init(str, i, i2);
    }

    public void addFrame(Bitmap bitmap, int i) {
        addFrame(this.nativeContext, bitmap, i);
    }

    public boolean toGIF() {
        return getGif(this.nativeContext, true);
    }

    @Override
    public void destroy() {
        if (this.nativeContext != 0) {
            destroy(this.nativeContext);
        }
        // Zeroing the handle makes repeat calls, including the one from finalize, skip the native
        // release.
        this.nativeContext = 0L;
    }
}
