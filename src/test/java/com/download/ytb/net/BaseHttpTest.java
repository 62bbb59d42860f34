/*
 * Robolectric test of the startup network path against a local ApiServer. It publishes a switch
 * config and an ad-block rules file, then resets and reloads OnlineConfigLoader and asks
 * AdBlockManager for the rules URL. It polls MMKV until the stored rules URL matches and the VPN
 * flag is false, then checks that the rules text read back matches what was served.
 */
package com.download.ytb.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.download.ytb.OnlineConfigLoader;
import com.download.ytb.adblock.AdBlockManager;
import com.download.ytb.apiserver.ApiServer;
import com.syrenor.spn.adblock.AdBlockRulesUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.zaltemex.common.utils.MMKVUtils;

@RunWith(RobolectricTestRunner.class)
public class BaseHttpTest {

    @After
    public void stopServer() {
        // The test starts the server, so it is stopped after the test even if an assertion fails.
        ApiServer.stop();
    }

    @Test
    public void startLoadsTheOnlineConfigAndKeepsTheAdBlockRulesUnderTheirMd5Name() throws Exception {
        ApiServer.start();
        // The config holds a list with one entry giving a switch version and a channel.
        ApiServer.putConfig("dl_main_ytb_switchs", new JSONObject().put("list", new JSONArray()
                .put(new JSONObject().put("dl_switch_version", "1.0").put("dl_channel", "official"))));
        String rules = "||ads.example^\n";
        String url = ApiServer.putAdBlockRules(rules);

        // loads once per process; an earlier test's start in this JVM may have loaded it already
        OnlineConfigLoader.getInstance().reset();
        OnlineConfigLoader.getInstance().loadConfig();
        AdBlockManager.getInstance().requestAdBlockRulesUrl();
        // Polls up to 100 times, 100 ms apart, without idling the looper. A missing VPN flag reads
        // as true, so the wait goes on until the flag is written as false.
        for (int i = 0; i < 100 && (!url.equals(MMKVUtils.getString("key_local_ad_block_rules_url", ""))
                || MMKVUtils.getBoolean("mmkv_key_need_show_vpn", true)); i++) {
            Thread.sleep(100);
        }

        assertEquals(url, MMKVUtils.getString("key_local_ad_block_rules_url", ""));
        assertFalse(MMKVUtils.getBoolean("mmkv_key_need_show_vpn", true));
        // The rules text is expected to come back byte for byte as served.
        assertEquals(rules, AdBlockRulesUtils.getAdBlockRules());
    }
}
