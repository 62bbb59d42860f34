package com.google.android.exoplayer3.composite.encoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import java.nio.ByteBuffer;

public class RollingBufferManageTest {

    @After
    public void tearDown() {
        // The buffer is a shared singleton, so each test empties it and leaves no bytes for the
        // next one.
        RollingBufferManage.getInstance().resetRollingBuffer();
    }

    /**
     * The audio encoder queues limit() bytes of what it read, in the order the player wrote them,
     * also when the buffer wrapped around and had to grow.
     */
    @Test
    public void readLeavesLimitAtBytesReadInWriteOrderAcrossWrapAndGrowth() {
        RollingBufferManage buffer = RollingBufferManage.getInstance();
        byte[] chunk = new byte[200 * 1024];
        for (int i = 0; i < chunk.length; i++) {
            // Each byte holds its index mod 256, so a read from the wrong offset fails the
            // compare.
            chunk[i] = (byte) i;
        }
        buffer.appendData2(chunk, 0, chunk.length);
        ByteBuffer input = ByteBuffer.allocate(150 * 1024);
        buffer.readBuffer(input, input.remaining());
        assertEquals(150 * 1024, input.limit());
        assertEquals(50 * 1024, buffer.getRollingBuffSize());

        // wraps past the end of the 256 KiB ring, then needs more room than it has
        buffer.appendData2(chunk, 0, chunk.length);
        buffer.appendData2(chunk, 0, 20 * 1024);
        // 50 + 200 + 20 KiB gives 270 KiB buffered, more than the ring held before it grew.
        assertEquals(270 * 1024, buffer.getRollingBuffSize());

        input.clear();
        buffer.readBuffer(input, 1000);
        assertEquals(1000, input.limit());
        byte[] read = new byte[1000];
        input.get(read);
        byte[] expected = new byte[1000];
        // The oldest bytes left start 150 KiB into the first chunk.
        System.arraycopy(chunk, 150 * 1024, expected, 0, 1000);
        assertArrayEquals(expected, read);

        ByteBuffer rest = ByteBuffer.allocate(400 * 1024);
        buffer.readBuffer(rest, rest.remaining());
        // A larger destination takes everything left, 270 KiB less the 1000 bytes read. Its last
        // byte is the end of the 20 KiB tail.
        assertEquals(270 * 1024 - 1000, rest.limit());
        assertEquals(chunk[20 * 1024 - 1], rest.get(rest.limit() - 1));
        assertEquals(0, buffer.getRollingBuffSize());
    }
}
