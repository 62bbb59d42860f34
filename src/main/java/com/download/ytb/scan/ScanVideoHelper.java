/*
 * Builds lists of VideoBean from two kinds of source. getVideoList and getV2MateVideoList read
 * MediaStore video rows. The other three list one folder directly: a status folder under the app
 * path for getWhatsAppHideList and getWhatsAppPictureHideList, and the download folder for
 * getV2MatePictureList. MediaStore rows are mapped the same way in both methods: read columns,
 * filter by path, drop missing files, fill a missing duration from the file itself, drop entries
 * still without one, then sort with the static sort. Folder scans filter by file suffix and fill
 * beans from File metadata. Errors are printed, and callers get whatever was collected.
 */
package com.download.ytb.scan;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;

import com.syrenor.spn.music.VideoBean;
import com.common.unit.StorageUtils;
import com.common.unit.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ScanVideoHelper {
    private static ScanVideoHelper instance;

    /**
     * Lazily creates the shared instance, checking for null again inside the lock so only one
     * instance is made.
     */
    public static ScanVideoHelper getInstance() {
        if (instance == null) {
            synchronized (ScanAudioHelper.class) {
                if (instance == null) {
                    instance = new ScanVideoHelper();
                }
            }
        }
        return instance;
    }
    /**
     * Returns an empty list for a null context, a missing READ_EXTERNAL_STORAGE grant, a query
     * that throws or a null cursor. Otherwise it returns each row that passes the checks below,
     * sorted by SortedMode.
     */
    public List<VideoBean> getVideoList(Context context, String SortedMode) {
        List<VideoBean> videoList = new ArrayList<VideoBean>();
        if (context == null) {
            return videoList;
        }
        if(!Tools.checkPermissionGranted(context,Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return videoList;
        }
        Cursor cursor;
        Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] PROJECTION = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DATE_MODIFIED,
        };
        try {
            ContentResolver contentResolver = context.getContentResolver();
            // There is no selection, so every video row is read. Duration filtering happens per
            // row below, which lets an entry whose stored duration is missing be recovered from
            // the file's own metadata.
            cursor = contentResolver.query(contentUri,
                    PROJECTION,
                    null,
                    null,
                    null);
        }catch (Exception ex) {
            ex.printStackTrace();
            return videoList;
        }
        if (cursor == null) {
            return videoList;
        }
        while (cursor.moveToNext()) {
            VideoBean videoBean = new VideoBean();
            videoBean.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
            String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
            videoBean.setId(id);
            videoBean.setDisplayName(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)));
            videoBean.setSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE)));
            videoBean.setContentUri(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id));
            // DATE_MODIFIED is in seconds; multiplying by 1000 gives milliseconds, so 1000 becomes
            // 1000000.
            videoBean.setLastModified(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED)) * 1000);
//            process file
            try{
                File f = new File(filePath);
                // A path containing ".private" or "/WhatsApp" anywhere is excluded; a path such as
                // "/x/WhatsApp/Media/a.mp4" is skipped.
                if (f.getPath().contains(".private") || f.getPath().contains("/WhatsApp")){
                    continue;
                }
                if (!f.exists()) {
                    continue;
                }
                // When MediaStore has no positive duration, the file's metadata is read instead. A
                // null or non-numeric value makes parseInt throw, the inner catch leaves n at 0,
                // and the check below drops the row.
                if (videoBean.getDuration() <= 0) {
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    mmr.setDataSource(f.getPath());
                    int n = 0;
                    try {
                        n = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    videoBean.setDuration(n);
                    mmr.release();
                }
                // Only entries with a positive duration, from either source, are kept.
                if (videoBean.getDuration() <= 0) {
                    continue;
                }
                videoBean.setParentFolder(f.getParent());
                // The file name is used when MediaStore gives no display name.
                if (videoBean.getDisplayName() == null) {
                    videoBean.setDisplayName(f.getName());
                }
                videoList.add(videoBean);
            }catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        cursor.close();
        // Unknown modes leave the order in which MediaStore returned the rows.
        sort(videoList,SortedMode);
        return videoList;
    }
    /**
     * Same mapping as getVideoList, but keeps only paths that contain "/V2Mate" and not
     * ".private", and sorts by modification time.
     */
    public List<VideoBean> getV2MateVideoList(Context context) {
        List<VideoBean> videoList = new ArrayList<VideoBean>();
        if (context == null) {
            return videoList;
        }
        if(!Tools.checkPermissionGranted(context,Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return videoList;
        }
        Cursor cursor;
        Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] PROJECTION = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DATE_MODIFIED,
        };
        try {
            ContentResolver contentResolver = context.getContentResolver();
            cursor = contentResolver.query(contentUri,
                    PROJECTION,
                    null,
                    null,
                    null);
        }catch (Exception ex) {
            ex.printStackTrace();
            return videoList;
        }
        if (cursor == null) {
            return videoList;
        }
        while (cursor.moveToNext()) {
            VideoBean videoBean = new VideoBean();
            videoBean.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
            String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
            videoBean.setId(id);
            videoBean.setDisplayName(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)));
            videoBean.setSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE)));
            videoBean.setContentUri(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id));
            videoBean.setLastModified(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED)) * 1000);
//            process file
            try{
                File f = new File(filePath);
                // A path like "/x/V2Mate/a.mp4" passes this check, while "/x/Movies/a.mp4" is
                // skipped.
                if (!f.getPath().contains("/V2Mate")) {
                    continue;
                }
                if (f.getPath().contains(".private")){
                    continue;
                }
                if (!f.exists()) {
                    continue;
                }
                // Here a null or unparsable duration throws, and the outer catch skips the row;
                // the retriever is released either way.
                if (videoBean.getDuration() <= 0) {
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    try {
                        mmr.setDataSource(f.getPath());
                        int n = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        videoBean.setDuration(n);
                    } finally {
                        mmr.release();
                    }
                }
                if (videoBean.getDuration() <= 0) {
                    continue;
                }
                videoBean.setParentFolder(f.getParent());
                if (videoBean.getDisplayName() == null) {
                    videoBean.setDisplayName(f.getName());
                }
                videoList.add(videoBean);
            }catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        cursor.close();
        // The mode is fixed to "add_time", so callers always get the newest entries first.
        sort(videoList,"add_time");
        return videoList;
    }

    /**
     * Lists ".mp4" files of any case straight from the ".Statuses" folder under
     * StorageUtils.getAppPath, without MediaStore. The result is not sorted and keeps the
     * listFiles order, which File does not define.
     */
    public List<VideoBean> getWhatsAppHideList(Context context) {
        List<VideoBean> WhatsAppHideList = new ArrayList<VideoBean>();
        String whatsapp_status_folder = StorageUtils.getAppPath(context)+"/WhatsApp/Media/.Statuses";
        File file = new File(whatsapp_status_folder);
        // listFiles returns null when the folder is missing or is not a directory, and that case
        // yields an empty list.
        File[] files = file.listFiles(); // LOAD ALL FILES
        try {
            if (files != null) {
                for (File file1 : files) {
                    // An entry that is gone by the time of this check ends the whole scan,
                    // returning only the entries collected before it.
                    if (!file1.exists()) {
                        return WhatsAppHideList;
                    } else {
                        if (file1.getName().toLowerCase().endsWith(".mp4")) {
                            VideoBean wa = new VideoBean();
                            // The MediaPlayer is prepared only to read the duration and is then
                            // released.
                            MediaPlayer mediaPlayer = new MediaPlayer();
                            // If setDataSource or prepare throws, the finally block still releases
                            // the player. The exception then reaches the outer catch, which ends
                            // the loop, so later files are not scanned.
                            try {
                                mediaPlayer.setDataSource(file1.getPath());
                                mediaPlayer.prepare();
                                wa.setDuration(mediaPlayer.getDuration());
                            } finally {
                                mediaPlayer.release();
                            }
                            // These beans get no id or content URI. File.lastModified is already
                            // in milliseconds, so unlike the MediaStore rows no scaling is
                            // applied.
                            wa.setDisplayName(file1.getName());
                            wa.setSize(file1.length());
                            wa.setLastModified(file1.lastModified());
                            wa.setParentFolder(file1.getParent());
                            WhatsAppHideList.add(wa);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return WhatsAppHideList;
    }

    /**
     * Reads the same status folder as getWhatsAppHideList but keeps names ending in .jpg, .png or
     * .gif after lowercasing, so "A.PNG" matches. Pictures are stored as VideoBean with no
     * duration, and the list is not sorted.
     */
    public List<VideoBean> getWhatsAppPictureHideList(Context context) {
        List<VideoBean> WhatsAppPictureHideList = new ArrayList<VideoBean>();
        String whatsapp_status_folder = StorageUtils.getAppPath(context)+"/WhatsApp/Media/.Statuses";
        File file = new File(whatsapp_status_folder);
        File[] files = file.listFiles(); // LOAD ALL FILES
        try {
            if (files != null) {
                for (File file1 : files) {
                    if (!file1.exists()) {
                        return WhatsAppPictureHideList;
                    } else {
                        String fileName = file1.getName();
                        if (fileName.toLowerCase().endsWith(".jpg")
                                || fileName.toLowerCase().endsWith(".png".toLowerCase())
                                || fileName.toLowerCase().endsWith(".gif".toLowerCase())) {
                            VideoBean wa = new VideoBean();
                            wa.setDisplayName(fileName);
                            wa.setSize(file1.length());
                            wa.setLastModified(file1.lastModified());
                            wa.setParentFolder(file1.getParent());
                            WhatsAppPictureHideList.add(wa);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return WhatsAppPictureHideList;
    }

    public List<VideoBean> getV2MatePictureList(Context context) {
        List<VideoBean> v2MatePictureList = new ArrayList<VideoBean>();
        String downloadFolder = StorageUtils.getDownloadFolder(context);
        File file = new File(downloadFolder);
        // A missing download folder returns an empty list before any listing is tried.
        if (!file.exists()) {
            return v2MatePictureList;
        }
        File[] files = file.listFiles(); // LOAD ALL FILES
        try {
            if (files != null) {
                // Only the top level of the folder is scanned; subfolders are not entered, and the
                // same three image suffixes are matched without regard to case.
                for (File file1 : files) {
                    if (!file1.exists()) {
                        return v2MatePictureList;
                    } else {
                        String fileName = file1.getName();
                        if (fileName.toLowerCase().endsWith(".jpg")
                                || fileName.toLowerCase().endsWith(".png".toLowerCase())
                                || fileName.toLowerCase().endsWith(".gif".toLowerCase())) {
                            VideoBean wa = new VideoBean();
                            wa.setDisplayName(fileName);
                            wa.setSize(file1.length());
                            wa.setLastModified(file1.lastModified());
                            wa.setParentFolder(file1.getParent());
                            v2MatePictureList.add(wa);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return v2MatePictureList;
    }

    /**
     * Orders newest first: 3000 against 5000 returns 1, so the 5000 entry comes first. A null bean
     * compares as equal.
     */
    public static class MediaAddTimeComparator implements Comparator<VideoBean> {
        public int compare(VideoBean file1, VideoBean file2) {
            if (file1 == null || file2 == null) {
                return 0;
            }
            try {
                if (file1.getLastModified() > file2.getLastModified()) {
                    return -1;
                } else if (file1.getLastModified() < file2.getLastModified()) {
                    return 1;
                } else {
                    return 0;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return 0;
        }
    }


    /**
     * Sorts in place for "add_time", "name_a_z" or "name_z_a"; other modes leave the list as it
     * is. A null mode throws inside the try and is only printed.
     */
    public static void sort(List<VideoBean> list, String SortedMode) {
        try {
            if (list != null && list.size() != 0){
                if(SortedMode.equals("add_time")){
                    Collections.sort(list, new MediaAddTimeComparator());
                }
                if(SortedMode.equals("name_a_z")){
                    Collections.sort(list,new MediaNameA2zComparator());
                }
                if(SortedMode.equals("name_z_a")){
                    Collections.sort(list,new MediaNameZ2aComparator());
                }
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Compares lowercased display names, so "apple" precedes "Banana". A null name throws inside
     * the try, and that pair then counts as equal.
     */
    public static class MediaNameA2zComparator implements Comparator<VideoBean> {
        public int compare(VideoBean file1, VideoBean file2) {
            if (file1 == null || file2 == null) {
                return 0;
            }
            try {
                return file1.getDisplayName().toLowerCase().compareTo(file2.getDisplayName().toLowerCase());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return 0;
        }
    }
    /**
     * The arguments are swapped relative to the A to Z comparator, giving Z to A order.
     */
    public static class MediaNameZ2aComparator implements Comparator<VideoBean> {
        public int compare(VideoBean file1, VideoBean file2) {
            if (file1 == null || file2 == null) {
                return 0;
            }
            try {
                return file2.getDisplayName().toLowerCase().compareTo(file1.getDisplayName().toLowerCase());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return 0;
        }
    }
}
