/*
 * Hosts the file screen: a view pager of four tabs (0 the download list, 1 video, 2 audio, 3 the
 * tab the view model sorts as the playlist) under a toolbar whose menu is rebuilt for each tab and
 * for normal or edit mode. Mode, selection and sort state live in an activity-scoped view model,
 * and observers copy them into the fields here and redraw the toolbar. Menu actions read the
 * current pager index to decide what to do with the selected items, then clear the selection and
 * leave edit mode. The screen also shows the summed storage space and turns a torrent file
 * returned by an activity result into a seed task.
 */
package com.download.ytb.myfile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.Toolbar;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.syrenor.base.util.FormatUtils;
import com.syrenor.dao.gen.DownloadItemData;
import com.syrenor.spn.download.DownloadFileFacade;
import com.syrenor.spn.download.SDCardUtils;
import com.syrenor.spn.download.SdCardStatManager;
import com.syrenor.spn.download.ui.utils.DownloadUtil;
import com.common.unit.ALog;
import com.common.unit.AgencyUtils;
import com.common.unit.FlurryUtil;
import com.common.unit.Tools;
import com.common.unit.util.EventbusUtils;
import com.download.ytb.home.bean.EventbusEvents;
import com.download.ytb.myfile.audio.AudioFragment;
import com.download.ytb.myfile.download.DownloadFragment;
import com.download.ytb.myfile.download.viewmodel.DownloadViewModelFactory;
import com.download.ytb.myfile.download.viewmodel.MyFileViewModel;
import com.download.ytb.myfile.privacy.PrivacyPassActivity;
import com.download.ytb.myfile.video.VideoFragment;
import com.download.ytb.start.YtbApplication;
import com.download.ytb.start.databinding.FragmentMyFileBinding;
import com.download.ytb.utils.InjectorUtils;
import com.download.ytb.utils.PrivacyPassUtils;
import com.download.ytb.utils.ResourceUtils;
import com.download.ytb.view.DeleteFileDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.pridevex.libretorrent.core.model.data.TorrentInfo;
import org.pridevex.libretorrent.ui.BaseAlertDialog;
import org.pridevex.libretorrent.ui.main.MainViewModel;

import us.zaltemex.common.utils.MMKVUtils;

/**
 * Acts as its own toolbar menu listener and page change listener, so tab switches and menu taps
 * both land in methods of this class.
 */
public class MyFileFragment extends Fragment
    implements Toolbar.OnMenuItemClickListener, ViewPager.OnPageChangeListener {

  private static final String TAG = MyFileFragment.class.getSimpleName();

  /**
   * Obtained from the host activity in onViewCreated, so other fragments that ask the same
   * activity for it share its mode, selection and sort state; null until then.
   */
  private MyFileViewModel viewModel;
  /**
   * Host context, set in onAttach and cleared in onDetach; the pager adapter, dialogs and toasts
   * use it.
   */
  private Context mContext;
  private FragmentMyFileBinding binding;
  private MyFilePagerAdapter pagerAdapter;
  /**
   * Activity-scoped torrent view model, used to pause, resume and delete torrents alongside the
   * plain downloads.
   */
  private MainViewModel mainViewModel;
  /**
   * Mirror of viewModel.isEditMode, written only by setEditMode; the navigation button and the
   * selection title read it.
   */
  private boolean isEditMode;
  /**
   * Local select-all state: a menu tap flips it and publishes it, while the selectAllStatus
   * observer overwrites it from the view model.
   */
  private boolean isSelectAll = false;
  /**
   * Chooses the normal-mode toolbar: a back arrow with a title when true, a drawer menu icon with
   * no title when false.
   */
  private boolean isInActivity = false;
  private int dp_56;

  /**
   * Copy of viewModel.selectedList, refilled by its observer; the bulk actions iterate over it and
   * then clear it.
   */
  private List<DownloadItemData> selectedList = new ArrayList<>();

  /**
   * Registers with the event bus on attach, paired with the unregister in onDetach so events stop
   * once the fragment leaves its host.
   */
  @Override
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onAttach(Context context) {
    super.onAttach(context);
    mContext = context;
    EventbusUtils.register(this);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mContext = null;
    EventbusUtils.unregister(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflated with attachToRoot false because the fragment manager adds the returned root itself.
    binding = DataBindingUtil.inflate(inflater, R.layout.fragment_my_file, container, false);
    return binding.getRoot();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    dp_56 = Tools.dip2px(Tools.getApplication(), 56);

    // Uses the child fragment manager so the tab pages belong to this fragment.
    pagerAdapter = new MyFilePagerAdapter(mContext, getChildFragmentManager());

    binding.viewPager.setAdapter(pagerAdapter);
    binding.viewPager.addOnPageChangeListener(this);
    // A limit of 4 on each side covers all four tabs, so pages are kept alive instead of being
    // destroyed when the user swipes away.
    binding.viewPager.setOffscreenPageLimit(4);

    binding.tabs.setViewPager(binding.viewPager);

    // Back button behaviour depends on state: in edit mode it only leaves edit mode; otherwise it
    // finishes the host when that is MyFileActivity, or posts an event asking for the drawer to
    // open.
    binding.myFileToolbar.setNavigationOnClickListener(v -> {
      if(isEditMode)  viewModel.isEditMode.setValue(false);
      else if (getActivity() instanceof MyFileActivity) getActivity().finish();
      else EventbusUtils.post(new EventbusEvents.OpenDrawerEvent());
    });

    binding.myFileToolbar.setOnMenuItemClickListener(this::onMenuItemClick);

    // The storage text is filled in later by an asynchronous callback.
    listenStorage();

    // Builds the normal-mode menu before the view models exist; setEditMode touches only the
    // binding and fields, so this order works.
    setEditMode(false);

    mainViewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);

    DownloadViewModelFactory factory =
        InjectorUtils.provideDownloadViewModelFactory(mContext);

    viewModel = new ViewModelProvider(requireActivity(), factory).get(MyFileViewModel.class);

    // setEditMode runs on every change, including the current value delivered when the observer is
    // attached.
    viewModel.isEditMode.observe(getViewLifecycleOwner(), editMode -> {
      setEditMode(editMode);
    });

    // Copies the view model's list into the local field and, in edit mode, shows its size in the
    // title; three selected items fill the count slot of the edit title with 3.
    viewModel.selectedList.observe(getViewLifecycleOwner(), list -> {
      selectedList.clear();
      selectedList.addAll(list);
      if (isEditMode) {
        binding.myFileToolbar.setTitle(String.format(
                ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.my_file_fragment_title_edit), selectedList.size()));
      }
    });

    // Keeps the select-all item in step with the view model: checked shows the normal icon,
    // unchecked the pressed one, with a white tint each time. The item exists only in the edit
    // menu, hence the early return in normal mode.
    viewModel.selectAllStatus.observe(getViewLifecycleOwner(), aBoolean -> {
      MenuItem item = binding.myFileToolbar.getMenu().findItem(com.download.ytb.start.R.id.select_all);
      if (item == null) {
        return;
      }
      item.setChecked(aBoolean);
      item.setIcon(aBoolean ? R.drawable.ic_select_all_normal : R.drawable.ic_select_all_pressed);
      item.getIcon()
          .setTint(getResources().getColor(com.syrenor.videoplayer.R.color.white));
      isSelectAll = aBoolean;
    });
    ALog.i("201116p-MyFileFragment-onViewCreated");
  }

  /**
   * Needs the view to exist, since setEditMode reads the binding; it resets to normal mode so the
   * toolbar is rebuilt with the chosen navigation style.
   */
  public void setInActivity(boolean inActivity){
    isInActivity = inActivity;
    setEditMode(false);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /**
   * Dispatches toolbar taps; each handled id returns true, and unknown ids return false so the
   * host may handle them. The bulk actions work on selectedList for the tab given by
   * getCurrentTab.
   */
  @Override
  public boolean onMenuItemClick(MenuItem menuItem) {
    switch (menuItem.getItemId()) {
      case com.download.ytb.start.R.id.private_file:
        // Passes whether no password is stored yet as the second argument to the privacy screen.
        String password = PrivacyPassUtils.getPassword();
        startActivity(
                PrivacyPassActivity.newIntent(mContext,
                        TextUtils.isEmpty(password),
                        false));
        break;
      case com.download.ytb.start.R.id.edit_more:
        // Edit mode is entered through the view model; its observer then calls setEditMode. The
        // tap is logged with the current tab's title.
        viewModel.isEditMode.setValue(true);
        FlurryUtil.logEvent("dl_FileList_multi_click",
            "from",
            String.valueOf(pagerAdapter.getPageTitle(getCurrentTab())));
        break;
      case com.download.ytb.start.R.id.select_all:
        // Flips the local flag, redraws the item directly and publishes the flag on
        // viewModel.isSelectAll for its observers.
        isSelectAll = !isSelectAll;
        menuItem.setChecked(isSelectAll);
        menuItem.setIcon(isSelectAll ? R.drawable.ic_select_all_normal : R.drawable.ic_select_all_pressed);
        menuItem.getIcon()
            .setTint(getResources().getColor(com.syrenor.videoplayer.R.color.white));
        viewModel.isSelectAll.setValue(isSelectAll);
        break;
      case com.download.ytb.start.R.id.delete_select:
        // With nothing selected no dialog is shown.
        if (selectedList == null || selectedList.size() == 0) {
          break;
        }
        // The audio tab offers no hide option, only deletion
        if (getCurrentTab() == 2) {
          DeleteFileDialog dialog = new DeleteFileDialog(mContext, false);
          // The callback argument is ignored, since this dialog only leads to deletion.
          dialog.setOnClickListener(item -> deleteSelected(0));
          dialog.show();
        } else {
          DeleteFileDialog dialog = new DeleteFileDialog(mContext, true);
          // true deletes the selection; false hides it and shows a toast.
          dialog.setOnClickListener(result -> {
            if (result)
              deleteSelected(0);
            else {
              hideSelected(0);
              Toast.makeText(mContext, ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.add_to_private_toast), Toast.LENGTH_SHORT).show();
            }
          });
          dialog.show();
        }
        break;
      case com.download.ytb.start.R.id.pause_all:
        // Tab 0 holds the download list page, which the cast relies on. The size is read before
        // pausing, so the toast reports how many were downloading: 1 uses the singular string, 0
        // or 3 the plural one. Torrents are paused separately through mainViewModel.
        List<DownloadItemData> downloadingList = ((DownloadFragment) pagerAdapter.getItem(0)).getDownloadingItemList();
        int size = downloadingList.size();
        viewModel.pauseDownloading(downloadingList);
        mainViewModel.pauseAll();
        if (size == 1) {
          Toast.makeText(YtbApplication.getApp(), String.format(
                  ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.toast_pause_all_1), size), Toast.LENGTH_SHORT).show();
        } else {
          Toast.makeText(YtbApplication.getApp(), String.format(
                  ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.toast_pause_all_2), size), Toast.LENGTH_SHORT).show();
        }
        break;
      case com.download.ytb.start.R.id.resume_all:
        // Mirrors pause_all, resuming the same list and all torrents.
        List<DownloadItemData> downloadingList2 = ((DownloadFragment) pagerAdapter.getItem(0)).getDownloadingItemList();
        int size2 = downloadingList2.size();
        viewModel.resumeDownloading(downloadingList2);
        mainViewModel.resumeAll();
        if (size2 == 1) {
          Toast.makeText(YtbApplication.getApp(), String.format(
                  ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.toast_resume_all_1), size2), Toast.LENGTH_SHORT).show();
        } else {
          Toast.makeText(YtbApplication.getApp(), String.format(
                  ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.toast_resume_all_2), size2), Toast.LENGTH_SHORT).show();
        }
        break;
      case com.download.ytb.start.R.id.add_select_to_playlist:
        // Counts only items actually added: on tab 0 only finished videos qualify, on tab 1 every
        // item does, and other tabs add nothing. Selecting 3 items on tab 0 with one still
        // downloading gives count 2 and the plural toast.
        int count = 0;
        for (DownloadItemData data : selectedList) {
          if (getCurrentTab() == 0) {
            if (!DownloadUtil.INSTANCE.isVideo(data.getFileAbsName()) || !data.getStatus().equals(DownloadItemData.Status.Succeeded.INSTANCE)) {
              continue;
            }
            viewModel.addToPlaylist(data);
          } else if (getCurrentTab() == 1) {
            viewModel.addLocalToPlaylist(data);
          } else {
            continue;
          }
          count++;
        }
        if (count == 1) {
          Toast.makeText(this.getActivity(), String.format(
                  ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.toast_add_select_to_playlist_1), count), Toast.LENGTH_SHORT).show();
        } else {
          Toast.makeText(this.getActivity(), String.format(
                  ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.toast_add_select_to_playlist_2), count), Toast.LENGTH_SHORT).show();
        }
        // Clears and republishes the selection and closes the menu; edit mode ends 50 ms later
        // through a posted runnable.
        selectedList.clear();
        viewModel.selectedList.setValue(selectedList);
        binding.myFileToolbar.getMenu().close();
        binding.getRoot().postDelayed(() -> {
          viewModel.isEditMode.setValue(false);
        }, 50);
        break;
      case com.download.ytb.start.R.id.remove_select_from_playlist:
        // Removal has no filter, so the toast reports the full selection size, read before the
        // list is cleared below.
        for (DownloadItemData data : selectedList) {
          viewModel.removeFromPlaylist(data);
        }
        if (selectedList.size() == 1) {
          Toast.makeText(this.getActivity(), String.format(
                  ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.toast_remove_from_playlist_1), selectedList.size()), Toast.LENGTH_SHORT).show();
        } else {
          Toast.makeText(this.getActivity(), String.format(
                  ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.toast_remove_from_playlist_2), selectedList.size()), Toast.LENGTH_SHORT).show();
        }
        selectedList.clear();

        viewModel.selectedList.setValue(selectedList);
        binding.myFileToolbar.getMenu().close();
        binding.getRoot().postDelayed(() -> {
          viewModel.isEditMode.setValue(false);
        }, 50);
        break;
      case com.download.ytb.start.R.id.hide_select:
        hideSelected(0);
        break;
      case com.download.ytb.start.R.id.sort_by_a_z:
        // Sort choices persist per tab: tab 3 stores a numeric order id and sorts through the view
        // model, while tabs 1 and 2 store a string key and republish the stored value so their
        // observers re-query. These items are hidden on tab 0.
        if (getCurrentTab() == 3) {
          MMKVUtils.putInt("playlist_fragment_sort_type", DownloadFileFacade.OrderType.NameA2Z.INSTANCE.getId());
          viewModel.sortBy(DownloadFileFacade.TabType.PlayList.INSTANCE, DownloadFileFacade.OrderType.NameA2Z.INSTANCE);
        }
        if (getCurrentTab() == 1) {
          MMKVUtils.putString("video_fragment_sort_type", "name_a_z");
          // Reads back the key just written, with add_time as the fallback.
          viewModel.videoSortType.setValue(MMKVUtils.getString("video_fragment_sort_type", "add_time"));
        }
        if (getCurrentTab() == 2) {
          MMKVUtils.putString("audio_fragment_sort_type", "name_a_z");
          viewModel.audioSortType.setValue(MMKVUtils.getString("audio_fragment_sort_type", "add_time"));
        }
        break;
      case com.download.ytb.start.R.id.sort_by_z_a:
        if (getCurrentTab() == 3) {
          MMKVUtils.putInt("playlist_fragment_sort_type", DownloadFileFacade.OrderType.NameZ2A.INSTANCE.getId());
          viewModel.sortBy(DownloadFileFacade.TabType.PlayList.INSTANCE, DownloadFileFacade.OrderType.NameZ2A.INSTANCE);
        }
        if (getCurrentTab() == 1) {
          MMKVUtils.putString("video_fragment_sort_type", "name_z_a");
          viewModel.videoSortType.setValue(MMKVUtils.getString("video_fragment_sort_type", "add_time"));
        }
        if (getCurrentTab() == 2) {
          MMKVUtils.putString("audio_fragment_sort_type", "name_z_a");
          viewModel.audioSortType.setValue(MMKVUtils.getString("audio_fragment_sort_type", "add_time"));
        }
        break;
      case com.download.ytb.start.R.id.sort_by_add_date:
        if (getCurrentTab() == 3) {
          MMKVUtils.putInt("playlist_fragment_sort_type", DownloadFileFacade.OrderType.AddTime.INSTANCE.getId());
          viewModel.sortBy(DownloadFileFacade.TabType.PlayList.INSTANCE, DownloadFileFacade.OrderType.AddTime.INSTANCE);
        }
        if (getCurrentTab() == 1) {
          MMKVUtils.putString("video_fragment_sort_type", "add_time");
          viewModel.videoSortType.setValue(MMKVUtils.getString("video_fragment_sort_type", "add_time"));
        }
        if (getCurrentTab() == 2) {
          MMKVUtils.putString("audio_fragment_sort_type", "add_time");
          viewModel.audioSortType.setValue(MMKVUtils.getString("audio_fragment_sort_type", "add_time"));
        }
        break;
      default:
        return false;
    }
    return true;
  }

  /**
   * Deletes every selected item for the current tab. On tab 0 torrents are deleted by id through
   * mainViewModel and other items through viewModel. On tabs 1 and 2 the file behind the item's
   * content URI is removed, its record deleted and its card removed from the page adapter,
   * counting removals in offset. For example, positions 2, 5 and 7 processed in that order are
   * removed from the adapter at 2, then 4, then 5.
   */
  private void deleteSelected(int offset) {
    // Sorting first gives the offset arithmetic below a fixed order of positions.
    MyFileUtils.sortByLayoutPos(selectedList);
    for (DownloadItemData data : selectedList) {
      if (getCurrentTab() == 0) {
        if (data instanceof TorrentInfo) {
          List<String> ids = new ArrayList<>();
          ids.add(((TorrentInfo) data).getTorrentId());
          mainViewModel.deleteTorrents(ids, true);
        } else {
          viewModel.deleteFile(data);
        }
      }
      if (getCurrentTab() == 1 ||
          getCurrentTab() == 2) {
        MyFileUtils.deleteFileByUri(Uri.parse(data.getCaller()));
        viewModel.deleteFile(data);
        Fragment fragment = pagerAdapter.getItem(getCurrentTab());
        // Positions shift down by one for every item already removed
        if (fragment instanceof VideoFragment) {
          ((VideoFragment) fragment).getVideoCardAdapter().deleteItem(data.getChildPosition() - offset);
        }
        if (fragment instanceof AudioFragment) {
          ((AudioFragment) fragment).getAudioCardAdapter().deleteItem(data.getChildPosition() - offset);
        }
        offset++;
      }
    }

    selectedList.clear();
    viewModel.selectedList.setValue(selectedList);
    binding.myFileToolbar.getMenu().close();
    // Unlike the other bulk actions, edit mode ends here at once rather than after a delay.
    viewModel.isEditMode.setValue(false);
  }

  /**
   * On tab 0 only finished videos are hidden, and the list is left unchanged. On other tabs each
   * item is hidden and, when the page is VideoFragment, its card is removed with the same offset
   * shift as in deleteSelected. Edit mode ends 50 ms later.
   */
  private void hideSelected(int offset) {
    MyFileUtils.sortByLayoutPos(selectedList);
    for (DownloadItemData data : selectedList) {
      if (getCurrentTab() == 0) {
        if (data.getStatus().equals(DownloadItemData.Status.Succeeded.INSTANCE)
                && DownloadUtil.INSTANCE.isVideo(data.getFileAbsName())) {
          viewModel.addToHide(data);
        }
      } else {
        viewModel.addToHide(data);
        Fragment fragment = pagerAdapter.getItem(getCurrentTab());
        if (fragment instanceof VideoFragment) {
          ((VideoFragment) fragment).getVideoCardAdapter().deleteItem(data.getChildPosition() - offset);
        }
        offset++;
      }
    }

    selectedList.clear();
    viewModel.selectedList.setValue(selectedList);
    binding.myFileToolbar.getMenu().close();
    binding.getRoot().postDelayed(() -> {
      viewModel.isEditMode.setValue(false);
    }, 50);
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  /**
   * Rebuilds the normal menu for the new tab and re-queries the video or audio page with its
   * stored sort key (default add_time), so a sort chosen earlier is applied when the tab is
   * reached.
   */
  @Override
  public void onPageSelected(int position) {
    updateToolbarNormalMenuItemVisible(position);
    if (position == 1) {
      Fragment fragment = pagerAdapter.getItem(1);
      if (fragment instanceof VideoFragment) {
        ((VideoFragment) fragment).queryVideo(
            MMKVUtils.getString("video_fragment_sort_type", "add_time"),
            true);
      }
    }
    if (position == 2) {
      Fragment fragment = pagerAdapter.getItem(2);
      if (fragment instanceof AudioFragment) {
        ((AudioFragment) fragment).queryAudio(
            MMKVUtils.getString("audio_fragment_sort_type", "add_time"),
            true);
      }

    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  /**
   * Switches the whole toolbar between modes. Each branch rebuilds the menu through an update
   * helper that clears it and inflates a menu resource, so the findItem calls that follow depend
   * on that order; an item from the other menu would not be found.
   */
  private void setEditMode(boolean isEditMode) {
    this.isEditMode = isEditMode;
    if (binding.myFileToolbar.getMenu() != null) {
      binding.myFileToolbar.getMenu().clear();
    }
    if (isEditMode) {
      binding.myFileToolbar.setNavigationIcon(R.drawable.ic_close_white);
      binding.myFileToolbar.setTitle(String.format(
          ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.my_file_fragment_title_edit), 0));
      binding.myFileToolbar.setTitleTextColor(getResources().getColor(com.syrenor.videoplayer.R.color.white));
      updateToolbarEditMenuItemVisible(getCurrentTab());
      isSelectAll = false;
      binding.myFileToolbar.getMenu().findItem(com.download.ytb.start.R.id.select_all).setChecked(isSelectAll);
      binding.myFileToolbar.getMenu().findItem(com.download.ytb.start.R.id.select_all).setIcon(R.drawable.ic_select_all_pressed);
      binding.myFileToolbar.getMenu().findItem(com.download.ytb.start.R.id.select_all).getIcon().setTint(getResources().getColor(com.syrenor.videoplayer.R.color.white));
      binding.myFileToolbar.getMenu().findItem(com.download.ytb.start.R.id.delete_select).getIcon().setTint(getResources().getColor(com.syrenor.videoplayer.R.color.white));
      binding.myFileToolbar.getMenu().findItem(com.download.ytb.start.R.id.settings_more).getIcon().setTint(getResources().getColor(com.syrenor.videoplayer.R.color.white));
      binding.myFileToolbar.getMenu().findItem(com.download.ytb.start.R.id.add_select_to_playlist).getIcon().setTint(getResources().getColor(com.syrenor.videoplayer.R.color.black_54));
      binding.myFileToolbar.getMenu().findItem(com.download.ytb.start.R.id.hide_select).getIcon().setTint(getResources().getColor(com.syrenor.videoplayer.R.color.black_54));
      binding.myFileToolbar.getMenu().findItem(com.download.ytb.start.R.id.remove_select_from_playlist).getIcon().setTint(getResources().getColor(com.syrenor.videoplayer.R.color.black_54));
      binding.myFileToolbar.setBackgroundColor(getResources().getColor(com.syrenor.videoplayer.R.color.md_purple_900));
      // In edit mode the tabs are disabled and paging is stopped, so the current tab, which every
      // bulk action reads, cannot change while items are selected.
      binding.tabs.getTabAt(getCurrentTab()).setSelected(false);
      for (int i = 0; i < binding.tabs.getChildCount(); i++) {
        binding.tabs.getTabAt(i).setEnabled(false);
      }
      binding.viewPager.setScrollable(false);
    } else {
      // isInActivity chooses a back arrow with a white title, or a drawer icon with no title.
      if(isInActivity){
        binding.myFileToolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        binding.myFileToolbar.getNavigationIcon().setTint(Color.WHITE);
        binding.myFileToolbar.setTitle(com.syrenor.videoplayer.R.string.my_file_fragment_title_normal);
        binding.myFileToolbar.setTitleTextColor(getResources().getColor(com.syrenor.videoplayer.R.color.white));
      }else  {
        binding.myFileToolbar.setNavigationIcon(R.drawable.ic_icon_menu);
        binding.myFileToolbar.setTitle(null);
      }

      updateToolbarNormalMenuItemVisible(getCurrentTab());
      binding.myFileToolbar.getMenu().findItem(com.download.ytb.start.R.id.private_file).getIcon().setTint(getResources().getColor(com.syrenor.videoplayer.R.color.white));
      binding.myFileToolbar.getMenu().findItem(com.download.ytb.start.R.id.edit_more).getIcon().setTint(getResources().getColor(com.syrenor.videoplayer.R.color.white));
      binding.myFileToolbar.getMenu().findItem(com.download.ytb.start.R.id.settings_more).getIcon().setTint(getResources().getColor(com.syrenor.videoplayer.R.color.white));
      binding.myFileToolbar.getMenu().findItem(com.download.ytb.start.R.id.pause_all).getIcon().setTint(getResources().getColor(com.syrenor.videoplayer.R.color.black_54));
      binding.myFileToolbar.getMenu().findItem(com.download.ytb.start.R.id.resume_all).getIcon().setTint(getResources().getColor(com.syrenor.videoplayer.R.color.black_54));
      binding.myFileToolbar.setBackground(getResources().getDrawable(R.drawable.bg_purple_toolbar));
      // Normal mode re-enables the tabs and paging.
      binding.tabs.getTabAt(getCurrentTab()).setSelected(true);
      for (int i = 0; i < binding.tabs.getChildCount(); i++) {
        binding.tabs.getTabAt(i).setEnabled(true);
      }
      binding.viewPager.setScrollable(true);
    }
  }

  /**
   * Index of the visible page, which decides the behaviour of every menu action.
   */
  private int getCurrentTab() {
    return binding.viewPager.getCurrentItem();
  }

  /**
   * Inflates the normal menu: pause all and resume all appear only on tab 0, and the three sort
   * items only on other tabs.
   */
  private void updateToolbarNormalMenuItemVisible(int position) {
    binding.myFileToolbar.getMenu().clear();
    binding.myFileToolbar.inflateMenu(R.menu.my_file_normal_menu);
    binding.myFileToolbar.getMenu().findItem(com.download.ytb.start.R.id.pause_all).setVisible(position == 0);
    binding.myFileToolbar.getMenu().findItem(com.download.ytb.start.R.id.resume_all).setVisible(position == 0);
    binding.myFileToolbar.getMenu().findItem(com.download.ytb.start.R.id.sort_by_add_date).setVisible(position != 0);
    binding.myFileToolbar.getMenu().findItem(com.download.ytb.start.R.id.sort_by_a_z).setVisible(position != 0);
    binding.myFileToolbar.getMenu().findItem(com.download.ytb.start.R.id.sort_by_z_a).setVisible(position != 0);
  }

  /**
   * Inflates the edit menu per tab. On tab 3, remove from playlist shows and delete is hidden; on
   * tab 2, settings and hide are hidden; add to playlist shows only on tabs 0 and 1.
   */
  private void updateToolbarEditMenuItemVisible(int position) {
    binding.myFileToolbar.getMenu().clear();
    binding.myFileToolbar.inflateMenu(R.menu.my_file_edit_menu);
    binding.myFileToolbar.getMenu().findItem(com.download.ytb.start.R.id.settings_more).setVisible(position != 2);
    binding.myFileToolbar.getMenu().findItem(com.download.ytb.start.R.id.add_select_to_playlist).setVisible(position == 0 | position == 1);
    binding.myFileToolbar.getMenu().findItem(com.download.ytb.start.R.id.hide_select).setVisible(position != 2);
    binding.myFileToolbar.getMenu().findItem(com.download.ytb.start.R.id.remove_select_from_playlist).setVisible(position == 3);
    binding.myFileToolbar.getMenu().findItem(com.download.ytb.start.R.id.delete_select).setVisible(position != 3);
  }

  /**
   * Sums all reported storage volumes, taking free space as total minus used for each volume.
   * Volumes of 64 GB with 40 used and 32 GB with 10 used show 46 GB free of 96 GB. A null list or
   * null entries leave the sums at zero.
   */
  private void listenStorage() {
    SdCardStatManager.getInstance().asynGetSDdCardStat(sdCardStats -> {
      long totalSize = 0;
      long availSize = 0;
      if (sdCardStats != null) {
        for (SDCardUtils.SDCardStat stat : sdCardStats) {
          if (stat != null) {
            totalSize += stat.totalSize;
            availSize += stat.totalSize - stat.usedSize;
          }
        }
      }
      String total = FormatUtils.getSimpleSizeText(totalSize);
      String avail = FormatUtils.getSimpleSizeText(availSize);

      binding.myFileStorage.setText(String.format(
          ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.privacy_file_storage), avail, total));
    });
  }

  /**
   * Accepts only RESULT_OK or RESULT_FIRST_USER; any other code, such as a cancel, returns
   * quietly. A result without data shows the error dialog; otherwise the returned URI is added as
   * a torrent task tagged seed.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    if (resultCode != Activity.RESULT_FIRST_USER &&
        resultCode != Activity.RESULT_OK) {
      return;
    }

    final Activity activity = getActivity();
    if (activity == null) {
      return;
    }

    if (intent == null || intent.getData() == null) {
      openFileErrorDialog();

      return;
    }
    AgencyUtils.addTorrentTask(getActivity(), intent.getData(), "seed");
  }

  /**
   * Returns early when detached, because getString and the child fragment manager need a host. The
   * tag lookup stops a second error dialog from stacking on one already shown.
   */
  private void openFileErrorDialog() {
    if (!isAdded()) {
      return;
    }

    FragmentManager fm = getChildFragmentManager();
    if (fm.findFragmentByTag("open_file_error_dialog") == null) {
      BaseAlertDialog dialog = BaseAlertDialog.newInstance(getString(R.string.error),
          getString(R.string.error_open_torrent_file),
          0,
          getString(com.syrenor.videoplayer.R.string.ok),
          null,
          null,
          true);
      dialog.show(fm, "open_file_error_dialog");
    }
  }
}
