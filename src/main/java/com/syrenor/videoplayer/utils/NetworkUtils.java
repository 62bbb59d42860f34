package com.syrenor.videoplayer.utils;

import android.content.Context;

import com.badlogic.utils.Tools;

/**
 * Holds no state; every answer comes from Tools.isNetworkAvailable at the time of the call.
 */
public class NetworkUtils {

    /**
     * Whether the active network is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        return Tools.isNetworkAvailable(context);
    }
}
