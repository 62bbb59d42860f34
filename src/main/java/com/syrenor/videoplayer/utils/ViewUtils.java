/*
 * Converts a density-independent pixel value to pixels by passing it unchanged to
 * DensityUtil.dip2px.
 */
package com.syrenor.videoplayer.utils;

import android.content.Context;

import com.syrenor.base.util.DensityUtil;

public class ViewUtils {

    public static int dip2px(Context context, float dpValue) {
        return DensityUtil.dip2px(context, dpValue);
    }
}
