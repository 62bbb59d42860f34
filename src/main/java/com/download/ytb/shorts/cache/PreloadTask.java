/*
 * Preloads the start of a video on a worker thread by reading its proxy URL from the shared cache
 * server, so the server caches up to about 1 MiB before playback. executeOn submits the task once,
 * and cancel flags a submitted run to stop early. run clears both flags when it finishes, so the
 * task can be submitted again.
 */
package com.download.ytb.shorts.cache;

import com.danikula.videocache.HttpProxyCacheServer;

import java.io.BufferedInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;

/**
 * 在子线程中下载预加载的数据
 */
public class PreloadTask implements Runnable {

    public HttpProxyCacheServer mCacheServer;
    public String mRawUrl;
    public int mPosition;
    private boolean mIsCanceled;
    private boolean mIsExecuted;

    private static final int BUFFER_SIZE = 8 * 1024;
    public static final int CONNECTION_TIMEOUT = 5 * 1000;
    public static final int MAX_CACHED_SIZE = 1024 * 1024;


    @Override
    public void run() {
        if (!mIsCanceled) {
            start();
        }
        mIsExecuted = false;
        mIsCanceled = false;
    }

    private void start() {
        int cachedSize;
        HttpURLConnection connection = null;
        try {
            String proxyUrl = mCacheServer.getProxyUrl(mRawUrl);
            connection = (HttpURLConnection) new URL(proxyUrl).openConnection();
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            connection.setReadTimeout(CONNECTION_TIMEOUT);
            BufferedInputStream inputStream = new BufferedInputStream(connection.getInputStream());
            byte[] buffer = new byte[BUFFER_SIZE];
            // Starts at -1 so it stays -1 only when no bytes arrive; with full 8 KiB reads the 1
            // MiB cap stops the loop after about 128 reads.
            cachedSize = -1;
            int readBytes;
            while ((readBytes = inputStream.read(buffer)) != -1) {
                cachedSize += readBytes;
                if (mIsCanceled || cachedSize >= MAX_CACHED_SIZE) {
                    break;
                }
            }
            if (cachedSize == -1) {
                // Unable to download any bytes
                File cacheFile = mCacheServer.getCacheFile(mRawUrl);
                if (cacheFile.exists()) {
                    cacheFile.delete();
                }
            }
        } catch (Exception e) {
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * A second call while the task is still pending or running is ignored.
     */
    public void executeOn(ExecutorService executor) {
        if (mIsExecuted) {
            return;
        }
        mIsExecuted = true;
        executor.submit(this);
    }

    public void cancel() {
        // Cancel has an effect only after executeOn; before that the flag stays false.
        if (mIsExecuted) {
            mIsCanceled = true;
        }
    }
}
