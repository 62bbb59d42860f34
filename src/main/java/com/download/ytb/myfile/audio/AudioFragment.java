/*
 * A tab lists the device's audio files in a RecyclerView and lets the user play, share, rename,
 * delete, hide or queue them. A scan on ThreadPool posts its result to audioTabItems on the
 * activity-scoped MyFileViewModel. The audioTabItems observer copies that result into
 * audioBeanList, switches between the loading, empty and list views, and feeds the adapter. Edit
 * mode, select-all and sort order also arrive as LiveData from that view model, and the selection
 * kept in selectedList is pushed back through viewModel.selectedList. Item callbacks are attached
 * in onResume and detached in onPause, so row clicks are only handled while the fragment is
 * resumed.
 */
package com.download.ytb.myfile.audio;

import android.app.Dialog;
import android.content.ContentResolver;
import android.database.ContentObserver;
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

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.syrenor.base.util.InputMethodManagerUtil;
import com.syrenor.dao.gen.DownloadItemData;
import com.syrenor.spn.BrowserUtil;
import com.syrenor.spn.music.AudioBean;
import com.syrenor.spn.music.MusicCtrlHelper;
import com.syrenor.spn.music.MusicUtils;
import com.common.unit.FlurryUtil;
import com.download.ytb.myfile.MyFileUtils;
import com.download.ytb.myfile.download.OnRcChildChangeListener;
import com.download.ytb.myfile.download.viewmodel.DownloadViewModelFactory;
import com.download.ytb.myfile.download.viewmodel.MyFileViewModel;
import com.download.ytb.scan.ScanAudioHelper;
import com.download.ytb.share.ShareUtils;
import com.download.ytb.start.YtbApplication;
import com.download.ytb.start.databinding.FragmentMyFilePlaceHolderBinding;
import com.download.ytb.utils.InjectorUtils;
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

public class AudioFragment extends Fragment {
    private FragmentMyFilePlaceHolderBinding binding;
    private AudioCardAdapter audioCardAdapter;
    private MyFileViewModel viewModel;
    /**
     * Set by the background scan while it runs, so non-forced queries are skipped until the
     * current scan finishes.
     */
    private boolean isQuerying = false;
    /**
     * True only between onResume and onPause; the select-all observer returns early when this is
     * false.
     */
    private boolean isResume = false;
    /**
     * Holds the last list delivered by audioTabItems; it is the source for re-sorting and the size
     * that selection counts are compared against.
     */
    private List<AudioBean> audioBeanList = new ArrayList<>();
    /**
     * The same list instance is mutated in place and handed to both the adapter and
     * viewModel.selectedList each time the selection changes.
     */
    private List<DownloadItemData> selectedList = new ArrayList<>();
    /**
     * A copy of the renamed item carrying the new title, used to redraw its row once the local
     * name checks pass.
     */
    private DownloadItemData renameBean = new DownloadItemData();
    /**
     * Registered in onResume and unregistered in onStop.
     */
    private AudioObserver audioObserver;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned root view
        // itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_my_file_place_holder, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding the handler to the main looper makes the observer's callbacks run on the UI
        // thread.
        Handler handler = new Handler(Looper.getMainLooper());
        audioObserver = new AudioObserver(handler);

        audioCardAdapter = new AudioCardAdapter();
        binding.laceholderRcy.setAdapter(audioCardAdapter);
        // 默认是隐藏状态。
        binding.laceholderRcy.setVisibility(View.GONE);
        DownloadViewModelFactory factory = InjectorUtils.provideDownloadViewModelFactory(getContext());
        // Scoping to requireActivity means this view model and its LiveData are shared with
        // anything else that uses the same activity scope.
        viewModel = new ViewModelProvider(requireActivity(), factory).get(MyFileViewModel.class);

        // The loading view is hidden in both branches; an empty list shows the no-file layout
        // instead of the list.
        viewModel.audioTabItems.observe(getViewLifecycleOwner(), list -> {
            audioBeanList.clear();
            audioBeanList.addAll(list);
            if (list.size() > 0) {
                binding.loadingLocalFile.setVisibility(View.GONE);
                binding.laceholderRcy.setVisibility(View.VISIBLE);
                binding.noFileLayout.setVisibility(View.GONE);
            } else {
                binding.loadingLocalFile.setVisibility(View.GONE);
                binding.noFileLayout.setVisibility(View.VISIBLE);
                binding.laceholderRcy.setVisibility(View.GONE);
            }
            audioCardAdapter.updateItems(list);
        });

        // Leaving edit mode clears the selection and publishes the empty list. Entering keeps the
        // current selection, such as the single item picked by a long press.
        viewModel.isEditMode.observe(getViewLifecycleOwner(), isEditMode -> {
            if (!isEditMode) {
                selectedList.clear();
                viewModel.selectedList.setValue(selectedList);
            }
            audioCardAdapter.updateEditMode(isEditMode);
        });

        // Select-all rebuilds the selection from the adapter's current list and stamps each bean
        // with its index. For example, three rows get layout positions 0, 1 and 2 before
        // conversion. Deselecting publishes an empty selection.
        viewModel.isSelectAll.observe(getViewLifecycleOwner(), isSelectAll -> {
            if (!isResume) {
                return;
            }
            selectedList.clear();
            if (isSelectAll) {
                // This local deliberately reads the adapter's list and shadows the field of the
                // same name.
                List<AudioBean> audioBeanList = audioCardAdapter.getAudioBeanList();
                if (audioBeanList != null && audioBeanList.size() > 0) {
                    for (int i = 0; i < audioBeanList.size(); i++) {
                        AudioBean audioBean = audioBeanList.get(i);
                        audioBean.setLayoutPosition(i);
                        selectedList.add(audioBean.convertToDownloadItemData());
                    }
                    audioCardAdapter.setSelectedListAndUpdate(selectedList);
                }
            } else {
                audioCardAdapter.setSelectedListAndUpdate(selectedList);
            }
            viewModel.selectedList.setValue(selectedList);
        });

        // The emitted value s is ignored; the sort key is read from MMKV instead. A copy of
        // audioBeanList is sorted and set back on audioTabItems, which runs that observer again
        // and refreshes the adapter. An empty list leaves everything unchanged.
        viewModel.audioSortType.observe(getViewLifecycleOwner(), s -> {
            List<AudioBean> beans = new ArrayList<>(audioBeanList);
            if (!beans.isEmpty()) {
                String sortType = MMKVUtils.getString("audio_fragment_sort_type", "add_time");
                ScanAudioHelper.sort(beans, sortType);
                viewModel.audioTabItems.setValue(beans);
            }
        });
        String sortType = MMKVUtils.getString("audio_fragment_sort_type", "add_time");
        // The initial scan is forced, and onResume forces another one, so the first display starts
        // two scans.
        queryAudio(sortType, true);
    }

    /**
     * Returns null until onViewCreated has created the adapter.
     */
    public AudioCardAdapter getAudioCardAdapter() {
        return audioCardAdapter;
    }

    private void setResume(boolean resume) {
        isResume = resume;
    }

    /**
     * Every resume enables row callbacks, watches the external audio collection including
     * descendant URIs, and forces a fresh scan.
     */
    @Override
    public void onResume() {
        super.onResume();
        setResume(true);
        setOnChildChangeListener(true);
        ContentResolver contentResolver = getContext().getContentResolver();
        contentResolver.registerContentObserver(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, audioObserver);
        String sortType = MMKVUtils.getString("audio_fragment_sort_type", "add_time");
        queryAudio(sortType, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        setResume(false);
        setOnChildChangeListener(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        ContentResolver contentResolver = getContext().getContentResolver();
        contentResolver.unregisterContentObserver(audioObserver);
    }

    /**
     * A forced call always starts a scan. A non-forced call is dropped only when the flag is
     * already set, and the flag is set inside the worker task, not at submission. postValue is
     * used because the result is produced off the main thread.
     */
    public void queryAudio(String sortType, boolean isForceScan) {
        if (isQuerying && !isForceScan) {
            return;
        }
        ThreadPool.execute(() -> {
            isQuerying = true;
            // The application context is passed, so the scan does not depend on the fragment still
            // being attached.
            List<AudioBean> audioList = ScanAudioHelper.getInstance().getAudioList(BaseApp.getApp(), sortType);
            if (viewModel != null && viewModel.audioTabItems != null) {
                viewModel.audioTabItems.postValue(audioList);
                isQuerying = false;
            } else {
                isQuerying = false;
            }
        });

    }

    /**
     * Does nothing before onViewCreated has created the adapter; passing false detaches the
     * listener so rows stop reporting clicks.
     */
    public void setOnChildChangeListener(boolean isOpen) {
        Log.d("AudioFragment", "setOnChildChangeListener: " + isOpen);
        if (audioCardAdapter == null) {
            return;
        }
        if (isOpen) {
            audioCardAdapter.setOnChildChangeListener(new OnRcChildChangeListener() {
                @Override
                public void onItemMenuClick(PopupMenu popup, DownloadItemData data) {
                    // The menu listener returns false for every item, including ids no case
                    // matches.
                    popup.setOnMenuItemClickListener(item -> {
                        int itemId = item.getItemId();
                        switch (itemId) {
                            case com.download.ytb.start.R.id.share_file:
                                ShareUtils.getInstance().shareLocal(getActivity(), AudioFragment.this, data);
                                break;
                            case com.download.ytb.start.R.id.rename:
                                showRenameDialog(data);
                                reportFlurry("dl_FileList_rename_click");
                                break;
                            case com.download.ytb.start.R.id.delete_file:
                                reportFlurry("dl_FileList_deletefile_click");
                                DeleteFileDialog deleteDialog = new DeleteFileDialog(getContext(), false);
                                deleteDialog.setOnClickListener(v -> {
                                    // Deletion removes the file through the content URI stored in
                                    // caller, then the view model record, then the row at the
                                    // item's child position.
                                    MyFileUtils.deleteFileByUri(Uri.parse(data.getCaller()));
                                    viewModel.deleteFile(data);
                                    audioCardAdapter.deleteItem(data.getChildPosition());
                                });
                                deleteDialog.show();
                                break;
                            case com.download.ytb.start.R.id.add_to_private:
                                viewModel.addToHide(data);
                                break;
                            case com.download.ytb.start.R.id.add_to_play_list:
                                viewModel.addLocalToPlaylist(data);
                                Toast.makeText(getActivity(), com.syrenor.videoplayer.R.string.added_to_playlist, Toast.LENGTH_SHORT).show();
                                break;
                            case com.download.ytb.start.R.id.go_to_website:
                                BrowserUtil.INSTANCE.openPageInBrowser(YtbApplication.getApp(), data.getSrcUrl());
                                break;
                        }
                        return false;
                    });
                }

                @Override
                public void onItemSelectedChange(boolean selectedAll, DownloadItemData data) {
                    if (selectedAll) {
                        if (!selectedList.contains(data)) {
                            selectedList.add(data);
                        }
                    } else {
                        if (selectedList.contains(data)) {
                            selectedList.remove(data);
                        }
                    }
                    viewModel.selectedList.setValue(selectedList);
                    if (selectedList.size() == audioBeanList.size()) {
                        viewModel.selectAllStatus.setValue(true);
                    }
                    if (selectedList.size() == audioBeanList.size() - 1) {
                        viewModel.selectAllStatus.setValue(false);
                    }
                }

                @Override
                public void onViewClick(View view, DownloadItemData data) {
                    int id = view.getId();
                    if (id == com.download.ytb.start.R.id.download_action) {
                        ShareUtils.getInstance().shareLocal(getActivity(), AudioFragment.this, data);
                        reportFlurry("dl_FileList_share");
                    } else if (id == com.download.ytb.start.R.id.download_root) {
                        reportFlurry("dl_FileList_video_play");
                        File file = new File(data.getFileAbsName());
                        if (!file.exists()) {
                            // Confirming this dialog removes the item's record and its row,
                            // because its file is gone.
                            NotFileDialog notFileDialog = new NotFileDialog(view.getContext());
                            notFileDialog.setOnConfirmClickListener(() -> {
                                viewModel.deleteFile(data);
                                audioCardAdapter.deleteItem(data.getChildPosition());
                            });
                            notFileDialog.show();
                        } else {
                            // The adapter's whole list becomes the play queue before the player
                            // starts on the tapped file.
                            MusicCtrlHelper.INSTANCE.setPlayAudios(audioCardAdapter.getAudioBeanList());
                            MusicUtils.startMusicPlayer(getContext(), data.getTitle(), 0, "",
                                    new File(data.getFileAbsName()).getAbsolutePath(), "",
                                    true, "musicList", true);
                            FlurryUtil.logEvent("dl_music_player_enter", "from", "musicList");
                        }
                    }
                }

                @Override
                public void onViewLongClick(View view, DownloadItemData data) {
                    selectedList.clear();
                    selectedList.add(data);
                    audioCardAdapter.setSelectedList(selectedList);
                    viewModel.isEditMode.setValue(true);
                }
            });
        } else {
            audioCardAdapter.setOnChildChangeListener(null);
        }

    }


    private void showRenameDialog(DownloadItemData itemData) {
        // A one-element array lets the watcher and click lambdas update the title. It starts as
        // the full title with its suffix, and the field below shows the title without it.
        final String[] newTitle = {itemData.getTitle()};
        Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        // Not cancelable, so only the cancel and save buttons close it.
        dialog.setCancelable(false);
        View inflate = getLayoutInflater().inflate(R.layout.dialog_rename, null);
        dialog.setContentView(inflate);

        TextInputEditText renameEditText = inflate.findViewById(com.download.ytb.start.R.id.rename_edit_filed);
        TextView renameCancel = inflate.findViewById(com.download.ytb.start.R.id.rename_cancel);
        TextView renameSave = inflate.findViewById(com.download.ytb.start.R.id.rename_save);
        ImageView clearName = inflate.findViewById(com.download.ytb.start.R.id.clear_name);
        // This text is set before the watcher is added, so newTitle still holds the full title
        // until the user edits.
        renameEditText.setText(MyFileUtils.getFileTitleNoSuffix(newTitle[0]));
        // Selecting all lets the first keystroke replace the whole name.
        renameEditText.selectAll();
        renameEditText.requestFocus();
        renameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                newTitle[0] = String.valueOf(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        clearName.setOnClickListener(v -> {
            // Clearing fires the watcher, so newTitle becomes empty and saving then shows the 400
            // message.
            renameEditText.setText("");
        });

        renameCancel.setOnClickListener(v -> {
            InputMethodManagerUtil.hideKeyboard(renameEditText);
            dialog.cancel();
        });
        renameSave.setOnClickListener(v -> {
            // The checks run in order (empty, length, characters, then duplicate path), and each
            // failure shows a toast and keeps the dialog open.
            String newFileName = newTitle[0];
            // 检查文件名是否为空
            if (MyFileUtils.isEmptyFileName(newFileName)) {
                Toast.makeText(getActivity(), com.syrenor.videoplayer.R.string.rename_failed_400, Toast.LENGTH_SHORT).show();
                return;
            }
            // 检查文件名长度是否合法
            if (!MyFileUtils.isValidLength(newFileName)) {
                Toast.makeText(getActivity(), com.syrenor.videoplayer.R.string.rename_failed_403, Toast.LENGTH_SHORT).show();
                return;
            }
            // 检查文件名是否包含非法字符
            if (!MyFileUtils.isValidFileName(newFileName)) {
                Toast.makeText(getActivity(), com.syrenor.videoplayer.R.string.rename_failed_402, Toast.LENGTH_SHORT).show();
                return;
            }
            String newRawTitle;
            // The old suffix is added to the typed name. For example, "a.b" with an old title of
            // "x.m4a" becomes "a.b.m4a"; the unedited title stays as it is.
            if (newFileName.equals(itemData.getTitle())) {
                newRawTitle = newFileName;
            } else {
                newRawTitle = newFileName + MyFileUtils.getFileSuffix(itemData.getTitle());
            }
            // 检查文件名是否重复
            String rawFilePath = itemData.getParentFolder() + File.separator + newRawTitle;
            // The candidate path is the item's parent folder plus the new title with its suffix;
            // an existing file there shows the 401 message.
            boolean isExistsFileName = MyFileUtils.isExistsFileName(rawFilePath);
            if (isExistsFileName) {
                Toast.makeText(getActivity(), com.syrenor.videoplayer.R.string.rename_failed_401, Toast.LENGTH_SHORT).show();
                return;
            }

            // A clone is edited so that itemData still carries the old title when it is passed to
            // renameFileData.
            renameBean = itemData.clone_2();
            renameBean.setTitle(newRawTitle);
            renameBean.setChildPosition(itemData.getChildPosition());

            // The callback may arrive off the main thread, so toasts are posted to the main looper.
            // Codes 400 and 401 are failures, and any other code is shown as success.
            viewModel.renameFileData(itemData, newRawTitle, errorCode -> {
                new Handler(Looper.getMainLooper()).post(() -> {
                    Log.d("AudioFragment", "showRenameDialog: " + errorCode);
                    switch (errorCode) {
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
            // The dialog closes and the row is redrawn as soon as the local checks pass, without
            // waiting for the error code from the callback.
            InputMethodManagerUtil.hideKeyboard(renameEditText);
            dialog.dismiss();
            // 验证成功再更新数据
            audioCardAdapter.updateItem(renameBean.getChildPosition(), convertToAudioBean(renameBean));
        });

        Window window = dialog.getWindow();
        if (window != null) {
            // The keyboard is forced open so the preselected name can be typed over at once.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        dialog.show();
    }

    /**
     * The bean's last-modified time is set to now. Its content URI is assigned twice, and the
     * later call wins, so it ends up parsed from the file's absolute name.
     */
    private AudioBean convertToAudioBean(DownloadItemData itemData) {
        AudioBean audioBean = new AudioBean();
        audioBean.setParentFolder(itemData.getParentFolder());
        audioBean.setTitle(itemData.getTitle());
        audioBean.setMimeType(itemData.getMimeType());
        audioBean.setContentUri(Uri.parse(itemData.getCaller()));
        audioBean.setLayoutPosition(itemData.getChildPosition());
        audioBean.setDuration(itemData.getDuration());
        audioBean.setSize(itemData.getTotalBytes());
        audioBean.setLastModified(System.currentTimeMillis());
        audioBean.setContentUri(Uri.parse(itemData.getFileAbsName()));
        return audioBean;
    }

    /**
     * Every event is sent with the same type and from values of "music".
     */
    private void reportFlurry(String event) {
        Map<String, String> map = new HashMap<>();
        map.put("type", "music");
        map.put("from", "music");
        FlurryUtil.logEvent(event, map);
    }

    /**
     * Built with the main-looper handler. The one-argument onChange only calls super and the
     * two-argument one is empty, so media changes start no rescan here.
     */
    class AudioObserver extends ContentObserver {
        public AudioObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {

        }
    }
}
