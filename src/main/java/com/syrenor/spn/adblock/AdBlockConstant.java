/*
 * Works out, once, the absolute path of an "adblock" cache directory with a trailing separator, or
 * an empty string when no cache directory is returned.
 */
package com.syrenor.spn.adblock;

import android.content.Context;

import com.common.unit.FileUtil;

import java.io.File;

import us.zaltemex.common.app.BaseApp;

public interface AdBlockConstant {

    String AD_BLOCK_NAME_DIR = getDir(BaseApp.getContext(), "adblock");

    /**
     * Appends File.separator so callers can concatenate file names directly; stays empty when
     * FileUtil.getCacheDir returns null.
     */
    static String getDir(Context context, String dirName) {
        String dir = "";
        File result = FileUtil.getCacheDir(context, dirName);
        if (result != null) {
            dir = result.getAbsolutePath() + File.separator;
        }
        return dir;
    }

}
