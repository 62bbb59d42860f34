/*
 * Pre-analyses video play pages on a shared thread pool and caches each result by video id in a
 * 64-entry LRU map. preAnalysisVideoUrl first reuses a result already on the holder, then one in
 * the cache. Only when neither exists does it queue a task that runs an AnalysisThread on a pool
 * thread and writes the result to both the holder and the cache. A positive analysis_join_time,
 * set right after queueing, makes later calls for that holder do nothing, and every cache read and
 * write goes through the lock in put_get_Parameter.
 */
package com.download.ytb.details.preAnalysis;

import com.common.unit.ALog;
import com.common.unit.FlurryUtil;
import com.download.ytb.details.AnalysisThread;
import com.download.ytb.details.PlayAnalysisHelper;
import com.download.ytb.home.bean.YtWebBaseBean;
import com.download.ytb.utils.YtbUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PreThreadPoolExecutor extends ThreadPoolExecutor {

    /**
     * Read once, when the singleton is built. With the unbounded queue below, ThreadPoolExecutor
     * queues work once the core threads are busy instead of adding threads toward the maximum, so
     * at most this many tasks run at a time.
     */
    public static int nThread_num = 5;
    /**
     * Access-ordered, so even get reorders entries; that is why reads also take the lock in
     * put_get_Parameter.
     */
    public static LRUCacheParameter<
            String,
            PlayAnalysisHelper.PreparePlayParameter> ParameterMap =
            new LRUCacheParameter<String, PlayAnalysisHelper.PreparePlayParameter>(64);


    /**
     * The pool is built on the first call, through the holder class's initialization, which the
     * JVM runs once and thread-safely.
     */
    public static PreThreadPoolExecutor getInstance(){
        return SingletonHolder.instance;
    }

    protected static class SingletonHolder{
        private static PreThreadPoolExecutor instance = new PreThreadPoolExecutor();
    }

    public static class LRUCacheParameter<K, V> extends LinkedHashMap<K, V> {

        private final int MAX_CACHE_SIZE;

        public LRUCacheParameter(int cacheSize) {
            // For 64: ceil(64 / 0.75) + 1 = 87, so 64 entries stay under the 0.75 resize
            // threshold; true selects access order, least recently accessed first.
            super((int) Math.ceil(cacheSize / 0.75) + 1, 0.75f, true);
            MAX_CACHE_SIZE = cacheSize;
        }

        /**
         * Runs after each put; adding a 65th entry evicts the least recently accessed one, keeping
         * at most 64.
         */
        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            //判断是否应该删除最不经常使用的元素
            return size() > MAX_CACHE_SIZE;
        }

        @Override
        public String toString() {
            // Lists key:value pairs, each followed by a space, from least to most recently
            // accessed; iterating the entry set does not reorder it.
            StringBuilder builder = new StringBuilder();
            Set<Map.Entry<K, V>> entrys = entrySet();
            for (Map.Entry<K, V> entry : entrys) {
                builder.append(String.format("%s:%s ", entry.getKey(), entry.getValue()));
            }
            return builder.toString();
        }
    }

    public PreThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime,
                                  TimeUnit unit, BlockingQueue<Runnable> workQueue,
                                  ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    public PreThreadPoolExecutor() {
        this(nThread_num, nThread_num + 5, 2000l,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new AnalysisThreadFactory());
        allowsCoreThreadTimeOut();
    }

    /**
     * Names threads pool-N-thread-M, where N counts factories and M counts threads made by this
     * factory.
     */
    private static class AnalysisThreadFactory implements ThreadFactory {
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        AnalysisThreadFactory() {
            SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
            namePrefix = "pool-" + poolNumber.getAndIncrement() + "-thread-";
        }

        @Override
        public Thread newThread(Runnable r) {
            // A stack size of 0 leaves it to the platform; a new thread inherits daemon status and
            // priority from its creator, which the checks below override.
            Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);

            // Marks this Thread as either a daemon or user thread.
            // The Java Virtual Machine exits when the only threads running are all daemon threads.
            // This method must be invoked before the thread is started.
            if (t.isDaemon())
                t.setDaemon(false);
            // Priority from [MIN:1, NORM:5, MAX:10]
            if (t.getPriority() != Thread.NORM_PRIORITY)
                t.setPriority(Thread.NORM_PRIORITY);
            return t;
        }
    }

    /**
     * Two modes under one lock: a null parameter looks up videoId and returns the cached value or
     * null, while a non-null one stores or replaces the entry and returns null. For example,
     * put_get_Parameter("abc", p) then put_get_Parameter("abc", null) returns p and marks it most
     * recently used.
     */
    public static PlayAnalysisHelper.PreparePlayParameter put_get_Parameter(String videoId, PlayAnalysisHelper.PreparePlayParameter mPreparePlayParameter) {
        synchronized (ParameterMap) {
            if (mPreparePlayParameter == null)
                return ParameterMap.get(videoId);
            ParameterMap.put(videoId, mPreparePlayParameter);
        }
        return null;
    }

    /**
     * Carries the AnalysisThread to run; the empty run is overridden by the task built in
     * preAnalysisVideoUrl.
     */
    public static class PreAnalysisRunnable implements Runnable {
        public AnalysisThread mAnalysisThread;

        @Override
        public void run() {}
    }

    public static void preAnalysisVideoUrl(final String videoId, ContainPreparePlayParameter hContainPreparePlayParameter) {
        preAnalysisVideoUrl(videoId, hContainPreparePlayParameter, true);
    }

    public static void preAnalysisVideoUrl(final String videoId,
                                           final ContainPreparePlayParameter hContainPreparePlayParameter,
                                           boolean useCache) {

        // A null holder, null id or empty id returns without logging or queueing anything.
        if (hContainPreparePlayParameter == null || videoId == null || videoId.equals(""))
            return;


            final String videoId1 = videoId;
            if (videoId1 == null || videoId1.equals("")) {
                try {
                    Map<String, String> params0 = new HashMap<>();
                    params0.put("from", "preAnalysisVideoUrl");
                    params0.put("message", "videoId == null || videoId.equals(\"\")");
                    FlurryUtil.logEvent("dl_flow_analyse_fail", params0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return ;
            }
            // Zero or less means nothing was queued for this holder yet; once it is set to a
            // timestamp, nothing in this method clears it.
            if (hContainPreparePlayParameter.analysis_join_time <= 0) {

                if (hContainPreparePlayParameter.mPreparePlayParameter != null &&
                        hContainPreparePlayParameter.self_video_id != null &&
                        hContainPreparePlayParameter.self_video_id.equals(videoId1)) {
                    ALog.i("200901t-PreThreadPoolExecutor-preAnalysisVideoUrl-have-return->");
                    return ;
                }

                try {
                    // Cache hit: the result is copied onto the holder without queueing;
                    // analysis_join_time stays unset on this path, so a later call repeats the
                    // lookup.
                    PlayAnalysisHelper.PreparePlayParameter mPreparePlayParameter = PreThreadPoolExecutor.put_get_Parameter(videoId1, null);
                    if (mPreparePlayParameter != null) {
                        hContainPreparePlayParameter.mPreparePlayParameter = mPreparePlayParameter;
                        hContainPreparePlayParameter.self_video_id = videoId;
                        return ;
                    }
                } catch (Exception e) { e.printStackTrace(); }

                PreAnalysisRunnable mPreAnalysisRunnable = new PreAnalysisRunnable() {
                    @Override
                    public void run() {
                        ALog.i("200901t-PreThreadPoolExecutor-preAnalysisVideoUrl-run-01-this.mAnalysisThread->" + mAnalysisThread);
                        try {
                            // run() is called directly, so the analysis executes on this pool
                            // thread and its result is read once it returns.
                            if (mAnalysisThread != null) {
                                // 播放解析
                                mAnalysisThread.run();
                                // With no result, the holder and cache stay unchanged; because
                                // analysis_join_time is set, later calls will not queue this
                                // holder again.
                                if (mAnalysisThread.getPreparePlayParameter() == null)
                                    return ;
                                hContainPreparePlayParameter.mPreparePlayParameter = mAnalysisThread.getPreparePlayParameter();
                                hContainPreparePlayParameter.self_video_id = videoId1;
                                // 解析结果写入缓存
                                PreThreadPoolExecutor.put_get_Parameter(videoId1, hContainPreparePlayParameter.mPreparePlayParameter);
                                ALog.i("200901t-PreThreadPoolExecutor-preAnalysisVideoUrl-run-done-videoId->");
                                try {
                                    ALog.i("200901t-PreThreadPoolExecutor-preAnalysisVideoUrl-run-done-hContainPreparePlayParameter.mPreparePlayParameter->" + hContainPreparePlayParameter.mPreparePlayParameter);
                                    if (hContainPreparePlayParameter instanceof YtWebBaseBean.ItemBean) {
                                        ALog.i("200901t-PreThreadPoolExecutor-preAnalysisVideoUrl-run-done-videoId->" +
                                                ((YtWebBaseBean.ItemBean) (hContainPreparePlayParameter)).videoId);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            // Any failure in the analysis is logged, and the holder keeps no
                            // result.
                            e.printStackTrace();
                            ALog.i("200901t-PreThreadPoolExecutor-preAnalysisVideoUrl-run-Exception->" + e.toString());
                        }
                        ALog.i("200901t-PreThreadPoolExecutor-preAnalysisVideoUrl-run-99");
                    }
                };
                String httpsUrl = YtbUtils.getVideoPlayPage(videoId);
                // The analysis gets only the play-page URL built from the id; toPlay is cleared
                // before the task is queued.
                mPreAnalysisRunnable.mAnalysisThread = new AnalysisThread(null, null, httpsUrl);
                mPreAnalysisRunnable.mAnalysisThread.toPlay = false;
                PreThreadPoolExecutor.getInstance().execute(mPreAnalysisRunnable);
                // Set on the calling thread after queueing; this is the value the check above
                // tests to block a second submission.
                hContainPreparePlayParameter.analysis_join_time = System.currentTimeMillis();
            }
    }

}
