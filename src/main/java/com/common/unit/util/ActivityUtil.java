/*
 * Colors an activity's status bar and, for a white bar, asks for dark status-bar icons through the
 * platform flag and the vendor hooks in ScreenUtils, with a fixed fallback color on releases
 * before M.
 */
package com.common.unit.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ActivityUtil {

    /**
     * 设置状态栏颜色；白色状态栏时切换为深色图标
     *
     * @param activity
     * @param statusBarColor
     * @param enableFocusFullScreen
     */
    public static void setStatusBarColor(Activity activity, int statusBarColor,boolean enableFocusFullScreen) {
        // Does nothing for a null or destroyed activity.
        if (activity != null && !activity.isDestroyed()) {
            Window window = activity.getWindow();
            if(enableFocusFullScreen) {
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            // A status-bar color set on the window only takes effect while the window draws the
            // system bar backgrounds.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusBarColor);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Color.WHITE == statusBarColor) {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    ScreenUtils.MIUISetStatusBarLightMode(window, true);
                    ScreenUtils.FlymeSetStatusBarLightMode(window, true);
                } else {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                }
            } else {
                // Below M the light-status-bar flag does not exist, so a white bar is swapped for
                // a fixed color unless full screen was requested.
                if (Color.WHITE == statusBarColor && !enableFocusFullScreen) {
                    window.setStatusBarColor(Color.parseColor("#A3A3A3"));
                }
            }
        }

    }

}
