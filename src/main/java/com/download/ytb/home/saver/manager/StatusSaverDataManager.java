/*
 * Keeps one process-wide list of status media and refreshes it on a serial background thread. A
 * query clears the list and fills it with WhatsApp hidden videos and pictures from
 * ScanVideoHelper. It sorts them with the add-time comparator, then marks an item as downloaded
 * when the app's own downloaded video or picture list holds an entry with the same display name
 * and byte size. The callback runs on that background thread and receives the shared list itself.
 * The update flags are plain getters and setters that screens use to signal a reload.
 */
package com.download.ytb.home.saver.manager;

import com.syrenor.spn.music.VideoBean;
import com.download.ytb.scan.ScanVideoHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import us.zaltemex.common.app.BaseApp;
import us.zaltemex.common.utils.ThreadPool;

public class StatusSaverDataManager {

    /**
     * Created lazily by getInstance with double-checked locking.
     */
    private static StatusSaverDataManager instance;
    private boolean isQuerying = false;
    private boolean isUpdate = false;
    private boolean isDetailUpdate = false;
    /**
     * This one object is returned by getVideoBeanList and passed to the callback, and each query
     * clears and refills it in place, so every holder of the reference sees the new contents.
     */
    private List<VideoBean> videoBeanList = new ArrayList<>();

    public static StatusSaverDataManager getInstance() {
        if (instance == null) {
            synchronized (StatusSaverDataManager.class) {
                if (instance == null)
                    instance = new StatusSaverDataManager();
            }
        }
        return instance;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean update) {
        isUpdate = update;
    }

    public void setAllUpdate(boolean update) {
        setUpdate(update);
        setDetailUpdate(update);
    }

    public boolean isDetailUpdate() {
        return isDetailUpdate;
    }

    public void setDetailUpdate(boolean detailUpdate) {
        isDetailUpdate = detailUpdate;
    }

    public List<VideoBean> getVideoBeanList() {
        return videoBeanList;
    }

    /**
     * Calls made while a query is running are dropped and their callback never runs; the flag is
     * cleared at the end of the background task. Calling queryVideo directly bypasses this guard.
     */
    public void queryVideoData(DataCallBack dataCallBack) {
        if (isQuerying) {
            return;
        }
        isQuerying = true;
        queryVideo(dataCallBack);
    }

    public void queryVideo(DataCallBack dataCallBack) {
        ThreadPool.serialExecute(() -> {
            // The list is cleared on the worker thread, so readers on other threads can briefly
            // see it empty or partly filled.
            videoBeanList.clear();
            videoBeanList.addAll(ScanVideoHelper.getInstance().getWhatsAppHideList(BaseApp.getApp()));
            videoBeanList.addAll(ScanVideoHelper.getInstance().getWhatsAppPictureHideList(BaseApp.getApp()));
            Collections.sort(videoBeanList, new ScanVideoHelper.MediaAddTimeComparator());
            List<VideoBean> userDownloadWAVideoList = ScanVideoHelper.getInstance().getV2MateVideoList(BaseApp.getApp());
            List<VideoBean> userDownloadWAPictureList = ScanVideoHelper.getInstance().getV2MatePictureList(BaseApp.getApp());
            for (int i = 0; i < videoBeanList.size(); i++) {
                VideoBean videoBean = videoBeanList.get(i);

                for (int j = 0; j < userDownloadWAVideoList.size(); j++) {
                    // A zero size is filled in from File.length, which is 0 for a missing file;
                    // the value is stored back, so later passes of the outer loop reuse it.
                    if (userDownloadWAVideoList.get(j).getSize() == 0) {
                        File file = new File(userDownloadWAVideoList.get(j).getFileAbsName());
                        userDownloadWAVideoList.get(j).setSize(file.length());
                    }
                    // A match needs both the name and the size to be equal: "a.jpg" at 2048 bytes
                    // against "a.jpg" at 2050 bytes is not marked. The loop stops at the first
                    // match.
                    if (videoBean.getDisplayName().equals(userDownloadWAVideoList.get(j).getDisplayName()) && videoBean.getSize() == userDownloadWAVideoList.get(j).getSize()) {
                        videoBeanList.get(i).setDownload(true);
                        break;
                    }
                }
                for (int j = 0; j < userDownloadWAPictureList.size(); j++) {
                    if (userDownloadWAPictureList.get(j).getSize() == 0) {
                        File file = new File(userDownloadWAPictureList.get(j).getFileAbsName());
                        userDownloadWAPictureList.get(j).setSize(file.length());
                    }
                    if (videoBean.getDisplayName().equals(userDownloadWAPictureList.get(j).getDisplayName()) && videoBean.getSize() == userDownloadWAPictureList.get(j).getSize()) {
                        videoBeanList.get(i).setDownload(true);
                        break;
                    }
                }
            }
            // The flag is cleared before the callback, so the callback may start another query.
            isQuerying = false;
            if (dataCallBack != null)
                dataCallBack.getData(videoBeanList);
        });
    }

    public interface DataCallBack {

        void getData(List<VideoBean> videoBeanList);
    }
}
