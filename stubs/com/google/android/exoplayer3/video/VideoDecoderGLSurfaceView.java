// Stand-in for the renamed player library (ExoPlayer 2.11 API, package com.google.android.exoplayer3), which no registry serves.
package com.google.android.exoplayer3.video;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/** A GL surface for decoder output buffers; the MediaPlayer-based player never writes to it. */
public class VideoDecoderGLSurfaceView extends GLSurfaceView {
    private final VideoDecoderOutputBufferRenderer renderer = new VideoDecoderOutputBufferRenderer() {
    };

    public VideoDecoderGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoDecoderOutputBufferRenderer getVideoDecoderOutputBufferRenderer() {
        return renderer;
    }
}
