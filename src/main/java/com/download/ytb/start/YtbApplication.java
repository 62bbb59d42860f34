/*
 * Runs the app's process setup in order, handing the Application to each library. It also keeps
 * sIsOnBackground in step with how many activities are started. The flag starts true, and a
 * lifecycle callback counts starts and stops.
 */
package com.download.ytb.start;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.common.unit.SlaveBridge;
import com.common.unit.Tools;
import com.common.unit.firebase.FirebaseHelper;
import com.download.ytb.crach.DefaultUEH;
import com.download.ytb.net.BaseHttp;
import com.liulishuo.filedownloader.FileDownloader;
import com.syrenor.base.network.NetworkManager;
import com.sysatro.busy.Busy;

import us.zaltemex.common.app.BaseApp;

/**
 * The Application named in the manifest: BaseApp's process init, and whether any activity is started.
 */
public class YtbApplication extends BaseApp {
    /**
     * Number of activities between onActivityStarted and onActivityStopped; sIsOnBackground is
     * derived from it.
     */
    private int startedActivities;

    @Override
    protected void syncInitByProcess(String processName) {
        Tools.setApplication(this);
        FirebaseHelper.init(this);
        sIsOnBackground = true;
        Busy.INSTANCE.init(this);
        new org.pridevex.libretorrent.MainApplication().init(this);
        new com.syrenor.spn.MainApplication().init(this);
        // The lambda returns a method reference to BaseHttp.getVpnInfo; getVpnInfo itself is not
        // called here.
        SlaveBridge.getInstance().setBridgeManagerImpl(() -> BaseHttp::getVpnInfo);
        // DefaultUEH receives the handler that was the default before this point.
        DefaultUEH.initUEH(this, Thread.getDefaultUncaughtExceptionHandler());
        FileDownloader.setup(this);
        NetworkManager.getInstance().init(this);
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // From 0, the first start makes the count 1, which clears the background flag. A
                // stop sets the flag again only when the count falls back to 0; for example, with
                // two activities started and one stopped, the app is still in the foreground.
                sIsOnBackground = ++startedActivities == 0;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                sIsOnBackground = --startedActivities == 0;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    @Override
    protected void asyncInitByProcess(String processName) {
    }
}
