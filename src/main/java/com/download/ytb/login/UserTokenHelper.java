/*
 * Builds an HS256 JWT from the user profile and sends it, or a refresh token, through
 * BaseHttp.reportUserToken. It parses the JSON reply into a UserTokenBean and passes the result to
 * the one registered listener. The listener must be set before the response arrives, because
 * results go only to the listener present at that time. Network, parse and empty-result errors go
 * to onFailure with ErrorEnum ids. saveToken stores the token fields in the "user_token"
 * SharedPreferences file.
 */
package com.download.ytb.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ProgressBar;

import com.syrenor.spn.account.UserBean;
import com.syrenor.videoplayer.utils.NetworkUtils;
import com.common.unit.net.ErrorEnum;
import com.common.unit.net.SelfDefaultRequestCallback;
import com.common.unit.thread.LibTaskController;
import com.common.unit.util.MLogUtil;
import com.download.ytb.login.bean.UserTokenBean;
import com.download.ytb.net.BaseHttp;
import com.download.ytb.start.YtbApplication;
import com.download.ytb.utils.MD5Util;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

import us.zaltemex.common.utils.MMKVUtils;

public class UserTokenHelper {

    //常量
    private final int reportUserTokenCode = 0;

    /**
     * ---------------------------SharedPreferences相关常量Start------------------------------
     */
    private final String CACHE_NAME_USER_TOKEN = "user_token";
    /**
     * Key names inside the "user_token" preferences file that saveToken writes to.
     */
    private final String CACHE_KEY_ACCESS_TOKEN = "access_token";
    private final String CACHE_KEY_REFRESH_TOKEN = "refresh_token";
    private final String CACHE_KEY_EXPIRES_TOKEN = "expires_token";

    /**
     * A single listener; each setOnReportUserTokenkInf call replaces the previous one.
     */
    private OnReportUserTokenkInf onReportUserTokenkInf;

    /**
     * tempSign is either the JWT or a refresh token, and needUpdate is passed to BaseHttp
     * unchanged. The context is only checked for null, while the network check uses the
     * application context.
     */
    public void reportUserToken(Context context, final ProgressBar progressBar, String tempSign, boolean needUpdate) {
        if (context == null) {
            return;
        }
        boolean networkIsOk = NetworkUtils.isNetworkConnected(YtbApplication.getContext());
        if (!networkIsOk) {
            // When offline, onFailure is called synchronously on the caller's thread with the NET
            // id, and no request is sent.
            returnErrorDataToView(reportUserTokenCode, ErrorEnum.NET.getId(), "网络异常");
            return;
        }
        // The progress bar is optional; LoginUtils passes null.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        BaseHttp.reportUserToken(tempSign, needUpdate, new SelfDefaultRequestCallback() {
            @Override
            public void onResponse(String jsonStr) {
                // Passing false posts the hide through LibTaskController instead of touching the
                // view on the callback's thread.
                dismissProgressBar(progressBar, false);
                // An empty body is only logged; neither callback fires, so the caller gets no
                // answer.
                if (TextUtils.isEmpty(jsonStr)) {
                    MLogUtil.e("mtest", "返回数据为空");
                    return;
                }
                UserTokenBean tempBean;
                try {
                    Gson gson = new Gson();
                    tempBean = gson.fromJson(jsonStr, UserTokenBean.class);
                    // The access token is copied to MMKV before the listener sees it. A body of
                    // "null" makes Gson return null, which fails here and is reported as a PARSE
                    // error.
                    MMKVUtils.putString("mmkv_key_user_access_token", tempBean.getAccess_token());
                } catch (Exception e) {
                    e.printStackTrace();
                    returnErrorDataToView(reportUserTokenCode, ErrorEnum.PARSE.getId(), "数据返回异常，解析失败");
                    return;
                }
                if (tempBean != null) {
                    returnDataToView(tempBean, null);
                } else {
                    returnErrorDataToView(reportUserTokenCode, ErrorEnum.EMPTY.getId(), "数据返回空");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgressBar(progressBar, false);
                // The HTTP failure code and message are passed on unchanged.
                returnErrorDataToView(reportUserTokenCode, code, msg);
            }
        });
    }

    private void returnErrorDataToView(int taskIndx, int code, String errorMSG) {
        // Only reportUserTokenCode exists; any other index is ignored.
        if (taskIndx == reportUserTokenCode) {
            if (onReportUserTokenkInf != null) {
                onReportUserTokenkInf.onFailure(code, errorMSG);
            }
        }
    }

    private void returnDataToView(Object baseTemp, Object userTemp) {
        // Only UserTokenBean results reach the listener; anything else is dropped silently.
        if (baseTemp instanceof UserTokenBean) {
            if (onReportUserTokenkInf != null) {
                onReportUserTokenkInf.onSuccess((UserTokenBean) baseTemp);
            }
        }
    }

    private void dismissProgressBar(ProgressBar progressBar, boolean inUithread) {
        // True hides the bar directly, for callers already on the UI thread.
        if (inUithread) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        } else {
            LibTaskController.post(new Runnable() {
                @Override
                public void run() {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        }
    }


    //回调相关-----------------------------------------------------------------------------------------------------
    //接口
    public interface OnReportUserTokenkInf {
        void onSuccess(UserTokenBean result);

        void onFailure(int errCode, String failureMsg);
    }

    /**
     * Must be called before reportUserToken, or results arrive while no listener is set.
     */
    public void setOnReportUserTokenkInf(OnReportUserTokenkInf onReportUserTokenkInf) {
        this.onReportUserTokenkInf = onReportUserTokenkInf;
    }

    //存储tooken
    public void saveToken(Context context, UserTokenBean userTokenBean) {
        // A null bean or context stores nothing.
        if (userTokenBean == null) return;
        if (context == null) return;
        SharedPreferences sp = context.getSharedPreferences(CACHE_NAME_USER_TOKEN, Context.MODE_PRIVATE);
        if (sp == null) return;
        SharedPreferences.Editor edit = sp.edit();
        String access_token = userTokenBean.getAccess_token();
        String refresh_token = userTokenBean.getRefresh_token();
        //过期时间（秒）
        long expires_in = userTokenBean.expires_in;

        // Empty tokens and non-positive expiry values are skipped, so the previously stored values
        // remain.
        if (!TextUtils.isEmpty(access_token))
            edit.putString(CACHE_KEY_ACCESS_TOKEN, access_token);
        if (!TextUtils.isEmpty(refresh_token))
            edit.putString(CACHE_KEY_REFRESH_TOKEN, refresh_token);
        if (expires_in > 0)
            edit.putLong(CACHE_KEY_EXPIRES_TOKEN, expires_in);
        // apply writes to disk asynchronously; the in-memory preferences update at once.
        edit.apply();
    }

    //模拟tempSign值生成   google个人信息
    public String jWTGenerate(UserBean userBean) {
        // Returned unchanged, empty, when any step below throws.
        String totalJsonTempSign = "";
        try {
            /**
             * 头部（Header），设置使用的jwt的规则
             * 包括有：alg（加密算法），typ(类型)
             */
            JWTHeader jwtHeader = new JWTHeader();
            jwtHeader.alg = "HS256";
            jwtHeader.typ = "JWT";

            /**
             * 负载（payload）。
             * 包括有：
             *  sub：该jwt所面向的用户，
             *  aud：接收jwt的一方，
             *  exp：过期时间，从1970年1月1日0点0分0秒开始计算的秒数（当前时间加一天）
             */
            JWTPayload jwtPayload = new JWTPayload();
            jwtPayload.email = userBean.getEmail();

            jwtPayload.aud = "YOUR_CLIENT_ID.apps.googleusercontent.com";
            jwtPayload.sub = "YOUR_SUBJECT_ID";

            // Seconds since the epoch plus one day; for example, 1,000,000 s gives 1,086,400.
            jwtPayload.exp = System.currentTimeMillis() / 1000 + 3600 * 24;
            jwtPayload.name = userBean.getDisplayName();
            jwtPayload.picture = userBean.getPhotoUrl();

            /**
             * 将头部和负载的json数据转成base64字符串
             */
            String headerJson = new Gson().toJson(jwtHeader);
            String payloadJson = new Gson().toJson(jwtPayload);

            // URL_SAFE uses '-' and '_', and NO_WRAP drops line breaks; '=' padding is not
            // removed.
            String headerBase64Url = Base64.encodeToString(headerJson.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
            String payloadBase64Url = Base64.encodeToString(payloadJson.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
            //拼装得到jwt请求值
            String tempSign = String.format("%s.%s", headerBase64Url, payloadBase64Url);
            /**
             * 用密钥对请求值做HMAC-SHA256签名
             */
            byte[] tempByte = MD5Util.hmacSHA256Signature("YOUR_HMAC_SECRET", tempSign);
            String encrySign = Base64.encodeToString(tempByte, Base64.URL_SAFE | Base64.NO_WRAP);
            /**
             * 最终拼装成jwt
             */
            totalJsonTempSign = String.format("%s.%s", tempSign, encrySign);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalJsonTempSign;
    }

    /**
     * Gson uses these field names as the JSON keys of the header.
     */
    public class JWTHeader {
        public String alg;
        public String typ;
    }

    /**
     * Gson writes each public field as a payload claim; exp is seconds, not milliseconds.
     */
    public class JWTPayload {
        public String email;
        public String aud;
        public String sub;
        public long exp;
        public String name;
        public String picture;
    }
}
