package com.download.ytb.details;

import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import androidx.fragment.app.FragmentManager;
import com.syrenor.spn.music.MusicCtrlHelper;
import com.syrenor.spn.music.MusicUtils;
import com.syrenor.spn.permission.PermissionUtils;
import com.syrenor.videoplayer.exo.PlayerHelper;
import com.syrenor.videoplayer.exo.PlayerView;
import com.syrenor.videoplayer.ui.ScreenVideoPlayer2;
import com.common.unit.ALog;
import com.common.unit.AbandonHandler;
import com.common.unit.FlurryUtil;
import com.common.unit.Tools;
import com.common.unit.util.ScreenUtils;
import com.download.ytb.details.webjs.WebJsAnalysis;
import com.download.ytb.sq.SqContentManager;
import com.download.ytb.start.YtbApplication;
import com.download.ytb.swipefinish.SwipeBackActivity;
import com.download.ytb.utils.ResourceUtils;
import com.download.ytb.view.AffirmDialogF;
import com.download.ytb.ytbdataunit.VideoDetails;
import com.download.ytb.ytbdataunit.YtbOutData;
import com.google.android.exoplayer3.ExoPlaybackException;
import com.google.android.exoplayer3.SimpleExoPlayer;
import com.syravel.down.webdata.bean.WebDownInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import us.zaltemex.common.utils.MMKVUtils;

/**
 * Player screen for one video; it keeps the playing item, its download state, the resolution and
 * audio lists, and the one-shot analytics flags in fields that the listeners below read and reset.
 */
public class VideoDetailsActiv extends SwipeBackActivity implements View.OnClickListener, PlayerHelper, PlayAnalysisHelper {

    private AbandonHandler mHandler;
    private AbandonHandler uiHandler ;

    private String url = "http://gslb.miaopai.com/stream/oxX3t3Vm5XPHKUeTS-zbXA__.mp4";

    RelativeLayout rlScreenShot;
    private ScreenShotFragment screenShotFragment;

    private final boolean subscribe_ytb_auto_deal;
    private final boolean subscribe_mark;
    private boolean floatingMark = false;

    private String playListId = "";
    private String channelId = "";
    private String videoId = "";
    private String cover_url = "";

    private String sp_name = "VideoDetails_200720";
    private String sp_autoPlay = "autoPlay";
    private boolean asyncAnalysisVideoUrl_here_first ;
    private boolean UserLogonState_notSame_check;


    private boolean autoPlay_mark = false;

    private boolean shouldInitUpAndDownCount;

    private boolean webJsAgainPlayMark = false;

    private boolean full_mark = false;

    private String curVideoPlayPage = "";
    private String cur_play_url = "";
    private String curDowningUri = "";
    private boolean curDowning = false;
    private int curDowningProgress = -1;
    private int curDowningGroupStatus = -1;
    String videoPath  = "";
    String audioPath  = "";

    private boolean liveStreaming = false;

    String localVideoPath = "";
    String localAudioPath = "";
    private String localCover = "";
    private String localTitle = "";

    private long seekToTime_will = -1;

    private boolean HopeLandscapeMark = false;

    private boolean isFirstCount = true;

    private boolean hasForceShowFloatDialog = false;

    private static String statusTag = "";

    public static String from = "";

    private boolean go_LOGIN_mark ;

    boolean LocalVideoPlayMark ;

    private YtbOutData mYtbOutData;
    private VideoDetails curVideoDetails;
    private VideoDetails showRedDotData;
    private List<String> curAudioResolutionList;
    private boolean isShowEnd ;
    private boolean isShowRedDot ;
    private boolean isSqContent;
    private WebJsAnalysis.PlayBean mPlayBean;
    private SimpleExoPlayer mPlayer;
    PlayerView mPlayerView;

    /**
     * Every handler and flag starts in a known state here; subscribe_ytb_auto_deal and
     * subscribe_mark are final and always true.
     */
    public VideoDetailsActiv() {
        subscribe_ytb_auto_deal = true;

        subscribe_mark = true;
        mHandler = new AbandonHandler();
        uiHandler = new AbandonHandler();
        asyncAnalysisVideoUrl_here_first = true;
        UserLogonState_notSame_check = true;

        go_LOGIN_mark = false;
        LocalVideoPlayMark = false;
        isShowEnd = false;
        isShowRedDot = false;
    }

    //player ui listener
    private PlayerView.NextStartPlay mNextStartPlay = new PlayerView.NextStartPlay() {
        @Override
        public void start(String videoId, String url) {
            PlayVideo(videoId, url);
        }
    };

    private boolean onClickToFloatingW_do_able = true;
    private ScreenVideoPlayer2.ClickDottingListener clickDottingListener = new ScreenVideoPlayer2.ClickDottingListener() {
        @Override
        public void onEvent(String activityName, String activityFrom, String activityClassName, String action, String label) {
            // Every gesture event carries the static "from" value, so it reflects whichever screen
            // opened the player last, or "recommend" once the end-of-play handler has run.
            Map<String, String> obj_ = new HashMap<>();
            obj_.put("from", from);
            if ("dblclick_back".equals(action)) {
                //退15秒双击
                obj_.put("type", "backword");
                FlurryUtil.logEvent("dl_video_player_15s", obj_);
            } else if ("dblclick_forward".equals(action)) {
                //前进15秒双击
                obj_.put("type", "forward");
                FlurryUtil.logEvent("dl_video_player_15s", obj_);
            } else if ("ssprogress".equals(action)) {
                //滑动进度条
                obj_.put("type", "backORforward");
                FlurryUtil.logEvent("dl_video_player_gesture", obj_);
            } else if ("sslight".equals(action)) {
                //亮度设置
                obj_.put("type", "light");
                FlurryUtil.logEvent("dl_video_player_gesture", obj_);
            } else if ("sssound".equals(action)) {
                //音量设置
                obj_.put("type", "volume");
                FlurryUtil.logEvent("dl_video_player_gesture", obj_);
            }
        }
    };

    private ScreenVideoPlayer2.OnDownloadClickListener onDownloadClickListener = new ScreenVideoPlayer2.OnDownloadClickListener() {
        @Override
        public void onDownloadClick(View view_) {
        }
    };

    private View.OnClickListener audioClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A local file has no audio track list, so the file path itself goes to the music
            // player; nothing is started when the file no longer exists.
            if(LocalVideoPlayMark) {
                long currentPosition = 0;
                // A failure to read the position is swallowed and playback starts from 0.
                try {
                    currentPosition = mPlayer.getCurrentPosition();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                File file = new File(cur_play_url);
                if (!file.exists()) {
                    return ;
                }
                MusicUtils.startMusicPlayer(VideoDetailsActiv.this, localTitle,
                        currentPosition, localCover, cur_play_url, "", true, "videoPlayer", false);
                // On Android 6.0 and lower, the activity closes after handing off to the music
                // player when the view reports the HDR case.
                if (mPlayerView != null && mPlayerView.isHdrVideoComper() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M){
                    // 适配 6.0 手机
                    finish();
                }
                return ;
            }

            // Online audio takes the first audio resolution entry; when that list is null or empty
            // the exception branch uses the current video url instead.
            String audio = "";
            try {
                audio = curAudioResolutionList.get(0);
            } catch (Exception e) {
                e.printStackTrace();
                audio = cur_play_url;
            }

            // This path reads curVideoDetails and mPlayer without a null check, so both must be
            // set before this listener can fire.
            String title = curVideoDetails.title;
            long currentPosition = mPlayer.getCurrentPosition();
            String cover_url_ = cover_url;
            String uploadName = curVideoDetails.uploadName;

            // The music controller is reset before the new track starts, and only in the online
            // branch.
            MusicCtrlHelper.INSTANCE.resetMusic();
            MusicUtils.startMusicPlayer(VideoDetailsActiv.this, title,
                    currentPosition, cover_url_, audio, uploadName, false, "videoPlayer", false);
            if (mPlayerView != null && mPlayerView.isHdrVideoComper() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M){
                // 适配 6.0 手机
                finish();
            }
        }
    };

    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            open_moreListFragment();

            FlurryUtil.logEvent("dl_video_player_more");
        }
    };

    private View.OnClickListener resolutionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ALog.i("VideoDetailsActiv-resolutionClickListener-01-->");
            open_resolution();

            FlurryUtil.logEvent("dl_video_player_quality", "from", "flowSmall");
        }
    };

    private boolean NewPipeAnalysisFail = false;

    private PlayerView.OnPlayerError mOnPlayerError = new PlayerView.OnPlayerError() {
        @Override
        public void onPlayerError(ExoPlaybackException error, int errorType, String errorMsg) {

            // The flag is cleared on every error, and it becomes true again only in the
            // analysis-failure branch below.
            NewPipeAnalysisFail = false;

            // The analytics step has its own try block, so a failure while logging cannot stop the
            // error handling that follows.
            try {
                ALog.i("200713p-VideoDetailsActiv-resolutionClickListener-01-error.toString->"+error.toString()+"-error.type->"+error.type);

                Map<String, String> obj_ = new HashMap<>();
                obj_.put("type", from);
                obj_.put("error_type", error.type+"");
                obj_.put("error_msg", error.getMessage()+"");

                if (!TextUtils.isEmpty(statusTag)) {
                    obj_.put("lable", statusTag);
                }
                FlurryUtil.logEvent("dl_flow_video_play_fail", obj_);

            } catch (Exception exception) {
                exception.printStackTrace();
            }

            try {
                // When the web JS retry mode is on, a null error with "Analysis-Exception" and
                // type 12 is an analysis failure and not a playback one. It is retried from the
                // cached web JS result when that result belongs to the current video. In both
                // cases the method returns here without showing the error view.
                if(webJsAgainPlayMark) {
                    if(error == null) {
                        if(errorMsg.equals("Analysis-Exception") && errorType == 12) {
                            if (mPlayBean != null && mPlayBean.videoId.equals(videoId)) {
                                try {
                                    ALog.i("20201028p-VideoDetailsActiv-onPlayerError-mPlayBean-play->");
                                    // Playback uses the first entry of the cached video list, and
                                    // the whole list is passed along as the alternatives. An empty
                                    // list throws here and the inner catch takes it.
                                    PlayAnalysisHelper.PreparePlayParameter hmPreparePlayParameter = new PlayAnalysisHelper.PreparePlayParameter(null,
                                            mPlayBean.videoList.get(0).url,
                                            null,
                                            null,
                                            null,
                                            mPlayBean.videoList,
                                            null, null
                                    );
                                    // preparePlay runs 100 ms later on mHandler instead of inside
                                    // the player's error callback.
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            preparePlay(hmPreparePlayParameter, false);
                                        }
                                    }, 100);
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                            } else {
                                //newpipe分析失败
                                NewPipeAnalysisFail = true;
                            }
                            return;
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            if(mPlayerView == null) {
                return ;
            }
            mPlayerView.dismissBufferingView();
            mPlayerView.hideController(false);

            // close the other popups before the error view is shown
            mPlayerView.close_subtitleListFragment();
            mPlayerView.close_resolution();
            mPlayerView.close_speedListFragment();
            close_moreListFragment();
            close_speedListFragment();
            close_subtitleListFragment();
            close_resolution();

            if (Tools.isNetworkAvailable(mPlayerView.getContext())) {
                mPlayerView.setPlayErrorText(""+mPlayerView.getResources().getText(com.syrenor.videoplayer.R.string.load_fail));
                // A source error (type 0) only offers the resolution dialog when at least two
                // resolutions exist; with one there is nothing to switch to.
                if(error != null && error.type == 0 && resolutionListStr != null && resolutionListStr.size() > 1) {
                    AffirmDialogF affirmDialogF = new AffirmDialogF();
                    affirmDialogF.setTitleText(Tools.readStrById(YtbApplication.getContext(), com.syrenor.videoplayer.R.string.video_resolution_error_title));
                    affirmDialogF.setConfirmText(Tools.readStrById(YtbApplication.getContext(), com.syrenor.videoplayer.R.string.ensure));
                    affirmDialogF.setContentText(Tools.readStrById(YtbApplication.getContext(), com.syrenor.videoplayer.R.string.video_resolution_error_hint));
                    affirmDialogF.setOnConfirmClickListener(() -> open_resolution());
                    affirmDialogF.show(getSupportFragmentManager(), "MainActivity");
                }
            } else {
                mPlayerView.setPlayErrorText(""+mPlayerView.getResources().getText(com.syrenor.videoplayer.R.string.network_failed));
            }
            mPlayerView.setPlayErrorVisible(true);

            // With no ExoPlaybackException there is nothing to retry in the player, so the retry
            // button reloads the current url from scratch.
            if(error == null) {
                mPlayerView.setErrorButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            mPlayerView.setPlayErrorVisible(false);

                            PlayVideo(videoId, cur_play_url);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                });
            }else{
                // For a real player error the controls are unlocked and the retry button calls
                // mPlayer.retry(). The type checks only log which kind of error it was.
                mPlayerView.deal_unlock(true);
                mPlayerView.setErrorButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (error.type == 0) {
                            ALog.i("200713p-VideoDetailsActiv-onPlayerError-TYPE_SOURCE");
                        } else if (error.type == 1) {
                            ALog.i("200713p-VideoDetailsActiv-onPlayerError-TYPE_RENDERER");
                        } else if (error.type == 2) {
                            ALog.i("200713p-VideoDetailsActiv-onPlayerError-TYPE_UNEXPECTED");
                        } else if (error.type == 3) {
                            ALog.i("200713p-VideoDetailsActiv-onPlayerError-TYPE_REMOTE");
                        } else if (error.type == 4) {
                            ALog.i("200713p-VideoDetailsActiv-onPlayerError-TYPE_OUT_OF_MEMORY");
                        }

                        mPlayerView.setPlayErrorVisible(false);
                        mPlayer.retry();
                    }
                });
            }
        }
    };

    private PlayerView.PlayEndListener mPlayEndListener = new PlayerView.PlayEndListener() {
        @Override
        public boolean onEnd() {

            ALog.i("200720p-VideoDetailsActiv-PlayEndListener-autoPlay_mark->"+autoPlay_mark);
            // The end event is logged once per new playback; setting the flag back to false stops
            // repeat end callbacks from logging again.
            if (new_end_mark) {
                //event log
                new_end_mark = false;
                if (TextUtils.isEmpty(statusTag)) {
                    FlurryUtil.logEvent("dl_flow_video_play_end", "type", from);

                } else {
                    Map<String, String> obj_ = new HashMap<>();
                    obj_.put("type", from);
                    obj_.put("lable", statusTag);
                    FlurryUtil.logEvent("dl_flow_video_play_end", obj_);
                }

            }

            try {
                mPlayerView.close_subtitleListFragment();
                mPlayerView.close_resolution();
                mPlayerView.close_speedListFragment();
                close_moreListFragment();
                close_speedListFragment();
                close_subtitleListFragment();
                close_resolution();

                // A local video has no recommendations, so the end screen is shown with nothing
                // queued next.
                if (LocalVideoPlayMark) {

                    mPlayerView.showEndPlayLayout(null, null,"");
                    return true;
                }
                // The first recommended item is the next video. A missing list throws, and the
                // catch below leaves the end screen unshown.
                VideoDetails video = mYtbOutData.mVideoDetailsList.get(0);
                String url_ ;
                // The url falls back from high to medium to default, and any step that is null or
                // "" moves to the next one.
                url_ = video.url_high;
                if (url_ == null || url_.equals("")){
                    url_ = video.url_medium;
                }
                if (url_ == null || url_.equals("")){
                    url_ = video.url_default;
                }

                // Anything played after this point is logged as coming from "recommend".
                from = "recommend";
                if (autoPlay_mark) {

                    // With autoplay on, the next item becomes the current one, its download state
                    // is copied over, and the header is marked for a reload before the end layout
                    // queues that item.
                    curVideoDetails = video;
                    curDowning = video.downing;
                    curDowningUri = video.curDowningUri ;
                    curDowningProgress = video.curDowningProgress;

                    first_head_load_mark = false;

                    mPlayerView.showEndPlayLayout(video.videoId, url_, video.title);
                } else {
                    mPlayerView.showEndPlayLayout(null, url_,"");
                }

            } catch (Exception exception) {
                exception.printStackTrace();
            }

            return true;
        }
    };

    private View.OnClickListener orientationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            dealOrientation();
        }
    };

    private View.OnClickListener fullScreenClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //点击：横竖屏
            FlurryUtil.logEvent("dl_video_player_fullscreen_click");

            toFull(false);
        }
    };

    private boolean new_play_mark = false;
    private boolean new_end_mark = false;
    private PlayerView.OnRenderedFirstFrame mOnRenderedFirstFrame = new PlayerView.OnRenderedFirstFrame() {
        @Override
        public boolean done() {
            // The success event and the persisted play counter update only on the first rendered
            // frame of each new playback; returning false leaves the callback's default handling
            // in place.
            if (new_play_mark) {
                new_play_mark = false;

                //event log
                int num = MMKVUtils.getInt("mmkv_key_video_detail_play_count",0);
                MMKVUtils.putInt("mmkv_key_video_detail_play_count",num+1);

                if (TextUtils.isEmpty(statusTag)) {
                    FlurryUtil.logEvent("dl_flow_video_play_success", "type", from);

                } else {
                    Map<String, String> obj_ = new HashMap<>();
                    obj_.put("type", from);
                    obj_.put("lable", statusTag);
                    FlurryUtil.logEvent("dl_flow_video_play_success", obj_);
                }
            }
            return false;
        }
    };

    //播放器相关设置
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if(LocalVideoPlayMark) {
                FlurryUtil.logEvent("DL_FLOW_EXIT", "type", "button");
                finish();
            } else {
                // In full screen, back leaves full screen first. Only the non-full-screen path
                // closes the activity, except for local playback, which always closes.
                if (full_mark) {
                    exitFull();
                } else {
                    //公用
                    FlurryUtil.logEvent("DL_FLOW_EXIT", "type", "button");

                    finish();
                }
            }
        }
    };

    private PlayerView.OnPhotoCallbackListener onPhotoCallbackListener = (path, bitmap) -> {

        // The screenshot overlay is shown only after storage permission is granted. The bitmap is
        // handed over through a static field on ScreenShotFragment.
        PermissionUtils.getInstance().checkExternalStoragePermission(VideoDetailsActiv.this, new PermissionUtils.PermissionResult() {
            @Override
            public void onGranted() {
                rlScreenShot.setVisibility(View.VISIBLE);
                rlScreenShot.removeAllViews();

                mPlayerView.getControllerView().hide(true);
                FragmentManager mFragmentManager = getSupportFragmentManager();
                screenShotFragment =
                        ScreenShotFragment.newInstance(path);
                ScreenShotFragment.bitmap = bitmap;
                screenShotFragment.show(mFragmentManager, "shot",
                        com.download.ytb.start.R.id.rlScreenShot, rlScreenShot, () -> {
                    // When the overlay closes, playback resumes only if this activity is still on
                    // top, so closing it from the background does not restart sound.
                    boolean isTop = ScreenUtils.isTopActivity(VideoDetailsActiv.this, getPackageName());
                    screenShotFragment = null;
                    if (mPlayerView != null && mPlayerView.getControllerView() != null && isTop) {
                        //关闭截图后，播放继续播放
                        mPlayerView.getControllerView().play();
                    }
                });

                FlurryUtil.logEvent("dl_video_player_screenshot_click");
            }

            @Override
            public void onDenied() {

            }
        },ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.saved_pic));
    };

    private PlayerView.OnVideoCutCallbackListener onVideoCutCallbackListener = (path, bitmap) -> {

        PermissionUtils.getInstance().checkExternalStoragePermission(VideoDetailsActiv.this, new PermissionUtils.PermissionResult() {
            @Override
            public void onGranted() {
            }

            @Override
            public void onDenied() {

            }
        },ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.saved_video));
    };

    private PlayerView.SelectIndex mSelectIndexOfResolution = new PlayerView.SelectIndex() {
        @Override
        public void select(final int selectIndex) {
            selectResolution(selectIndex);
        }
    };

    //-------------------------------------------- subtitle -----------------------------------
    private Runnable open_speed_little_runable =  new Runnable(){
        @Override
        public void run() {
            open_speedListFragment();
        }
    };

    private Runnable open_subtitle_little_runable = new Runnable(){
        @Override
        public void run() {

            open_subtitleListFragment();
        }
    };

    private PlayerView.SelectIndex mSelectIndexOfsubtitle = new PlayerView.SelectIndex() {
        @Override
        public void select(final int selectIndex) {
            dealSelectSubtitle(selectIndex);
        }
    };

    private Long lastEnterTime_toFull = null;

    private int deal_observeDownState_item_index = -1;

    public enum SubscribeTaskType{
        nothing,
        check,
        subscribe,
        unsubscribe,
        cancel,
        reload
    }

    /**
     * The subscribe button's pending action; it starts as nothing.
     */
    private SubscribeTaskType mSubscribeTaskType = SubscribeTaskType.nothing;
    private boolean SubscribeState;
    private boolean UserLogonState ;
    private boolean SubscribeButtonPause = true;

    private boolean dealSubscribeState_first = true;

    private List<String> resolutionListStr = new ArrayList<>();
    private boolean VideoResolutionMark = false;

    boolean preparePlayDo_first_deal = true;

    private WebDownInfo mWebDownInfo;

    /**
     * Any loss of audio focus, even a short one where ducking would be allowed, pauses the player
     * rather than lowering the volume.
     */
    private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                    || focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                pausePlayer();
            }
        }
    };

    //featured
    boolean thisTime_list_first_add = true;
    boolean arrowExpand_show = true;
    boolean title_expand_show = false;

    //next and related
    private final int firstPageSize = 7;
    private final int mPageSize = 15;
    private boolean allDataMark = false;   //return all data mark
    private boolean first_head_load_mark = true;

    private View.OnClickListener clickLoadListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };

    private View.OnClickListener skipVideoPlayListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isSqContent) {
                FlurryUtil.logEvent("operate_interest_video_click");
                SqContentManager.getInstance().increaseClickCount();
            }

            isShowEnd = false;
            isShowRedDot = false;
            showRedDotData = null;

            // The clicked row carries its VideoDetails as the view tag; the end and red-dot state
            // is cleared before the switch so none of it carries over to the new video.
            VideoDetails video = (VideoDetails) view.getTag();
            skipVideoPlay(video);
        }
    };

    private View.OnClickListener listDownOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // A single download starts only after storage permission is granted; a refusal does
            // nothing.
            PermissionUtils.getInstance().checkExternalStoragePermission(VideoDetailsActiv.this, new PermissionUtils.PermissionResult() {
                @Override
                public void onGranted() {
                    deal_single_down(v);
                }

                @Override
                public void onDenied() {

                }
            },Tools.readStrById(YtbApplication.getContext(), org.pridevex.libretorrent.R.string.download_request));
        }
    };

    private boolean adapter_notify_here_first = true;

    private long resumePosition = 0;
    private boolean showResume = true;

    private Boolean landscape_mark = null;

    private final boolean Sensorlistening_mark = true;

}
