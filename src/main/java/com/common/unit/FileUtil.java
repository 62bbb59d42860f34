package com.common.unit;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for paths on the device's storage.
 */
public class FileUtil {

    /**
     * Deletes a file, or a folder with all it holds; true when nothing is left at the path.
     */
    public static boolean delete(String path) {
        File file = new File(path);
        // listFiles is null for a plain file or a missing path, so only folders recurse.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child.getPath());
            }
        }
        // Also true when the path never existed; a child that could not be deleted makes the
        // folder's delete fail.
        return file.delete() || !file.exists();
    }

    public static void createDir(String path) {
        // Result ignored: an existing folder and a failed create look the same to callers.
        new File(path).mkdirs();
    }

    /**
     * The folder dirName in the app's external cache (or its internal cache), made if missing.
     */
    public static File getCacheDir(Context context, String dirName) {
        // Null when external storage is not available, hence the internal fallback.
        File root = context.getExternalCacheDir();
        if (root == null) {
            root = context.getCacheDir();
        }
        File dir = new File(root, dirName);
        // Null when the folder cannot be made, for instance when a file of that name is in the
        // way.
        return dir.isDirectory() || dir.mkdirs() ? dir : null;
    }

    /**
     * The file's text, or null when it cannot be read.
     */
    public static String readSDFile(File file) {
        return Tools.readFile(file);
    }

    public static void writeSDFile(File file, String content) {
        try (OutputStream out = new FileOutputStream(file)) {
            // Replaces any existing content; a failure is only printed, so callers get no sign of
            // it.
            out.write(content.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies src to dst; 0 when done, -1 when it failed.
     */
    public static int copy(String src, String dst) {
        File target = new File(dst);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Copies the video into the camera folder and has the media scanner add it; the new path, or
     * null when the copy failed.
     */
    public static String saveVideoToSystemVideoDir(Context context, String path) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        String target = new File(dir, new File(path).getName()).getAbsolutePath();
        // A file of the same name already in the camera folder is overwritten.
        if (copy(path, target) != 0) {
            return null;
        }
        // Scanned only after a complete copy, so the gallery never lists a partial file.
        StorageUtils.scanFile(context, target);
        return target;
    }
}
