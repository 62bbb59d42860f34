/*
 * Launch screen that starts background loading, then decides where the app goes next. onCreate
 * stores a per-version timestamp if none exists, sets the status bar style, and starts the feed
 * and remote-config loads. It then routes by the launching intent. A MAIN intent whose "source"
 * extra is "fcm" is sent on by its "type" extra to a video detail, a music detail or a browser
 * page, each opened after the main screen. Every other intent reaches enterMain, which opens the
 * main screen through the shared handler after 1500 ms.
 */
package com.download.turbo.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.syrenor.spn.BrowserUtil;
import com.common.unit.ALog;
import com.common.unit.FlurryUtil;
import com.common.unit.Tools;
import com.common.unit.net.DefaultRequestCallback;
import com.common.unit.net.SelfDefaultRequestCallback;
import com.common.unit.util.EventbusUtils;
import com.download.ytb.OnlineConfigLoader;
import com.download.ytb.adblock.AdBlockManager;
import com.download.ytb.details.VideoDetailsActiv;
import com.download.ytb.home.bean.EventbusEvents;
import com.download.ytb.home.bean.YtWebBaseBean;
import com.download.ytb.home.bean.YtWebForyouBean;
import com.download.ytb.login.LoginUtils;
import com.download.ytb.music.bean.MusicListBean;
import com.download.ytb.music.detail.MusicDetailActivity;
import com.download.ytb.net.BaseHttp;
import com.download.ytb.sq.SqContentManager;
import com.download.ytb.start.MainActivity;
import com.download.ytb.start.YtbApplication;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

import us.zaltemex.common.utils.MMKVUtils;

public class LoadingActivity extends Activity {

    /**
     * Created during activity construction on the main thread, so enterMainRunnable and the
     * delayed failure post in loadData run on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Shared by every enterMain call. Finishing after starting the main screen removes this screen
     * from the back stack, so Back does not return to the splash.
     */
    private final Runnable enterMainRunnable = () -> {
        startMainActivity();
        finish();
    };

    /**
     * One-shot guard: the notch check in onAttachedToWindow runs only on this instance's first
     * attach.
     */
    private boolean measureNotchInScreen = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before any content view is set, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The key is prefixed with the version string, so each app version keeps its own
        // timestamp. The -1 default means absent, and only then is the current time written; a
        // second launch of the same version keeps the first value.
        if (MMKVUtils.getLong(BaseHttp.getVersion(YtbApplication.getContext()) + "rate_us_first_show_date", -1) == -1) {
            MMKVUtils.putLong(BaseHttp.getVersion(YtbApplication.getContext()) + "rate_us_first_show_date", System.currentTimeMillis());
        }
        setStatusBarColor();
        // Both loads start before routing, so their requests run while the 1500 ms splash delay
        // counts down.
        loadData();
        loadOnlineConfig();

        FlurryUtil.logEvent("dl_app_launch");

        Intent intent = getIntent();
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        String from = intent.getStringExtra("source");
        Log.d("FCM", "handleIntent: action = " + action);
        // A missing or non-MAIN action goes straight to the delayed main screen. For example, a
        // MAIN intent with source "share" also reaches enterMain, because only source "fcm" leads
        // to push handling.
        if (TextUtils.isEmpty(action) || !Intent.ACTION_MAIN.equals(action)) {
            enterMain();
        } else {
            if (TextUtils.isEmpty(from)) {
                enterMain();
            } else {
                if ("fcm".equals(from)) {
                    Log.d("FCM", "handleIntent: from = " + from);
                    dealFcmMessage(intent);
                } else {
                    enterMain();
                }
            }
        }
    }

    private void dealFcmMessage(Intent intent) {
        String type = intent.getStringExtra("type");
        String content = intent.getStringExtra("content");
        Log.d("FCM", "dealFcmMessage: type = " + type);
        Log.d("FCM", "dealFcmMessage: content = " + content);
        // A null type and an unrecognised type both fall back to the delayed enterMain.
        if (null != type) {
            switch (type) {
                case "youtube":
                    parseYtbData(content);
                    break;
                case "movie":
                    parseMovieData(content);
                    break;
                case "music":
                    parseMusicData(content);
                    break;
                case "url":
                    parseUrlData(content);
                    break;

                default:
                    enterMain();
                    break;
            }
        } else {
            enterMain();
        }
    }

    private void parseYtbData(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        Log.d("FCM", "parseYtbData: yes");
        // The main screen is started first and the detail screen second, so the detail sits above
        // it and Back from the detail lands on the main screen; finish then drops the splash.
        startMainActivity();
        VideoDetailsActiv.startMe(this, null, null, content, "", "", "");
        finish();
    }

    private void parseMovieData(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
    }

    private void parseMusicData(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // The callback either opens the music detail or, on a JsonSyntaxException or a request
        // failure, falls back to enterMain.
        BaseHttp.getPushMusicListInfo(content, new SelfDefaultRequestCallback() {
            @Override
            public void onResponse(String response) {
                Log.d("FCM", "onResponse: " + response);
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                MusicListBean mMusicListBean = null;
                try {
                    // Only JsonSyntaxException is caught here, so malformed JSON routes to the
                    // main screen instead of the detail.
                    mMusicListBean = new Gson().fromJson(response, MusicListBean.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    Log.d("FCM", "onResponse: " + e);
                    enterMain();
                    return;
                }
                if (mMusicListBean == null) {
                    return;
                }
                // The intent is built with the application context but started through this
                // activity's startActivity, so no new-task flag is needed.
                Intent intent = new Intent(YtbApplication.getContext(), MusicDetailActivity.class);
                intent.putExtra("key_musicListBean", mMusicListBean);
                // The ratio extra is passed as the string "1", not as a number.
                intent.putExtra("key_ratio", String.valueOf(1));
                intent.putExtra("from", "fcm");
                Log.d("FCM", "parseMusicData: yes");
                startMainActivity();
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(int code, String errMsg) {
                Log.d("FCM", "onFailure: " + errMsg);
                enterMain();
            }
        });
    }

    private void parseUrlData(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        Log.d("FCM", "parseUrlData: yes");
        startMainActivity();
        // As with the other push types, the main screen is started first so it remains under the
        // opened page.
        BrowserUtil.INSTANCE.openPageInBrowser(this, content);
        finish();
    }

    public void setStatusBarColor() {
        // The light-status-bar flag draws dark status icons, for use over a light background.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    private void enterMain() {
        Log.d("FCM", "enterMain: ");
        // There is no cancel, so each call queues its own run of the shared runnable.
        handler.postDelayed(enterMainRunnable, 1500);
    }

    private void startMainActivity() {
        // This intent is never started; the screen actually launched is
        // com.syrenor.spn.MainActivity.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(new Intent(LoadingActivity.this, com.syrenor.spn.MainActivity.class));
        Log.d("FCM", "startMainActivity: ");
    }

    private void loadData() {
        // Requests 15 items, passing empty strings for the two text arguments.
        BaseHttp.getForyouList("", 15, "", new DefaultRequestCallback() {

            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    ALog.e("LoadingActivity", "response is null");
                    return;
                }

                YtWebForyouBean foryouBean = null;

                try {
                    foryouBean = new YtWebForyouBean();
                    // The parser is chosen by login state. Any exception from either parser drops
                    // the response without posting an event.
                    if (LoginUtils.getInstance().isLogin()) {
                        foryouBean.parseLoginData(response);
                    } else {
                        foryouBean.parseData(response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                ArrayList<YtWebBaseBean.ItemBean> beanList = new ArrayList<>();
                // Duplicates are removed with ItemBean equality through contains, keeping the
                // first occurrence in order; for example [A, B, A] becomes [A, B].
                for (int i = 0; i < foryouBean.dataList.size(); i++) {

                    YtWebBaseBean.ItemBean bean = foryouBean.dataList.get(i);
                    if (!beanList.contains(bean)) {
                        beanList.add(bean);
                    }
                }

                EventbusEvents.ForyouEvent event = new EventbusEvents.ForyouEvent();
                event.isUpdate = true;
                event.dataList = beanList;
                event.nextContinuationData = foryouBean.nextContinuationData;
                event.response = response;
                // Posted sticky so a subscriber that registers after this screen is gone still
                // receives the latest feed.
                EventbusUtils.postSticky(event);
            }

            @Override
            public void onFailure(int code, String errMsg) {

                ALog.e("LoadingActivity", "errMsg : " + errMsg);

                final EventbusEvents.ForyouEvent event = new EventbusEvents.ForyouEvent();
                event.isUpdate = false;
                // isUpdate false marks the failure. The event is not sticky, so only current
                // subscribers get it: immediately if this screen is finishing, otherwise after
                // 1000 ms on the handler.
                if (isFinishing()) {
                    EventbusUtils.post(event);
                } else {
                    handler.postDelayed(() -> {
                        EventbusUtils.post(event);
                    }, 1000);
                }
            }
        });
    }

    private void loadOnlineConfig() {
        // OnlineConfigLoader does its work only on the first call per process unless it is reset,
        // so repeated launches do not refetch.
        OnlineConfigLoader.getInstance().loadConfig();
        SqContentManager.getInstance().requestSqContent();
        AdBlockManager.getInstance().requestAdBlockRulesUrl();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (measureNotchInScreen) {
            measureNotchInScreen = false;
            // The result goes into a static field on MainActivity, where the main screen can read
            // the value measured here.
            MainActivity.hasNotchInScreen = Tools.hasNotchInScreen(this);
        }
    }
}
