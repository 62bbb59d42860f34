/*
 * Detects the device vendor from build fields: MIUI by the build host string, Meizu by brand.
 */
package com.syrenor.base.util

import android.os.Build

object CompatibilityUtil {
    fun isMIUI(): Boolean {
        return Build.HOST.contains("miui")
    }

    fun isMeizu(): Boolean {
        return "MEIZU".equals(Build.BRAND, ignoreCase = true)
    }
}
