/*
 * Tells DiffUtil how two scans of the videos tab differ: rows match by file path and keep their
 * content when size, duration and last-modified time all agree.
 */
package com.download.ytb.myfile.video;

import androidx.recyclerview.widget.DiffUtil;

import com.syrenor.spn.music.VideoBean;

import java.util.List;

/**
 * The rows of the videos tab that stayed, moved or changed between two scans.
 */
public class VideoBeanDiffCallback extends DiffUtil.Callback {

    private final List<VideoBean> oldList;
    private final List<VideoBean> newList;

    public VideoBeanDiffCallback(List<VideoBean> oldList, List<VideoBean> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        // A null list counts as empty.
        return oldList == null ? 0 : oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList == null ? 0 : newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // A renamed or moved file has a new path, so it shows as one row removed and another
        // inserted.
        return oldList.get(oldItemPosition).getFileAbsName().equals(newList.get(newItemPosition).getFileAbsName());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        VideoBean oldBean = oldList.get(oldItemPosition);
        VideoBean newBean = newList.get(newItemPosition);
        // The display name is not compared, so a change to it alone does not rebind the row.
        return oldBean.getSize() == newBean.getSize()
                && oldBean.getDuration() == newBean.getDuration()
                && oldBean.getLastModified() == newBean.getLastModified();
    }
}
