/*
 * Maps six layout resources to their generated binding classes for Android data binding. A layout
 * id is first turned into a small internal constant through a SparseIntArray. The root view's tag
 * must then equal "layout/<name>_0" before the matching binding is built, and a known layout with
 * no tag or a different tag throws. getLayoutId goes the other way, from tag to resource id, and
 * collectDependencies supplies two further mappers from libraries.
 */
package com.download.ytb.start;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.download.ytb.start.databinding.FragmentDownloadBindingImpl;
import com.download.ytb.start.databinding.FragmentMyFileBindingImpl;
import com.download.ytb.start.databinding.FragmentMyFilePlaceHolderBindingImpl;
import com.download.ytb.start.databinding.RcItemDownloadedBindingImpl;
import com.download.ytb.start.databinding.RcItemDownloadedVideoBindingImpl;
import com.download.ytb.start.databinding.RcItemDownloadingBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Constants start at 1 because SparseIntArray.get returns 0 for an unknown key, so 0 must mean
   * "not one of these layouts".
   */
  final static int LAYOUT_FRAGMENTDOWNLOAD = 1;

  final static int LAYOUT_FRAGMENTMYFILE = 2;

  final static int LAYOUT_FRAGMENTMYFILEPLACEHOLDER = 3;

  final static int LAYOUT_RCITEMDOWNLOADED = 4;

  final static int LAYOUT_RCITEMDOWNLOADEDVIDEO = 5;

  final static int LAYOUT_RCITEMDOWNLOADING = 6;

  /**
   * Sized for the six entries added below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(6);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(browser.privatebrowser.webbrowser.videodownloader.R.layout.fragment_download, LAYOUT_FRAGMENTDOWNLOAD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(browser.privatebrowser.webbrowser.videodownloader.R.layout.fragment_my_file, LAYOUT_FRAGMENTMYFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(browser.privatebrowser.webbrowser.videodownloader.R.layout.fragment_my_file_place_holder, LAYOUT_FRAGMENTMYFILEPLACEHOLDER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(browser.privatebrowser.webbrowser.videodownloader.R.layout.rc_item_downloaded, LAYOUT_RCITEMDOWNLOADED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(browser.privatebrowser.webbrowser.videodownloader.R.layout.rc_item_downloaded_video, LAYOUT_RCITEMDOWNLOADEDVIDEO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(browser.privatebrowser.webbrowser.videodownloader.R.layout.rc_item_downloading, LAYOUT_RCITEMDOWNLOADING);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, fragment_download gives 1, while a layout not registered here gives 0 and falls
    // through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A registered layout whose view carries no tag is an error, not a miss.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTDOWNLOAD: {
          // The tag must match exactly; any other tag raises IllegalArgumentException naming the
          // tag received.
          if ("layout/fragment_download_0".equals(tag)) {
            return new FragmentDownloadBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_download is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMYFILE: {
          if ("layout/fragment_my_file_0".equals(tag)) {
            return new FragmentMyFileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_my_file is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMYFILEPLACEHOLDER: {
          if ("layout/fragment_my_file_place_holder_0".equals(tag)) {
            return new FragmentMyFilePlaceHolderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_my_file_place_holder is invalid. Received: " + tag);
        }
        case  LAYOUT_RCITEMDOWNLOADED: {
          if ("layout/rc_item_downloaded_0".equals(tag)) {
            return new RcItemDownloadedBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for rc_item_downloaded is invalid. Received: " + tag);
        }
        case  LAYOUT_RCITEMDOWNLOADEDVIDEO: {
          if ("layout/rc_item_downloaded_video_0".equals(tag)) {
            return new RcItemDownloadedVideoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for rc_item_downloaded_video is invalid. Received: " + tag);
        }
        case  LAYOUT_RCITEMDOWNLOADING: {
          if ("layout/rc_item_downloading_0".equals(tag)) {
            return new RcItemDownloadingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for rc_item_downloading is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked, and the switch has no cases, so a registered layout
      // with a tag still returns null.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  public int getLayoutId(String tag) {
    // Null and unrecognized tags both give 0, the same "no layout" value used in the lookup above.
    if (tag == null) {
      return 0;
    }
    switch (tag) {
      case "layout/fragment_download_0":
        return browser.privatebrowser.webbrowser.videodownloader.R.layout.fragment_download;
      case "layout/fragment_my_file_0":
        return browser.privatebrowser.webbrowser.videodownloader.R.layout.fragment_my_file;
      case "layout/fragment_my_file_place_holder_0":
        return browser.privatebrowser.webbrowser.videodownloader.R.layout.fragment_my_file_place_holder;
      case "layout/rc_item_downloaded_0":
        return browser.privatebrowser.webbrowser.videodownloader.R.layout.rc_item_downloaded;
      case "layout/rc_item_downloaded_video_0":
        return browser.privatebrowser.webbrowser.videodownloader.R.layout.rc_item_downloaded_video;
      case "layout/rc_item_downloading_0":
        return browser.privatebrowser.webbrowser.videodownloader.R.layout.rc_item_downloading;
      default:
        return 0;
    }
  }

  public String convertBrIdToString(int localId) {
    // Only the reserved id 0 is named here; other ids return null.
    return localId == 0 ? "_all" : null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Both library mappers are returned so bindings for layouts defined in those libraries can be
    // resolved through them.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new org.pridevex.libretorrent.DataBinderMapperImpl());
    return result;
  }
}
