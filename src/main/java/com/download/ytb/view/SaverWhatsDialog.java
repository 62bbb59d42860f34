/*
 * Shows a popup that opens the app named by WHATSAPP_NAME. onCreate inflates the layout, wires a
 * close icon and an open button, then logs a view event tagged with the source passed to the
 * constructor. The open button checks installation through isAppInstalled and either launches the
 * app or shows a toast.
 */
package com.download.ytb.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.common.unit.FlurryUtil;

import java.util.HashMap;

import us.zaltemex.common.app.BaseApp;
import us.zaltemex.common.utils.SystemUtils;

public class SaverWhatsDialog extends Dialog {

    private Context mContext;
    public static String WHATSAPP_NAME = "com.whatsapp";
    private String source;

    public SaverWhatsDialog(Context context, String source) {
        super(context);
        mContext = context;
        this.source = source;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before the content view is set, or the window
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_status_whats);

        ImageView cancelView = findViewById(com.download.ytb.start.R.id.status_whats_cancel);
        TextView openButton = findViewById(com.download.ytb.start.R.id.status_whats_btn);
        cancelView.setOnClickListener(v -> dismiss());
        openButton.setOnClickListener(v -> {
            FlurryUtil.logEvent("how_to_use_popup_click_open_wa");
            if (isAppInstalled(WHATSAPP_NAME)) {
                Intent showPickAppIntent = SystemUtils.startAppByPkgName(WHATSAPP_NAME, mContext, SystemUtils.getResolveInfo(WHATSAPP_NAME));
                // When no launch intent is built nothing starts, yet the dialog is still
                // dismissed.
                if (showPickAppIntent != null) mContext.startActivity(showPickAppIntent);
                dismiss();
            } else {
                // The dialog stays open here so the toast can be read and the cancel icon used.
                Toast.makeText(mContext, mContext.getString(com.syrenor.videoplayer.R.string.main_status_saver_detail_toast), Toast.LENGTH_LONG).show();
            }
        });
        HashMap<String, String> map = new HashMap<>();
        map.put("source", source);
        // Logged each time onCreate runs; a null source goes into the map as a null value.
        FlurryUtil.logEvent("how_to_use_popup_view", map);
    }

    /**
     * Uses the BaseApp context, so no dialog instance is needed; NameNotFoundException leaves
     * packageInfo null and yields false.
     */
    public static boolean isAppInstalled(String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = BaseApp.getApp().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }
}
