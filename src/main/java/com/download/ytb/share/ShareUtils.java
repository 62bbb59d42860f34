package com.download.ytb.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.common.unit.Tools;
import com.download.ytb.app.AppAccessor;
import com.download.ytb.app.AppInfo;
import com.download.ytb.utils.ResourceUtils;

import java.io.File;
import java.util.List;

/**
 * Shares the app itself: its installed APK (through the app's FileProvider) or a text with its link,
 * to one chosen app or through the system chooser.
 */
public class ShareUtils {

    private static final ShareUtils INSTANCE = new ShareUtils();

    public static ShareUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Sends the APK or the link text straight to the given activity of another app.
     */
    public void shareAppoint(Activity activity, String packageName, String activityClass, boolean isShareApk) {
        Intent intent = isShareApk ? apkIntent(activity) : textIntent(appLinkText());
        if (intent == null) {
            return;
        }
        intent.setComponent(new ComponentName(packageName, activityClass));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            e.printStackTrace();
        }
    }

    public void shareAPK(Activity activity) {
        Intent intent = apkIntent(activity);
        if (intent != null) {
            activity.startActivity(Intent.createChooser(intent, null));
        }
    }

    public void detailsShareUrl(Activity activity, String text) {
        activity.startActivity(Intent.createChooser(textIntent(text), null));
    }

    private static String appLinkText() {
        return ResourceUtils.readStrResToStr(Tools.isGoogleVersion() ? com.syrenor.videoplayer.R.string.share_app_content_gp : com.syrenor.videoplayer.R.string.share_app_content);
    }

    private static Intent textIntent(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * Null when the app's own APK cannot be found.
     */
    private static Intent apkIntent(Activity activity) {
        List<AppInfo> apps = AppAccessor.getAppList(activity);
        if (apps == null || apps.isEmpty() || apps.get(0).filePath == null) {
            return null;
        }
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(apps.get(0).filePath));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/vnd.android.package-archive");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
