/*
 * Renders the player's decoded video off screen on a dedicated GL thread. That thread makes an EGL
 * context, an OES texture and a SurfaceTexture. The Surface wrapping the SurfaceTexture is handed
 * to the player on the main thread. Each frame then arrives on the GL thread, where it is latched,
 * timed and either drawn through the processor or reported to it as unready. The compose listener
 * receives the EGL context and a note after each drawn frame. release detaches the player and then
 * tears GL down on its own thread before that thread quits.
 */
package com.google.android.exoplayer3.composite.render.executor;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.google.android.exoplayer3.Player;
import com.google.android.exoplayer3.composite.encoder.ComposeVideoProcessorListener;
import com.google.android.exoplayer3.composite.render.gles.EglCore;
import com.google.android.exoplayer3.video.VideoListener;

/**
 * Renders the player's video off screen: the player decodes into a SurfaceTexture on an OES
 * texture owned by a GL thread, and each frame is handed to the processor (effects, thumbnails,
 * output to the view or the encoder), then reported to the compose listener.
 */
public class ComposeOfflineSurface implements VideoListener, SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = "ComposeOfflineSurface";

    private final boolean requireSecureContext;
    private final VideoEffectRenderProcessor videoProcessor;
    private final HandlerThread glThread;
    private final Handler glHandler;
    /**
     * The player's surface is set and cleared only here on the main thread, so surface and
     * videoComponent are only touched from that thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final float[] transformMatrix = new float[16];

    private EglCore eglCore;
    private EGLSurface offscreenSurface = EGL14.EGL_NO_SURFACE;
    private EGLContext eglContext;
    private int texture;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private Player.VideoComponent videoComponent;
    private volatile ComposeVideoProcessorListener listener;
    private volatile boolean enableRendering = true;
    private volatile int videoWidth;
    private volatile int videoHeight;
    /**
     * False until the processor has been given the current video size. It is reset whenever the
     * size changes, so the next frame applies the new size.
     */
    private boolean sizeApplied;

    /**
     * @param requireSecureContext whether protected content is played (a secure EGL context is
     *                             needed for it)
     */
    public ComposeOfflineSurface(Context context, boolean requireSecureContext, VideoEffectRenderProcessor videoProcessor) {
        this.requireSecureContext = requireSecureContext;
        this.videoProcessor = videoProcessor;
        glThread = new HandlerThread(TAG);
        glThread.start();
        glHandler = new Handler(glThread.getLooper());
        // An EGL context is current only on the thread that made it, so setup is posted to the GL
        // thread rather than run in the constructor.
        glHandler.post(new Runnable() {
            @Override
            public void run() {
                initGl();
            }
        });
    }

    public void setVideoFormatSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        sizeApplied = false;
    }

    /**
     * The player that decodes into this surface (null detaches the current one).
     */
    public void setVideoComponent(final Player.VideoComponent newVideoComponent) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // The old player lets go of the surface before the new one takes it. If the
                // surface does not exist yet, initGl attaches it to whichever player is set when
                // it is published.
                if (videoComponent != null && surface != null) {
                    videoComponent.clearVideoSurface(surface);
                }
                videoComponent = newVideoComponent;
                if (videoComponent != null && surface != null) {
                    videoComponent.setVideoSurface(surface);
                }
            }
        });
    }

    public void setComposeVideoProcessorListener(final ComposeVideoProcessorListener composeListener) {
        listener = composeListener;
        if (composeListener != null) {
            // The context is handed over on the GL thread. If GL is not set up yet, or the
            // listener has been replaced or cleared, nothing is sent here; in the first case
            // initGl passes the context to the listener current at that time.
            glHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (eglContext != null && listener == composeListener) {
                        composeListener.onContextChanged(eglContext);
                    }
                }
            });
        }
    }

    public void setIsEnableRendering(boolean enableRendering) {
        this.enableRendering = enableRendering;
    }

    public void release() {
        setVideoComponent(null);
        listener = null;
        // Teardown is queued behind any pending GL work, and quitSafely lets messages that are
        // already due run before the thread stops.
        glHandler.post(new Runnable() {
            @Override
            public void run() {
                releaseGl();
                glThread.quitSafely();
            }
        });
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Only a real size change resets the processor's size; zero sizes and repeated sizes are
        // ignored.
        if (width > 0 && height > 0 && (width != videoWidth || height != videoHeight)) {
            setVideoFormatSize(width, height);
        }
    }

    /**
     * Runs on the GL thread.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture frameTexture) {
        // After releaseGl the SurfaceTexture is gone, so a late callback does nothing.
        if (surfaceTexture == null) {
            return;
        }
        // Latches the newest decoded frame into the texture, even when the frame will not be
        // drawn.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(transformMatrix);
        // The SurfaceTexture timestamp is in nanoseconds, so it is divided by 1000 for
        // microseconds: for example, 33366000 ns becomes 33366 us.
        long timestampUs = surfaceTexture.getTimestamp() / 1000;
        if (!sizeApplied && videoWidth > 0 && videoHeight > 0) {
            videoProcessor.setSurfaceSize(videoWidth, videoHeight);
            sizeApplied = true;
        }
        // A frame that arrives while rendering is off, or before the size is known, is passed to
        // the processor only as a timestamp.
        if (!enableRendering || !sizeApplied) {
            videoProcessor.dealUnReadyFrame(timestampUs);
            return;
        }
        videoProcessor.draw(texture, timestampUs, transformMatrix);
        // The listener is read once into a local, so a concurrent release that clears the field
        // cannot null it between the check and the call.
        ComposeVideoProcessorListener composeListener = listener;
        if (composeListener != null) {
            composeListener.onProcessRenderFrame(timestampUs);
        }
    }

    private void initGl() {
        try {
            if (requireSecureContext) {
                Log.w(TAG, "no secure EGL context is made; protected video stays black");
            }
            eglCore = new EglCore(null, 0);
            // A 1x1 offscreen surface is enough to make the context current on this thread.
            offscreenSurface = eglCore.createOffscreenSurface(1, 1);
            eglCore.makeCurrent(offscreenSurface);
            eglContext = eglCore.getContext();
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            texture = textures[0];
            // Decoded video arrives as an external OES texture, so it is bound and configured with
            // that target, using linear filtering and edge clamping.
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            surfaceTexture = new SurfaceTexture(texture);
            // Frame callbacks are delivered through glHandler, so onFrameAvailable runs on the
            // thread where this context is current.
            surfaceTexture.setOnFrameAvailableListener(this, glHandler);
            final Surface newSurface = new Surface(surfaceTexture);
            ComposeVideoProcessorListener composeListener = listener;
            if (composeListener != null) {
                composeListener.onContextChanged(eglContext);
            }
            // The Surface is published to the player on the main thread, the same thread where
            // setVideoComponent reads it.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    surface = newSurface;
                    if (videoComponent != null) {
                        videoComponent.setVideoSurface(surface);
                    }
                }
            });
        } catch (RuntimeException e) {
            // no EGL here (or no GPU): the video is not processed, playback goes on without it
            Log.e(TAG, "GL setup failed: " + e.getMessage());
            // Whatever was created before the failure is torn down, leaving the GL fields as if
            // setup never ran.
            releaseGl();
        }
    }

    private void releaseGl() {
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (eglCore != null) {
            // The processor frees its GL objects while this context is still current, before the
            // texture, the surface and the context are released.
            videoProcessor.release();
            if (texture != 0) {
                GLES20.glDeleteTextures(1, new int[]{texture}, 0);
                texture = 0;
            }
            if (offscreenSurface != EGL14.EGL_NO_SURFACE) {
                eglCore.releaseSurface(offscreenSurface);
                offscreenSurface = EGL14.EGL_NO_SURFACE;
            }
            eglCore.release();
            eglCore = null;
        }
        eglContext = null;
        // Captured here because the surface field belongs to the main thread. The posted task
        // detaches the surface from the player and releases it, and clears the field only if no
        // newer surface has replaced it.
        final Surface oldSurface = surface;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (oldSurface != null) {
                    if (videoComponent != null) {
                        videoComponent.clearVideoSurface(oldSurface);
                    }
                    oldSurface.release();
                }
                if (surface == oldSurface) {
                    surface = null;
                }
            }
        });
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
