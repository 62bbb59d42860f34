package com.download.ytb.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.common.unit.Tools;
import com.download.ytb.app.AppAccessor;
import com.download.ytb.app.AppInfo;
import com.download.ytb.utils.ResourceUtils;
import com.syrenor.dao.gen.DownloadItemData;

import java.io.File;
import java.util.List;

/**
 * Shares the app itself: its installed APK (through the app's FileProvider) or a text with its link,
 * to one chosen app or through the system chooser; and shares a downloaded or local file.
 */
public class ShareUtils {

    /**
     * Created eagerly and holds no fields; all state lives in the intents built per call.
     */
    private static final ShareUtils INSTANCE = new ShareUtils();

    public static ShareUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Sends the APK or the link text straight to the given activity of another app.
     */
    public void shareAppoint(Activity activity, String packageName, String activityClass, boolean isShareApk) {
        // Null only when the APK cannot be located, and then nothing is sent.
        Intent intent = isShareApk ? apkIntent(activity) : textIntent(appLinkText());
        if (intent == null) {
            return;
        }
        // The explicit component skips the chooser; if that app or activity is missing or refuses
        // the start, the failure is only logged.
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
            // A null title lets the system use its default chooser title.
            activity.startActivity(Intent.createChooser(intent, null));
        }
    }

    public void detailsShareUrl(Activity activity, String text) {
        activity.startActivity(Intent.createChooser(textIntent(text), null));
    }

    public void shareFile(Activity activity, DownloadItemData itemData) {
        shareFile(activity, null, itemData);
    }

    /**
     * Sends the item's file through the system chooser, started from the fragment when one is given.
     */
    public void shareFile(Activity activity, Fragment fragment, DownloadItemData itemData) {
        Intent intent = fileIntent(activity, itemData);
        if (intent == null) {
            return;
        }
        Intent chooser = Intent.createChooser(intent, null);
        // isAdded keeps a detached fragment from starting the chooser, which would throw; the
        // activity is used instead.
        if (fragment != null && fragment.isAdded()) {
            fragment.startActivity(chooser);
        } else {
            activity.startActivity(chooser);
        }
    }

    public void shareLocal(Activity activity, Fragment fragment, DownloadItemData itemData) {
        shareFile(activity, fragment, itemData);
    }

    public void shareVideoToWhatsApp(Activity activity, DownloadItemData itemData) {
        Intent intent = fileIntent(activity, itemData);
        if (intent == null) {
            return;
        }
        // Only WhatsApp can receive this; when it is not installed, the exception is logged and
        // nothing is shown.
        intent.setPackage("com.whatsapp");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The item's file is its folder and title, or, for an item holding only a path, its url. Null when there is no
     * such file.
     */
    private static Intent fileIntent(Activity activity, DownloadItemData itemData) {
        String path = itemData.getParentFolder() != null ? itemData.getFileAbsName() : itemData.getUrl();
        // The file must exist on disk; for a stale record this returns null and callers share
        // nothing.
        if (path == null || !new File(path).exists()) {
            return null;
        }
        // The authority is the package name plus ".fileprovider"; it must match the provider
        // declared in the manifest, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(itemData.getMimeType() != null ? itemData.getMimeType() : "*/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI without a storage permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    private static String appLinkText() {
        // Tools.isGoogleVersion picks which of the two share texts is used.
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
        // Only the first entry of the app list is taken as this app's APK; an empty list or a
        // missing path means no intent.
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
