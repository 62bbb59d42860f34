/*
 * Base for an encoder that feeds one track of a muxer it shares with other encoders. prepareTrack
 * is polled until the codec reports its output format, and then it registers the track; the muxer
 * starts once every expected track is in. Until then mTrackIndex stays -1 and the muxer drops
 * samples written for it. release stops the codec and gives back this encoder's share of the
 * muxer.
 */
package com.google.android.exoplayer3.composite.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

/**
 * An encoder that writes one track of the shared muxer.
 */
public abstract class MediaEncoderCore {

    public interface MediaEncoderCoreCallback {
        void onOutFormatChanged(MediaFormat mediaFormat, boolean sps);
    }

    private static final String TAG = "MediaEncoderCore";
    /**
     * 10 ms, given in microseconds as dequeueOutputBuffer expects.
     */
    private static final long FORMAT_TIMEOUT_US = 10000;

    protected MediaCodec mEncoder;
    protected AndroidMuxer mMuxer;
    /**
     * Stays -1 until prepareTrack adds the track; after that, prepareTrack returns at once.
     */
    protected int mTrackIndex = -1;
    protected MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    protected volatile boolean mRecording;
    private final MediaEncoderCoreCallback mCallback;

    public MediaEncoderCore(AndroidMuxer muxer, MediaEncoderCoreCallback callback) {
        mMuxer = muxer;
        mCallback = callback;
    }

    public boolean isMuxerStarted() {
        return mMuxer.isStarted();
    }

    public int getTrackIndex() {
        return mTrackIndex;
    }

    /**
     * Waits briefly for the encoder's output format and adds this encoder's track for it. Called
     * again until the track is added.
     */
    public void prepareTrack() {
        if (mTrackIndex >= 0 || mEncoder == null) {
            return;
        }
        int status = mEncoder.dequeueOutputBuffer(mBufferInfo, FORMAT_TIMEOUT_US);
        if (status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            MediaFormat format = mEncoder.getOutputFormat();
            mTrackIndex = mMuxer.addTrack(format);
            if (mCallback != null) {
                // The callback gets the format only after the track is added, and sps is always
                // true from here.
                mCallback.onOutFormatChanged(format, true);
            }
        } else if (status >= 0) {
            Log.w(TAG, "Output before the format is known, dropped");
            // A sample that comes before the format has no track to go to, so its buffer is
            // returned to the codec without rendering.
            mEncoder.releaseOutputBuffer(status, false);
        }
    }

    public void release() {
        if (mEncoder != null) {
            try {
                mEncoder.stop();
            } catch (IllegalStateException e) {
                Log.e(TAG, "stop: " + e);
            }
            mEncoder.release();
            mEncoder = null;
        }
        // The muxer share is released even when there is no codec, so the count of releases the
        // muxer waits for can still reach its expected total.
        mMuxer.release();
    }

    protected abstract boolean isSurfaceInput();

    protected abstract void notifyEncode();
}
