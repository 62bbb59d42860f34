/*
 * Lazily created singleton that hands out pale background colors from a fixed list of 18, cycling
 * by index so that consecutive items get different colors.
 */
package com.download.ytb.utils;

import android.graphics.Color;

public class ImageBackColorUtils {


    private static ImageBackColorUtils instance;
    public static ImageBackColorUtils getInstance() {
        if (instance == null) {
            synchronized (ImageBackColorUtils.class) {
                if (instance == null) {
                    instance = new ImageBackColorUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Order sets which color each index maps to.
     */
    int[] colors = new int[]{
            Color.parseColor("#FFEBEE"),
            Color.parseColor("#FCE4EC"),
            Color.parseColor("#F3E5F5"),
            Color.parseColor("#EDE7F6"),
            Color.parseColor("#E8EAF6"),
            Color.parseColor("#E3F2FD"),
            Color.parseColor("#E1F5FE"),
            Color.parseColor("#E0F7FA"),
            Color.parseColor("#E0F2F1"),
            Color.parseColor("#E8F5E9"),
            Color.parseColor("#F1F8E9"),
            Color.parseColor("#F9FBE7"),
            Color.parseColor("#FFFDE7"),
            Color.parseColor("#FFF8E1"),
            Color.parseColor("#FFF3E0"),
            Color.parseColor("#FBE9E7"),
            Color.parseColor("#EFEBE9"),
            Color.parseColor("#ECEFF1")
    };


    /**
     * The index wraps modulo 18, e.g. 20 gives colors[2]. It must be non-negative, since Java's %
     * keeps the sign of the dividend.
     */
    public int getBackColor(int index) {
        return colors[index % colors.length];
    }

}
