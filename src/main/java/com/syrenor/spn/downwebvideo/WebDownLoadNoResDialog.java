/*
 * Shows a centred, full-width dialog built from the dialog_webdown_nores layout. onCreate inflates
 * the layout and sizes the window, then initViews wires the clicks. Tapping the outer root or
 * get_tv dismisses the dialog. The inner content area has its own empty listener, so taps on it do
 * not reach the root.
 */
package com.syrenor.spn.downwebvideo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import browser.privatebrowser.webbrowser.videodownloader.R;

public class WebDownLoadNoResDialog extends Dialog {
    private Context mContext;

    private TextView report_tv;
    private TextView get_tv;

    public WebDownLoadNoResDialog(Context context) {
        // The R.style.dialog theme is passed to the Dialog constructor, so it applies before the
        // window is created.
        super(context, R.style.dialog);
        mContext = context;
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        this.setContentView(R.layout.dialog_webdown_nores);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams wl = window.getAttributes();
        // Full screen width with height fitted to the content; setAttributes is needed to apply
        // the edited params to the window.
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);

        // Runs after setContentView, because findViewById needs the inflated layout.
        initViews();
    }


    private void initViews() {
        // A tap on the outer root, i.e. outside the inner content, closes the dialog.
        findViewById(com.download.ytb.start.R.id.rootview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // 拦截内容区域的点击，避免关闭对话框
        findViewById(com.download.ytb.start.R.id.inner_rootview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        report_tv = findViewById(com.download.ytb.start.R.id.report_tv);
        get_tv = findViewById(com.download.ytb.start.R.id.get_tv);

        report_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        get_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }


}
