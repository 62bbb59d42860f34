/*
 * Defines the three callbacks that analysis and playback code report to: a player error with a
 * replacement type and text, an exception passed to dealReCaptcha, and a request to prepare
 * playback. PreparePlayParameter packs everything preparePlay needs into one object, so the call
 * can be stored and replayed later, as PlayAnalysisHelperToChangeData does.
 */
package com.download.ytb.details;

import com.common.unit.VideoResolution;
import com.download.ytb.ytbdataunit.VideoDetails;
import com.download.ytb.ytbdataunit.YtbOutData;
import com.google.android.exoplayer3.ExoPlaybackException;
import com.syravel.down.webdata.bean.WebDownInfo;

import java.util.List;

public interface PlayAnalysisHelper {
    public void onPlayerError(ExoPlaybackException error, int new_type, String new_text);

    public void dealReCaptcha(Exception e);

    public void preparePlay(PreparePlayParameter hPreparePlayParameter, boolean fromOut);

    /**
     * A plain holder with public mutable fields; the constructor only assigns the references and
     * checks nothing, so any field may be null.
     */
    public class PreparePlayParameter {
        public AnalysisThread hAnalysisThread;
        public String url;
        public YtbOutData hYtbOutData;
        public VideoDetails hVideoDetails;
        public List<String> hAudioResolutionList;
        public List<VideoResolution> hVideoResolutionList;
        public List<VideoResolution> curSubtitlesDataList;
        public WebDownInfo hWebDownInfo;

        public PreparePlayParameter(AnalysisThread hAnalysisThread, String url, YtbOutData hYtbOutData, VideoDetails hVideoDetails, List<String> hAudioResolutionList, List<VideoResolution> hVideoResolutionList, List<VideoResolution> curSubtitlesDataList, WebDownInfo hWebDownInfo) {
            this.hAnalysisThread = hAnalysisThread;
            this.url = url;
            this.hYtbOutData = hYtbOutData;
            this.hVideoDetails = hVideoDetails;
            this.hAudioResolutionList = hAudioResolutionList;
            this.hVideoResolutionList = hVideoResolutionList;
            this.curSubtitlesDataList = curSubtitlesDataList;
            this.hWebDownInfo = hWebDownInfo;
        }
    }
}
