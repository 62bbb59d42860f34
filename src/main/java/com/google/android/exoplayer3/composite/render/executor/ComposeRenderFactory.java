package com.google.android.exoplayer3.composite.render.executor;

public class ComposeRenderFactory {

    /**
     * Any other type gives no exporter, so callers check the result of build for null.
     */
    public static final int TYPE_MP4 = 0;
    public static final int TYPE_GIF = 1;

    /**
     * @return an MP4 exporter for 0, a GIF exporter for 1, else null
     */
    public static ComposeRenderBase build(int type) {
        if (type == TYPE_MP4) {
            return new Mp4ComposeRenderer();
        } else if (type == TYPE_GIF) {
            return new GifComposeRender();
        }
        return null;
    }
}
