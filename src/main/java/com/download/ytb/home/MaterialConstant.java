package com.download.ytb.home;

import android.content.Context;

import com.common.unit.FileUtil;

import java.io.File;

import us.zaltemex.common.app.BaseApp;

/**
 * Folders of the home material cached on the device (the music plates list).
 */
public interface MaterialConstant {

    /**
     * Computed once, on first use of the interface; empty when the cache folder cannot be made, so
     * callers must allow for that.
     */
    String MUSIC_NEW_NAME_DIR = getDir(BaseApp.getContext(), "music_new");

    static String getDir(Context context, String dirName) {
        String dir = "";
        File result = FileUtil.getCacheDir(context, dirName);
        if (result != null) {
            // Ends with a separator so callers can append a file name directly.
            dir = result.getAbsolutePath() + File.separator;
        }
        return dir;
    }

}
