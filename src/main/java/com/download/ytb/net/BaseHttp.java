/*
 * Builds and sends asynchronous OkHttp requests for a YouTube mobile-web feed and for an app
 * backend that serves config, upgrades, accounts, tokens, VPN info, music lists and ad-block
 * rules. Each public call builds one Request and enqueues it on one of three lazily created shared
 * clients, and the caller's DefaultRequestCallback receives the result. Every backend POST starts
 * from getCommonPostParameters, which turns the signed map from createSign into a form body, and
 * then adds its own fields. Most backend URLs join an MMKV-stored base with a path. Login state
 * from LoginUtils decides the headers and the cookie handling for the feed request.
 */
package com.download.ytb.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.common.unit.Tools;
import com.common.unit.net.DefaultRequestCallback;
import com.common.unit.util.MLogUtil;
import com.common.unit.util.TimeUtils;
import com.download.ytb.home.CookieShareManager;
import com.download.ytb.login.LoginUtils;
import com.download.ytb.login.bean.UserTokenBean;
import com.download.ytb.start.YtbApplication;
import com.download.ytb.utils.DeviceUtil;
import com.download.ytb.utils.LanguageUtil;
import com.download.ytb.utils.PrivacyPassUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import us.zaltemex.common.app.BaseApp;
import us.zaltemex.common.utils.MMKVUtils;
import us.zaltemex.common.utils.StatUtils;

/**
 * Every member is static, so callers use the class directly and no instance state exists.
 */
public class BaseHttp {
    public BaseHttp() {

    }

    /**
     * Holder-class idiom: the JVM builds this client once, the first time getInstance reads the
     * field, and later calls reuse that client and its connection pool.
     */
    private static class SingletonHolderA {
        /**
         * The only client with a cookie jar, so cookies from CookieShareManager are stored and
         * sent with each request on it.
         */
        private static OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .cookieJar(CookieShareManager.getInstance())
                .connectTimeout(20, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Same timeouts as holder A but no cookie jar, so each request carries only the cookies set
     * explicitly on the Request.
     */
    private static class SingletonHolderB {
        private static OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * A 3-second connect timeout keeps config and ad-block fetches from stalling long when the
     * host is unreachable; the read timeout stays at 30 seconds.
     */
    private static class SingletonHolderC {
        private static OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(3, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    private static OkHttpClient getInstance() {
        return SingletonHolderA.okHttpClient;
    }

    private static OkHttpClient getInstanceNoCookie() {
        return SingletonHolderB.okHttpClient;
    }

    private static OkHttpClient getOnlineConfigInstance() {
        return SingletonHolderC.okHttpClient;
    }

    /**
     * Sets fixed YouTube mobile-web client headers with header(), which replaces any earlier value
     * of the same name, so calling this twice does not duplicate them.
     */
    static Request.Builder setYoutubeRequestHeader(Request.Builder builder) {
        final String X_YouTube_Page_Label = "X-YouTube-Page-Label";
        final String X_YOUTUBE_VARIANTS_CHECKSUM = "X-YouTube-Variants-Checksum";
        final String X_YOUTUBE_CLIENT_NAME = "X-YouTube-Client-Name";
        final String X_YOUTUBE_CLIENT_VERSION = "X-YouTube-Client-Version";
        final String X_IDENTITY_TOKEN = "X-Youtube-Identity-Token";
        final String USER_AGENT = "User-Agent";

        builder.header(X_YouTube_Page_Label, "youtube.ytfe.mweb_20200615_1_RC0");
        builder.header(X_YOUTUBE_VARIANTS_CHECKSUM, "a9822a1436220ceffed151739581f697");
        builder.header(X_YOUTUBE_CLIENT_NAME, "2");
        builder.header(X_YOUTUBE_CLIENT_VERSION, "2.20200716.01.00");
        // With no user bean the identity token header is sent as an empty string rather than left
        // out.
        builder.header(X_IDENTITY_TOKEN, LoginUtils.getInstance().getUserBean() == null ? "" : LoginUtils.getInstance().getUserBean().getYoutubeUserToken());
        builder.header(USER_AGENT, "Mozilla/5.0 (Linux; Android 6.0.1; vivo Y53 Build/MMB29M; wv) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/62.0.3202.84 Mobile Safari/537.36 VivoBrowser/8.0.10.1");
        // When logged out, this clears the cookie store that the cookie-jar client shares, so no
        // stale session cookies go with later requests; a failure while clearing is only printed.
        if (!LoginUtils.getInstance().isLogin()) {
            try {
                CookieShareManager.getInstance().clean();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return builder;
    }

    /**
     * Lighter header set for logged-out requests; it declares a different client name and version
     * from the logged-in set and sends no identity token or user agent.
     */
    static Request.Builder setYoutubeRequestHeaderNoLogin(Request.Builder builder) {
        final String X_YOUTUBE_CLIENT_NAME = "X-YouTube-Client-Name";
        final String X_YOUTUBE_CLIENT_VERSION = "X-YouTube-Client-Version";
        builder.header(X_YOUTUBE_CLIENT_NAME, "1");
        builder.header(X_YOUTUBE_CLIENT_VERSION, "2.20200902.03.01");
        return builder;
    }

    /**
     * Login state picks both the header set and the client, so logged-in requests use cookies and
     * logged-out ones do not.
     */
    public static void getForyouList(String token, int startIndex, String ctoken, DefaultRequestCallback requestCallback) {
        // 根据登录状态选择请求头和是否带cookie的客户端
        boolean isLogin = LoginUtils.getInstance().isLogin();
        // A non-empty ctoken is appended as an extra query parameter; null or empty leaves only
        // pbj=1 in the query.
        String url = "https://m.youtube.com/?pbj=1" + (!TextUtils.isEmpty(ctoken) ? ("&ctoken=" + ctoken) : "");
        Request.Builder builder = new Request.Builder()
                .get()
                .url(url);
        if (isLogin) {
            setYoutubeRequestHeader(builder);
        } else {
            setYoutubeRequestHeaderNoLogin(builder);
        }
        // The "foryou" tag marks the request so it can be found through OkHttp's tag lookup, for
        // example to cancel it.
        Request request = builder.tag("foryou")
                .build();
        if (isLogin) {
            getInstance().newCall(request).enqueue(requestCallback);
        } else {
            getInstanceNoCookie().newCall(request).enqueue(requestCallback);
        }
    }

    /**
     * The type argument is sent as the form field "code" beside the signed common parameters.
     */
    public static void getCheckIp(DefaultRequestCallback requestCallback, String type) {
        FormBody.Builder builder = getCommonPostParameters();
        builder.add("code", type);
        FormBody requestBody = builder.build();
        String url = "";
        // This endpoint picks its host with an MMKV boolean rather than with the stored base URL
        // that the other backend calls use.
        if (MMKVUtils.getBoolean("v2mate_debug_server_feedbak", false)) {
            url = "http://qa1.test-server.example" + "/v1/dp/check";
        } else {
            url = "https://api.sample-server.example" + "/v1/dp/check";
        }
        Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .build();
        getInstanceNoCookie().newCall(request).enqueue(requestCallback);
    }

    /**
     * Returns the app's versionName, or "" if the package lookup throws, so callers always get a
     * String.
     */
    public static String getVersion(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String version = info.versionName;
            return version;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void getUpdateData(String token, String idToken, DefaultRequestCallback requestCallback) {
        // Returns before sending anything, so on this build flavour the callback is never called
        // and callers must not wait on it.
        if (Tools.isGoogleVersion()) {
            return;
        }
        FormBody.Builder builder = null;
        // The stored base URL must end with "/" because the path is joined directly; a base ending
        // in "/" plus "cms/app/upgrade" gives the full endpoint.
        String url = MMKVUtils.getString("v2mate_debug_server_key", "https://api.sample-server.example/");
        url = url + "cms/app/upgrade";
        builder = getCommonPostParameters();
        FormBody requestBody = builder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        //无cookie
        getInstanceNoCookie().newCall(request).enqueue(requestCallback);
    }

    /**
     * 获取在线配置，直接到cms
     */
    public static void getOnlineConfig(DefaultRequestCallback callback) {
        String url = MMKVUtils.getString("v2mate_debug_server_key", "https://api.sample-server.example/");
        url += "cms/key/mget";
        FormBody.Builder builder = getCommonPostParameters();

        // The key list holds a single key here; sending more would mean appending further keys
        // into this buffer.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("dl_main_ytb_switchs");
        builder.add("key_list", stringBuffer.toString());
        FormBody body = builder.build();

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        // Uses the short-connect client, so a slow connection fails after 3 seconds instead of 20.
        getOnlineConfigInstance().newCall(request).enqueue(callback);
    }

    /**
     * 获取在线配置，直接到cms
     */
    public static void getAdBlockRulesUrl(DefaultRequestCallback callback) {
        // Same endpoint and client as getOnlineConfig, but it asks for the settings key that the
        // callback reads for the ad-block rules location.
        String url = MMKVUtils.getString("v2mate_debug_server_key", "https://api.sample-server.example/");
        url += "cms/key/mget";
        FormBody.Builder builder = getCommonPostParameters();

        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("dl_appsetting");
        builder.add("key_list", stringBuffer.toString());
        FormBody body = builder.build();

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        getOnlineConfigInstance().newCall(request).enqueue(callback);
    }


    /**
     * 获取广告拦截规则
     */
    public static void getAdBlockRules(String url, DefaultRequestCallback callback) {
        // Plain GET to the given URL with no signed parameters or extra headers, so any reachable
        // rules file can be fetched.
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        getOnlineConfigInstance().newCall(request).enqueue(callback);
    }


    /**
     * 获取用户注册信息
     */
    public static void getUserReg(String email, DefaultRequestCallback callback) {
        // The password comes from PrivacyPassUtils; a null value is sent as an empty field so the
        // form always carries "password".
        String password = PrivacyPassUtils.getPassword();
        FormBody.Builder builder = getCommonPostParameters();
        builder.add("email", email);
        if (password == null) {
            password = "";
        }
        builder.add("password", password);
        FormBody body = builder.build();
        String url = MMKVUtils.getString("v2mate_debug_server_key", "https://api.sample-server.example/");
        url = url + "user/auth/reg";
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        getInstanceNoCookie().newCall(request).enqueue(callback);
    }

    /**
     * 获取用户注册信息
     */
    public static void getUserReg(String email, String password, DefaultRequestCallback callback) {
        // Same request as the one-argument overload, but the caller supplies the password, with
        // null turned into "".
        FormBody.Builder builder = getCommonPostParameters();
        builder.add("email", email);
        if (password == null) {
            password = "";
        }

        builder.add("password", password);
        FormBody body = builder.build();
        String url = MMKVUtils.getString("v2mate_debug_server_key", "https://api.sample-server.example/");
        url = url + "user/auth/reg";
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        getInstanceNoCookie().newCall(request).enqueue(callback);
    }

    /**
     * 获取用户找回密码信息
     */
    public static void getUserFindPwd(String email, DefaultRequestCallback callback) {
        // Only the email is added; the server endpoint handles the reset, and the result arrives
        // through the callback.
        FormBody.Builder builder = getCommonPostParameters();
        builder.add("email", email);

        FormBody body = builder.build();
        String url = MMKVUtils.getString("v2mate_debug_server_key", "https://api.sample-server.example/");
        url = url + "user/auth/findpwd";
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        getInstanceNoCookie().newCall(request).enqueue(callback);
    }

    /**
     * 用户第三方登录上报服务器拿token
     */
    public static void reportUserToken(String idToken, boolean isRefreshToken, DefaultRequestCallback callback) {
        FormBody.Builder builder = getCommonPostParameters();
        // The token travels as a cookie whose name matches the grant type, e.g. isRefreshToken
        // true with idToken "t" sends "Cookie: REFRESH_TOKEN=t" and grant_type=refresh_token.
        String params = "ID_TOKEN";
        if (isRefreshToken) {
            params = "REFRESH_TOKEN";
            builder.add("grant_type", "refresh_token");
        } else {
            builder.add("grant_type", "auth_code");
        }
        FormBody body = builder.build();
        String url = MMKVUtils.getString("v2mate_debug_server_key", "https://api.sample-server.example/");
        url = url + "user/user/token";
        Request request = new Request.Builder()
                .post(body)
                .addHeader("Cookie", params + "=" + idToken)
                .url(url)
                .build();
        // The no-cookie client adds no cookies of its own, so the Cookie header set above is the
        // only one sent.
        getInstanceNoCookie().newCall(request).enqueue(callback);
    }

    /**
     * 获取VPN的基本信息
     */
    public static void getVpnInfo(DefaultRequestCallback callback) {
        FormBody.Builder builder = getCommonPostParameters();
        FormBody body = builder.build();
        String url = MMKVUtils.getString("v2mate_debug_server_key", "https://api.sample-server.example/");
        url = url + "vpn/info/get";
        Request.Builder requestBuilder = new Request.Builder()
                .post(body)
                .url(url);
        // Adds the ACCESS_TOKEN cookie when a token exists; without one the request goes out
        // unauthenticated.
        requestBuilder = setCommonHeaders(requestBuilder);
        Request request = requestBuilder.build();
        //无cookie
        getInstanceNoCookie().newCall(request).enqueue(callback);
    }

    /**
     * 获取歌曲列表信息
     */
    public static void getMusicListInfo(String id, String nextPageToken, String size, DefaultRequestCallback callback) {
        FormBody.Builder builder = getCommonPostParameters();
        // Optional fields are added only when non-empty, so a first-page call with empty
        // nextPageToken sends no paging field.
        if (!TextUtils.isEmpty(nextPageToken)) {
            builder.add("next_page_token", nextPageToken);
        }
        if (!TextUtils.isEmpty(id)) {
            builder.add("id", id);
        }
        if (!TextUtils.isEmpty(size)) {
            builder.add("size", size);
        }
        FormBody body = builder.build();
        String url = MMKVUtils.getString("v2mate_debug_server_key", "https://api.sample-server.example/");
        url = url + "v1/music/list";
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        getInstanceNoCookie().newCall(request).enqueue(callback);
    }


    /**
     * 获取歌曲列表信息
     */
    public static void getPushMusicListInfo(String id, DefaultRequestCallback callback) {
        FormBody.Builder builder = getCommonPostParameters();

        if (!TextUtils.isEmpty(id)) {
            builder.add("id", id);
        }

        FormBody body = builder.build();
        String url = MMKVUtils.getString("v2mate_debug_server_key", "https://api.sample-server.example/");
        url = url + "v1/music/listInfo";
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        getInstanceNoCookie().newCall(request).enqueue(callback);
    }

    /**
     * Returns null only for a null builder; otherwise it returns the same builder, with the header
     * added only when an access token is present.
     */
    public static Request.Builder setCommonHeaders(Request.Builder builder) {
        if (builder == null) {
            return null;
        }
        UserTokenBean bean = LoginUtils.getInstance().getUserTokenBean();
        // Logs only whether a token bean exists, not the token itself.
        MLogUtil.d("mtest", "setCommonHeaders  userTokenBean present: " + (bean != null));
        if (bean != null && !TextUtils.isEmpty(bean.getAccess_token())) {
            // addHeader appends rather than replaces, so a Cookie header already on the builder
            // would be kept alongside this one.
            builder.addHeader("Cookie", "ACCESS_TOKEN=" + bean.getAccess_token());
        }

        return builder;

    }

    /**
     * Each call builds a fresh map, so the nonce, timestamp and signature are new for every
     * request; HashMap order means the form field order is not fixed.
     */
    public static FormBody.Builder getCommonPostParameters() {
        Map<String, String> map = null;
        map = createSign();
        FormBody.Builder paramsBuilder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            paramsBuilder.add(entry.getKey(), entry.getValue());
        }
        return paramsBuilder;
    }

    /**
     * The map is filled in a fixed order: request fields first, then the signature over them, then
     * extra fields added after signing.
     */
    private static Map createSign() {
        // 设置签名参数
        String currentLauguage = LanguageUtil.getJustLanguage(YtbApplication.getContext());
        Map<String, String> signParams = null;
        signParams = new HashMap<>();
        String mid = StatUtils.getUserId(BaseApp.getApp());
        signParams.put("device", "1");
        signParams.put("appver", getVersion(YtbApplication.getContext()));
        signParams.put("format", "JSON");
        signParams.put("sign_method", "SHA256");
        signParams.put("sign_version", "1.0.0");
        // Nonce is the millisecond clock joined to a number from 0 to 9999, e.g. 123456 ms and
        // Math.random() 0.5 give "1234565000".
        signParams.put("signnonce", System.currentTimeMillis() + "" + (int) (Math.random() * 10000));
        signParams.put("timestamp", TimeUtils.parseTimeStandardZone());
        signParams.put("version", "20201105");
        signParams.put("mid", mid);
        signParams.put("channel", DeviceUtil.getChannel(YtbApplication.getContext(), false));
        // The signature covers only the entries put so far, keyed with mid; sign, lang and
        // timezone are added afterwards and so do not enter it.
        String sign = HttpUtils.createSign(signParams, mid);
        signParams.put("sign", sign);
        // Language and timezone are added after signing; moving them above the sign call would
        // change what the signature covers.
        signParams.put("lang", currentLauguage);
        signParams.put("timezone", TimeZone.getDefault().getID());
        MLogUtil.d("mtest", "appver :" +  getVersion(YtbApplication.getContext()));
        return signParams;
    }
}
