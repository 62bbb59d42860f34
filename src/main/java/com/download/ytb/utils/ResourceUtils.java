/*
 * Looks up a string resource through the application context and returns an empty string if the
 * lookup throws, for example on an unknown id.
 */
package com.download.ytb.utils;

import com.download.ytb.start.YtbApplication;

public class ResourceUtils {

    public static String readStrResToStr(int resId) {
        String result = "";
        try {
            result = YtbApplication.getContext().getResources().getString(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
