/*
 * Screen measurement, unit conversion and status-bar helpers. Size readers try display metrics
 * first and fall back to the window manager's display, and every method turns its failures into a
 * sentinel such as -1 or false. The two light-mode methods set vendor window flags by reflection
 * and report whether the reflection went through; ActivityUtil calls both for a white status bar.
 */
package com.common.unit.util;

import android.app.ActivityManager;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public final class ScreenUtils {


    /**
     * 屏幕宽度
     *
     * @param context
     *
     * @return
     */
    public static int getScreenWidth(Context context) {
        try {
            // Width comes from ProUtils' window-manager metrics; the deprecated getWidth path only
            // runs when those metrics are null, and -1 means both failed.
            DisplayMetrics dm = ProUtils.getDisplayMetrics(context);
            if (null != dm) {
                return dm.widthPixels;
            }
            WindowManager wm = ProUtils.getWindowManager(context);
            if (wm != null) {
                return wm.getDefaultDisplay().getWidth();
            }
        } catch (Exception ex) {

        }
        return -1;
    }


    /**
     * 屏幕高度
     *
     * @param context
     *
     * @return
     */
    public static int getScreenHeight(Context context) {
        try {
            // Height reads the context's resource metrics rather than the window manager's as
            // width does, so the two can come from different sources; failure gives -1.
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            if (null != dm) {
                return dm.heightPixels;
            }
            WindowManager wm = ProUtils.getWindowManager(context);
            if (wm != null) {
                return wm.getDefaultDisplay().getHeight();
            }
        } catch (Exception ex) {

        }
        return -1;
    }


    /**
     * dip转为像素
     *
     * @param context :context
     * @param dipValue :dipValue
     */
    public static int dipConvertPx(Context context, float dipValue) {

        float scale;
        try {
            scale = context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            return -1;
        }
        // Adding 0.5 before the int cast rounds positive results to nearest: 10 dp at density 2.75
        // gives 27.5 + 0.5 = 28 px. Negative inputs are not rounded to nearest this way.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * px转为dip
     *
     * @param context
     * @param pxValue
     *
     * @return
     */
    public static int pxConvertDip(Context context, float pxValue) {
        float scale;
        try {
            scale = context.getResources().getDisplayMetrics().density;
        } catch (Exception ex) {
            return -1;
        }

        // Inverse of dipConvertPx with the same rounding: 28 px at density 2.75 is 10.18 dp, and
        // 10.68 truncates to 10.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * sp转为像素
     *
     * @param context
     * @param spValue
     *
     * @return
     */
    public static int spConvertPx(Context context, float spValue) {
        float scaleDensity;
        try {
            // scaledDensity includes the user's font-size setting, so sp results grow with larger
            // system text while dp results do not.
            scaleDensity = context.getResources().getDisplayMetrics().scaledDensity;
        } catch (Exception ex) {
            return -1;
        }
        return (int) (spValue * scaleDensity + 0.5f);
    }

    public static int getStatusHeight(Context context) {
        int statusHeight = -1;
        try {
            // Reads the framework's internal status_bar_height dimension id by reflection, then
            // resolves it to pixels; any reflection failure leaves -1.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            return statusHeight;
        }
        return statusHeight;
    }

    public static boolean isTopActivity(Context context, String activityName) {
        try {
            ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppProcessesList = am.getRunningAppProcesses();
            if (runningAppProcessesList == null || runningAppProcessesList.size() == 0) {
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcessesList) {
                // Matches the given string against the process name of each foreground-importance
                // process.
                if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && runningAppProcessInfo.processName.equals(activityName)) {
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Sets or clears the dark-icon bit in the window attributes' meizuFlags field and reapplies
     * the attributes; returns false for a null window or when either field is absent.
     */
    public static boolean FlymeSetStatusBarLightMode(Window window, boolean dark) {
        boolean result = false;

        if (window != null) {
            try {
                WindowManager.LayoutParams p = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The bit is read from a static field, so getInt takes null, while the flags are
                // read from this window's own attributes object.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(p);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(p, value);
                window.setAttributes(p);
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * Invokes setExtraFlags on the window by reflection with the dark-mode flag as the second
     * argument and the flag or 0 as the first; returns true only when the class, field and method
     * were all found and the call did not throw.
     */
    public static boolean MIUISetStatusBarLightMode(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (dark) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏透明且黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }

}
