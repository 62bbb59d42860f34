/*
 * Fetches an app-settings JSON from the server, reads the ad-filter rule URL from it, and
 * downloads the rule file only when that URL differs from the one kept in MMKV under
 * "key_local_ad_block_rules_url". requestAdBlockRulesUrl is the entry point and hands a new URL to
 * requestAdBlockRules. That method writes the response body to safe_mobile_rule.dat in
 * AdBlockConstant.AD_BLOCK_NAME_DIR and only then stores the URL. An empty, unparsable or failed
 * response ends the chain silently, leaving the stored URL unchanged, so a later call tries the
 * same URL again.
 */
package com.download.ytb.adblock;

import android.text.TextUtils;

import com.syrenor.spn.adblock.AdBlockConstant;
import com.syrenor.videoplayer.utils.NetworkUtils;
import com.common.unit.FileUtil;
import com.common.unit.net.DefaultRequestCallback;
import com.common.unit.net.SelfDefaultRequestCallback;
import com.download.ytb.net.BaseHttp;
import com.download.ytb.start.YtbApplication;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;

import us.zaltemex.common.utils.MMKVUtils;

/**
 * 包含AdBlock的一些基本功能
 *
 */
public class AdBlockManager {

    private AdBlockManager() {
    }

    public static AdBlockManager getInstance() {
        // Holder idiom: the single instance is built when Inner is first loaded, on the first
        // getInstance call, and JVM class initialization keeps that to one instance across
        // threads.
        return Inner.INSTANCE;
    }

    private static class Inner {
        private static final AdBlockManager INSTANCE = new AdBlockManager();
    }

    /**
     * 从服务端获取AdBlock规则的地址
     */
    public void requestAdBlockRulesUrl() {
        // When offline the call returns at once and nothing is scheduled, so the caller must
        // invoke this again later.
        if (!NetworkUtils.isNetworkConnected(YtbApplication.getContext())) {
            return;
        }
        BaseHttp.getAdBlockRulesUrl(new SelfDefaultRequestCallback() {
            @Override
            public void onResponse(String responsedata) {
                if (TextUtils.isEmpty(responsedata)) {
                    return;
                }
                DlAppSettingEntity entity;
                try {
                    entity = new Gson().fromJson(responsedata, DlAppSettingEntity.class);
                } catch (JsonSyntaxException e) {
                    return;
                }
                // A missing level anywhere in dl_appsetting.map ends the flow the same way as bad
                // JSON.
                if (entity == null || entity.dl_appsetting == null || entity.dl_appsetting.map == null) {
                    return;
                }
                String url = entity.dl_appsetting.map.adsfilter;
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                String oldUrl = MMKVUtils.getString("key_local_ad_block_rules_url", "");
                // The stored URL is written only after the rule file is written, so a match means
                // this URL's rules were already saved and the download is skipped.
                if (url.equals(oldUrl)) {// 相同
                    return;
                }
                requestAdBlockRules(url);
            }

            // Server errors are ignored; nothing is stored, so the next call repeats the whole
            // lookup.
            @Override
            public void onFailure(int code, String message) {

            }
        });
    }

    /**
     * 从远端下载AdBlock的规则文件
     */
    private void requestAdBlockRules(String url) {
        if (!NetworkUtils.isNetworkConnected(YtbApplication.getContext())) {
            return;
        }
        BaseHttp.getAdBlockRules(url, new DefaultRequestCallback() {
            @Override
            public void onResponse(String responsedata) {
                if (TextUtils.isEmpty(responsedata)) {
                    return;
                }
                String localDir = AdBlockConstant.AD_BLOCK_NAME_DIR;
                FileUtil.createDir(localDir);
                File file = new File(localDir, "safe_mobile_rule.dat");
                FileUtil.writeSDFile(file, responsedata);
                // Recorded after the write so that an empty or failed download never marks this
                // URL as done.
                MMKVUtils.putString("key_local_ad_block_rules_url", url);
            }

            @Override
            public void onFailure(int code, String message) {

            }
        });
    }
}
