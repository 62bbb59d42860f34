package com.download.ytb.myfile.privacy;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.syrenor.dao.gen.DownloadItemData;

/**
 * What a row of the private files list tells its screen.
 */
public interface OnPcChildListener {

    void onItemSelectedChange(boolean selected, DownloadItemData itemData);

    /**
     * Taps are ignored while PrivacyFileActivity is in edit mode.
     */
    void onItemClick(View view, DownloadItemData itemData, int position);

    /**
     * The receiver sets the popup's item handler. PrivacyFileActivity handles only the jump item.
     */
    void onItemMenuClick(PopupMenu popupMenu, DownloadItemData itemData, int position);
}
