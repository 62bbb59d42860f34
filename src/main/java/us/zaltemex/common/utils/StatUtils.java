/*
 * Derives and caches a per-device user identifier for statistics. getUserId first checks a static
 * cache, then stored preferences; if neither has a value, the first caller takes an exclusive lock
 * on a cache-directory file, builds an MD5 digest from device values and stores it. Callers that
 * reach the end with no identifier poll preferences for up to 1.5 seconds, then create and store
 * one themselves. The lock file and its stream sit in static fields shared by getFileChannel and
 * releaseFileChannel, so each getFileChannel call should be paired with releaseFileChannel.
 */
package us.zaltemex.common.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class StatUtils {
    private static String statUserId;
    /**
     * Set on the first creation attempt and not reset in this class, so later cache misses in the
     * same process skip locking and go straight to polling.
     */
    private static boolean isProcessingUserId;

    /**
     * 获取用户标识，保证一个机器上一次创建同一个标识
     */
    public static String getUserId(Context context) {
        if (!TextUtils.isEmpty(statUserId)) {
            return statUserId;
        }

        // 用户标识是否已存储
        String userId = SharedPreferencesHelper.getUserID();
        if (!TextUtils.isEmpty(userId)) {
            statUserId = userId;
        } else {
            if (!isProcessingUserId) {
                isProcessingUserId = true;

                FileChannel channel = getFileChannel(context);
                FileLock lock = null;
                try {
                    // Blocks until the exclusive file lock is held, so processes that share the
                    // cache file create the identifier one at a time.
                    lock = channel.lock();
                    if (null != lock && lock.isValid()) {
                        // 用户标识不存在
                        statUserId = createUserId(context);
                        // 将用户标识写入文件
                        SharedPreferencesHelper.setUserID(statUserId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs even when locking throws, closing the stream that getFileChannel
                    // opened.
                    releaseFileChannel(lock);
                }
            }
        }

        // 循环等待 1.5s 读取用户标识，仍为空则重新生成并存储
        if (TextUtils.isEmpty(statUserId)) {
            statUserId = recycleReadUserId(context);
        }
        return statUserId;
    }

    private static String createUserId(Context context) {
        String macAddr = DeviceInfoUtils.getWifiMacAddress(context);
        String androidId = DeviceInfoUtils.getAndroidId(context);
        String serial = DeviceInfoUtils.getSerial(context);

        String factor = macAddr + androidId + serial;
        // Empty only when all three values are empty strings; a random UUID is then hashed
        // instead, so the result is not reproducible on the same device.
        if (TextUtils.isEmpty(factor)) {
            factor = SystemUtils.getUUID();
        }
        return MD5Utils.digest(factor);
    }

    private static File mLockFile;
    private static FileOutputStream mStream;

    /**
     * 获取锁文件的 FileChannel
     */
    public static FileChannel getFileChannel(Context context) {
        try {
            // A fixed name in the app cache directory means every process of the app locks the
            // same file.
            mLockFile = new File(context.getCacheDir().getPath(), "tmp_uid");
            if (!mLockFile.exists()) {
                mLockFile.createNewFile();
            }
            // Opening the stream truncates the file; only its channel is used, for locking.
            mStream = new FileOutputStream(mLockFile);
            return mStream.getChannel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 释放文件锁
     */
    public static void releaseFileChannel(FileLock lock) {
        if (null != lock && lock.isValid()) {
            try {
                lock.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (null != mStream) {
            try {
                mStream.close();
                mStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (null != mLockFile) {
            mLockFile = null;
        }
    }

    /**
     * 循环等待 1.5s，期间读取 userId
     */
    private static String recycleReadUserId(Context context) {
        String userId = null;
        long startTime = System.currentTimeMillis();

        // Polls continuously without sleeping until a stored value appears or 1500 ms pass.
        while (System.currentTimeMillis() - startTime < 1500) {
            userId = SharedPreferencesHelper.getUserID();
            if (!TextUtils.isEmpty(userId)) {
                break;
            }
        }

        if (TextUtils.isEmpty(userId)) {
            userId = createUserId(context);
            statUserId = userId;

            // 将用户标识写入文件
            SharedPreferencesHelper.setUserID(userId);
        }
        return userId;
    }
}
