/*
 * Process-wide singleton that loads the miniabp library and forwards ad-filter calls to a native
 * object whose handle is kept in mNativeMiniAbpService. The constructor loads the library and
 * calls init. Each forwarding method first checks that loading succeeded and that the handle is
 * non-zero. Rule changes and queries are serialized on the class lock. Queries also require
 * mEnabled and otherwise answer false or an empty string. onAdfilterUrlHit hands a hit string to
 * the registered Listener, if any.
 */
package com.qihoo.miniabp;

import android.util.Log;

public class MiniAbpService {
    private static String TAG = "MiniAbpService";
    private static volatile MiniAbpService sInstance;
    /**
     * Static, and set only after both loadLibrary and init return, so if either throws it stays
     * false and every forwarding method does nothing.
     */
    private static boolean mIsLibLoaded;
    private boolean mEnabled;
    private Listener mListener;
    private long mNativeMiniAbpService;

    interface Natives {
        boolean blockAdFilterUrl(long j, MiniAbpService miniAbpService, String str, String str2, int i, int i2, boolean z);

        long init(MiniAbpService miniAbpService);

        boolean putAdFilterRules(long j, MiniAbpService miniAbpService, String str, String str2);

        boolean removeAdFilterRules(long j, MiniAbpService miniAbpService, String str);

        void setAdFilterTraceEnabled(long j, MiniAbpService miniAbpService, boolean z);

        String updateAdFilterSelectorForHost(long j, MiniAbpService miniAbpService, String str, int i);
    }

    public interface Listener {
        void onAdfilterUrlHit(String str);
    }

    private MiniAbpService() {
        // Any Throwable, including a link error, is logged and swallowed, leaving mEnabled false
        // and the handle 0.
        try {
            if (!mIsLibLoaded) {
                System.loadLibrary("miniabp");
                this.mNativeMiniAbpService = MiniAbpServiceJni.get().init(this);
                Log.e(TAG, "mNativeMiniAbpService = " + this.mNativeMiniAbpService);
                mIsLibLoaded = true;
                this.mEnabled = true;
            }
        } catch (Throwable th) {
            Log.e(TAG, "so load failed.  " + th.getMessage());
        }
    }

    /**
     * Double-checked locking on the class lock; the volatile field makes the fully built instance
     * visible to threads that skip the lock.
     */
    public static MiniAbpService getInstance() {
        if (sInstance == null) {
            synchronized (MiniAbpService.class) {
                if (sInstance == null) {
                    sInstance = new MiniAbpService();
                }
            }
        }
        return sInstance;
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    public void setEnabled(boolean z) {
        this.mEnabled = z;
    }

    public boolean getEnabled() {
        return this.mEnabled;
    }

    public void setAdFilterTraceEnabled(boolean z) {
        if (mIsLibLoaded) {
            long j = this.mNativeMiniAbpService;
            if (j != 0) {
                MiniAbpServiceJni.get().setAdFilterTraceEnabled(j, this, z);
            }
        }
    }

    public void putAdFilterRules(String str, String str2) {
        // Holds the same class lock as getInstance and the queries, so rules never change while a
        // lookup runs.
        synchronized (MiniAbpService.class) {
            if (mIsLibLoaded) {
                long j = this.mNativeMiniAbpService;
                if (j != 0) {
                    MiniAbpServiceJni.get().putAdFilterRules(j, this, str, str2);
                }
            }
        }
    }

    public void removeAdFilterRules(String str) {
        synchronized (MiniAbpService.class) {
            if (mIsLibLoaded) {
                long j = this.mNativeMiniAbpService;
                if (j != 0) {
                    MiniAbpServiceJni.get().removeAdFilterRules(j, this, str);
                }
            }
        }
    }

    public boolean blockAdFilterUrl(String str, String str2, int i, int i2, boolean z) {
        synchronized (MiniAbpService.class) {
            if (mIsLibLoaded) {
                long j = this.mNativeMiniAbpService;
                // With filtering disabled or no native object, the answer is false, meaning do not
                // block.
                if (j != 0 && this.mEnabled) {
                    return MiniAbpServiceJni.get().blockAdFilterUrl(j, this, str, str2, i, i2, z);
                }
            }
            return false;
        }
    }

    public String updateAdFilterSelectorForHost(String str, int i) {
        synchronized (MiniAbpService.class) {
            if (mIsLibLoaded) {
                long j = this.mNativeMiniAbpService;
                // Same guards as blockAdFilterUrl, with an empty string as the answer when they
                // fail.
                if (j != 0 && this.mEnabled) {
                    return MiniAbpServiceJni.get().updateAdFilterSelectorForHost(j, this, str, i);
                }
            }
            return "";
        }
    }

    public void onAdfilterUrlHit(String str) {
        // Reading the listener once into a local means a concurrent setListener(null) between the
        // check and the call cannot cause a NullPointerException.
        Listener listener = this.mListener;
        if (listener != null) {
            listener.onAdfilterUrlHit(str);
        }
    }
}
