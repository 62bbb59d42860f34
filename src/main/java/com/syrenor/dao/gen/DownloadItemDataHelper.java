package com.syrenor.dao.gen;

import com.liulishuo.okdownload.DownloadTask;

/**
 * Hook through which the app hands the DAO module what only it knows: the default download
 * folder and how to tell video items, look up downloaded names and build a download task
 * (set up by MainApplication.initDownloadItemDataMethodHelper).
 */
public class DownloadItemDataHelper {

    public interface DownloadItemDataMethodHelper {
        boolean isVideoType(DownloadItemData downloadItemData);

        boolean queryDownloadedItemsByName(String name);

        DownloadTask buildTask(DownloadItemData downloadItemData);
    }

    private static String spnMainPreferenceDefaultDownloadDir;
    private static DownloadItemDataMethodHelper downloadItemDataMethodHelper;

    public static void setSpnMainPreferenceDefaultDownloadDir(String defaultDownloadDir) {
        spnMainPreferenceDefaultDownloadDir = defaultDownloadDir;
    }

    public static void setDownloadItemDataMethodHelper(DownloadItemDataMethodHelper methodHelper) {
        downloadItemDataMethodHelper = methodHelper;
    }

    public static DownloadItemDataMethodHelper getDownloadItemDataMethodHelper() {
        return downloadItemDataMethodHelper;
    }
}
