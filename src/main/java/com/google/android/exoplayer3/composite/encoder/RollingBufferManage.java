package com.google.android.exoplayer3.composite.encoder;

import java.nio.ByteBuffer;

/**
 * The decoded PCM on its way from the player to the audio encoder: a ring buffer that grows when
 * the player is ahead of the encoder. Thread-safe; one for the process.
 */
public class RollingBufferManage {
    private static final int INITIAL_CAPACITY = 256 * 1024;

    private static final RollingBufferManage INSTANCE = new RollingBufferManage();

    private byte[] buffer = new byte[INITIAL_CAPACITY];
    private int readPosition;
    private int size;

    public static RollingBufferManage getInstance() {
        return INSTANCE;
    }

    public synchronized void appendData2(byte[] src, int offset, int length) {
        if (size + length > buffer.length) {
            grow(size + length);
        }
        // Writing starts right after the unread bytes. For example, capacity 8, readPosition 6 and
        // size 3 give writePosition 1.
        int writePosition = (readPosition + size) % buffer.length;
        int firstPart = Math.min(length, buffer.length - writePosition);
        System.arraycopy(src, offset, buffer, writePosition, firstPart);
        // This copies the part that wraps to the start of the array, and copies nothing when the
        // data fits before the end.
        System.arraycopy(src, offset + firstPart, buffer, 0, length - firstPart);
        size += length;
    }

    /**
     * The number of bytes waiting to be read.
     */
    public synchronized int getRollingBuffSize() {
        return size;
    }

    /**
     * Moves up to max bytes into dst from its position on, and leaves dst's limit after the last
     * byte written, so the caller can queue limit() bytes.
     */
    public synchronized void readBuffer(ByteBuffer dst, int max) {
        int start = dst.position();
        int length = Math.min(size, Math.min(max, dst.remaining()));
        // The unread bytes may wrap: the first part runs to the array's end, and the rest comes
        // from index 0.
        int firstPart = Math.min(length, buffer.length - readPosition);
        dst.put(buffer, readPosition, firstPart);
        dst.put(buffer, 0, length - firstPart);
        readPosition = (readPosition + length) % buffer.length;
        size -= length;
        dst.limit(dst.position());
        dst.position(start);
    }

    public synchronized void resetRollingBuffer() {
        // Drops the unread data but keeps the grown capacity.
        readPosition = 0;
        size = 0;
    }

    private void grow(int needed) {
        int capacity = buffer.length;
        // Doubles from the current capacity, e.g. 256 KiB needing 600 KiB grows to 1 MiB.
        while (capacity < needed) {
            capacity *= 2;
        }
        byte[] grown = new byte[capacity];
        // Unwraps the unread bytes to the front of the new array, so readPosition can restart at
        // 0.
        int firstPart = Math.min(size, buffer.length - readPosition);
        System.arraycopy(buffer, readPosition, grown, 0, firstPart);
        System.arraycopy(buffer, 0, grown, firstPart, size - firstPart);
        buffer = grown;
        readPosition = 0;
    }
}
