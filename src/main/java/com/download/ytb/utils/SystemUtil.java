/*
 * Returns the device model name reported by Build.MODEL.
 */
package com.download.ytb.utils;

import android.os.Build;

public class SystemUtil {

    public static String getSystemModel() {
        String model = Build.MODEL;
        return model;
    }
}
