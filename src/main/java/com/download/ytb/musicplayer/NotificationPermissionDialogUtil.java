/*
 * Shows a centered dialog about notification permission, with cancel and confirm buttons and a
 * "don't ask again" checkbox. The constructor builds the dialog; a caller attaches the confirm
 * action with setSureClickListener and then calls showDialog. On every dismissal the inverse of
 * the checkbox is saved under KEY_ASKFOR_NOTIFICATION_NEW, so a checked box stores false. Tapping
 * the row toggles the box, and its change listener swaps the radio drawable and dims or brightens
 * the label.
 */
package com.download.ytb.musicplayer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.download.ytb.start.YtbApplication;

import us.zaltemex.common.utils.SPUtil;

public class NotificationPermissionDialogUtil implements DialogInterface.OnDismissListener {
    private boolean initState;
    private Dialog dialog;
    private TextView sure_btn;
    private CheckBox no_notify_check_box;

    public NotificationPermissionDialogUtil(Context context) {
        initView(context);
    }

    private void initView(Context context) {
        // Only the constructor calls this, so the guard keeps the build to once per object.
        if (initState) return;
        initState = true;
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //填充对话框的布局
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_notification_permission, null);
        //初始化控件
        dialog.setContentView(inflate);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);

        TextView cancel_btn = (TextView) inflate.findViewById(com.download.ytb.start.R.id.cancel_btn);
        sure_btn = (TextView) inflate.findViewById(com.download.ytb.start.R.id.sure_btn);
        // 点击取消按钮
        cancel_btn.setOnClickListener(view -> dismissDialog());
        dialog.setOnDismissListener(this);

        LinearLayout no_notify_layout = (LinearLayout) inflate.findViewById(com.download.ytb.start.R.id.no_notify_layout);
        no_notify_check_box = (CheckBox) inflate.findViewById(com.download.ytb.start.R.id.no_notify_check_box);
        TextView no_notify_tv = (TextView) inflate.findViewById(com.download.ytb.start.R.id.no_notify_tv);
        // The row and checkbox are checked for null, so a layout without them still builds; the
        // save in onDismiss is then skipped.
        if (no_notify_layout != null) {
            no_notify_layout.setOnClickListener(view -> updateNoNotify(no_notify_check_box));
        }
        if (no_notify_check_box != null) {
            no_notify_check_box.setOnCheckedChangeListener((compoundButton, b) -> {
                if (b) {
                    no_notify_check_box.setBackgroundResource(R.drawable.icon_radio_button_checked);
                    no_notify_tv.setAlpha(1f);
                } else {
                    no_notify_check_box.setBackgroundResource(R.drawable.icon_radio_button_unchecked);
                    no_notify_tv.setAlpha(0.5f);
                }
            });
        }
    }

    /**
     * Returns this for chaining, for example new
     * NotificationPermissionDialogUtil(ctx).setSureClickListener(l).showDialog(). The confirm
     * button does not dismiss the dialog itself, so the listener must call dismissDialog if it
     * should close.
     */
    public NotificationPermissionDialogUtil setSureClickListener(View.OnClickListener clickListener) {
        if (sure_btn != null) {
            sure_btn.setOnClickListener(clickListener);
        }
        return this;
    }

    /**
     * 显示弹窗
     */
    public void showDialog() {
        if (dialog != null)
            dialog.show();//显示对话框
    }


    /**
     * 取消弹窗
     */
    public void dismissDialog() {
        if (dialog != null)
            dialog.dismiss();//关闭对话框
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (no_notify_check_box != null) {
            SPUtil.put(YtbApplication.getContext(), "KEY_ASKFOR_NOTIFICATION_NEW", !no_notify_check_box.isChecked());
        }
    }

    private void updateNoNotify(CheckBox no_notify_check_box) {
        // Flipping the checked state fires the change listener, which updates the drawable and
        // label alpha.
        no_notify_check_box.setChecked(!no_notify_check_box.isChecked());
    }
}
