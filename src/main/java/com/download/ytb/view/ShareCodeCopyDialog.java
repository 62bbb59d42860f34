/*
 * Shows a dialog whose only wired control is a confirm button that dismisses it.
 */
package com.download.ytb.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import browser.privatebrowser.webbrowser.videodownloader.R;

public class ShareCodeCopyDialog extends Dialog {

    public ShareCodeCopyDialog(Context context) {
        // Without an explicit theme, the action-sheet style is applied.
        this(context, R.style.ActionSheetDialogStyle);
    }

    public ShareCodeCopyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_share_code_copy);
        // Taps outside the window are ignored, so the confirm button is the on-screen way to close
        // it.
        setCanceledOnTouchOutside(false);
        TextView confirmBtn = (TextView) findViewById(com.download.ytb.start.R.id.share_code_copy_confirm);
        confirmBtn.setOnClickListener(view -> dismiss());
    }
}
