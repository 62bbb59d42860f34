package co.mellevel.lib.strongswan;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the tunnel's byte counters to every registered listener, with the change since the last
 * count.
 */
public class VpnStatus {

    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    /**
     * Copy-on-write so listeners may add or remove themselves while being notified.
     */
    private static final List<ByteCountListener> sByteCountListeners = new CopyOnWriteArrayList<>();
    private static long sLastIn;
    private static long sLastOut;

    public static void addByteCountListener(ByteCountListener listener) {
        if (!sByteCountListeners.contains(listener)) {
            sByteCountListeners.add(listener);
        }
    }

    public static void removeByteCountListener(ByteCountListener listener) {
        sByteCountListeners.remove(listener);
    }

    /**
     * A count lower than the last one means a new session: its change is counted from zero.
     */
    public static void updateByteCount(long in, long out) {
        long diffIn;
        long diffOut;
        // Diffs and the last counts change together under the lock, so two updates cannot both
        // count the same bytes. Example: last in 1000, new in 300 gives a diff of 300.
        synchronized (VpnStatus.class) {
            diffIn = in >= sLastIn ? in - sLastIn : in;
            diffOut = out >= sLastOut ? out - sLastOut : out;
            sLastIn = in;
            sLastOut = out;
        }
        // Called outside the lock, on the caller's thread, so a slow listener does not hold up
        // other counters.
        for (ByteCountListener listener : sByteCountListeners) {
            listener.updateByteCount(in, out, diffIn, diffOut);
        }
    }
}
