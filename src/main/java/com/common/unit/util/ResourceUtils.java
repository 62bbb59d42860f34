/*
 * Reads a string resource, returning null for a null context and an empty string when the lookup
 * throws.
 */
package com.common.unit.util;

import android.content.Context;

import us.zaltemex.common.app.BaseApp;

/**
 *
 *资源文件读取工具类
 */
public class ResourceUtils {


    /**
     * 通过资源id读取字符串资源。
     * @param ctx
     * @param resId
     * @return
     */
    public static String readStrResToStr(Context ctx, int resId) {
        Context mContext = null;
        if (null == ctx) {
            return null;
        }

        // Any context other than the BaseApp instance is swapped for BaseApp.getContext(), so
        // lookups use the application's resources.
        if (!(ctx instanceof BaseApp)) {
            mContext = BaseApp.getContext();
        } else {
            mContext = ctx;
        }
        String value = "";
        try {
            value = mContext.getResources().getString(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }


}
