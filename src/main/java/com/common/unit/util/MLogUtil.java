/*
 * Writes a log line only when Tools.isApkDebugable() returns true; otherwise each call does
 * nothing.
 */
package com.common.unit.util;

import android.util.Log;

import com.common.unit.Tools;

public class MLogUtil {

    public static void d(String tag, String msg) {
        if (Tools.isApkDebugable()) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (Tools.isApkDebugable()) {
            Log.d(tag, msg);
        }
    }

}
