/*
 * A dialog fragment that asks the user to open the overlay-permission settings. Its settings
 * button runs the runnable given at construction, or opens the draw-overlays settings page
 * directly when there is none, and then dismisses. A check box, shown only for forced prompts,
 * toggles a never-ask flag and stores it in MMKV.
 */
package com.download.ytb.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.download.ytb.details.floating.SettingsCompat;

import us.zaltemex.common.utils.MMKVUtils;

public class FloatPermissionDialog extends DialogFragment {

    private Runnable mRunnable;
    private boolean isForce;

    /**
     * Lets the framework re-create the fragment; an instance made this way has no runnable, and
     * isForce is false.
     */
    public FloatPermissionDialog() {
    }

    public FloatPermissionDialog(Runnable runnable, boolean isForce) {
        mRunnable = runnable;
        this.isForce = isForce;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_float_permission,container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(com.download.ytb.start.R.id.go_to_settings).setOnClickListener(v -> {
            if (mRunnable != null) {
                mRunnable.run();
            } else {
                // A dialog restored by the system has lost its runnable; it opens the settings
                // page the runnable opens.
                SettingsCompat.manageDrawOverlays(requireActivity());
            }
            // Allows the dismissal even if the activity's state has already been saved.
            dismissAllowingStateLoss();
        });
        view.findViewById(R.id.close).setOnClickListener(v -> dismiss());
        view.findViewById(com.download.ytb.start.R.id.check_box).setOnClickListener(v -> {
            // The selected state is the stored value: each click flips it, writes the new value,
            // true or false, under the never-ask key, and sets the matching colour.
            v.setSelected(!v.isSelected());
            MMKVUtils.putBoolean("mmkv_key_never_ask_for_float_permission", v.isSelected());
            ((TextView)v).setTextColor(v.isSelected() ? 0xFFAA00FF : 0xFF757475);
        });
        view.findViewById(com.download.ytb.start.R.id.check_box).setVisibility(isForce ? View.VISIBLE : View.GONE);
    }
}
