package com.download.ytb.myfile;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.syrenor.dao.gen.DownloadItemData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import us.zaltemex.common.app.BaseApp;

/**
 * File names, rename checks and file access shared by my files' tabs.
 */
public class MyFileUtils {

    /** The authority of the app's FileProvider (AppFileProvider). */
    public static final String FILE_PROVIDER_AUTHORITY = "browser.privatebrowser.webbrowser.videodownloader.fileprovider";

    /**
     * Counted in Java chars (UTF-16 units), not in bytes.
     */
    private static final int MAX_NAME_LENGTH = 255;
    private static final String INVALID_NAME_CHARS = "\\/:*?\"<>|";

    /** The extension without its dot ("mp4"), "" when there is none. */
    public static String getFileFormat(String name) {
        if (name == null) return "";
        // The last dot wins, so "clip.part.mp4" gives "mp4"; a trailing dot ("clip.") gives "".
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** The extension with its dot (".mp4"), "" when there is none. */
    public static String getFileSuffix(String title) {
        if (title == null) return "";
        // "clip.part.mp4" gives ".mp4", so the result can be put back on a new title as is.
        int dot = title.lastIndexOf('.');
        return dot < 0 ? "" : title.substring(dot);
    }

    /**
     * "clip.part.mp4" gives "clip.part". A name with no dot comes back whole, and null gives "".
     */
    public static String getFileTitleNoSuffix(String title) {
        if (title == null) return "";
        int dot = title.lastIndexOf('.');
        return dot < 0 ? title : title.substring(0, dot);
    }

    public static boolean isEmptyFileName(String name) {
        // A name of only spaces counts as empty.
        return name == null || name.trim().isEmpty();
    }

    public static boolean isValidLength(String name) {
        return name != null && name.length() <= MAX_NAME_LENGTH;
    }

    /** No character a file name cannot hold, and not a name that starts with a dot. */
    public static boolean isValidFileName(String name) {
        // Chars below 0x20 are control characters. A leading dot is refused so a rename cannot
        // hide the file.
        if (name == null || name.startsWith(".")) return false;
        for (int i = 0; i < name.length(); i++) {
            if (INVALID_NAME_CHARS.indexOf(name.charAt(i)) >= 0 || name.charAt(i) < 0x20) return false;
        }
        return true;
    }

    public static boolean isExistsFileName(String path) {
        return path != null && new File(path).exists();
    }

    /** Ascending by the row each item had in its list. */
    public static void sortByLayoutPos(List<DownloadItemData> items) {
        // Sorts the list in place. childPosition is only as fresh as the last bind, tap or
        // selection that set it.
        Collections.sort(items, (a, b) -> Integer.compare(a.getChildPosition(), b.getChildPosition()));
    }

    /** Deletes a file given as a content uri (through its provider) or as a file uri / path. */
    public static boolean deleteFileByUri(Uri uri) {
        if (uri == null) return false;
        if ("content".equals(uri.getScheme())) {
            try {
                // Only true when the provider reports at least one deleted row. Any exception from
                // the provider also gives false.
                return BaseApp.getContext().getContentResolver().delete(uri, null, null) > 0;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        // Any other scheme is treated as a file path.
        String path = uri.getPath();
        return path != null && new File(path).delete();
    }

    /** Every file under the folder (a torrent's download folder), depth first. */
    public static List<String> getBTFileList(String dir) {
        List<String> files = new ArrayList<>();
        collect(new File(dir), files);
        return files;
    }

    /**
     * A path that is missing or cannot be listed (listFiles null) adds nothing, so a bad folder
     * gives an empty list. Children keep listFiles' order and are not sorted.
     */
    private static void collect(File file, List<String> into) {
        if (file.isFile()) {
            into.add(file.getAbsolutePath());
            return;
        }
        File[] children = file.listFiles();
        if (children == null) return;
        for (File child : children) collect(child, into);
    }

    public static Uri getFileUri(Context context, File file) {
        // The authority must match the provider declared in the manifest. FileProvider throws
        // IllegalArgumentException for a file outside its configured paths.
        return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
    }
}
