/*
 * Shows a one-button dialog whose confirm text runs an optional callback and then closes the
 * dialog; the listener field is read at tap time, so it can be set any time before the tap.
 */
package com.download.ytb.view.password;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import browser.privatebrowser.webbrowser.videodownloader.R;

/**
 * 忘记密码的继续弹窗
 */
public class ForgotPassDialog extends Dialog {
    private OnConfirmClickListener mOnConfirmClickListener;

    public ForgotPassDialog(Context context) {
        super(context);
    }

    public void setOnConfirmClickListener(OnConfirmClickListener onConfirmClickListener) {
        this.mOnConfirmClickListener = onConfirmClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_forgot_pass);
        // Tapping outside does not close the dialog, so the confirm text or the back key is the
        // way out.
        setCanceledOnTouchOutside(false);
        TextView textView = findViewById(com.download.ytb.start.R.id.forgot_pass_confirm);
        // The callback runs before dismiss; with no listener the tap only closes the dialog.
        textView.setOnClickListener(v -> {
           if (mOnConfirmClickListener != null) {
               mOnConfirmClickListener.onConfirm();
           }
           dismiss();
        });
    }

    public interface OnConfirmClickListener {
        void onConfirm();
    }
}
