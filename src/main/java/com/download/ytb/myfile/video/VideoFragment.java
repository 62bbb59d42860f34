/*
 * Shows the device's local videos as a card list, with playback, sharing, renaming, hiding,
 * deleting and multi-select. Videos are scanned on a background serial thread and posted into the
 * activity-scoped MyFileViewModel's videoTabItems. An observer on that LiveData copies the list
 * into videoBeanList, switches between the loading, empty and list views, and feeds
 * VideoCardAdapter and MusicCtrlHelper. Edit mode, select-all and sort order also arrive as
 * ViewModel LiveData, while per-row clicks come back through an OnRcChildChangeListener that is
 * attached only between onResume and onPause. The selection is kept in selectedList and published
 * to viewModel.selectedList after each change.
 */
package com.download.ytb.myfile.video;

import android.app.Dialog;
import android.database.ContentObserver;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.syrenor.base.util.InputMethodManagerUtil;
import com.syrenor.dao.gen.DownloadItemData;
import com.syrenor.spn.BrowserUtil;
import com.syrenor.spn.music.MusicCtrlHelper;
import com.syrenor.spn.music.VideoBean;
import com.bumptech.glide.Glide;
import com.common.unit.FlurryUtil;
import com.download.ytb.details.VideoDetailsActiv;
import com.download.ytb.home.saver.manager.StatusSaverDataManager;
import com.download.ytb.myfile.MyFileUtils;
import com.download.ytb.myfile.download.OnRcChildChangeListener;
import com.download.ytb.myfile.download.viewmodel.DownloadViewModelFactory;
import com.download.ytb.myfile.download.viewmodel.MyFileViewModel;
import com.download.ytb.scan.ScanVideoHelper;
import com.download.ytb.share.ShareUtils;
import com.download.ytb.start.YtbApplication;
import com.download.ytb.start.databinding.FragmentMyFilePlaceHolderBinding;
import com.download.ytb.utils.InjectorUtils;
import com.download.ytb.utils.ResourceUtils;
import com.download.ytb.view.DeleteFileDialog;
import com.download.ytb.view.password.NotFileDialog;
import com.google.android.material.textfield.TextInputEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.zaltemex.common.app.BaseApp;
import us.zaltemex.common.utils.MMKVUtils;
import us.zaltemex.common.utils.ThreadPool;

public class VideoFragment extends Fragment {

    private MyFileViewModel viewModel;
    private FragmentMyFilePlaceHolderBinding binding;
    private VideoCardAdapter<VideoBean> videoCardAdapter;
    private VideoObserver videoObserver;
    /**
     * Set by the background scan so a non-forced queryVideo call can be skipped while one is
     * running.
     */
    private boolean isQuerying = false;
    /**
     * True only between onResume and onPause; the select-all observer acts only while it is true.
     */
    private boolean isResume = false;
    /**
     * Shared view pool handed to the RecyclerView in onViewCreated, so card holders are reused
     * from one pool.
     */
    RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();
    /**
     * Copy of the list last emitted by videoTabItems, used as the total count when deciding
     * select-all status and as the input for re-sorting.
     */
    private List<VideoBean> videoBeanList = new ArrayList<>();
    /**
     * Current multi-selection as DownloadItemData; it is published to viewModel.selectedList after
     * each change.
     */
    private List<DownloadItemData> selectedList = new ArrayList<>();
    /**
     * Copy of the row being renamed with its new title, used to refresh that row right after the
     * rename is requested.
     */
    private DownloadItemData renameBean = new DownloadItemData();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_my_file_place_holder, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The observer's Handler is bound to the main looper, so change callbacks arrive on the UI
        // thread.
        videoObserver = new VideoObserver(new Handler(Looper.getMainLooper()));
        videoCardAdapter = new VideoCardAdapter<>();
        binding.laceholderRcy.setAdapter(videoCardAdapter);
        binding.laceholderRcy.setRecycledViewPool(pool);
        // Image loading is paused while the list is dragged or flinging and resumed once it comes
        // to rest, so thumbnails load only for rows that stay on screen.
        binding.laceholderRcy.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_SETTLING:
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Glide.with(YtbApplication.getApp()).pauseRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        Glide.with(YtbApplication.getApp()).resumeRequests();
                        break;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // Turns off change animations so rows refreshed in place, such as after a rename, are
        // redrawn without a cross-fade.
        setChangeAnimFalse(binding.laceholderRcy);
        DownloadViewModelFactory factory = InjectorUtils.provideDownloadViewModelFactory(getContext());
        // Scoped to the activity rather than this fragment, so the LiveData here is shared with
        // the other fragments of the same activity.
        viewModel = new ViewModelProvider(requireActivity(), factory).get(MyFileViewModel.class);
        // Each emitted scan result replaces videoBeanList. A non-empty list shows the RecyclerView
        // and an empty one shows the no-file layout; both hide the loading view. The list also
        // goes to MusicCtrlHelper, whose video-audio list is passed to updateMusic before playback
        // starts.
        viewModel.videoTabItems.observe(getViewLifecycleOwner(), list -> {
                videoBeanList.clear();
                videoBeanList.addAll(list);
                if (list.size() > 0) {
                    binding.loadingLocalFile.setVisibility(View.GONE);
                    binding.laceholderRcy.setVisibility(View.VISIBLE);
                    binding.noFileLayout.setVisibility(View.GONE);
                } else {
                    binding.loadingLocalFile.setVisibility(View.GONE);
                    binding.noFileLayout.setVisibility(View.VISIBLE);
                    binding.laceholderRcy.setVisibility(View.GONE);
                }
                videoCardAdapter.updateItems(list);
                MusicCtrlHelper.INSTANCE.updateMyFileVideosAudios(list);
        });
        // Leaving edit mode clears the selection and publishes the empty list, so a later edit
        // session starts with nothing selected.
        viewModel.isEditMode.observe(getViewLifecycleOwner(), isEditMode -> {
            if (!isEditMode) {
                selectedList.clear();
                viewModel.selectedList.setValue(selectedList);
            }
            videoCardAdapter.updateEditMode(isEditMode);
        });
        // Because the ViewModel is shared through the activity, only the resumed fragment handles
        // select-all. Each bean gets its index as layout position before conversion, so the
        // DownloadItemData in selectedList carries the row it came from. Clearing select-all
        // publishes an empty selection.
        viewModel.isSelectAll.observe(getViewLifecycleOwner(), isSelectAll -> {
            if (!isResume) {
                return;
            }
            selectedList.clear();
            if (isSelectAll) {
                List<VideoBean> videoBeanList1 = videoCardAdapter.getVideoBeanList();
                if (videoBeanList1 != null && videoBeanList1.size() > 0) {
                    videoCardAdapter.setSelectedListAndUpdate(selectedList);
                    for (int i = 0; i < videoBeanList1.size(); i++) {
                        VideoBean videoBean = videoBeanList1.get(i);
                        videoBean.setLayoutPosition(i);
                        selectedList.add(videoBean.convertToDownloadItemData());
                    }
                    videoCardAdapter.setSelectedListAndUpdate(selectedList);
                }
            } else {
                videoCardAdapter.setSelectedListAndUpdate(selectedList);
            }
            viewModel.selectedList.setValue(selectedList);
        });
        // Re-sorts a copy of the current list with the order saved under video_fragment_sort_type
        // (default add_time) and posts it back through videoTabItems, so the list observer redraws
        // it. When no videos are loaded, the sort is skipped.
        viewModel.videoSortType.observe(getViewLifecycleOwner(), sortType -> {
            List<VideoBean> list = new ArrayList<>(videoBeanList);
            if (!list.isEmpty()) {
                ScanVideoHelper.sort(list, MMKVUtils.getString("video_fragment_sort_type", "add_time"));
                viewModel.videoTabItems.setValue(list);
            }
        });
        // The first scan is forced, ignoring isQuerying. onResume runs next and queues another
        // forced scan on the same serial executor.
        queryVideo(MMKVUtils.getString("video_fragment_sort_type", "add_time"),true);
    }

    public VideoCardAdapter<VideoBean> getVideoCardAdapter() {
        return videoCardAdapter;
    }

    private void setResume(boolean resume) {
        isResume = resume;
    }

    /**
     * Watches MediaStore external video content; it is registered in onResume with descendant URIs
     * included and unregistered in onStop.
     */
    class VideoObserver extends ContentObserver {

        public VideoObserver(@Nullable Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // The one-argument callback forwards to the two-argument overload, so both forms of
            // change notification end up in the same method.
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, @Nullable Uri uri) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set before the listener and the rescan so a select-all emitted on resume is
        // handled by this fragment.
        setResume(true);
        setOnChildChangeListener(true);
        // A forced rescan follows so videos added or removed while the fragment was away show up
        // in the list.
        getContext().getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true,videoObserver);
        queryVideo(MMKVUtils.getString("video_fragment_sort_type", "add_time"),true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaching the row listener means clicks and menu actions are not handled while the
        // fragment is not in front.
        setResume(false);
        setOnChildChangeListener(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        getContext().getContentResolver().unregisterContentObserver(videoObserver);
    }

    //如果没有在查询，就去查询，有查询的回调就忽略这一次的查询请求。
    public void queryVideo(String sortName,boolean forceQuery){
        if(isQuerying&&!forceQuery){
            return;
        }
        // The scan runs on ThreadPool's serial executor, so requests run one after another, and
        // the result goes out with postValue because this is not the main thread.
        ThreadPool.serialExecute(()->{
            isQuerying = true;
            List<VideoBean> list = ScanVideoHelper.getInstance().getVideoList(BaseApp.getApp(),sortName);
            if(viewModel != null && viewModel.videoTabItems!=null){
                viewModel.videoTabItems.postValue(list);
                isQuerying = false;
            }
        });
    }
    public VideoFragment() {
        // Required empty public constructor
    }

    public void setOnChildChangeListener(boolean isOpen) {
        Log.d("VideoFragment","setOnChildChangeListener: "+isOpen);
        // Returns early when called before onViewCreated has created the adapter.
        if (videoCardAdapter == null) {
            return;
        }
        if (isOpen) {
            videoCardAdapter.setOnChildChangeListener(new OnRcChildChangeListener() {
                @Override
                public void onItemMenuClick(@NonNull PopupMenu popupMenu, DownloadItemData downloadItemData) {
                    // Returning false at the end reports each menu click as not consumed.
                    popupMenu.setOnMenuItemClickListener(menuItem -> {
                        switch (menuItem.getItemId()) {
                            case com.download.ytb.start.R.id.rename:
                                showRenameDialog(downloadItemData);
                                reportFlurry("dl_FileList_rename_click");
                                break;
                            case com.download.ytb.start.R.id.share_file:
                                // Sharing uses the same ShareUtils call as the row's share button.
                                ShareUtils.getInstance().shareLocal(getActivity(),VideoFragment.this,downloadItemData);
                                break;
                            case com.download.ytb.start.R.id.go_to_website:
                                BrowserUtil.INSTANCE.openPageInBrowser(YtbApplication.getApp(),downloadItemData.getSrcUrl());
                                break;
                            case com.download.ytb.start.R.id.add_to_play_list:
                                FlurryUtil.logEvent("dl_FileList_playlist_add_click", "from", "videos");
                                viewModel.addLocalToPlaylist(downloadItemData);
                                Toast.makeText(getActivity(), com.syrenor.videoplayer.R.string.added_to_playlist, Toast.LENGTH_SHORT).show();
                                break;
                            case com.download.ytb.start.R.id.add_to_private:
                                // Hiding moves the item to the private area in the ViewModel and
                                // drops its row at the position stored on the item.
                                viewModel.addToHide(downloadItemData);
                                videoCardAdapter.deleteItem(downloadItemData.getChildPosition());
                                break;
                            case com.download.ytb.start.R.id.delete_file:
                                reportFlurry("dl_FileList_deletefile_click");
                                DeleteFileDialog deleteFileDialog = new DeleteFileDialog(getContext(), true);
                                // Confirming deletes the file by its content URI held in
                                // getCaller() and removes the record. Declining hides the item
                                // instead and shows a toast. In both cases the row is removed from
                                // the adapter.
                                deleteFileDialog.setOnClickListener(isDelete -> {
                                    if (isDelete) {
                                        StatusSaverDataManager.getInstance().setAllUpdate(true);
                                        Uri uri = Uri.parse(downloadItemData.getCaller());
                                        MyFileUtils.deleteFileByUri(uri);
                                        viewModel.deleteFile(downloadItemData);
                                    } else {
                                        viewModel.addToHide(downloadItemData);
                                        Toast.makeText(getContext(), ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.add_to_private_toast), Toast.LENGTH_SHORT).show();
                                    }
                                    videoCardAdapter.deleteItem(downloadItemData.getChildPosition());
                                });
                                deleteFileDialog.show();
                                break;
                        }
                        return false;
                    });
                }

                @Override
                public void onItemSelectedChange(boolean selected, DownloadItemData downloadItemData) {
                    if (selected) {
                        // The contains checks keep selectedList free of duplicates and make
                        // repeated deselects harmless.
                        if (!selectedList.contains(downloadItemData)) {
                            selectedList.add(downloadItemData);
                        }
                    } else {
                        if (selectedList.contains(downloadItemData)) {
                            selectedList.remove(downloadItemData);
                        }
                    }
                    viewModel.selectedList.setValue(selectedList);
                    // Select-all status is set true when the selection reaches the full count and
                    // false when it is exactly one short. With 5 videos, checking the fifth sets
                    // true, and unchecking any one of them sets false again. Other counts leave
                    // the status unchanged.
                    if (selectedList.size() == videoBeanList.size()) {
                        viewModel.selectAllStatus.setValue(true);
                    }
                    if (selectedList.size() == videoBeanList.size() - 1) {
                        viewModel.selectAllStatus.setValue(false);
                    }
                }

                @Override
                public void onViewClick(View view, DownloadItemData downloadItemData) {
                    // A tap on the card root plays the video, while a tap on the action view
                    // shares it.
                    if (view.getId() == com.download.ytb.start.R.id.download_root) {
                        //播放
                        reportFlurry("dl_FileList_video_play");
                        String path = downloadItemData.getFileAbsName();
                        File file = new File(path);
                        // When the file is gone from disk, a dialog is shown instead of playback;
                        // confirming removes the stale record and its row.
                        if (!file.exists()) {
                            NotFileDialog notFileDialog = new NotFileDialog(view.getContext());
                            notFileDialog.setOnConfirmClickListener(() -> {
                                viewModel.deleteFile(downloadItemData);
                                videoCardAdapter.deleteItem(downloadItemData.getChildPosition());
                            });
                            notFileDialog.show();
                            return;
                        }
                        // Orientation defaults to landscape and keeps that value if reading the
                        // metadata throws, for example when a field is missing.
                        boolean landscape = true;
                        File fileToPlay = new File(downloadItemData.getFileAbsName());
                        if (fileToPlay.exists()) {
                            try {
                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                retriever.setDataSource(fileToPlay.getPath());
                                String rotation = retriever
                                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                                // 获取视频的宽度
                                String width = retriever
                                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                                // 获取视频的高度
                                String height = retriever
                                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                                // A rotation of 90 or 270 means the stored frame is turned, so
                                // width and height swap roles. A 1920x1080 stream with rotation 90
                                // gives 1920 <= 1080 as false, so it plays in portrait. With
                                // rotation 0 the same stream gives 1920 >= 1080 as true, so it
                                // plays in landscape.
                                if (rotation.equals("90") || rotation.equals("270")) {
                                    landscape = Integer.parseInt(width) <= Integer
                                            .parseInt(height);
                                } else {
                                    landscape = Integer.parseInt(width) >= Integer
                                            .parseInt(height);
                                }
                                retriever.release();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        // The player's music queue is loaded with the list MusicCtrlHelper holds
                        // before the video details screen opens.
                        MusicCtrlHelper.INSTANCE.updateMusic(MusicCtrlHelper.INSTANCE.getMyfileVideoAudios());
                        VideoDetailsActiv.playDownLocalVideo(VideoFragment.this.getActivity(), downloadItemData, landscape);
                    }
                    if (view.getId() == com.download.ytb.start.R.id.download_action) {
                        //分享
                        ShareUtils.getInstance().shareLocal(getActivity(),VideoFragment.this, downloadItemData);
                        reportFlurry("dl_FileList_share");
                    }
                }

                @Override
                public void onViewLongClick(View view, DownloadItemData downloadItemData) {
                    // A long press starts a new selection holding only the pressed item. Setting
                    // isEditMode then lets the edit-mode observer switch the adapter into edit
                    // mode.
                    selectedList.clear();
                    selectedList.add(downloadItemData);
                    videoCardAdapter.setSelectedList(selectedList);
                    viewModel.isEditMode.setValue(true);
                }
            });
        } else {
            videoCardAdapter.setOnChildChangeListener(null);
        }
    }

    private void showRenameDialog(DownloadItemData bean) {
        // A one-element array so the text watcher's inner class can update the chosen name while
        // the save handler reads it.
        String[] finalReName = {bean.getTitle()};
        Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.setCancelable(false);
        View view = getLayoutInflater().inflate(R.layout.dialog_rename, null);
        dialog.setContentView(view);
        TextInputEditText mInputEditText = view.findViewById(com.download.ytb.start.R.id.rename_edit_filed);
        TextView reNameCancel = view.findViewById(com.download.ytb.start.R.id.rename_cancel);
        TextView reNameSave = view.findViewById(com.download.ytb.start.R.id.rename_save);
        ImageView clearName = view.findViewById(com.download.ytb.start.R.id.clear_name);
        // The field shows the title without its extension and selects it all, so typing replaces
        // the base name at once.
        mInputEditText.setText(MyFileUtils.getFileTitleNoSuffix(finalReName[0]));
        mInputEditText.selectAll();
        mInputEditText.requestFocus();
        mInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                finalReName[0] = String.valueOf(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        clearName.setOnClickListener(view1 -> mInputEditText.setText(""));
        reNameCancel.setOnClickListener(view1 -> {
            InputMethodManagerUtil.hideKeyboard(mInputEditText);
            dialog.cancel();
        });
        reNameSave.setOnClickListener(view1 -> {
            String finalFileName = finalReName[0];
            // The checks run in order: empty name, length, then allowed characters. The first
            // failure shows its toast and leaves the dialog open.
            if (MyFileUtils.isEmptyFileName(finalFileName)) {
                Toast.makeText(getActivity(), com.syrenor.videoplayer.R.string.rename_failed_400, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!MyFileUtils.isValidLength(finalFileName)) {
                Toast.makeText(getActivity(), com.syrenor.videoplayer.R.string.rename_failed_403, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!MyFileUtils.isValidFileName(finalFileName)) {
                Toast.makeText(getActivity(), com.syrenor.videoplayer.R.string.rename_failed_402, Toast.LENGTH_SHORT).show();
                return;
            }
            String finalName;
            //check重名
            if (finalFileName.equals(bean.getTitle())) {
                finalName = finalFileName;
            } else {
                finalName = finalFileName + MyFileUtils.getFileSuffix(bean.getTitle());
            }
            // The existence check uses the item's parent folder joined with the new name, so only
            // a clash inside the same folder blocks the rename.
            if (MyFileUtils.isExistsFileName(bean.getParentFolder() + File.separator + finalName)) {
                Toast.makeText(getActivity(), com.syrenor.videoplayer.R.string.rename_failed_401, Toast.LENGTH_SHORT).show();
                return;
            }
            // The row is refreshed from a renamed clone straight after the request is made,
            // without waiting for the result code in the callback.
            renameBean = bean.clone_2();
            renameBean.setTitle(finalName);
            renameBean.setChildPosition(bean.getChildPosition());
            viewModel.renameFileData(bean, finalName, handel -> {
                // The callback may come off the main thread, so the toast is posted through the
                // main looper. Codes 400 and 401 are failures, and any other value is treated as success.
                new Handler(Looper.getMainLooper()).post(() -> {
                    int code = (int) handel;
                    switch (code) {
                        case 400:
                            Toast.makeText(getActivity(), com.syrenor.videoplayer.R.string.rename_failed_400, Toast.LENGTH_SHORT).show();
                            break;
                        case 401:
                            Toast.makeText(getActivity(), com.syrenor.videoplayer.R.string.rename_failed_401, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(getActivity(), com.syrenor.videoplayer.R.string.rename_success, Toast.LENGTH_SHORT).show();
                            break;
                    }

                });
                return null;

            });
            InputMethodManagerUtil.hideKeyboard(mInputEditText);
            dialog.dismiss();
            // The clone keeps the original child position, so the same row is replaced with a bean
            // converted from it.
            videoCardAdapter.updateItem(renameBean.getChildPosition(), convertToVideoBean(renameBean));
        });
        Window window = dialog.getWindow();
        if (window != null) {
            // Asks for the soft keyboard to be visible as soon as the dialog appears, to match the
            // focused, preselected text.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        dialog.show();
    }

    private void setChangeAnimFalse(RecyclerView recyclerView) {
        // The cast assumes the RecyclerView still uses its default item animator.
        DefaultItemAnimator itemAnimator = (DefaultItemAnimator) recyclerView.getItemAnimator();
        if (itemAnimator != null) {
            itemAnimator.setSupportsChangeAnimations(false);
        }
    }

    /**
     * Builds a display bean from a download record: getCaller() becomes the content URI and
     * getTotalBytes() becomes the size. Last-modified is set to the current time, not read from
     * the file.
     */
    private VideoBean convertToVideoBean(DownloadItemData item) {
        VideoBean videoBean = new VideoBean();
        videoBean.setParentFolder(item.getParentFolder());
        videoBean.setDisplayName(item.getTitle());
        videoBean.setContentUri(Uri.parse(item.getCaller()));
        videoBean.setLayoutPosition(item.getChildPosition());
        videoBean.setDuration(item.getDuration());
        videoBean.setSize(item.getTotalBytes());
        videoBean.setLastModified(System.currentTimeMillis());
        return videoBean;
    }

    /**
     * Each event is logged with type=video and from=videos, so these events are told apart from
     * those of other file tabs.
     */
    private void reportFlurry(String event) {
        Map<String, String> map = new HashMap<>();
        map.put("type", "video");
        map.put("from", "videos");
        FlurryUtil.logEvent(event, map);
    }

}
