package com.download.ytb.myfile.download.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.syrenor.dao.gen.DownloadItemData;
import com.syrenor.spn.download.DownloadFileFacade;
import com.syrenor.spn.music.AudioBean;
import com.syrenor.spn.music.VideoBean;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * State shared by my files' tabs (edit mode, selection, sort orders, the scanned local files) and
 * the operations on their rows, done by the download database.
 */
public class MyFileViewModel extends ViewModel {

    /**
     * Edit mode and select-all start false. The other LiveData values stay null until a tab sets
     * them.
     */
    public final MutableLiveData<Boolean> isEditMode = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> isSelectAll = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> selectAllStatus = new MutableLiveData<>(false);
    public final MutableLiveData<List<DownloadItemData>> selectedList = new MutableLiveData<>();
    public final MutableLiveData<String> videoSortType = new MutableLiveData<>();
    public final MutableLiveData<String> audioSortType = new MutableLiveData<>();
    public final MutableLiveData<List<VideoBean>> videoTabItems = new MutableLiveData<>();
    public final MutableLiveData<List<AudioBean>> audioTabItems = new MutableLiveData<>();

    private final DownloadRepository repository;

    public MyFileViewModel(DownloadRepository repository) {
        this.repository = repository;
    }

    private DownloadFileFacade facade() {
        return repository.getFacade();
    }

    public LiveData<List<DownloadItemData>> getDownload() {
        return facade().getDownloadItems();
    }

    /**
     * Returned straight from the facade; this view model keeps no copy.
     */
    public LiveData<List<DownloadItemData>> getPlayList() {
        return facade().getPlayListItems();
    }

    public void pauseDownloading(List<DownloadItemData> items) {
        facade().pauseDownloading(items);
    }

    public void resumeDownloading(List<DownloadItemData> items) {
        facade().resumeDownloading(items);
    }

    /** A row of the download database joins the playlist. */
    public void addToPlaylist(DownloadItemData item) {
        // Changes the flag on an existing database row. For a local file that has no row, use
        // addLocalToPlaylist.
        facade().changeDownloadItemPlaylistStatus(item, true);
    }

    /** A local file (not downloaded here) joins the playlist. */
    public void addLocalToPlaylist(DownloadItemData item) {
        facade().addSpecialDownloadItemToPlaylist(item);
    }

    public void removeFromPlaylist(DownloadItemData item) {
        facade().changeDownloadItemPlaylistStatus(item, false);
    }

    public void deleteFile(DownloadItemData item) {
        facade().deleteDownloadItem(item);
    }

    /** Moves the file into the private folder; a local file gets its row first. */
    public void addToHide(DownloadItemData item) {
        // A null id means the file has no row in the download database yet.
        if (item.getId() == null) {
            facade().addSpecialDownloadItemToPrivate(item);
        } else {
            facade().changeDownloadItemPrivateStatus(item, true);
        }
    }

    public void sortBy(DownloadFileFacade.TabType tabType, DownloadFileFacade.OrderType orderType) {
        // Only asks the facade to query. Nothing is returned here.
        facade().queryData(tabType, orderType);
    }

    /** callback gets the facade's result code (400/401 failures). */
    public void renameFileData(DownloadItemData item, String newName, Function1<Integer, Unit> callback) {
        facade().renameDownloadItem(item, newName, callback);
    }
}
