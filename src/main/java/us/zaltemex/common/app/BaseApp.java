/*
 * Application base that publishes itself as a static singleton and runs per-process initialization
 * in two stages. Android calls attachBaseContext before onCreate, and the base context is stored
 * there. onCreate records a session id and the process name, runs syncInitByProcess on the calling
 * thread, then queues asyncInitByProcess on ThreadPool's serial executor. Subclasses supply both
 * hooks and receive the process name.
 */
package us.zaltemex.common.app;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import us.zaltemex.common.utils.ProcessUtils;
import us.zaltemex.common.utils.SystemUtils;
import us.zaltemex.common.utils.ThreadPool;

abstract public class BaseApp extends Application {
    public static boolean sIsOnBackground;
    protected static String processName;
    protected static String sessionId;
    protected volatile static BaseApp instance;
    protected volatile Context context;

    abstract protected void asyncInitByProcess(String processName);
    abstract protected void syncInitByProcess(String processName);


    @Override
    public void onCreate() {
        super.onCreate();
        // instance was already set in attachBaseContext, so getApp works before onCreate.
        instance = getThis();
        sessionId = SystemUtils.getUUID();
        processName = ProcessUtils.getProcessName(this);

        syncInitByProcess(processName);

        // Exceptions from the async hook are caught and printed so they do not escape onto the
        // executor's thread.
        ThreadPool.serialExecute(new Runnable() {
            @Override
            public void run() {
                try {
                    asyncInitByProcess(processName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = getThis();
        // getContext hands out this base context, not the Application object itself.
        context = base;

        Log.d("mtest","BaseApp attachBaseContext context: "+context.hashCode());
    }

    public BaseApp getThis(){
        return this;
    }

    /**
     * Throws NullPointerException if called before attachBaseContext, because instance is still
     * null then.
     */
    public static Context getContext() {
        return getApp().context;
    }

    public static BaseApp getApp(){
        return instance;
    }
    @Override
    public String toString(){
        return this.getClass().getSimpleName();
    }
}
