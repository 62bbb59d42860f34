/*
 * Settings screen that loads stored preferences into its views once the view exists, then writes
 * changes back from click handlers, checked-change listeners and dialog dismiss callbacks.
 * Download count, play quality and Wi-Fi-only are kept through SPUtil, while language,
 * adult-content and autoplay are kept through MMKVUtils. initView wires the rows to onClick, which
 * routes by view id. The switchMode counter is shared across clicks: taps on setting_mode raise
 * it, and a later tap on the download-directory or language row opens a hidden screen or a
 * password dialog. A new max-download count is pushed into DownloadDispatcher and DownloadManager,
 * and adult-switch changes are broadcast locally and posted on EventbusGoogle.
 */
package com.download.ytb.settings;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.syrenor.base.util.InputMethodManagerUtil;
import com.syrenor.spn.download.DownloadManager;
import com.syrenor.spn.settings.MainPreference;
import com.common.unit.ALog;
import com.common.unit.FlurryUtil;
import com.common.unit.Tools;
import com.common.unit.firebase.FirebaseConfig;
import com.common.unit.google.EventbusGoogleEvents;
import com.common.unit.net.DefaultRequestCallback;
import com.common.unit.util.EventbusGoogle;
import com.download.ytb.floatwindow.ServiceUtils;
import com.download.ytb.net.BaseHttp;
import com.download.ytb.settings.entity.LanguageEntity;
import com.download.ytb.settings.mode.SettingsModeActivity;
import com.download.ytb.start.SettingActivity;
import com.download.ytb.start.YtbApplication;
import com.download.ytb.utils.CacheUtil;
import com.download.ytb.utils.ResourceUtils;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.liulishuo.okdownload.core.dispatcher.DownloadDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import us.zaltemex.common.app.BaseApp;
import us.zaltemex.common.utils.FileUtils;
import us.zaltemex.common.utils.MMKVUtils;
import us.zaltemex.common.utils.SPUtil;

public class SettingsFragment extends Fragment implements View.OnClickListener {

    private ImageView backBtn;
    private RelativeLayout downloadDirectoryRl;
    private ImageView useWifiDownloadCheck;
    private TextView maxDownloadNum;
    private TextView playQuality;
    private RelativeLayout playQualityRl;

    private TextView cacheNum;
    private RelativeLayout clearCache;
    private RelativeLayout maxDownloadNumRl;
    private TextView settingDownloadPath;
    private TextView settingMode;
    /**
     * Counts taps on setting_mode. Any click on another row except the download-directory row sets
     * it back to 0, so only taps with nothing in between add up. At 3 or more it arms the
     * download-directory and language rows.
     */
    private int switchMode;
    private RelativeLayout rlLanguage;
    private RelativeLayout rlNotify;
    private TextView mTvLanguage;
    private Switch adultSwitch;
    private Switch videoAutoPlaySwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    // 初始化View
    private void initView(View view) {
        backBtn = view.findViewById(com.download.ytb.start.R.id.back_btn);
        backBtn.setOnClickListener(this);

        downloadDirectoryRl = view.findViewById(com.download.ytb.start.R.id.download_directory_rl);
        downloadDirectoryRl.setOnClickListener(this);

        useWifiDownloadCheck = view.findViewById(com.download.ytb.start.R.id.use_wifi_download_check);
        useWifiDownloadCheck.setOnClickListener(this);

        maxDownloadNum = view.findViewById(com.download.ytb.start.R.id.max_download_num);
        // The default 3 is shown when nothing is stored. The int is joined with "" because
        // setText(int) would treat the number as a string resource id.
        maxDownloadNum.setText((int) SPUtil.get(getActivity(), "KEY_SETTING_MAX_DOWNLOAD_NUM", 3) + "");
        maxDownloadNumRl = view.findViewById(com.download.ytb.start.R.id.max_download_num_rl);
        maxDownloadNumRl.setOnClickListener(this);
        rlLanguage = view.findViewById(com.download.ytb.start.R.id.rlLanguage);
        rlLanguage.setOnClickListener(this);
        mTvLanguage = view.findViewById(com.download.ytb.start.R.id.tvLanguageValue);
        initSelectedLanguage();

        rlNotify = view.findViewById(com.download.ytb.start.R.id.rlNotify);
        // The notify row is made visible only on API 26 through 28, since Q is excluded. On other
        // versions it keeps the layout's visibility, but its click listener is still attached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            rlNotify.setVisibility(View.VISIBLE);
        }
        rlNotify.setOnClickListener(this);
        playQualityRl = view.findViewById(com.download.ytb.start.R.id.play_quality_rl);
        playQualityRl.setOnClickListener(this);

        playQuality = view.findViewById(com.download.ytb.start.R.id.play_quality);
        // The stored height is shown with a "P" suffix, so the default shows as "720P".
        playQuality.setText((int) SPUtil.get(getActivity(), "KEY_SETTING_PLAY_QUALITY", 720) + "P");

        cacheNum = view.findViewById(com.download.ytb.start.R.id.cache_num);
        clearCache = view.findViewById(com.download.ytb.start.R.id.clear_cache);
        clearCache.setOnClickListener(this);

        // If computing the cache size throws, the label keeps its layout text and the screen still
        // opens.
        try {
            cacheNum.setText(CacheUtil.getTotalCacheSize(getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The icon stands in for a switch and mirrors the stored Wi-Fi-only flag, which defaults
        // to false.
        if ((Boolean) SPUtil.get(getActivity(), "KEY_SETTING_ONLY_WIFI", false)) {
            useWifiDownloadCheck.setImageResource(R.drawable.selection_control_switch_on);
        } else {
            useWifiDownloadCheck.setImageResource(R.drawable.selection_control_switch_off);
        }
        settingDownloadPath = view.findViewById(com.download.ytb.start.R.id.setting_download_path);
        settingDownloadPath.setText(MainPreference.INSTANCE.getDefaultDownloadDir());

        settingMode = view.findViewById(com.download.ytb.start.R.id.setting_mode);
        settingMode.setOnClickListener(this);

        adultSwitch = view.findViewById(com.download.ytb.start.R.id.switch_adult);
        initAdultSwitch();

        videoAutoPlaySwitch = view.findViewById(com.download.ytb.start.R.id.switch_video_autoplay);
        initVideoAutoPlaySwitch();

        // This debug-only listener bypasses onClick, so it never touches switchMode.
        if (Tools.isDebugable) {
            view.findViewById(com.download.ytb.start.R.id.other_id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dealContinuousClick();
                }
            });
        }

        // The A/B check runs only on debuggable builds. In other builds the clear-cache row keeps
        // its layout visibility.
        if (Tools.isApkDebugable(BaseApp.getApp())) {
            ALog.d("SettingsActivity", "ABTest : " + FirebaseConfig.getInstance().getABTest());
            if ("B".equalsIgnoreCase(FirebaseConfig.getInstance().getABTest())) {
                clearCache.setVisibility(View.GONE);
            } else {
                clearCache.setVisibility(View.VISIBLE);
            }
        }

    }


    /**
     * Sliding window holding the timestamps, in milliseconds, of the last seven taps on the debug
     * view.
     */
    private List<Long> hitList = new ArrayList<>();

    private void dealContinuousClick() {
        hitList.add(System.currentTimeMillis());
        // Dropping the oldest entry keeps the window at exactly seven once it is full.
        if (hitList.size() > 7) {
            hitList.remove(0);
        }

        // Seven taps within 2600 ms trigger the crash. For taps every 300 ms, the span is 6 × 300
        // = 1800, so it fires. For taps every 500 ms, the span is 3000, so the window just slides
        // on. Clearing first means the next seven taps start a fresh window.
        if (hitList.size() == 7) {
            if ((hitList.get(6) - hitList.get(0)) < 2600) {
                hitList.clear();
                makeException();
            }
        }
    }

    /**
     *  通过抛出空指针异常，检查异常捕获机制是否生效
     */
    private void makeException() {
        // Unboxing the null Integer throws inside the click handler, and nothing here catches it.
        Integer integer = null;
        integer = integer.intValue();
    }

    private void initSelectedLanguage() {
        // Falls back to "en" when the user has never picked a language.
        String keyLanguage = MMKVUtils.getString("mmkv_key_language_user_selected", "en");
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic List<LanguageEntity> type, so Gson
        // builds LanguageEntity elements rather than generic maps.
        List<LanguageEntity> entityList = gson.fromJson(FileUtils.getConfigFromAssets(YtbApplication.getContext(),
                "conf_language.txt"), new TypeToken<List<LanguageEntity>>() {
        }.getType());
        // Keys match case-insensitively. With no match the label keeps its layout text, and if
        // several entries match, the last one wins because the loop does not stop.
        if (!TextUtils.isEmpty(keyLanguage) && entityList != null && !entityList.isEmpty()) {
            for (LanguageEntity languageEntity : entityList) {
                if (keyLanguage.equalsIgnoreCase(languageEntity.getKey())) {
                    mTvLanguage.setText(languageEntity.getName());
                }
            }
        }
    }

    private void initAdultSwitch() {
        // The checked state is set before the listener is attached, so restoring it does not write
        // back or log a second event. The current state is logged once each time the view is
        // created.
        boolean adultSwitchOn = MMKVUtils.getBoolean("mmkv_key_need_show_ses_content_switch", false);
        adultSwitch.setChecked(adultSwitchOn);

        HashMap<String, String> param = new HashMap<>();
        String analyticsParam = "on";
        if (!adultSwitchOn) {
            analyticsParam = "off";
        }
        param.put("condition", analyticsParam);
        FlurryUtil.logEvent("dl_adult_switch", param);

        // The switch value itself is always saved. The derived flag and the notifications follow
        // only when the cloud flag is true.
        adultSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            MMKVUtils.putBoolean("mmkv_key_need_show_ses_content_switch", isChecked);
            if (MMKVUtils.getBoolean("mmkv_key_need_show_ses_content_cloud")) {
                if (isChecked) {
                    // The derived flag is the inverse of the switch: checking it stores false and
                    // unchecking it stores true.
                    MMKVUtils.putBoolean("mmkv_key_need_show_ses_content", false);
                } else {
                    MMKVUtils.putBoolean("mmkv_key_need_show_ses_content", true);
                }

                notifyAdultSwitchStatus(isChecked);
            }

            HashMap<String, String> logParam = new HashMap<>();
            String logValue = "on";
            if (!isChecked) {
                logValue = "off";
            }
            logParam.put("condition", logValue);
            FlurryUtil.logEvent("dl_adult_switch", logParam);
        });
    }

    private void initVideoAutoPlaySwitch() {
        // Autoplay defaults to on. As with the adult switch, the state is restored before the
        // listener is attached, so only user toggles are saved and logged.
        boolean mSwitchVideoAutoPlayOn = MMKVUtils.getBoolean("mmkv_key_switch_video_auto_play", true);
        videoAutoPlaySwitch.setChecked(mSwitchVideoAutoPlayOn);
        videoAutoPlaySwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            MMKVUtils.putBoolean("mmkv_key_switch_video_auto_play", isChecked);
            HashMap<String, String> logParam = new HashMap<>();
            String logValue = "on";
            if (!isChecked) {
                logValue = "off";
            }
            logParam.put("condition", logValue);
            FlurryUtil.logEvent("dl_autoplay_switch", logParam);
        });
    }

    private void notifyAdultSwitchStatus(boolean isChecked) {
        // The new checked value travels as a boolean extra on a local broadcast. The bus event
        // that follows carries no value.
        Intent intent = new Intent("action_adult_ses_switch_notify");
        intent.putExtra("extra_adult_ses_refresh_notify", isChecked);
        LocalBroadcastManager.getInstance(YtbApplication.getContext()).sendBroadcast(intent);
        EventbusGoogle.post(new EventbusGoogleEvents.GoogleHomeAdultShow());
    }

    @Override
    public void onClick(View v) {
        // Hidden shortcuts are handled before the switch. The download-directory row has no case
        // below, so with fewer than 3 taps it does nothing and leaves the counter as it was.
        if (v.getId() == com.download.ytb.start.R.id.download_directory_rl) {
            if (switchMode >= 3) {
                Intent intent = new Intent(getContext(), SettingsModeActivity.class);
                startActivity(intent);
                switchMode = 0;
            }
        } else {
            // Returning here skips the language case below, so an armed tap opens the password
            // dialog instead of the language screen.
            if (v.getId() == com.download.ytb.start.R.id.rlLanguage && switchMode >= 3) {
                checkDialogShow();
                switchMode = 0;
                return;
            }
            // Every other row clears the counter, so a stray click breaks the tap sequence.
            if (v.getId() != com.download.ytb.start.R.id.setting_mode) {
                switchMode = 0;
            }
        }
        switch (v.getId()) {
            case com.download.ytb.start.R.id.back_btn:
                // Back
                if (getActivity() != null) {
                    if (getActivity() instanceof SettingActivity) {
                        ((SettingActivity) getActivity()).finish();
                    }
                }

                break;
            case com.download.ytb.start.R.id.clear_cache:
                // Clear Cache
                if (CacheUtil.clearAllCache(getActivity())) {
                    // The size is recomputed only when clearAllCache reports success. Otherwise
                    // the old figure stays on screen.
                    try {
                        cacheNum.setText(CacheUtil.getTotalCacheSize(getActivity()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case com.download.ytb.start.R.id.max_download_num_rl:
                // On dismiss the count is read again from SPUtil. It is applied first to the
                // dispatcher's parallel-run limit, then to DownloadManager, and only then to the
                // label, so the running limit and the shown value come from the same read.
                new SettingDialogUtils(getActivity()).setDialogTitle("max num").initMaxDownloadRecycler().setOnDismissListener(new SettingDialogUtils.OnDismissListener() {
                    @Override
                    public void onDismiss(SettingsItemBean settingsItemBean) {
                        if (maxDownloadNum != null) {
                            DownloadDispatcher
                                    .setMaxParallelRunningCount((int) SPUtil.get(getActivity(), "KEY_SETTING_MAX_DOWNLOAD_NUM", 3));
                            DownloadManager.INSTANCE.updateMaxDownloadTaskCount();
                            maxDownloadNum.setText((int) SPUtil.get(getActivity(), "KEY_SETTING_MAX_DOWNLOAD_NUM", 3) + "");
                        }

                    }
                }).showDialog();
                break;
            case com.download.ytb.start.R.id.play_quality_rl:
                // The label is refreshed from storage on dismiss, with the same 720 default as in
                // initView.
                new SettingDialogUtils(getActivity()).setDialogTitle("play_quality").initPlayQualityRecycler().setOnDismissListener(new SettingDialogUtils.OnDismissListener() {
                    @Override
                    public void onDismiss(SettingsItemBean settingsItemBean) {

                        if (playQuality != null) {
                            playQuality.setText((int) SPUtil.get(getActivity(), "KEY_SETTING_PLAY_QUALITY", 720) + "P");
                        }
                    }
                }).showDialog();
                break;
            case com.download.ytb.start.R.id.rlLanguage:
                SetLanguageActivity.actionStart(getContext());
                break;
            case com.download.ytb.start.R.id.rlNotify:
                // The selected item is handed to setRlNotify, which decides whether the screen
                // closes.
                new SettingDialogUtils(getActivity()).setDialogTitle(ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.notify)).initNotifyRecycler().setOnDismissListener(new SettingDialogUtils.OnDismissListener() {
                    @Override
                    public void onDismiss(SettingsItemBean settingsItemBean) {
                        setRlNotify(settingsItemBean);
                    }
                }).showDialog();
                break;
            case com.download.ytb.start.R.id.setting_mode:
                // Only raises the counter. The hidden actions fire on the following
                // download-directory or language tap.
                switchMode++;
                break;
            case com.download.ytb.start.R.id.use_wifi_download_check:

                // Switch IsDisplay WifiDownload
                SPUtil.put(getActivity(), "KEY_SETTING_ONLY_WIFI", !((Boolean) SPUtil.get(getActivity(),
                        "KEY_SETTING_ONLY_WIFI", false)));
                // The icon is chosen from a fresh read after the write, so it shows the saved
                // value rather than the assumed one.
                if ((Boolean) SPUtil.get(getActivity(), "KEY_SETTING_ONLY_WIFI", false)) {
                    useWifiDownloadCheck.setImageResource(R.drawable.selection_control_switch_on);
                } else {
                    useWifiDownloadCheck.setImageResource(R.drawable.selection_control_switch_off);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Returns without effect on the Google build or when no item with a non-empty key was chosen.
     * Otherwise it finishes the host activity.
     */
    private void setRlNotify(SettingsItemBean bean) {
        if (Tools.isGoogleVersion()) {
            return;
        }
        if (bean == null) {
            return;
        }
        if (TextUtils.isEmpty(bean.key)) {
            return;
        }
        String key = bean.key;
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results carrying request code 0x111 start the float window. Other request codes are
        // ignored here.
        if (requestCode == 0x111) {
            ServiceUtils.getInstance().startFloatWindow(getActivity(), "S");
        }
    }

    /**
     * Password dialog behind the armed language tap. Touches outside the dialog do not cancel it,
     * so it stays open until a confirmed check dismisses it or the user presses back.
     */
    private void checkDialogShow() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.dialog);
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_check_ip_layout, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        TextInputEditText edit = dialogView.findViewById(com.download.ytb.start.R.id.password_edit_filed);
        TextView okTv = dialogView.findViewById(com.download.ytb.start.R.id.ok_tv);

        okTv.setOnClickListener((v) -> {
            // Empty input sends no request, and the dialog stays open.
            if (!TextUtils.isEmpty(edit.getText())) {
                BaseHttp.getCheckIp(new DefaultRequestCallback() {
                    @Override
                    public void onResponse(String response) {
                        ALog.i("201110i-MainActivity-getCheckIp>" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing "code" makes getInt throw JSONException, which is caught
                            // and logged, so the dialog stays open.
                            if (jsonObject.getInt("code") == 0) {
                                JSONObject dataObj = jsonObject.optJSONObject("data");
                                String status = dataObj.optString("status");
                                // Only a "status" of "1" stores china_lp_switch_key as true and
                                // closes the dialog. Any other reply, or a failure callback,
                                // leaves it open for another try.
                                if (!TextUtils.isEmpty(status) && status.equals("1")) {
                                    InputMethodManagerUtil.hideKeyboard(edit);
                                    MMKVUtils.putBoolean("china_lp_switch_key", true);
                                    dialog.dismiss();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        ALog.i("201110i-MainActivity-getCheckIp onFailure>" + errorMsg + "code:" + errorCode);
                    }
                }, edit.getText().toString());
            }
        });
        dialog.show();
    }
}
