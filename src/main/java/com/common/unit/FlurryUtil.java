/*
 * Sends analytics events to two back ends. Each public logEvent overload first records the event
 * with Flurry through the private overload, always with timed set to false, and then forwards the
 * same name and parameters to FirebaseHelper. The two sends sit in separate try blocks, so a
 * Flurry failure still lets the Firebase call run, and no exception reaches the caller. init
 * configures the Flurry agent with logging off and uncaught-exception capture on; the logEvent
 * methods never call it themselves.
 */
package com.common.unit;

import android.content.Context;

import com.common.unit.firebase.FirebaseHelper;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryUtil {
    private static final String TAG = FlurryUtil.class.getSimpleName();

    /**
     * 初始化flurry
     * @param context
     */
    public static void init(Context context) {
        // Any exception from building the agent is printed and swallowed, so a failed init leaves
        // the app running without Flurry.
        try {
            new FlurryAgent.Builder()
                    .withLogEnabled(false)
                    .withLogLevel(2)
                    .withCaptureUncaughtExceptions(true)
                    .build(context, "FLURRY_API_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打点
     * @param eventName 打点事件名称
     */
    public static void logEvent(String eventName) {
        try {
            // Flurry gets an empty map rather than null, while Firebase receives only the event
            // name.
            logEvent(eventName, new HashMap<String, String>(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            FirebaseHelper.onEvent(eventName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打点
     * @param eventName 打点事件名称
     * @param parameters 打点参数
     */
    public static void logEvent(String eventName, Map<String, String> parameters) {
        try {
            logEvent(eventName, parameters, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            FirebaseHelper.onEvent(eventName, parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打点
     * @param eventName 打点事件名称
     * @param parameterName 打点参数的key
     * @param parameterValue 打点参数的value
     */
    public static void logEvent(String eventName, String parameterName, String parameterValue) {
        // The single-pair map is built again in each try block, so each back end gets its own
        // instance, and a failure in the first block does not affect the second.
        try {
            final Map<String, String> parameters = new HashMap<>();
            parameters.put(parameterName, parameterValue);
            logEvent(eventName, parameters, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            final Map<String, String> parameters = new HashMap<>();
            parameters.put(parameterName, parameterValue);
            FirebaseHelper.onEvent(eventName, parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flurry打点
     * @param eventName 打点事件名称
     * @param parameters 打点参数
     * @param timed 比如说计算开始打点跟结束打点的时间 true->开始结束时间 false->只有一个结束时间点
     */
    private static void logEvent(String eventName, Map<String, String> parameters, boolean timed) {
        // With timed false the event is logged as a single point in time; because every public
        // overload passes false, no start/end timed pairs are produced here.
        try {
            FlurryAgent.logEvent(eventName, parameters, timed);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
