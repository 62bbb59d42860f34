/*
 * Shows a two-button prompt: confirm runs an optional callback and then closes, cancel only
 * closes, and touches outside the dialog are ignored.
 */
package com.download.ytb.view.password;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import browser.privatebrowser.webbrowser.videodownloader.R;

/**
 * 无文件提示弹窗
 */
public class NotFileDialog extends Dialog {
    private OnConfirmClickListener mOnConfirmClickListener;

    public NotFileDialog(Context context) {
        super(context);
    }

    public void setOnConfirmClickListener(OnConfirmClickListener onConfirmClickListener) {
        this.mOnConfirmClickListener = onConfirmClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_not_file);
        setCanceledOnTouchOutside(false);
        TextView confirmText = findViewById(com.download.ytb.start.R.id.not_file_confirm);
        TextView cancelText = findViewById(com.download.ytb.start.R.id.not_file_cancel);
        // The listener field is read at tap time, so it may be set any time before the tap; a null
        // listener just dismisses.
        confirmText.setOnClickListener(v -> {
           if (mOnConfirmClickListener != null) {
               mOnConfirmClickListener.onConfirm();
           }
           dismiss();
        });
        // Cancel never calls the listener; it only closes the dialog.
        cancelText.setOnClickListener(v -> dismiss());
    }

    public interface OnConfirmClickListener {
        void onConfirm();
    }
}
