package com.download.ytb.myfile.download;

import android.view.View;
import android.widget.PopupMenu;

import com.syrenor.dao.gen.DownloadItemData;

/**
 * What a row of my files' lists tells its tab: its menu, its selection, a tap and a long press.
 */
public interface OnRcChildChangeListener {

    /**
     * Called after the menu is shown and the row's child position is set. The receiver attaches
     * its own item handler.
     */
    void onItemMenuClick(PopupMenu popupMenu, DownloadItemData itemData);

    void onItemSelectedChange(boolean selected, DownloadItemData itemData);

    void onViewClick(View view, DownloadItemData itemData);

    void onViewLongClick(View view, DownloadItemData itemData);
}
