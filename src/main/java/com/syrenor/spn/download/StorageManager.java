/*
 * A singleton that answers whether a directory's file system has room for a given number of bytes.
 * It reads free blocks through StatFs and holds back a reserve of four blocks. findSpace is
 * synchronized, so checks run one at a time.
 */
package com.syrenor.spn.download;

import android.content.Context;
import android.os.StatFs;

import com.syrenor.base.BLog;

import java.io.File;

public class StorageManager {
    private static StorageManager sSingleton;

    public static synchronized StorageManager getInstance(Context ctx) {
        if (sSingleton == null) {
            sSingleton = new StorageManager(ctx);
        }
        return sSingleton;
    }
    private StorageManager(Context ctx) {}

    public synchronized boolean findSpace(File dir, long targetBytes, int bypassQuotaDDownloadId) {
        // A request for zero bytes succeeds without reading the file system.
        if (targetBytes == 0) {
            return true;
        }
        long freeBytes = getAvailableBytesInFileSystemAtGivenRoot(dir);
        if (freeBytes >= targetBytes) {
            return true;
        }
        return false;
    }
    private long getAvailableBytesInFileSystemAtGivenRoot(File root) {
        // Walks up to the nearest existing ancestor, so for /a/b/c where only /a exists, /a is
        // measured.
        while (!root.exists() && root.getParentFile() != null) {
            root = root.getParentFile();
        }
        StatFs stat = new StatFs(root.getPath());
        // Four blocks are held back. With 10 free blocks of 4096 bytes, the result is 6 × 4096 =
        // 24,576 bytes. With fewer than four free blocks, the result is negative and any positive
        // request fails.
        long availableBlocks = ((long) stat.getAvailableBlocks()) - 4;
        long out = stat.getBlockSize() * availableBlocks;
        BLog.i(Constants.INSTANCE.getTAG(), "available space (in bytes) in filesystem rooted at: " + root.getPath() + " is: " + out);
        return out;
    }
}
