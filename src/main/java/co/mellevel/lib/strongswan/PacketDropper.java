package co.mellevel.lib.strongswan;

import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads and discards the packets of a blocking tunnel, so that no traffic leaves the device
 * outside the VPN while it is down.
 */
public class PacketDropper {
    private static final PacketDropper sInstance = new PacketDropper();

    private ParcelFileDescriptor mFd;
    private Thread mThread;

    public static PacketDropper getInstance() {
        return sInstance;
    }

    public synchronized void start(ParcelFileDescriptor fd, final int mtu) {
        // Only one reader thread and one descriptor at a time; a second start releases the first.
        stop();
        mFd = fd;
        final FileInputStream in = new FileInputStream(fd.getFileDescriptor());
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // An mtu of zero or less falls back to 1500 bytes.
                byte[] packet = new byte[mtu > 0 ? mtu : 1500];
                try {
                    while (!Thread.currentThread().isInterrupted() && in.read(packet) >= 0) {
                        // dropped
                    }
                } catch (IOException e) {
                    // the descriptor was closed by stop()
                }
            }
        }, "PacketDropper");
        // A daemon thread so it does not keep the process from exiting.
        mThread.setDaemon(true);
        mThread.start();
    }

    public synchronized void stop() {
        if (mThread != null) {
            // A read blocked on a FileInputStream ignores interrupts; closing the descriptor below
            // is what ends it.
            mThread.interrupt();
            mThread = null;
        }
        if (mFd != null) {
            try {
                mFd.close();
            } catch (IOException e) {
                // already closed
            }
            mFd = null;
        }
    }
}
