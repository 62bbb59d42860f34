/*
 * Maps a layout resource id, together with the tag string on the inflated root view, to a concrete
 * ViewDataBinding class for the 30 layouts registered here. A static table first turns each
 * R.layout id into a dense local number from 1 to 30, in the order the entries are put.
 * getDataBinder then switches on that number and compares the tag with the expected
 * qualifier-variant strings to pick the binding class it constructs. getLayoutId runs the reverse
 * path from a tag back to its layout id, and collectDependencies supplies the base adapters mapper
 * as this mapper's one dependency.
 */
package org.pridevex.libretorrent;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import org.pridevex.libretorrent.databinding.ActivityAddTorrentBindingImpl;
import org.pridevex.libretorrent.databinding.ActivityFilemanagerDialogBindingImpl;
import org.pridevex.libretorrent.databinding.ActivityLogBindingImpl;
import org.pridevex.libretorrent.databinding.AddTorrentInfoBindingImpl;
import org.pridevex.libretorrent.databinding.DetailTorrentAppbarBindingImpl;
import org.pridevex.libretorrent.databinding.DetailTorrentAppbarBindingLargeLandNotouchImpl;
import org.pridevex.libretorrent.databinding.DetailTorrentAppbarBindingSw600dpLandImpl;
import org.pridevex.libretorrent.databinding.DialogAddFeedChannelBindingImpl;
import org.pridevex.libretorrent.databinding.DialogAddLinkBindingImpl;
import org.pridevex.libretorrent.databinding.DialogCreateTorrentBindingImpl;
import org.pridevex.libretorrent.databinding.DialogErrorBindingImpl;
import org.pridevex.libretorrent.databinding.DialogLogFilterBindingImpl;
import org.pridevex.libretorrent.databinding.FragmentAddTorrentFilesBindingImpl;
import org.pridevex.libretorrent.databinding.FragmentAddTorrentInfoBindingImpl;
import org.pridevex.libretorrent.databinding.FragmentAddTorrentInfoBindingLargeLandNotouchImpl;
import org.pridevex.libretorrent.databinding.FragmentAddTorrentInfoBindingSw600dpLandImpl;
import org.pridevex.libretorrent.databinding.FragmentDetailTorrentBindingImpl;
import org.pridevex.libretorrent.databinding.FragmentDetailTorrentFilesBindingImpl;
import org.pridevex.libretorrent.databinding.FragmentDetailTorrentInfoBindingImpl;
import org.pridevex.libretorrent.databinding.FragmentDetailTorrentPeerListBindingImpl;
import org.pridevex.libretorrent.databinding.FragmentDetailTorrentPiecesBindingImpl;
import org.pridevex.libretorrent.databinding.FragmentDetailTorrentStateBindingImpl;
import org.pridevex.libretorrent.databinding.FragmentDetailTorrentTrackerListBindingImpl;
import org.pridevex.libretorrent.databinding.FragmentFeedBindingImpl;
import org.pridevex.libretorrent.databinding.FragmentFeedItemsBindingImpl;
import org.pridevex.libretorrent.databinding.FragmentMainBindingImpl;
import org.pridevex.libretorrent.databinding.ItemFeedChannelListBindingImpl;
import org.pridevex.libretorrent.databinding.ItemFeedItemsListBindingImpl;
import org.pridevex.libretorrent.databinding.ItemLogListBindingImpl;
import org.pridevex.libretorrent.databinding.ItemPeersListBindingImpl;
import org.pridevex.libretorrent.databinding.ItemTorrentContentFileBindingImpl;
import org.pridevex.libretorrent.databinding.ItemTorrentDownloadableFileBindingImpl;
import org.pridevex.libretorrent.databinding.ItemTorrentListBindingImpl;
import org.pridevex.libretorrent.databinding.ItemTrackersListBindingImpl;

/**
 * Extends the data binding library's DataBinderMapper and overrides the lookups it calls with a
 * layout id and the inflated views.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Keyed by R.layout id and valued by local number. SparseIntArray.get returns 0 for a missing
   * key, so local numbers start at 1 and 0 always means "not a layout of this mapper". The initial
   * capacity of 30 matches the number of put calls below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(30);

  static {
    // index += 1 is evaluated before each put, so the first layout gets 1, the second gets 2, and
    // so on. For example, activity_add_torrent becomes 1, dialog_error becomes 9 and
    // item_trackers_list becomes 30.
    int index = 0;
    // Inserting, removing or reordering a put line shifts the number of every later layout, so the
    // case labels in getDataBinder must be renumbered to match.
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.pridevex.libretorrent.R.layout.activity_add_torrent, index += 1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.pridevex.libretorrent.R.layout.activity_filemanager_dialog, index += 1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.pridevex.libretorrent.R.layout.activity_log, index += 1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.pridevex.libretorrent.R.layout.add_torrent_info, index += 1);
    // detail_torrent_appbar has three qualifier-folder variants but only one resource id, so all
    // three share local number 5. The tag tells the variants apart later.
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.pridevex.libretorrent.R.layout.detail_torrent_appbar, index += 1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.pridevex.libretorrent.R.layout.dialog_add_feed_channel, index += 1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.pridevex.libretorrent.R.layout.dialog_add_link, index += 1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.pridevex.libretorrent.R.layout.dialog_create_torrent, index += 1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.pridevex.libretorrent.R.layout.dialog_error, index += 1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.pridevex.libretorrent.R.layout.dialog_log_filter, index += 1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.pridevex.libretorrent.R.layout.fragment_add_torrent_files, index += 1);
    // fragment_add_torrent_info likewise gets a single number, 12, for its three qualifier
    // variants.
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.pridevex.libretorrent.R.layout.fragment_add_torrent_info, index += 1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.pridevex.libretorrent.R.layout.fragment_detail_torrent, index += 1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.pridevex.libretorrent.R.layout.fragment_detail_torrent_files, index += 1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.pridevex.libretorrent.R.layout.fragment_detail_torrent_info, index += 1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.pridevex.libretorrent.R.layout.fragment_detail_torrent_peer_list, index += 1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.pridevex.libretorrent.R.layout.fragment_detail_torrent_pieces, index += 1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.pridevex.libretorrent.R.layout.fragment_detail_torrent_state, index += 1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.pridevex.libretorrent.R.layout.fragment_detail_torrent_tracker_list, index += 1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.pridevex.libretorrent.R.layout.fragment_feed, index += 1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.pridevex.libretorrent.R.layout.fragment_feed_items, index += 1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.pridevex.libretorrent.R.layout.fragment_main, index += 1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.pridevex.libretorrent.R.layout.item_feed_channel_list, index += 1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.pridevex.libretorrent.R.layout.item_feed_items_list, index += 1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.pridevex.libretorrent.R.layout.item_log_list, index += 1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.pridevex.libretorrent.R.layout.item_peers_list, index += 1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.pridevex.libretorrent.R.layout.item_torrent_content_file, index += 1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.pridevex.libretorrent.R.layout.item_torrent_downloadable_file, index += 1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.pridevex.libretorrent.R.layout.item_torrent_list, index += 1);
    // This last entry receives 30, the highest case label in getDataBinder.
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.pridevex.libretorrent.R.layout.item_trackers_list, index += 1);
  }

  /**
   * Builds the binding for a single root view: the layout id chooses a case, and the tag chooses
   * the Impl class among that layout's variants. A layout id missing from the table yields null
   * rather than an error. A registered id with a null tag or an unexpected tag throws.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Lookup through the table, e.g. R.layout.dialog_error gives 9. An id that was never put gives
    // 0.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only positive numbers belong to this mapper; 0 skips straight to the null return.
    if(localizedLayoutId > 0) {
      // The tag is read only for registered layouts. It is expected to be a string such as
      // layout/dialog_error_0, naming the qualifier folder and the layout file.
      final Object tag = view.getTag();
      // A missing tag on a registered layout is a hard failure, not a null result.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Local ids follow the registration order of the lookup table above
      switch(localizedLayoutId) {
        // Each case calls equals on the string literal, so a tag that is not a String just fails
        // to match. It then reaches the IllegalArgumentException, which includes the tag's own
        // text in the message.
        case 1: {
          if ("layout/activity_add_torrent_0".equals(tag)) {
            // Each call constructs a new binding from the component and the root view; nothing is
            // cached between calls.
            return new ActivityAddTorrentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_add_torrent is invalid. Received: " + tag);
        }
        case 2: {
          if ("layout/activity_filemanager_dialog_0".equals(tag)) {
            return new ActivityFilemanagerDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_filemanager_dialog is invalid. Received: " + tag);
        }
        case 3: {
          if ("layout/activity_log_0".equals(tag)) {
            return new ActivityLogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_log is invalid. Received: " + tag);
        }
        case 4: {
          if ("layout/add_torrent_info_0".equals(tag)) {
            return new AddTorrentInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for add_torrent_info is invalid. Received: " + tag);
        }
        // Case 5 covers three variants: the sw600dp-land tag, the default layout tag and the
        // large-land-notouch tag each build a different Impl. The tests are independent equals
        // checks on distinct strings, so their order does not change which class is chosen.
        case 5: {
          if ("layout-sw600dp-land/detail_torrent_appbar_0".equals(tag)) {
            return new DetailTorrentAppbarBindingSw600dpLandImpl(component, view);
          }
          if ("layout/detail_torrent_appbar_0".equals(tag)) {
            return new DetailTorrentAppbarBindingImpl(component, view);
          }
          if ("layout-large-land-notouch/detail_torrent_appbar_0".equals(tag)) {
            return new DetailTorrentAppbarBindingLargeLandNotouchImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for detail_torrent_appbar is invalid. Received: " + tag);
        }
        case 6: {
          if ("layout/dialog_add_feed_channel_0".equals(tag)) {
            return new DialogAddFeedChannelBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_add_feed_channel is invalid. Received: " + tag);
        }
        case 7: {
          if ("layout/dialog_add_link_0".equals(tag)) {
            return new DialogAddLinkBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_add_link is invalid. Received: " + tag);
        }
        case 8: {
          if ("layout/dialog_create_torrent_0".equals(tag)) {
            return new DialogCreateTorrentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_create_torrent is invalid. Received: " + tag);
        }
        case 9: {
          if ("layout/dialog_error_0".equals(tag)) {
            return new DialogErrorBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_error is invalid. Received: " + tag);
        }
        case 10: {
          if ("layout/dialog_log_filter_0".equals(tag)) {
            return new DialogLogFilterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_log_filter is invalid. Received: " + tag);
        }
        case 11: {
          if ("layout/fragment_add_torrent_files_0".equals(tag)) {
            return new FragmentAddTorrentFilesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_add_torrent_files is invalid. Received: " + tag);
        }
        // Case 12 follows the same three-variant pattern as case 5, for fragment_add_torrent_info.
        case 12: {
          if ("layout-sw600dp-land/fragment_add_torrent_info_0".equals(tag)) {
            return new FragmentAddTorrentInfoBindingSw600dpLandImpl(component, view);
          }
          if ("layout/fragment_add_torrent_info_0".equals(tag)) {
            return new FragmentAddTorrentInfoBindingImpl(component, view);
          }
          if ("layout-large-land-notouch/fragment_add_torrent_info_0".equals(tag)) {
            return new FragmentAddTorrentInfoBindingLargeLandNotouchImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_add_torrent_info is invalid. Received: " + tag);
        }
        case 13: {
          if ("layout/fragment_detail_torrent_0".equals(tag)) {
            return new FragmentDetailTorrentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_detail_torrent is invalid. Received: " + tag);
        }
        case 14: {
          if ("layout/fragment_detail_torrent_files_0".equals(tag)) {
            return new FragmentDetailTorrentFilesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_detail_torrent_files is invalid. Received: " + tag);
        }
        case 15: {
          if ("layout/fragment_detail_torrent_info_0".equals(tag)) {
            return new FragmentDetailTorrentInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_detail_torrent_info is invalid. Received: " + tag);
        }
        case 16: {
          if ("layout/fragment_detail_torrent_peer_list_0".equals(tag)) {
            return new FragmentDetailTorrentPeerListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_detail_torrent_peer_list is invalid. Received: " + tag);
        }
        case 17: {
          if ("layout/fragment_detail_torrent_pieces_0".equals(tag)) {
            return new FragmentDetailTorrentPiecesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_detail_torrent_pieces is invalid. Received: " + tag);
        }
        case 18: {
          if ("layout/fragment_detail_torrent_state_0".equals(tag)) {
            return new FragmentDetailTorrentStateBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_detail_torrent_state is invalid. Received: " + tag);
        }
        case 19: {
          if ("layout/fragment_detail_torrent_tracker_list_0".equals(tag)) {
            return new FragmentDetailTorrentTrackerListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_detail_torrent_tracker_list is invalid. Received: " + tag);
        }
        case 20: {
          if ("layout/fragment_feed_0".equals(tag)) {
            return new FragmentFeedBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_feed is invalid. Received: " + tag);
        }
        case 21: {
          if ("layout/fragment_feed_items_0".equals(tag)) {
            return new FragmentFeedItemsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_feed_items is invalid. Received: " + tag);
        }
        case 22: {
          if ("layout/fragment_main_0".equals(tag)) {
            return new FragmentMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_main is invalid. Received: " + tag);
        }
        case 23: {
          if ("layout/item_feed_channel_list_0".equals(tag)) {
            return new ItemFeedChannelListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_feed_channel_list is invalid. Received: " + tag);
        }
        case 24: {
          if ("layout/item_feed_items_list_0".equals(tag)) {
            return new ItemFeedItemsListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_feed_items_list is invalid. Received: " + tag);
        }
        case 25: {
          if ("layout/item_log_list_0".equals(tag)) {
            return new ItemLogListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_log_list is invalid. Received: " + tag);
        }
        case 26: {
          if ("layout/item_peers_list_0".equals(tag)) {
            return new ItemPeersListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_peers_list is invalid. Received: " + tag);
        }
        case 27: {
          if ("layout/item_torrent_content_file_0".equals(tag)) {
            return new ItemTorrentContentFileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_torrent_content_file is invalid. Received: " + tag);
        }
        case 28: {
          if ("layout/item_torrent_downloadable_file_0".equals(tag)) {
            return new ItemTorrentDownloadableFileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_torrent_downloadable_file is invalid. Received: " + tag);
        }
        case 29: {
          if ("layout/item_torrent_list_0".equals(tag)) {
            return new ItemTorrentListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_torrent_list is invalid. Received: " + tag);
        }
        // Case 30 is the highest number the table assigns. The table never produces a positive
        // number outside 1 to 30, and such a number would fall out of the switch to the null
        // return.
        case 30: {
          if ("layout/item_trackers_list_0".equals(tag)) {
            return new ItemTrackersListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_trackers_list is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids that are not registered, because every case from 1 to 30 either
    // returns or throws.
    return null;
  }

  /**
   * This is the variant for a layout with several root views. No case here builds a binding from
   * an array of views, so the method only checks the tag and then returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before views[0] is read, which keeps that read from
    // failing.
    if(views == null || views.length == 0) {
      return null;
    }
    // The same table lookup as the single-view method, where 0 means the layout id is not
    // registered.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked. For a registered layout a null tag throws; otherwise
      // the method still ends at the null return below.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Returns this mapper's dependency list: one new base adapters DataBinderMapperImpl created on
   * each call, in a list sized for that single entry.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Returns the layout id for a root view tag, or 0 for a null or unknown tag.
   */
  public int getLayoutId(String tag) {
    // Returning early keeps the switch below from receiving null, since a switch on a null String
    // throws NullPointerException.
    if (tag == null) {
      return 0;
    }
    // Reverses the tag checks in getDataBinder: each tag accepted there maps back to its R.layout
    // id here. A new layout therefore needs a table entry, a getDataBinder case and a case in this
    // switch, all kept in step.
    switch (tag) {
      case "layout/activity_add_torrent_0": return org.pridevex.libretorrent.R.layout.activity_add_torrent;
      case "layout/activity_filemanager_dialog_0": return org.pridevex.libretorrent.R.layout.activity_filemanager_dialog;
      case "layout/activity_log_0": return org.pridevex.libretorrent.R.layout.activity_log;
      case "layout/add_torrent_info_0": return org.pridevex.libretorrent.R.layout.add_torrent_info;
      // The three appbar qualifier tags fall through to one return, because the qualifier variants
      // share one layout id.
      case "layout-sw600dp-land/detail_torrent_appbar_0":
      case "layout/detail_torrent_appbar_0":
      case "layout-large-land-notouch/detail_torrent_appbar_0": return org.pridevex.libretorrent.R.layout.detail_torrent_appbar;
      case "layout/dialog_add_feed_channel_0": return org.pridevex.libretorrent.R.layout.dialog_add_feed_channel;
      case "layout/dialog_add_link_0": return org.pridevex.libretorrent.R.layout.dialog_add_link;
      case "layout/dialog_create_torrent_0": return org.pridevex.libretorrent.R.layout.dialog_create_torrent;
      case "layout/dialog_error_0": return org.pridevex.libretorrent.R.layout.dialog_error;
      case "layout/dialog_log_filter_0": return org.pridevex.libretorrent.R.layout.dialog_log_filter;
      case "layout/fragment_add_torrent_files_0": return org.pridevex.libretorrent.R.layout.fragment_add_torrent_files;
      // The three fragment_add_torrent_info tags fall through to their single shared layout id in
      // the same way.
      case "layout-sw600dp-land/fragment_add_torrent_info_0":
      case "layout/fragment_add_torrent_info_0":
      case "layout-large-land-notouch/fragment_add_torrent_info_0": return org.pridevex.libretorrent.R.layout.fragment_add_torrent_info;
      case "layout/fragment_detail_torrent_0": return org.pridevex.libretorrent.R.layout.fragment_detail_torrent;
      case "layout/fragment_detail_torrent_files_0": return org.pridevex.libretorrent.R.layout.fragment_detail_torrent_files;
      case "layout/fragment_detail_torrent_info_0": return org.pridevex.libretorrent.R.layout.fragment_detail_torrent_info;
      case "layout/fragment_detail_torrent_peer_list_0": return org.pridevex.libretorrent.R.layout.fragment_detail_torrent_peer_list;
      case "layout/fragment_detail_torrent_pieces_0": return org.pridevex.libretorrent.R.layout.fragment_detail_torrent_pieces;
      case "layout/fragment_detail_torrent_state_0": return org.pridevex.libretorrent.R.layout.fragment_detail_torrent_state;
      case "layout/fragment_detail_torrent_tracker_list_0": return org.pridevex.libretorrent.R.layout.fragment_detail_torrent_tracker_list;
      case "layout/fragment_feed_0": return org.pridevex.libretorrent.R.layout.fragment_feed;
      case "layout/fragment_feed_items_0": return org.pridevex.libretorrent.R.layout.fragment_feed_items;
      case "layout/fragment_main_0": return org.pridevex.libretorrent.R.layout.fragment_main;
      case "layout/item_feed_channel_list_0": return org.pridevex.libretorrent.R.layout.item_feed_channel_list;
      case "layout/item_feed_items_list_0": return org.pridevex.libretorrent.R.layout.item_feed_items_list;
      case "layout/item_log_list_0": return org.pridevex.libretorrent.R.layout.item_log_list;
      case "layout/item_peers_list_0": return org.pridevex.libretorrent.R.layout.item_peers_list;
      case "layout/item_torrent_content_file_0": return org.pridevex.libretorrent.R.layout.item_torrent_content_file;
      case "layout/item_torrent_downloadable_file_0": return org.pridevex.libretorrent.R.layout.item_torrent_downloadable_file;
      case "layout/item_torrent_list_0": return org.pridevex.libretorrent.R.layout.item_torrent_list;
      case "layout/item_trackers_list_0": return org.pridevex.libretorrent.R.layout.item_trackers_list;
    }
    // Any other tag returns 0, including tags for layouts this mapper does not know and variant
    // tags not listed above. This is the same not-found value that the lookup table yields.
    return 0;
  }

  /**
   * This mapper names no binding resource ids; null lets the dependent mappers answer.
   */
  public String convertBrIdToString(int localId) {
    return null;
  }
}
