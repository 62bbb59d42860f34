package com.download.ytb.net;

import static org.junit.Assert.assertEquals;

import com.download.ytb.apiserver.ApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import us.zaltemex.common.utils.MD5Utils;
import us.zaltemex.common.utils.MMKVUtils;

@RunWith(RobolectricTestRunner.class)
public class BaseHttpTest {

    @After
    public void stopServer() {
        ApiServer.stop();
    }

    @Test
    public void adBlockRulesUrlComesFromTheServerTheSettingNames() throws Exception {
        ApiServer.start();
        String rules = "||ads.example^\n";
        ApiServer.putAdBlockRules(rules);

        OkHttpClient client = new OkHttpClient();
        String base = MMKVUtils.getString("v2mate_debug_server_key", "https://api.sample-server.example/");
        Request request = new Request.Builder().url(base + "cms/key/mget")
                .post(new FormBody.Builder().add("key_list", "dl_appsetting").build()).build();
        String url;
        try (Response response = client.newCall(request).execute()) {
            JSONObject reply = new JSONObject(response.body().string());
            assertEquals(0, reply.getInt("code"));
            url = reply.getJSONObject("data").getJSONObject("dl_appsetting").getJSONObject("map").getString("adsfilter");
        }
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            String body = response.body().string();
            assertEquals(rules, body);
            assertEquals(url.substring(url.lastIndexOf('/') + 1, url.lastIndexOf('.')), MD5Utils.digest(body));
        }
    }
}
