/*
 * Reads audio rows from the external MediaStore and turns each one into an AudioBean. It then
 * sorts the list by a mode string, hands it to MusicCtrlHelper and returns it. getAudioList does
 * the query and per-row filtering, then calls the static sort, which picks one of three
 * comparators. Errors are printed, and the caller gets an empty or partial list instead of an
 * exception.
 */
package com.download.ytb.scan;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.syrenor.spn.music.AudioBean;
import com.syrenor.spn.music.MusicCtrlHelper;
import com.common.unit.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ScanAudioHelper {
    /**
     * volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile ScanAudioHelper mInstance;

    public static ScanAudioHelper getInstance() {
        if (mInstance == null) {
            synchronized (ScanAudioHelper.class) {
                if (mInstance == null) {
                    mInstance = new ScanAudioHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns an empty list for a null context, a missing READ_EXTERNAL_STORAGE grant, a query
     * that throws or a null cursor. Otherwise it returns every row that passes the checks below,
     * in the order given by SortedMode.
     */
    public List<AudioBean> getAudioList(Context context, String SortedMode) {
        List<AudioBean> AudioList = new ArrayList<AudioBean>();
        if (context == null) {
            return AudioList;
        }
        if(!Tools.checkPermissionGranted(context,Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return AudioList;
        }
        Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] PROJECTION = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.DATE_MODIFIED,
        };
        // 9 seconds becomes the string "9000", which is bound into the selection so MediaStore
        // returns only tracks of at least 9000 ms.
        final String minDuration = String.valueOf(TimeUnit.MILLISECONDS.convert(9,
                TimeUnit.SECONDS));
        Cursor cursor;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            cursor = contentResolver.query(contentUri,
                    PROJECTION,
                    MediaStore.Audio.Media.DURATION + " >= ?",
                    new String[]{minDuration},
                    null);
        }catch (Exception ex) {
            ex.printStackTrace();
            return AudioList;
        }
        if (cursor == null) {
            return AudioList;
        }
        try {
            while (cursor.moveToNext()) {
                try {
                    AudioBean AudioBean = new AudioBean();
                    AudioBean.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));
                    // Rows without a positive duration are skipped before any other column is
                    // read.
                    if (AudioBean.getDuration() <= 0) {
                        continue;
                    }
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                    String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    AudioBean.setId(id + "");
                    AudioBean.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)));
                    AudioBean.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)));
                    AudioBean.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE)));
                    AudioBean.setContentUri(ContentUris.withAppendedId(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id));
                    // MediaStore keeps DATE_MODIFIED in seconds; multiplying by 1000 gives
                    // milliseconds, so 1000 becomes 1000000.
                    AudioBean.setLastModified(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED)) * 1000);
                    File f = new File(filePath);
                    // Rows whose file no longer exists on disk are dropped even though MediaStore
                    // still lists them.
                    if (!f.exists()) {
                        continue;
                    }
                    AudioBean.setParentFolder(f.getParent());
                    if (AudioBean.getTitle() == null) {
                        AudioBean.setTitle(f.getName());
                    }
                    AudioList.add(AudioBean);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            cursor.close();
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        // The same list object is sorted in place, passed to MusicCtrlHelper and returned.
        sort(AudioList,SortedMode);
        MusicCtrlHelper.INSTANCE.updateMyFileMusicAudios(AudioList);
        return AudioList;
    }
    /**
     * Sorts in place for "add_time", "name_a_z" or "name_z_a"; any other mode leaves the query
     * order. A null mode throws inside the try, so the list stays unsorted. Null or empty lists
     * are left alone.
     */
    public static void sort(List<AudioBean> list, String SortedMode) {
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
     * Orders newest first: a lastModified of 2000 against 1000 returns -1, so the 2000 entry is
     * placed before the other. A null bean compares as equal.
     */
    public static class MediaAddTimeComparator implements Comparator<AudioBean> {
        public int compare(AudioBean file1, AudioBean file2) {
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
     * Case-insensitive title order, so "apple" comes before "Banana". A null title throws inside
     * the try, and that pair then compares as equal.
     */
    public static class MediaNameA2zComparator implements Comparator<AudioBean> {
        public int compare(AudioBean file1, AudioBean file2) {
            if (file1 == null || file2 == null) {
                return 0;
            }
            try {
                return file1.getTitle().toLowerCase().compareTo(file2.getTitle().toLowerCase());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return 0;
        }
    }
    /**
     * Same comparison with the arguments swapped, which gives Z to A order.
     */
    public static class MediaNameZ2aComparator implements Comparator<AudioBean> {
        public int compare(AudioBean file1, AudioBean file2) {
            if (file1 == null || file2 == null) {
                return 0;
            }
            try {
                return file2.getTitle().toLowerCase().compareTo(file1.getTitle().toLowerCase());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return 0;
        }
    }

}
