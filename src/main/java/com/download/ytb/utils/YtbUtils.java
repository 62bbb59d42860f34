/*
 * Builds a watch-page address by appending a video id. isUpgrade returns true and stores a fixed
 * version string when it differs from the one saved through SPUtil, so only the first call after
 * that string changes returns true.
 */
package com.download.ytb.utils;

import com.download.ytb.start.YtbApplication;

public class YtbUtils {

    public static String getVideoPlayPage(String videoId) {
        return "https://www.youtube.com/watch?v=" + videoId;
    }

    public static boolean isUpgrade() {
        String versionUpada = "1.0.0.1001";
        String versionSp = (String) SPUtil.get(YtbApplication.getApp(), "key_version_name", "");
        if (versionUpada.equalsIgnoreCase(versionSp)) {
            return false;
        } else {
            SPUtil.put(YtbApplication.getApp(), "key_version_name", versionUpada);
            return true;
        }

    }

}
