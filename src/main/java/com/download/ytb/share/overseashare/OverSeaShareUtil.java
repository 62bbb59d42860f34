/*
 * Shares a link, image or video to one specific target package by starting an ACTION_SEND chooser,
 * and reports the outcome through OverSeaShareListener with a numeric failure code. For a file, it
 * first looks up the media store row whose DATA column equals the file's absolute path to get a
 * content uri, and inserts a new row only when none is found. Each public share routine checks
 * that the target package is installed, validates the bean according to its shareEnum, and then
 * builds the intent. currentEnum is written at the start of a share call and tags every callback
 * from that call.
 */
package com.download.ytb.share.overseashare;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import java.io.File;

public class OverSeaShareUtil {

    /**
     * Target set by the most recent share call and passed to each listener callback; it is
     * overwritten before the install check, so one instance always reports the share that ran
     * last.
     */
    private OverSeaShareTypeEnum currentEnum;

    /**
     * Adds a media store video row pointing at videoPath and returns the content uri the resolver
     * gives back; a null context returns null without touching the resolver. The share routines
     * call it only after queryUriForVideo finds no row.
     */
    public Uri insertVideo(Context context, String videoPath) {
        if (context == null) return null;
        // register the file in the media database so it can be shared by content uri
        ContentValues values = new ContentValues(4);
        // video data record date
        values.put(MediaStore.Video.Media.DATE_ADDED, System
                .currentTimeMillis()
                / 1000);
        // DATE_ADDED above is stored in seconds, so 5000 ms from currentTimeMillis divided by 1000
        // gives 5; DATA holds the absolute path that getVideoId later matches on.
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/*");
        values.put(MediaStore.Video.Media.DATA, videoPath);
        return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Image counterpart of insertVideo; returns whatever uri the resolver's insert gives back for
     * the new row.
     */
    private Uri insertImage(Context context, String imagePath) {
        // register the file in the media database so it can be shared by content uri
        ContentValues values = new ContentValues(4);
        values.put(MediaStore.Images.Media.DATE_ADDED, System
                .currentTimeMillis()
                / 1000);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
        values.put(MediaStore.Images.Media.DATA, imagePath);

        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Turns the media store id for videoFile into a content uri by appending it to the external
     * video collection, so id 42 yields that collection uri followed by /42; it returns null when
     * getVideoId reports -1.
     */
    public Uri queryUriForVideo(Activity activity, File videoFile) {
        int videoId = getVideoId(activity, videoFile);
        if (videoId == -1) return null;
        return Uri.withAppendedPath(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + videoId);
    }

    /**
     * Image counterpart of queryUriForVideo, built on getImageId.
     */
    private Uri queryUriForImage(Activity activity, File imageFile) {
        int pictureId = getImageId(activity, imageFile);
        if (pictureId == -1) return null;
        return Uri.withAppendedPath(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + pictureId);
    }

    /**
     * Returns the _ID of the media store row whose DATA column equals the file's absolute path, or
     * -1 when the cursor is null or has no rows.
     */
    private int getVideoId(Activity activity, File file) {
        String[] projection = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.DISPLAY_NAME
        };
        // managedQuery hands the cursor's lifecycle to the activity, so it is not closed here; the
        // path is bound as a selection argument instead of being joined into the SQL.
        Cursor cursor = activity.managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Video.Media.DATA + "=?", new String[]{file.getAbsolutePath()}, null);
        if (cursor == null) return -1;
        int videoId = -1;
        // When several rows share the path, the loop keeps overwriting the result, so the last row
        // wins; matches with ids 7 and then 9 return 9.
        if (cursor.moveToFirst()) {
            do {
                videoId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
            } while (cursor.moveToNext());
        }
        return videoId;
    }

    /**
     * Same lookup as getVideoId, run against the external images collection.
     */
    private int getImageId(Activity activity, File file) {
        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.DISPLAY_NAME
        };
        Cursor cursor = activity.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.DATA + "=?", new String[]{file.getAbsolutePath()}, null);
        if (cursor == null) return -1;
        int imageId = -1;
        if (cursor.moveToFirst()) {
            do {
                imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            } while (cursor.moveToNext());
        }
        return imageId;
    }

    /**
     * Delegates using the fragment's host activity; for a detached fragment that activity is null,
     * and the call returns without any callback.
     */
    public void shareToWhatsApp(Fragment fragment, OverSeaShareBean shareBean, OverSeaShareListener shareListener) {
        shareToWhatsApp(fragment.getActivity(), shareBean, shareListener);
    }

    /**
     * Checks that the hard-coded package is installed (code 18) and that the bean and its
     * shareEnum are set (17), then branches on shareEnum. Success is reported as soon as the
     * chooser starts, not when the target app finishes. An exception while building or starting
     * the intent reports 16 with its message. OVERSEA_SHARE_MEDIA matches no branch and produces
     * no callback.
     */
    public void shareToWhatsApp(Activity activity, OverSeaShareBean shareBean, OverSeaShareListener shareListener) {
        currentEnum = OverSeaShareTypeEnum.TYPE_WHATSAPP;
        // currentEnum is already set at this point, yet a null activity returns with no callback.
        if (activity == null) return;
        if (!isAppInstalled(activity, "com.whatsapp")) {
            if (shareListener != null)
                shareListener.onFail(currentEnum, 18);
            return;
        }
        if (shareBean == null || shareBean.shareEnum == null) {
            if (shareListener != null)
                shareListener.onFail(currentEnum, 17);
            return;
        }
        // A link share needs a non-empty url, which becomes the text extra; a missing url reuses
        // code 17.
        if (shareBean.shareEnum.equals(OverSeaShareEnum.OVERSEA_SHARE_LINE)) {
            if (shareBean.url == null || shareBean.url.isEmpty()) {
                if (shareListener != null)
                    shareListener.onFail(currentEnum, 17);
                return;
            }
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/*");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBean.url);
                shareIntent.setPackage("com.whatsapp");
                // createChooser still shows a chooser even though setPackage limits the targets to
                // one package.
                activity.startActivity(Intent.createChooser(shareIntent, "Share to"));
                if (shareListener != null)
                    shareListener.onSuccess(currentEnum);
            } catch (Exception e) {
                e.printStackTrace();
                if (shareListener != null)
                    shareListener.onFail(currentEnum, 16, e.getMessage());
            }
        } else if (shareBean.shareEnum.equals(OverSeaShareEnum.OVERSEA_SHARE_IMAGE)) {
            // The image and video branches report 32 for a missing or empty path and 33 for a path
            // whose file does not exist.
            if (shareBean.imagePath == null || shareBean.imagePath.isEmpty()) {
                if (shareListener != null)
                    shareListener.onFail(currentEnum, 32);
                return;
            }
            File imageFile = new File(shareBean.imagePath);
            if (!imageFile.exists()) {
                if (shareListener != null)
                    shareListener.onFail(currentEnum, 33);
                return;
            }
            try {
                // Reuses an existing media store row for the file so that repeated shares do not
                // add duplicate rows; a new row is inserted only when the lookup returns null.
                Uri imageFileUri = queryUriForImage(activity, imageFile);
                if (imageFileUri == null)
                    imageFileUri = insertImage(activity, shareBean.imagePath);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                // The description is sent as a text extra beside the stream only when it is
                // non-empty.
                if (shareBean.contentDescription != null && !shareBean.contentDescription.isEmpty())
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareBean.contentDescription);
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageFileUri);
                shareIntent.setPackage("com.whatsapp");
                // Request code 111 comes back to the activity's onActivityResult; nothing in this
                // class reads it.
                activity.startActivityForResult(Intent.createChooser(shareIntent, "Share to"), 111);
                if (shareListener != null)
                    shareListener.onSuccess(currentEnum);
            } catch (Exception e) {
                e.printStackTrace();
                if (shareListener != null)
                    shareListener.onFail(currentEnum, 16, e.getMessage());
            }
        } else if (shareBean.shareEnum.equals(OverSeaShareEnum.OVERSEA_SHARE_VIDEO)) {
            if (shareBean.videoPath == null || shareBean.videoPath.isEmpty()) {
                if (shareListener != null)
                    shareListener.onFail(currentEnum, 32);
                return;
            }
            File videoFile = new File(shareBean.videoPath);
            if (!videoFile.exists()) {
                if (shareListener != null)
                    shareListener.onFail(currentEnum, 33);
                return;
            }
            try {
                // Same query-then-insert order as the image branch, run against the video
                // collection.
                Uri videoFileUri = queryUriForVideo(activity, videoFile);
                if (videoFileUri == null)
                    videoFileUri = insertVideo(activity, shareBean.videoPath);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                if (shareBean.contentDescription != null && !shareBean.contentDescription.isEmpty())
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareBean.contentDescription);
                shareIntent.putExtra(Intent.EXTRA_STREAM, videoFileUri);
                shareIntent.setPackage("com.whatsapp");
                activity.startActivityForResult(Intent.createChooser(shareIntent, "Share to"), 111);
                if (shareListener != null)
                    shareListener.onSuccess(currentEnum);
            } catch (Exception e) {
                e.printStackTrace();
                if (shareListener != null)
                    shareListener.onFail(currentEnum, 16, e.getMessage());
            }
        }
    }

    /**
     * Fragment-based share to another hard-coded package, using the same codes: 18 not installed,
     * 17 missing bean, shareEnum or url, 32 missing path, 33 absent file, 16 exception. A null
     * fragment returns before currentEnum is set and with no callback, and OVERSEA_SHARE_MEDIA
     * matches no branch.
     */
    public void shareToInstagram(Fragment fragment, OverSeaShareBean shareBean, OverSeaShareListener shareListener) {
        if (fragment == null) return;
        currentEnum = OverSeaShareTypeEnum.TYPE_INSTAGRAM;
        // fragment.getContext() is null when the fragment is detached; isAppInstalled treats that
        // as not installed, so the listener then receives 18.
        if (!isAppInstalled(fragment.getContext(), "com.instagram.android")) {
            if (shareListener != null)
                shareListener.onFail(currentEnum, 18);
            return;
        }
        if (fragment == null) {
            if (shareListener != null)
                shareListener.onFail(currentEnum, 16);
            return;
        }
        if (shareBean == null || shareBean.shareEnum == null) {
            if (shareListener != null)
                shareListener.onFail(currentEnum, 17);
            return;
        }
        if (shareBean.shareEnum.equals(OverSeaShareEnum.OVERSEA_SHARE_LINE)) {
            if (shareBean.url == null || shareBean.url.isEmpty()) {
                if (shareListener != null)
                    shareListener.onFail(currentEnum, 17);
                return;
            }
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/*");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBean.url);
                shareIntent.setPackage("com.instagram.android");
                fragment.startActivity(Intent.createChooser(shareIntent, "Share to"));
                if (shareListener != null)
                    shareListener.onSuccess(currentEnum);
            } catch (Exception e) {
                e.printStackTrace();
                if (shareListener != null)
                    shareListener.onFail(currentEnum, 16, e.getMessage());
            }
        } else if (shareBean.shareEnum.equals(OverSeaShareEnum.OVERSEA_SHARE_IMAGE)) {
            // Only the first entry of imagePathList is shared, and the other entries are ignored;
            // the list must be non-null and non-empty and its first path non-empty, or the call
            // reports 32.
            if (shareBean.imagePathList == null || shareBean.imagePathList.size() < 1 || shareBean.imagePathList.get(0) == null || shareBean.imagePathList.get(0).isEmpty()) {
                if (shareListener != null)
                    shareListener.onFail(currentEnum, 32);
                return;
            }

            File imageFile = new File(shareBean.imagePathList.get(0));
            if (!imageFile.exists()) {
                if (shareListener != null)
                    shareListener.onFail(currentEnum, 33);
                return;
            }
            try {
                // The lookup needs the host activity for managedQuery, while insertion needs only
                // a context.
                Uri imageFileUri = queryUriForImage(fragment.getActivity(), imageFile);
                if (imageFileUri == null)
                    imageFileUri = insertImage(fragment.getContext(), shareBean.imagePathList.get(0));
                // No description text is attached here, unlike the activity-based image branch.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageFileUri);
                shareIntent.setPackage("com.instagram.android");
                // Starting from the fragment routes the 111 result to the fragment's own
                // onActivityResult.
                fragment.startActivityForResult(Intent.createChooser(shareIntent, "Share to"), 111);
                if (shareListener != null)
                    shareListener.onSuccess(currentEnum);
            } catch (Exception e) {
                e.printStackTrace();
                if (shareListener != null)
                    shareListener.onFail(currentEnum, 16, e.getMessage());
            }
        } else if (shareBean.shareEnum.equals(OverSeaShareEnum.OVERSEA_SHARE_VIDEO)) {
            // Only a null path is checked here; an empty path goes on to the existence check
            // below.
            if (shareBean.videoPath == null) {
                if (shareListener != null)
                    shareListener.onFail(currentEnum, 32);
                return;
            }
            File videoFile = new File(shareBean.videoPath);
            if (!videoFile.exists()) {
                if (shareListener != null)
                    shareListener.onFail(currentEnum, 33);
                return;
            }
            try {
                Uri videoFileUri = queryUriForVideo(fragment.getActivity(), videoFile);
                if (videoFileUri == null)
                    videoFileUri = insertVideo(fragment.getContext(), shareBean.videoPath);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, videoFileUri);
                shareIntent.setPackage("com.instagram.android");
                fragment.startActivityForResult(Intent.createChooser(shareIntent, "Share to"), 111);
                if (shareListener != null)
                    shareListener.onSuccess(currentEnum);
            } catch (Exception e) {
                e.printStackTrace();
                if (shareListener != null)
                    shareListener.onFail(currentEnum, 16, e.getMessage());
            }
        }
    }

    /**
     * Asks the package manager for the package; getPackageInfo throws NameNotFoundException when
     * the package is absent, which is caught and turned into false. A null context also gives
     * false.
     */
    public boolean isAppInstalled(Context context, String packageName) {
        if (context == null) return false;
        final PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
