/*
 * Shows a notice dialog with the given theme, defaulting to the dialog style. Its confirm text
 * runs an optional callback of the type ForgotPassDialog declares and then closes the dialog.
 */
package com.download.ytb.view.password;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import browser.privatebrowser.webbrowser.videodownloader.R;

/**
 * 密码隐私弹窗
 */
public class PrivacyNoticeDialog extends Dialog {
    private ForgotPassDialog.OnConfirmClickListener mOnConfirmClickListener;

    public PrivacyNoticeDialog(Context context) {
        this(context, R.style.dialog);
    }

    public PrivacyNoticeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setOnConfirmClickListener(ForgotPassDialog.OnConfirmClickListener onConfirmClickListener) {
        this.mOnConfirmClickListener = onConfirmClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy_notice);
        TextView textView = findViewById(com.download.ytb.start.R.id.privacy_notice_confirm);
        // The callback runs before dismiss; a null listener just closes the dialog, and any close
        // other than this tap skips the callback.
        textView.setOnClickListener(v -> {
           if (mOnConfirmClickListener != null) {
               mOnConfirmClickListener.onConfirm();
           }
           dismiss();
        });
    }
}
