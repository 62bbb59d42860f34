package com.download.ytb.details.floating;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

/**
 * The permission to draw the floating player over other apps.
 */
public class PermissionHelper {

    public static boolean isPopupEnabled(Context context) {
        // Below Android 6 the manifest grants the permission, so it counts as granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static void showPopupEnablementToast(Context context) {
        Toast.makeText(context, com.syrenor.videoplayer.R.string.floating_popup_permission, Toast.LENGTH_LONG).show();
    }

    /**
     * Whether the permission is still granted, asked again while the floating player runs.
     */
    public static boolean checkPopupEnabled(Context context) {
        // Same test as isPopupEnabled; the user can revoke the permission while the player is
        // showing.
        return isPopupEnabled(context);
    }
}
