/*
 * Shows ordinary downloads and torrent tasks together as one newest-first list in a RecyclerView.
 * It sends taps, long presses and popup-menu actions on the cards to playback, sharing, renaming,
 * hiding, deletion and pause or resume. Ordinary downloads arrive through a LiveData on the
 * activity-scoped MyFileViewModel, and torrents through an RxJava stream from MainViewModel that
 * is subscribed in onStart and cleared in onStop. Each source refreshes its own cached list and
 * then rebuilds the merged list from both caches. The adapter's click and finish callbacks are
 * installed in onResume and removed in onPause. Selection lives in selectedList and is pushed to
 * the view model and adapter together.
 */
package com.download.ytb.myfile.download;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.syrenor.base.util.InputMethodManagerUtil;
import com.syrenor.dao.gen.DownloadItemData;
import com.syrenor.spn.BrowserUtil;
import com.syrenor.spn.download.DownloadFileFacade;
import com.syrenor.spn.download.ui.DownloadParam;
import com.syrenor.spn.download.ui.utils.DownloadUtil;
import com.syrenor.spn.music.MusicCtrlHelper;
import com.syrenor.spn.music.MusicUtils;
import com.syrenor.spn.ui.ToastUtil;
import com.bumptech.glide.Glide;
import com.common.unit.AgencyUtils;
import com.common.unit.FlurryUtil;
import com.common.unit.StorageUtils;
import com.download.ytb.details.VideoDetailsActiv;
import com.download.ytb.home.saver.manager.StatusSaverDataManager;
import com.download.ytb.myfile.MyFileUtils;
import com.download.ytb.myfile.download.viewmodel.DownloadCardAdapter;
import com.download.ytb.myfile.download.viewmodel.DownloadViewModelFactory;
import com.download.ytb.myfile.download.viewmodel.MyFileViewModel;
import com.download.ytb.share.ShareUtils;
import com.download.ytb.start.YtbApplication;
import com.download.ytb.start.databinding.FragmentDownloadBinding;
import com.download.ytb.utils.InjectorUtils;
import com.download.ytb.utils.ResourceUtils;
import com.download.ytb.view.DeleteFileDialog;
import com.download.ytb.view.password.NotFileDialog;
import com.download.ytb.web.WebViewActivity;
import com.google.android.material.textfield.TextInputEditText;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pridevex.libretorrent.core.model.data.TorrentInfo;
import org.pridevex.libretorrent.ui.main.MainViewModel;
import org.pridevex.libretorrent.ui.main.MsgMainViewModel;
import org.pridevex.libretorrent.ui.main.TorrentListItem;

import us.zaltemex.common.utils.ThreadPool;
import us.zaltemex.common.utils.UIController;

/**
 * Keeps two cached source lists and one shared selection list; every emission from either source
 * builds a fresh merged list instead of editing the adapter's contents in place.
 */
public class DownloadFragment extends Fragment {

    private static final String TAG = DownloadFragment.class.getSimpleName();
    private FragmentDownloadBinding binding;
    /**
     * Items checked in edit mode; the same instance is handed to viewModel.selectedList and to the
     * adapter, so it is mutated in place and re-posted after every change.
     */
    private List<DownloadItemData> selectedList = new ArrayList<>();
    /**
     * Last list delivered by getDownload, kept so that a torrent emission can rebuild the merged
     * list without waiting for a new download emission.
     */
    private List<DownloadItemData> mDownloadItemList = new ArrayList<>();
    /**
     * Last torrent list from observeTorrents, kept for the same re-merge when ordinary downloads
     * change.
     */
    private List<DownloadItemData> mTorrentItemList = new ArrayList<>();
    private DownloadCardAdapter downloadCardAdapter;
    /**
     * Mirrors viewModel.isEditMode; while true, thumbnail taps on unfinished items neither open
     * torrent details nor start play-while-downloading.
     */
    private boolean isEditMode = false;
    /**
     * True only between onResume and onPause; the select-all observer ignores values delivered
     * outside that window.
     */
    private boolean isResume = false;
    /**
     * False while the list is dragged or settling, and from a tap on a card's edit button until
     * its popup menu is dismissed. While false, an emission still switches the empty-state
     * visibility but skips the adapter update, and that skipped update is not replayed; the next
     * emission brings the list up to date.
     */
    private boolean refreshUI = true;
    /**
     * Set once the engine-start signal has been acted on; until then, each non-empty torrent list
     * triggers subscribeNeedStartEngine.
     */
    private boolean hasStart = false;

    private MyFileViewModel viewModel;
    private MainViewModel mainViewModel;
    private MsgMainViewModel msgViewModel;

    /**
     * Holds the torrent subscriptions; onStop calls clear rather than dispose, so the same
     * container accepts new subscriptions on the next onStart.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Help pages opened in WebViewActivity by the two buttons on the help card, passed through the
     * "URL" extra.
     */
    private final String URL_DOWNLOAD_MOVIE = "https://resv2.browser-help.example/apph5/download4.html#/downone";
    private final String URL_DOWNLOAD_FACEBOOK = "https://resv2.browser-help.example/apph5/download4.html#/downtwo";
    /**
     * Set in onAttach and nulled in onDetach; help-card clicks, the delete dialog and media scans
     * all read it, so they rely on the fragment still being attached.
     */
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_download, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new adapter is created for each view, so the listeners set in onResume always target
        // the adapter of the current view.
        downloadCardAdapter = new DownloadCardAdapter(getContext());

        binding.downloadRc.setAdapter(downloadCardAdapter);
        binding.downloadRc.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Moving the list pauses Glide image loads and blocks adapter refreshes, so that
                // cards are not rebound mid-fling. Idle resumes both, and the next data emission
                // then refreshes the cards.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        Glide.with(YtbApplication.getApp()).resumeRequests();
                        refreshUI = true;
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Glide.with(YtbApplication.getApp()).pauseRequests();
                        refreshUI = false;
                        break;
                }
            }
        });

        initDownloadHelpCard(binding.downloadHelper);

        // With change animations off, progress updates rebind a card in place instead of
        // crossfading it on every tick.
        setChangeAnimFalse(binding.downloadRc);

        DownloadViewModelFactory factory = InjectorUtils.provideDownloadViewModelFactory(getContext());
        // Both providers use the activity as owner, so these view model instances are shared with
        // anything else scoped to the same activity.
        viewModel = new ViewModelProvider(requireActivity(),factory).get(MyFileViewModel.class);
        ViewModelProvider provider = new ViewModelProvider(requireActivity());
        mainViewModel = provider.get(MainViewModel.class);
        msgViewModel = provider.get(MsgMainViewModel.class);

        // Refreshes the download cache and merges it after the torrent cache before sorting by
        // start time. An empty merged list shows the no-file layout instead of the list.
        viewModel.getDownload().observe(getViewLifecycleOwner(), list -> {
            // synchronizedList only wraps the delivered list; the addAll into mDownloadItemList
            // copies its elements into the fragment's own cache.
            List<DownloadItemData> snaList = Collections.synchronizedList(list);
            mDownloadItemList.clear();
            mDownloadItemList.addAll(snaList);
            List<DownloadItemData> mergeList = new ArrayList<>();
            mergeList.addAll(mTorrentItemList);
            mergeList.addAll(mDownloadItemList);
            sortDownloadsItem(mergeList);

            if (mergeList.size() == 0) {
                binding.noFileLayout.setVisibility(View.VISIBLE);
                binding.downloadRc.setVisibility(View.GONE);
            } else {
                binding.downloadRc.setVisibility(View.VISIBLE);
                binding.noFileLayout.setVisibility(View.GONE);

                // Returning here leaves the visibility change in place but skips both the shared
                // audio list and the adapter update.
                if (!refreshUI) return;
                MusicCtrlHelper.INSTANCE.updateMyFileDownloadAudios(mergeList);
                downloadCardAdapter.updateDownloadItems(mergeList, selectedList);
            }
        });
        // Leaving edit mode clears and publishes the selection. Entering it keeps the current
        // selection, which lets a long press start edit mode with its item already checked.
        viewModel.isEditMode.observe(getViewLifecycleOwner(), isEdit -> {
            isEditMode = isEdit;
            if (!isEdit) {
                selectedList.clear();
                viewModel.selectedList.setValue(selectedList);
                downloadCardAdapter.updateSelectedList(selectedList);
            }
            downloadCardAdapter.updateEditMode(isEdit);
        });
        // True replaces the selection with everything the adapter currently shows; false leaves it
        // empty. Either way the result is published to the view model and the adapter.
        viewModel.isSelectAll.observe(getViewLifecycleOwner(), selectAll -> {
            if (!isResume) return;
            selectedList.clear();
            if (selectAll) {
                selectedList.addAll(downloadCardAdapter.getDownloadList());
            } else {
                // Adding an empty list adds nothing, so this branch just keeps the cleared
                // selection.
                selectedList.addAll(new ArrayList<>());
            }
            viewModel.selectedList.setValue(selectedList);
            downloadCardAdapter.updateSelectedList(selectedList);
        });
    }

    private void setResume(boolean resume) {
        isResume = resume;
    }

    /**
     * Opens a rename dialog prefilled with the title minus its suffix and validates the typed name
     * on save. It then builds the full file name, rejects a name already taken in the parent
     * folder, and hands the rename to the view model.
     */
    private void showRenameDialog(DownloadItemData downloadItemData) {
        // A one-element array lets the anonymous TextWatcher write, and the save lambda read, one
        // value from an effectively final local. It starts as the full title with its suffix, and
        // because the watcher is added after setText, it keeps that value until the user edits the
        // field.
        final String[] newName = {downloadItemData.getTitle()};

        Dialog mBottomSheetDialog = new Dialog(getActivity(), R.style.dialog);
        mBottomSheetDialog.setCancelable(false);
        View inflate = getLayoutInflater().inflate(R.layout.dialog_rename, null);
        mBottomSheetDialog.setContentView(inflate);

        TextInputEditText editFiled = inflate.findViewById(R.id.rename_edit_filed);
        TextView cancelView = inflate.findViewById(R.id.rename_cancel);
        TextView saveView = inflate.findViewById(R.id.rename_save);
        ImageView clear = inflate.findViewById(R.id.clear_name);

        editFiled.setText(MyFileUtils.getFileTitleNoSuffix(newName[0]));
        editFiled.selectAll();
        editFiled.requestFocus();

        editFiled.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                newName[0] = String.valueOf(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Clearing fires onTextChanged with an empty string, so saving straight afterwards stops
        // at the empty-name check.
        clear.setOnClickListener(v -> editFiled.setText(""));

        cancelView.setOnClickListener(v -> {
            InputMethodManagerUtil.hideKeyboard(editFiled);
            mBottomSheetDialog.cancel();
        });

        // The checks run in the order empty, length, then characters; the first failure shows its
        // toast and leaves the dialog open for another try.
        saveView.setOnClickListener(v -> {
            String newTitle = newName[0];
            // 检查名字是否有效
            if (MyFileUtils.isEmptyFileName(newTitle)) {
                Toast.makeText(getActivity(), R.string.rename_failed_400, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!MyFileUtils.isValidLength(newTitle)) {
                Toast.makeText(getActivity(), R.string.rename_failed_403, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!MyFileUtils.isValidFileName(newTitle)) {
                Toast.makeText(getActivity(), R.string.rename_failed_402, Toast.LENGTH_SHORT).show();
                return;
            }

            String newFileName;
            if (!newTitle.equals(downloadItemData.getTitle())) {
                newFileName = newTitle + MyFileUtils.getFileSuffix(downloadItemData.getTitle());
            } else {
                // The unedited title stays as it is; any typed name gets the original suffix, so
                // "clip.v2" typed over a ".mp4" file becomes "clip.v2.mp4".
                newFileName = newTitle;
            }

            // 检查新名是否重复
            String newFilePath = downloadItemData.getParentFolder() + File.separator + newFileName;
            if (MyFileUtils.isExistsFileName(newFilePath)) {
                Toast.makeText(getActivity(), R.string.rename_failed_401, Toast.LENGTH_SHORT).show();
                return;
            }
            // 进行重命名
            viewModel.renameFileData(downloadItemData, newFileName, result -> {
                // The rename result may arrive off the main thread, so the toast is posted to the
                // main looper.
                new Handler(Looper.getMainLooper()).post(() -> {
                    switch (result) {
                        case 401:
                            Toast.makeText(getActivity(), R.string.rename_failed_401,
                                    Toast.LENGTH_SHORT).show();
                            break;
                        case 400:
                            Toast.makeText(getActivity(), R.string.rename_failed_400,
                                    Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(getActivity(), R.string.rename_success,
                                    Toast.LENGTH_SHORT).show();
                            break;
                    }
                });
                // The callback must return a value, so null is returned once the toast is posted.
                return null;
            });
            // The dialog closes as soon as the request is handed off, without waiting for the
            // result; the outcome appears only as the later toast.
            InputMethodManagerUtil.hideKeyboard(editFiled);
            mBottomSheetDialog.dismiss();
        });

        Window window = mBottomSheetDialog.getWindow();
        if (window != null) {
            // Asks for the soft keyboard to appear with the dialog, since the field already has
            // focus and its text selected.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        mBottomSheetDialog.show();
    }

    private void setChangeAnimFalse(RecyclerView mRecyclerView) {
        DefaultItemAnimator itemAnimator = (DefaultItemAnimator) mRecyclerView.getItemAnimator();
        if (itemAnimator != null) {
            itemAnimator.setSupportsChangeAnimations(false);
        }
    }

    /**
     * Returns an empty list before the view, and with it the adapter, has been created.
     */
    public List<DownloadItemData> getDownloadingItemList() {
        if (downloadCardAdapter != null) {
            return downloadCardAdapter.getDownloadingItems();
        }
        return new ArrayList<>();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribed on every start and cleared on every stop, so torrent updates flow only while
        // the fragment is started.
        subscribeTorrents();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Order matters: the resume flag and the card listeners are in place before the query
        // below can deliver fresh data.
        setResume(true);
        setOnChildChangeListener(true);
        setOnDateFinished(true);
        // Asks the shared facade for a fresh query of the Download tab each time the fragment
        // resumes.
        DownloadFileFacade.Companion.instance().queryData(DownloadFileFacade.TabType.Download.INSTANCE);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removing the listeners means card taps and finish events are not handled while the
        // fragment is paused.
        setResume(false);
        setOnChildChangeListener(false);
        setOnDateFinished(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // clear disposes the torrent and engine subscriptions but keeps the container usable for
        // the next onStart.
        disposables.clear();
    }

    /**
     * On the serial thread pool, collects the files MyFileUtils reports for the given path and
     * asks StorageUtils to scan each one, so tasks run in submission order and off the main
     * thread.
     */
    private void scanBTFile(final String mediaPath) {
        ThreadPool.serialExecute(() -> {
            List<String> btFileList = MyFileUtils.getBTFileList(mediaPath);
            for (String video : btFileList) {
                StorageUtils.scanFile(mContext, video);
            }
        });
    }

    /**
     * Handles the finish of torrent items only; other finished items are ignored. After logging
     * the event, a finished path that is a single file is converted into an ordinary download
     * record. Any other path toggles the torrent's pause state and has its contained files
     * scanned.
     */
    private void setOnDateFinished(boolean needed) {
        if (downloadCardAdapter == null) return;
        if (needed) {
            downloadCardAdapter.setOnDateFinishedListener(data -> {
                if (data instanceof TorrentInfo) {
                    Map<String, String> params = new HashMap<>();
                    TorrentInfo info = (TorrentInfo) data;
                    params.put("source", info.from);
                    try {
                        // A failure reading the magnet is only printed; the event is still logged
                        // without the url key.
                        params.put("url", ((TorrentInfo) data).getMagnet());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    FlurryUtil.logEvent("dl_p2p_download_finish", params);

                    File mediaFile = new File(data.getFileAbsName());
                    // isFile is true only for an existing regular file, so a folder or a missing
                    // path takes the else branch.
                    if (mediaFile.isFile()) {
                        List<String> removeBTIds = new ArrayList<>();
                        removeBTIds.add(info.getTorrentId());
                        //删除BT
                        mainViewModel.deleteTorrents(removeBTIds, false);
                        //更新数据库
                        DownloadParam downloadParam = new DownloadParam()
                                .setUrl(data.getUrl())
                                .setFileName(mediaFile.getName())
                                .setShowConfirmDialog(true)
                                .setSource("bt")
                                .setCaller("torrent")
                                .setSrcUrl("")
                                .setFileSize(mediaFile.length());
                        DownloadFileFacade.Companion.instance().insertItem(downloadParam);
                        StorageUtils.scanFile(mContext, data.getFileAbsName());
                    } else {
                        //暂停/恢复下载
                        mainViewModel.pauseResumeTorrent(info.getTorrentId());
                        //扫描BT文件
                        scanBTFile(data.getFileAbsName());
                    }
                }
            });
        } else {
            downloadCardAdapter.setOnDateFinishedListener(null);
        }
    }

    public void setOnChildChangeListener(boolean needed) {
        if (downloadCardAdapter == null) return;
        if (needed) {
            // Installs the card callbacks: popup-menu actions, selection changes, taps and long
            // presses.
            downloadCardAdapter.setOnChildChangeListener(new OnRcChildChangeListener() {
                @Override
                public void onItemMenuClick(PopupMenu popMenu, DownloadItemData downloadItemData) {
                    // The listener returns false for every item, including the ones it has
                    // handled.
                    popMenu.setOnMenuItemClickListener(item -> {
                        switch (item.getItemId()) {
                            case R.id.rename:
                                showRenameDialog(downloadItemData);
                                reportFlurry(downloadItemData, "dl_FileList_rename_click");
                                break;
                            case R.id.add_to_play_list:
                                FlurryUtil.logEvent("dl_FileList_playlist_add_click", "from", "downloads");
                                // Only video files can go to the playlist; torrent items use
                                // addLocalToPlaylist and others use addToPlaylist.
                                if (!DownloadUtil.INSTANCE.isVideo(downloadItemData.getFileAbsName())) {
                                    Toast.makeText(getActivity(), "非视频，添加失败。", Toast.LENGTH_SHORT).show();
                                    return false;
                                }
                                if (downloadItemData instanceof TorrentInfo) {
                                    viewModel.addLocalToPlaylist(downloadItemData);
                                } else {
                                    viewModel.addToPlaylist(downloadItemData);
                                }
                                Toast.makeText(getActivity(), R.string.added_to_playlist, Toast.LENGTH_SHORT).show();
                                break;
                            case R.id.share_file:
                                ShareUtils.getInstance().shareLocal(getActivity(), DownloadFragment.this, downloadItemData);
                                break;
                            case R.id.add_to_private:
                                viewModel.addToHide(downloadItemData);
                                // A hidden torrent also loses its torrent task, keeping its files,
                                // and its card is hidden in the adapter right away.
                                if (downloadItemData instanceof TorrentInfo) {
                                    List<String> removeBTIds = new ArrayList<>();
                                    removeBTIds.add(((TorrentInfo) downloadItemData).getTorrentId());
                                    mainViewModel.deleteTorrents(removeBTIds, false);
                                    downloadItemData.setPrivateStatus(true);
                                    downloadCardAdapter.hideItem(downloadItemData);
                                }
                                break;
                            case R.id.open_with:
                                actionPlay(downloadItemData);
                                break;
                            case R.id.go_to_website:
                                reportFlurry(downloadItemData, "dl_FileList_goWeb_click");
                                String srcUrl = downloadItemData.getSrcUrl();
                                if (srcUrl.startsWith("https://www.youtube.com/watch?v=")) {
                                    String id = srcUrl.substring(srcUrl.lastIndexOf("watch?v=") + "watch?v=".length()).split("&")[0];
                                    MusicCtrlHelper.INSTANCE.updateMusic(MusicCtrlHelper.INSTANCE.getMyFileDownloadAudios());
                                    VideoDetailsActiv.startMe(getActivity(), null, null, id, "", downloadItemData.getCover(), "");
                                } else {
                                    // 推送浏览器网页
                                    BrowserUtil.INSTANCE.openPageInBrowser(YtbApplication.getApp(), srcUrl);
                                }
                                break;
                            case R.id.delete_file:
                                reportFlurry(downloadItemData, "dl_FileList_deletefile_click");
                                // The ternary covers the whole condition, so the value is true
                                // only for a finished item (progress 1000 or status Succeeded)
                                // that is not a torrent and is a video. A completed MP4 download
                                // gives true, while an unfinished one or a finished torrent gives
                                // false.
                                boolean hasAddToPrivate = (downloadItemData.getProgress() != 1000 &&
                                        !downloadItemData.getStatus().equals(DownloadItemData.Status.Succeeded.INSTANCE)) ||
                                        (downloadItemData instanceof TorrentInfo) ||
                                        !DownloadUtil.INSTANCE.isVideo(downloadItemData.getFileAbsName()) ? false : true;//同记录作判断，true则显示
                                DeleteFileDialog dialog = new DeleteFileDialog(mContext, hasAddToPrivate);
                                // Choosing delete flags the status-saver data for a full update,
                                // then removes the torrent with its files and data, or has the
                                // view model delete the file and record. The other choice hides
                                // the item and confirms with a toast.
                                dialog.setOnClickListener(isDeleteFile -> {
                                    if (isDeleteFile) {
                                        StatusSaverDataManager.getInstance().setAllUpdate(true);
                                        if (downloadItemData instanceof TorrentInfo) {
                                            List<String> removeBTIds = new ArrayList<>();
                                            removeBTIds.add(((TorrentInfo) downloadItemData).getTorrentId());
                                            //删除torrent、文件、下载数据
                                            mainViewModel.deleteTorrents(removeBTIds, true);
                                        } else {
                                            //删除 文件和下载数据
                                            viewModel.deleteFile(downloadItemData);
                                        }
                                    } else {
                                        viewModel.addToHide(downloadItemData);
                                        Toast.makeText(getContext(), ResourceUtils.readStrResToStr(R.string.add_to_private_toast), Toast.LENGTH_SHORT).show();
                                    }
                                });
                                dialog.show();
                        }
                        return false;
                    });

                    // Pairs with the download_edit tap in onViewClick, which turned refreshing off
                    // while the menu was open.
                    popMenu.setOnDismissListener(v -> refreshUI = true);
                }

                @Override
                public void onItemSelectedChange(boolean isSelected, DownloadItemData downloadItemData) {
                    if (isSelected) {
                        if (!selectedList.contains(downloadItemData))
                            selectedList.add(downloadItemData);
                    } else {
                        selectedList.remove(downloadItemData);
                    }
                    viewModel.selectedList.setValue(selectedList);
                    if (selectedList.size() == mDownloadItemList.size()+mTorrentItemList.size()) {
                        viewModel.selectAllStatus.setValue(true);
                    }
                    if (selectedList.size() == (mDownloadItemList.size()+mTorrentItemList.size()-1)) {
                        viewModel.selectAllStatus.setValue(false);
                    }
                }

                @Override
                public void onViewClick(View view, DownloadItemData downloadItemData) {
                    if (view.getId() == R.id.download_edit) {
                        refreshUI = false;
                    }
                    if (view.getId() == R.id.download_root) {
                        reportFlurry(downloadItemData, "dl_FileList_video_play");
                    }
                    if (!downloadItemData.getStatus().equals(DownloadItemData.Status.Succeeded.INSTANCE) && downloadItemData.getProgress() != 1000) {
                        // 点击跟编辑下载暂停下载
                        if (view.getId() == R.id.download_root || view.getId() == R.id.download_action) {
                            List<DownloadItemData> downloadItemDataList = Collections.singletonList(downloadItemData);
                            if (downloadItemData instanceof TorrentInfo) {
                                //暂停/恢复下载
                                mainViewModel.pauseResumeTorrent(((TorrentInfo) downloadItemData).getTorrentId());
                            } else {
                                // Running is paused; any other unfinished status is resumed.
                                if (downloadItemData.getStatus().equals(DownloadItemData.Status.Running.INSTANCE)) {
                                    // 暂停下载
                                    viewModel.pauseDownloading(downloadItemDataList);
                                } else {
                                    // 恢复下载
                                    viewModel.resumeDownloading(downloadItemDataList);
                                }
                            }
                        }
                        // 这里处理边下边播的功能
                        if (view.getId() == R.id.video_thumb) {
                            // Play-while-downloading only applies outside edit mode, to a video
                            // that is not a group task and whose partial file already exists on
                            // disk.
                            if (downloadItemData instanceof TorrentInfo && !isEditMode) {
                                msgViewModel.torrentDetailsOpened(((TorrentInfo) downloadItemData).getTorrentId());
                            } else if (DownloadUtil.INSTANCE.isVideo(downloadItemData.getFileAbsName()) && !downloadItemData.isGroupTask() && !isEditMode) {
                                if (new File(downloadItemData.getFileAbsName()).exists()) {
                                    MusicCtrlHelper.INSTANCE.updateMusic(MusicCtrlHelper.INSTANCE.getMyFileDownloadAudios());
                                    VideoDetailsActiv.playDownLocalVideo(getActivity(), downloadItemData, true);
                                    FlurryUtil.logEvent("dl_play_while_downloading");
                                }
                            }
                        }
                        return;
                    }
                    // 点击 和 外跳按钮可以播放对应的视频
                    if (view.getId() == R.id.download_root) {
                        File file = new File(downloadItemData.getFileAbsName());
                        // A record whose file is gone offers a dialog whose confirm button deletes
                        // the record.
                        if (!file.exists()) {
                            NotFileDialog dialog = new NotFileDialog(view.getContext());
                            dialog.setOnConfirmClickListener(() -> viewModel.deleteFile(downloadItemData));
                            dialog.show();
                            return;
                        }
                        // Finished items are opened by kind, checked in this order: torrent
                        // details, video player, music player, torrent import, then any other app.
                        if (downloadItemData instanceof TorrentInfo) {
                            msgViewModel.torrentDetailsOpened(((TorrentInfo) downloadItemData).getTorrentId());
                        } else if (DownloadUtil.INSTANCE.isVideo(downloadItemData.getFileAbsName())) {
                            if (new File(downloadItemData.getFileAbsName()).exists()) {
                                playSupportVideo(downloadItemData);
                            }
                        } else if (DownloadUtil.INSTANCE.isMusic(downloadItemData.getFileAbsName())) {
                            MusicCtrlHelper.INSTANCE.updateMusic(MusicCtrlHelper.INSTANCE.getMyFileDownloadAudios());
                            MusicUtils.startMusicPlayer(getContext(), downloadItemData.getTitle(), 0L, downloadItemData.getCover(), new File(downloadItemData
                                    .getFileAbsName()).getAbsolutePath(),
                                    "", true, "musicList", true);
                        } else if (DownloadUtil.INSTANCE.isTorrent(downloadItemData.getFileAbsName())) {
                            openTorrentFile(downloadItemData);
                        } else {
                            actionPlay(downloadItemData);
                        }
                    }
                    if (view.getId() == R.id.download_action) {
                        // Only magnet-sourced torrents share anything, a link built from the BT id
                        // such as "magnet:?xt=urn:btih:" followed by the id; a torrent added from
                        // a file shares nothing, but the event is still logged.
                        if (downloadItemData instanceof TorrentInfo) {
                            TorrentInfo torrentInfo = (TorrentInfo) downloadItemData;
                            if (torrentInfo.getFromMagnet()) {
                                String magnet = String.format("magnet:?xt=urn:btih:%s", downloadItemData.getBtId());
                                ShareUtils.getInstance().detailsShareUrl(getActivity(), magnet);
                            }
                        } else {
                            ShareUtils.getInstance().shareLocal(getActivity(), DownloadFragment.this, downloadItemData);
                        }
                        reportFlurry(downloadItemData, "dl_FileList_share");
                    }
                }

                @Override
                public void onViewLongClick(View view, DownloadItemData downloadItemData) {
                    // A long press always restarts the selection with just this item, published
                    // before edit mode turns on, so the edit-mode observer keeps it checked.
                    selectedList.clear();
                    selectedList.add(downloadItemData);
                    viewModel.selectedList.setValue(selectedList);
                    downloadCardAdapter.updateSelectedList(selectedList);
                    viewModel.isEditMode.setValue(true);
                }
            });
        } else {
            downloadCardAdapter.setOnChildChangeListener(null);
        }
    }

    /**
     * Imports a downloaded .torrent file as a new task: the file URI comes from MyFileUtils and
     * goes to AgencyUtils with the "seed-download" tag. It returns without action when the
     * fragment is detached, and any failure is only printed.
     */
    public void openTorrentFile(DownloadItemData downloadItemData) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        //添加到BT
        try {
            File mediaFile = new File(downloadItemData.getFileAbsName());
            Uri torrentUri = MyFileUtils.getFileUri(activity, mediaFile);
            AgencyUtils.addTorrentTask(activity, torrentUri, "seed-download");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 用其他应用打开文件
    private void actionPlay(DownloadItemData download) {
        // Android N and later need a FileProvider content URI under the app's provider authority,
        // and older versions take a plain file URI. The MIME type comes from MimeTypeMap for the
        // format MyFileUtils reads from the title. An unknown extension gives a null type, which
        // makes startPlay fail inside its try and show the unable-to-open toast.
        File downLocalFile = new File(download.getFileAbsName());
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(YtbApplication.getContext(),
                    "browser.privatebrowser.webbrowser.videodownloader.fileprovider",
                    downLocalFile);
        } else {
            uri = Uri.fromFile(downLocalFile);
        }
        String mimeType = MyFileUtils.getFileFormat(download.getTitle());
        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(mimeType);
        startPlay(mimeType, uri);
    }

    /**
     * Logs the URI's suffix from its last "." (".../a.mp4" gives ".mp4"); a URI without a dot
     * makes substring throw, which the inner catch absorbs so the launch still happens. The
     * activity is started from the application context, which requires FLAG_ACTIVITY_NEW_TASK, and
     * the read grant lets the receiving app open a content URI. Returns false only when the launch
     * or its setup throws.
     */
    private boolean startPlay(String mimeType, Uri uri) {
        boolean success = true;
        try {
            try {
                String uriStr = uri.toString();
                FlurryUtil.logEvent("dl_open_with_another_app", "suffix", uriStr.substring(uriStr.lastIndexOf(".")));
            } catch (Exception e) {
                e.printStackTrace();
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, mimeType.toLowerCase());
            YtbApplication.getContext().startActivity(intent);
        } catch (Exception e2) {
            ToastUtil.show(YtbApplication.getContext(),
                    ResourceUtils.readStrResToStr(R.string.unable_to_open_selected_file));
            success = false;
        }
        return success;
    }

    /**
     * Reads rotation and size off the main thread to pick the preferred orientation, then opens
     * the player on the UI thread. For rotation 90 or 270 width and height are swapped. So
     * 1920x1080 at rotation 0 gives landscape, 1080x1920 at 0 gives portrait, and 1920x1080 at 90
     * gives portrait. A square frame counts as landscape.
     */
    private void playSupportVideo(DownloadItemData item) {
        ThreadPool.execute(new Runnable() {

            // Kept as a field of the Runnable so the UI lambda can read the value run computed,
            // and stays true when metadata cannot be read or parsed.
            boolean hope_landscape = true;

            @Override
            public void run() {
                try {
                    MediaMetadataRetriever mr = new MediaMetadataRetriever();
                    mr.setDataSource(item.getFileAbsName());
                    String rotationStr = mr
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    String widthStr = mr
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    String heightStr = mr
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    if ("90".equals(rotationStr) || "270".equals(rotationStr)) {
                        hope_landscape = Integer.parseInt(widthStr) > Integer.parseInt(heightStr) ? false
                                : true;
                    } else {
                        hope_landscape = Integer.parseInt(widthStr) < Integer.parseInt(heightStr) ? false
                                : true;
                    }
                    mr.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Unreadable metadata only loses the orientation hint; the video still opens.
                UIController.getInstance().runOnUI(() -> {
                    MusicCtrlHelper.INSTANCE.updateMusic(MusicCtrlHelper.INSTANCE.getMyFileDownloadAudios());
                    VideoDetailsActiv.playDownLocalVideo(getActivity(), item, hope_landscape);
                    FlurryUtil.logEvent("dl_play_while_downloading");
                });

            }
        });
    }

    /**
     * Classifies the file by the first match in the order video, music, image, otherwise "others",
     * and logs the event with that type and a fixed "from" of "downloads".
     */
    private void reportFlurry(DownloadItemData downloadItemData, String event) {
        String type = DownloadUtil.INSTANCE.isVideo(downloadItemData.getFileAbsName()) ? "video" :
                (DownloadUtil.INSTANCE.isMusic(downloadItemData.getFileAbsName()) ? "music" :
                        (DownloadUtil.INSTANCE.isImage(downloadItemData.getFileAbsName()) ? "picture" : "others"));
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("from", "downloads");
        FlurryUtil.logEvent(event, params);
    }

    private void subscribeTorrents() {
        disposables.add(observeTorrents());
    }

    /**
     * On the io scheduler, each full torrent list is filtered and sorted with MainViewModel's own
     * rules and wrapped as TorrentListItem. The result then moves to the main thread to be merged
     * with the download cache. The later start-time sort decides the final order; Collections.sort
     * is stable, so items with equal start times keep the torrent-first merge order.
     */
    private Disposable observeTorrents() {
        return mainViewModel
                .observeAllTorrentsInfo()
                .subscribeOn(Schedulers.io())
                .flatMapSingle(list ->
                        Flowable.fromIterable(list)
                                .filter(mainViewModel.getFilter())
                                .map(TorrentListItem::new)
                                .sorted(mainViewModel.getSorting())
                                .toList())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                            if (!hasStart && list.size() > 0) {
                                subscribeNeedStartEngine();
                            }
                            mTorrentItemList.clear();
                            mTorrentItemList.addAll(list);
                            List<DownloadItemData> mergeList = new ArrayList<>();
                            mergeList.addAll(mTorrentItemList);
                            mergeList.addAll(mDownloadItemList);
                            sortDownloadsItem(mergeList);

                            if (mergeList.size() == 0) {
                                binding.noFileLayout.setVisibility(View.VISIBLE);
                                binding.downloadRc.setVisibility(View.GONE);
                            } else {
                                binding.downloadRc.setVisibility(View.VISIBLE);
                                binding.noFileLayout.setVisibility(View.GONE);

                                if (!refreshUI) return;
                                MusicCtrlHelper.INSTANCE.updateMyFileDownloadAudios(mergeList);
                                downloadCardAdapter.updateDownloadItems(mergeList, selectedList);
                            }
                        },
                        e -> Log.e(TAG, "Getting torrent info list error: " + Log.getStackTraceString(e)));
    }

    /**
     * Only true values start the engine, and the subscriber runs on the io scheduler because there
     * is no observeOn.
     */
    private void subscribeNeedStartEngine() {
        disposables.add(mainViewModel.observeNeedStartEngine()
                .subscribeOn(Schedulers.io())
                .filter(needToStart -> needToStart)
                .subscribe(needToStart -> {
                    mainViewModel.startEngine();
                    hasStart = true;
                }));
    }

    /**
     * Sorts newest first by start time: with start times 100 and 200, Long.compare(200, 100) is
     * positive, so the 200 item goes first. Null entries or a failing getter compare as equal and
     * keep their relative order. An empty or null list returns at once.
     */
    private synchronized void sortDownloadsItem(List<DownloadItemData> mergeList) {
        if (mergeList == null || mergeList.size() == 0)
            return;
        Collections.sort(mergeList, (o1, o2) -> {
            if (o1 != null && o2 != null) {
                try {
                    return Long.compare(o2.getStartDownloadTime(), o1.getStartDownloadTime());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return 0;
        });
    }

    /**
     * Each button on the help card opens WebViewActivity with its page in the "URL" extra, started
     * from mContext, so the fragment must still be attached when the button is clicked.
     */
    private void initDownloadHelpCard(View view) {
        view.findViewById(R.id.download_movies_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("URL", URL_DOWNLOAD_MOVIE);
                mContext.startActivity(intent);
            }
        });
        view.findViewById(R.id.go_to_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("URL", URL_DOWNLOAD_FACEBOOK);
                mContext.startActivity(intent);
            }
        });
    }
}
