/*
 * Lists the playlist tab's downloaded items as cards and handles the actions on each item and
 * multi-selection. A query started on every resume refreshes the data. The fragment observes the
 * playlist LiveData of the activity-scoped MyFileViewModel, then refreshes the adapter and
 * switches between the list and the empty layout. Edit mode, select-all and the selected items are
 * shared with the activity through that view model, and selectedList here tracks the current
 * selection. The item listener is set in onResume and cleared in onPause. The isResume flag
 * likewise limits select-all handling to the resumed fragment.
 */
package com.download.ytb.myfile.playlist;

import android.app.Dialog;
import android.media.MediaMetadataRetriever;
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
import com.syrenor.spn.download.DownloadFileFacade;
import com.syrenor.spn.music.MusicCtrlHelper;
import com.bumptech.glide.Glide;
import com.common.unit.FlurryUtil;
import com.download.ytb.details.VideoDetailsActiv;
import com.download.ytb.myfile.MyFileUtils;
import com.download.ytb.myfile.download.OnRcChildChangeListener;
import com.download.ytb.myfile.download.viewmodel.DownloadViewModelFactory;
import com.download.ytb.myfile.download.viewmodel.MyFileViewModel;
import com.download.ytb.share.ShareUtils;
import com.download.ytb.start.YtbApplication;
import com.download.ytb.start.databinding.FragmentMyFilePlaceHolderBinding;
import com.download.ytb.utils.InjectorUtils;
import com.download.ytb.view.password.NotFileDialog;
import com.google.android.material.textfield.TextInputEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.zaltemex.common.utils.MMKVUtils;

public class PlaylistFragment extends Fragment {
    private PlaylistCardAdapter playlistCardAdapter;
    private FragmentMyFilePlaceHolderBinding binding;
    private MyFileViewModel viewModel;
    /**
     * Copy of the last non-empty playlist from the view model. An empty or null emission leaves it
     * unchanged. Its size is compared with selectedList to derive the select-all status.
     */
    private List<DownloadItemData> playList = new ArrayList<>();
    /**
     * Items checked in edit mode. This same list object is passed to viewModel.selectedList and to
     * the adapter.
     */
    private List<DownloadItemData> selectedList = new ArrayList<>();
    /**
     * True between onResume and onPause. It gates the select-all observer.
     */
    private boolean isResume = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned root view to the
        // container itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_my_file_place_holder, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The loading indicator is hidden at once, and content arrives later through the playlist
        // observer.
        binding.loadingLocalFile.setVisibility(View.GONE);
        // The adapter starts empty and is filled by the first non-empty playlist emission.
        playlistCardAdapter = new PlaylistCardAdapter(new ArrayList<>());
        binding.laceholderRcy.setAdapter(playlistCardAdapter);
        // Change animations are turned off so that rebinding a changed item, such as a selection
        // toggle, does not cross-fade.
        setChangeAnimFalse(binding.laceholderRcy);

        binding.laceholderRcy.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image loads on the application-scoped Glide request manager are paused while the
                // list is dragged or settling and resumed once it is idle, so scrolling does less
                // work.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        Glide.with(YtbApplication.getApp()).resumeRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Glide.with(YtbApplication.getApp()).pauseRequests();
                        break;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        DownloadViewModelFactory factory = InjectorUtils.provideDownloadViewModelFactory(getContext());
        // The provider is scoped to requireActivity(), so this fragment gets the same
        // MyFileViewModel instance as its host activity and the activity's other fragments.
        viewModel = new ViewModelProvider(requireActivity(), factory).get(MyFileViewModel.class);

        viewModel.getPlayList().observe(getViewLifecycleOwner(), downloadItemData -> {
            // A non-empty list replaces playList, updates the music helper and the adapter, and
            // shows the list. Null or empty shows the no-file layout and leaves the adapter's old
            // items hidden.
            if (null != downloadItemData && downloadItemData.size() > 0) {

                playList.clear();
                playList.addAll(downloadItemData);
                // Gives the playlist to the music helper, whose getMyFilePlayListAudios list is
                // later used as the queue when an item is played.
                MusicCtrlHelper.INSTANCE.updateMyFilePlayListData(downloadItemData);
                playlistCardAdapter.updateItems(playList);
                binding.laceholderRcy.setVisibility(View.VISIBLE);
                binding.noFileLayout.setVisibility(View.GONE);
            } else {
                binding.noFileLayout.setVisibility(View.VISIBLE);
                binding.laceholderRcy.setVisibility(View.GONE);
            }

        });


        viewModel.isEditMode.observe(getViewLifecycleOwner(), isEditMode -> {
            // Leaving edit mode clears the selection and publishes the empty list before the
            // adapter switches mode. Entering edit mode keeps the selection made by a long press.
            if (!isEditMode) {
                selectedList.clear();
                viewModel.selectedList.setValue(selectedList);
            }

            playlistCardAdapter.updateEditMode(isEditMode);
        });

        viewModel.isSelectAll.observe(getViewLifecycleOwner(), isSelectAll -> {
            // Select-all events are ignored while paused. When not ignored, true copies the whole
            // current playlist into the selection and false empties it, and then the view model
            // and the adapter are both updated.
            if (!isResume) return;
            selectedList.clear();
            if (isSelectAll) {
                selectedList.addAll(viewModel.getPlayList().getValue());
            }
            viewModel.selectedList.setValue(selectedList);
            playlistCardAdapter.setSelectedListAndUpdate(selectedList);
        });
    }

    private void setChangeAnimFalse(RecyclerView rv) {
        // Precondition: the RecyclerView's animator must be a DefaultItemAnimator, the
        // RecyclerView default, or this cast throws ClassCastException.
        DefaultItemAnimator itemAnimator = (DefaultItemAnimator) rv.getItemAnimator();
        if (null != itemAnimator) {
            itemAnimator.setSupportsChangeAnimations(false);
        }
    }

    private void setResume(boolean resume) {
        isResume = resume;
    }

    @Override
    public void onResume() {
        super.onResume();
        setResume(true);
        setOnChildChangeListener(true);
        // Reloads the playlist tab on every resume, using the sort order saved in MMKV.
        DownloadFileFacade.Companion.instance().queryData(DownloadFileFacade.TabType.PlayList.INSTANCE,getOrderType());
    }

    @Override
    public void onPause() {
        super.onPause();
        setResume(false);
        setOnChildChangeListener(false);
    }

    private DownloadFileFacade.OrderType getOrderType() {
        // The sort order is stored as an int id under this key, with AddTime's id as the default.
        // create maps the id back to an OrderType.
        int sortType = MMKVUtils.getInt("playlist_fragment_sort_type", DownloadFileFacade.OrderType.AddTime.INSTANCE.getId());
        return DownloadFileFacade.OrderType.Companion.create(sortType);
    }

    public void setOnChildChangeListener(boolean isSet) {
        Log.d("PlaylistFragment", "setOnChildChangeListener: " + isSet);
        // Called before onViewCreated has built the adapter, this does nothing.
        if (playlistCardAdapter == null) return;
        if (isSet) {
            playlistCardAdapter.setOnChildChangeListener(new OnRcChildChangeListener() {

                @Override
                public void onItemMenuClick(PopupMenu popupMenu, DownloadItemData itemData) {
                    // Each menu item is handled here. An id that matches no case does nothing, and
                    // the handler returns false in every case.
                    popupMenu.setOnMenuItemClickListener(item -> {
                        switch (item.getItemId()) {
                            case com.download.ytb.start.R.id.add_to_private:
                                viewModel.addToHide(itemData);
                                break;
                            case com.download.ytb.start.R.id.rename:
                                showRenameDialog(itemData);
                                reportFlurry("dl_FileList_rename_click");
                                break;
                            case com.download.ytb.start.R.id.remove_file:
                                viewModel.removeFromPlaylist(itemData);
                                break;
                            case com.download.ytb.start.R.id.share_file:
                                ShareUtils.getInstance().shareLocal(getActivity(), PlaylistFragment.this, itemData);
                                break;
                            case com.download.ytb.start.R.id.go_to_website:
                                reportFlurry("dl_FileList_goWeb_click");
                                String srcUrl = itemData.getSrcUrl();
                                // YouTube watch links open the in-app details screen with the
                                // extracted video id. Any other source URL opens in a browser.
                                if (srcUrl.startsWith("https://www.youtube.com/watch?v=")) {
                                    // The id is the text after the last "watch?v=", up to any
                                    // following query parameter.
                                    String vid = srcUrl.substring(srcUrl.lastIndexOf("watch?v=") + "watch?v=".length());
                                    int ampIndex = vid.indexOf('&');
                                    if (ampIndex >= 0) {
                                        vid = vid.substring(0, ampIndex);
                                    }
                                    //Implementing page playback logic
                                    MusicCtrlHelper.INSTANCE.updateMusic(MusicCtrlHelper.INSTANCE.getMyFileMusicAudios());
                                    // The music queue is replaced with the helper's my-file music
                                    // list before the details screen opens.
                                    VideoDetailsActiv.startMe(getActivity(), null, vid, "", itemData.getCover(), "");
                                } else {
                                    BrowserUtil.INSTANCE.openPageInBrowser(YtbApplication.getApp(), srcUrl);
                                }
                                break;
                        }
                        return false;
                    });
                }

                @Override
                public void onItemSelectedChange(boolean isSelected, DownloadItemData downloadItemData) {
                    // An item is added only if it is absent and removed only if it is present, so
                    // the selection holds no duplicates.
                    if (isSelected) {
                        if (!selectedList.contains(downloadItemData)) {
                            selectedList.add(downloadItemData);
                        }
                    } else {
                        if (selectedList.contains(downloadItemData)) {
                            selectedList.remove(downloadItemData);
                        }
                    }

                    viewModel.selectedList.setValue(selectedList);
                    // Only two counts change the select-all status. Example with 5 playlist items:
                    // checking the fifth gives 5 and sets true, and unchecking one then gives 4
                    // and sets false. Counts such as 3 leave the status as it was.
                    if (selectedList.size() == playList.size()) {
                        viewModel.selectAllStatus.setValue(true);
                    }

                    if (selectedList.size() == (playList.size() - 1)) {
                        viewModel.selectAllStatus.setValue(false);
                    }
                }

                @Override
                public void onViewClick(View view, DownloadItemData downloadItemData) {
                    int id = view.getId();
                    // The action button shares the file and a tap on the card root plays it. Other
                    // view ids are ignored.
                    if (id == com.download.ytb.start.R.id.download_action) {
                        ShareUtils.getInstance().shareLocal(getActivity(), PlaylistFragment.this, downloadItemData);
                        reportFlurry("dl_FileList_share");
                    } else if (id == com.download.ytb.start.R.id.download_root) {
                        // play video
                        reportFlurry("dl_FileList_video_play");
                        String absFileName = downloadItemData.getFileAbsName();
                        //judge file
                        File playFile = new File(absFileName);
                        // For a missing file, a dialog whose confirm button removes the item from
                        // the playlist is shown, and playback is not started.
                        if (!playFile.exists()) {
                            NotFileDialog notFileDialog = new NotFileDialog(view.getContext());
                            notFileDialog.setOnConfirmClickListener(() -> viewModel.removeFromPlaylist(downloadItemData));
                            notFileDialog.show();
                            return;
                        }

                        //Defaults to landscape playback
                        boolean isLandscape = true;

                        // The orientation comes from the video metadata, with width and height
                        // swapped when the video is rotated. Example: rotation "90" and 1920x1080
                        // give 1920<=1080, which is false, so portrait. Rotation "0" and 1920x1080
                        // give landscape. Any exception, such as missing metadata, keeps the
                        // landscape default.
                        File file = new File(downloadItemData.getFileAbsName());
                        if (file.exists()) {
                            try {
                                MediaMetadataRetriever retr = new MediaMetadataRetriever();
                                retr.setDataSource(file.getPath());
                                String degress = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                                String stringWidth = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                                String stringHeight = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                                if (degress.equals("90") || degress.equals("270")) {
                                    isLandscape = Integer.parseInt(stringWidth) <= Integer.parseInt(stringHeight);
                                } else {
                                    isLandscape = Integer.parseInt(stringWidth) >= Integer.parseInt(stringHeight);
                                }
                                retr.release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        //Implementing page playback logic
                        MusicCtrlHelper.INSTANCE.updateMusic(MusicCtrlHelper.INSTANCE.getMyFilePlayListAudios());
                        // The queue is set to the playlist audios that the observer gave to the
                        // helper, and then the local file plays in the chosen orientation.
                        VideoDetailsActiv.playDownLocalVideo(getActivity(), downloadItemData, isLandscape);
                    }
                }

                @Override
                public void onViewLongClick(View view, DownloadItemData downloadItemData) {
                    // A long press starts edit mode with only this item selected. The adapter gets
                    // the selection before isEditMode changes, and the edit-mode observer keeps
                    // the selection because the new value is true.
                    selectedList.clear();
                    selectedList.add(downloadItemData);
                    playlistCardAdapter.setSelectedList(selectedList);
                    viewModel.isEditMode.setValue(true);
                }
            });
        } else {
            // Clearing the listener while paused detaches this fragment's handlers from the
            // adapter.
            playlistCardAdapter.setOnChildChangeListener(null);
        }
    }

    private void showRenameDialog(DownloadItemData downloadItemData) {
        // A one-element array lets the watcher and the click lambdas change the captured name. It
        // starts as the full title, suffix included.
        final String[] newNameStr = {downloadItemData.getTitle()};
        Dialog renameDialog = new Dialog(getActivity(), R.style.dialog);
        // The dialog is not cancelable, so it closes only through the cancel button or a save that
        // passes validation.
        renameDialog.setCancelable(false);
        View renameView = getLayoutInflater().inflate(R.layout.dialog_rename, null);
        renameDialog.setContentView(renameView);
        TextInputEditText renameEdit = renameView.findViewById(com.download.ytb.start.R.id.rename_edit_filed);
        TextView renameCancel = renameView.findViewById(com.download.ytb.start.R.id.rename_cancel);
        TextView renameSave = renameView.findViewById(com.download.ytb.start.R.id.rename_save);
        ImageView clearIv = renameView.findViewById(com.download.ytb.start.R.id.clear_name);

        // The edit box shows the title without its suffix, and save adds the suffix back.
        String titleNoSuffix=MyFileUtils.getFileTitleNoSuffix(newNameStr[0]);
        renameEdit.setText(titleNoSuffix);
        renameEdit.selectAll();//Select all text by default
        renameEdit.requestFocus();

        // The watcher is added after setText, so the pre-filled text does not overwrite
        // newNameStr. Until the user types, newNameStr still holds the full title, which the save
        // check treats as unedited.
        renameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                newNameStr[0] = String.valueOf(s);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Clearing empties the name through the watcher, so save then fails the empty-name check.
        clearIv.setOnClickListener(v -> renameEdit.setText(""));
        renameCancel.setOnClickListener(v -> {
            InputMethodManagerUtil.hideKeyboard(renameEdit);
            renameDialog.cancel();
        });
        renameSave.setOnClickListener(v -> {
            String newName = newNameStr[0];
            // The checks run in this order: empty name, length, allowed characters, then an
            // existing file with the same path. Each failure shows its toast and keeps the dialog
            // open.
            if (MyFileUtils.isEmptyFileName(newName)) {
                Toast.makeText(getActivity(), com.syrenor.videoplayer.R.string.rename_failed_400, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!MyFileUtils.isValidLength(newName)) {
                Toast.makeText(getActivity(), com.syrenor.videoplayer.R.string.rename_failed_403, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!MyFileUtils.isValidFileName(newName)) {
                Toast.makeText(getActivity(), com.syrenor.videoplayer.R.string.rename_failed_402, Toast.LENGTH_SHORT).show();
                return;
            }
            // The original suffix is appended unless the title is unedited. Example: "clip.v2"
            // with title "a.mp4" becomes "clip.v2.mp4".
            if (!newName.equals(downloadItemData.getTitle())) {
                newName = newName + MyFileUtils.getFileSuffix(downloadItemData.getTitle());
            }
            // The new path is the parent folder, a separator and the new name. Renaming to a name
            // that already exists in that folder is refused.
            if (MyFileUtils.isExistsFileName(downloadItemData.getParentFolder()+File.separator+newName)) {
                Toast.makeText(getActivity(), com.syrenor.videoplayer.R.string.rename_failed_401, Toast.LENGTH_SHORT).show();
                return;
            }
            // The callback may run off the main thread, so the toasts are posted to the UI thread
            // through the main looper. Codes 400 and 401 show failure messages; any other code counts as
            // success.
            viewModel.renameFileData(downloadItemData, newName, r -> {
                new Handler(Looper.getMainLooper()).post(()->{
                    Log.d("PlaylistFragment", "showRenameDialog: " + r);
                    switch (r) {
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
            // The keyboard is hidden and the dialog closes right after the rename is requested,
            // without waiting for the result callback.
            InputMethodManagerUtil.hideKeyboard(renameEdit);
            renameDialog.dismiss();
        });

        Window window = renameDialog.getWindow();
        if (window != null) {
            // Asks for the soft keyboard to be visible when the dialog window opens, so the
            // selected name can be typed over at once.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        renameDialog.show();
    }


    private void reportFlurry(String name) {
        // Every event from this fragment carries type "video" and from "playlist" with the given
        // event name.
        Map<String, String> map = new HashMap<>();
        map.put("type", "video");
        map.put("from", "playlist");
        FlurryUtil.logEvent(name, map);
    }
}
