package com.syrenor.spn.utils.file;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.net.URLConnection;
import java.util.Locale;

/**
 * File name and type helpers of the download list, and opening a finished file.
 */
public class FileManager {

    /**
     * The part after the last dot of the name, lower case; "" when there is none.
     */
    public static String getExtensionName(String filename) {
        if (TextUtils.isEmpty(filename)) {
            return "";
        }
        int dot = filename.lastIndexOf('.');
        // No extension when there is no dot, the dot is last, or it sits in a folder name: "a.b/c"
        // gives "", "Clip.MP4" gives "mp4".
        if (dot < 0 || dot == filename.length() - 1 || filename.indexOf('/', dot) >= 0) {
            return "";
        }
        return filename.substring(dot + 1).toLowerCase(Locale.US);
    }

    public static String removeExtensionName(String filename) {
        if (TextUtils.isEmpty(filename)) {
            return "";
        }
        int dot = filename.lastIndexOf('.');
        // A name starting with its only dot, such as ".nomedia", stays whole; "a." gives "a".
        if (dot <= 0 || filename.indexOf('/', dot) >= 0) {
            return filename;
        }
        return filename.substring(0, dot);
    }

    /**
     * The MIME type that the extension of the path stands for, or null.
     */
    public static String getFileTypeFromPath(String path) {
        String ext = getExtensionName(path);
        if (ext.isEmpty()) {
            return null;
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (TextUtils.isEmpty(type)) {
            // Falls back to Java's name-based table, which needs only a file name ending in the
            // extension.
            type = URLConnection.guessContentTypeFromName("f." + ext);
        }
        if (TextUtils.isEmpty(type) && "apk".equals(ext)) {
            type = "application/vnd.android.package-archive";
        }
        return type;
    }

    /**
     * Hands the file to the app that views its type (an .apk to the package installer).
     */
    public static void doOpenFile(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                uri = FileProvider.getUriForFile(context, "com.syrenor.spn.fileprovider", file);
            } catch (Exception e) {
                uri = null;
            }
        }
        if (uri == null) {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A null type leaves the intent with data only.
        intent.setDataAndType(uri, getFileTypeFromPath(path));
        // NEW_TASK because the context may not be an Activity; the read grant lets the viewer open
        // the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // With no app for the type the start throws; that is only logged.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
