/*
 * Adapts OkHttp's callback into two abstract hooks, one getting the raw body string and one
 * getting an error code with text. Transport errors and non-2xx HTTP responses both reach the
 * failure hook as code -10. After abandon(), both OkHttp entry points return at once, so neither
 * hook runs.
 */
package com.common.unit.net;

import android.os.Handler;
import android.os.Looper;

import com.common.unit.util.MLogUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class DefaultRequestCallback implements Callback {

    private Handler mUIHandler = new Handler(Looper.getMainLooper());
    protected boolean serverReturn = true;
    protected boolean abandon = false;
    private Call mCall;

    @Override
    public void onFailure(Call call, final IOException e) {
        // Once abandoned, no failure reaches the subclass either.
        if (abandon) return;
        // Records that the failure came without any server reply; subclasses can read this
        // protected flag.
        serverReturn = false;
        onFailure(-10, e.getMessage());
        MLogUtil.d("mtest", "DefaultRequestCallback  onFailure e: " + e.getMessage());
    }

    @Override
    public void onResponse(Call call, final Response response) throws IOException {
        if (abandon) return;
        if (response.isSuccessful()) {
            onResponse(response.body().string());
        } else {
            // The body is not read here; only the HTTP status goes into the message.
            onFailure(-10, "response not Successful()-code->" + response.code());
        }
    }

    /**
     * 放弃回调
     */
    public void abandon() {
        try {
            // The flag is set before cancelling, so a failure raised by the cancel returns early
            // instead of reaching the hook.
            abandon = true;
            if (mCall != null) {
                mCall.cancel();
                mCall = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract void onFailure(int errorCode, String errorInfo);

    public abstract void onResponse(String str);

}
