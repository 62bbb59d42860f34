/*
 * A dialog fragment shown centred on a transparent background at 80% of the screen width and 30%
 * of its height, with cancel and confirm buttons. Confirm calls the stored listener, if any,
 * before dismissing; cancel only dismisses. Showing goes through an added transaction that
 * tolerates saved state, so it can be requested at times when the standard show would fail.
 */
package com.download.ytb.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syrenor.videoplayer.R;

public class LoginTimeoutDialog extends DialogFragment {

    private OnConfirmClickListener mOnConfirmClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set before the dialog is created, which happens after onCreate; the
        // theme supplies the frameless look.
        setStyle(STYLE_NO_FRAME, R.style.DialogFullTransparentAddUp);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is sized here, once the dialog exists and is starting, so these attributes
        // replace the window's defaults.
        Window dialogWindow = getDialog().getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        // A transparent background, so only the layout's own drawing shows around the content.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Sizes come from the full display metrics: on a 1080 by 2400 pixel screen the window is
        // 864 by 720 pixels, and the casts drop any fraction.
        lp.width = (int) (dm.widthPixels * 0.8);
        lp.height = (int) (dm.heightPixels * 0.3);
        dialogWindow.setAttributes(lp);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(browser.privatebrowser.webbrowser.videodownloader.R.layout.dialog_login_timeout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView cancel = view.findViewById(com.download.ytb.start.R.id.login_timeout_cancel);
        TextView confirm = view.findViewById(com.download.ytb.start.R.id.login_timeout_confirm);

        cancel.setOnClickListener(v-> dismiss());
        confirm.setOnClickListener(v-> {
            if(mOnConfirmClickListener != null) {
                mOnConfirmClickListener.onConfirm();
            }
            dismiss();
        });
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Adds the fragment with commitAllowingStateLoss instead of the standard show, so a call
        // made after the activity's state is saved does not throw. Any other exception is printed,
        // and the dialog is then not shown.
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnConfirmClickListener {
        void onConfirm();
    }
}
