/*
 * Looks up the window service and reads display metrics from its default display, turning any
 * exception into a null result.
 */
package com.common.unit.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ProUtils {


    public static WindowManager getWindowManager(Context context) {
        try {
            return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        } catch (Exception e) {
        }
        return null;
    }


    @SuppressWarnings("deprecation")
    public static DisplayMetrics getDisplayMetrics(Context context) {
        try {
            WindowManager wm = getWindowManager(context);
            if (wm != null) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                // Metrics come from the window manager's default display, not from the context's
                // resources.
                wm.getDefaultDisplay().getMetrics(displayMetrics);
                return displayMetrics;
            }
        } catch (Exception e) {
        }
        return null;
    }

}
