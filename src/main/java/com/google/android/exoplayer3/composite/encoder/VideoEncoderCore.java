package com.google.android.exoplayer3.composite.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.google.android.exoplayer3.composite.StringUtils;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * This class wraps up the core components used for surface-input video encoding.
 * Once created, frames are fed to the input surface and the encoded output is
 * written to the muxer by drainEncoder().
 */
public class VideoEncoderCore extends MediaEncoderCore {
    protected final String TAG = getClass().getSimpleName();
    private Surface mInputSurface;
    // parameters for the video encoder
    private double mFrameRate;
    private int mBitRate;
    private int mIFrameInterval;
    private boolean mSupportCBR;
    private int mWidth;
    private int mHeight;
    private int mProfile = -1;
    private int mLevel = -1;
    private long mProcessedFrame = 0;

    /**
     * Configures encoder and muxer state, and prepares the input Surface.
     */
    public VideoEncoderCore(AndroidMuxer muxer, EncoderConfig config, MediaEncoderCoreCallback callback) {
        super(muxer, callback);
        mFrameRate = config.getVideoFrameRate();
        mBitRate = config.getVideoBitrate();
        mIFrameInterval = config.getVideoIFrame();
        // dimensions are rounded down to even values
        mWidth = config.getVideoWidth();
        mHeight = config.getVideoHeight();
        // AVC encoders commonly reject odd dimensions, so an odd value is reduced by one. For
        // example, 1081 becomes 1080.
        if ((mWidth & 1) == 1) {
            mWidth -= 1;
        }
        if ((mHeight & 1) == 1) {
            mHeight -= 1;
        }
        mSupportCBR = config.getSupportCBR();
        mProfile = config.getProfile();
        mLevel = config.getLevel();
        prepareEncoder();
    }

    private void prepareEncoder() {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, mWidth, mHeight);
        // Set some properties.  Failing to specify some of these can cause the MediaCodec configure() call to throw an exception.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
        // The frame rate is truncated to an int. For example, 29.97 becomes 29.
        format.setInteger(MediaFormat.KEY_FRAME_RATE, (int) mFrameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mIFrameInterval);

        String decription = " Width=" + mWidth + "  Height=" + mHeight + " BitRate=" + mBitRate + "="
                + ((double) mBitRate / 1000)+"(kb/s) ";
        if (mSupportCBR) {
            decription += " CBR:Yes ";
            // VBR:	Variable bit rate mode ,generally video with different complexity may have dynamically adjusted bit rates
            // CBR:	Constant bit rate mode generally used for real-time streaming
            // CQ:	Constant quality mode, so bitrate mode isn't handled generally used for storage
            format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
            // The complexity value is applied only in CBR mode.
            format.setInteger(MediaFormat.KEY_COMPLEXITY, 2);
        }
        // Profile and level are set only when they are positive, so the default of -1 leaves the
        // codec to choose.
        if (mProfile > 0) {
            decription += String.format(" Profile:%d", mProfile);
            format.setInteger(MediaFormat.KEY_PROFILE, mProfile);
        }
        if (mLevel > 0) {
            decription += String.format(" Level:%d", mLevel);
            format.setInteger(MediaFormat.KEY_LEVEL, mLevel);
        }
        // If codec creation fails with IOException, the error is only logged and mInputSurface
        // stays null. Other exceptions propagate to the caller.
        try {
            mEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // createInputSurface must be called after configure and before start.
            mInputSurface = mEncoder.createInputSurface();
            mEncoder.start();
        } catch (IOException e) {
            Log.e(TAG, "createEncoderByType error: " + e);
        }
    }
    /**
     * Returns the encoder's input surface.
     */
    public Surface getInputSurface() {
        return mInputSurface;
    }

    @Override
    protected boolean isSurfaceInput() {
        return true;
    }

    @Override
    protected void notifyEncode() {
        if (!mRecording) {
            mRecording = true;
        }
    }

    public void drainEncoder(boolean endOfStream) {
        // With surface input, end of stream is signalled on the codec instead of by queuing an
        // empty input buffer.
        if (endOfStream && isSurfaceInput()) {
            try {
                mEncoder.signalEndOfInputStream();
            } catch (IllegalStateException e) {
                Log.e(TAG, String.format("signalEndOfInputStream exception: %s", StringUtils.exception2String(e)));
            }
        }
        while (true) {
            // Waits up to 1000 us (1 ms) per dequeue. During end-of-stream draining the loop keeps
            // polling until the END_OF_STREAM flag appears.
            int encoderStatus = mEncoder.dequeueOutputBuffer(mBufferInfo, 1000);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER && !endOfStream) {// no output available yet, quit if endOfStream=false.
                return;
            }
            // Other negative status values, such as a changed output format, are skipped here.
            if (encoderStatus < 0) {
                continue;// see if anything is available in the output buffer
            }
            ByteBuffer encodedData = mEncoder.getOutputBuffer(encoderStatus);
            // This is an equality check, so a config buffer that also carries other flags is still
            // written as a sample.
            if (mBufferInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                // Codec config data is not written as a sample.
                mBufferInfo.size = 0;
            }
            if (mBufferInfo.size > 0) {
                byte[] data = new byte[mBufferInfo.size];
                encodedData.get(data);
                // encodedData.get() has already advanced the position, so the position and limit
                // are reset to the valid range before writing to the muxer.
                encodedData.position(mBufferInfo.offset);
                encodedData.limit(mBufferInfo.offset + mBufferInfo.size);
                if (isSurfaceInput()) {
                    mMuxer.writeSampleData(mTrackIndex, encodedData, mBufferInfo);
                }
            }
            mEncoder.releaseOutputBuffer(encoderStatus, false);
            if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                break;
            }
        }
        // This runs after every non-EOS drain that ends on an end-of-stream buffer.
        if (!endOfStream) {
            Log.i(TAG, "reached end of stream unexpectedly");
        }
    }
}
