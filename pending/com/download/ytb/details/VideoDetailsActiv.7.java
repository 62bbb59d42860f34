package com.download.ytb.details;

import android.media.AudioManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;
import com.syrenor.spn.ui.ToastUtil;
import com.syrenor.videoplayer.exo.PlayerHelper;
import com.syrenor.videoplayer.exo.PlayerView;
import com.common.unit.ALog;
import com.common.unit.Tools;
import com.common.unit.VideoResolution;
import com.download.ytb.login.LoginUtils;
import com.download.ytb.start.YtbApplication;
import com.download.ytb.swipefinish.SwipeBackActivity;
import com.download.ytb.view.AffirmDialogF;
import com.download.ytb.ytbdataunit.VideoDetails;
import com.download.ytb.ytbdataunit.YtbOutData;
import com.google.android.exoplayer3.Format;
import com.google.android.exoplayer3.SimpleExoPlayer;
import com.google.android.exoplayer3.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer3.source.MediaSource;
import com.google.android.exoplayer3.source.MergingMediaSource;
import com.google.android.exoplayer3.source.ProgressiveMediaSource;
import com.google.android.exoplayer3.source.SingleSampleMediaSource;
import com.google.android.exoplayer3.source.hls.HlsMediaSource;
import com.google.android.exoplayer3.upstream.DataSource;
import com.google.android.exoplayer3.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer3.upstream.cache.Cache;
import com.google.android.exoplayer3.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer3.util.Util;
import com.syravel.down.webdata.bean.WebDownInfo;
import java.util.ArrayList;
import java.util.List;
import us.zaltemex.common.utils.MMKVUtils;

/**
 * 视频详情界面
 */
public class VideoDetailsActiv extends SwipeBackActivity implements View.OnClickListener, PlayerHelper, PlayAnalysisHelper {
    public static String from = "";

    PlayerView mPlayerView;
    private SimpleExoPlayer mPlayer;
    private AnalysisThread mAnalysisThread;//解析
    private MAdapter mAdapter;
    private boolean shouldInitUpAndDownCount;
    private PreparePlayParameter mPreparePlayParameter;//准备播放的变量
    private boolean VideoResolutionMark;//是否是视频多清晰度的模式
    private WebDownInfo mWebDownInfo;
    private List<String> resolutionListStr;
    private List<VideoResolution> curVideoResolutionList;
    private YtbOutData mYtbOutData;
    private VideoDetails curVideoDetails;
    private List<String> curAudioResolutionList;
    private String cur_url_video;
    private String cur_url_audio;
    private String cur_url_subtitle;
    private long seekToTime_will;
    private View videoListLoading;
    private String curVideoPlayPage;
    private String cur_play_url;
    boolean LocalVideoPlayMark;
    String localAudioPath;
    private boolean new_play_mark;
    private boolean new_end_mark;

    boolean preparePlayDo_first_deal;

    @Override
    public void preparePlay(PreparePlayParameter hPreparePlayParameter, boolean fromOutside) {
        mPreparePlayParameter = hPreparePlayParameter;
        preparePlay(hPreparePlayParameter.hAnalysisThread, hPreparePlayParameter.url, hPreparePlayParameter.hYtbOutData, hPreparePlayParameter.hVideoDetails, hPreparePlayParameter.hAudioResolutionList, hPreparePlayParameter.hVideoResolutionList, hPreparePlayParameter.curSubtitlesDataList, hPreparePlayParameter.hWebDownInfo, fromOutside);
    }

    private boolean NewPipeAnalysisFail; //解析失败了 直接出播放

    // 准备播放
    private void preparePlay(AnalysisThread hAnalysisThread, String url, YtbOutData hYtbOutData, VideoDetails hVideoDetails, List<String> hAudioResolutionList, List<VideoResolution> hVideoResolutionList, List<VideoResolution> curSubtitlesDataList_, WebDownInfo hWebDownInfo_, boolean fromOut) {
        NewPipeAnalysisFail = false;
        try {
            ALog.i("200713p-VideoDetailsActiv-preparePlay-" + "url->" + url + "-hYtbOutData->" + hYtbOutData + "\n-hVideoDetails->" + hVideoDetails + "\n-hAudioResolutionList->" + hAudioResolutionList + "\n-hVideoResolutionList->" + hVideoResolutionList + "\n-curSubtitlesDataList_->" + curSubtitlesDataList_ + "\n-hWebDownInfo_->" + hWebDownInfo_ + "\n-fromOut->" + fromOut);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (hAnalysisThread != null) {
            // A result from an analysis thread other than the current one is dropped, so a late
            // parse of a previous video cannot replace what is playing now. A null thread skips
            // this check.
            if (mAnalysisThread != null && mAnalysisThread != hAnalysisThread) {//两个解析线程不同
                ALog.e("200713p-VideoDetailsActiv-preparePlay-" + "(mAnalysisThread != hAnalysisThread)->");
                return;
            }
        }

        // With no url nothing is reset: the resolution list, subtitles and current fields keep
        // their previous values.
        if (url == null) {
            return;
        }

        ALog.i("200713p-VideoDetailsActiv-preparePlay-" + "01-time->" + System.currentTimeMillis());
        shouldInitUpAndDownCount = true;
        // Cleared here and refilled only on the multi-resolution path, so the single-source path
        // leaves the list empty.
        resolutionListStr.clear();
        curAudioResolutionList = hAudioResolutionList;
        curVideoResolutionList = hVideoResolutionList;
        cur_play_url = url;
        if (hWebDownInfo_ != null) {
            mWebDownInfo = hWebDownInfo_;
        }
        ALog.i("200713p-VideoDetailsActiv-preparePlay-" + "url->" + url);
        mYtbOutData = hYtbOutData;//解析出来的视频信息
        curVideoDetails = hVideoDetails;//解析并展示的视频详情信息

        //处理字幕列表
        mPlayerView.fillSubtitlesDataList(curSubtitlesDataList_);
        String url_subtitle = null;
        if (curSubtitlesDataList_ != null && curSubtitlesDataList_.size() > 0) {
            //处理默认的字幕
            mPlayerView.haveSubtitle(true);
            try {
                String language = getResources().getConfiguration().locale.getLanguage();
                // With an English system language no subtitle track is loaded by default.
                // Otherwise English subtitles are picked when the list has them.
                if (language != null && language.contains("en")) {
                    url_subtitle = null;
                } else {

                    // The index starts at 1, not 0, because the player view's subtitle menu counts
                    // from 1. For example, English as the third entry gives index 3.
                    int realPosition = 1;
                    for (VideoResolution videoResolution : curSubtitlesDataList_) {
                        if ("en".equals(videoResolution.language)) {  //默认选中英语
                            url_subtitle = videoResolution.url;

                            if (mPlayerView != null) {
                                mPlayerView.setSubtitleSelectIndex(realPosition);//选择英语
                            }
                            break;
                        }
                        realPosition++;//累加
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mPlayerView.haveSubtitle(false);
        }

        //处理字幕列表  显示处理好默认选择的字幕
        ALog.i("200713p-VideoDetailsActiv-preparePlay-" + "21-time->" + System.currentTimeMillis());
        // Multi-resolution mode needs at least two video formats, at least one audio format and a
        // non-HLS url. Anything else plays the single url with no resolution menu.
        if (hVideoResolutionList == null || hVideoResolutionList.size() <= 1 ||
                hAudioResolutionList == null || hAudioResolutionList.size() <= 0 ||
                url == null || (url != null && url.endsWith(".m3u8"))) {
            VideoResolutionMark = false;
            mPlayerView.setVideoResolution(null, null, null);
            // A local video started from inside this screen plays with the separate local audio
            // file. Any other single-source play gets no separate audio.
            if (LocalVideoPlayMark && !fromOut) {//只保留视频的格式
                preparePlayDo(url, localAudioPath, url_subtitle);
            } else {
                preparePlayDo(url, null, url_subtitle);
            }
            ALog.i("200713p-VideoDetailsActiv-preparePlay-" + "89-time->" + System.currentTimeMillis());
            if (mAdapter != null) {
                mAdapter.notifySelfDataSetChanged();
            }
            videoListLoading.setVisibility(View.GONE);
        } else {

            String preIndex = null;
            boolean preFind = false;

            int selectIndex = 0;
            VideoResolution needPlay = null;
            //第一步判断上一次的格式是否有
            try {
                // The selection order is: a format marked priority, then the first whose name
                // contains "480p", then the first of 480 or lower, then the last entry.
                // selectIndex must stay aligned with the list position of needPlay at every step.
                for (VideoResolution videoResolution : hVideoResolutionList) {
                    if (videoResolution.priority) {
                        preFind = true;
                        preIndex = videoResolution.url;
                        needPlay = videoResolution;
                        break;
                    }
                    selectIndex++;
                }
                if (!preFind) {
                    // Reset because the priority loop leaves selectIndex at the list size when it
                    // finds nothing.
                    selectIndex = 0;
                    for (VideoResolution videoResolution : hVideoResolutionList) {
                        if (videoResolution.resolution.toLowerCase().contains("480p")) {
                            preIndex = videoResolution.url;
                            needPlay = videoResolution;
                            break;
                        }
                        selectIndex++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ALog.i("200713p-VideoDetailsActiv-preparePlay-" + "32-time->" + System.currentTimeMillis());
            try {
                if (preIndex == null || preIndex.equals("")) {
                    selectIndex = 0;
                    //找不到再找小于等于480的格式
                    for (VideoResolution videoResolution : hVideoResolutionList) {
                        // A resolution name that does not parse as a number, for example "720p60",
                        // throws. The loop then ends, and the catch leaves preIndex null for the
                        // last-entry fallback.
                        if (Integer.parseInt(videoResolution.resolution.toLowerCase().replace("p", "")) <= 480) {
                            preIndex = videoResolution.url;
                            needPlay = videoResolution;
                            break;
                        }
                        selectIndex++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (preIndex == null || preIndex.equals("")) {
                    // Picks the last entry as the smallest format. This assumes the list is sorted
                    // from high to low.
                    selectIndex = hVideoResolutionList.size() - 1;
                    //都找不到选择最小的
                    VideoResolution videoResolution = hVideoResolutionList.get(selectIndex);
                    preIndex = videoResolution.url;
                    needPlay = videoResolution;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ALog.i("200713p-VideoDetailsActiv-preparePlay-" + "41-time->" + System.currentTimeMillis());
            if (preIndex != null && !preIndex.equals("")) {
                VideoResolutionMark = true;
                // Builds the labels from curVideoResolutionList, which was set to
                // hVideoResolutionList above, so each label matches the index passed to
                // setResolution.
                for (VideoResolution videoResolution : curVideoResolutionList) {
                    resolutionListStr.add(videoResolution.resolution);
                }
                mPlayerView.setVideoResolution(hAudioResolutionList, hVideoResolutionList, resolutionListStr);
                mPlayerView.setResolution(needPlay.resolution, selectIndex);//修改默认选择的索引

                // With fromOut the menu is still set up, but playback is not restarted.
                if (!fromOut) {//只保留视频的格式
                    // A format marked all already carries audio, so an empty audio url makes
                    // preparePlayDo play the video source alone.
                    if (needPlay.all) {//是全格式
                        preparePlayDo(preIndex, "", url_subtitle);
                    } else {
                        // Formats without audio are paired with the first audio entry. The list is
                        // known to be non-empty from the check above.
                        preparePlayDo(preIndex, hAudioResolutionList.get(0), url_subtitle);
                    }
                }
            } else {//说明格式和指定的一个格式都找不到
                VideoResolutionMark = false;
                mPlayerView.setVideoResolution(null, null, null);//取消多清晰度
                if (!fromOut) {//只保留视频的格式
                    preparePlayDo(url, null, url_subtitle);
                }
            }

            ALog.i("200713p-VideoDetailsActiv-preparePlay-" + "89-time->" + System.currentTimeMillis());
            if (mAdapter != null) {
                mAdapter.notifySelfDataSetChanged();
            }
            videoListLoading.setVisibility(View.GONE);
        }
        ALog.i("200713p-VideoDetailsActiv-preparePlay-" + "99-time->" + System.currentTimeMillis());
    }

    private void playSubtitle(String url_subtitle) {
        // Switching subtitles rebuilds the media source, so the current position is kept and
        // restored after the new prepare.
        long seekPosition = 0L;
        if (mPlayer != null) {
            seekPosition = mPlayer.getCurrentPosition();
        }
        preparePlayDo(cur_url_video, cur_url_audio, url_subtitle, seekPosition);

    }

    private void preparePlayDo(String url, String url_audio, String url_subtitle) {
        // A pending seek is used once, then reset to -1. The seekPosition > 0 check then skips the
        // seek on later calls.
        preparePlayDo(url, url_audio, url_subtitle, seekToTime_will);
        seekToTime_will = -1;
    }

    private void preparePlayDo(String url, String url_audio, String url_subtitle, long seekPosition) {
        ALog.i("200713p-VideoDetailsActiv-preparePlayDo-" + "VideoResolutionMark->" + VideoResolutionMark + "-" + "url_video->" + url + "\n" + "-url_audio->" + url_audio + "\n" + "-url_subtitle->" + url_subtitle);
        ALog.i("20201028p-VideoDetailsActiv-preparePlayDo-" + "VideoResolutionMark->" + VideoResolutionMark + "-" + "url_video->" + url + "\n" + "-url_audio->" + url_audio + "\n" + "-url_subtitle->" + url_subtitle);
        // Returns before any field is touched, so the previous video, audio and subtitle urls stay
        // current.
        if (url == null) {//防止明明没有播放数据还要继续播
            return;
        }
        cur_url_video = url;
        cur_url_audio = url_audio;
        cur_url_subtitle = url_subtitle;
        videoPath = url;
        audioPath = url_audio;
        MediaSource mediaSource;
        Uri mp4VideoUri = Uri.parse(url);
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "com.download.ytb"));
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory().setConstantBitrateSeekingEnabled(true);
        // Urls ending in .m3u8 are played as HLS live streams. They skip the cache and ignore the
        // audio and subtitle urls.
        if (url.toLowerCase().endsWith(".m3u8")) {
            setLiveStreaming(true);
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mp4VideoUri);
        } else {
            setLiveStreaming(false);
            Cache cache = MediaCache.INSTANCE.getCache(this);
            // Local files (from == "file") bypass the cache so local media is not copied into it.
            if (cache != null && !"file".equals(from)) {
                dataSourceFactory = new CacheDataSourceFactory(cache, dataSourceFactory);
            }

            // Separate video and audio streams are merged so they play as one timeline. The
            // subtitle is added as a third source when present.
            if (url_audio != null && !url_audio.equals("")) {
                List<MediaSource> mediaSource_list = new ArrayList<>();
                MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(mp4VideoUri);
                mediaSource_list.add(videoSource);
                MediaSource audioSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(Uri.parse(url_audio));
                mediaSource_list.add(audioSource);
                if (url_subtitle != null && !url_subtitle.equals("")) {
                    // Subtitles are loaded as TTML text. The long constant is C.TIME_UNSET, so the
                    // duration is taken as unknown.
                    Format format = Format.createTextSampleFormat(null, "application/ttml+xml", 1, null);
                    SingleSampleMediaSource subtitleSource = new SingleSampleMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url_subtitle), format, -9223372036854775807L);
                    mediaSource_list.add(subtitleSource);
                }

                mediaSource = new MergingMediaSource(mediaSource_list.toArray(new MediaSource[0]));
            } else {
                List<MediaSource> mediaSource_list = new ArrayList<>();
                MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(mp4VideoUri);
                mediaSource_list.add(videoSource);
                if (url_subtitle != null && !url_subtitle.equals("")) {
                    Format format = Format.createTextSampleFormat(null, "application/ttml+xml", 1, null);
                    SingleSampleMediaSource subtitleSource = new SingleSampleMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url_subtitle), format, -9223372036854775807L);
                    mediaSource_list.add(subtitleSource);

                    mediaSource = new MergingMediaSource(mediaSource_list.toArray(new MediaSource[0]));
                } else {
                    // With no audio and no subtitle the plain video source is used directly, with
                    // no merge.
                    mediaSource = videoSource;
                }
            }
        }
        mPlayerView.setSpeedOriginal();
        mPlayerView.setKeepScreenOn(true);
        mPlayerView.set_mute_recover();
        boolean will_prepare = true;
        // The first call while the floating player flag is set keeps the media the player already
        // has, so playback carried over from the floating window is not restarted. Later calls
        // always prepare.
        if (preparePlayDo_first_deal && floatingMark) {
            preparePlayDo_first_deal = false;
            if (mPlayer.getMediaSource() != null) {
                will_prepare = false;
            }
        }
        ALog.e("`" + "200713p-VideoDetailsActiv-prepar`ePlayDo-" + "preparePlayDo_first_deal->" + preparePlayDo_first_deal + "-floatingMark->" + floatingMark + "-will_prepare->" + will_prepare);
        if (will_prepare) {
            mPlayer.prepare(mediaSource);
            // Whether playback starts at once follows showResume, not always true.
            mPlayer.setPlayWhenReady(showResume);
            if (seekPosition > 0) {
                mPlayer.seekTo(seekPosition);
            }
            // Both flags mark a fresh playback, so start and end listeners fire once for this
            // source.
            new_play_mark = true;
            new_end_mark = true;//是一个新的播放 打开这个监听
        }
        // Focus is requested even when preparing was skipped, so the kept playback also owns audio
        // focus.
        requestAudioFocus();
        ALog.e("200713p-VideoDetailsActiv-preparePlayDo-" + "99");
        ALog.e("20201028p-VideoDetailsActiv-preparePlayDo-" + "99");
    }

    AudioManager audioManager;

    private void requestAudioFocus() {
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        }
        try {
            // Failures from the audio service are caught and ignored, so playback continues
            // without focus.
            audioManager.requestAudioFocus(afChangeListener,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void abandonAudioFocus() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(afChangeListener);
        }
    }


    private boolean liveStreaming;

    public void setLiveStreaming(boolean liveStreaming) {
        ALog.i("VideoDetailsActiv-setLiveStreaming-mark->" + liveStreaming);
        this.liveStreaming = liveStreaming;
        mPlayerView.setLiveStreaming(liveStreaming);
    }


    //显示高级下载引导的方法
    public void showLottieDownload(ViewGroup rl_download, LottieAnimationView top_anims) {
        // The guide is shown until hideLottieDownload stores false under the same key. The default
        // of true shows it on first use.
        if (MMKVUtils.getBoolean("mmkv_key_download_details_guide", true)) {

            rl_download.setVisibility(View.INVISIBLE);
            // top_anims is null-checked here, but it is dereferenced without a check just below.
            if (top_anims != null && !top_anims.isAnimating()) {
                top_anims.setAnimation("download_details_face.json");
                top_anims.playAnimation();
            }
            top_anims.setVisibility(View.VISIBLE);

        }

    }

    //隐藏高级下载引导的方法
    public void hideLottieDownload(LottieAnimationView top_anims) {
        MMKVUtils.putBoolean("mmkv_key_download_details_guide", false);
        if (top_anims != null && top_anims.isAnimating()) {
            top_anims.cancelAnimation();
        }
        top_anims.setVisibility(View.GONE);
    }


    //订阅需要用到的变量和方法

    private boolean SubscribeState;//订阅状态
    private boolean UserLogonState;//用户登录状态
    private boolean SubscribeButtonPause;//防止订阅按钮连接点

    public enum SubscribeTaskType {
        nothing, check, subscribe, unsubscribe, cancel, reload
    }

    private boolean go_LOGIN_mark;//跳转了登录页面


    //处理订阅点击的逻辑
    private void dealSubscriberOnclick() {

        ALog.i("200717s-VideoDetailsActiv-dealSubscriberOnclick-" + "SubscribeButtonPause->" + SubscribeButtonPause + "-" + "UserLogonState->" + UserLogonState + "-" + "SubscribeState->" + SubscribeState);

        // While this flag is set, clicks are ignored so only one subscribe request runs at a time.
        if (SubscribeButtonPause) return;
        if (!UserLogonState) {
            // If the stored state says logged out but LoginUtils says logged in, login happened
            // elsewhere. The screen refreshes through the login handler instead of asking again.
            if (UserLogonState != LoginUtils.getInstance().isLogin()) {
                deal_LOGIN_REQUEST_CODE();
                return;
            }
            LoginUtils.getInstance().loginYouTuBe(this);
            // Marks that the login page was opened, so the result can be handled on return.
            go_LOGIN_mark = true;
            //发送指令需要登录
            ToastUtil.show(this, com.syrenor.videoplayer.R.string.please_login);
            return;
        }
        if (SubscribeState) {
            //已经订阅了 就取消订阅
            AffirmDialogF affirmDialogF = new AffirmDialogF();
            affirmDialogF.setTitleText("");
            affirmDialogF.setConfirmText(Tools.readStrById(YtbApplication.getContext(), com.syrenor.videoplayer.R.string.ensure));
            affirmDialogF.setContentText(Tools.readStrById(YtbApplication.getContext(), com.syrenor.videoplayer.R.string.unsubscribe_hint) + " " + curVideoDetails.uploadName);
            // Unsubscribing needs confirmation in the dialog. Subscribing starts at once without
            // one.
            affirmDialogF.setOnConfirmClickListener(() -> checkSubscribeState(curVideoPlayPage, SubscribeTaskType.unsubscribe));
            affirmDialogF.show(getSupportFragmentManager(), "MainActivity");
        } else {
            checkSubscribeState(curVideoPlayPage, SubscribeTaskType.subscribe);
        }
    }

    String videoPath, audioPath;
    private boolean floatingMark, showResume;//悬浮UI的标记

    private AudioManager.OnAudioFocusChangeListener afChangeListener;

}
