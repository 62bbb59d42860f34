/*
 * Saves a bitmap into the shared Pictures collection through MediaStore and returns a file path
 * for it, or null on any failure. The public entry picks one of two savers by API level. The older
 * saver lets MediaStore.insertImage store the image and reads the stored path back from the
 * returned URI; the newer one inserts a row itself, writes JPEG bytes into it, and returns a path
 * built from the Pictures directory and the generated name. Both then ask the media scanner to
 * index that path.
 */
package com.syrenor.videoplayer.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.OutputStream;

public class BitmapUtil {

    /**
     * 保存图片无损到媒体库
     *
     * @return 返回保存后文件路径
     */
    public static String saveBitmapByLosslessToPicDir(Context act, Bitmap bitmap) {
        // Android Q (API 29) and later write the stream by hand into a pending MediaStore row;
        // older versions go through MediaStore.insertImage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return saveBitmapByLosslessToPicDir2(act, bitmap);
        } else {
            return saveBitmapByLosslessToPicDir1(act, bitmap);
        }
    }

    public static String saveBitmapByLosslessToPicDir1(Context act, Bitmap bitmap) {
        File picDir;
        if (bitmap == null) {
            return null;
        }
        picDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (null == picDir) {
            return null;
        }
        // The name is the current time in milliseconds followed by v.jpg.
        String picName = System.currentTimeMillis() + "v.jpg";
        File targetFile = new File(picDir, picName);
        if (targetFile.exists()) {
            targetFile.delete();
        }

        try {
            // insertImage picks its own storage location, so the stored path is looked up
            // from the returned URI.
            String url = MediaStore.Images.Media.insertImage(act.getContentResolver(), bitmap, picName, null);
            String path = null;
            if (url != null) {
                // The DATA column holds the file system path of the stored image; a missing row or
                // value leaves path null and the method returns null.
                Cursor cursor = act.getContentResolver().query(Uri.parse(url), new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        path = cursor.getString(0);
                    }
                    cursor.close();
                }
            }
            if (path == null) {
                return null;
            }
            targetFile = new File(path);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Asks the media scanner to index the saved file so galleries list it.
        act.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(targetFile.getPath()))));
        return targetFile.getAbsolutePath();
    }

    /**
     * 保存bitmap到指定文件夹下
     */
    public static String saveBitmapByLosslessToPicDir2(Context act, Bitmap bitmap) {
        if (bitmap == null || act == null) {
            return null;
        }

        File picDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (null == picDir) {
            return null;
        }
        String picName = System.currentTimeMillis() + "v.jpg";
        File targetFile = new File(picDir, picName);
        if (targetFile.exists()) {      //保证同一时间内不会出现相同名字的文件
            targetFile.delete();
        }

        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, picName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

            // Because this method is public it can also run below Q, where the relative-path and
            // pending columns are left out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                // A pending row stays hidden from other apps until the flag is cleared after the
                // write.
                values.put(MediaStore.Images.Media.IS_PENDING, true);
            }

            // 获取ContentResolver
            ContentResolver resolver = act.getContentResolver();
            // A null URI means the row could not be created, so there is nothing to write.
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return null;
            }

            OutputStream os = resolver.openOutputStream(uri);
            try {
                // Writes the image as JPEG at quality 90 of 100 straight into the MediaStore row.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
            } finally {
                // The image is fully written by compress, so a failing close only logs.
                if (os != null) {
                    try {
                        os.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Clearing the pending flag publishes the finished image to other apps.
                values.put(MediaStore.Images.Media.IS_PENDING, false);
                resolver.update(uri, values, null, null);
            }
            act.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(targetFile.getPath()))));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // The returned path is derived from the public Pictures directory and the name, not read
        // back from MediaStore.
        return targetFile.getAbsolutePath();
    }
}
