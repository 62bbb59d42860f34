/*
 * Holds the signed-in user and the token the server issues, in one shared instance, and keeps that
 * token refreshed. initUserData reads the user as JSON from the "USER_DATA" preference and copies
 * the email, or "0", into MMKV. If the user has a non-empty YouTube token, it then reports a
 * locally built JWT to get a token. Each successful report saves the token, posts
 * ReportUserTokenOkEvent, and schedules a refresh on the main looper and a watchdog on a
 * background looper thread. The watchdog forces a report if the main refresh has not run within
 * the token lifetime.
 */
package com.download.ytb.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.syrenor.spn.account.UserBean;
import com.bean.EventbusEvents;
import com.common.unit.thread.LibTaskController;
import com.common.unit.util.EventbusUtils;
import com.common.unit.util.MLogUtil;
import com.download.ytb.login.bean.UserTokenBean;
import com.download.ytb.start.YtbApplication;
import com.download.ytb.web.WebViewActivity;
import com.google.gson.Gson;

import us.zaltemex.common.utils.MMKVUtils;
import us.zaltemex.common.utils.SPUtil;

public class LoginUtils {
    /**
     * Created on the first getInstance call and shared from then on.
     */
    private static LoginUtils instance;

    private boolean needRequestFriend = false;

    /**
     * Null means logged out; the login checks rely on its YouTube token being non-empty.
     */
    private UserBean userBean;
    /**
     * Last successful token response; null until the first report succeeds, and reset by
     * clearToken.
     */
    private UserTokenBean userTokenBean;
    /**
     * Created on first use and reused, so each report replaces the listener on the same helper.
     */
    private UserTokenHelper userTokenHelper;

    public static LoginUtils getInstance() {
        if (instance == null) {
            synchronized (LoginUtils.class) {
                if (instance == null) {
                    instance = new LoginUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Loads the stored user at once, so the first getInstance call already reads preferences and
     * may post the startup report.
     */
    public LoginUtils() {
        initUserData();
    }

    /**
     * Re-reads storage, for when USER_DATA has changed since construction.
     */
    public void init() {
        initUserData();
    }

    private void initUserData() {
        // The empty-string default makes a missing key behave like a logged-out user.
        Object object = SPUtil.get(YtbApplication.getContext(), "USER_DATA", "");
        if (object != null) {
            String userDataValue = (String) object;
            if (!userDataValue.isEmpty()) {
                userBean = new Gson().fromJson(userDataValue, UserBean.class);
                MMKVUtils.putString("mmkv_key_user_access_uid", userBean.getEmail());
            } else {
                userBean = null;
                MMKVUtils.putString("mmkv_key_user_access_uid", "0");
                // With no stored user, any cached token and both timers are dropped.
                clearToken();
            }
        } else {
            userBean = null;
            MMKVUtils.putString("mmkv_key_user_access_uid", "0");
            clearToken();
        }
        // Deferred through LibTaskController, so userBean is checked when the task runs, not when
        // it is posted.
        LibTaskController.post(new Runnable() {
            @Override
            public void run() {
                //已登录时，请求登录接口获得usertoken
                if (userBean != null && !TextUtils.isEmpty(userBean.getYoutubeUserToken())) {
                    MLogUtil.d("mtest", " initUserData()  ===== ");
                    //启动时主动获取一次
                    needRequestFriend = true;
                    // False means a fresh JWT is built from the user profile rather than using the
                    // refresh token.
                    reportUserToken(false);
                }
            }
        });
    }

    /**
     * 上报用户数据或刷新usertoken
     */
    public void reportUserToken(boolean needRefresh) {
        if (userBean == null) return;
        if (userTokenHelper == null) {
            userTokenHelper = new UserTokenHelper();
        }
        // On a refresh with no token bean yet, this stays empty and is still sent.
        String jwtToken = "";
        if (!needRefresh) {
            jwtToken = userTokenHelper.jWTGenerate(userBean);
        } else {
            if (userTokenBean != null) {
                jwtToken = userTokenBean.getRefresh_token();
            }
        }
        userTokenHelper.setOnReportUserTokenkInf(new UserTokenHelper.OnReportUserTokenkInf() {
            @Override
            public void onSuccess(UserTokenBean resultBean) {
                //嗲用reportuser和refresh接口此处需处理
                userTokenBean = resultBean;
                //过期时间（秒）
                long expires_in = resultBean.expires_in;
                try {
                    userTokenHelper.saveToken(YtbApplication.getContext(), resultBean);
                    // Worked example: 7200 s gives 7,200,000 ms, so the refresh runs at 3,600,000
                    // ms and the watchdog at 7,200,000 ms. With 1800 s the difference is negative,
                    // so both use 1,800,000 ms. Zero or negative schedules nothing.
                    if (expires_in > 0) {
                        expires_in = expires_in * 1000;
                        long futureTime = expires_in - 60 * 60 * 1000; //time 过期时间的前一个小时时间
                        if (futureTime > 0) {
                            refreshTokenAfterTime(futureTime, expires_in);
                        } else {
                            refreshTokenAfterTime(expires_in, expires_in);
                        }
                    }
                } catch (Exception e) {
                    // A failed save or schedule is only logged; the event below is still posted.
                    e.printStackTrace();
                }
                EventbusUtils.post(new EventbusEvents.ReportUserTokenOkEvent());
            }

            @Override
            public void onFailure(int errCode, String errMsg) {

            }
        });
        userTokenHelper.reportUserToken(YtbApplication.getContext(), null, jwtToken, needRefresh);
    }

    public void loginYouTuBe(Activity activity) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        String url = "https://accounts.google.com/ServiceLogin?service=youtube&ltmpl=mobile&uilel=3&continue=https%3A%2F%2Fm.youtube.com%2Fsignin%3Fapp%3Dm%26noapp%3D1%26action_handle_signin%3Dtrue";
        intent.putExtra("URL", url);
        // The result comes back to the activity's onActivityResult with request code 274; the page
        // address travels in the "URL" extra.
        activity.startActivityForResult(intent, 274);
    }

    public boolean isLogin() {
        if (userBean != null && userBean.getYoutubeUserToken() != null && !userBean.getYoutubeUserToken().isEmpty()) {
            return true;
        } else {
            // When the user in memory lacks a token, storage is read once more before answering,
            // which can also post the startup report or clear the timers.
            initUserData();
            if (userBean != null && userBean.getYoutubeUserToken() != null && !userBean.getYoutubeUserToken().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public UserBean getUserBean() {
        if (userBean == null) {
            // Reloads lazily; can still return null when nothing is stored.
            initUserData();
        }
        return userBean;
    }

    public UserTokenBean getUserTokenBean() {
        return userTokenBean;
    }

    MyHandler mainHandler;

    //在token过期前刷新下token
    private void refreshTokenAfterTime(long time, long maxTime) {
        MLogUtil.d("mtest", "refreshTokenAfterTime time: " + time);
        if (mainHandler == null) {
            // Bound to the main looper, so the refresh runnable runs on the UI thread.
            mainHandler = new MyHandler(Looper.getMainLooper());
        }
        // Drops any earlier pending refresh, so at most one is waiting.
        mainHandler.removeCallbacksAndMessages(null);
        mainRun = new Runnable() {
            @Override
            public void run() {
                MLogUtil.d("mtest", "do -- refreshTokenAfterTime");
                //阶段性刷新后，再次启动后台监控线程
                reportUserToken(true);
            }
        };
        mainHandler.postDelayed(mainRun, time);
        // The watchdog is reset each time a refresh is scheduled.
        startMonitorRun(maxTime);
    }

    //创建后台任务管理，定时器有可能意外关闭，为防止丢失，如果主线程中的定时刷新任务在maxTime时间内没有执行，则强制刷新
    MyHandler threadHandler;

    /**
     * The first call starts the "report-usertoken" thread, which prepares a looper, creates
     * threadHandler on it, arms the watchdog and loops. Later calls only re-arm it.
     */
    private void startMonitorRun(long maxTime) {
        if (threadHandler == null) {
            new Thread("report-usertoken") {
                @Override
                public void run() {
                    try {
                        // Looper.prepare throws if the thread already has a looper; the thread
                        // then ends with no handler.
                        Looper.prepare();
                    } catch (Exception e) {
                        return;
                    }
                    // The no-argument Handler binds to the looper just prepared on this thread.
                    threadHandler = new MyHandler();
                    runMonitorReport(maxTime);
                    // Blocks until removeReportMsg quits this looper.
                    Looper.loop();
                }
            }.start();
        } else {
            runMonitorReport(maxTime);
        }
    }

    private Runnable mainRun;

    private void runMonitorReport(long maxTime) {
        MLogUtil.d("mtest", " monitor reset====");
        // Null before the background thread has created its handler, or after removeReportMsg.
        if (threadHandler == null) return;
        // Keeps at most one watchdog pending.
        threadHandler.removeCallbacksAndMessages(null);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MLogUtil.d("mtest", " monitor **** refreshTokenAfterTime has Msg: " + mainHandler.hasMessages(0));
                // Cancels the main refresh so the watchdog's report is not followed by a second
                // one.
                mainHandler.removeCallbacksAndMessages(null);
                // Once logged out, the watchdog stops and does not re-arm.
                if (userBean == null) return;
                // Re-armed before reporting, so it repeats every maxTime even when the report
                // fails.
                threadHandler.postDelayed(this, maxTime);
                // Without a prior token it starts over with a fresh JWT instead of a refresh.
                if (userTokenBean == null) {
                    reportUserToken(false);
                } else {
                    reportUserToken(true);
                }
            }
        };
        threadHandler.postDelayed(runnable, maxTime);
    }

    /**
     * Static, so it holds no reference to LoginUtils; it only exposes Handler's two constructors.
     */
    private static class MyHandler extends Handler {
        public MyHandler(Looper looper) {
            super(looper);
        }

        public MyHandler() {
            super();
        }
    }

    private void clearToken() {
        if (userTokenBean != null) userTokenBean = null;
        removeReportMsg();
    }

    public void removeReportMsg() {
        if (mainHandler != null) mainHandler.removeCallbacksAndMessages(null);
        if (threadHandler != null) {
            threadHandler.removeCallbacksAndMessages(null);
            // Quitting the looper ends the background thread; clearing the field lets the next
            // startMonitorRun start a new one.
            threadHandler.getLooper().quit();
            threadHandler = null;
        }
    }
}
