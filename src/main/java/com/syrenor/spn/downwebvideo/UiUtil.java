/*
 * Reads the screen width and height from the default display through WindowManager and keeps them
 * in static fields, where 0 means not yet read. After the first read, every caller gets the cached
 * value, whichever Context it passes.
 */
package com.syrenor.spn.downwebvideo;

import android.content.Context;
import android.view.WindowManager;

public class  UiUtil {

    private static int showHeight;
    private static int statusHeight;
    private static float density;
    private static int width = 0;
    private static int height = 0;

    public UiUtil() {
    }

    public static int getScreenWidth(Context context) {
        // Nothing resets the cache, so a value read before rotation or a display change is still
        // returned afterwards.
        if (width == 0) {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            width = wm.getDefaultDisplay().getWidth();
        }
        return width;
    }

    public static int getScreenHeight(Context context) {
        if (height == 0) {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            height = wm.getDefaultDisplay().getHeight();
        }
        return height;
    }

}
