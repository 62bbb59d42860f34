/*
 * Parses each reply body with Gson as an envelope and passes only its data object, as JSON text,
 * to onResponse(String). Success needs a non-null data plus code or errno equal to 0. Otherwise
 * the envelope's code and its msg, or errmsg when msg is empty, go to onFailure.
 */
package com.common.unit.net;

import android.text.TextUtils;

import com.common.unit.util.MLogUtil;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 默认的接口请求回调<br>
 * 此回调内的 onResponse() onFailure() 返回的数据已做统一解析处理, 统一检测code值
 */
public abstract class SelfDefaultRequestCallback extends DefaultRequestCallback {


    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (abandon) return;
        // Unlike the parent, the HTTP status is not checked; only the body decides.
        try {
            String result = response.body().string();
            DefaultResponseBean httpResponse = new Gson().fromJson(result, DefaultResponseBean.class);
            // For example {"code":-1,"errno":0,"data":{}} succeeds because errno is 0.
            if (httpResponse != null && httpResponse.data != null && (httpResponse.code == 0 || httpResponse.errno == 0)) {
                onResponse(httpResponse.data.toString());
            } else {
                onFailure(httpResponse.code, TextUtils.isEmpty(httpResponse.msg) ? httpResponse.errmsg : httpResponse.msg);
            }
        } catch (Exception e) {
            // Any exception while reading or parsing is reported as code -10.
            serverReturn = false;
            onFailure(-10, "return data analysis error");
        }
    }

    /**
     * Same handling as the parent: once abandoned, no failure reaches the subclass.
     */
    @Override
    public void onFailure(Call call, final IOException e) {
        if (abandon) return;
        serverReturn = false;
        onFailure(-10, e.getMessage());
        MLogUtil.d("mtest", "DefaultRequestCallback  onFailure e: " + e.getMessage());
    }
}
