package com.download.ytb.myfile.audio;

import com.syrenor.dao.gen.DownloadItemData;
import com.syrenor.spn.music.AudioBean;
import com.syrenor.spn.music.VideoBean;
import com.download.ytb.myfile.video.VideoCardAdapter;

import java.util.List;

/**
 * Adapter for the audio tab's cards: the video cards, each showing an AudioBean. The card's
 * position and cover are written back to the AudioBean, and selection is kept as DownloadItemData
 * made from it.
 */
public class AudioCardAdapter extends VideoCardAdapter<AudioBean> {

    public AudioCardAdapter() {
        eventType = "music";
        eventFrom = "music";
    }

    public List<AudioBean> getAudioBeanList() {
        return getVideoBeanList();
    }

    @Override
    protected VideoBean toVideoBean(AudioBean audioBean) {
        // The throwaway VideoBean forwards position, cover and conversion to the AudioBean. This
        // way the selection and loaded covers end up on the audio row itself.
        VideoBean videoBean = new VideoBean() {
            @Override
            public void setLayoutPosition(int layoutPosition) {
                audioBean.setLayoutPosition(layoutPosition);
            }

            @Override
            public void setCover(String cover) {
                audioBean.setCover(cover);
            }

            @Override
            public DownloadItemData convertToDownloadItemData() {
                return audioBean.convertToDownloadItemData();
            }
        };
        // Only these fields are copied once. Later changes to the AudioBean show only after the
        // bean is rebuilt.
        videoBean.setDisplayName(audioBean.getTitle());
        videoBean.setParentFolder(audioBean.getParentFolder());
        videoBean.setDuration(audioBean.getDuration());
        videoBean.setSize(audioBean.getSize());
        videoBean.setLastModified(audioBean.getLastModified());
        return videoBean;
    }
}
