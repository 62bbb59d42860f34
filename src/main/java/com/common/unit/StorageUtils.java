/*
 * Resolves the storage root for app files, builds a download folder under it, and asks the media
 * scanner to index a single file. The choice between external and internal storage rests on a
 * mount check that is cached after its first evaluation.
 */
package com.common.unit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

     static File getExternalStorageDirectoryPath;
     /**
      * The value -1 means not yet checked, 1 means mounted and 0 means not mounted. It is set only
      * once, so later mount or unmount changes are never seen here.
      */
     static volatile int externalMemoryAvailableValue = -1;

    public static String getAppPath(Context context) {
        // When external storage is mounted, the public external root is used; otherwise the data
        // directory is used.
        if (externalMemoryAvailable()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            return Environment.getDataDirectory().getAbsolutePath();
        }
    }

    public static String getDownloadFolder(Context context) {
        StringBuffer buffer = new StringBuffer(getAppPath(context));
        buffer.append(File.separator);
        buffer.append("TurboDownloader");
        File file = new File(buffer.toString());
        // The result of mkdirs is not checked, so the path is returned whether or not the folder
        // could be created.
        if (!file.exists()) {
            file.mkdirs();
        }
        return buffer.toString();
    }

    public static boolean externalMemoryAvailable() {
        if (externalMemoryAvailableValue == -1)
            externalMemoryAvailableValue = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? 1 : 0;
        return BOOL.toBoolean(externalMemoryAvailableValue);
    }

    /**
     * 此方法描述的是：media扫描单个文件
     *
     * @param context     上下文
     * @param filePath    文件的路径
     */
    public static void scanFile(Context context, String filePath) {
        //该Intent为media扫描的广播
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        //通过file获得目标的Uri
        Uri fileuri = Uri.fromFile(new File(filePath));
        //设置媒体的扫描路径
        scanIntent.setData(fileuri);
        //启动intent
        context.sendBroadcast(scanIntent);
    }

    interface BOOL {
        static boolean toBoolean(int b) {
            // Only 1 maps to true; 0 and the unset -1 both give false.
            return b == 1;
        }
    }
}
