/*
 * Supplies the two parts of the file-control content URI: a fixed path, and an authority made of
 * the app's package name plus ".FileProvider".
 */
package com.syrenor.spn.utils;

import android.content.Context;

public class Constants {
    static String getControlPathForFile() {
        return "/inter-control/file";
    }

    static String getAuthority(Context context) {
        String packageName = context.getPackageName();
        String authority = packageName + ".FileProvider";
        return authority;
    }
}
