package com.google.android.exoplayer3.composite.encoder;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * An encoded sample copied out of the encoder, waiting to be written to the muxer.
 */
public class MutexBean {
    private final byte[] data;
    private final MediaCodec.BufferInfo bufferInfo;
    private final boolean flag;

    /**
     * The data was already copied from the encoder's offset, so the kept info starts at 0.
     */
    public MutexBean(byte[] data, MediaCodec.BufferInfo info, boolean flag) {
        this.data = data;
        this.bufferInfo = new MediaCodec.BufferInfo();
        // For example, info with offset 16 and size 100 is kept as offset 0 and size 100, which
        // matches the copied array.
        this.bufferInfo.set(0, data.length, info.presentationTimeUs, info.flags);
        this.flag = flag;
    }

    public ByteBuffer getByteBuffer() {
        return ByteBuffer.wrap(data);
    }

    public MediaCodec.BufferInfo getBufferInfo() {
        return bufferInfo;
    }
}
