package com.download.ytb.shorts.cache;

import android.content.Context;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 视频预加载: fills the proxy cache with the head of the videos next to the one that plays.
 * A local file needs no preloading and plays from its own path.
 */
public class PreloadManager {

    private static PreloadManager sPreloadManager;

    private final Context mContext;
    /**
     * A single worker thread, so preloads run one at a time in submission order.
     */
    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    /**
     * Keyed by raw URL, so a video has at most one task.
     */
    private final LinkedHashMap<String, PreloadTask> mPreloadTasks = new LinkedHashMap<>();
    private boolean mIsStartPreload = true;

    private PreloadManager(Context context) {
        // Keeps the application context, so the singleton never holds an activity.
        mContext = context.getApplicationContext();
    }

    public static PreloadManager getInstance(Context context) {
        if (sPreloadManager == null) {
            synchronized (PreloadManager.class) {
                if (sPreloadManager == null) {
                    sPreloadManager = new PreloadManager(context);
                }
            }
        }
        return sPreloadManager;
    }

    public void addPreloadTask(String rawUrl, int position, boolean local) {
        // Skips local files, URLs already queued and URLs the proxy has fully cached.
        if (local || mPreloadTasks.containsKey(rawUrl) || isPreloaded(rawUrl)) return;
        PreloadTask task = new PreloadTask();
        task.mRawUrl = rawUrl;
        task.mPosition = position;
        task.mCacheServer = ProxyVideoCacheManager.getProxy(mContext);
        mPreloadTasks.put(rawUrl, task);
        // While paused, the task is only queued; resumePreload starts it.
        if (mIsStartPreload) {
            task.executeOn(mExecutorService);
        }
    }

    /** Stops the tasks in the scroll direction from position on, while the user scrolls. */
    public void pausePreload(int position, boolean isReverseScroll, boolean local) {
        // A forward scroll cancels tasks at or before position, a reverse scroll those at or
        // after; new tasks wait until resume.
        mIsStartPreload = false;
        for (PreloadTask task : mPreloadTasks.values()) {
            if (isReverseScroll ? task.mPosition >= position : task.mPosition <= position) {
                task.cancel();
            }
        }
    }

    /** Starts again the tasks ahead of position in the scroll direction. */
    public void resumePreload(int position, boolean isReverseScroll, boolean local) {
        mIsStartPreload = true;
        for (PreloadTask task : mPreloadTasks.values()) {
            // A forward scroll restarts tasks after position, a reverse scroll those before;
            // cached URLs are skipped.
            if ((isReverseScroll ? task.mPosition < position : task.mPosition > position) && !isPreloaded(task.mRawUrl)) {
                task.executeOn(mExecutorService);
            }
        }
    }

    public void removeAllPreloadTask() {
        // Removing through the iterator avoids ConcurrentModificationException while walking the
        // map.
        Iterator<Map.Entry<String, PreloadTask>> iterator = mPreloadTasks.entrySet().iterator();
        while (iterator.hasNext()) {
            iterator.next().getValue().cancel();
            iterator.remove();
        }
    }

    /** The URL to hand the player: the proxy's for a remote video (cached or on its way), the path for a local one. */
    public String getPlayUrl(String rawUrl, boolean local) {
        if (local) return rawUrl;
        PreloadTask task = mPreloadTasks.get(rawUrl);
        // The playing URL's preload is cancelled but stays in the map, so addPreloadTask will not
        // queue it again.
        if (task != null) task.cancel();
        return ProxyVideoCacheManager.getProxy(mContext).getProxyUrl(rawUrl);
    }

    private boolean isPreloaded(String rawUrl) {
        return ProxyVideoCacheManager.getProxy(mContext).isCached(rawUrl);
    }
}
