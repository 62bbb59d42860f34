package com.download.ytb.details;

import android.content.Intent;
import android.view.View;

import com.syrenor.videoplayer.exo.PlayerHelper;
import com.syrenor.videoplayer.exo.PlayerView;
import com.common.unit.ALog;
import com.common.unit.AbandonHandler;
import com.download.ytb.ReCaptchaActivity;
import com.download.ytb.details.floating.FloatingHelper;
import com.download.ytb.login.LoginUtils;
import com.download.ytb.swipefinish.SwipeBackActivity;
import com.download.ytb.utils.YtbUtils;
import com.download.ytb.ytbdataunit.VideoDetails;
import com.google.android.exoplayer3.ExoPlaybackException;
import com.tx.webkit.ValueCallback;

import org.schabi.newpipe.extractor.exceptions.ReCaptchaException;

/**
 * Player screen for one video. It can play a remote video by id or local files, and it tracks the
 * channel's subscribe state by driving a hidden web page with injected JavaScript.
 */
public class VideoDetailsActiv extends SwipeBackActivity implements
        View.OnClickListener, PlayerHelper, PlayAnalysisHelper {
    PlayerView mPlayerView;
    private MAdapter mAdapter;
    private String videoId;
    private String channelId;
    private String playListId;
    private String cover_url;
    private AbandonHandler uiHandler;

    private PreparePlayParameter mPreparePlayParameter;
    private AnalysisThread mAnalysisThread;
    private VideoDetails curVideoDetails;
    private boolean isSqContent;
    private LoadingDialogFragment mLoadingDialogFragment;
    private boolean floatingMark;
    private boolean liveStreaming;
    boolean LocalVideoPlayMark;
    String localVideoPath;
    String localAudioPath;
    private String localTitle;
    private String localCover;
    private String curVideoPlayPage;
    private EvaluateWebView mWebView;
    private boolean SubscribeState;
    private boolean UserLogonState;
    private boolean UserLogonState_notSame_check;
    private boolean SubscribeButtonPause;
    private SubscribeTaskType mSubscribeTaskType;
    private long seekToTime_will;
    private boolean autoPlay_mark;
    private boolean HopeLandscapeMark;
    private String curCoverUrl;
    public static String from = "";
    public static PlayAnalysisHelperToChangeData PlayAnalysisHelperToChangeData_first;
    private boolean asyncAnalysisVideoUrl_here_first;
    private PlayerView.OnPlayerError mOnPlayerError;
    private static String statusTag="";

    public enum SubscribeTaskType {
        nothing, check, subscribe, unsubscribe, cancel, reload
    }

    private void dealSubscribeTask(String url) {
        ALog.i(ALog.l ? "" : "200717s-VideoDetailsActiv-dealSubscribeTask-01-SubscribeButtonPause->" + SubscribeButtonPause + "-UserLogonState->" + UserLogonState + "-SubscribeState->" + SubscribeState
                + "-url->" + url + "\n"
                + "-curVideoPlayPage->" + curVideoPlayPage + "-videoId->" + videoId + "-LocalVideoPlayMark->" + LocalVideoPlayMark + "-mWebView->" + mWebView);
        // Web callbacks can arrive for pages other than the current video. The task only runs when
        // the loaded url contains the current videoId and a remote video is playing, so stale or
        // foreign page loads are ignored.
        if (mWebView != null && curVideoPlayPage != null && !curVideoPlayPage.equals("") && LocalVideoPlayMark == false && url != null && !url.equals("") && videoId != null && !videoId.equals("") && url.contains(videoId)) {
            // A page load with no pending task does nothing. Each branch sets the type back to
            // nothing before its async script, so a second page load cannot start the same task
            // twice.
            if (mSubscribeTaskType == null || mSubscribeTaskType == SubscribeTaskType.nothing)
                return;
            ALog.i(ALog.l ? "" : "200717s-VideoDetailsActiv-dealSubscribeTask-02-mSubscribeTaskType->" + mSubscribeTaskType);
            if (mSubscribeTaskType == SubscribeTaskType.check || mSubscribeTaskType == SubscribeTaskType.reload) {

                ALog.i("200717s-VideoDetailsActiv-dealSubscribeTask-check-01->");
                mSubscribeTaskType = SubscribeTaskType.nothing;
                // evaluateJavascript returns a JSON-encoded result, so strings arrive quoted. A
                // missing button gives "null", which is read as logged out. "false" means logged
                // in and not subscribed, and "true" means subscribed.
                mWebView.evaluateJavascript("javascript:document.querySelector('ytm-subscribe-button-renderer .c3-material-button-button').getAttribute('aria-pressed')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        ALog.i("200717s-VideoDetailsActiv-dealSubscribeTask-check-onReceiveValue-value->" + value);
                        SubscribeButtonPause = false;
                        if (value == null || "\"null\"".equals(value)) {
                            UserLogonState = false;
                            SubscribeState = false;
                        } else if ("\"false\"".equals(value)) {
                            UserLogonState = true;
                            SubscribeState = false;
                        } else if ("\"true\"".equals(value)) {
                            UserLogonState = true;
                            SubscribeState = true;
                        } else {
                            UserLogonState = false;
                            SubscribeState = false;
                            ALog.e("200717s-VideoDetailsActiv-dealSubscribeTask-check-else->");
                        }

                        // A mismatch between the page's login state and LoginUtils is retried once
                        // by reloading the page, then the flag is cleared so a lasting mismatch
                        // cannot loop into endless reloads.
                        if (UserLogonState != LoginUtils.getInstance().isLogin() && UserLogonState_notSame_check) {
                            UserLogonState_notSame_check = false;
                            checkSubscribeState(curVideoPlayPage, SubscribeTaskType.reload);
                        } else
                            dealSubscribeTaskFinalClear(SubscribeState);
                    }
                });

            } else if (mSubscribeTaskType == SubscribeTaskType.subscribe) {
                ALog.i("200717s-VideoDetailsActiv-dealSubscribeTask-subscribe-01->");
                mSubscribeTaskType = SubscribeTaskType.nothing;
                mWebView.evaluateJavascript("javascript:document.querySelector('ytm-subscribe-button-renderer .c3-material-button-button').getAttribute('aria-pressed')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        ALog.i("200717s-VideoDetailsActiv-dealSubscribeTask-subscribe-onReceiveValue-value-1->" + value);
                        // A cancel set while the script was running drops this result. No state is
                        // changed and no final clear is done.
                        if (mSubscribeTaskType == SubscribeTaskType.cancel)
                            return;
                        SubscribeButtonPause = false;
                        if (value == null || "\"null\"".equals(value)) {
                            UserLogonState = false;
                            SubscribeState = false;
                            dealSubscribeTaskFinalClear(SubscribeState);
                        } else if ("\"true\"".equals(value)) {
                            UserLogonState = true;
                            SubscribeState = true;
                            dealSubscribeTaskFinalClear(SubscribeState);
                        } else if ("\"false\"".equals(value)) {
                            UserLogonState = true;
                            SubscribeState = false;
                            // The button is clicked only when it reports not pressed, so a
                            // repeated subscribe request cannot toggle an existing subscription
                            // off.
                            mWebView.evaluateJavascript("javascript:document.querySelector(\"ytm-subscribe-button-renderer .c3-material-button-button\").click()", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    ALog.i("200717s-VideoDetailsActiv-dealSubscribeTask-subscribe-onReceiveValue-value-2->" + value);
                                    if (mSubscribeTaskType == SubscribeTaskType.cancel)
                                        return;
                                    // The click result is not read back. The state is set to
                                    // subscribed once the click script has run.
                                    dealSubscribeTaskFinalClear(true);
                                }
                            });
                        } else {
                            UserLogonState = false;
                            SubscribeState = false;
                            dealSubscribeTaskFinalClear(SubscribeState);
                            ALog.e("200717s-VideoDetailsActiv-subscribe-else->");
                        }
                    }
                });
            } else if (mSubscribeTaskType == SubscribeTaskType.unsubscribe) {
                ALog.i("200717s-VideoDetailsActiv-dealSubscribeTask-unsubscribe-01->");
                // Unlike the other branches, the type is left as unsubscribe here. The page load
                // that follows, with "#dialog" in the url, must come back into this branch to
                // confirm the dialog.
                mWebView.evaluateJavascript("javascript:document.querySelector('ytm-subscribe-button-renderer .c3-material-button-button').getAttribute('aria-pressed')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        // Two passes share this callback. On the first, without "#dialog", the
                        // button is clicked to open the confirm dialog. On the second, with
                        // "#dialog", the dialog's brand button confirms.
                        if (url.contains(videoId) && !url.contains("#dialog")) {
                            ALog.i("200717s-VideoDetailsActiv-dealSubscribeTask-unsubscribe-onReceiveValue-1-value->" + value);
                            if (mSubscribeTaskType == SubscribeTaskType.cancel)
                                return;
                            SubscribeButtonPause = false;
                            if (value == null || "\"null\"".equals(value)) {
                                UserLogonState = false;
                                SubscribeState = false;
                                dealSubscribeTaskFinalClear(SubscribeState);
                            } else if ("\"false\"".equals(value)) {
                                UserLogonState = true;
                                SubscribeState = false;
                                dealSubscribeTaskFinalClear(SubscribeState);
                            } else if ("\"true\"".equals(value)) {
                                UserLogonState = true;
                                SubscribeState = true;
                                if (mSubscribeTaskType == SubscribeTaskType.cancel)
                                    return;
                                // The click is delayed by 500 ms, presumably so the page can
                                // settle before the dialog is opened.
                                mWebView.evaluateJavascriptDelay("javascript:document.querySelector(\"ytm-subscribe-button-renderer .c3-material-button-button\").click()", 500, new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                        ALog.i("200717s-VideoDetailsActiv-dealSubscribeTask-unsubscribe-onReceiveValue-2-value->" + value);
                                        if (mSubscribeTaskType == SubscribeTaskType.cancel)
                                            return;
                                        mWebView.evaluateJavascript("javascript:document.querySelector('c3-material-button[data-style=STYLE_BRAND] button')", new ValueCallback<String>() {
                                            @Override
                                            public void onReceiveValue(String value) {
                                                ALog.i("200717s-VideoDetailsActiv-dealSubscribeTask-unsubscribe-onReceiveValue-2a-value->" + value);
                                            }
                                        });
                                    }
                                });
                            } else {
                                UserLogonState = false;
                                SubscribeState = false;
                                dealSubscribeTaskFinalClear(SubscribeState);
                                ALog.e("200717s-VideoDetailsActiv-unsubscribe-else->");
                            }
                        } else if (url.contains(videoId) && url.contains("#dialog")) {
                            // confirm the unsubscribe dialog
                            mWebView.evaluateJavascript("javascript:document.querySelector('c3-material-button[data-style=STYLE_BRAND] button').click()", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    ALog.i("200717s-VideoDetailsActiv-dealSubscribeTask-unsubscribe-onReceiveValue-final-value->" + value);
                                    if (mSubscribeTaskType == SubscribeTaskType.cancel)
                                        return;
                                    dealSubscribeTaskFinalClear(false);
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Sets the pending task, then loads the video page. The task itself runs later from
     * dealSubscribeTask when the page reports it has loaded.
     */
    private void checkSubscribeState(String url, SubscribeTaskType subscribeTaskType) {
        ALog.i("VideoDetailsActiv-checkSubscribeState-videoId->" + videoId);
        if (url == null || url.equals(""))
            return;
        if (LocalVideoPlayMark)
            return;
        // For subscribe and unsubscribe, the target state is shown at once before the page
        // confirms it. dealSubscribeTaskFinalClear later overwrites it with the outcome.
        if (subscribeTaskType == SubscribeTaskType.subscribe || subscribeTaskType == SubscribeTaskType.unsubscribe) {
            if (subscribeTaskType == SubscribeTaskType.subscribe) {
                SubscribeState = true;
                UserLogonState = true;
                SubscribeButtonPause = false;
            } else if (subscribeTaskType == SubscribeTaskType.unsubscribe) {
                SubscribeState = false;
                UserLogonState = true;
                SubscribeButtonPause = false;
            }
            dealSubscribeState();
        }
        mSubscribeTaskType = subscribeTaskType;
        initWebView();
        if (mWebView != null) {
            // A reload task reloads in place when the page is already on the same url, because
            // loading an identical url again may not produce a fresh page load.
            if (mSubscribeTaskType == SubscribeTaskType.reload && mWebView.get_cur_url() != null && url != null && mWebView.get_cur_url().equals(url)) {
                mWebView.reload();
            } else
                mWebView.loadUrl(url);
        }
    }

    /**
     * Ends every subscribe task. It clears the pending type, blanks the web view so the page can't
     * fire another task, stores the result and dismisses any loading dialog. Passing false as the
     * optional flag skips refreshing the subscribe UI. The UI is refreshed when the flag is
     * omitted or true.
     */
    private void dealSubscribeTaskFinalClear(boolean subscribeState, boolean... dealSubscribeState_mark) {
        mSubscribeTaskType = SubscribeTaskType.nothing;
        mWebView.loadDataWithNullURL();
        SubscribeState = subscribeState;
        if (dealSubscribeState_mark == null || dealSubscribeState_mark.length <= 0 || dealSubscribeState_mark[0])
            dealSubscribeState();
        if (mLoadingDialogFragment != null) {
            mLoadingDialogFragment.dismissAllowingStateLoss();
            mLoadingDialogFragment = null;
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return this new intent instead of the one that
        // first started the activity.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    /**
     * Returns false only for a floating-window intent whose time_mark does not match
     * FloatingHelper.time_mark_back. Every other intent returns true, including null.
     */
    private boolean dealIntent(Intent intent) {
        if (intent == null)
            return true;
        videoId = intent.getStringExtra("videoId");
        channelId = intent.getStringExtra("channelId");
        playListId = intent.getStringExtra("playListId");
        cover_url = intent.getStringExtra("coverUrl");
        localVideoPath = intent.getStringExtra("localVideoPath");
        localAudioPath = intent.getStringExtra("localAudioPath");
        localTitle = intent.getStringExtra("localTitle");
        localCover = intent.getStringExtra("localCover");
        seekToTime_will = intent.getLongExtra("seekToTime", -1);
        isSqContent = intent.getBooleanExtra("isSqContent", false);
        HopeLandscapeMark = intent.getBooleanExtra("HopeLandscapeMark", true);
        // from is static and shared by all instances. It is reset to "" rather than left null when
        // the extra is missing.
        from = intent.getStringExtra("from");
        if (from == null) from = "";
        statusTag = intent.getStringExtra("statusTag");
        try {
            VideoDetails videoDetails = (VideoDetails) intent.getSerializableExtra("ItemsBean");
            if (videoDetails != null) {
                this.curVideoDetails = videoDetails;
                if (mAdapter != null)
                    mAdapter.notifySelfDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Local playback is chosen only when a local path is given and there is no videoId. A
        // videoId always wins over a local file.
        if (localVideoPath != null && !localVideoPath.equals("") && (videoId == null || videoId.equals(""))) {
            LocalVideoPlayMark = true;
            liveStreaming = false;
        }
        floatingMark = intent.getBooleanExtra("floatingMark", false);
        if (floatingMark) {
            if (intent.getLongExtra("time_mark", -1) != FloatingHelper.time_mark_back) {
                return false;
            }
            // For a floating handoff, the local playback flag and the file uris come from the
            // floating window's extras and replace the values read above.
            LocalVideoPlayMark = intent.getBooleanExtra("LocalVideoPlayMark", false);
            localVideoPath = intent.getStringExtra("uri_video");
            localAudioPath = intent.getStringExtra("uri_audio");
        }
        ALog.i("VideoDetailsActiv-dealIntent-videoId->" + videoId
                + "-channelId->" + channelId
                + "-playListId->" + playListId
                + "-cover_url->" + cover_url);
        return true;
    }

    /**
     * Takes playback back from the floating window. It restores the player, cover and subscribe
     * check, then resumes either from the given uris at seekToTime or by preparing or analysing
     * again.
     */
    private void dealFloatingIntent(Intent intent) {
        String uri_video = intent.getStringExtra("uri_video");
        String uri_audio = intent.getStringExtra("uri_audio");
        String uri_subtitle = intent.getStringExtra("uri_subtitle");
        long seekToTime = intent.getLongExtra("seekToTime", -1);
        autoPlay_mark = intent.getBooleanExtra("autoPlay_mark", false);

        LocalVideoPlayMark = intent.getBooleanExtra("LocalVideoPlayMark", false);
        videoId = intent.getStringExtra("curVideoId");
        cover_url = intent.getStringExtra("curCoverUrl");

        ALog.i("200819f-FloatingWindowPlayer-onStartCommand-uri_video->" + uri_video
                + "\n-uri_audio->" + uri_audio
                + "\n-uri_subtitle->" + uri_subtitle
                + "\n-seekToTime->" + seekToTime
                + "-autoPlay_mark->" + autoPlay_mark
                + "-LocalVideoPlayMark->" + LocalVideoPlayMark
                + "-videoId->" + videoId
                + "-cover_url->" + cover_url
                + "\n");

        initExoPlayer();
        initPlayerView();
        setPlayCover(cover_url);
        mPlayerView.showBufferingView();

        curVideoPlayPage = YtbUtils.getVideoPlayPage(videoId);
        observeDownState();
        checkSubscribeState(curVideoPlayPage, SubscribeTaskType.check);
        // The parked parameter is consumed once and its holder is cleared, so a later return
        // cannot reuse stale play data.
        if (FloatingHelper.mPreparePlayParameter_back != null) {
            mPreparePlayParameter = FloatingHelper.mPreparePlayParameter_back;
            FloatingHelper.mPreparePlayParameter_back = null;
            preparePlay(mPreparePlayParameter, true);
        }

        if (floatingMark && HopeLandscapeMark) {
            toFull(true, HopeLandscapeMark);
        }

        if (uri_video != null && !uri_video.equals("")) {
            preparePlayDo(uri_video, uri_audio, uri_subtitle, seekToTime);
        } else {
            if (mPreparePlayParameter != null)
                preparePlay(mPreparePlayParameter, false);
            else
                PlayVideo(videoId, curCoverUrl);
        }
    }

    private void asyncAnalysisVideoUrl(String videoId) {
        ALog.i("200901t-VideoDetailsActiv-asyncAnalysisVideoUrl-01-time->" + System.currentTimeMillis());
        // The first analysis after a handoff reuses the static helper's data instead of starting a
        // thread. The flag makes this happen at most once.
        if (PlayAnalysisHelperToChangeData_first != null && asyncAnalysisVideoUrl_here_first) {
            ALog.e("200901t-VideoDetailsActiv-asyncAnalysisVideoUrl-changeData->");
            asyncAnalysisVideoUrl_here_first = false;
            PlayAnalysisHelperToChangeData_first.changeData(this);
            return;
        }
        clear_asyncAnalysisVideoUrl_first();
        // Only one AnalysisThread runs at a time. The old one is cleared and interrupted before a
        // new one is started.
        if (mAnalysisThread != null) {
            try {
                mAnalysisThread.clear();
                mAnalysisThread.interrupt();
                mAnalysisThread = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mAnalysisThread = new AnalysisThread(this, uiHandler, videoId);
        mAnalysisThread.start();
    }

    @Override
    public void onPlayerError(ExoPlaybackException error, int code, String msg) {
        if (mOnPlayerError != null)
            mOnPlayerError.onPlayerError(error, code, msg);
    }

    @Override
    public void dealReCaptcha(Exception e) {
        Intent intent = new Intent(this, ReCaptchaActivity.class);
        // The cast assumes the caller only passes a ReCaptchaException. Any other type throws
        // ClassCastException. Request code 10 identifies the result in onActivityResult.
        intent.putExtra("recaptcha_url_extra", ((ReCaptchaException) e).getUrl());
        startActivityForResult(intent, 10);
    }

}
