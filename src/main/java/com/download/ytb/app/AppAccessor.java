/*
 * Finds this app's own entry among the installed packages and returns it in a static list that is
 * shared across calls. Packages flagged as system, or sharing the system uid, are skipped. The
 * first remaining package whose name matches the context's package gets its label, package name,
 * APK path and APK size filled in, is added, and the scan stops. A list already holding exactly
 * that one entry is returned without rescanning; otherwise it is cleared and refilled in place, so
 * any list a caller kept from an earlier call changes too. When no package matches, the list comes
 * back empty.
 */
package com.download.ytb.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppAccessor {

    private static ArrayList<AppInfo> appInfoList;

    public static ArrayList<AppInfo> getAppList(Context context) {
        if (context == null) {
            // A null context yields null rather than an empty list, so callers must check both.
            return null;
        }
        PackageManager packageManager = context.getPackageManager();
        // The list is a shared static cache; once it holds exactly this app's entry it
        // is returned as is without rescanning.
        if (appInfoList == null) {
            appInfoList = new ArrayList<>();
        } else if (appInfoList.size() == 1 && TextUtils.equals(appInfoList.get(0).pkgName, context.getPackageName())) {
            return appInfoList;
        } else {
            appInfoList.clear();
        }

        AppInfo appInfo;
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
        for (PackageInfo packageInfo : installedPackages) {
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            int flags = applicationInfo.flags;
            // Checks the same flag twice: through packageInfo.applicationInfo here and through the
            // local flags above.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    || TextUtils.equals(packageInfo.sharedUserId, "android.uid.system")) {//同flags&1 == 0
                continue;
            }
            appInfo = new AppInfo();
            appInfo.fileDisplayName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
            appInfo.fileName = packageInfo.applicationInfo.packageName;
            appInfo.pkgName = packageInfo.applicationInfo.packageName;
            // This overwrites the line above, so the match below compares packageInfo.packageName.
            appInfo.pkgName = packageInfo.packageName;

            if (!TextUtils.equals(appInfo.pkgName, context.getPackageName())) {
                continue;
            }

            Log.e("ADSV", packageInfo.applicationInfo.sourceDir);
            try {
                File f = new File(packageInfo.applicationInfo.sourceDir);
                appInfo.filePath = packageInfo.applicationInfo.sourceDir;
                // If reading the path or length throws, only the error is logged and the entry is
                // still added, possibly without filePath or size.
                appInfo.fileSize = f.length();
            } catch (Exception ex) {
                Log.e("getAppList", ex.getLocalizedMessage());
            }

            appInfoList.add(appInfo);
            // Stopping here keeps the list at one entry at most, which is the shape the cache
            // check above looks for.
            break;
        }


        return appInfoList;
    }
}
