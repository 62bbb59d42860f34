/*
 * Exports the selected span as a GIF. notifyStartCompose picks an output size, opens the native
 * encoder, makes this object the processor's executor in compose mode and starts the player at the
 * span's start. frameAvailable then receives each processed frame on the GL thread, keeps at most
 * one per 100 ms, reads it back into a scaled bitmap and adds it to the encoder. Once the span's
 * length has passed since the first frame, notifyStopCompose detaches everything, pauses the
 * player, writes the file and reports completion, cancellation or failure.
 */
package com.google.android.exoplayer3.composite.render.executor;

import android.graphics.Bitmap;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.util.Log;

import com.evteren.effect.GIFEncoder;
import com.google.android.exoplayer3.composite.EffectLibrary;
import com.google.android.exoplayer3.composite.encoder.ComposeException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Exports the selection as an animated GIF: every frame the processor hands over in compose mode
 * is read back from its texture, scaled down and added to the native GIF encoder, ten a second.
 */
public class GifComposeRender extends ComposeRenderBase implements VideoRenderExecutor {
    protected final String TAG = getClass().getSimpleName();

    /**
     * Each kept frame is shown for this long, so the GIF runs at 10 frames a second.
     */
    private static final int FRAME_INTERVAL_MS = 100;
    private static final int MAX_WIDTH = 320;
    public static final int ERROR_NO_ENCODER = 1;
    public static final int ERROR_WRITE = 2;

    private GIFEncoder gifEncoder;
    private int width;
    private int height;
    private long firstFrameTimestampUs = -1;
    private long lastFrameTimestampUs = -1;
    private final int[] frameBuffer = new int[1];
    private ByteBuffer pixels;

    @Override
    protected void notifyStartCompose() {
        // A second start while an export is running is ignored.
        if (mComposing) {
            return;
        }
        int sourceWidth = mComposeVideoProcessor.getVideoWidth();
        int sourceHeight = mComposeVideoProcessor.getVideoHeight();
        if (sourceWidth <= 0 || sourceHeight <= 0 || !EffectLibrary.isAvailable()) {
            fail(ERROR_NO_ENCODER, "GIF encoder not available");
            return;
        }
        width = Math.min(sourceWidth, MAX_WIDTH);
        // Example: a 1280x720 source gives width 320 and height round(720 * 0.25) = 180. A 200x151
        // source keeps width 200 and height 151, which the next lines round down to 150.
        height = Math.max(2, Math.round(sourceHeight * (width * 1f / sourceWidth)));
        // Both sides are rounded down to even numbers; the floor of 2 above keeps the height at 2
        // or more after that.
        width -= width % 2;
        height -= height % 2;
        gifEncoder = new GIFEncoder(mOutputMediaFile, width, height);
        firstFrameTimestampUs = -1;
        lastFrameTimestampUs = -1;
        mComposing = true;
        mComposeVideoProcessor.setVideoRenderExecutor(this);
        mComposeVideoProcessor.startCompose(mComposeStartTime, mComposeEndTime);
        ctrlPlayer(true, true);
    }

    /**
     * Runs on the GL thread, with the texture's context current.
     */
    @Override
    public synchronized void frameAvailable(int textureId, long timestampUs) {
        if (!mComposing) {
            return;
        }
        if (firstFrameTimestampUs < 0) {
            firstFrameTimestampUs = timestampUs;
        }
        // Progress is measured from the first frame seen, not from the player's position. For
        // example, with a 5000 ms span, a frame 2500 ms after the first reports 50.
        long elapsedMs = (timestampUs - firstFrameTimestampUs) / 1000;
        long totalMs = mComposeEndTime - mComposeStartTime;
        // The first frame at or past the span's length ends the export and is not added.
        if (elapsedMs >= totalMs) {
            notifyStopCompose();
            return;
        }
        // Example: frames at 0, 33, 66, 100 and 133 ms keep only those at 0 and 100 ms, because
        // each kept frame must come at least 100 ms after the last one.
        if (lastFrameTimestampUs >= 0 && timestampUs - lastFrameTimestampUs < FRAME_INTERVAL_MS * 1000L) {
            return;
        }
        lastFrameTimestampUs = timestampUs;
        Bitmap frame = readTexture(textureId);
        gifEncoder.addFrame(frame, FRAME_INTERVAL_MS);
        frame.recycle();
        if (mCallback != null) {
            // Capped at 100, and the divisor is at least 1, so a zero-length span cannot divide by
            // zero.
            mCallback.onComposeProgress((int) Math.min(100, elapsedMs * 100 / Math.max(totalMs, 1)));
        }
    }

    @Override
    protected synchronized void notifyStopCompose() {
        if (!mComposing) {
            return;
        }
        mComposing = false;
        mComposeVideoProcessor.stopCompose();
        mComposeVideoProcessor.setVideoRenderExecutor(null);
        ctrlPlayer(false, false);
        // On cancel nothing is written, but the encoder is destroyed in every case.
        boolean written = !mCancel && gifEncoder.toGIF();
        gifEncoder.destroy();
        gifEncoder = null;
        // The read-back framebuffer is made lazily in readTexture and deleted here, so the next
        // export creates it again.
        if (frameBuffer[0] != 0) {
            GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
            frameBuffer[0] = 0;
        }
        if (mCancel) {
            if (mCallback != null) {
                mCallback.onCancelCompleted();
            }
        } else if (written) {
            if (mCallback != null) {
                mCallback.onComposeCompleted(mOutputMediaFile);
            }
        } else {
            fail(ERROR_WRITE, "GIF not written: " + mOutputMediaFile);
        }
    }

    @Override
    protected void doBindAudioProcessorListener(boolean bind) {
        // a GIF has no sound
    }

    @Override
    public void onProcessRenderFrame(long presentationTimeUs) {
        // frames arrive through frameAvailable
    }

    @Override
    public void onContextChanged(EGLContext eglContext) {
        // the frames are read on the processor's own context
    }

    @Override
    public void release() {
        if (mComposing) {
            // Releasing during an export marks it as cancelled, so the stop reports
            // onCancelCompleted and writes no file.
            mCancel = true;
            notifyStopCompose();
        }
        super.release();
    }

    private Bitmap readTexture(int textureId) {
        int sourceWidth = mComposeVideoProcessor.getVideoWidth();
        int sourceHeight = mComposeVideoProcessor.getVideoHeight();
        if (frameBuffer[0] == 0) {
            GLES20.glGenFramebuffers(1, frameBuffer, 0);
        }
        // The pixel buffer is kept between frames and remade only when the source size changes, at
        // 4 bytes a pixel; for example, 1280x720 needs 3686400 bytes.
        if (pixels == null || pixels.capacity() != sourceWidth * sourceHeight * 4) {
            pixels = ByteBuffer.allocateDirect(sourceWidth * sourceHeight * 4).order(ByteOrder.LITTLE_ENDIAN);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0);
        pixels.clear();
        GLES20.glReadPixels(0, 0, sourceWidth, sourceHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        pixels.rewind();
        Bitmap source = Bitmap.createBitmap(sourceWidth, sourceHeight, Bitmap.Config.ARGB_8888);
        source.copyPixelsFromBuffer(pixels);
        // The frame is filtered down to the output size chosen at start, and the full-size bitmap
        // is freed unless scaling returned it unchanged.
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        if (scaled != source) {
            source.recycle();
        }
        return scaled;
    }

    private void fail(int code, String message) {
        Log.e(TAG, message);
        if (mCallback != null) {
            mCallback.onComposeError(new ComposeException(code, message));
        }
    }
}
