/*
 * Shows the playlist's rows of the download database through VideoCardAdapter's video cards: each
 * DownloadItemData is wrapped in a VideoBean that writes its layout position back into the row's
 * child position and hands out the row itself, so selection and menus work on the very objects the
 * list holds.
 */
package com.download.ytb.myfile.playlist;

import com.syrenor.dao.gen.DownloadItemData;
import com.syrenor.spn.music.VideoBean;
import com.download.ytb.myfile.video.VideoCardAdapter;

import java.util.List;

/**
 * Adapter for the playlist tab's cards: the video cards, each showing a row of the download
 * database. Selection holds the rows themselves.
 */
public class PlaylistCardAdapter extends VideoCardAdapter<DownloadItemData> {

    public PlaylistCardAdapter(List<DownloadItemData> itemList) {
        eventType = "playlist";
        eventFrom = "playlist";
        if (itemList != null) {
            getVideoBeanList().addAll(itemList);
        }
    }

    @Override
    protected VideoBean toVideoBean(DownloadItemData item) {
        VideoBean videoBean = new VideoBean() {
            @Override
            public void setLayoutPosition(int layoutPosition) {
                item.setChildPosition(layoutPosition);
            }

            @Override
            public DownloadItemData convertToDownloadItemData() {
                return item;
            }
        };
        videoBean.setDisplayName(item.getTitle());
        videoBean.setParentFolder(item.getParentFolder());
        videoBean.setDuration(item.getDuration());
        // Size comes from the row's total bytes.
        videoBean.setSize(item.getTotalBytes());
        return videoBean;
    }
}
