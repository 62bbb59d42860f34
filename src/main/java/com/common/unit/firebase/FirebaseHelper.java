/*
 * Logs Firebase Analytics events through static methods, using the instance that init stores. Each
 * event bundle gets an "ABTest" string taken from FirebaseConfig. The two-argument overload also
 * copies each map entry in as a string parameter. Exceptions from init and from logging are
 * printed, not thrown to the caller.
 */
package com.common.unit.firebase;

import android.app.Application;
import android.os.Bundle;

import com.common.unit.ALog;
import com.common.unit.Tools;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

public class FirebaseHelper {

    private static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * 第一個參數為Application可用Tools.getApplication()
     * @param application
     */
    public static void init(Application application) {
        try {
            // Obtain the FirebaseAnalytics instance.
            FirebaseApp.initializeApp(application);
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(application);
            ALog.i("FirebaseHelper-init-99->");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 目前使用這個即可~~~~~~~~~~~~~~~~~~~~~~~~~~~
     * 使用firebas~~~~~~~~~
     */
    public static void onEvent(String eventName) {
        try {
            // Returns early only when the instance is null and the Google channel flag is off. A
            // null instance with the flag on goes on to logEvent, and the exception it throws is
            // caught below.
            if (mFirebaseAnalytics == null && !Tools.isGoogleVersion()){
                return;
            }
            Bundle bundle = new Bundle();
            // On the first event, this call creates the FirebaseConfig singleton and starts its
            // setup if nothing else has done so yet.
            bundle.putString("ABTest", FirebaseConfig.getInstance().getABTest());
            mFirebaseAnalytics.logEvent(eventName, bundle);
            ALog.i("FirebaseHelper-onEvent-a-99->");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 目前使用這個即可~~~~~~~~~~~~~~~~~~~~~~~~~~~
     * 使用firebas~~~~~~~~~
     */
    public static void onEvent(String eventName, Map<String, String> map) {
        try {
            if (mFirebaseAnalytics == null && !Tools.isGoogleVersion()){
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("ABTest", FirebaseConfig.getInstance().getABTest());
            if (map != null) {
                // Map entries are added after ABTest, so a key named "ABTest" replaces that value.
                // A null value is stored as a null string.
                for (String key : map.keySet()) {
                    bundle.putString(key, map.get(key));
                }
            }
            mFirebaseAnalytics.logEvent(eventName, bundle);
            ALog.i("FirebaseHelper-onEvent-b-99->");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
