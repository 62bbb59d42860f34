/*
 * Process-wide singleton that loads feature switches into MMKV once per process, or again after
 * reset. loadConfig first writes defaults chosen by DeviceUtils.isChannaSim, then requests the
 * remote config and starts SuggestKeyManager loading. From the response, the tt, vpn, se and app
 * sections can only turn switches off, and only for an entry matching this version and channel.
 * The rate, invite and activity sections store their values as given. Each section parses in its
 * own try, so a bad section does not stop the rest. Every callback path after the request,
 * including failure, an empty body, a non-zero code or bad JSON, ends in changeAdultSwitch, which
 * posts GoogleHomeAdultShow so listeners reread the switches.
 */
package com.download.ytb;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.common.unit.FlurryUtil;
import com.common.unit.google.EventbusGoogleEvents;
import com.common.unit.net.DefaultRequestCallback;
import com.common.unit.util.EventbusGoogle;
import com.download.ytb.net.BaseHttp;
import com.download.ytb.search.manager.SuggestKeyManager;
import com.download.ytb.start.YtbApplication;
import com.download.ytb.utils.DeviceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.zaltemex.common.utils.DeviceUtils;
import us.zaltemex.common.utils.LogUtils;
import us.zaltemex.common.utils.MMKVUtils;

public class OnlineConfigLoader {
    /**
     * Created eagerly; the constructor arms needLoad, so the first loadConfig call does the work.
     */
    private static final OnlineConfigLoader ourInstance = new OnlineConfigLoader();


    /**
     * When false, loadConfig returns at once; reset sets it back to true.
     */
    private boolean needLoad = false;

    private OnlineConfigLoader() {
        init();
    }

    public static OnlineConfigLoader getInstance() {
        return ourInstance;
    }

    private void init() {
        needLoad = true;
    }

    public void reset() {
        init();
    }

    public void loadConfig() {
        if (!needLoad) return;

        // Cleared before the request is sent, so a repeat call while the request is in flight also
        // returns at once.
        needLoad = false;

        // Forced to false on every load; no code here sets it back to true.
        MMKVUtils.putBoolean("MMKV_KEY_NEED_GOOGLE_SHOW_MAIN_YTB_VIDEO", false);
        // When isChannaSim is true, the download, se, se-cloud and vpn switches default to false;
        // otherwise they default to true. Response sections can later turn these off but never on.
        if (DeviceUtils.isChannaSim(YtbApplication.getContext())){
            MMKVUtils.putBoolean("mmkv_key_need_show_download_button", false);
            //hide se content
            MMKVUtils.putBoolean("mmkv_key_need_show_ses_content", false);
            MMKVUtils.putBoolean("mmkv_key_need_show_ses_content_cloud", false);
            //vpn switch
            MMKVUtils.putBoolean("mmkv_key_need_show_vpn", false);
        }else {
            MMKVUtils.putBoolean("mmkv_key_need_show_download_button", true);
            //show se content
            MMKVUtils.putBoolean("mmkv_key_need_show_ses_content", true);
            MMKVUtils.putBoolean("mmkv_key_need_show_ses_content_cloud", true);
            //vpn switch
            MMKVUtils.putBoolean("mmkv_key_need_show_vpn", true);
        }

        //show tt content
        MMKVUtils.putBoolean("mmkv_key_need_show_tt", true);
        // Both callbacks run after loadConfig has returned, so the defaults above are already
        // stored while the request is pending.
        BaseHttp.getOnlineConfig(new DefaultRequestCallback() {
            @Override
            public void onResponse(String response) {
                LogUtils.d("xyz-online-config", "20200921b-onResponse1: " + response);
                // Each list entry's dl_switch_version and dl_channel are matched against this
                // version string and channel id.
                String vCode = BaseHttp.getVersion(YtbApplication.getContext());
                String cId = DeviceUtil.getChannel(YtbApplication.getContext(), false);
                LogUtils.d("xyz-online-config", "onResponse2: vCode=" + vCode + "cid=" + cId);

                // An empty body still calls changeAdultSwitch, so listeners hear from this load,
                // and it is logged as a failure.
                if (null == response || response.isEmpty())
                {
                    changeAdultSwitch();
                    FlurryUtil.logEvent("dl_cloud_fail", "reason", "response is empty");
                    return;
                }

                try {

                    JSONObject jsonObj = new JSONObject(response);
                    // getInt throws JSONException when "code" is missing, which goes to the outer
                    // catch. A missing "data" object skips every section through the dataObj null
                    // checks.
                    if (jsonObj.getInt("code") == 0) {
                        JSONObject dataObj = jsonObj.optJSONObject("data");

                        // TT switch
                        try{
                            if (dataObj != null && !dataObj.isNull("dl_switch_tt")){
                                JSONObject dl_switch_tt = dataObj.optJSONObject("dl_switch_tt");
                                if (dl_switch_tt != null && !dl_switch_tt.isNull("map")){
                                    JSONObject map = dl_switch_tt.optJSONObject("map");
                                    if (map != null && !map.isNull("dl_switch_version") && !map.isNull("dl_channel")){
                                        String dl_vsersion = map.optString("dl_switch_version");
                                        String dl_channel_id = map.optString("dl_channel");
                                        // This section reads a single "map" object, not a list,
                                        // and matches by substring. For example, version field
                                        // "1.2,1.3" with vCode "1.3", and channel field "a,b" with
                                        // cId "b", turns tt off and posts GoogleHomeAdultShow at
                                        // once.
                                        if (dl_vsersion.contains(vCode) && dl_channel_id.contains(cId)){
                                            LogUtils.d("xyz-online-config", "onResponse3:: dl_ttswitchs off");
                                            MMKVUtils.putBoolean("mmkv_key_need_show_tt", false);
                                            EventbusGoogle.post(new EventbusGoogleEvents.GoogleHomeAdultShow());
                                        }
                                    }
                                }
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                            FlurryUtil.logEvent("dl_cloud_fail", "reason", "JSONException for dl_tt_switchs");
                        }

                        // vpn switch
                        try {
                            if (dataObj != null && !dataObj.isNull("dl_main_ytb_switchs")){
                                JSONObject dl_switch_vpns = dataObj.optJSONObject("dl_main_ytb_switchs");
                                if (dl_switch_vpns != null && !dl_switch_vpns.isNull("list")){
                                    JSONArray dl_vpn_array = dl_switch_vpns.optJSONArray("list");
                                    if (dl_vpn_array != null && dl_vpn_array.length() > 0){

                                        String dl_vsersion = "";
                                        String dl_channel_id = "";
                                        // The loop finds the first entry whose version equals
                                        // vCode and takes that entry's channel. With no equal
                                        // entry, dl_vsersion keeps the last entry's version and
                                        // dl_channel_id stays empty. For example, entries [{"2.0",
                                        // "a,b"}] with vCode "2.1" give "2.0".contains("2.1")
                                        // false, so the switch stays as it was.
                                        for (int i = 0; i < dl_vpn_array.length(); ++i){
                                            // A list element that is not a JSON object throws
                                            // ClassCastException, which the section's catch
                                            // handles, leaving this switch unchanged.
                                            JSONObject dl_jsonobj = (JSONObject) dl_vpn_array.get(i);
                                            dl_vsersion = dl_jsonobj.optString("dl_switch_version");
                                            if (vCode.equals(dl_vsersion)){
                                                dl_channel_id = dl_jsonobj.optString("dl_channel");
                                                break;
                                            }
                                        }
                                        // Worked case: vCode "2.0", cId "b", entry {"2.0", "a,b"}
                                        // matches in the loop, "a,b" contains "b", so vpn is
                                        // turned off.
                                        if (dl_vsersion.contains(vCode) && dl_channel_id.contains(cId)){
                                            LogUtils.d("xyz-online-config", "onResponse3::dl_vpnswitchs off");
                                            MMKVUtils.putBoolean("mmkv_key_need_show_vpn", false);
                                        }
                                    }
                                }
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                            FlurryUtil.logEvent("dl_cloud_fail", "reason", "JSONException for dl_vpn_switchs");
                        }

                        // se switch
                        try{
                            if (dataObj != null && !dataObj.isNull("dl_newseswitchs") ){
                                JSONObject se_switch_obj = dataObj.optJSONObject("dl_newseswitchs");
                                if (se_switch_obj != null && !se_switch_obj.isNull("list")){
                                    JSONArray se_swerch_array = se_switch_obj.optJSONArray("list");
                                    if (se_swerch_array != null && se_swerch_array.length() > 0){
                                        String dl_vsersion = "";
                                        String dl_channel_id = "";
                                        for (int i = 0; i < se_swerch_array.length(); ++i){
                                            JSONObject dl_jsonobj = (JSONObject) se_swerch_array.get(i);
                                            dl_vsersion = dl_jsonobj.optString("dl_switch_version");
                                            if (vCode.equals(dl_vsersion)){
                                                dl_channel_id = dl_jsonobj.optString("dl_channel");
                                                break;
                                            }
                                        }
                                        // Same version-then-channel matching as the vpn section. A
                                        // match turns off both the se content switch and its cloud
                                        // switch, which also stops changeAdultSwitch from acting
                                        // on se content.
                                        if (dl_vsersion.contains(vCode) && dl_channel_id.contains(cId)){
                                            LogUtils.d("xyz-online-config", "onResponse3:: dl_seswitchs off");
                                            MMKVUtils.putBoolean("mmkv_key_need_show_ses_content", false);
                                            MMKVUtils.putBoolean("mmkv_key_need_show_ses_content_cloud", false);
                                        }

                                    }
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            FlurryUtil.logEvent("dl_cloud_fail", "reason", "JSONException for dl_se_switchs");
                        }

                        // app switch
                        try {
                            if (dataObj != null && !dataObj.isNull("dl_newappswitchs")){
                                JSONObject app_switch_obj = dataObj.optJSONObject("dl_newappswitchs");
                                if (app_switch_obj != null && !app_switch_obj.isNull("list")){
                                    JSONArray google_array = app_switch_obj.optJSONArray("list");
                                    if (google_array != null && google_array.length() > 0){
                                        String dl_vsersion = "";
                                        String dl_channel_id = "";
                                        for (int i = 0; i < google_array.length(); ++i){
                                            JSONObject dl_jsonobj = (JSONObject) google_array.get(i);
                                            dl_vsersion = dl_jsonobj.optString("dl_switch_version");
                                            if (vCode.equals(dl_vsersion)){
                                                dl_channel_id = dl_jsonobj.optString("dl_channel");
                                                break;
                                            }
                                        }
                                        // On a match the download button is hidden, and
                                        // notifyAppSwitchStatus broadcasts the new stored value to
                                        // in-process receivers.
                                        if (dl_vsersion.contains(vCode) && dl_channel_id.contains(cId)){
                                            LogUtils.d("xyz-online-config", "onResponse3:: dl_appswitchs off");
                                            MMKVUtils.putBoolean("mmkv_key_need_show_download_button", false);
                                            notifyAppSwitchStatus(false);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            FlurryUtil.logEvent("dl_cloud_fail", "reason", "JSONException for dl_app_switchs");
                        }

                        //show rate us dialog or not
                        try{
                            if (dataObj!=null && !dataObj.isNull("dl_switch_rate")){
                                JSONObject dl_switch_rate = dataObj.optJSONObject("dl_switch_rate");
                                if (dl_switch_rate!=null && !dl_switch_rate.isNull("map")){
                                    JSONObject map = dl_switch_rate.optJSONObject("map");
                                    if (map!=null && !map.isNull("dl_rate_us")){
                                        // Unlike the version-matched sections, this value is
                                        // stored whether it is true or false.
                                        MMKVUtils.putBoolean("rate_us_show_config", map.optBoolean("dl_rate_us"));
                                    }
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            FlurryUtil.logEvent("dl_cloud_fail", "reason", "JSONException for dl_switch_rate");
                        }

                        //invitation code switch
                        try{
                            if (dataObj!=null && !dataObj.isNull("dl_switch_invite")){
                                JSONObject dl_switch_invite = dataObj.optJSONObject("dl_switch_invite");
                                if (dl_switch_invite!=null && !dl_switch_invite.isNull("map")){
                                    JSONObject map = dl_switch_invite.optJSONObject("map");
                                    if (map!=null && !map.isNull("dl_invite")){
                                        // Stored in either direction, like the rate-us value; a
                                        // missing map or key leaves the stored value untouched.
                                        MMKVUtils.putBoolean("mmkv_key_invitation_code_config", map.optBoolean("dl_invite"));
                                    }
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            FlurryUtil.logEvent("dl_cloud_fail", "reason", "JSONException for dl_switch_invite");
                        }

                        //dl_switch_activity
                        try{
                            if (dataObj!=null && !dataObj.isNull("dl_switch_activity")){
                                JSONObject dl_switch_activity = dataObj.optJSONObject("dl_switch_activity");
                                if (dl_switch_activity!=null && !dl_switch_activity.isNull("list")){
                                    // getJSONArray throws if "list" is not an array, and
                                    // list.get(0) throws on an empty array. Either way the
                                    // section's catch runs and both stored URLs stay as they were.
                                    JSONArray list = dl_switch_activity.getJSONArray("list");
                                    if (list!=null && list.get(0)!=null){
                                        String htmlUrl = null, imgUrl = null;
                                        JSONObject jsonObject =(JSONObject) list.get(0);
                                        // The first element supplies both values. If either
                                        // "domain" or "thumb" is missing or null, both are stored
                                        // as null together.
                                        if (jsonObject!=null && !jsonObject.isNull("domain") && !jsonObject.isNull("thumb")){
                                            htmlUrl = jsonObject.optString("domain");
                                            imgUrl = jsonObject.optString("thumb");
                                        }
                                        MMKVUtils.putString("mmkv_key_invitation_code_config_html", htmlUrl);
                                        MMKVUtils.putString("mmkv_key_invitation_code_config_img", imgUrl);
                                    }else{
                                        MMKVUtils.putString("mmkv_key_invitation_code_config_html", null);
                                        MMKVUtils.putString("mmkv_key_invitation_code_config_img", null);
                                    }
                                }else{
                                    MMKVUtils.putString("mmkv_key_invitation_code_config_html", null);
                                    MMKVUtils.putString("mmkv_key_invitation_code_config_img", null);
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            FlurryUtil.logEvent("dl_cloud_fail", "reason", "JSONException for dl_switch_activity");
                        }

                    } else {
                        // With a non-zero code nothing is parsed, but the finally block below
                        // still runs changeAdultSwitch.
                        FlurryUtil.logEvent("dl_cloud_fail", "reason", "code != 0");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    FlurryUtil.logEvent("dl_cloud_fail", "reason", "JSONException for all");
                    LogUtils.d("xyz-online-config", "JSONException: " + e);
                } finally {
                    // The finally block makes the event post happen after success, a non-zero code
                    // or a JSON error alike.
                    changeAdultSwitch();
                }
            }

            @Override
            public void onFailure(int code, String errMsg) {
                changeAdultSwitch();

                FlurryUtil.logEvent("dl_cloud_fail", "reason", errMsg);
                LogUtils.d("xyz-online-config", "onFailure: " + errMsg + "@" + code);
            }
        });
        // Runs right after the config request is sent, without waiting for its response.
        SuggestKeyManager.getInstance().loadInterestedAndHotData();
    }


    /**
     * Turns se content off only when both the se-cloud switch and the
     * "mmkv_key_need_show_ses_content_switch" value (default false) are true. It then posts
     * GoogleHomeAdultShow in every case.
     */
    private void changeAdultSwitch() {
        if (MMKVUtils.getBoolean("mmkv_key_need_show_ses_content_cloud")) {
            if (MMKVUtils.getBoolean("mmkv_key_need_show_ses_content_switch", false)) {
                MMKVUtils.putBoolean("mmkv_key_need_show_ses_content", false);
            }
        }

        EventbusGoogle.post(new EventbusGoogleEvents.GoogleHomeAdultShow());
    }

    private void notifyAppSwitchStatus(boolean refresh) {
        // The broadcast carries the stored download-button value, not the argument; refresh only
        // sets extra_app_refresh_tab. The only call here passes false, so the tab flag is false.
        boolean need = MMKVUtils.getBoolean("mmkv_key_need_show_download_button", false);

        Intent intent = new Intent();
        intent.setAction("action_app_switch_notify");
        if (refresh) {
            intent.putExtra("extra_app_refresh_tab", true);
            intent.putExtra("extra_app_switch_notify", need);
        } else {
            intent.putExtra("extra_app_switch_notify", need);
            intent.putExtra("extra_app_refresh_tab", false);
        }

        // LocalBroadcastManager delivers only to receivers registered in this app process.
        LocalBroadcastManager.getInstance(YtbApplication.getContext()).sendBroadcast(intent);
    }
}
