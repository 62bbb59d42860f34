package com.syrenor.spn.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.syrenor.base.permissions.PermissionsManager;
import com.syrenor.base.permissions.PermissionsResultAction;

/**
 * Runs an action that writes to shared storage once the storage permission is there. From Android 10
 * on, the app's downloads go through scoped storage, which needs no permission.
 */
public class PermissionUtils {

    public interface PermissionResult {
        void onGranted();

        void onDenied();
    }

    private static final PermissionUtils INSTANCE = new PermissionUtils();

    public static PermissionUtils getInstance() {
        return INSTANCE;
    }

    /** desc says what the permission is for (shown by callers in their own words). */
    public void checkExternalStoragePermission(Context context, final PermissionResult result, String desc) {
        // From Android 10 on, the permission check is skipped and onGranted runs at once without
        // asking the user.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            result.onGranted();
            return;
        }
        // Only an Activity can show the permission request, so any other context counts as a
        // refusal without prompting.
        if (!(context instanceof Activity)) {
            result.onDenied();
            return;
        }
        // Only one permission is asked for, so the denied permission's name is dropped and just
        // onDenied is passed on.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult((Activity) context,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        result.onGranted();
                    }

                    @Override
                    public void onDenied(String permission) {
                        result.onDenied();
                    }
                });
    }
}
