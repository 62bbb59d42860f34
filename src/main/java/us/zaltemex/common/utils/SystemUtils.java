/*
 * Static helpers over Android system services: random ids, the name of the current process,
 * clipboard text, and launcher intents for other packages. The result of getResolveInfo can be
 * passed to startAppByPkgName. A non-null ResolveInfo pins the launch Intent to that exact
 * activity. Null falls back to the package manager's own launch intent, which can itself be null.
 */
package us.zaltemex.common.utils;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;
import java.util.UUID;

import us.zaltemex.common.app.BaseApp;

public class SystemUtils {

    public static String getUUID() {
        // A random UUID string has 36 characters; removing its 4 dashes leaves 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 当前进程名称
     */
    public static String searchProcessName(Context context) {
        // Matches this process's pid against the running processes. If the manager or the list is
        // missing, or no entry matches, it returns the package name, which Android uses as the
        // main process's name by default.
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return context.getPackageName();
    }

    public static void copy(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    public static String getClipboardString(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm == null ? null : cm.getPrimaryClip();
        // Only the first item's text is read. The result is null when there is no clip, when the
        // clip is empty, or when the first item has no text, as with an item that holds only a
        // URI.
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return null;
        }
        return clip.getItemAt(0).getText().toString();
    }

    /**
     * 包的启动入口
     */
    public static ResolveInfo getResolveInfo(String pkgName) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkgName);
        List<ResolveInfo> list = BaseApp.getContext().getPackageManager().queryIntentActivities(intent, 0);
        // When a package has several launcher activities, the first match is used. The result is
        // null when there is none, including when the package isn't installed.
        return list.isEmpty() ? null : list.get(0);
    }

    public static Intent startAppByPkgName(String pkgName, Context context, ResolveInfo resolveInfo) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (resolveInfo != null) {
            intent.setComponent(new ComponentName(pkgName, resolveInfo.activityInfo.name));
        } else {
            // getLaunchIntentForPackage can return null, which is why the flag is added only to a
            // real Intent and null can be returned.
            intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
        }
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
