package com.syrenor.spn;

import android.content.pm.PackageManager;

import us.zaltemex.common.app.BaseApp;

/** Facts about the installed app. */
public class SystemInfo {

    public static final String versionName = readVersionName();

    private static String readVersionName() {
        try {
            return BaseApp.getContext().getPackageManager()
                    .getPackageInfo(BaseApp.getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
