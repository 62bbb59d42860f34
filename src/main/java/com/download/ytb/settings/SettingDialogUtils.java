/*
 * Builds an AlertDialog list from items: callers chain setDialogTitle, an init method and
 * setOnDismissListener, then call showDialog. The init methods append to the same list, so calling
 * two of them mixes their items and keeps the later settingKey. A tap stores the item's key as an
 * int under settingKey, if one is set, and the dismiss that follows reports the item to the
 * listener.
 */
package com.download.ytb.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import us.zaltemex.common.utils.SPUtil;

/**
 * A list dialog of the settings screen: the chosen item is stored under its setting, and the
 * dismiss listener hears which item was chosen (null when the dialog was closed without a choice).
 */
public class SettingDialogUtils {

    public interface OnDismissListener {
        void onDismiss(SettingsItemBean settingsItemBean);
    }

    private final FragmentActivity activity;
    private String title;
    private final List<SettingsItemBean> items = new ArrayList<>();
    /**
     * The preference key that the chosen item's key is saved under; null means the choice is only
     * reported, never stored.
     */
    private String settingKey;
    private SettingsItemBean chosen;
    private OnDismissListener onDismissListener;

    public SettingDialogUtils(FragmentActivity activity) {
        this.activity = activity;
    }

    public SettingDialogUtils setDialogTitle(String title) {
        this.title = title;
        return this;
    }

    public SettingDialogUtils initMaxDownloadRecycler() {
        settingKey = "KEY_SETTING_MAX_DOWNLOAD_NUM";
        for (int count = 1; count <= 5; count++) {
            items.add(new SettingsItemBean(String.valueOf(count), String.valueOf(count)));
        }
        return this;
    }

    public SettingDialogUtils initPlayQualityRecycler() {
        settingKey = "KEY_SETTING_PLAY_QUALITY";
        for (int quality : new int[]{360, 480, 720, 1080}) {
            items.add(new SettingsItemBean(String.valueOf(quality), quality + "P"));
        }
        return this;
    }

    public SettingDialogUtils initNotifyRecycler() {
        // Keys "on" and "off" are not numbers, so no setting key is set and the parseInt in
        // showDialog is skipped.
        settingKey = null;
        items.add(new SettingsItemBean("on", "On"));
        items.add(new SettingsItemBean("off", "Off"));
        return this;
    }

    public SettingDialogUtils setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }

    public void showDialog() {
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = items.get(i).name;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(names, (dialog, which) -> {
                    // A tap on a list item also dismisses the dialog, so chosen is set before the
                    // dismiss listener below reads it. Example: tapping "720P" stores 720 under
                    // KEY_SETTING_PLAY_QUALITY.
                    chosen = items.get(which);
                    if (settingKey != null) {
                        SPUtil.put(activity, settingKey, Integer.parseInt(chosen.key));
                    }
                })
                .setOnDismissListener((DialogInterface dialog) -> {
                    if (onDismissListener != null) {
                        onDismissListener.onDismiss(chosen);
                    }
                })
                .show();
    }
}
