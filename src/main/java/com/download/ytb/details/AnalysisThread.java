/*
 * Resolves a video page into playable stream URLs on its own thread and hands the result to a
 * player helper. run() fetches the stream info, ranks the video streams by their numeric height,
 * and gathers audio URLs, page details and related items into a PreparePlayParameter. Success,
 * reCAPTCHA and failure all go through deliver(), which posts to the handler only while both
 * weakly held targets remain and the thread is not interrupted. clear() drops those references, so
 * a running analysis finishes without reaching the helper. toWebDownInfo() is also used by the
 * download dialog's worker.
 */
package com.download.ytb.details;

import android.net.Uri;

import com.common.unit.ALog;
import com.common.unit.AbandonHandler;
import com.common.unit.VideoResolution;
import com.download.ytb.utils.YtbUtils;
import com.download.ytb.ytbdataunit.VideoDetails;
import com.download.ytb.ytbdataunit.YtbOutData;
import com.syravel.down.webdata.bean.WebDownInfo;

import org.schabi.newpipe.extractor.exceptions.ReCaptchaException;
import org.schabi.newpipe.extractor.stream.AudioStream;
import org.schabi.newpipe.extractor.stream.StreamInfo;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;
import org.schabi.newpipe.extractor.stream.VideoStream;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class AnalysisThread extends Thread {
    public String type = null;
    public boolean toPlay = true;
    /**
     * Both targets are held weakly so a long network read does not keep the handler or helper
     * alive; once either is collected or cleared, results are dropped.
     */
    private final WeakReference<AbandonHandler> hMHandler_Weak;
    private final WeakReference<PlayAnalysisHelper> hVideoDetailsActiv_Weak;
    private String hVideoPlayPage;
    private PlayAnalysisHelper.PreparePlayParameter mPreparePlayParameter;

    public AnalysisThread(final ThreadGroup group, final Runnable target, final String name, final long stackSize, final PlayAnalysisHelper hVideoDetailsActiv, AbandonHandler hMHandler,String hVideoPlayPage) {
        super(group, target, name, stackSize);
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
        this.setPriority(Thread.MAX_PRIORITY);//设置最高级别

        hMHandler_Weak = new WeakReference<>(hMHandler);
        hVideoDetailsActiv_Weak = new WeakReference<>(hVideoDetailsActiv);
        this.hVideoPlayPage = hVideoPlayPage;
        ALog.i("200713p-AnalysisThread-init-hVideoDetailsActiv->"+hVideoDetailsActiv+"-hMHandler->"+hMHandler);
    }

    public AnalysisThread(PlayAnalysisHelper hVideoDetailsActiv, AbandonHandler hMHandler,String hVideoPlayPage) {
        // Null group and target with stack size 0 leave the defaults to the platform; the name
        // carries the creation time.
        this(null, null,"AnalysisThread-" + System.currentTimeMillis(), 0,  hVideoDetailsActiv, hMHandler,hVideoPlayPage);
    }

    /**
     * 播放解析: reads the streams of the video page through the extractor. The result (or the
     * reCAPTCHA / analysis failure) reaches the helper on the handler's thread when toPlay is set;
     * either way it is kept for getPreparePlayParameter().
     */
    @Override
    public void run() {
        if (hVideoPlayPage == null || hVideoPlayPage.equals("")) return;
        // A bare video id is expanded into its play page; anything starting with http is used as
        // given.
        String page = hVideoPlayPage.startsWith("http") ? hVideoPlayPage : YtbUtils.getVideoPlayPage(hVideoPlayPage);
        try {
            StreamInfo info = StreamInfo.getInfo(page);
            // The extractor call blocks on the network, so an interrupt raised meanwhile is
            // honoured here before any parsing.
            if (isInterrupted()) return;
            List<VideoResolution> videoList = new ArrayList<>();
            for (VideoStream stream : info.getVideoStreams()) {
                int resolution = 0;
                try {
                    // Keeps only the leading digits, e.g. "720p60" becomes "720" and "1080p"
                    // becomes "1080"; a label with no leading digit leaves an empty string, which
                    // fails to parse and keeps the rank at 0.
                    resolution = Integer.parseInt(stream.getResolution().replaceAll("[^0-9].*$", ""));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // these streams carry their sound, so each one plays on its own
                videoList.add(new VideoResolution(stream.getUrl(), stream.getResolution(), resolution, true));
            }
            // Highest resolution first, so 1080 sorts ahead of 720 and unparsed labels (0) go
            // last; the top entry is then flagged as the preferred choice.
            Collections.sort(videoList, (a, b) -> b.resolution_int - a.resolution_int);
            if (!videoList.isEmpty()) videoList.get(0).priority = true;
            List<String> audioList = new ArrayList<>();
            for (AudioStream stream : info.getAudioStreams()) {
                audioList.add(stream.getUrl());
            }
            VideoDetails details = new VideoDetails();
            // Null when the page URL has no v query parameter.
            details.videoId = Uri.parse(page).getQueryParameter("v");
            details.title = info.getName();
            details.uploadName = info.getUploaderName();
            // One thumbnail URL fills all three sizes.
            details.url_high = info.getThumbnailUrl();
            details.url_medium = info.getThumbnailUrl();
            details.url_default = info.getThumbnailUrl();
            YtbOutData outData = new YtbOutData();
            for (StreamInfoItem item : info.getRelatedItems()) {
                outData.mVideoDetailsList.add(VideoDetails.analysisDetailsByStreamInfoItem(item));
            }
            // Falls back to the first audio stream only when no video stream exists; if both lists
            // are empty, get(0) throws and the generic catch below reports analysis failure.
            String url = videoList.isEmpty() ? audioList.get(0) : videoList.get(0).url;
            mPreparePlayParameter = new PlayAnalysisHelper.PreparePlayParameter(this, url, outData, details,
                    audioList, videoList, new ArrayList<>(), toWebDownInfo(info));
            ALog.i("200713p-AnalysisThread-run-done-url->" + url);
            // A final copy for the lambda, since the field itself cannot be captured as
            // effectively final.
            final PlayAnalysisHelper.PreparePlayParameter result = mPreparePlayParameter;
            deliver(helper -> helper.preparePlay(result, false));
        } catch (ReCaptchaException e) {
            ALog.e("200713p-AnalysisThread-run-ReCaptchaException->" + e.getUrl());
            deliver(helper -> helper.dealReCaptcha(e));
        } catch (Exception e) {
            ALog.e("200713p-AnalysisThread-run-Exception->" + e);
            // no stream: the page shows its analysis failure (null error, type 12)
            deliver(helper -> helper.onPlayerError(null, 12, "Analysis-Exception"));
        }
    }

    /** The streams of a page as the download picker lists them. */
    static WebDownInfo toWebDownInfo(StreamInfo info) {
        WebDownInfo downInfo = new WebDownInfo();
        downInfo.title = info.getName();
        downInfo.coverUrl = info.getThumbnailUrl();
        long seconds = info.getDuration();
        // Hours appear only from 3600 s up: 3725 s gives "1:02:05", while 125 s gives "02:05".
        downInfo.durationStr = seconds >= 3600
                ? String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60)
                : String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
        // The raw extractor streams are copied into new lists, not the ranked VideoResolution list
        // built in run().
        downInfo.videos = new ArrayList<>(info.getVideoStreams());
        downInfo.audios = new ArrayList<>(info.getAudioStreams());
        return downInfo;
    }

    private interface Delivery {
        void to(PlayAnalysisHelper helper);
    }

    private void deliver(final Delivery delivery) {
        // Checked on the worker thread before posting; the helper callback itself then runs on the
        // handler's thread.
        if (!toPlay || isInterrupted()) return;
        AbandonHandler handler = hMHandler_Weak.get();
        final PlayAnalysisHelper helper = hVideoDetailsActiv_Weak.get();
        if (handler == null || helper == null) return;
        handler.post(() -> delivery.to(helper));
    }
    /**
     * With both references cut, every later deliver() returns without posting; the thread itself
     * keeps running.
     */
    public void clear(){
        ALog.i("200713p-AnalysisThread-clear");
        if (hMHandler_Weak!=null)
            hMHandler_Weak.clear();
        if (hVideoDetailsActiv_Weak!=null)
            hVideoDetailsActiv_Weak.clear();
    }
    /**
     * Null until a successful run stores it, and it stays null after a reCAPTCHA or failure.
     */
    public PlayAnalysisHelper.PreparePlayParameter getPreparePlayParameter() {
        return mPreparePlayParameter;
    }

}
