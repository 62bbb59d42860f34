package com.common.unit;

import android.util.Log;

/**
 * Static logger over android.util.Log; the one-argument forms log under the tag "ALog".
 */
public class ALog {
    private static final String TAG = "ALog";
    /**
     * Callers write ALog.i(ALog.l ? "" : message), so true leaves their messages out.
     */
    public static boolean l = false;

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * These take the caller's tag; v and w exist only in the one-argument form and log under
     * "ALog".
     */
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
