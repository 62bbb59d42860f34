/*
 * Measures and empties the app's internal and external cache folders by walking them recursively.
 * A null or missing folder counts as 0 bytes and as already cleared. The total is turned into
 * readable text by Formatter.
 */
package com.download.ytb.utils;

import android.content.Context;
import android.text.format.Formatter;

import java.io.File;

/**
 * The app's cache folders (internal and external) as the settings screen shows and clears them.
 */
public class CacheUtil {

    public static String getTotalCacheSize(Context context) {
        long size = folderSize(context.getCacheDir()) + folderSize(context.getExternalCacheDir());
        return Formatter.formatFileSize(context, size);
    }

    /** Deletes the contents of both cache folders; true when all of it went. */
    public static boolean clearAllCache(Context context) {
        boolean internal = deleteContents(context.getCacheDir());
        boolean external = deleteContents(context.getExternalCacheDir());
        return internal && external;
    }

    private static long folderSize(File file) {
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        // listFiles returns null for a folder it cannot read; such a folder adds 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) size += folderSize(child);
        }
        return size;
    }

    private static boolean deleteContents(File dir) {
        // Only the contents are deleted; the cache folders themselves stay.
        if (dir == null || !dir.exists()) return true;
        boolean all = true;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Directories are emptied first because File.delete removes only empty ones. One
                // failure makes the result false, but the remaining files are still tried.
                if (child.isDirectory()) all &= deleteContents(child);
                all &= child.delete();
            }
        }
        return all;
    }
}
