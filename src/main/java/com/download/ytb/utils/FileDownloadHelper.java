/*
 * Wraps the FileDownloader library so that a call starts one download to a given path and relays
 * the library's large-file callbacks to a FileDownloadListener. download checks its inputs, stores
 * the path and the created task in fields, and starts the task, which re-downloads even if the
 * file exists and does not require Wi-Fi. Progress callbacks add a computed percentage. On error
 * the library's data for that task and path is cleared before the listener is told. Each callback
 * is forwarded only when a listener was given.
 */
package com.download.ytb.utils;

import android.content.Context;
import android.text.TextUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;

/**
 * 文件下载帮助类
 */

public class FileDownloadHelper {
    /**
     * Divisor for the percentage when the library reports the total size as -1.
     */
    private long defaultTotalBytes = 48269847;
    /**
     * Task from the latest download call; each call replaces it.
     */
    private BaseDownloadTask mCurTask;
    private String mFilePath;
    private boolean isCancel = false;

    /**
     * A null context or an empty URL or path reports error(null) at once, so listeners must accept
     * a null Throwable.
     */
    public void download(final Context context, final String downloadUrl, final String filePath, final FileDownloadListener listener) {
        if (context == null || TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(filePath)) {
            if (listener != null) {
                listener.error(null);
            }
            return;
        }

        mFilePath = filePath;
        mCurTask = FileDownloader.getImpl()
                .create(downloadUrl)
                .setPath(filePath)
                .setWifiRequired(false)
                .setForceReDownload(true)
                .setListener(new FileDownloadLargeFileListener() {

                    @Override
                    protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                        if (listener != null) {
                            listener.pending(soFarBytes, totalBytes);
                        }
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                        int percent;
                        // Multiplying before dividing keeps integer precision: 25 of 200 bytes
                        // gives 2500 / 200 = 12. With an unknown total the fixed default is used,
                        // so the percent can pass 100 for a larger file.
                        if (totalBytes != -1) {
                            percent = (int) ((soFarBytes * 100) / totalBytes);
                        } else {
                            percent = (int) (soFarBytes * 100 / FileDownloadHelper.this.defaultTotalBytes);
                        }
                        if (listener != null) {
                            listener.progress(soFarBytes, totalBytes, percent);
                        }
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                        if (listener != null) {
                            listener.paused(soFarBytes, totalBytes);
                        }
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        if (listener != null) {
                            listener.completed();
                        }
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        // Clearing by task id and path drops the library's stored progress for
                        // this file, so a later attempt starts again from zero.
                        FileDownloader.getImpl().clear(task.getId(), filePath);
                        if (listener != null) {
                            listener.error(e);
                        }
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        if (listener != null) {
                            listener.warn();
                        }
                    }
                });
        mCurTask.start();
    }


    /**
     * Callbacks mirror the library's task states; error can receive null from download's input
     * check.
     */
    public interface FileDownloadListener {

        /**
         * pending
         *
         * @param soFarBytes   已经下载完成的byte大小
         * @param totalBytes   需要进行下载的总体byte的大小
         */
        void pending(long soFarBytes, long totalBytes);

        /**
         * progress
         *
         * @param soFarBytes   已经下载完成的byte大小
         * @param totalBytes   需要进行下载的总体byte的大小
         * @param percent      目前下载得程度
         */
        void progress(long soFarBytes, long totalBytes, int percent);

        /**
         * paused
         * 取消--暂停
         * @param soFarBytes   已经下载完成的byte大小
         * @param totalBytes   需要进行下载的总体byte的大小
         */
        void paused(long soFarBytes, long totalBytes);

        /**
         * completed
         */
        void completed();

        /**
         * error
         */
         void error(Throwable e);

        /**
         * warn
         */
         void warn();
    }
}
