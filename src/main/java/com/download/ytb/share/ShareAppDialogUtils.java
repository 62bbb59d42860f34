/*
 * Builds and drives a bottom-anchored share sheet for one activity. The constructor inflates the
 * dialog once and wires the APK/link toggle buttons, the invitation-code views and a grid of share
 * targets. An MMKV flag picks the default layout or the invitation-code layout. The isShareApk
 * flag, flipped by the toggles, is read inside each grid item's Runnable at tap time, so switching
 * mode takes effect without rebuilding the grid. showDialog, isShowing and dismissDialog all
 * tolerate a dialog that was never created.
 */
package com.download.ytb.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.common.unit.Tools;
import com.download.ytb.start.YtbApplication;
import com.download.ytb.utils.ResourceUtils;
import com.download.ytb.view.ShareCodeCopyDialog;

import java.util.ArrayList;
import java.util.List;

import us.zaltemex.common.utils.MMKVUtils;

public class ShareAppDialogUtils implements View.OnClickListener {

    /**
     * Used for the dialog, package lookups and share calls. If it is null or finishing at
     * construction, dialog stays null and every public method does nothing.
     */
    private Activity activity;
    private RecyclerView share_recycler;

    public ShareAppDialogUtils(Activity activity) {
        this.activity = activity;
        initView();
    }

    private Dialog dialog;
    private TextView share_apk;
    private TextView share_line;
    /**
     * Red rounded background given to whichever toggle button is selected; the same instance moves
     * between the two buttons in initBtnUI.
     */
    Drawable redDrawable;

    private RelativeLayout shareDefaultRl; // 默认分享布局
    private RelativeLayout shareInvitationCodeRl; // 邀请码分享布局
    private ImageView shareInvitationCodeImg; // 显示邀请码弹窗 按钮
    private TextView shareInvitationCode; // 显示邀请码
    private TextView shareInvitationCodeCopy; // 复制邀请码按钮

    private ShareCodeCopyDialog shareCodeCopyDialog; // 邀请码弹窗

    private void initView() {

        if (activity == null || activity.isFinishing()) {
            return;
        }

        // The corner radius is 4dp converted to pixels for this activity's display.
        redDrawable = Tools.getCornerDrawable(0xffff0000, Tools.dip2px(activity, 4));

        dialog = new Dialog(activity, R.style.ActionSheetDialogStyle);

        View inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_share_app, null, false);
        dialog.setContentView(inflate);


        share_apk = inflate.findViewById(com.download.ytb.start.R.id.share_apk);
        // share_apk starts highlighted to match isShareApk's default of true. initBtnUI is not
        // called until a toggle is tapped, so share_line's first look comes from the layout.
        share_apk.setBackground(redDrawable);
        share_line = inflate.findViewById(com.download.ytb.start.R.id.share_line);

        shareInvitationCode = inflate.findViewById(com.download.ytb.start.R.id.share_invitation_code);
        shareInvitationCodeCopy = inflate.findViewById(com.download.ytb.start.R.id.share_invitation_code_copy);
        shareInvitationCodeImg = inflate.findViewById(com.download.ytb.start.R.id.share_invitation_code_img);


        share_apk.setOnClickListener(this);
        share_line.setOnClickListener(this);

        shareInvitationCodeCopy.setOnClickListener(this);
        shareInvitationCodeImg.setOnClickListener(this);

        shareDefaultRl = inflate.findViewById(com.download.ytb.start.R.id.share_default_rl);
        shareInvitationCodeRl = inflate.findViewById(com.download.ytb.start.R.id.share_invitation_code_rl);

        // The code text is read only once, here. A code stored after this instance is built is not
        // shown, and an empty code makes the copy button do nothing.
        if (MMKVUtils.getBoolean("mmkv_key_invitation_code_config", false)) {
            shareDefaultRl.setVisibility(View.GONE);
            shareInvitationCodeRl.setVisibility(View.VISIBLE);
            shareInvitationCode.setText(MMKVUtils.getString("mmkv_key_invitation_code", ""));
        } else {
            shareDefaultRl.setVisibility(View.VISIBLE);
            shareInvitationCodeRl.setVisibility(View.GONE);
        }

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = null;
        // With no window, the dialog keeps the gravity and width from its style.
        if (window != null) {
            lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;//布局位于底部
            // Stretches the sheet to the full screen width in pixels.
            lp.width = activity.getResources().getDisplayMetrics().widthPixels;
            window.setAttributes(lp);
        }

        // Assigned before initRecyclerView, which sets the adapter on this view.
        share_recycler = (RecyclerView) inflate.findViewById(com.download.ytb.start.R.id.share_recycler);
        initRecyclerView();
    }

    private void initRecyclerView() {
        ShareDialogRecyclerAdapter adapter = new ShareDialogRecyclerAdapter(activity);
        adapter.setShareDialogItemBeans(initShareItemData());
        share_recycler.setAdapter(adapter);
        // Three columns; the six targets built in initShareItemData fill two rows.
        share_recycler.setLayoutManager(new GridLayoutManager(activity, 3));
    }

    /**
     * true shares the APK, false shares a link/text; read when an item is tapped, not when the
     * grid is built.
     */
    private boolean isShareApk = true;

    /**
     * Each entry pairs an icon, a label and an action. Targeted apps are checked with
     * isAppInstalled first, and a missing one shows a formatted not-installed toast instead. Only
     * the More entry dismisses the dialog; the others leave it open.
     */
    private List<ShareDialogItemBean> initShareItemData() {
        List<ShareDialogItemBean> data = new ArrayList<>();
        data.add(new ShareDialogItemBean(R.drawable.regular_web_icon_whatsapp, ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.share_app_name_whatsapp), new Runnable() {
            @Override
            public void run() {
                if (isAppInstalled("com.whatsapp")) {
                    ShareUtils.getInstance().shareAppoint(activity, "com.whatsapp", "com.whatsapp.ContactPicker", isShareApk);
                } else {
                    // The not-installed template gets the app's display name filled in by
                    // String.format.
                    Toast.makeText(activity, String.format(ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.share_not_app_installed), ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.share_app_name_whatsapp)), Toast.LENGTH_LONG).show();
                }
            }
        }));
        data.add(new ShareDialogItemBean(R.drawable.regular_web_icon_shareit, ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.share_app_name_shareit), new Runnable() {
            @Override
            public void run() {
                if (isAppInstalled("com.lenovo.anyshare.gps")) {
                    ShareUtils.getInstance().shareAppoint(activity, "com.lenovo.anyshare.gps", "com.lenovo.anyshare.activity.ExternalShareActivity", isShareApk);
                } else {
                    Toast.makeText(activity, String.format(ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.share_not_app_installed), ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.share_app_name_shareit)), Toast.LENGTH_LONG).show();
                }
            }
        }));
        data.add(new ShareDialogItemBean(R.drawable.regular_web_icon_xender, ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.share_app_name_xender), new Runnable() {
            @Override
            public void run() {
                if (isAppInstalled("cn.xender")) {
                    ShareUtils.getInstance().shareAppoint(activity, "cn.xender", "cn.xender.ui.activity.SplashActivity", isShareApk);
                } else {
                    Toast.makeText(activity, String.format(ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.share_not_app_installed), ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.share_app_name_xender)), Toast.LENGTH_LONG).show();
                }
            }
        }));
        data.add(new ShareDialogItemBean(R.drawable.icon_bluetooth, "Bluetooth", new Runnable() {
            @Override
            public void run() {
                // Bluetooth has no installed check, so shareAppoint is always called for it.
                ShareUtils.getInstance().shareAppoint(activity, "com.android.bluetooth", "com.android.bluetooth.opp.BluetoothOppLauncherActivity", isShareApk);
            }
        }));
        data.add(new ShareDialogItemBean(R.drawable.icon_mail, ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.share_app_name_mail), new Runnable() {
            @Override
            public void run() {
                if (isAppInstalled("com.google.android.gm")) {
                    ShareUtils.getInstance().shareAppoint(activity, "com.google.android.gm", "com.google.android.gm.ComposeActivityGmailExternal", isShareApk);
                } else {
                    Toast.makeText(activity, String.format(ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.share_not_app_installed), ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.share_app_name_mail)), Toast.LENGTH_LONG).show();
                }
            }
        }));
        data.add(new ShareDialogItemBean(R.drawable.icon_more_horiz, "More", new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                if (isShareApk) {
                    ShareUtils.getInstance().shareAPK(activity);
                } else {
                    // In link mode the shared text depends on Tools.isGoogleVersion(), choosing
                    // between the two share content strings.
                    ShareUtils.getInstance().detailsShareUrl(activity, ResourceUtils.readStrResToStr(Tools.isGoogleVersion() ? com.syrenor.videoplayer.R.string.share_app_content_gp : com.syrenor.videoplayer.R.string.share_app_content));
                }
            }
        }));
        return data;
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package; the catch leaves
     * packageInfo null, so the result is false. Flags of 0 request no extra package details.
     */
    private boolean isAppInstalled(String packagename) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = activity.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    public void showDialog() {
        // The isShowing check keeps repeated calls from re-showing a dialog that is already
        // visible.
        if (dialog != null && !isShowing()) {
            dialog.show();
        }
    }

    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    public void dismissDialog() {
        if (dialog != null && isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The code dialog is created on the first tap and reused after that.
            case com.download.ytb.start.R.id.share_invitation_code_img: { // 邀请码弹窗
                if (shareCodeCopyDialog == null) {
                    shareCodeCopyDialog = new ShareCodeCopyDialog(activity);
                }
                shareCodeCopyDialog.show();
            }
            break;
            case com.download.ytb.start.R.id.share_invitation_code_copy: {
                String str = shareInvitationCode.getText().toString();
                // With an empty code, nothing is copied and no toast is shown.
                if (!TextUtils.isEmpty(str)) {
                    ClipboardManager manager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    manager.setText(str);
                    // The toast uses the application context rather than the activity.
                    Toast.makeText(YtbApplication.getApp(), com.syrenor.videoplayer.R.string.share_code_copy_success_hint, Toast.LENGTH_LONG).show();
                }
            }
            break;
            case com.download.ytb.start.R.id.share_apk:
                // The toggles only set the flag and restyle the buttons; the grid keeps its items,
                // since their Runnables read isShareApk when run.
                isShareApk = true;
                initBtnUI();
                break;
            case com.download.ytb.start.R.id.share_line:
                isShareApk = false;
                initBtnUI();
                break;
            default:
        }
    }

    /**
     * 刷新 “链接分享” 和 “APK分享” 按钮
     */
    private void initBtnUI() {
        // The selected button gets white text on redDrawable, and the other gets red text on the
        // share_line_btn_bg resource.
        if (isShareApk) {
            share_apk.setTextColor(Color.parseColor("#ffffff"));
            share_apk.setBackground(redDrawable);
            share_line.setTextColor(Color.parseColor("#ffff0000"));
            share_line.setBackgroundResource(R.drawable.share_line_btn_bg);
        } else {
            share_line.setTextColor(Color.parseColor("#ffffff"));
            share_line.setBackground(redDrawable);
            share_apk.setTextColor(Color.parseColor("#ffff0000"));
            share_apk.setBackgroundResource(R.drawable.share_line_btn_bg);
        }
    }

}
