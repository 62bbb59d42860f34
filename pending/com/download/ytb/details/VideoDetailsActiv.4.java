package com.download.ytb.details;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import androidx.fragment.app.FragmentManager;
import com.syrenor.spn.permission.PermissionUtils;
import com.syrenor.videoplayer.exo.PlayerHelper;
import com.syrenor.videoplayer.exo.PlayerView;
import com.syrenor.videoplayer.ui.ScreenVideoPlayer2;
import com.common.unit.ALog;
import com.common.unit.AbandonHandler;
import com.common.unit.FlurryUtil;
import com.common.unit.Tools;
import com.common.unit.VideoResolution;
import com.download.ytb.details.floating.FloatingHelper;
import com.download.ytb.details.floating.SettingsCompat;
import com.download.ytb.details.webjs.WebJsAnalysis;
import com.download.ytb.net.BaseHttp;
import com.download.ytb.start.YtbApplication;
import com.download.ytb.swipefinish.SwipeBackActivity;
import com.download.ytb.view.FloatPermissionDialog;
import com.download.ytb.ytbdataunit.VideoDetails;
import com.download.ytb.ytbdataunit.YtbOutData;
import com.google.android.exoplayer3.LittleLoadControl;
import com.google.android.exoplayer3.Player;
import com.google.android.exoplayer3.SimpleExoPlayer;
import java.util.ArrayList;
import java.util.List;

import us.zaltemex.common.app.BaseApp;
import us.zaltemex.common.utils.MMKVUtils;

public class VideoDetailsActiv extends SwipeBackActivity implements View.OnClickListener, PlayerHelper, PlayAnalysisHelper {

    private List<String> resolutionListStr;
    private List<String> curAudioResolutionList;
    private List<VideoResolution> curVideoResolutionList;
    PlayerView mPlayerView;
    private FrameLayout playOutFl;
    private VideoListFragment resolutionListFragment;
    private VideoListFragment
            moreListFragment,
            subtitleListFragment,
            speedListFragment;
    // listener
    private View.OnClickListener fullScreenClickListener, backClickListener, orientationClickListener, audioClickListener, moreClickListener, resolutionClickListener;
    private PlayerView.OnRenderedFirstFrame mOnRenderedFirstFrame;
    private PlayerView.PlayEndListener mPlayEndListener;
    private PlayerView.OnPlayerError mOnPlayerError;
    private PlayerView.OnVideoCutCallbackListener onVideoCutCallbackListener;
    private PlayerView.OnPhotoCallbackListener onPhotoCallbackListener;
    private PlayerView.SelectIndex mSelectIndexOfResolution;
    private PlayerView.SelectIndex mSelectIndexOfsubtitle;
    private Runnable open_speed_little_runable;
    private Runnable open_subtitle_little_runable;
    private long curVideoDuration;
    private boolean full_mark;
    private boolean autoPlay_mark;
    boolean LocalVideoPlayMark;
    private String localCover;
    private String localTitle;
    private boolean NewPipeAnalysisFail;
    private ScreenVideoPlayer2.OnDownloadClickListener onDownloadClickListener;
    private PlayerView.NextStartPlay mNextStartPlay;
    private VideoDetails curVideoDetails;
    private Bitmap curPlayCover;
    private String cur_url_video;
    private String cur_url_audio;
    private String cur_url_subtitle;
    private SimpleExoPlayer mPlayer;
    private PlayAnalysisHelper.PreparePlayParameter mPreparePlayParameter;
    private YtbOutData mYtbOutData;
    private CountDownTimer playAllDurationTimer;
    private CountDownTimer playDurationTimer;
    private AbandonHandler mHandler;
    private String url;
    private String videoId;
    private String cover_url;
    VideoCutFragment videoCutFragment;
    private boolean onClickToFloatingW_do_able;
    private ScreenVideoPlayer2.ClickDottingListener clickDottingListener;

    private void initExoPlayer() {

        // A player handed back from the floating window is taken over and the static slot cleared,
        // so the same instance is never owned by two screens.
        if (FloatingHelper.mPlayer_back != null) {
            mPlayer = FloatingHelper.mPlayer_back;
            FloatingHelper.mPlayer_back = null;
        }

        if (mPlayer == null) {
            buildRenderersFactory(false);
            mPlayer = new SimpleExoPlayer.Builder(YtbApplication.getContext(), new LittleLoadControl()).build();
            mPlayer.setRepeatMode(0);
            // Read straight after build, before any media is set, so this is the player's unset
            // duration rather than the length of a video.
            curVideoDuration = mPlayer.getDuration();

            mPlayer.addListener(new Player.EventListener() {

                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    if (isPlaying) {
                        dealReportVideoPlayFinish();
                        dealReportVideoPlayerDuration();

                        // Counted once per player instance: the first time playback starts, the
                        // version-scoped counter is raised by one, and it stops rising after
                        // reaching 6 (values 0 to 5 are incremented).
                        if (isFirstCount) {
                            isFirstCount = false;
                            String version_key = BaseHttp.getVersion(YtbApplication.getContext());
                            int rateUsCount = MMKVUtils.getInt(version_key + "rate_us_show_video", 0);
                            if (rateUsCount <= 5)
                                MMKVUtils.putInt(version_key + "rate_us_show_video", rateUsCount + 1);
                        }
                    } else {
                        // Both timers are cancelled whenever playback pauses or stops; they are
                        // assumed to be created before the first pause, otherwise this throws a
                        // NullPointerException.
                        playDurationTimer.cancel();
                        playAllDurationTimer.cancel();
                    }
                }

            });
        }

    }

    private void initPlayerView() {
        if (mPlayerView == null) {
            mPlayerView = new PlayerView(this);
            mPlayerView.setOnFsClickListener(fullScreenClickListener);
            mPlayerView.setOnBackClickListener(backClickListener);
            mPlayerView.setOnOrientationClickListener(orientationClickListener);
            mPlayerView.setPlayEndListener(mPlayEndListener);
            mPlayerView.setOnRenderedFirstFrame(mOnRenderedFirstFrame);
            mPlayerView.setOnPlayerError(mOnPlayerError);
            mPlayerView.setAudioClickListener(audioClickListener);
            mPlayerView.setMoreClickListener(moreClickListener);
            mPlayerView.setOnPhotoCallbackListener(onPhotoCallbackListener);
            mPlayerView.setOnVideoCutCallbackListener(onVideoCutCallbackListener);
            mPlayerView.setResolutionClickListener(resolutionClickListener);
            mPlayerView.setDottingListener(clickDottingListener);
            // Local files get no download button listener, since there is nothing to download.
            if (!LocalVideoPlayMark) {
                mPlayerView.setOnDownloadClickListener(onDownloadClickListener);
            }
            mPlayerView.setSelectIndexOfResolution(mSelectIndexOfResolution);
            mPlayerView.set_open_speed_little_runnable(open_speed_little_runable);
            mPlayerView.setSelectIndexOfsubtitle(mSelectIndexOfsubtitle);
            mPlayerView.set_open_subtitle_little_runnable(open_subtitle_little_runable);
            mPlayerView.setNextStartPlay(mNextStartPlay);
            mPlayerView.getControllerView().showBack();
            mPlayerView.setBackBtnVisible();
            // animate the floating-window button while overlay permission is still missing
            mPlayerView.setControllerVisibilityListener(visibility -> {
                // Only when the controller shows, overlay permission is still missing, and the
                // user has opted out of neither the permission prompt nor the red dot.
                if (visibility == View.VISIBLE && !SettingsCompat.canDrawOverlays(BaseApp.getContext())
                        && !MMKVUtils.getBoolean("mmkv_key_never_ask_for_float_permission", false)
                        && !MMKVUtils.getBoolean("mmkv_key_never_show_red_dot_for_float")) {
                    if (mPlayerView != null) {
                        mPlayerView.startIvFloatAnim();
                    }
                }
            });
            // Index 0 keeps the player underneath any other children of playOutFl; the check stops
            // a second add of the same view.
            if (playOutFl.indexOfChild(mPlayerView) == -1) {
                playOutFl.addView(mPlayerView, 0);
            }
        }
        // These run on every call, including with an existing view, so a swapped player (see
        // onClickToFloatingW_do) is rebound to the view.
        mPlayerView.setmDownBtnStateDefult();
        mPlayerView.setPlayer(mPlayer);
        mPlayerView.setControllerVisible(false);
        if (!SettingsCompat.canDrawOverlays(BaseApp.getContext())
                && !MMKVUtils.getBoolean("mmkv_key_never_ask_for_float_permission", false)) {
            if (mPlayerView != null) {
                mPlayerView.showOrHideIvFloatBadge(!MMKVUtils.getBoolean("mmkv_key_never_show_red_dot_for_float"));
            }
        }
    }

    private SeekBar littleSeekBar;

    @Override
    public SeekBar getLittleSeekBar() {
        // While the cut fragment is open the small seek bar is withheld, so callers must handle
        // null.
        if (videoCutFragment != null) {
            return null;
        } else {
            return littleSeekBar;
        }
    }

    @Override
    public boolean isLocalVideoPlay() {
        return LocalVideoPlayMark;
    }

    @Override
    public void checkExternalStoragePermission(Context context, Runnable runnable, String desc) {
        PermissionUtils.getInstance().checkExternalStoragePermission(VideoDetailsActiv.this, new PermissionUtils.PermissionResult() {
            @Override
            public void onGranted() {
                try {
                    if (runnable != null) {
                        runnable.run();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDenied() {

            }
        }, desc);
    }

    @Override
    public void onClickToFloatingW(View view) {
        if (mPlayerView != null) {
            // Any tap on the float button permanently hides the red dot, even if permission is
            // then missing.
            MMKVUtils.putBoolean("mmkv_key_never_show_red_dot_for_float", true);
            mPlayerView.showOrHideIvFloatBadge(false);
        }

        // Without overlay permission a dialog is shown instead and the hand-off does not happen on
        // this tap.
        if (!SettingsCompat.canDrawOverlays(VideoDetailsActiv.this)) {

            showFloatPermissionDialog(false);
            return;
        }

        onClickToFloatingW_do(view);
    }

    private void showFloatPermissionDialog(boolean isContinue) {
        FragmentManager fragmentManager = getSupportFragmentManager(); // For AppCompat use getSupportFragmentManager
        FloatPermissionDialog dialogFragment = new FloatPermissionDialog(new Runnable() {
            @Override
            public void run() {
                SettingsCompat.manageDrawOverlays(VideoDetailsActiv.this);
            }
        }, isContinue);
        dialogFragment.show(fragmentManager, "VideoDetailsActiv");
    }

    public void onClickToFloatingW_do(View view) {

        ALog.i("VideoDetailsActiv-onClickToFloatingW-time-a1-->" + System.currentTimeMillis());

        // One-shot guard: the first call clears the flag and proceeds, every later call returns at
        // once, so a double tap cannot hand the player off twice or finish the activity twice.
        // Nothing in this class sets it back to true.
        if (onClickToFloatingW_do_able) {
            onClickToFloatingW_do_able = false;
        } else {
            return;
        }

        long position = 0;
        if (mPlayer != null) {
            position = mPlayer.getCurrentPosition();
        }

        String recommend_video_id = "", recommend_video_url = "";
        // Only the first related video is offered to the popup; its URL falls back high, then
        // medium, then default when null or empty. On any error the id is reset to empty, so the
        // popup gets no recommendation id.
        if (mYtbOutData != null && mYtbOutData.mVideoDetailsList != null) {

            try {
                VideoDetails videoDetails = mYtbOutData.mVideoDetailsList.get(0);

                recommend_video_url = videoDetails.url_high;
                if (recommend_video_url == null || recommend_video_url.equals("")) {
                    recommend_video_url = videoDetails.url_medium;
                }
                if (recommend_video_url == null || recommend_video_url.equals("")) {
                    recommend_video_url = videoDetails.url_default;
                }

                recommend_video_id = videoDetails.videoId;
            } catch (Exception e) {
                e.printStackTrace();
                recommend_video_id = "";
            }
        }

        ALog.i("VideoDetailsActiv-onClickToFloatingW-time-b1-->" + System.currentTimeMillis());

        // The live player is kept aside and mPlayer cleared before initExoPlayer, so a fresh
        // player is built for this view while the old one, still holding buffer and position, goes
        // to the popup.
        SimpleExoPlayer mPlayer_back = mPlayer;

        mPlayer = null;

        ALog.i("VideoDetailsActiv-onClickToFloatingW-time-b2-->" + System.currentTimeMillis());

        // initExoPlayer first adopts FloatingHelper.mPlayer_back if one is waiting; only when none
        // is does it build a new player, so mPlayer is never null after this call.
        initExoPlayer();

        ALog.i("VideoDetailsActiv-onClickToFloatingW-time-b3-->" + System.currentTimeMillis());

        if (mPlayerView != null) {
            mPlayerView.setPlayer(mPlayer);
        }

        ALog.i("VideoDetailsActiv-onClickToFloatingW-time-b4-->" + System.currentTimeMillis());

        String curPlay_title = "", uploadName = "";
        if (curVideoDetails != null) {
            curPlay_title = curVideoDetails.title;
            uploadName = curVideoDetails.uploadName;
        }

        boolean isForceLandscape = false;
        // Local playback replaces title and cover with the local values, and the popup is forced
        // to landscape only if this screen was locked to sensor landscape.
        if (LocalVideoPlayMark) {
            curPlay_title = localTitle;
            cover_url = localCover;
            isForceLandscape = getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }

        if (Tools.isMyPhone()) {
            curPlayCover = null;
        }

        if (!full_mark) {
            FlurryUtil.logEvent("dl_video_player_suspended_click", "from", "flowSmall");
        } else {
            FlurryUtil.logEvent("dl_video_player_suspended_click", "from", "flowFull");
        }

        FloatingHelper.playOnPopupPlayer(this,
                cur_url_video, cur_url_audio, cur_url_subtitle, position, autoPlay_mark,
                LocalVideoPlayMark, videoId, cover_url, recommend_video_id, recommend_video_url,
                curPlay_title, uploadName, isForceLandscape,
                mPreparePlayParameter, mPlayer_back, curPlayCover);

        ALog.i("VideoDetailsActiv-onClickToFloatingW-time-b8-->" + System.currentTimeMillis());

        // The activity closes once the popup owns the old player; the new player built above stays
        // bound to the view.
        finish();

        ALog.i("VideoDetailsActiv-onClickToFloatingW-time-b9-->" + System.currentTimeMillis());
    }

    private WebJsAnalysis.PlayBean mPlayBean;

    private void setWebJsPlayData(WebJsAnalysis.PlayBean mPlayBean) {
        // Web-parsed data is played only if it matches the current video and the primary analysis
        // has failed; otherwise it is stored for later. The prepare call reads the stored
        // this.mPlayBean, not the argument, so it uses whatever bean was stored earlier.
        if (mPlayBean != null && mPlayBean.videoId.equals(videoId) && NewPipeAnalysisFail) {
            try {
                ALog.i("20201028p-VideoDetailsActiv-setWebJsPlayData-mPlayBean-play->");
                PreparePlayParameter hmPreparePlayParameter = new PreparePlayParameter(null, this.mPlayBean.videoList.get(0).url, null, null, null, this.mPlayBean.videoList, null, null);
                // Started after a 100 ms delay on the handler rather than inline.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        preparePlay(hmPreparePlayParameter, false);
                    }
                }, 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            this.mPlayBean = mPlayBean;
        }
    }

    private void selectResolution(int pos) {
        // Reselecting the current resolution does nothing, which avoids a needless reload.
        if (mPlayerView.getResolutionIndex() == pos) {
            return;
        }
        VideoResolution videoResolution = curVideoResolutionList.get(pos);
        long position = 0;
        if (mPlayer != null) {
            position = mPlayer.getCurrentPosition();
        }

        // Subtitle index 0 means captions off, so no subtitle URL is passed.
        String subtitle_url = mPlayerView.getSubtitleSelectIndex() == 0 ? null : cur_url_subtitle;

        // The current frame is frozen as the shutter so the switch does not flash black while the
        // new stream buffers; playback resumes at the saved position.
        mPlayerView.setShutterToCurrentFrame();
        mPlayerView.setPlayErrorVisible(false);
        // Always pairs the new video stream with the first audio entry; an empty audio list throws
        // here and is caught by the caller's try.
        preparePlayDo(videoResolution.url, this.curAudioResolutionList.get(0), subtitle_url, position);
        mPlayerView.setControllerVisible(false);
        mPlayerView.showBufferingView();
        mPlayerView.setResolution(videoResolution.resolution, pos);

    }

    private void open_resolution() {
        if (resolutionListFragment == null)
            resolutionListFragment = new VideoListFragment();

        resolutionListFragment.setSelectItem(new VideoListFragment.SelectItem() {
            @Override
            public void select(int position) {
                try {
                    ALog.i("VideoDetailsActiv-open_resolution-setSelectItem-index->" + position);
                    selectResolution(position);
                    ALog.i("VideoDetailsActiv-open_resolution-setSelectItem-99->");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        resolutionListFragment.setDataList(resolutionListStr, mPlayerView.getResolutionIndex());
        resolutionListFragment.show(getSupportFragmentManager(), "VideoDetailsActiv");
    }

    private boolean isFirstCount;

    private void close_resolution() {
        if (resolutionListFragment != null) {
            resolutionListFragment.dismissAllowingStateLoss();
        }
    }

    private void open_moreListFragment() {
        if (moreListFragment == null)
            moreListFragment = new VideoListFragment();

        List<Integer> resList = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // With subtitles the rows are captions (0) then speed (1); without them speed is the only
        // row. The click handler below relies on this same order.
        if (mPlayerView.haveSubtitle()) {

            resList.add(com.syrenor.videoplayer.R.drawable.svg_icon_subtitle_c);
            resList.add(com.syrenor.videoplayer.R.drawable.svg_icon_fast_forward);

            if (mPlayerView.getSubtitleSelectIndex() == 0) {
                names.add("Captions・off");
            } else {
                names.add("Captions・" + mPlayerView.getSubtitleSelectText());
            }
            names.add("Playback Speed・" + mPlayerView.getSpeed() + "x");

        } else {
            resList.add(com.syrenor.videoplayer.R.drawable.svg_icon_fast_forward);
            names.add("Playback Speed・" + mPlayerView.getSpeed() + "x");
        }


        moreListFragment.setResList(resList);
        // -1 marks no row as selected in this menu.
        moreListFragment.setDataList(names, -1);
        moreListFragment.setSelectItem(new VideoListFragment.SelectItem() {
            @Override
            public void select(int position) {
                try {
                    ALog.i("VideoDetailsActiv-open_moreListFragment-setSelectItem-index->" + position);
                    if (mPlayerView.haveSubtitle()) {
                        if (position == 0) {
                            open_subtitleListFragment();
                            FlurryUtil.logEvent("dl_video_player_cc", "from", "flowSmall");
                        } else {
                            open_speedListFragment();
                        }
                    } else {
                        open_speedListFragment();
                    }
                    ALog.i("VideoDetailsActiv-open_moreListFragment-setSelectItem-99->");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        moreListFragment.show(getSupportFragmentManager(), "VideoDetailsActiv");
    }

    private void close_moreListFragment() {
        if (moreListFragment != null) {
            moreListFragment.dismissAllowingStateLoss();
        }
    }

    private void open_speedListFragment() {
        if (speedListFragment == null)
            speedListFragment = new VideoListFragment();

        List<String> names = new ArrayList<>();
        for (float data : mPlayerView.getSpeedData()) {
            names.add(data + "x");
        }

        speedListFragment.setDataList(names, mPlayerView.getIndexSpeed());
        speedListFragment.setSelectItem(new VideoListFragment.SelectItem() {
            @Override
            public void select(int position) {
                try {
                    ALog.i("VideoDetailsActiv-open_speedListFragment-setSelectItem-index->" + position);
                    mPlayerView.setSpeed(mPlayerView.getSpeedData().get(position));
                    ALog.i("VideoDetailsActiv-open_speedListFragment-setSelectItem-99->");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        speedListFragment.show(getSupportFragmentManager(), "VideoDetailsActiv");
    }

    public void close_speedListFragment() {
        if (speedListFragment != null) {
            speedListFragment.dismissAllowingStateLoss();
        }
    }

    private void dealSelectSubtitle(int pos) {
        mPlayerView.setSubtitleSelectIndex(pos);
        mPlayerView.setShutterToCurrentFrame();
        // Position 0 is the "off" entry and clears the subtitle track.
        if (pos == 0) {
            playSubtitle(null);
        } else {
            playSubtitle(mPlayerView.getSubtitleSelectUrl());
        }
    }

    private void open_subtitleListFragment() {
        if (subtitleListFragment == null)
            subtitleListFragment = new VideoListFragment();

        List<String> dataList = new ArrayList<>();
        for (VideoResolution data : mPlayerView.getSubtitlesDataList()) {
            dataList.add(data.resolution);
        }

        subtitleListFragment.setDataList(dataList, mPlayerView.getSubtitleSelectIndex());
        subtitleListFragment.setSelectItem(new VideoListFragment.SelectItem() {
            @Override
            public void select(int position) {
                try {
                    ALog.i("VideoDetailsActiv-open_subtitleListFragment-setSelectItem-index->" + position);
                    // Tapping the already-selected subtitle changes nothing.
                    if (mPlayerView.getSubtitleSelectIndex() == position) {
                        return;
                    }
                    dealSelectSubtitle(position);
                    ALog.i("VideoDetailsActiv-open_subtitleListFragment-setSelectItem-99->");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        subtitleListFragment.show(getSupportFragmentManager(), "VideoDetailsActiv");
    }

    public void close_subtitleListFragment() {
        if (subtitleListFragment != null) {
            subtitleListFragment.dismissAllowingStateLoss();
        }
    }
}
