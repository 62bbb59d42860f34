/*
 * Runs the screen that plays one video and lists the videos related to it. startMe builds the
 * launch intent and, unless it already holds prepared parameters for the same id, starts a static
 * analysis thread on the watch page before the activity exists. onCreate reads the intent, builds
 * the player and PlayerView, and either plays local files or picks up that analysis in
 * asyncAnalysisVideoUrl; results reach preparePlay, which picks a quality and subtitle and passes
 * URLs to preparePlayDo. A RecyclerView shows a head row with the video, its subscribe and
 * download state, then related videos and a footer, and download progress refreshes rows through a
 * payload. Subscribe state is read and changed by loading the watch page in EvaluateWebView and
 * running scripts on its button, with mSubscribeTaskType naming the pending step.
 */
package com.download.ytb.details;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.syrenor.dao.gen.DownloadItemData;
import com.syrenor.videoplayer.exo.PlayerHelper;
import com.syrenor.videoplayer.exo.PlayerView;
import com.syrenor.videoplayer.ui.ScreenVideoPlayer2;
import com.common.unit.AbandonHandler;
import com.common.unit.VideoResolution;
import com.common.unit.net.DefaultRequestCallback;
import com.download.ytb.details.webjs.WebJsAnalysis;
import com.download.ytb.swipefinish.SwipeBackActivity;
import com.download.ytb.ytbdataunit.VideoDetails;
import com.download.ytb.ytbdataunit.YtbOutData;
import com.google.android.exoplayer3.SimpleExoPlayer;
import com.syravel.down.webdata.bean.WebDownInfo;
import java.util.List;
import android.os.Build;
import android.text.TextUtils;
import androidx.fragment.app.FragmentManager;
import com.syrenor.spn.music.MusicCtrlHelper;
import com.syrenor.spn.music.MusicUtils;
import com.syrenor.spn.permission.PermissionUtils;
import com.common.unit.ALog;
import com.common.unit.FlurryUtil;
import com.common.unit.Tools;
import com.common.unit.util.ScreenUtils;
import com.download.ytb.sq.SqContentManager;
import com.download.ytb.start.YtbApplication;
import com.download.ytb.utils.ResourceUtils;
import com.download.ytb.view.AffirmDialogF;
import com.google.android.exoplayer3.ExoPlaybackException;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import us.zaltemex.common.utils.MMKVUtils;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;
import androidx.appcompat.app.AppCompatDelegate;
import com.syrenor.spn.MainActivity;
import com.syrenor.spn.download.DownloadFileFacade;
import com.download.ytb.details.floating.FloatingHelper;
import com.download.ytb.details.preAnalysis.ContainPreparePlayParameter;
import com.download.ytb.details.preAnalysis.PreThreadPoolExecutor;
import com.download.ytb.home.bean.YtWebBaseBean;
import com.download.ytb.start.R;
import com.download.ytb.utils.YtbUtils;
import com.google.android.exoplayer3.DefaultRenderersFactory;
import com.google.android.exoplayer3.RenderersFactory;
import kotlin.Unit;
import android.content.Context;
import com.download.ytb.details.floating.SettingsCompat;
import com.download.ytb.net.BaseHttp;
import com.download.ytb.view.FloatPermissionDialog;
import com.google.android.exoplayer3.LittleLoadControl;
import com.google.android.exoplayer3.Player;
import us.zaltemex.common.app.BaseApp;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.MessageQueue;
import androidx.lifecycle.Observer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.common.unit.util.MLogUtil;
import com.download.ytb.utils.TaskRunable;
import com.tx.webkit.SslErrorHandler;
import com.tx.webkit.ValueCallback;
import com.tx.webkit.WebChromeClient;
import com.tx.webkit.WebResourceError;
import com.tx.webkit.WebResourceRequest;
import com.tx.webkit.WebResourceResponse;
import com.tx.webkit.WebSettings;
import com.tx.webkit.WebView;
import com.tx.webkit.WebViewClient;
import com.download.ytb.ReCaptchaActivity;
import com.download.ytb.login.LoginUtils;
import org.schabi.newpipe.extractor.exceptions.ReCaptchaException;
import com.airbnb.lottie.LottieAnimationView;
import com.syrenor.spn.ui.ToastUtil;
import com.google.android.exoplayer3.Format;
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
import android.animation.ObjectAnimator;
import android.graphics.Paint;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.common.unit.util.AnimUitl;
import com.syrenor.spn.downwebvideo.WebDownLoadDialog;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.common.unit.AlphaTouchControl;
import com.download.ytb.share.ShareUtils;
import com.download.ytb.utils.LanguageUtil;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import com.syrenor.videoplayer.exo.FloatingWindowControl;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import androidx.core.content.ContextCompat;
import com.common.unit.ClickHelper;
import java.lang.ref.WeakReference;

/**
 * 视频详情播放页
 *
 * Player screen for one video; it keeps the playing item, its download state, the resolution and
 * audio lists, and the one-shot analytics flags in fields that the listeners below read and reset.
 * It can play a remote video by id or local files, and it tracks the
 * channel's subscribe state by driving a hidden web page with injected JavaScript.
 */

public class VideoDetailsActiv extends SwipeBackActivity implements View.OnClickListener,
        PlayerHelper, PlayAnalysisHelper{
    //订阅任务类型
    public enum SubscribeTaskType {
        /**
         * dealSubscribeTask returns at once while the task is nothing. check, reload and subscribe
         * set it back to nothing before they query the page, so a later page load does not repeat
         * them. unsubscribe keeps its value until dealSubscribeTaskFinalClear, so the load with
         * #dialog in its URL still reaches the unsubscribe branch and confirms.
         */
        nothing, //空
        check, //检查
        subscribe, //订阅
        unsubscribe, //取消订阅
        /**
         * Callbacks of the subscribe and unsubscribe steps return early while the task is cancel,
         * and drop the rest of that step.
         */
        cancel, //取消订阅任务
        /**
         * Runs the same read as check in dealSubscribeTask. checkSubscribeState reloads rather
         * than loads when the web view already holds the URL, so the page is fetched again with
         * the current login.
         */
        reload, //重新更新订阅数据
    }

    /**
     * Result holder of the analysis started before launch. preAnalysisVideoUrl_first fills it from
     * prepared parameters, and asyncAnalysisVideoUrl_first creates it empty for its thread. The
     * activity's first asyncAnalysisVideoUrl call passes itself to changeData in place of starting
     * its own thread.
     */
    public static PlayAnalysisHelperToChangeData PlayAnalysisHelperToChangeData_first;

    /**
     * Static source label sent with most analytics events. dealIntent sets it from the intent,
     * using empty when the extra is absent. The end listener and skipVideoPlay change it to
     * recommend. Because it is static, a second instance of this screen overwrites it for the
     * first.
     */
    public static String from = "";

    /**
     * Thread started by asyncAnalysisVideoUrl_first. clear_asyncAnalysisVideoUrl_first clears it,
     * interrupts it and sets this slot to null.
     */
    public static AnalysisThread mAnalysisThread_first;

    /**
     * Private but static, so it is shared across instances and starts empty.
     * Reset to empty at the start of every startMe call. PlayVideo checks it to decide whether the
     * play event is logged with a "lable" entry.
     */
    private static String statusTag = "";

    /**
     * A static handler shared by all instances. The per-instance uiHandler field is a separate
     * reference.
     * These three static slots hold the single pending URL analysis shared across launches. They
     * are always replaced together, and clear_asyncAnalysisVideoUrl_first runs first, so at most
     * one analysis thread and handler are live at a time.
     */
    public static AbandonHandler uiHandler_first;

    /**
     * Read once, when the class is initialized, from the Running_Merge status id, and final
     * afterwards. Group status values can be compared against it without looking up the enum each
     * time.
     * The merge status id is compared with curDowningGroupStatus when choosing the merging state.
     */
    public final static int groupStatus_Merge = DownloadItemData.Status.Running_Merge.INSTANCE.getId();

    /**
     * Evaluates to 13149275. It is neither final nor private, so any code can reassign it.
     * This is the payload passed to notifyItemChanged when only the download state of a row
     * changed.
     */
    public static int DownLoadUpdate = 13149274 + 1;


    View test_arrow;

    /**
     * Created once in initPlayerView and added to playOutFl. onDestroy sets it to null, so
     * callbacks that may run later check it first.
     */
    PlayerView mPlayerView;

    /**
     * initExoPlayer may take it over from FloatingHelper.mPlayer_back. clearPlayRelateData and
     * onDestroy release it and set it to null. onClickToFloatingW_do hands the running one to the
     * floating window and builds a fresh one for this screen.
     */
    private SimpleExoPlayer mPlayer;


    /**
     * Created in the MAdapter constructor. check_head_down_state_do starts and stops it, so the
     * adapter must exist before any head redraw.
     */
    AnimationDrawable down_svg_head_blue_merging;

    /**
     * While this is set, getLittleSeekBar returns null. exitFull dismisses it.
     */
    VideoCutFragment videoCutFragment;
    /**
     * Set while a screenshot preview is shown. The preview's close callback sets it back to null.
     * dealBack, exitFull and onResume check it.
     */
    private ScreenShotFragment screenShotFragment;
    /**
     * These list dialogs are created on first open and reused. clearPlayRelateData clears their
     * data when the video changes, and the error and end listeners dismiss them.
     */
    private VideoListFragment moreListFragment;
    private VideoListFragment resolutionListFragment;
    private VideoListFragment subtitleListFragment;
    private VideoListFragment speedListFragment;
    /**
     * dealSubscribeTaskFinalClear dismisses it and sets it to null when a subscribe step ends.
     */
    private LoadingDialogFragment mLoadingDialogFragment;

    /**
     * True only for the first video shown. While it is true and first_head_load_url is set,
     * setListHeadData skips reloading the uploader avatar. skipVideoPlay and the autoplay end path
     * set it to false.
     */
    private boolean first_head_load_mark = true;


    /**
     * Details shown in the head row. They come from the ItemsBean extra, from preparePlay and from
     * skipVideoPlay, and clearPlayRelateData sets them to null. setListHeadData stops after the
     * download button while this is null.
     */
    private VideoDetails curVideoDetails;

    /**
     * Audio stream URLs from the analysis. Playback, quality switches and the audio button use
     * index 0.
     */
    private List<String> curAudioResolutionList;
    /**
     * Video qualities from the analysis. selectResolution indexes into it with the position picked
     * in the quality list.
     */
    private List<VideoResolution> curVideoResolutionList;

    /**
     * Bitmap of the cover set by setPlayCover. It is passed to the floating window, except when
     * Tools.isMyPhone is true.
     */
    private Bitmap curPlayCover;

    /**
     * Read from a newly built player before any media is set. dealReportVideoPlayerDuration uses
     * it as the length of the all-duration timer.
     */
    private long curVideoDuration;
    /**
     * Watch page URL of the current video, built by YtbUtils.getVideoPlayPage. The subscribe steps
     * load it, share sends it, and login refreshes reload it.
     */
    private String curVideoPlayPage = "";

    /**
     * URL preparePlay last accepted. The error retry button and the captcha retry pass it to
     * PlayVideo in the cover URL slot. The audio button uses it as the fallback audio URL, or as
     * the file to open for local play.
     */
    private String cur_play_url = "";

    /**
     * Set when setHeadDownAnima sees a download running. Once the download stops and the download
     * info is complete, it writes the download red-dot flag one time.
     */
    private boolean isShowRedDot;
    /**
     * While true, the next head redraw with no running download plays the tada animation on
     * downloadedArray once, then clears the flag.
     */
    private boolean isShowEnd;
    /**
     * True between onResume and onPause. A newly finished download sets the red-dot flag only
     * while this is true.
     */
    private boolean isResume;

    private boolean go_LOGIN_mark; //跳转了登录页面

    /**
     * Built in init_ui_b. The scroll listener reads the last visible position from it.
     */
    private LinearLayoutManager layoutManager;


    /**
     * Time left on the 30 s play-finish timer. PlayVideo sets it to 30000, and each tick stores
     * what is left, so a pause followed by a restart continues the count. For example, pausing
     * after 12 s leaves about 18000, and the next play counts down from that. At 0 no new timer
     * starts.
     */
    private long millisInFuture;
    /**
     * Recreated on each start of play by dealReportVideoPlayFinish and cancelled when play stops.
     */
    private CountDownTimer playDurationTimer;
    /**
     * Recreated on each start of play by dealReportVideoPlayerDuration. onDestroy cancels it, and
     * its presence there means play has started at least once.
     */
    private CountDownTimer playAllDurationTimer;
    /**
     * Counts ticks of the all-duration timer, one per second of play. PlayVideo resets it to 0,
     * and onDestroy logs it in seconds.
     */
    private long millisVideoDuration;


    /**
     * A final field with no initializer, so every constructor must assign it exactly once. The
     * same holds for subscribe_mark.
     */
    private final boolean subscribe_ytb_auto_deal;

    private final boolean subscribe_mark;

    /**
     * Play-when-ready value used by preparePlayDo. onResume sets it to true and onPause to false,
     * so a source prepared while paused waits instead of starting.
     */
    private boolean showResume = true;

    /**
     * Height of the player box in portrait, 200 dp, set in onCreate. exitFull restores it.
     */
    private int PlayerView_small_height;
    /**
     * Fetched on first use by requestAudioFocus. abandonAudioFocus does nothing while it is null.
     */
    AudioManager audioManager;
    /**
     * Last cover URL given to setPlayCover. dealFloatingIntent passes it to PlayVideo when there
     * is nothing else to play.
     */
    private String curCoverUrl;
    /**
     * The three cur_url_ fields hold the last URLs passed to preparePlayDo. playSubtitle rebuilds
     * the source from the video and audio ones, and onClickToFloatingW_do sends all three to the
     * floating window. clearPlayRelateData sets them to null.
     */
    private String cur_url_audio;
    private String cur_url_subtitle;
    private String cur_url_video;
    /**
     * Icons for the download buttons. The MAdapter constructor builds and tints them: head icons
     * at 24 dp and row icons at 18 dp. Head icons are blue or white, row icons red or white.
     */
    Drawable down_svg_head_blue_finish;
    Drawable down_svg_head_blue_ing;
    Drawable down_svg_head_white_init;
    Drawable down_svg_item_red_finish;
    Drawable down_svg_item_red_ing;
    AnimationDrawable down_svg_item_red_merging;
    Drawable down_svg_item_white_init;
    private ViewGroup downloadedArray;
    /**
     * Pixel sizes computed in onCreate with Tools.dip2px. The MAdapter constructor uses dp_18 and
     * dp_24, so it must run after onCreate sets them, as init_ui_b does.
     */
    private int dp_1;
    private int dp_18;
    private int dp_2;
    private int dp_20;
    private int dp_24;
    private int dp_28;
    private int dp_3;
    private int dp_360;
    private int dp_4;
    private int dp_5;
    private int dp_8;
    /**
     * Avatar URL stored on head binds while first_head_load_mark is true. Once set, later binds
     * for that first video skip Glide.
     */
    private String first_head_load_url;
    /**
     * Taken from the launch intent. When true, notifySelfDataSetChanged overwrites the first
     * related items with SqContentManager items, and row clicks are counted through its click
     * counter.
     */
    private boolean isSqContent;
    /**
     * Small progress bar found in init_ui_a and handed to the player through getLittleSeekBar.
     */
    private SeekBar littleSeekBar;
    private MAdapter mAdapter;
    /**
     * Analysis thread of this screen, started by asyncAnalysisVideoUrl. While it is set,
     * preparePlay ignores results that name a different thread.
     */
    private AnalysisThread mAnalysisThread; //解析
    private OrientationEventListener mOrientationListener; // 屏幕方向改变监听器
    /**
     * Streams parsed from the watch page by the injected script. The error listener plays them
     * when the analysis fails and they belong to the current video.
     */
    private WebJsAnalysis.PlayBean mPlayBean;
    /**
     * Parameters last passed to the public preparePlay. They go to the floating window, and
     * dealFloatingIntent restores them from FloatingHelper. skipVideoPlay sets this to null.
     */
    private PlayAnalysisHelper.PreparePlayParameter mPreparePlayParameter; //准备播放的变量
    private RecyclerView mRecyclerView;
    private SharedPreferences mSharePreference;
    /**
     * Download info from the analysis. preparePlay only replaces it with a non-null value. Without
     * video or audio lists, the head download button is dimmed.
     */
    private WebDownInfo mWebDownInfo;
    /**
     * Taken from the layout the first time initWebView runs.
     */
    private EvaluateWebView mWebView;
    /**
     * Related videos. List item i is shown at adapter position i+1, after the head row. Item 0 is
     * the next video for autoplay and for the floating window.
     */
    private YtbOutData mYtbOutData;
    private FrameLayout playOutFl;
    /**
     * Layout params of the player container. toFull, dealOrientation and exitFull change them in
     * place and then call requestLayout.
     */
    private FrameLayout.LayoutParams playOutFl_Params;
    /**
     * clearPlayRelateData abandons this request callback and sets it to null when the video
     * changes.
     */
    private DefaultRequestCallback requestRelatedVideoList_Callback;
    RelativeLayout rlScreenShot;
    private FrameLayout rootViewFL;
    private VideoDetails showRedDotData;
    /**
     * Loading indicator over the list. preparePlay hides it once analysis data is applied.
     */
    private View videoListLoading;
    /**
     * Delays the web-script fallback playback by 100 ms. Unlike uiHandler, it is not replaced when
     * the video changes.
     */
    private AbandonHandler mHandler;
    /**
     * clearPlayRelateData replaces it after marking the old one abandoned and emptying it, so
     * posts queued for the previous video are dropped. The web view then gets the new handler.
     */
    private AbandonHandler uiHandler;
    private String url = "http://gslb.miaopai.com/stream/oxX3t3Vm5XPHKUeTS-zbXA__.mp4";
    /**
     * Set from the intent when this screen reopens from the floating window. onCreate then skips
     * PlayVideo, and dealFloatingIntent restores playback.
     */
    private boolean floatingMark = false; //悬浮UI的标记
    private String playListId = "";
    private String channelId = "";
    private String videoId = "";
    private String cover_url = "";
    /**
     * Name of the preference file that holds the autoplay switch under the sp_autoPlay key.
     */
    private String sp_name = "VideoDetails_200720";
    private String sp_autoPlay = "autoPlay";
    /**
     * Autoplay switch. When it is on, the end listener moves the head to the next video and passes
     * its id to the end layout.
     */
    private boolean autoPlay_mark = false;
    /**
     * Set by each preparePlay, so the next head bind enables the share button once.
     */
    private boolean shouldInitUpAndDownCount;
    /**
     * While true, onPageFinished runs the stream script on the current video's page, and the error
     * listener falls back to its streams after an analysis failure.
     */
    private boolean webJsAgainPlayMark = false;
    /**
     * True while the player fills the screen. toFull and dealOrientation set it, and exitFull
     * clears it. The back button and the sensor handling branch on it.
     */
    private boolean full_mark = false;
    /**
     * Download URL of the head video's task. Observed download items are matched against it with
     * equals, and a finished task clears it.
     */
    private String curDowningUri = "";
    private boolean curDowning = false;
    /**
     * Head download progress in thousandths. -1 means no task, 0 to 999 means running, and 1000 or
     * more means finished. check_head_down_state_do picks the button look from it.
     */
    private int curDowningProgress = -1;
    /**
     * Group status of the head task. Progress 999 together with groupStatus_Merge shows the
     * merging state.
     */
    private int curDowningGroupStatus = -1;
    String videoPath = "";
    String audioPath = "";
    /**
     * True while the source is an .m3u8 stream. The head download button is made transparent then.
     */
    private boolean liveStreaming = false;
    /**
     * dealIntent sets it when a local path is given and there is no video id; a floating intent
     * can override it. Local play skips analysis, subscribe checks and download observation.
     */
    boolean LocalVideoPlayMark;
    String localVideoPath = "";
    String localAudioPath = "";
    private String localCover = "";
    private String localTitle = "";
    /**
     * Start offset from the intent. The three-argument preparePlayDo uses it once and sets it back
     * to -1. Zero or less means no seek.
     */
    private long seekToTime_will = -1;
    /**
     * Requested landscape start. onCreate reads the extra with default false, then dealIntent
     * reads it again with default true. An intent without the extra therefore ends with true after
     * dealIntent.
     */
    private boolean HopeLandscapeMark = false;
    /**
     * Lets the first start of play after each PlayVideo add one to the rate-us counter.
     */
    private boolean isFirstCount = true;
    /**
     * Lets finish turn into the float permission dialog at most once for this instance.
     */
    private boolean hasForceShowFloatDialog = false;
    /**
     * One-shot guard for the floating handoff. Only onClickToFloatingW_do changes it, to false,
     * and the screen finishes right after.
     */
    private boolean onClickToFloatingW_do_able = true;
    /**
     * The error listener sets it when the analysis failed and no script streams for this video
     * exist yet. setWebJsPlayData then plays the streams as soon as they arrive. preparePlay
     * clears it.
     */
    private boolean NewPipeAnalysisFail = false; //解析失败了 直接出播放
    /**
     * Both flags are set when preparePlayDo prepares a source. The first rendered frame and the
     * play end each log one event and clear their own flag, so a repeat within the same source
     * logs nothing.
     */
    private boolean new_play_mark = false;
    private boolean new_end_mark = false;
    /**
     * A boxed Long, so it is null until first set. Unboxing it before then throws a
     * NullPointerException.
     * This is null until the first toFull. It holds the time of the last enter into or exit from
     * full screen.
     */
    private Long lastEnterTime_toFull = null;
    /**
     * Adapter position last refreshed from download progress. check_list_down_state writes an
     * extra log line for that row.
     */
    private int deal_observeDownState_item_index = -1;
    /**
     * Pending subscribe step, read by dealSubscribeTask on each finished page load.
     */
    private SubscribeTaskType mSubscribeTaskType = SubscribeTaskType.nothing;
    //订阅需要用到的变量和方法
    private boolean SubscribeState; //订阅状态
    private boolean UserLogonState; //用户登录状态
    /**
     * While true, subscribe clicks are ignored and the button is drawn at 0.4 alpha. A state read
     * or a started step clears it, and clearPlayRelateData sets it again for the next video.
     */
    private boolean SubscribeButtonPause = true; //防止订阅按钮连接点
    /**
     * While true, dealSubscribeState runs its refresh from an idle handler rather than a posted
     * task.
     */
    private boolean dealSubscribeState_first = true;
    /**
     * Allows one reload when the page's login state differs from LoginUtils. onActivityResult
     * allows it again.
     */
    private boolean UserLogonState_notSame_check;
    /**
     * Lets only the first asyncAnalysisVideoUrl call adopt the analysis started before launch.
     */
    private boolean asyncAnalysisVideoUrl_here_first;
    /**
     * Quality labels shown in the resolution list; preparePlay rebuilds them. The error dialog
     * offers another quality only when this holds more than one label.
     */
    private List<String> resolutionListStr = new ArrayList<>();
    /**
     * True when the player offers several qualities. preparePlay sets it.
     */
    private boolean VideoResolutionMark = false; //是否是视频多清晰度的模式
    /**
     * On the first preparePlayDo after a return from the floating window, a player that already
     * has a source keeps it instead of being prepared again.
     */
    boolean preparePlayDo_first_deal = true;
    //featured
    boolean thisTime_list_first_add = true;
    boolean arrowExpand_show = true; //箭头显示
    boolean title_expand_show = false; //标题显示
    //next and related
    private final int firstPageSize = 7;
    private final int mPageSize = 15;
    /**
     * The footer shows the no-more-data text when true, and the spinner when false.
     * clearPlayRelateData resets it.
     */
    private boolean allDataMark = false; //return all data mark
    /**
     * Once per video, the first notify with related data schedules one pre-analysis of the visible
     * rows after layout.
     */
    private boolean adapter_notify_here_first = true;
    private long resumePosition = 0;
    /**
     * Last sensor side: null until the first reading, then true for 90 or 270 and false for 0 or
     * 180. Because dealSensorRotate needs a non-null value to act, the first reading only records
     * the side, so opening the screen while held sideways does not switch mode.
     */
    private Boolean landscape_mark = null;
    private final boolean Sensorlistening_mark = true;

    /**
     * Gives the two final flags their only value and creates both handlers before onCreate runs.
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
            // The end layout calls this to start the next video. The url goes into PlayVideo's
            // cover URL slot.
            PlayVideo(videoId, url);
        }
    };
    /**
     * Maps player gestures to analytics events. The two double-tap seeks share one event told
     * apart by type, and the seek, brightness and volume swipes share another. Any other action is
     * not logged.
     */
    private ScreenVideoPlayer2.ClickDottingListener clickDottingListener = new ScreenVideoPlayer2.ClickDottingListener() {
        @Override
        public void onEvent(String activityName, String activityFrom, String activityClassName, String action, String label) {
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
            // Local play sends the file at cur_play_url to the music player at the current
            // position. A missing file does nothing.
            if(LocalVideoPlayMark) {
                // Stays at 0 if the player cannot report its position.
                long currentPosition = 0;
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
                // On API 23 and below, when isHdrVideoComper reports true, this screen closes
                // after the handoff.
                if (mPlayerView != null && mPlayerView.isHdrVideoComper() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M){
                    // 适配 6.0 手机
                    finish();
                }
                return ;
            }

            // Uses the first audio stream. If the list is null or empty, get throws and the video
            // URL is used instead.
            String audio = "";
            try {
                audio = curAudioResolutionList.get(0);
            } catch (Exception e) {
                e.printStackTrace();
                audio = cur_play_url;
            }

            // Unlike the local branch, this one reads curVideoDetails and mPlayer without checks,
            // so both must be set when the button is tapped.
            String title = curVideoDetails.title;
            long currentPosition = mPlayer.getCurrentPosition();
            String cover_url_ = cover_url;
            String uploadName = curVideoDetails.uploadName;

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

    private PlayerView.OnPlayerError mOnPlayerError = new PlayerView.OnPlayerError() {
        @Override
        public void onPlayerError(ExoPlaybackException error, int errorType, String errorMsg) {

            // Cleared first; it is set again below only when the analysis failed without usable
            // script streams.
            NewPipeAnalysisFail = false;

            // Logs the failure. error is null for analysis failures, and the resulting exception
            // is caught, so the steps below still run.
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
                // Fallback for an analysis failure (null error, message Analysis-Exception, type
                // 12). If the page script already produced streams for this video, the first video
                // stream plays after 100 ms. Otherwise the failure is marked so setWebJsPlayData
                // plays them later. Either way no error view is shown.
                if(webJsAgainPlayMark) {
                    if(error == null) {
                        if(errorMsg.equals("Analysis-Exception") && errorType == 12) {
                            if (mPlayBean != null && mPlayBean.videoId.equals(videoId)) {
                                try {
                                    ALog.i("20201028p-VideoDetailsActiv-onPlayerError-mPlayBean-play->");
                                    PlayAnalysisHelper.PreparePlayParameter hmPreparePlayParameter = new PlayAnalysisHelper.PreparePlayParameter(null,
                                            mPlayBean.videoList.get(0).url,
                                            null,
                                            null,
                                            null,
                                            mPlayBean.videoList,
                                            null, null
                                    );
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
            // Hides the buffering indicator and the controller so the error view is not covered.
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

            // The message depends on connectivity. For a source error (type 0) with more than one
            // quality, a dialog also offers to open the resolution list.
            if (Tools.isNetworkAvailable(mPlayerView.getContext())) {
                mPlayerView.setPlayErrorText(""+mPlayerView.getResources().getText(com.syrenor.videoplayer.R.string.load_fail));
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

            // Without a player error, retry runs the whole PlayVideo path again, with cur_play_url
            // in the cover slot.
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
                // With a player error, retry unlocks the controls and calls mPlayer.retry on the
                // same source. The type checks only write logs.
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
            // Logs play end once per prepared source, with the status tag when one is set.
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

                // Local files end on a plain end layout with no next video.
                if (LocalVideoPlayMark) {

                    mPlayerView.showEndPlayLayout(null, null,"");
                    return true;
                }
                // The first related video is the next one. If the list is missing or empty this
                // throws, and the catch leaves the end layout unshown.
                VideoDetails video = mYtbOutData.mVideoDetailsList.get(0);
                String url_ ;
                // The cover falls back from high to medium to default quality.
                url_ = video.url_high;
                if (url_ == null || url_.equals("")){
                    url_ = video.url_medium;
                }
                if (url_ == null || url_.equals("")){
                    url_ = video.url_default;
                }

                // Later plays from here are labelled recommend.
                from = "recommend";
                // With autoplay on, the head row takes the next video's details and download
                // state, and the end layout gets its id so it can start it. With autoplay off only
                // its cover is passed.
                if (autoPlay_mark) {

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

            // Returns true on every path.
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

            // create_mark is false, so the layout changes only when the requested orientation
            // actually changes.
            toFull(false);
        }
    };
    private PlayerView.OnRenderedFirstFrame mOnRenderedFirstFrame = new PlayerView.OnRenderedFirstFrame() {
        @Override
        public boolean done() {
            // Runs once per prepared source. It adds one to the total play count in MMKV, which
            // finish reads to decide on the float permission dialog, and logs success.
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

            // Local play always closes. Remote play first leaves full screen and closes only from
            // the small player.
            if(LocalVideoPlayMark) {
                FlurryUtil.logEvent("DL_FLOW_EXIT", "type", "button");
                finish();
            } else {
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

        // Needs storage permission. On grant it clears rlScreenShot, hides the controller and
        // shows the screenshot fragment there. When the fragment closes, it clears
        // screenShotFragment and resumes playback if this screen is on top. Denial does nothing.
        PermissionUtils.getInstance().checkExternalStoragePermission(VideoDetailsActiv.this, new PermissionUtils.PermissionResult() {
            @Override
            public void onGranted() {
                rlScreenShot.setVisibility(View.VISIBLE);
                rlScreenShot.removeAllViews();

                mPlayerView.getControllerView().hide(true);
                FragmentManager mFragmentManager = getSupportFragmentManager();
                screenShotFragment =
                        ScreenShotFragment.newInstance(path);
                // The bitmap is handed over through a static field of ScreenShotFragment rather
                // than its arguments.
                ScreenShotFragment.bitmap = bitmap;
                screenShotFragment.show(mFragmentManager, "shot",
                        com.download.ytb.start.R.id.rlScreenShot, rlScreenShot, () -> {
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

        // Asks for storage permission, then VideoCutPermissionResult receives the cut path and
        // bitmap.
        PermissionUtils.getInstance().checkExternalStoragePermission(VideoDetailsActiv.this, new VideoCutPermissionResult(VideoDetailsActiv.this, path, bitmap),ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.saved_video));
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

    private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Any loss of audio focus, including the short duckable one, pauses playback.
            // Regaining focus does not resume it.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                    || focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                pausePlayer();
            }
        }
    };

    private View.OnClickListener clickLoadListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };

    private View.OnClickListener skipVideoPlayListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicks on SqContent items are logged and counted before the switch.
            if (isSqContent) {
                FlurryUtil.logEvent("operate_interest_video_click");
                SqContentManager.getInstance().increaseClickCount();
            }

            // Drops the pending red-dot and tada flags of the previous video.
            isShowEnd = false;
            isShowRedDot = false;
            showRedDotData = null;

            // Each row view carries its VideoDetails as a tag, set in onBindViewHolder.
            VideoDetails video = (VideoDetails) view.getTag();
            skipVideoPlay(video);
        }
    };

    private View.OnClickListener listDownOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // A row download needs storage permission. deal_single_down then reads the row's
            // details from the view tag.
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

    /**
     * Shortcut with no prepared parameters, no seek and no status tag.
     */
    public static void startMe(final Activity activ, final YtWebBaseBean.ItemBean ItemsBean, final String video_id, String channel_id, String coverUrl, String from) {
        startMe(activ, ItemsBean, null, video_id, channel_id, coverUrl, from);
    }

    /**
     * Adds a seek time of 0.
     */
    public static void startMe(final Activity activ, final YtWebBaseBean.ItemBean ItemsBean
            , final ContainPreparePlayParameter hPreparePlayParameter, final String video_id, String channel_id, String coverUrl, String from) {
        startMe(activ, ItemsBean, hPreparePlayParameter, video_id, channel_id, coverUrl, from, 0);
    }

    /**
     * Adds a null status tag.
     */
    public static void startMe(final Activity activ, final YtWebBaseBean.ItemBean ItemsBean
            , final ContainPreparePlayParameter hContainPreparePlayParameter, String video_id, String channel_id, String coverUrl, String from, final long seekToTime) {
        startMe(activ, ItemsBean, hContainPreparePlayParameter, video_id, channel_id, coverUrl, from, seekToTime, null);
    }

    /**
     * Builds the launch intent from either a video id or a feed item converted to VideoDetails.
     * Both paths log an analyse-fail event and return without launching when the id is empty. Both
     * start the static URL analysis unless matching prepared parameters are at hand, and both turn
     * a negative seek time into 0. Any exception is only logged, so a failed launch is silent.
     */
    public static void startMe(final Activity activ, final YtWebBaseBean.ItemBean ItemsBean
            , final ContainPreparePlayParameter hContainPreparePlayParameter, String video_id, String channel_id, String coverUrl, String from, final long seekToTime, String statusTag_new) {
        try {
            // Clears the static tag of the previous launch before anything else.
            statusTag = "";
            Intent mIntent;
            if (ItemsBean == null) {
                if (TextUtils.isEmpty(video_id)) {
                    try {
                        Map<String, String> map = new HashMap<>();
                        map.put("from", "first-VideoDetailsActiv-a");
                        map.put("message", "videoId == null || videoId.equals(\"\")");
                        FlurryUtil.logEvent("dl_flow_analyse_fail", map);
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                    return;
                }
                mIntent = new Intent(activ, VideoDetailsActiv.class);
                mIntent.putExtra("videoId", video_id);
                // Prepared parameters are used only when they belong to this same id.
                boolean have_query_task = preAnalysisVideoUrl_first(hContainPreparePlayParameter, video_id);
                if (!have_query_task) {//启动新的查询任务
                    // Analysis starts on the watch page before the activity exists. The activity
                    // claims it in asyncAnalysisVideoUrl.
                    String webUrl_a = YtbUtils.getVideoPlayPage(video_id);
                    asyncAnalysisVideoUrl_first(webUrl_a);
                }
                mIntent.putExtra("channelId", channel_id);
                mIntent.putExtra("coverUrl", coverUrl);
                mIntent.putExtra("from", from);
                mIntent.putExtra("statusTag", statusTag_new);
                long seekToTime_do = seekToTime < 0 ? 0 : seekToTime;
                mIntent.putExtra("seekToTime", seekToTime_do);
            } else {
                // This path sends the converted details, so the head row can show them before
                // analysis ends. It also uses their high-quality cover URL as coverUrl.
                VideoDetails mVideoDetails = VideoDetails.analysisDetailsByItemsBean(ItemsBean);
                mIntent = new Intent(activ, VideoDetailsActiv.class);
                mIntent.putExtra("ItemsBean", mVideoDetails);
                String video_id_a = mVideoDetails.videoId;
                if (TextUtils.isEmpty(video_id_a)) {
                    try {
                        Map<String, String> map = new HashMap<>();
                        map.put("from", "first-VideoDetailsActiv-b");
                        map.put("message", "videoId == null || videoId.equals(\"\")");
                        FlurryUtil.logEvent("dl_flow_analyse_fail", map);
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                    return;
                }
                // The feed item itself is passed as the prepared-parameter holder, which the
                // method's parameter type requires it to be.
                boolean have_query_task = preAnalysisVideoUrl_first(ItemsBean, video_id_a);
                if (!have_query_task) {//启动新的查询任务
                    String webUrl_a = YtbUtils.getVideoPlayPage(video_id_a);
                    asyncAnalysisVideoUrl_first(webUrl_a);
                }
                String url_high = mVideoDetails.url_high;
                mIntent.putExtra("videoId", video_id_a);
                mIntent.putExtra("coverUrl", url_high);
                mIntent.putExtra("from", from);
                mIntent.putExtra("statusTag", statusTag_new);
                long seekToTime_do = seekToTime < 0 ? 0 : seekToTime;
                mIntent.putExtra("seekToTime", seekToTime_do);
                mIntent.putExtra("isSqContent", ItemsBean.isSqContent);
            }
            activ.startActivity(mIntent);
        } catch (Exception e2) {
            ALog.i("200720t-VideoDetailsActiv-startMe-exception->");
        }
        ALog.i("200720t-VideoDetailsActiv-startMe-time->" + System.currentTimeMillis());
    }

    /**
     * Returns true when the holder carries prepared parameters for this exact id. In that case any
     * pending static analysis is torn down and replaced by a holder built from those parameters,
     * so no network analysis is needed. Otherwise it returns false and leaves the static state
     * alone. A null self_video_id with parameters present throws, and startMe catches it.
     */
    public static boolean preAnalysisVideoUrl_first(final ContainPreparePlayParameter hContainPreparePlayParameter, String video_id) {
        if (hContainPreparePlayParameter != null && hContainPreparePlayParameter.mPreparePlayParameter != null && hContainPreparePlayParameter.self_video_id.equals(video_id)) {
            ALog.i("200901t-VideoDetailsActiv-preAnalysisVideoUrl_first-hItemsBean.mPreparePlayParameter->" + (hContainPreparePlayParameter.mPreparePlayParameter));
            clear_asyncAnalysisVideoUrl_first();
            if (hContainPreparePlayParameter.mPreparePlayParameter != null) {
                PlayAnalysisHelperToChangeData_first = new PlayAnalysisHelperToChangeData(hContainPreparePlayParameter.mPreparePlayParameter, false);
                return true;
            }
        }
        return false;
    }

    /**
     * Tears down the previous static analysis, then creates a main-looper handler, an empty result
     * holder and a thread for the page URL, and starts the thread. These three slots are replaced
     * together.
     */
    public static void asyncAnalysisVideoUrl_first(final String webUrl) {
        ALog.i("200713p-VideoDetailsActiv-asyncAnalysisVideoUrl_first-01-time->" + System.currentTimeMillis());
        clear_asyncAnalysisVideoUrl_first();
        uiHandler_first = new AbandonHandler(Looper.getMainLooper());
        PlayAnalysisHelperToChangeData_first = new PlayAnalysisHelperToChangeData();
        mAnalysisThread_first = new AnalysisThread(PlayAnalysisHelperToChangeData_first, uiHandler_first, webUrl);
        mAnalysisThread_first.start();
    }

    /**
     * Marks the handler abandoned and drops its queued messages, clears the holder, then clears
     * and interrupts the thread, setting each slot to null. A slot that is already null is
     * skipped, so repeated calls do nothing.
     */
    private static void clear_asyncAnalysisVideoUrl_first() {
        try {
            ALog.i("200713p-VideoDetailsActiv-clear_asyncAnalysisVideoUrl_first-->");
            if (uiHandler_first != null) {
                uiHandler_first.setAbandon(true);
                uiHandler_first.removeCallbacksAndMessages(null);
                uiHandler_first = null;
            }
            if (PlayAnalysisHelperToChangeData_first != null) {
                PlayAnalysisHelperToChangeData_first.clear();
                PlayAnalysisHelperToChangeData_first = null;
            }
            if (mAnalysisThread_first != null) {
                try {
                    mAnalysisThread_first.clear();
                    mAnalysisThread_first.interrupt();
                    mAnalysisThread_first = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens this screen for a downloaded file, with an optional separate audio file. A null or
     * empty video path does nothing. Landscape is requested unless the first varargs value is
     * false, so with no varargs it stays landscape.
     */
    private static void playDownLocalVideo(Activity activ, String localVideoPath_new, String localAudioPath_new, String title, String coverUrl, boolean... isHorizontalScreen) {
        ALog.i("200720p-VideoDetailsActiv-playDownLocalVideo-01a");
        if (localVideoPath_new == null || localVideoPath_new.equals("")) {
            return;
        }
        boolean captureWidth_TMP = true;
        if (isHorizontalScreen != null && isHorizontalScreen.length > 0 && !isHorizontalScreen[0]) {
            captureWidth_TMP = isHorizontalScreen[0];
        }
        Intent mIntent = new Intent(activ, VideoDetailsActiv.class);
        mIntent.putExtra("localVideoPath", localVideoPath_new);
        mIntent.putExtra("localAudioPath", localAudioPath_new);
        mIntent.putExtra("localCover", coverUrl);
        mIntent.putExtra("localTitle", title);
        mIntent.putExtra("HopeLandscapeMark", captureWidth_TMP);
        // The file label also keeps the media cache out of preparePlayDo.
        mIntent.putExtra("from", "file");
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activ.startActivity(mIntent);
    }

    /**
     * Picks the files to play. A group task whose merge failed plays its separate video and audio
     * paths. Items with source flag 1 are first loaded through the download facade, whose callback
     * opens the player. Any other item plays its single file with no audio.
     */
    public static void playDownLocalVideo(Activity activ, DownloadItemData mItemData, boolean... isHorizontalScreen) {
        if (mItemData.isGroupTask() && mItemData.getGroupStatus() == DownloadItemData.Status.Running_Merge_FAILED.INSTANCE.getId()) {
            playDownLocalVideo(activ, mItemData.getFileAbsName(), mItemData.getAudioPath(),
                    mItemData.getTitle(), mItemData.getCover(), isHorizontalScreen);
        } else {
            if (mItemData.getSourceFlag() == 1) {
                DownloadFileFacade.Companion.instance().tryLoadLocalItem(mItemData, localItem -> {
                    playDownLocalVideo(activ, localItem.getFileAbsName(), localItem.getAudioPath(),
                            localItem.getTitle(), localItem.getCover(), isHorizontalScreen);
                    return Unit.INSTANCE;
                });
            } else {
                playDownLocalVideo(activ, mItemData.getFileAbsName(), null, mItemData.getTitle(),
                        mItemData.getCover(), isHorizontalScreen);
            }
        }
    }

    /**
     * Loads the autoplay switch. When the key was never written the default is true, so a new
     * install autoplays; a stored value is used as it is.
     */
    private void initSharedPreferences() {
        if (this.mSharePreference == null)
            this.mSharePreference = this.getSharedPreferences(this.sp_name, MODE_PRIVATE);
        // contains separates "never saved" from a saved false.
        if (this.mSharePreference.contains(this.sp_autoPlay)) {
            autoPlay_mark = this.mSharePreference.getBoolean(this.sp_autoPlay, false);
        } else {
            autoPlay_mark = this.mSharePreference.getBoolean(this.sp_autoPlay, true);
        }
    }

    /**
     * apply writes the value in the background without blocking the UI thread.
     */
    private void saveAutoPlayStateToSp(boolean autoPlay) {
        if (this.mSharePreference == null)
            this.mSharePreference = this.getSharedPreferences(this.sp_name, MODE_PRIVATE);
        SharedPreferences.Editor editor = this.mSharePreference.edit();
        editor.putBoolean(this.sp_autoPlay, autoPlay);
        editor.apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView for the no-title feature to take
        // effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Fixes fullscreen flags and orientation before layout. The same is done again after
        // setContentView. Here the extra defaults to false.
        if (getIntent() != null) {
            HopeLandscapeMark = getIntent().getBooleanExtra("HopeLandscapeMark", false);
        }
        ALog.i("201202c-VideoDetailsActiv-onCreate-HopeLandscapeMark-1->" + HopeLandscapeMark);
        if (HopeLandscapeMark) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        ALog.i("200720t-VideoDetailsActiv-onCreate-time-01->" + System.currentTimeMillis());
        // If the main activity has not been initialised, the app restarts from its loading screen
        // and onCreate stops here.
        if (deal_not_static_back()) return;
        ALog.e("200720t-VideoDetailsActiv-onCreate-this->" + this);
        // A running floating player service is stopped when this screen opens.
        FloatingHelper.stopService(this);
        // Pixel sizes for the adapter icons and layout changes. They must be set before init_ui_b
        // builds the adapter.
        dp_1 = Tools.dip2px(this, 1);
        dp_2 = Tools.dip2px(this, 2);
        dp_3 = Tools.dip2px(this, 3);
        dp_4 = Tools.dip2px(this, 4);
        dp_5 = Tools.dip2px(this, 5);
        dp_8 = Tools.dip2px(this, 8);
        dp_18 = Tools.dip2px(this, 18);
        dp_20 = Tools.dip2px(this, 20);
        dp_24 = Tools.dip2px(this, 24);
        dp_28 = Tools.dip2px(this, 28);
        dp_360 = Tools.dip2px(this, 360);
        // Portrait player height: 200 dp.
        PlayerView_small_height = Tools.dip2px(this, 200);

        setNotInterceptTouchEvent_centerY(Tools.dip2px(this, 220));
        ALog.i("200720t-VideoDetailsActiv-onCreate-time-02->" + System.currentTimeMillis());

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        ALog.i("200720t-VideoDetailsActiv-onCreate-time-02-a->" + System.currentTimeMillis());

        setContentView(browser.privatebrowser.webbrowser.videodownloader.R.layout.activ_video_details);

        if (HopeLandscapeMark) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Enables swipe-to-close from the left edge.
        initViewForBack();
        Intent mIntent = getIntent();
        // A floating intent whose time mark no longer matches FloatingHelper is rejected, and the
        // screen closes.
        boolean mIntentGood = dealIntent(mIntent);
        if (!mIntentGood) {
            finish();
            return;
        }
        ALog.i("200720t-VideoDetailsActiv-onCreate-time-03->" + System.currentTimeMillis());

        //初始化界面
        init_ui_a();
        // Remote play starts here, before the list exists. For local play PlayVideo only sets up
        // the player and logs, and preparePlay further down supplies the source.
        if (!floatingMark) {
            PlayVideo(videoId, cover_url);
        }
        ALog.i("200720t-VideoDetailsActiv-onCreate-time-04->" + System.currentTimeMillis());

        // Builds the list and its adapter. Callbacks that check mAdapter for null do nothing
        // before this point.
        init_ui_b();

        ALog.i("200720t-VideoDetailsActiv-onCreate-time-79->" + System.currentTimeMillis());

        // Loads the saved autoplay switch. The end listener reads it later, not at this point.
        initSharedPreferences();

        // Local play enters full screen at once in the requested orientation and plays the local
        // path without analysis. With the floating flag, the player and view are also rebuilt
        // first; the subscribe check there returns early because checkSubscribeState ignores local
        // play.
        if (LocalVideoPlayMark) {
            if (floatingMark) {//处理浮窗
                initExoPlayer();
                initPlayerView();
                setPlayCover(cover_url);
                mPlayerView.showBufferingView();
                curVideoPlayPage = YtbUtils.getVideoPlayPage(videoId);
                observeDownState();
                checkSubscribeState(curVideoPlayPage, SubscribeTaskType.check);
                mPlayerView.setExitFullScreenVisible(false);
            }
            toFull(true, HopeLandscapeMark);

            // With no quality lists, preparePlay takes the single-source path, which adds
            // localAudioPath as a separate track for local play.
            preparePlay(null, localVideoPath, null, null, null, null, null, null, false);
            if (mPlayerView != null) {
                if (HopeLandscapeMark) {
                    mPlayerView.hereVersionShowHint();
                }
            }
            return;
        }
        // Remote play returning from the floating window restores its state.
        if (floatingMark) {//处理浮窗
            dealFloatingIntent(mIntent);
        }
        ALog.i("200720t-VideoDetailsActiv-onCreate-time-99->" + System.currentTimeMillis());
    }

    /**
     * Returns true after starting the loading activity, with CLEAR_TOP, and finishing this screen.
     * This happens when the main activity has not been initialised. Otherwise it returns false and
     * nothing changes.
     */
    private boolean deal_not_static_back() {
        if (!MainActivity.getMainActivity_init()) {
            Intent intentLoading = new Intent("android.intent.action.MAIN");
            intentLoading.addCategory("android.intent.category.LAUNCHER");
            intentLoading.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentLoading.setComponent(new ComponentName(getPackageName(), "com.download.turbo.start.LoadingActivity"));
            startActivity(intentLoading);
            finish();
            System.gc();
            return true;
        }
        return false;
    }

    /**
     * Finds the containers PlayVideo needs. It must run first, because initPlayerView adds the
     * player view to playOutFl.
     */
    private void init_ui_a() {

        rootViewFL = findViewById(R.id.root_view);
        // Keeps the screen on for as long as this screen's root view is shown.
        rootViewFL.setKeepScreenOn(true);
        playOutFl = findViewById(R.id.video_play_out);
        playOutFl_Params = (FrameLayout.LayoutParams) playOutFl.getLayoutParams();

        videoListLoading = findViewById(R.id.rv_loading);
        littleSeekBar = findViewById(R.id.video_player_seek_little);
    }

    /**
     * Sets up the related list: its adapter, whose constructor builds the download icons, a
     * vertical layout manager, and a scroll listener that pre-analyses visible rows when scrolling
     * stops.
     */
    private void init_ui_b() {
        // An empty click listener makes the container consume taps that would otherwise pass
        // through.
        findViewById(R.id.relate_video_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        rlScreenShot = findViewById(R.id.rlScreenShot);
        mRecyclerView = findViewById(R.id.rvBar);

        mAdapter = new MAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        layoutManager = new LinearLayoutManager(mRecyclerView.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter.notifySelfDataSetChanged();

        //增加滑动监听
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItemPosition;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Pre-analysis runs only when scrolling stops, not on every scroll step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {//停了
                    ALog.i("wjw02", "rv-SCROLL_STATE_IDLE-"
                            + "LoadMoreByClick->false"
                            + "-AnalysisWebData->true"
                            + "-lastVisibleItemPosition->" + lastVisibleItemPosition
                            + "-mAdapter.getItemCount()->" + (mAdapter.getItemCount())
                    );
                    preAnalysisVideoUrl(recyclerView);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dX, int dY) {
                super.onScrolled(recyclerView, dX, dY);
                // Kept only for the idle log line.
                lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            }
        });

    }

    /**
     * Queues pre-analysis for each visible related row. Adapter positions map to list items
     * shifted by one, so the head (position 0) and the footer give null and are skipped; for
     * example, visible positions 0 to 4 request items 0 to 3. Each row's failure is caught on its
     * own.
     */
    private void preAnalysisVideoUrl(RecyclerView recyclerView) {
        ALog.i("200901t-VideoDetailsActiv-preAnalysisVideoUrl-recyclerView->" + recyclerView);
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getLayoutManager() == null) {
            return;
        }
        // init_ui_b sets a LinearLayoutManager, so this cast holds for this list.
        LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem = layoutManager.findLastVisibleItemPosition();
        ALog.i("200901t-VideoDetailsActiv-preAnalysisVideoUrl-firstItem->" + firstItem + "-lastItem->" + lastItem);
        if (mAdapter == null) {
            return;
        }
        for (int i = firstItem; i <= lastItem; i++) {
            try {
                VideoDetails item = mAdapter.getVideoDetailsByIndex(i);
                if (item != null) {
                    PreThreadPoolExecutor.preAnalysisVideoUrl(item.videoId, item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initViewForBack() {
        // 1: 左边缘滑动返回
        getSwipeBackLayout().setEdgeTrackingEnabled(1);
    }

    /**
     * useExtensionRenderers chooses between mode off and the on or prefer modes.
     * preferExtensionRenderer picks prefer over on.
     */
    public RenderersFactory buildRenderersFactory(boolean preferExtensionRenderer) {
        @DefaultRenderersFactory.ExtensionRendererMode
        int extensionRendererMode =
                useExtensionRenderers()
                        ? (preferExtensionRenderer
                        ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                        : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)
                        : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF;
        return new DefaultRenderersFactory(this).setExtensionRendererMode(extensionRendererMode);
    }

    private void PlayVideo(String videoId, String cover_url) {
        PlayVideo(videoId, cover_url, null);
    }

    /**
     * Starts playback of one remote video. It records the id and cover, resets the play timers,
     * makes sure the player and view exist, and shows the cover with buffering. It then either
     * uses prepared parameters carried by the item or starts analysis of the watch page. Local
     * play returns after setup and a log, since preparePlay supplies its source.
     */
    private void PlayVideo(String videoId, String cover_url, VideoDetails ItemsBean_TMP) {
        ALog.i("200720p-VideoDetailsActiv-PlayVideo-videoId->" + videoId + "-cover_url->" + cover_url);
        this.videoId = videoId;
        this.cover_url = cover_url;
        // The related list is only requested for a non-empty id.
        if (!TextUtils.isEmpty(videoId)) {
            requestRelatedVideoList(videoId);
        }
        // The finish event fires after 30 s of actual play. The all-duration counter starts again
        // from zero.
        millisInFuture = 30 * 1000;
        millisVideoDuration = 0;
        initExoPlayer();
        initPlayerView();

        setPlayCover(cover_url);
        mPlayerView.showBufferingView();

        // Built even for local play; the subscribe and share paths read it.
        curVideoPlayPage = YtbUtils.getVideoPlayPage(videoId);
        if (LocalVideoPlayMark) {
            mPlayerView.setExitFullScreenVisible(false);
            if (TextUtils.isEmpty(statusTag)) {
                FlurryUtil.logEvent("dl_flow_video_play", "type", from);
            } else {
                Map<String, String> value = new HashMap<>();
                value.put("type", from);
                value.put("lable", statusTag);
                FlurryUtil.logEvent("dl_flow_video_play", value);
            }
            return;
        }

        // Starts following download items, so the head and rows show this video's task.
        observeDownState();

        // Loads the watch page in the web view to read the subscribe state.
        checkSubscribeState(curVideoPlayPage, SubscribeTaskType.check);

        // Without usable prepared parameters on the item, a new analysis of the watch page runs.
        if (ItemsBean_TMP == null || ItemsBean_TMP.mPreparePlayParameter == null || ItemsBean_TMP.self_video_id != ItemsBean_TMP.videoId) {
            asyncAnalysisVideoUrl(curVideoPlayPage);
        } else {
            ALog.e("200901t-VideoDetailsActiv-PlayVideo-预解析->");
            // Clearing the stored thread lets these parameters through preparePlay's thread check.
            ItemsBean_TMP.mPreparePlayParameter.hAnalysisThread = null;
            preparePlay(ItemsBean_TMP.mPreparePlayParameter, false);
        }

        // Logs the start of play, adding the status tag when one is set.
        if (TextUtils.isEmpty(statusTag)) {
            FlurryUtil.logEvent("dl_flow_video_play", "type", from);
        } else {
            Map<String, String> value = new HashMap<>();
            value.put("type", from);
            value.put("lable", statusTag);
            FlurryUtil.logEvent("dl_flow_video_play", value);
        }
        // The next start of play counts toward the rate-us counter.
        isFirstCount = true;

    }

    /**
     * Reuses a player handed back by the floating window and empties that static slot. Otherwise
     * it builds a player only if none exists. Only a newly built player gets the listener below
     * that runs the play timers.
     */
    private void initExoPlayer() {

        // Taking the player from the slot keeps the floating window and this screen from holding
        // the same instance at once.
        if (FloatingHelper.mPlayer_back != null) {
            mPlayer = FloatingHelper.mPlayer_back;
            FloatingHelper.mPlayer_back = null;
        }

        if (mPlayer == null) {
            buildRenderersFactory(false);
            mPlayer = new SimpleExoPlayer.Builder(YtbApplication.getContext(), new LittleLoadControl()).build();
            // 0 means no repeat, so the end listener runs when the video ends.
            mPlayer.setRepeatMode(0);
            curVideoDuration = mPlayer.getDuration();

            mPlayer.addListener(new Player.EventListener() {

                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    // Each start of play restarts both timers, and each stop cancels them. The
                    // finish timer resumes from the time it had left, so its event needs 30 s of
                    // play in total.
                    if (isPlaying) {
                        dealReportVideoPlayFinish();
                        dealReportVideoPlayerDuration();

                        // Once per PlayVideo, the rate-us counter for this app version goes up by
                        // one, capped at 6.
                        if (isFirstCount) {
                            isFirstCount = false;
                            String version_key = BaseHttp.getVersion(YtbApplication.getContext());
                            int rateUsCount = MMKVUtils.getInt(version_key + "rate_us_show_video", 0);
                            if (rateUsCount <= 5)
                                MMKVUtils.putInt(version_key + "rate_us_show_video", rateUsCount + 1);
                        }
                    } else {
                        playDurationTimer.cancel();
                        playAllDurationTimer.cancel();
                    }
                }

            });
        }

    }

    /**
     * Creates the player view once and wires all listeners. Every call then binds the current
     * player and resets the download button, since the player object changes on a video switch or
     * a floating handoff.
     */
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
            if (!LocalVideoPlayMark) {
                mPlayerView.setOnDownloadClickListener(onDownloadClickListener);
            }
            mPlayerView.setSelectIndexOfResolution(mSelectIndexOfResolution);
            mPlayerView.set_open_speed_little_runnable(open_speed_little_runable);
            mPlayerView.setSelectIndexOfsubtitle(mSelectIndexOfsubtitle);
            mPlayerView.set_open_subtitle_little_runnable(open_subtitle_little_runable);
            mPlayerView.setNextStartPlay(mNextStartPlay);
            // Shows the back button in the controller.
            mPlayerView.getControllerView().showBack();
            mPlayerView.setBackBtnVisible();
            // animate the floating-window button while overlay permission is still missing
            mPlayerView.setControllerVisibilityListener(visibility -> {
                if (visibility == View.VISIBLE && !SettingsCompat.canDrawOverlays(BaseApp.getContext())
                        && !MMKVUtils.getBoolean("mmkv_key_never_ask_for_float_permission", false)
                        && !MMKVUtils.getBoolean("mmkv_key_never_show_red_dot_for_float")) {
                    if (mPlayerView != null) {
                        mPlayerView.startIvFloatAnim();
                    }
                }
            });
            // Index 0 places the player below the container's other children.
            if (playOutFl.indexOfChild(mPlayerView) == -1) {
                playOutFl.addView(mPlayerView, 0);
            }
        }
        // Every call resets the download button and binds the current player, since the player can
        // change between calls.
        mPlayerView.setmDownBtnStateDefult();
        mPlayerView.setPlayer(mPlayer);
        mPlayerView.setControllerVisible(false);
        // The floating button badge shows while overlay permission is missing and asking is still
        // allowed. It stays hidden once the user has tapped the floating button.
        if (!SettingsCompat.canDrawOverlays(BaseApp.getContext())
                && !MMKVUtils.getBoolean("mmkv_key_never_ask_for_float_permission", false)) {
            if (mPlayerView != null) {
                mPlayerView.showOrHideIvFloatBadge(!MMKVUtils.getBoolean("mmkv_key_never_show_red_dot_for_float"));
            }
        }
    }

    @Override
    public SeekBar getLittleSeekBar() {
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

    /**
     * Runs the action only when permission is granted, catching its exceptions. Denial does
     * nothing, and the request is made from this activity.
     */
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

    /**
     * Tapping the floating button removes its red dot for good. Without overlay permission, only
     * the explanation dialog opens. With it, playback moves to the floating window.
     */
    @Override
    public void onClickToFloatingW(View view) {
        if (mPlayerView != null) {
            MMKVUtils.putBoolean("mmkv_key_never_show_red_dot_for_float", true);
            mPlayerView.showOrHideIvFloatBadge(false);
        }

        if (!SettingsCompat.canDrawOverlays(VideoDetailsActiv.this)) {

            showFloatPermissionDialog(false);
            return;
        }

        onClickToFloatingW_do(view);
    }

    /**
     * The dialog's action opens the system overlay permission screen. isContinue is true when the
     * dialog comes from finish.
     */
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

    /**
     * Moves playback to the floating window and closes this screen. The running player goes to
     * FloatingHelper with the position, URLs, titles, autoplay state, next video and prepared
     * parameters. This screen gets a fresh player, so releasing it later does not stop the
     * floating one.
     */
    public void onClickToFloatingW_do(View view) {

        ALog.i("VideoDetailsActiv-onClickToFloatingW-time-a1-->" + System.currentTimeMillis());

        // A second tap during the handoff returns here.
        if (onClickToFloatingW_do_able) {
            onClickToFloatingW_do_able = false;
        } else {
            return;
        }

        // Position 0 is sent when there is no player.
        long position = 0;
        if (mPlayer != null) {
            position = mPlayer.getCurrentPosition();
        }

        // Next video for the window's autoplay, with the cover falling back from high to medium to
        // default. An error leaves the id empty.
        String recommend_video_id = "", recommend_video_url = "";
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

        SimpleExoPlayer mPlayer_back = mPlayer;

        // Setting it to null makes initExoPlayer build a new player instead of keeping this one.
        mPlayer = null;

        ALog.i("VideoDetailsActiv-onClickToFloatingW-time-b2-->" + System.currentTimeMillis());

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

        // For local play, the window is told to stay landscape when this screen requested sensor
        // landscape.
        boolean isForceLandscape = false;
        if (LocalVideoPlayMark) {
            curPlay_title = localTitle;
            cover_url = localCover;
            isForceLandscape = getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }

        // When Tools.isMyPhone is true, no cover bitmap is sent.
        if (Tools.isMyPhone()) {
            curPlayCover = null;
        }

        if (!full_mark) {
            FlurryUtil.logEvent("dl_video_player_suspended_click", "from", "flowSmall");
        } else {
            FlurryUtil.logEvent("dl_video_player_suspended_click", "from", "flowFull");
        }

        // The handed-over player is passed as mPlayer_back, and this screen keeps only the new
        // one.
        FloatingHelper.playOnPopupPlayer(this,
                cur_url_video, cur_url_audio, cur_url_subtitle, position, autoPlay_mark,
                LocalVideoPlayMark, videoId, cover_url, recommend_video_id, recommend_video_url,
                curPlay_title, uploadName, isForceLandscape,
                mPreparePlayParameter, mPlayer_back, curPlayCover);

        ALog.i("VideoDetailsActiv-onClickToFloatingW-time-b8-->" + System.currentTimeMillis());

        // Reached through onClickToFloatingW, overlay permission is already granted, so finish
        // closes at once rather than showing the permission dialog.
        finish();

        ALog.i("VideoDetailsActiv-onClickToFloatingW-time-b9-->" + System.currentTimeMillis());
    }

    /**
     * If the analysis already failed for this video, the script streams play after 100 ms.
     * Otherwise they are stored for the error listener to use later.
     */
    private void setWebJsPlayData(WebJsAnalysis.PlayBean mPlayBean) {
        if (mPlayBean != null && mPlayBean.videoId.equals(videoId) && NewPipeAnalysisFail) {
            try {
                ALog.i("20201028p-VideoDetailsActiv-setWebJsPlayData-mPlayBean-play->");
                PreparePlayParameter hmPreparePlayParameter = new PreparePlayParameter(null, this.mPlayBean.videoList.get(0).url, null, null, null, this.mPlayBean.videoList, null, null);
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

    /**
     * Switches quality at the current position. It keeps the current frame as the shutter,
     * rebuilds the source with the chosen video URL, the first audio stream and the chosen
     * subtitle, then marks the new index. Picking the index already in use does nothing.
     */
    private void selectResolution(int pos) {
        if (mPlayerView.getResolutionIndex() == pos) {
            return;
        }
        VideoResolution videoResolution = curVideoResolutionList.get(pos);
        long position = 0;
        if (mPlayer != null) {
            position = mPlayer.getCurrentPosition();
        }

        // Subtitle index 0 is the off entry.
        String subtitle_url = mPlayerView.getSubtitleSelectIndex() == 0 ? null : cur_url_subtitle;

        // Freezes the current frame while the new source buffers.
        mPlayerView.setShutterToCurrentFrame();
        mPlayerView.setPlayErrorVisible(false);
        // This path always uses a separate audio track, even for a quality flagged all.
        preparePlayDo(videoResolution.url, this.curAudioResolutionList.get(0), subtitle_url, position);
        mPlayerView.setControllerVisible(false);
        mPlayerView.showBufferingView();
        mPlayerView.setResolution(videoResolution.resolution, pos);

    }

    /**
     * Creates the list on first use, and refreshes its items and selection before each show.
     */
    private void open_resolution() {
        if (resolutionListFragment == null)
            resolutionListFragment = new VideoListFragment();

        // The selection handler is set again on each open, so it always acts on the current
        // fields.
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
        // The selected row is the player's current quality index.
        resolutionListFragment.setDataList(resolutionListStr, mPlayerView.getResolutionIndex());
        resolutionListFragment.show(getSupportFragmentManager(), "VideoDetailsActiv");
    }

    private void close_resolution() {
        if (resolutionListFragment != null) {
            resolutionListFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Builds the menu. With subtitles, row 0 is captions and row 1 is speed; without them, row 0
     * is speed. The click handler maps positions the same way, so the two must change together.
     */
    private void open_moreListFragment() {
        if (moreListFragment == null)
            moreListFragment = new VideoListFragment();

        List<Integer> resList = new ArrayList<>();
        List<String> names = new ArrayList<>();
        if (mPlayerView.haveSubtitle()) {

            resList.add(com.syrenor.videoplayer.R.drawable.svg_icon_subtitle_c);
            resList.add(com.syrenor.videoplayer.R.drawable.svg_icon_fast_forward);

            // The captions row shows off for index 0, otherwise the chosen track's name.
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
        moreListFragment.setDataList(names, -1);
        // Position 0 opens captions only when subtitles exist. Every other position opens speed.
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

    /**
     * Each row shows a speed such as 1.5x. The picked position indexes the same speed list.
     */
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
                    // Applies the speed at the picked position.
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

    /**
     * Records the choice and rebuilds the source at the current position with or without the
     * subtitle. Index 0 removes it.
     */
    private void dealSelectSubtitle(int pos) {
        mPlayerView.setSubtitleSelectIndex(pos);
        mPlayerView.setShutterToCurrentFrame();
        if (pos == 0) {
            playSubtitle(null);
        } else {
            playSubtitle(mPlayerView.getSubtitleSelectUrl());
        }
    }

    /**
     * Row i matches subtitle index i, and index 0 is off. Picking the row already chosen is
     * ignored.
     */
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
    /**
     * Used for local files and sensor turns in full screen. It sets the requested orientation
     * (true for landscape, false for portrait, no value to toggle) and keeps the player filling
     * the screen. Unlike toFull, it does not resize the composer or change the full-screen button.
     */
    private void dealOrientation(Boolean... xs) {
        ALog.i("201202c-VideoDetailsActiv-dealOrientation-"+xs);
        full_mark = true;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Only the first varargs value counts.
        if (xs != null && xs.length > 0) {
            if (xs[0]) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);//横屏
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        } else {
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }

        // The container keeps filling the screen in both orientations.
        playOutFl_Params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        playOutFl_Params.height = FrameLayout.LayoutParams.MATCH_PARENT;
        playOutFl.requestLayout();
    }
    /**
     * Returns to the small portrait player. It records the time for toFull's quick re-entry check,
     * restores the 200 dp box, resets the full-screen button and lock, resizes the composer,
     * restores notch padding, turns swipe-to-close back on, and closes the screenshot and cut
     * fragments.
     */
    private void exitFull() {
        lastEnterTime_toFull=System.currentTimeMillis();

        full_mark = false;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        playOutFl_Params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        playOutFl_Params.height = PlayerView_small_height;
        playOutFl.requestLayout();

        mPlayerView.setFsSelected(false, MMKVUtils.getBoolean("mmkv_key_need_show_download_button", true));
        mPlayerView.closeLock();

        // The composer is as wide as the shorter screen side and 200 dp tall; on a 1080 by 2340
        // screen that is 1080 wide.
        int width = ScreenUtils.getScreenWidth(this);
        int height = ScreenUtils.getScreenHeight(this);
        int play_width = width > height ? height : width;
        mPlayerView.changeComposerSize(play_width, PlayerView_small_height);

        dealNotchByExitFull();

        // Swipe-to-close, turned off in full screen, works again.
        getSwipeBackLayout().setEnableGesture(true);
        if(screenShotFragment!=null){
            screenShotFragment.dismiss();
        }
        if(videoCutFragment!=null){
            videoCutFragment.dismiss();
        }
    }

    /**
     * Enters full screen in the requested orientation: true for landscape, false for portrait, no
     * value for landscape. The layout and composer size change only when the orientation request
     * actually changes or create_mark is set, so a repeat call in the same orientation leaves them
     * alone. Swipe-to-close is off while in full screen.
     */
    private void toFull(boolean create_mark,boolean... xs) {
        ALog.i("201202c-VideoDetailsActiv-toFull-create_mark->"+create_mark);

        // tell the player whether full screen is entered again shortly after the last switch
        if (lastEnterTime_toFull == null) {
            lastEnterTime_toFull = System.currentTimeMillis();
        } else {
            long currentTime = System.currentTimeMillis();
            // True when less than 3700 ms passed since the last enter or exit. For example, an
            // exit at 10000 and a re-entry at 12500 give 2500, so true.
            boolean againEnterInTwoSecond = (currentTime - lastEnterTime_toFull) < 3700;
            long differ = (currentTime - lastEnterTime_toFull);
            ALog.i("201203c-VideoDetailsActiv-registerSensorlistening-lastEnterTime_toFull" + lastEnterTime_toFull + "-time_now:" + currentTime + "-againEnterInTwoSecond_toFull:" + againEnterInTwoSecond + "-differ:" + differ);
            lastEnterTime_toFull = currentTime;
            if (mPlayerView != null) {
                mPlayerView.setAgainEnterInTwoSecond_toFull(againEnterInTwoSecond);
            }
        }

        // Set before the orientation branch, so the sensor logic sees full screen at once.
        full_mark = true;

        boolean is=false;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (xs != null && xs.length > 0) {
            if (xs[0]) {
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                    is=false;
                }else{
                    is=true;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);//横屏
                }
            } else {
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                    is=false;
                }else{
                    is=true;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            }
        } else {
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                is=false;
            } else {
                is=true;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }

        // is is true only when setRequestedOrientation was called above.
        if(is||create_mark){
            playOutFl_Params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            playOutFl_Params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            playOutFl.requestLayout();

            mPlayerView.setFsSelected(true, MMKVUtils.getBoolean("mmkv_key_need_show_download_button", true));

            // Waits for the new layout before reading the container size.
            playOutFl.post(new Runnable() {
                @Override
                public void run() {
                    int full_width = playOutFl.getWidth();
                    int full_height = playOutFl.getHeight();
                    MLogUtil.d("mtest", "playOutFl width: " + full_width + "  height: " + full_height);

                    // The composer gets the longer side first and the shorter second, so a 2340 by
                    // 1080 box gives (2340, 1080).
                    int play_width = full_width > full_height ? full_height : full_width;
                    int play_height = full_width > full_height ? full_width : full_height;
                    mPlayerView.changeComposerSize(play_height, play_width);
                }
            });
        }

        // Swipe-to-close is off in full screen, so swipes reach the player's gestures.
        getSwipeBackLayout().setEnableGesture(false);
    }
    /**
     * Loads the cover into the player shutter and keeps its bitmap. A drawable that is not a
     * BitmapDrawable makes the cast throw after the shutter is already set; the catch leaves
     * curPlayCover unchanged. Load errors are caught.
     */
    private void setPlayCover(String curCoverUrl) {
        this.curCoverUrl = curCoverUrl;
        SimpleTarget target = new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                ALog.d("GlideActiv-SimpleTarget-onResourceReady-01");
                try {
                    if (mPlayerView != null) {
                        mPlayerView.setShutterAlpha(true);
                        mPlayerView.setShutterDrawable(resource.getCurrent());
                        // Kept so the floating window can show the cover right away.
                        curPlayCover = ((BitmapDrawable) (resource.getCurrent())).getBitmap();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                ALog.d("GlideActiv-SimpleTarget-onStart-01");
            }
        };
        try {
            Glide.with(this)
                    .load(curCoverUrl)
                    .into(target);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the download list and the newly finished item, both tied to this activity's
     * lifecycle. Each item's URL, status, group status and progress are copied now and applied 20
     * ms later on uiHandler. A video switch replaces that handler, so updates still pending are
     * dropped.
     */
    private void observeDownState() {
        DownloadFileFacade.Companion.instance().getDownloadItems().observe(this, new Observer<List<DownloadItemData>>() {
            @Override
            public void onChanged(List<DownloadItemData> itemDatas) {
                for (DownloadItemData itemData : itemDatas) {
                    try {
                        int running = itemData.getStatus().getId();

                        String downUrl = itemData.getUrl();
                        int groupStatus = itemData.getGroupStatus();
                        int progress = itemData.getProgress();

                        // Values are copied out of the item first, so the delayed task does not
                        // read an item that may change by then.
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                deal_observeDownState(downUrl, progress, running,groupStatus);
                            }
                        },20);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        DownloadFileFacade.Companion.instance().getNewDownloadedItem().observe(this, new Observer<DownloadItemData>() {
            @Override
            public void onChanged(DownloadItemData itemData) {
                // A download that finishes while this screen is in front sets the red-dot flag.
                if (isResume && itemData != null) {
                    if (itemData.getStatus().getId() == DownloadItemData.Status.Succeeded.INSTANCE.getId()) {
                        MMKVUtils.putBoolean("download_show_red_dot", true);
                    }
                }
            }
        });
    }
    /**
     * Applies one item's progress. A URL equal to curDowningUri updates the head (row 0).
     * Otherwise the first related item with that URL is updated, and its row i+1 is refreshed.
     * Refreshes carry the DownLoadUpdate payload, so only the download button is redrawn.
     */
    private void deal_observeDownState(String downUri, int progress, int running,int groupStatus) {
        try {
            ALog.i("VideoDetailsActiv-deal_observeDownState-itemData.getUrl()->" + downUri);
            ALog.w("VideoDetailsActiv-deal_observeDownState-curDowningUri->" + curDowningUri);
            if (downUri.equals(curDowningUri)) {
                ALog.i("201105d-VideoDetailsActiv-deal_observeDownState-curDowningUri-progress->" + progress + "-running->" + running + "-groupStatus->"+groupStatus
                +"-Succeeded.INSTANCE.getId()->"+ DownloadItemData.Status.Succeeded.INSTANCE.getId()
                +"\n-Running_Merge->"+ DownloadItemData.Status.Running_Merge.INSTANCE.getId()
                +"-Running_Merge_DONE->"+ DownloadItemData.Status.Running_Merge_DONE.INSTANCE.getId()
                +"-Running_Merge_FAILED->"+ DownloadItemData.Status.Running_Merge_FAILED.INSTANCE.getId());
                // Progress of 1000 or more means finished. The URL is cleared, so later updates
                // for that task no longer match. Below that, the group status is stored, so 999
                // with the merge status shows merging.
                if (progress>=1000) {
                    curDowning = false;
                    curDowningUri = "";
                    curDowningProgress = 1000;
                    curDowningGroupStatus = -1;
                    if (mPlayerView != null) {
                        mPlayerView.setmDownBtnStateDefult();
                    }
                } else {
                    curDowningGroupStatus = groupStatus;
                    curDowningProgress = progress;
                }
                if (mAdapter != null) {
                    mAdapter.notifyItemChanged(0,DownLoadUpdate);
                }

                return;
            }
            // Related items are searched in order, and the first match ends the scan.
            if (mYtbOutData != null) {
                if (mYtbOutData.mVideoDetailsList != null) {
                    for (int i = 0; i < mYtbOutData.mVideoDetailsList.size(); i++) {
                        VideoDetails mVideoDetails = mYtbOutData.mVideoDetailsList.get(i);
                        if (mVideoDetails.curDowningUri.equals(downUri)) {
                            ALog.i("201105d-VideoDetailsActiv-deal_observeDownState-item-progress->" + progress + "-running->" + running+"-Succeeded.INSTANCE.getId()->"+ DownloadItemData.Status.Succeeded.INSTANCE.getId());
                            if (progress>=1000) {
                                mVideoDetails.downing = false;
                                mVideoDetails.curDowningUri = "";
                                mVideoDetails.curDowningProgress=1000;
                                mVideoDetails.curDowningGroupStatus=-1;
                            } else {
                                mVideoDetails.curDowningProgress = progress;
                                mVideoDetails.curDowningGroupStatus=groupStatus;
                            }
                            if (mAdapter != null) {
                                // Remembered for the extra log line in check_list_down_state.
                                deal_observeDownState_item_index = i+1;
                                mAdapter.notifyItemChanged(i+1, DownLoadUpdate);
                            }
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes both observers added by observeDownState for this activity.
     */
    private void removeObserveDownState() {
        ALog.i("VideoDetailsActiv-removeObserveDownState-->");
        DownloadFileFacade.Companion.instance().getDownloadItems().removeObservers(this);
        DownloadFileFacade.Companion.instance().getNewDownloadedItem().removeObservers(this);
    }

    /**
     * Builds the web view from the layout on the first call; later calls do nothing. It gets the
     * current uiHandler, so scripts run only while that handler is alive.
     */
    private void initWebView() {
        if (mWebView == null) {
            mWebView = (EvaluateWebView) findViewById(com.download.ytb.start.R.id.mWebView);
            mWebView.setAbandonHandler(uiHandler);
            WebSettings settings = mWebView.getSettings();

            settings.setAppCacheMaxSize(20 * 1024 * 1024);// 缓冲大小 20M
            // JavaScript and DOM storage let the mobile page render and the injected scripts run.
            // Caching is off, so each load reflects the current login and subscribe state.
            settings.setJavaScriptEnabled(true);

            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(true);

            settings.setUseWideViewPort(true);
            settings.setDatabaseEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setAppCacheEnabled(false);
            settings.setAllowFileAccess(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setSupportZoom(true);
            settings.setLoadWithOverviewMode(true);

            // 设置内置的缩放控件。 若为false，则该WebView不可缩放
            settings.setBuiltInZoomControls(true);

            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            settings.setBlockNetworkImage(false);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            mWebView.setVerticalScrollBarEnabled(true);
            mWebView.setScrollbarFadingEnabled(true);
            mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            mWebView.requestFocus();

            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                }
            });

            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    ALog.i("200729p-VideoDetailsActiv-onPageFinished-url->" + url);
                    super.onPageFinished(view, url);

                    // Only pages of the current video are scanned for streams.
                    String this_video_id = "youtube.com/watch?v=" + videoId;
                    if (webJsAgainPlayMark && url.contains(this_video_id)) {
                        // The script reads the page's player configuration and returns JSON with
                        // mp4 video streams (one per quality label), mp4 audio streams, the first
                        // caption track, the duration and a thumbnail. It returns nothing when no
                        // video is found. WebJsAnalysis parses that text.
                        view.evaluateJavascript("(function () {\n    function getUrl(sc) {\n        if (!sc) return\n        var scUrl = sc.substr(sc.indexOf(\"url=\") + 4);\n        scUrl = decodeURIComponent(scUrl)\n        return scUrl;\n    }\n\n    if (window.ytInitialPlayerConfig && window.ytInitialPlayerConfig.args && window.ytInitialPlayerConfig.args.player_response) {\n        var pr = window.ytInitialPlayerConfig.args.player_response;\n        if (pr) {\n            pr = JSON.parse(pr);\n            var videos = [], audios = [], captions = [], duration, thumb;\n            if (pr) {\n                if (pr.streamingData && pr.streamingData && pr.streamingData.adaptiveFormats) {\n                    var adaptive = pr.streamingData.adaptiveFormats, vMap = {};\n                    for (var i = 0; i < adaptive.length; i++) {\n                        var item = adaptive[i];\n                        if (item[\"mimeType\"] && item[\"mimeType\"].indexOf(\"video/mp4;\") == 0 && !vMap[item[\"qualityLabel\"]]) {\n                            if (!duration) {\n                                duration = item[\"approxDurationMs\"]\n                            }\n                            var url = item[\"url\"];\n                            if (!url && item[\"signatureCipher\"]) {\n                                var sc = item[\"signatureCipher\"];\n                                url = getUrl(sc)\n                            }\n                            videos.push({url: url, quality: item[\"qualityLabel\"]});\n                            vMap[item[\"qualityLabel\"]] = item[\"qualityLabel\"];\n                        }\n                        if (item[\"mimeType\"] && item[\"mimeType\"].indexOf(\"audio/mp4;\") == 0) {\n                            var url = item[\"url\"];\n                            if (!url && item[\"signatureCipher\"]) {\n                                var sc = item[\"signatureCipher\"];\n                                url = getUrl(sc)\n                            }\n                            audios.push({url: url});\n                        }\n                    }\n                    if (window.ytInitialPlayerResponse && window.ytInitialPlayerResponse.videoDetails && window.ytInitialPlayerResponse.videoDetails.thumbnail && window.ytInitialPlayerResponse.videoDetails.thumbnail.thumbnails) {\n                        var ths = window.ytInitialPlayerResponse.videoDetails.thumbnail.thumbnails;\n                        if (ths.length > 0) {\n                            thumb = ths[1].url;\n                        }\n                    }\n                }\n                if (pr.captions && pr.captions.playerCaptionsTracklistRenderer && pr.captions.playerCaptionsTracklistRenderer.captionTracks) {\n                    var pcr = pr.captions.playerCaptionsTracklistRenderer.captionTracks;\n                    if (pcr.length > 0) captions.push(\"https://m.youtube.com/\" + pcr[0].baseUrl)\n                }\n            }\n        }\n        if (videos.length > 0) return JSON.stringify({videos, audios, captions, duration, thumb})\n    }\n})()", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                ALog.i("200729p-VideoDetailsActiv-onPageFinished-onReceiveValue-youtube_play_url_js-value->" + value);
                                WebJsAnalysis.PlayBean hPlayBean = new WebJsAnalysis().onGetHtml(value);
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (hPlayBean != null) {
                                            ALog.i("20201028p-VideoDetailsActiv-onReceiveValue-hPlayBean != null->");
                                            // The result is tagged with the current id, the page
                                            // is blanked, and the streams go to setWebJsPlayData
                                            // on the UI handler.
                                            hPlayBean.videoId = videoId;
                                            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                                            setWebJsPlayData(hPlayBean);
                                        }
                                    }
                                });
                            }
                        });
                    }

                    // Each finished load on the mobile YouTube host runs the pending subscribe
                    // step with that URL on uiHandler.
                    Uri uri = Uri.parse(url);
                    if (uri != null && uri.getHost() != null && uri.getHost().equals("m.youtube.com")) {
                        TaskRunable runable = new TaskRunable() {
                            @Override
                            public void run() {
                                try {
                                    dealSubscribeTask((String) mObject);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        try {
                            runable.mObject = url;
                            uiHandler.post(runable);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                    ALog.i("VideoDetailsActiv-onReceivedError-a-01->" + errorResponse.getStatusCode());
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    ALog.i("VideoDetailsActiv-onReceivedError-b-01->" + errorCode);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    ALog.i("VideoDetailsActiv-onReceivedError-01->" + error.getErrorCode());
                    if (error.getErrorCode() != -2 && error.getErrorCode() != -6) {
                        error.getErrorCode();
                    }
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    super.onReceivedSslError(view, handler, error);
                    ALog.i("VideoDetailsActiv-onReceivedSslError-01->" + error.getPrimaryError());
                }
            });
            ALog.i("VideoDetailsActiv-initWebView-99->");
        }

    }

    /**
     * Refreshes the list so the head shows the new subscribe state. It does nothing before the
     * adapter and handler exist.
     */
    private void dealSubscribeState() {
        ALog.i("200717s-VideoDetailsActiv-dealSubscribeState-mAdapter->" + mAdapter);
        if (mAdapter != null) {
            if (uiHandler != null) {
                // On the first path the refresh waits for the message queue to go idle, and the
                // empty post below makes the queue process a message so it reaches idle.
                if (dealSubscribeState_first) {
                    Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                        @Override
                        public boolean queueIdle() {
                            mAdapter.notifySelfDataSetChanged();
                            return false;
                        }
                    });
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                } else {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifySelfDataSetChanged();
                        }
                    });
                }
            }
        }
    }

    /**
     * Runs the pending subscribe step on the loaded page, but only for the current video's page
     * and not during local play. check and reload read the button's aria-pressed value. subscribe
     * reads it and clicks when it is false. unsubscribe clicks when it is true, and a later load
     * whose URL contains #dialog clicks the confirm button.
     */
    private void dealSubscribeTask(String url) {
        ALog.i(ALog.l ? "" : "200717s-VideoDetailsActiv-dealSubscribeTask-01-SubscribeButtonPause->" + SubscribeButtonPause + "-UserLogonState->" + UserLogonState + "-SubscribeState->" + SubscribeState
                + "-url->" + url + "\n"
                + "-curVideoPlayPage->" + curVideoPlayPage + "-videoId->" + videoId + "-LocalVideoPlayMark->" + LocalVideoPlayMark + "-mWebView->" + mWebView);
        // Every condition must hold; otherwise the finished load is ignored and the step stays
        // pending.
        if (mWebView != null && curVideoPlayPage != null && !curVideoPlayPage.equals("") && LocalVideoPlayMark == false && url != null && !url.equals("") && videoId != null && !videoId.equals("") && url.contains(videoId)) {
            if (mSubscribeTaskType == null || mSubscribeTaskType == SubscribeTaskType.nothing)
                return;
            ALog.i(ALog.l ? "" : "200717s-VideoDetailsActiv-dealSubscribeTask-02-mSubscribeTaskType->" + mSubscribeTaskType);
            if (mSubscribeTaskType == SubscribeTaskType.check || mSubscribeTaskType == SubscribeTaskType.reload) {

                ALog.i("200717s-VideoDetailsActiv-dealSubscribeTask-check-01->");
                // Cleared before the asynchronous read, so a reload during the read does not start
                // a second one.
                mSubscribeTaskType = SubscribeTaskType.nothing;
                mWebView.evaluateJavascript("javascript:document.querySelector('ytm-subscribe-button-renderer .c3-material-button-button').getAttribute('aria-pressed')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        ALog.i("200717s-VideoDetailsActiv-dealSubscribeTask-check-onReceiveValue-value->" + value);
                        SubscribeButtonPause = false;
                        // Maps the value: a null result counts as logged out, the JSON strings
                        // false or true mean logged in with that state, and anything else counts
                        // as logged out. The quotes are part of the value the script returns.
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

                        // If the page's login state differs from LoginUtils, the page is reloaded
                        // once (the flag prevents a loop). Otherwise the step ends with the state
                        // read.
                        if (UserLogonState != LoginUtils.getInstance().isLogin() && UserLogonState_notSame_check) {
                            UserLogonState_notSame_check = false;
                            checkSubscribeState(curVideoPlayPage, SubscribeTaskType.reload);
                        } else
                            dealSubscribeTaskFinalClear(SubscribeState);
                    }
                });

            } else if (mSubscribeTaskType == SubscribeTaskType.subscribe) {
                ALog.i("200717s-VideoDetailsActiv-dealSubscribeTask-subscribe-01->");
                // Cleared before the read. The callbacks still give up if the task has meanwhile
                // become cancel.
                mSubscribeTaskType = SubscribeTaskType.nothing;
                mWebView.evaluateJavascript("javascript:document.querySelector('ytm-subscribe-button-renderer .c3-material-button-button').getAttribute('aria-pressed')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        ALog.i("200717s-VideoDetailsActiv-dealSubscribeTask-subscribe-onReceiveValue-value-1->" + value);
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
                            // Logged in and not subscribed: click the button, then report
                            // subscribed without reading it again.
                            mWebView.evaluateJavascript("javascript:document.querySelector(\"ytm-subscribe-button-renderer .c3-material-button-button\").click()", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    ALog.i("200717s-VideoDetailsActiv-dealSubscribeTask-subscribe-onReceiveValue-value-2->" + value);
                                    if (mSubscribeTaskType == SubscribeTaskType.cancel)
                                        return;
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
                mWebView.evaluateJavascript("javascript:document.querySelector('ytm-subscribe-button-renderer .c3-material-button-button').getAttribute('aria-pressed')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        // The same callback serves two loads. On the plain page it clicks the
                        // button after 500 ms. On the #dialog page it clicks the confirm button
                        // and ends as unsubscribed.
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
                                // The 500 ms delay runs on the web view's handler and is dropped
                                // if that handler is abandoned.
                                mWebView.evaluateJavascriptDelay("javascript:document.querySelector(\"ytm-subscribe-button-renderer .c3-material-button-button\").click()", 500, new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                        ALog.i("200717s-VideoDetailsActiv-dealSubscribeTask-unsubscribe-onReceiveValue-2-value->" + value);
                                        if (mSubscribeTaskType == SubscribeTaskType.cancel)
                                            return;
                                        // This query of the confirm button only writes a log; the
                                        // confirm click happens on the #dialog load.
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
     * Starts a subscribe step by loading the page. For subscribe and unsubscribe, the head shows
     * the expected result at once, before the page confirms it. An empty URL or local play does
     * nothing.
     */
    private void checkSubscribeState(String url, SubscribeTaskType subscribeTaskType) {
        ALog.i("VideoDetailsActiv-checkSubscribeState-videoId->" + videoId);
        if (url == null || url.equals(""))
            return;
        if (LocalVideoPlayMark)
            return;
        // The head is updated before the page confirms, so the button responds at once.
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
        // Set before loading, so onPageFinished finds the step waiting.
        mSubscribeTaskType = subscribeTaskType;
        initWebView();
        if (mWebView != null) {
            // Reload is used only when the web view already holds this URL; any other case loads
            // the URL.
            if (mSubscribeTaskType == SubscribeTaskType.reload && mWebView.get_cur_url() != null && url != null && mWebView.get_cur_url().equals(url)) {
                mWebView.reload();
            } else
                mWebView.loadUrl(url);
        }
    }

    /**
     * Ends a step. No task stays pending, NullURL_Runnable is scheduled for 1200 ms later, the
     * state is stored, the head is refreshed unless the optional flag is false, and any loading
     * dialog closes.
     */
    private void dealSubscribeTaskFinalClear(boolean subscribeState, boolean... dealSubscribeState_mark) {
        mSubscribeTaskType = SubscribeTaskType.nothing;
        // loadUrl removes this scheduled runnable when the next page loads.
        mWebView.loadDataWithNullURL();
        SubscribeState = subscribeState;
        if (dealSubscribeState_mark == null || dealSubscribeState_mark.length <= 0 || dealSubscribeState_mark[0])
            dealSubscribeState();
        if (mLoadingDialogFragment != null) {
            mLoadingDialogFragment.dismissAllowingStateLoss();
            mLoadingDialogFragment = null;
        }
    }


    /**
     * Only stores the new intent; a screen that is already running does not replay it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        super.onNewIntent(intent);
    }

    /**
     * Copies launch extras into fields. It returns false only for a floating intent whose time
     * mark does not match FloatingHelper.time_mark_back, and a null intent counts as valid. Local
     * play is chosen when a local path is given without a video id. A floating intent then
     * overrides local play and the paths with its own extras.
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
        // Defaults to true here, unlike the read in onCreate.
        HopeLandscapeMark = intent.getBooleanExtra("HopeLandscapeMark", true);
        // Resets the static source label for this launch, using empty when it is missing.
        from = intent.getStringExtra("from");
        if (from == null) from = "";
        // A missing tag becomes null, which TextUtils.isEmpty treats as no tag.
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
        // A video id always wins over a local path.
        if (localVideoPath != null && !localVideoPath.equals("") && (videoId == null || videoId.equals(""))) {
            LocalVideoPlayMark = true;
            liveStreaming = false;
        }
        floatingMark = intent.getBooleanExtra("floatingMark", false);
        if (floatingMark) {
            // The time mark identifies the current floating session; an intent from an older one
            // is rejected.
            if (intent.getLongExtra("time_mark", -1) != FloatingHelper.time_mark_back) {
                return false;
            }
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
     * Rebuilds playback after the floating window. It takes back the prepared parameters from
     * FloatingHelper and applies them with fromOutside true; in the quality path that only sets
     * the lists. It then plays the window's own URLs from its position. Without URLs it prepares
     * from the parameters, or analyses again when there are none.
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

        // The player may be the one handed back by the floating window.
        initExoPlayer();
        initPlayerView();
        setPlayCover(cover_url);
        mPlayerView.showBufferingView();

        curVideoPlayPage = YtbUtils.getVideoPlayPage(videoId);
        observeDownState();
        checkSubscribeState(curVideoPlayPage, SubscribeTaskType.check);
        // Empties the static slot so the parameters are used once.
        if (FloatingHelper.mPreparePlayParameter_back != null) {
            mPreparePlayParameter = FloatingHelper.mPreparePlayParameter_back;
            FloatingHelper.mPreparePlayParameter_back = null;
            preparePlay(mPreparePlayParameter, true);
        }

        // Enters full screen when the launch asked for landscape.
        if (floatingMark && HopeLandscapeMark) {
            toFull(true, HopeLandscapeMark);
        }

        // The window's URLs and position win over whatever preparePlay chose.
        if (uri_video != null && !uri_video.equals("")) {
            preparePlayDo(uri_video, uri_audio, uri_subtitle, seekToTime);
        } else {
            if (mPreparePlayParameter != null)
                preparePlay(mPreparePlayParameter, false);
            else
                PlayVideo(videoId, curCoverUrl);
        }
    }

    /**
     * The argument is the watch page URL. The first call adopts the analysis started before
     * launch, if any. Any later call, or a first call with nothing pending, tears that down, stops
     * this screen's own thread, and starts a new one that reports through uiHandler.
     */
    private void asyncAnalysisVideoUrl(String videoId) {
        ALog.i("200901t-VideoDetailsActiv-asyncAnalysisVideoUrl-01-time->" + System.currentTimeMillis());
        // changeData is given this activity, and no thread of its own is started.
        if (PlayAnalysisHelperToChangeData_first != null && asyncAnalysisVideoUrl_here_first) {
            ALog.e("200901t-VideoDetailsActiv-asyncAnalysisVideoUrl-changeData->");
            asyncAnalysisVideoUrl_here_first = false;
            PlayAnalysisHelperToChangeData_first.changeData(this);
            return;
        }
        // Any pending static analysis is dropped so its late result cannot replace this one.
        clear_asyncAnalysisVideoUrl_first();
        if (mAnalysisThread != null) {
            try {
                mAnalysisThread.clear();
                mAnalysisThread.interrupt();
                mAnalysisThread = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // preparePlay accepts results only from this thread while it is set.
        mAnalysisThread = new AnalysisThread(this, uiHandler, videoId);
        mAnalysisThread.start();
    }

    @Override
    public void onPlayerError(ExoPlaybackException error, int code, String msg) {
        // Sends analysis errors through the same listener the player view uses.
        if (mOnPlayerError != null)
            mOnPlayerError.onPlayerError(error, code, msg);
    }

    /**
     * Opens the captcha screen with request code 10; onActivityResult retries playback when it
     * returns OK. The exception must be a ReCaptchaException, since it is cast without a check.
     */
    @Override
    public void dealReCaptcha(Exception e) {
        Intent intent = new Intent(this, ReCaptchaActivity.class);
        intent.putExtra("recaptcha_url_extra", ((ReCaptchaException) e).getUrl());
        startActivityForResult(intent, 10);
    }

    /**
     * Stores the parameters for the floating window before unpacking them.
     */
    @Override
    public void preparePlay(PreparePlayParameter hPreparePlayParameter, boolean fromOutside) {
        mPreparePlayParameter = hPreparePlayParameter;
        preparePlay(hPreparePlayParameter.hAnalysisThread, hPreparePlayParameter.url, hPreparePlayParameter.hYtbOutData, hPreparePlayParameter.hVideoDetails, hPreparePlayParameter.hAudioResolutionList, hPreparePlayParameter.hVideoResolutionList, hPreparePlayParameter.curSubtitlesDataList, hPreparePlayParameter.hWebDownInfo, fromOutside);
    }

    // 准备播放
    private void preparePlay(AnalysisThread hAnalysisThread, String url, YtbOutData hYtbOutData, VideoDetails hVideoDetails, List<String> hAudioResolutionList, List<VideoResolution> hVideoResolutionList, List<VideoResolution> curSubtitlesDataList_, WebDownInfo hWebDownInfo_, boolean fromOut) {
        // Applies analysis results. It drops results from another thread and a null URL, stores
        // lists and details, chooses the subtitle, and then plays either the single URL or the
        // chosen quality.
        NewPipeAnalysisFail = false;
        try {
            ALog.i("200713p-VideoDetailsActiv-preparePlay-" + "url->" + url + "-hYtbOutData->" + hYtbOutData + "\n-hVideoDetails->" + hVideoDetails + "\n-hAudioResolutionList->" + hAudioResolutionList + "\n-hVideoResolutionList->" + hVideoResolutionList + "\n-curSubtitlesDataList_->" + curSubtitlesDataList_ + "\n-hWebDownInfo_->" + hWebDownInfo_ + "\n-fromOut->" + fromOut);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Results from a replaced analysis thread are ignored.
        if (hAnalysisThread != null) {
            if (mAnalysisThread != null && mAnalysisThread != hAnalysisThread) {//两个解析线程不同
                ALog.e("200713p-VideoDetailsActiv-preparePlay-" + "(mAnalysisThread != hAnalysisThread)->");
                return;
            }
        }

        // Without a URL, nothing is stored and the current state stays.
        if (url == null) {
            return;
        }

        ALog.i("200713p-VideoDetailsActiv-preparePlay-" + "01-time->" + System.currentTimeMillis());
        // The next head bind enables sharing for this video.
        shouldInitUpAndDownCount = true;
        resolutionListStr.clear();
        curAudioResolutionList = hAudioResolutionList;
        curVideoResolutionList = hVideoResolutionList;
        cur_play_url = url;
        // A null value keeps the earlier download info.
        if (hWebDownInfo_ != null) {
            mWebDownInfo = hWebDownInfo_;
        }
        ALog.i("200713p-VideoDetailsActiv-preparePlay-" + "url->" + url);
        mYtbOutData = hYtbOutData;//解析出来的视频信息
        curVideoDetails = hVideoDetails;//解析并展示的视频详情信息

        //处理字幕列表
        mPlayerView.fillSubtitlesDataList(curSubtitlesDataList_);
        // Stays null, meaning no subtitle, unless a default is found below.
        String url_subtitle = null;
        // Default subtitle: none when the UI language contains en; otherwise the first English
        // track. Its player index is its list position plus one, because index 0 is off, so tracks
        // [de, en] select index 2.
        if (curSubtitlesDataList_ != null && curSubtitlesDataList_.size() > 0) {
            //处理默认的字幕
            mPlayerView.haveSubtitle(true);
            try {
                String language = getResources().getConfiguration().locale.getLanguage();
                if (language != null && language.contains("en")) {
                    url_subtitle = null;
                } else {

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
        // Single-source path when there are fewer than two qualities, no audio list, or an HLS
        // URL.
        if (hVideoResolutionList == null || hVideoResolutionList.size() <= 1 ||
                hAudioResolutionList == null || hAudioResolutionList.size() <= 0 ||
                url == null || (url != null && url.endsWith(".m3u8"))) {
            VideoResolutionMark = false;
            mPlayerView.setVideoResolution(null, null, null);
            // Local play adds its separate audio file. With fromOut the audio is left out.
            if (LocalVideoPlayMark && !fromOut) {//只保留视频的格式
                preparePlayDo(url, localAudioPath, url_subtitle);
            } else {
                preparePlayDo(url, null, url_subtitle);
            }
            ALog.i("200713p-VideoDetailsActiv-preparePlay-" + "89-time->" + System.currentTimeMillis());
            if (mAdapter != null) {
                mAdapter.notifySelfDataSetChanged();
            }
            // The list loading indicator is hidden once data is applied.
            videoListLoading.setVisibility(View.GONE);
        } else {

            String preIndex = null;
            boolean preFind = false;

            int selectIndex = 0;
            VideoResolution needPlay = null;
            //第一步判断上一次的格式是否有
            try {
                // Quality choice, first match wins: the entry flagged priority, then the first
                // name containing 480p, then the first that parses to 480 or less, then the last
                // entry. For example, [1080p, 720p, 360p] with no priority picks 360p at index 2.
                for (VideoResolution videoResolution : hVideoResolutionList) {
                    if (videoResolution.priority) {
                        preFind = true;
                        preIndex = videoResolution.url;
                        needPlay = videoResolution;
                        break;
                    }
                    selectIndex++;
                }
                // selectIndex restarts, because the priority loop left it at the list size.
                if (!preFind) {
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
                // Runs only when neither the priority nor the 480p check found a URL.
                if (preIndex == null || preIndex.equals("")) {
                    selectIndex = 0;
                    //找不到再找小于等于480的格式
                    for (VideoResolution videoResolution : hVideoResolutionList) {
                        // "720p60" counts as 720. A resolution name that does not parse as a
                        // number throws; the loop then ends, and the catch leaves preIndex null for
                        // the last-entry fallback.
                        if (Integer.parseInt(videoResolution.resolution.toLowerCase().split("p")[0]) <= 480) {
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
                    // Fallback to the last entry. This path has at least two entries, so the index
                    // is valid.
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
            // Fills the quality labels, then tells the player view which entry is selected.
            if (preIndex != null && !preIndex.equals("")) {
                VideoResolutionMark = true;
                // curVideoResolutionList was set above to this same list.
                for (VideoResolution videoResolution : curVideoResolutionList) {
                    resolutionListStr.add(videoResolution.resolution);
                }
                mPlayerView.setVideoResolution(hAudioResolutionList, hVideoResolutionList, resolutionListStr);
                // The player view is told the picked label and its index, so its list opens on it.
                mPlayerView.setResolution(needPlay.resolution, selectIndex);//修改默认选择的索引

                // With fromOut, only the lists are set and the current source keeps playing.
                if (!fromOut) {//只保留视频的格式
                    // A stream marked all already holds audio, and the empty audio URL makes
                    // preparePlayDo play it alone.
                    if (needPlay.all) {//是全格式
                        preparePlayDo(preIndex, "", url_subtitle);
                    } else {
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

    /**
     * Rebuilds the current video and audio with the new subtitle at the current position.
     */
    private void playSubtitle(String url_subtitle) {
        long seekPosition = 0L;
        if (mPlayer != null) {
            seekPosition = mPlayer.getCurrentPosition();
        }
        preparePlayDo(cur_url_video, cur_url_audio, url_subtitle, seekPosition);

    }

    /**
     * Plays from the launch offset once, then clears it, so later prepares through this overload
     * start from the beginning.
     */
    private void preparePlayDo(String url, String url_audio, String url_subtitle) {
        preparePlayDo(url, url_audio, url_subtitle, seekToTime_will);
        seekToTime_will = -1;
    }

    /**
     * Builds and prepares the source: HLS for .m3u8 URLs, otherwise progressive video, merged with
     * progressive audio and a TTML subtitle when given. Fields keep the URLs for later rebuilds. A
     * null URL does nothing.
     */
    private void preparePlayDo(String url, String url_audio, String url_subtitle, long seekPosition) {
        ALog.i("200713p-VideoDetailsActiv-preparePlayDo-" + "VideoResolutionMark->" + VideoResolutionMark + "-" + "url_video->" + url + "\n" + "-url_audio->" + url_audio + "\n" + "-url_subtitle->" + url_subtitle);
        ALog.i("20201028p-VideoDetailsActiv-preparePlayDo-" + "VideoResolutionMark->" + VideoResolutionMark + "-" + "url_video->" + url + "\n" + "-url_audio->" + url_audio + "\n" + "-url_subtitle->" + url_subtitle);
        if (url == null) {//防止明明没有播放数据还要继续播
            return;
        }
        // Stored before building, so subtitle and quality changes can rebuild from them.
        cur_url_video = url;
        cur_url_audio = url_audio;
        cur_url_subtitle = url_subtitle;
        videoPath = url;
        audioPath = url_audio;
        MediaSource mediaSource;
        Uri mp4VideoUri = Uri.parse(url);
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "com.download.ytb"));
        // Constant-bitrate seeking lets files without a seek index still seek.
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory().setConstantBitrateSeekingEnabled(true);
        // The .m3u8 check ignores case. Such streams are marked live and are not wrapped by the
        // cache.
        if (url.toLowerCase().endsWith(".m3u8")) {
            setLiveStreaming(true);
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mp4VideoUri);
        } else {
            setLiveStreaming(false);
            // The disk cache is used for remote progressive media, and skipped when the source
            // label is file.
            Cache cache = MediaCache.INSTANCE.getCache(this);
            if (cache != null && !"file".equals(from)) {
                dataSourceFactory = new CacheDataSourceFactory(cache, dataSourceFactory);
            }

            // An empty audio URL counts as none, so a combined stream plays alone.
            if (url_audio != null && !url_audio.equals("")) {
                List<MediaSource> mediaSource_list = new ArrayList<>();
                MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(mp4VideoUri);
                mediaSource_list.add(videoSource);
                MediaSource audioSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(Uri.parse(url_audio));
                mediaSource_list.add(audioSource);
                if (url_subtitle != null && !url_subtitle.equals("")) {
                    Format format = Format.createTextSampleFormat(null, "application/ttml+xml", 1, null);
                    SingleSampleMediaSource subtitleSource = new SingleSampleMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url_subtitle), format, -9223372036854775807L);
                    mediaSource_list.add(subtitleSource);
                }

                // Merging plays video, audio and subtitle as parallel tracks of one source.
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
                    // A single video source is used directly, without a merge wrapper.
                    mediaSource = videoSource;
                }
            }
        }
        // Resets speed and mute for each new source.
        mPlayerView.setSpeedOriginal();
        mPlayerView.setKeepScreenOn(true);
        mPlayerView.set_mute_recover();
        boolean will_prepare = true;
        // On the first prepare after a return from the floating window, a source the player
        // already has is kept.
        if (preparePlayDo_first_deal && floatingMark) {
            preparePlayDo_first_deal = false;
            if (mPlayer.getMediaSource() != null) {
                will_prepare = false;
            }
        }
        ALog.e("`" + "200713p-VideoDetailsActiv-prepar`ePlayDo-" + "preparePlayDo_first_deal->" + preparePlayDo_first_deal + "-floatingMark->" + floatingMark + "-will_prepare->" + will_prepare);
        if (will_prepare) {
            mPlayer.prepare(mediaSource);
            // Starts only if the screen is resumed.
            mPlayer.setPlayWhenReady(showResume);
            // Seeks only for offsets above 0.
            if (seekPosition > 0) {
                mPlayer.seekTo(seekPosition);
            }
            // Arms the one-shot frame and end events for this source.
            new_play_mark = true;
            new_end_mark = true;//是一个新的播放 打开这个监听
        }
        // Audio focus is requested on every call, even when the prepare is skipped.
        requestAudioFocus();
        ALog.e("200713p-VideoDetailsActiv-preparePlayDo-" + "99");
        ALog.e("20201028p-VideoDetailsActiv-preparePlayDo-" + "99");
    }

    private void requestAudioFocus() {
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        }
        try {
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

    public void setLiveStreaming(boolean liveStreaming) {
        ALog.i("VideoDetailsActiv-setLiveStreaming-mark->" + liveStreaming);
        this.liveStreaming = liveStreaming;
        mPlayerView.setLiveStreaming(liveStreaming);
    }


    //显示高级下载引导的方法
    public void showLottieDownload(ViewGroup rl_download, LottieAnimationView top_anims) {
        // While the guide flag is unset, the download button is hidden and the face animation
        // plays in its place.
        if (MMKVUtils.getBoolean("mmkv_key_download_details_guide", true)) {

            rl_download.setVisibility(View.INVISIBLE);
            if (top_anims != null && !top_anims.isAnimating()) {
                top_anims.setAnimation("download_details_face.json");
                top_anims.playAnimation();
            }
            top_anims.setVisibility(View.VISIBLE);

        }

    }

    //隐藏高级下载引导的方法
    public void hideLottieDownload(LottieAnimationView top_anims) {
        // Turns the guide off for good, stops the animation and hides it.
        MMKVUtils.putBoolean("mmkv_key_download_details_guide", false);
        if (top_anims != null && top_anims.isAnimating()) {
            top_anims.cancelAnimation();
        }
        top_anims.setVisibility(View.GONE);
    }


    //处理订阅点击的逻辑
    private void dealSubscriberOnclick() {

        ALog.i("200717s-VideoDetailsActiv-dealSubscriberOnclick-" + "SubscribeButtonPause->" + SubscribeButtonPause + "-" + "UserLogonState->" + UserLogonState + "-" + "SubscribeState->" + SubscribeState);

        // Ignored while the button is paused. When logged out: if LoginUtils already reports a
        // login, refresh as after login; otherwise start login and show a toast. When subscribed,
        // ask before unsubscribing; otherwise subscribe.
        if (SubscribeButtonPause) return;
        if (!UserLogonState) {
            if (UserLogonState != LoginUtils.getInstance().isLogin()) {
                deal_LOGIN_REQUEST_CODE();
                return;
            }
            LoginUtils.getInstance().loginYouTuBe(this);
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
            affirmDialogF.setOnConfirmClickListener(() -> checkSubscribeState(curVideoPlayPage, SubscribeTaskType.unsubscribe));
            affirmDialogF.show(getSupportFragmentManager(), "MainActivity");
        } else {
            // Subscribes without a confirm dialog.
            checkSubscribeState(curVideoPlayPage, SubscribeTaskType.subscribe);
        }
    }

    private void setListHeadData(MViewHolder hMViewHolder) {
        ALog.i("VideoDetailsActiv-setListHeadData-curVideoDetails->"+curVideoDetails);
        // Download button alpha: 0 for a live stream, 0.38 when the download info lacks a video or
        // audio list, otherwise 1.
        boolean downInfoIS_null = false;
        if(mWebDownInfo==null){
            downInfoIS_null = true;
        }

        if(!downInfoIS_null){
            if((mWebDownInfo.videos==null||mWebDownInfo.videos.size()==0)||
                    (mWebDownInfo.audios==null||mWebDownInfo.audios.size()==0)){
                downInfoIS_null = true;
            }
        }
        try {
            if(hMViewHolder.downloadOut_head instanceof AlphaTouchControl){
                ((AlphaTouchControl)hMViewHolder.downloadOut_head).setLiveType(liveStreaming);
            }
            if(liveStreaming){
                hMViewHolder.downloadOut_head.setAlpha(0);
            }else{
                hMViewHolder.downloadOut_head.setAlpha(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            if(mWebDownInfo!=null){
                ALog.i("20201028v-VideoDetailsActiv-setListHeadData-mWebDownInfo.videos->"+mWebDownInfo.videos);
                ALog.i("20201028v-VideoDetailsActiv-setListHeadData-mWebDownInfo.audios->"+mWebDownInfo.audios);
                if(mWebDownInfo.videos!=null){
                    ALog.i("20201028v-VideoDetailsActiv-setListHeadData-mWebDownInfo.videos->"+mWebDownInfo.videos.size());
                }
                if(mWebDownInfo.audios!=null){
                    ALog.i("20201028v-VideoDetailsActiv-setListHeadData-mWebDownInfo.audios->"+mWebDownInfo.audios.size());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(downInfoIS_null){
            hMViewHolder.downloadOut_head.setAlpha(0.38f);
        } else {
            if(hMViewHolder.downloadOut_head.getAlpha() != 1f){
                ALog.i("20201028v-VideoDetailsActiv-setListHeadData-hMViewHolder.download_out_head.getAlpha() != 1->");
                hMViewHolder.downloadOut_head.setAlpha(1);
            }
        }

        // Without details, the rest of the head stays as it was.
        if (curVideoDetails == null) return;
        initUpAndDownCount(hMViewHolder);
        hMViewHolder.autoPlaySwitch.setChecked(autoPlay_mark);
        hMViewHolder.title_head.setText(curVideoDetails.title);
        // Views and likes line; for example, a likeCount of 12500 shows as 12K Like.
        hMViewHolder.watch_num_head.setText(curVideoDetails.getViewCount_str()+"  "+formatLikeAndUnlikeCount(curVideoDetails.likeCount)+" Like");
        hMViewHolder.name_head.setText(curVideoDetails.uploadName);
        hMViewHolder.subscriber_num_head.setText(curVideoDetails.UploaderSubscribeCount);
        // The first video's avatar is loaded once. Later binds for it skip Glide, so the image is
        // not reloaded on each refresh.
        if (first_head_load_mark && first_head_load_url != null && !first_head_load_url.equals("")) {
            //不再处理，但顺应事件流
            first_head_load_url.equals(curVideoDetails.uploaderAvatarUrl);
        } else {

            Glide.with(this)
                    .load(curVideoDetails.uploaderAvatarUrl)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .placeholder(com.syrenor.videoplayer.R.drawable.oval_bg)
                    .into(hMViewHolder.headImage_head);
        }
        if(first_head_load_mark){
            first_head_load_url = curVideoDetails.uploaderAvatarUrl;
        }

        ALog.i("200717s-VideoDetailsActiv-setListHeadData-SubscribeButtonPause->"+SubscribeButtonPause
                +"-UserLogonState->"+UserLogonState+"-SubscribeState->"+SubscribeState+"-curVideoDetails.uploaderAvatarUrl->"+curVideoDetails.uploaderAvatarUrl);


        // Measures the title once per video against the screen width minus margins. A longer title
        // shows the expand arrow.
        if(thisTime_list_first_add){
            thisTime_list_first_add = false;

            try {
                Paint paint = hMViewHolder.title_head.getPaint();
                float titleLength = paint.measureText(curVideoDetails.title);
                int[] mScreenDisplay = Tools.getScreenSize(YtbApplication.getContext());
                FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) hMViewHolder.title_head.getLayoutParams();
                int titleMaxDisplayWidth = mScreenDisplay[0] - param.leftMargin - param.rightMargin;
                if (titleLength > titleMaxDisplayWidth) {
                    arrowExpand_show = true;
                } else {
                    arrowExpand_show = false;
                }
                ALog.i("200717s-VideoDetailsActiv-setListHeadData-thisTime_list_first_add-true-expand_show->" + arrowExpand_show+"-curVideoDetails.title->"+curVideoDetails.title);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        if(arrowExpand_show){
            if(hMViewHolder.expand_head.getVisibility()!=View.VISIBLE){
                hMViewHolder.expand_head.setVisibility(View.VISIBLE);
            }
        } else {
            if(hMViewHolder.expand_head.getVisibility()!=View.GONE){
                hMViewHolder.expand_head.setVisibility(View.GONE);
            }
        }
        ALog.i("200723a-VideoDetailsActiv-setListHeadData-hMViewHolder.expand_head->"+hMViewHolder.expand_head);
        ALog.i("200723a-VideoDetailsActiv-setListHeadData-test_arrow->"+test_arrow);
        ALog.i("200723a-VideoDetailsActiv-setListHeadData-hMViewHolder.expand_head == test_arrow->"+(hMViewHolder.expand_head == test_arrow));
        ALog.i("VideoDetailsActiv-setListHeadData-hMViewHolder.expand_head.getAnimation()->"+hMViewHolder.expand_head.getAnimation());
        // Expanded: wrap height, several lines, arrow turned 180 degrees. Collapsed: 20 dp, one
        // line. The arrow is left alone while it is animating.
        if (title_expand_show) {
            if(hMViewHolder.title_head.getLayoutParams()!=null){
                hMViewHolder.title_head.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            if (hMViewHolder.expand_head.getAnimation() == null) {
                hMViewHolder.expand_head.setRotation(180);
            }
            hMViewHolder.title_head.setSingleLine(false);

        } else {
            if (hMViewHolder.expand_head.getAnimation() == null) {
                hMViewHolder.expand_head.setRotation(0);
            }
            if(hMViewHolder.title_head.getLayoutParams()!=null){
                hMViewHolder.title_head.getLayoutParams().height = dp_20;
            }
            hMViewHolder.title_head.setSingleLine(true);
        }

        // Dimmed while the state is not known. Afterwards it shows subscribed text in grey, or
        // subscribe text in blue.
        if (SubscribeButtonPause) {
            hMViewHolder.subscriber_button_head.setAlpha(0.4f);

        } else {
            if(hMViewHolder.subscriber_button_head.getAlpha() != 1f){
                hMViewHolder.subscriber_button_head.setAlpha(1f);
            }
            if (UserLogonState) {
                if (SubscribeState) {
                    //已订阅
                    hMViewHolder.subscriber_button_head.setText(Tools.readStrById(this,com.syrenor.videoplayer.R.string.subscribed_text));
                    hMViewHolder.subscriber_button_head.setTextColor(0x61000000);

                } else {
                    //未订阅
                    hMViewHolder.subscriber_button_head.setText(Tools.readStrById(this,com.syrenor.videoplayer.R.string.subscribe_text));
                    hMViewHolder.subscriber_button_head.setTextColor(0xFF304FFE);

                }

            } else {
                hMViewHolder.subscriber_button_head.setText(Tools.readStrById(this,com.syrenor.videoplayer.R.string.subscribe_text));
                hMViewHolder.subscriber_button_head.setTextColor(0xFF304FFE);

            }

        }

        // Redraws the download button last, after the subscribe state.
        check_head_down_state(hMViewHolder, hMViewHolder.downloadOut_head);

    }

    /**
     * Enables the share button once per prepared video and sends the watch page URL when tapped.
     */
    private void initUpAndDownCount(MViewHolder hMViewHolder) {
        if (shouldInitUpAndDownCount) {
            hMViewHolder.shareOut_head.setClickable(true);
            hMViewHolder.shareOut_head.setAlpha(1f);

            hMViewHolder.shareOut_head.setOnClickListener(v -> {
                ShareUtils.getInstance().detailsShareUrl(this,curVideoPlayPage);
                FlurryUtil.logEvent(" dl_flow_share_click", "type", from);
            });

            shouldInitUpAndDownCount = false;
        }
    }

    /**
     * Row download. Without download info, a list dialog fetches formats by id and marks the row
     * downloading with progress -1 when a download starts. With info, the web download dialog
     * opens directly.
     */
    private void deal_single_down(View view) {
        try {
            VideoDetails hVideoDetails = (VideoDetails) view.getTag();
            if (hVideoDetails.mDownInfo == null) {
                ListDownDialogFragment listDownDialogFragment = new ListDownDialogFragment("recommend");
                Bundle bundle = new Bundle();
                bundle.putSerializable("videoId", hVideoDetails.videoId);
                listDownDialogFragment.setArguments(bundle);
                listDownDialogFragment.setOnStartDownLoadListener(new WebDownLoadDialog.OnStartDownLoadListener() {
                    @Override
                    public void start(String uri) {
                        // The row shows downloading before the first progress update arrives.
                        hVideoDetails.downing = true;
                        hVideoDetails.curDowningProgress = -1;
                        hVideoDetails.curDowningUri = uri;
                        mAdapter.notifySelfDataSetChanged();

                    }
                });
                listDownDialogFragment.setmOnGetDataSucListener(new ListDownDialogFragment.OnGetDataSucListener() {
                });
                listDownDialogFragment.show(getSupportFragmentManager(), "VideoDetailsActiv");

            } else {
                //普通下载
                Bundle bundle = new Bundle();
                // Same dialog setup as deal_down_do, with the row's id and download info.
                bundle.putString("web_down_key", "Youtube");
                bundle.putString("web_down_url", YtbUtils.getVideoPlayPage(hVideoDetails.videoId));
                bundle.putString("down_src_url", YtbUtils.getVideoPlayPage(hVideoDetails.videoId));
                bundle.putSerializable("web_down_bean", hVideoDetails.mDownInfo);
                bundle.putString("down_from_key", "foryou");
                WebDownLoadDialog down = new WebDownLoadDialog(this);
                down.setBundleParm(bundle);
                down.show();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Switches to a related video in place. It releases the player, clears per-video state (a new
     * uiHandler drops old posts), takes the row's download state for the head, scrolls to the top,
     * resets the player view and plays. Prepared parameters on the item let it skip analysis.
     */
    private void skipVideoPlay(VideoDetails hVideoDetails) {
        if (hVideoDetails == null) return;
        // Runs first, since it sets curVideoDetails to null and resets the download fields that
        // are filled below.
        clearPlayRelateData();
        mPreparePlayParameter = null;
        curVideoDetails = hVideoDetails;
        curDowning = curVideoDetails.downing;
        curDowningUri = curVideoDetails.curDowningUri;
        curDowningProgress = curVideoDetails.curDowningProgress;
        first_head_load_mark = false;
        //全部信息初始化
        if (mAdapter != null) {
            mRecyclerView.scrollToPosition(0);
            mAdapter.notifySelfDataSetChanged();
        }

        // Clears the player view's end layout and error view from the previous video.
        mPlayerView.clearData();
        mPlayerView.dismissEndPlayLayout();
        mPlayerView.setPlayErrorVisible(false);
        from = "recommend";
        adapter_notify_here_first = true;
        // The high-quality cover is passed as the cover URL.
        PlayVideo(hVideoDetails.videoId,hVideoDetails.url_high,hVideoDetails);

    }

    /**
     * Last look drawn on a holder's download button. The check methods redraw only when it
     * changes, while progress is updated every time. ready is the holder's starting value, so the
     * first check always draws.
     */
    public enum DownLoadState{
        ready,
        finish,
        loading,
        merging,
        init
    }

    /**
     * Sets curDowning through setHeadDownAnima, which can also play the pending tada and store the
     * red dot when nothing is downloading, then draws the button.
     */
    private void check_head_down_state(MViewHolder mViewHolder, ViewGroup down_group) {

        ALog.i("VideoDetailsActiv-setListHeadData-downDr-curDowning->" + curDowning
                +"-curDowningProgress->"+curDowningProgress);
        if (down_group == null) return;
        if (curDowning) {
            setHeadDownAnima(down_group, true, false,true);
        } else {
            setHeadDownAnima(down_group, false, false,false);
        }

        check_head_down_state_do(mViewHolder, down_group);

    }

    /**
     * Head button from curDowningProgress: 1000 or more shows finished in blue, 0 to 999 shows
     * loading with the bar (999 with the merge status shows the merging animation), and below 0
     * shows the white download look.
     */
    private void check_head_down_state_do(MViewHolder mViewHolder, ViewGroup down_group) {
        TextView downTv = (TextView) down_group.findViewById(com.download.ytb.start.R.id.new_download);
        ProgressBar mProgressBar = (ProgressBar) down_group.findViewById(com.download.ytb.start.R.id.new_download_progress);
        MLogUtil.d("mtest", "lang s: " + LanguageUtil.getCurrLanguage(this)+ "  :" + this.hashCode());
        MLogUtil.d("mtest", "lang s: " + LanguageUtil.getCurrLanguage(YtbApplication.getContext())+ "  hash: " + YtbApplication.getContext().hashCode());
        if (curDowningProgress >= 1000) {
            //完成 1000
            if(mViewHolder.curDowningState!=DownLoadState.finish){
                mViewHolder.curDowningState = DownLoadState.finish;
                downTv.setTextColor(0xFF304FFE);
                downTv.setText(getResources().getText(com.syrenor.videoplayer.R.string.downloaded_big));
                downTv.setCompoundDrawables(down_svg_head_blue_finish, null, null, null);
                mProgressBar.setProgress(0);
                mProgressBar.setAlpha(0f);
                down_group.setBackground(Tools.getCornerDrawable(0x3D304FFE, dp_4, dp_1, 0xFF304FFE));
            }
        } else if (curDowningProgress >= 0&&curDowningProgress < 1000) {
            //正在下载 0 ~ 999
            if(curDowningProgress == 999&&curDowningGroupStatus==groupStatus_Merge){
                //curDowningGroupStatus 进度百分百，但Merging
                if(mViewHolder.curDowningState!=DownLoadState.merging){
                    mViewHolder.curDowningState = DownLoadState.merging;
                    down_svg_head_blue_merging.stop();
                    downTv.clearAnimation();
                    downTv.setTextColor(0xFF304FFE);
                    downTv.setText(getResources().getText(com.syrenor.videoplayer.R.string.merging_big));
                    downTv.setCompoundDrawables(down_svg_head_blue_merging, null, null, null);
                    mProgressBar.setAlpha(1f);
                    down_group.setBackground(Tools.getCornerDrawable(0x00304FFE, dp_4, dp_1, 0xFF304FFE));
                    down_svg_head_blue_merging.start();
                }


            }else{
                // Stops a merging animation that may be left from a previous state.
                if(mViewHolder.curDowningState!=DownLoadState.loading){
                    mViewHolder.curDowningState = DownLoadState.loading;
                    downTv.setTextColor(0xFF304FFE);
                    downTv.setText(getResources().getText(com.syrenor.videoplayer.R.string.download_big));
                    downTv.setCompoundDrawables(down_svg_head_blue_ing, null, null, null);
                    mProgressBar.setAlpha(1f);
                    down_group.setBackground(Tools.getCornerDrawable(0x00304FFE, dp_4, dp_1, 0xFF304FFE));
                    down_svg_head_blue_merging.stop();
                    downTv.clearAnimation();
                }

            }

            // Animates the bar on API 24 and up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mProgressBar.setProgress(curDowningProgress, true);
            } else {
                mProgressBar.setProgress(curDowningProgress);
            }

        } else {
            //未下载 <0
            if(mViewHolder.curDowningState!=DownLoadState.init){
                mViewHolder.curDowningState = DownLoadState.init;
                downTv.setTextColor(0xFFFFFFFF);
                downTv.setText(YtbApplication.getContext().getText(com.syrenor.videoplayer.R.string.download_big));
                Drawable nodownByMask = down_svg_head_white_init;
                downTv.setCompoundDrawables(nodownByMask, null, null, null);
                mProgressBar.setProgress(0);
                mProgressBar.setAlpha(0f);
                down_group.setBackground(Tools.getCornerDrawable(0xFF304FFE, dp_4, dp_1, 0xFF304FFE));

            }
        }
    }

    /**
     * When a download is running, marks that the red dot is due. When none is running, the click
     * flag is false and the download info is complete, it plays a pending tada once and stores the
     * red dot once.
     */
    private void setHeadDownAnima(ViewGroup mBottomInclude,boolean anima_mark,boolean download_group_is_click,boolean curDowning_input) {
        ALog.d("VideoDetailsActiv-setHeadDownAnima-anima_mark->" + anima_mark);
        // The caller's flag becomes curDowning.
        this.curDowning = anima_mark;
        if (anima_mark) {
            isShowRedDot = true;
        } else if (!download_group_is_click) {

            boolean downInfoIS_null = false;
            if(mWebDownInfo==null){
                downInfoIS_null = true;
            }

            if(!downInfoIS_null){
                if((mWebDownInfo.videos==null||mWebDownInfo.videos.size()==0)||
                        (mWebDownInfo.audios==null||mWebDownInfo.audios.size()==0)){
                    downInfoIS_null = true;
                }
            }

            if(!downInfoIS_null) {

                if (isShowEnd) {
                    if (downloadedArray != null) {
                        ObjectAnimator animator = AnimUitl.tada(downloadedArray, 1f, 5);
                        animator.setRepeatCount(0);
                        animator.start();
                    }
                    isShowEnd = false;
                }

                // Stores the red-dot flag once, then clears the pending mark.
                if (isShowRedDot) {
                    MMKVUtils.putBoolean("download_show_red_dot", isShowRedDot);
                    isShowRedDot = false;
                }
            }
        }
    }

	/**
	 * Row version of the head check, in red. A null details value always redraws the default look;
	 * the holder constructor uses this.
	 */
	private void check_list_down_state(MViewHolder hMViewHolder, VideoDetails hVideoDetails, ViewGroup downLayout, String from, int index) {
		if (downLayout == null || hMViewHolder == null) {
			return;
		}
		ALog.i("201105d-VideoDetailsActiv-check_list_down_state-index->" + index + "-from->" + from + "-hVideoDetails->" + hVideoDetails);
		// Only writes an extra log line for the row last updated.
		if (hVideoDetails != null && index == deal_observeDownState_item_index) {
			ALog.i("201105d-VideoDetailsActiv-check_list_down_state-index->" + index + "-hMViewHolder.curDowningState->"
					+ hMViewHolder.curDowningState + "-hVideoDetails.curDowningProgress->" + hVideoDetails.curDowningProgress);
		}
		TextView downText = (TextView) downLayout.findViewById(com.download.ytb.start.R.id.new_download);
		ProgressBar downProgress = (ProgressBar) downLayout.findViewById(com.download.ytb.start.R.id.new_download_progress);

		if (hVideoDetails != null && hVideoDetails.curDowningProgress >= 1000) {
			if (hMViewHolder.curDowningState != DownLoadState.finish) {
				hMViewHolder.curDowningState = DownLoadState.finish;
				downText.setTextColor(0xFFFF0000);
				downText.setCompoundDrawables(down_svg_item_red_finish, null, null, null);
				downText.setText(getResources().getText(com.syrenor.videoplayer.R.string.downloaded_head_big));
				downProgress.setProgress(0);
				downProgress.setAlpha(0.0F);
				downLayout.setBackground(Tools.getCornerDrawable(0x3DFF0000, dp_4, dp_1, 0xFFFF0000));
			}
		} else if (hVideoDetails != null && hVideoDetails.curDowningProgress >= 0 && hVideoDetails.curDowningProgress < 1000) {
			// 999 with the merge status means all files are in and merging runs.
			if (hVideoDetails.curDowningProgress == 999 && hVideoDetails.curDowningGroupStatus == groupStatus_Merge) {
				if (hMViewHolder.curDowningState != DownLoadState.merging) {
					hMViewHolder.curDowningState = DownLoadState.merging;
					down_svg_item_red_merging.stop();
					downText.clearAnimation();
					downText.setTextColor(0xFFFF0000);
					downText.setText(getResources().getText(com.syrenor.videoplayer.R.string.merging_head_big));
					downText.setCompoundDrawables(down_svg_item_red_merging, null, null, null);
					downProgress.setAlpha(1.0F);
					downLayout.setBackground(Tools.getCornerDrawable(0x00FF0000, dp_4, dp_1, 0xFFFF0000));
					down_svg_item_red_merging.start();
				}
			} else if (hMViewHolder.curDowningState != DownLoadState.loading) {
				hMViewHolder.curDowningState = DownLoadState.loading;
				down_svg_item_red_merging.stop();
				downText.clearAnimation();
				downText.setTextColor(0xFFFF0000);
				downText.setText(getResources().getText(com.syrenor.videoplayer.R.string.download_head_big));
				downText.setCompoundDrawables(down_svg_item_red_ing, null, null, null);
				downProgress.setAlpha(1.0F);
				downLayout.setBackground(Tools.getCornerDrawable(0x00FF0000, dp_4, dp_1, 0xFFFF0000));
			}
			// API 24 is Android N, where the bar can animate.
			if (Build.VERSION.SDK_INT >= 24) {
				downProgress.setProgress(hVideoDetails.curDowningProgress, true);
			} else {
				downProgress.setProgress(hVideoDetails.curDowningProgress);
			}
		} else {
			// without details the view is always reset; with details only when leaving another state
			boolean needReset = true;
			if (hVideoDetails != null) {
				if (hMViewHolder.curDowningState != DownLoadState.init) {
					hMViewHolder.curDowningState = DownLoadState.init;
				} else {
					needReset = false;
				}
			}
			if (needReset) {
				downText.setTextColor(0xFFFFFFFF);
				downText.setText(getResources().getText(com.syrenor.videoplayer.R.string.download_head_big));
				downText.setCompoundDrawables(down_svg_item_white_init, null, null, null);
				downProgress.setProgress(0);
				downProgress.setAlpha(0.0F);
				downLayout.setBackground(Tools.getCornerDrawable(0xFFFF0000, dp_4, dp_1, 0xFFFF0000));
			}
		}
	}

	/**
	 * Resets everything tied to the current video, before a switch or on destroy. It releases the
	 * player, replaces uiHandler, abandons the related-list request, clears the list dialogs and
	 * the player view, empties URLs and data, resets the download state and pauses the subscribe
	 * button.
	 */
	public void clearPlayRelateData() {
		if (null != mPlayer) {
			mPlayer.release();
			mPlayer = null;
		}

		// Marking the old handler abandoned and emptying it drops delayed download and page tasks
		// for the old video.
		if (null != uiHandler) {
			uiHandler.setAbandon(true);
			uiHandler.removeCallbacksAndMessages(null);
			uiHandler = null;
		}
		// A new handler is made even on destroy, and the web view is pointed at it for its later
		// scripts.
		uiHandler = new AbandonHandler();
		if (mWebView != null) {
			mWebView.setAbandonHandler(uiHandler);
		}

		allDataMark = false;

		// Abandoning keeps a late related-list reply from filling the list for the new video.
		if (requestRelatedVideoList_Callback != null) {
			requestRelatedVideoList_Callback.abandon();
			requestRelatedVideoList_Callback = null;
		}
		if (resolutionListFragment != null) {
			resolutionListFragment.clearData();
		}
		if (speedListFragment != null) {
			speedListFragment.clearData();
		}
		if (subtitleListFragment != null) {
			subtitleListFragment.clearData();
		}
		if (moreListFragment != null) {
			moreListFragment.clearData();
		}

		// The player view is kept but loses its composer and per-video data.
		if (mPlayerView != null) {
			mPlayerView.releaseComposer();
			mPlayerView.clearPlayRelateData();
		}

		cur_play_url = "";
		cur_url_video = null;
		cur_url_audio = null;
		cur_url_subtitle = null;

		mYtbOutData = null;

		thisTime_list_first_add = true;
		// The button stays paused until the new page reports a state.
		SubscribeButtonPause = true;

		title_expand_show = false;

		curVideoDetails = null;

		curDowning = false;
		curDowningUri = "";
		curDowningProgress = -1;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Teardown order: audio focus, the static analysis, this screen's thread, observers,
		// player view and player. Then the watched seconds are logged, the web view is destroyed
		// and the rest is cleared.
		abandonAudioFocus();

		// Also drops an analysis started for a launch that this instance did not pick up.
		clear_asyncAnalysisVideoUrl_first();

        ScreenShotFragment.isOpen = false;

		if (mAnalysisThread != null) {
			try {
				mAnalysisThread.interrupt();
				mAnalysisThread = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Stops download updates before the views they refresh are cleared.
		removeObserveDownState();

        if (mPlayerView != null) {
			mPlayerView.stop();
			mPlayerView.clearData();

			mPlayerView.recycle();

			mPlayerView.setmDownBtnStateDefult();

			mPlayerView.releaseComposer();
			mPlayerView = null;
		}

        if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
        }

		// Present only if play ever started; the event logs the counted seconds.
		if (playAllDurationTimer != null) {
			playAllDurationTimer.cancel();

			Map<String, String> subParams = new HashMap<>();
			subParams.put("from", from);
			subParams.put("duration", millisVideoDuration + "s");
			FlurryUtil.logEvent("dl_video_play_duration", subParams);
		}

		// Hiding before destroy keeps the view from drawing during teardown; errors are only
		// logged.
		try {
			if (mWebView != null) {
				mWebView.setVisibility(View.GONE);
				mWebView.destroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs last and builds a fresh uiHandler even here.
		clearPlayRelateData();

        super.onDestroy();
    }
	@Override
	protected void onResume() {
		super.onResume();
        // Prepares from now on start playing.
        showResume = true;

		isResume = true;

		// Returns early if the sensor listener already exists or the screen plays a portrait local
		// file.
		registerSensorlistening();

		resumePlayer();

		boolean isForeground = ScreenUtils.isTopActivity(this, getPackageName());
		Log.d("mtest", "onResume  isForeground: " + isForeground + "  isOpen: " + ScreenShotFragment.isOpen + "  screenShotFragment: " + screenShotFragment);
		// Resumes only when a screenshot preview was open, has closed, and this screen is on top.
		if (ScreenShotFragment.isOpen && screenShotFragment == null && isForeground) {
			startPlayer();
			ScreenShotFragment.isOpen = false;
		}
		// Cleared in every case so a stale flag cannot resume later.
		ScreenShotFragment.isOpen = false;

		// Applies the app's chosen language again.
		LanguageUtil.setLanguage(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		ALog.d("VideoDetailsActiv-onPause-01-time->"+System.currentTimeMillis());
        // Prepares while paused wait instead of playing.
        showResume = false;

		isResume = false;

		// Stops rotation readings while in the background.
		cancelSensorlistening();

        pausePlayer();

		ALog.d("VideoDetailsActiv-onPause-99-time->"+System.currentTimeMillis());
	}

	/**
	 * Pauses without releasing, so resuming keeps the position. Errors are only logged.
	 */
	private void pausePlayer() {
		try {
			if (mPlayer != null) {
				mPlayer.setPlayWhenReady(false);
				mPlayer.getPlaybackState();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resumes playback when a player exists; errors are only logged.
	 */
	private void startPlayer() {
		try {
			if (mPlayer != null) {
				mPlayer.setPlayWhenReady(true);
				mPlayer.getPlaybackState();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ALog.d("VideoDetailsActiv-onConfigurationChanged-newConfig.orientation->"+newConfig.orientation);
		MLogUtil.d("mtest", "onConfigurationChanged");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		ALog.d("200722w-VideoDetailsActiv-onActivityResult-requestCode->"+requestCode);

		// Any returning result allows one more login-mismatch reload.
		UserLogonState_notSame_check = true;
		// Request 10 is the captcha screen; an OK result retries playback and the subscribe check.
		if (requestCode == 10 && resultCode == RESULT_OK) {
			ALog.d("200722w-VideoDetailsActiv-onActivityResult-RECAPTCHA_REQUEST->");
			dealReCaptchaAgainRequest();
		} else if (requestCode == 274) {
			// Request 274 with result 1 refreshes after login; an OK result for it shows
			// authorisation failed.
			if (resultCode == 1) {
				ALog.d("200722w-VideoDetailsActiv-onActivityResult-LOGIN_REQUEST_CODE->");
				deal_LOGIN_REQUEST_CODE();
			} else if (resultCode == RESULT_OK) {
				ToastUtil.show(BaseApp.getContext(), ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.authorize_fail));
			}
		}
	}

	/**
	 * After login: re-initialises LoginUtils, enables the button, and flags the web view so its
	 * next subscribe read reports true while logged in. It then reloads and loads the page and
	 * queues a check.
	 */
	private void deal_LOGIN_REQUEST_CODE() {
		go_LOGIN_mark = false;

		LoginUtils.getInstance().init();

		SubscribeButtonPause = false;

		// With this flag, EvaluateWebView answers the aria-pressed read itself while LoginUtils
		// reports a login.
		if (mWebView != null) {
			mWebView.thisTimeLoginMark = true;
			mWebView.reload();
		}

		if (mWebView != null) {
			mWebView.loadUrl(curVideoPlayPage);
		}
		// Sets the check step for the page load started above.
		checkSubscribeState(curVideoPlayPage, SubscribeTaskType.check);
	}
	/**
	 * Turns on orientation readings unless a portrait local file is playing or a listener already
	 * exists. Readings within 10 degrees of 0, 90, 180 or 270 are snapped to that value and others
	 * are ignored, so 85 gives 90 and 45 is ignored.
	 */
	private void registerSensorlistening() {
		ALog.i("201202c-VideoDetailsActiv-registerSensorlistening-LocalVideoPlayMark:"+ LocalVideoPlayMark +"-HopeLandscapeMark:"+HopeLandscapeMark);
		if (LocalVideoPlayMark && !HopeLandscapeMark) {
			return;
		}

		if (mOrientationListener != null) {
			return;
		}
		mOrientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
			@Override
			public void onOrientationChanged(int orientation) {
				ALog.v("201202c-VideoDetailsActiv-dealSensorlistening-Orientation changed to " + orientation);
				// Readings taken while the device lies flat report unknown and are skipped.
				if (orientation == ORIENTATION_UNKNOWN) {
					return;
				}
				// A reading that arrives after cancelSensorlistening finds null here and is
				// dropped.
				if (mOrientationListener == null) {
					return;
				}
				int dest = 0;
				// Snaps to a side only inside a 20-degree window. Readings between windows change
				// nothing, which avoids flapping near 45 degrees.
				if (orientation > 350 || orientation < 10) {
					dest = 0;
				} else if (orientation > 80 && orientation < 100) {
					dest = 90;
				} else if (orientation > 170 && orientation < 190) {
					dest = 180;
				} else if (orientation > 260 && orientation < 280) {
					dest = 270;
				} else {
					return;
				}
				dealSensorRotate(dest);
				ALog.i("201202c-VideoDetailsActiv-dealSensorlistening-onOrientationChanged:"+dest);
			}
		};
		// Devices without a usable sensor get a disabled listener, which onPause still cancels.
		if (mOrientationListener.canDetectOrientation()) {
			ALog.v("201202c-VideoDetailsActiv-dealSensorlistening-Can detect orientation");
			mOrientationListener.enable();
		} else {
			ALog.v("201202c-VideoDetailsActiv-dealSensorlistening-Cannot detect orientation");
			mOrientationListener.disable();
		}
	}

	/**
	 * Disables and drops the listener; a null listener throws inside the try and is only logged.
	 */
	private void cancelSensorlistening() {
		try {
			mOrientationListener.disable();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mOrientationListener = null;
	}

	/**
	 * Treats the screen as locked when the player lock is on or system auto-rotate is off. For
	 * remote play, turning sideways from a known upright position enters full screen, and turning
	 * upright from known landscape leaves it. Local play is always full screen and switches
	 * orientation through dealOrientation. landscape_mark records the side either way.
	 */
	private void dealSensorRotate(int dest) {
		boolean lock = false;
		int ar = -3;
		if (mPlayerView != null) {
			lock = mPlayerView.isLock();
			// Value 0 means the system auto-rotate setting is off.
			ar = Settings.System.getInt(mPlayerView.getContext().getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, 0);
			// system auto-rotate off counts as locked
			if (ar == 0) lock = true;
		}
		switch (dest) {
			case 0:
			case 180:
				ALog.i("201202c-VideoDetailsActiv-dealSensorRotate-portrait-LocalVideoPlayMark:"+ LocalVideoPlayMark +"-full_mark:"+full_mark+"-landscape_mark:"+landscape_mark+"-lock:"+lock+"-ar:"+ar);

				if (!lock) {
					if (LocalVideoPlayMark) {
						if (full_mark && landscape_mark != null && landscape_mark) {
							dealOrientation(false);
							FlurryUtil.logEvent("dl_gravity", "type", "vertical");
						}
					} else {
						if (full_mark && landscape_mark != null && landscape_mark) {
							exitFull();
							FlurryUtil.logEvent("dl_gravity", "type", "vertical");
						}
					}
				}
				// Recorded even when locked, so unlocking does not act on an old side.
				landscape_mark = false;
				break;
			case 90:
			case 270:
				ALog.i("201202c-VideoDetailsActiv-dealSensorRotate-landscape-LocalVideoPlayMark:"+ LocalVideoPlayMark +"-full_mark:"+full_mark+"-landscape_mark:"+landscape_mark+"-lock:"+lock);

				if (!lock) {
					if (LocalVideoPlayMark) {
						if (full_mark && landscape_mark != null && !landscape_mark) {
							dealOrientation(true);
							FlurryUtil.logEvent("dl_gravity", "type", "horizontal");
						}
					} else {
						if (!full_mark && landscape_mark != null && !landscape_mark) {
							toFull(false);
							FlurryUtil.logEvent("dl_gravity", "type", "horizontal");
						}
					}
				}
				// Set after the check, so the first reading only records the side.
				landscape_mark = true;
				break;
			default:
				ALog.e("201202c-VideoDetailsActiv-dealSensorRotate-error-onOrientationChanged:"+dest);
				break;
		}
	}

	/**
	 * Caches the notch check in MainActivity's static field. On notched screens with a known
	 * status bar height, the root loses its padding and turns white.
	 */
	private void dealNotchByExitFull() {
		if (com.download.ytb.start.MainActivity.hasNotchInScreen == null) {
			try {
				com.download.ytb.start.MainActivity.hasNotchInScreen = Tools.hasNotchInScreen(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The padding only changes when the status bar height is known.
		if (com.download.ytb.start.MainActivity.hasNotchInScreen != null && com.download.ytb.start.MainActivity.hasNotchInScreen) {
			if (com.download.ytb.start.MainActivity.StatusBarHeight > 0) {
				rootViewFL.setPadding(0, 0, 0, 0);
				rootViewFL.setBackgroundColor(0xFFFFFFFF);
			}
		}
	}

	/**
	 * Back key: a screenshot preview closes first. Then local or portrait play closes the screen.
	 * Otherwise full screen is left, unless the controls are locked.
	 */
	private void dealBack() {
		if (screenShotFragment != null && !screenShotFragment.isRemoving()) {
			screenShotFragment.dismiss();
		} else if (LocalVideoPlayMark || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			FlurryUtil.logEvent("DL_FLOW_EXIT", "type", "system");
			finish();
		} else if (mPlayerView != null && !mPlayerView.isLock()) {
			exitFull();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * While overlay permission is missing and asking is allowed, the 5th, 15th and 25th successful
	 * plays turn the first finish into the float permission dialog. The next finish closes the
	 * screen.
	 */
	@Override
	public void finish() {
		ALog.d("200729w-VideoDetailsActiv-finish->");

		// The permission check uses the application context, so it does not depend on this
		// screen's state.
		boolean needForceShowFloatDialog = !SettingsCompat.canDrawOverlays(BaseApp.getContext())
				&& !MMKVUtils.getBoolean("mmkv_key_never_ask_for_float_permission", false) ? true : false;
		if (needForceShowFloatDialog && !hasForceShowFloatDialog) {
			int playAllCount = MMKVUtils.getInt("mmkv_key_video_detail_play_count", 0);
			// Counts other than these close the screen normally.
			if (playAllCount == 5 || playAllCount == 15 || playAllCount == 25) {
				showFloatPermissionDialog(true);
				if (mPlayerView != null) {
					mPlayerView.showOrHideIvFloatBadge(false);
				}
				hasForceShowFloatDialog = true;
				return;
			}
		}

		// Reached on any call that does not show the dialog.
		super.finish();
	}

	@Override
	public void scrollToFinishActivity() {
		super.scrollToFinishActivity();

		// Logs a slide exit after the base class finishes the screen.
		FlurryUtil.logEvent("DL_FLOW_EXIT", "type", "slide");
	}

	/**
	 * Consumes the back key on press, so the system back handling does not run. onKeyUp handles it
	 * through dealBack.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				return true;
			default:
				break;
		}

		return super.onKeyDown(keyCode, event);
	}

    /**
     * On notched screens, pads the status-bar side with black in landscape: left for ROTATION_90,
     * right for ROTATION_270. Upright it removes the padding and turns white. It checks on every
     * measure.
     */
    public static class NotchFrameLayout extends FrameLayout{
        public NotchFrameLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Padding is set before measuring, so children measure inside it.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if(com.download.ytb.start.MainActivity.hasNotchInScreen == null){
                try {
                    com.download.ytb.start.MainActivity.hasNotchInScreen = Tools.hasNotchInScreen(((Activity)getContext()));
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            if(com.download.ytb.start.MainActivity.hasNotchInScreen != null && com.download.ytb.start.MainActivity.hasNotchInScreen && com.download.ytb.start.MainActivity.StatusBarHeight > 0){
                int width_will = MeasureSpec.getSize(widthMeasureSpec);
                int height_will = MeasureSpec.getSize(heightMeasureSpec);
                final int hRotation = Tools.getScreenRotationAngle(getContext());
                ALog.i("VideoDetailsActiv-NotchFrameLayout-onLayout-width_will->" + width_will + "-height_will->" + height_will
                        + "-hRotation->" + hRotation + "-MainActivity.StatusBarHeight->" + com.download.ytb.start.MainActivity.StatusBarHeight
                        + "-MainActivity.hasNotchInScreen->" + com.download.ytb.start.MainActivity.hasNotchInScreen);
                if(hRotation == Surface.ROTATION_90){
                    setBackgroundColor(0xFF000000);
                    setPadding(com.download.ytb.start.MainActivity.StatusBarHeight,0,0,0);
                } else if(hRotation == Surface.ROTATION_270){
                    setBackgroundColor(0xFF000000);
                    setPadding(0,0,com.download.ytb.start.MainActivity.StatusBarHeight,0);
                } else {
                    setPadding(0,0,0,0);
                    setBackgroundColor(0xFFFFFFFF);
                }
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);

        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
        }
    }

    /**
     * Rows: position 0 is the head, the last position is the footer, and related videos sit
     * between them at list index position minus 1. With no data there are only the head and the
     * footer.
     */
    class MAdapter extends RecyclerView.Adapter<MViewHolder> {
        private Context context;

        public int select_index = -1;

        private LayoutInflater mInflater;

        /**
         * Builds and tints every download icon once for the whole list, so bind calls reuse them.
         */
        public MAdapter(Context context) {
            super();
            this.context = context;
            mInflater = LayoutInflater.from(this.context);

            down_svg_head_white_init = Tools.getDrawableByNew(context, browser.privatebrowser.webbrowser.videodownloader.R.drawable.svg_icon_download_all);
            down_svg_head_white_init.setTint(0xffffffff);
            down_svg_head_white_init.setBounds(0, 0, dp_24, dp_24);

            down_svg_head_blue_ing = Tools.getDrawableByNew(context, browser.privatebrowser.webbrowser.videodownloader.R.drawable.svg_icon_download_all);
            down_svg_head_blue_ing.setTint(0xff304FFE);
            down_svg_head_blue_ing.setBounds(0, 0, dp_24, dp_24);

            down_svg_head_blue_merging = (AnimationDrawable) Tools.getDrawableByNew(context, com.syrenor.videoplayer.R.drawable.progress_loading_anim);
            down_svg_head_blue_merging.setTint(0xff304FFE);
            down_svg_head_blue_merging.setBounds(0, 0, dp_24, dp_24);

            down_svg_head_blue_finish = Tools.getDrawableByNew(context, com.syrenor.videoplayer.R.drawable.svg_icon_done);
            down_svg_head_blue_finish.setTint(0xff304FFE);
            down_svg_head_blue_finish.setBounds(0, 0, dp_24, dp_24);


            down_svg_item_red_ing = Tools.getDrawableByNew(context, browser.privatebrowser.webbrowser.videodownloader.R.drawable.svg_icon_download_all);
            down_svg_item_red_ing.setTint(0xffff0000);
            down_svg_item_red_ing.setBounds(0, 0, dp_18, dp_18);

            down_svg_item_red_merging = (AnimationDrawable) Tools.getDrawableByNew(context, com.syrenor.videoplayer.R.drawable.progress_loading_anim);
            down_svg_item_red_merging.setTint(0xffff0000);
            down_svg_item_red_merging.setBounds(0, 0, dp_18, dp_18);

            down_svg_item_white_init = Tools.getDrawableByNew(context, browser.privatebrowser.webbrowser.videodownloader.R.drawable.svg_icon_download_all);
            down_svg_item_white_init.setTint(0xffffffff);
            down_svg_item_white_init.setBounds(0, 0, dp_18, dp_18);

            down_svg_item_red_finish = Tools.getDrawableByNew(context, com.syrenor.videoplayer.R.drawable.svg_icon_done);
            down_svg_item_red_finish.setTint(0xffff0000);
            down_svg_item_red_finish.setBounds(0, 0, dp_18, dp_18);

        }

        /**
         * With only head and footer, position 0 is the head and position 1 the footer.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 1;
            } else if (position == getItemCount() - 1) {
                return 2;
            } else {
                return 3;
            }
        }

        /**
         * Counts the head and footer rows along with the related videos.
         */
        @Override
        public int getItemCount() {
            if (mYtbOutData == null) {
                return 2;
            } else {
                return mYtbOutData.mVideoDetailsList.size() + 2;
            }
        }

        /**
         * Loads the high-quality thumbnail with a placeholder; failures are only logged.
         */
        private void setPic(VideoDetails videoDetails, ImageView imageView) {
            String path_url_medium = videoDetails.url_medium;
            String path_url_high = videoDetails.url_high;
            String path_url_final = path_url_high;
            Glide.with(context)
                    .load(path_url_final)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            ALog.i("wjw02","CurveFragment-setPic-onResourceReady\n" +
                                    "-path_url_final->" + path_url_final + "\n" +
                                    "-GlideException->" + e);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .placeholder(com.syrenor.videoplayer.R.drawable.rect_bg)
                    .into(imageView);
        }

        /**
         * Stores the position, then binds by type: the footer shows the end text or the spinner,
         * the head shows the current video, and other rows show a related video.
         */
        @Override
        public void onBindViewHolder(MViewHolder holder, int position) {
            holder.position = position;
            if (getItemViewType(position) == 2) {
                if (allDataMark) {
                    holder.RefreshProgress.setVisibility(View.GONE);
                    holder.EndFooter.setVisibility(View.VISIBLE);
                    holder.Load_or_Hint.setText(Tools.readStrById(YtbApplication.getContext(), com.syrenor.videoplayer.R.string.no_more_data));
                } else {
                    holder.RefreshProgress.setVisibility(View.VISIBLE);
                    holder.EndFooter.setVisibility(View.GONE);
                }
                return;
            }

            if (getItemViewType(position) == 1) {
                setListHeadData(holder);
                return;
            }

            // Checks the index before reading, so a row bound during a list change does nothing.
            if (mYtbOutData != null && mYtbOutData.mVideoDetailsList != null && position - 1 >= 0 && position - 1 < mYtbOutData.mVideoDetailsList.size() && position > 0) {
                VideoDetails videoDetails = mYtbOutData.mVideoDetailsList.get(position - 1);
                setPic(videoDetails, holder.preImage);
                holder.title.setText(videoDetails.title);
                holder.during.setText(videoDetails.getDuring_str() + "");
                holder.watch_num.setText(videoDetails.getViewCount_str() + "");
                holder.parentView.setTag(videoDetails);

                holder.downOutItem.setTag(videoDetails);
                check_list_down_state(holder,videoDetails,holder.downOutItem,"onBindViewHolder",position);

            }
        }

        /**
         * A DownLoadUpdate payload redraws only the download button of the head or a row. Any
         * other payload leads to a full bind.
         */
        @Override
        public void onBindViewHolder(MViewHolder holder, int position, List<Object> payloads) {
            ALog.d("VideoDetailsActiv-onBindViewHolder-payloads->" + payloads + "-payloads.isEmpty()->" + payloads.isEmpty());
            if(!payloads.isEmpty()){
                ALog.d("VideoDetailsActiv-onBindViewHolder-payloads.size()->" + payloads.size());
                boolean DownLoadUpdate_V = false;
                for(Object obj : payloads){
                    if(obj instanceof Integer && (int) obj == DownLoadUpdate){
                        DownLoadUpdate_V = true;
                        break;
                    }
                }
                if(DownLoadUpdate_V){
                    if(getItemViewType(position) == 1){
                        check_head_down_state(holder,holder.downloadOut_head);
                    } else if (getItemViewType(position) == 3) {
                        if (mYtbOutData != null && mYtbOutData.mVideoDetailsList != null && position - 1 >= 0 && position - 1 < mYtbOutData.mVideoDetailsList.size() && position > 0) {
                            VideoDetails videoDetails = mYtbOutData.mVideoDetailsList.get(position - 1);
                            check_list_down_state(holder,videoDetails,holder.downOutItem,"payloads",position);
                        }
                    }
                    return;
                }
            }
            super.onBindViewHolder(holder, position, payloads);
        }

        /**
         * Returns the related item at an adapter position, or null for the head, the footer or out
         * of range.
         */
        public VideoDetails getVideoDetailsByIndex(int position){
            VideoDetails ret = null;
            if (mYtbOutData != null && mYtbOutData.mVideoDetailsList != null && position - 1 >= 0 && position - 1 < mYtbOutData.mVideoDetailsList.size() && position > 0) {
                try {
                    ret = mYtbOutData.mVideoDetailsList.get(position - 1);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            return ret;
        }

        /**
         * Applies SqContent items, refreshes every row, and once per video with data runs a
         * pre-analysis of the visible rows after the next layout.
         */
        public void notifySelfDataSetChanged() {
            insertSqContent();
            notifyDataSetChanged();
            if(mYtbOutData != null
                    && mYtbOutData.mVideoDetailsList != null
                    && mYtbOutData.mVideoDetailsList.size() > 0 && adapter_notify_here_first){
                // Cleared before scheduling, so notifies that follow do not queue more listeners.
                adapter_notify_here_first = false;
                if(mRecyclerView != null){
                    // The listener removes itself on the first layout, so pre-analysis runs once
                    // with real row positions.
                    mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            try {
                                mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                preAnalysisVideoUrl(mRecyclerView);
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }

            }
        }

        /**
         * Replaces items from index 0 onward with SqContent items. Extras beyond the list's length
         * throw and are skipped, so the list keeps its length.
         */
        private void insertSqContent(){
            if(!isSqContent)return;
            if(mYtbOutData == null
                    || mYtbOutData.mVideoDetailsList == null
                    || mYtbOutData.mVideoDetailsList.isEmpty()){
                return;
            }
            SqContentManager sqContentManager = SqContentManager.getInstance();
            List<VideoDetails> sqContents= sqContentManager.getSqContents();
            if(sqContents == null || sqContents.isEmpty()){
                return;
            }
            // Each failed set is ignored on its own.
            for(int i = 0; i < sqContents.size(); i++){
                try {
                    mYtbOutData.mVideoDetailsList.set(i,sqContents.get(i));
                } catch (Exception e){
                }
            }
        }

        /**
         * View type 1 builds the head, 3 a related row, and anything else the footer.
         */
        @Override
        public MViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View layout = null;
            if (viewType == 3) {
                layout = mInflater.inflate(browser.privatebrowser.webbrowser.videodownloader.R.layout.activ_video_details_list_item, parent, false);
            } else if (viewType == 1) {
                layout = mInflater.inflate(browser.privatebrowser.webbrowser.videodownloader.R.layout.activ_video_details_item_head, parent, false);
            } else {
                layout = mInflater.inflate(browser.privatebrowser.webbrowser.videodownloader.R.layout.common_list_foot_refresh_new, parent, false);
            }

            // Clears the layout's background on every row type.
            layout.setBackground(null);

            MViewHolder viewHolder = new MViewHolder(layout, viewType);
            return viewHolder;
        }

    }

    /**
     * Back is handled on key release, which onKeyDown leaves free by consuming the press.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dealBack();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Shows the resolution error dialog on its own; the head wires it only where Tools.isMyPhone
     * is true.
     */
    private void test_a() {
        AffirmDialogF dialog = new AffirmDialogF();
        dialog.setTitleText(Tools.readStrById(YtbApplication.getContext(), com.syrenor.videoplayer.R.string.video_resolution_error_title));
        dialog.setConfirmText(Tools.readStrById(YtbApplication.getContext(), com.syrenor.videoplayer.R.string.ensure));
        dialog.setContentText(Tools.readStrById(YtbApplication.getContext(), com.syrenor.videoplayer.R.string.video_resolution_error_hint));
        dialog.setOnConfirmClickListener(() -> open_resolution());
        dialog.show(getSupportFragmentManager(), "MainActivity");
    }

    /**
     * Runs on the UI handler after the captcha: enables the button, plays the current id again
     * with cur_play_url in the cover slot, and rechecks the subscribe state.
     */
    private void dealReCaptchaAgainRequest() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                SubscribeButtonPause = false;
                PlayVideo(videoId, cur_play_url);
                checkSubscribeState(curVideoPlayPage, SubscribeTaskType.check);
            }
        });
    }

    /**
     * Compact count. 0 to 999 is shown as is; 1000 to 9999 gets one decimal in thousands, dropped
     * when it is zero (1250 gives 1.2K, 2000 gives 2K). Up to 999999 shows whole thousands (12500
     * gives 12K). Above that it shows one decimal in millions (3450000 gives 3.4M). A negative
     * count takes the second branch.
     */
    private String formatLikeAndUnlikeCount(long count) {
        String ret;
        if (0L <= count && count <= 999L) {
            ret = String.valueOf(count);
        } else if (count <= 9999L) {
            // one decimal place in thousands, dropped when it is zero
            String hundreds = String.valueOf(count / 100L);
            // The last digit of count/100 is the tenths of a thousand; for 1250 it is 2 from "12".
            if (hundreds.substring(hundreds.length() - 1).equals("0")) {
                ret = count / 1000L + "K";
            } else {
                StringBuffer buffer = new StringBuffer(hundreds);
                buffer.insert(hundreds.length(), "K");
                buffer.insert(hundreds.length() - 1, ".");
                ret = buffer.toString();
            }
        } else if (count <= 999999L) {
            // No decimal here, so 999999 shows as 999K.
            ret = count / 1000L + "K";
        } else {
            // one decimal place in millions, dropped when it is zero
            String hundredThousands = String.valueOf(count / 100000L);
            if (hundredThousands.substring(hundredThousands.length() - 1).equals("0")) {
                ret = count / 1000000L + "M";
            } else {
                StringBuffer buffer = new StringBuffer(hundredThousands);
                buffer.insert(hundredThousands.length(), "M");
                buffer.insert(hundredThousands.length() - 1, ".");
                ret = buffer.toString();
            }
        }
        return ret;
    }

    /**
     * Starts the 30 s finish timer from what is left, replacing any running one. Once it has
     * finished, millisInFuture is 0 and nothing starts.
     */
    private void dealReportVideoPlayFinish() {
        CountDownTimer playDurationTimer = this.playDurationTimer;
        if (playDurationTimer != null) {
            playDurationTimer.cancel();
        }
        if (millisInFuture <= 0L) {
            return;
        }
        // Each tick stores the time left, so a later restart resumes from there.
        this.playDurationTimer = new CountDownTimer(millisInFuture, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                millisInFuture = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                millisInFuture = 0L;
                if (TextUtils.isEmpty(statusTag)) {
                    FlurryUtil.logEvent("dl_flow_video_play_finish", "type", from);
                } else {
                    Map<String, String> map = new HashMap<>();
                    map.put("type", from);
                    map.put("lable", statusTag);
                    FlurryUtil.logEvent("dl_flow_video_play_finish", map);
                }
            }
        }.start();
    }

    /**
     * Starts a timer as long as curVideoDuration that adds one to the counter each second,
     * replacing any running one.
     */
    private void dealReportVideoPlayerDuration() {
        CountDownTimer playAllDurationTimer = this.playAllDurationTimer;
        if (playAllDurationTimer != null) {
            playAllDurationTimer.cancel();
        }
        // A duration of 0 or less means it counts no seconds.
        this.playAllDurationTimer = new CountDownTimer(curVideoDuration, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                millisVideoDuration = millisVideoDuration + 1L;
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    private void requestRelatedVideoList(String videoPage) {
    }

    private void resumePlayer() {
    }

    @Override
    public FloatingWindowControl getFloatingWindowControl() {
        return null;
    }

    @Override
    public boolean isFloatingWindow() {
        return false;
    }

    @Override
    public void onClick(View view) {
    }

    public void onEndRePlayClick(View view) {
    }

    @Override
    public void onFloatingWindowEnd() {
    }

    @Override
    public boolean onFloatingWindowStartMove(float downX, float downY, float moveX, float moveY) {
        return false;
    }

    @Override
    public void setFloatingCloseOnClickListener(ImageView closeView) {
    }

    /**
     * Returning false keeps buildRenderersFactory at mode off.
     */
    public boolean useExtensionRenderers() {
        return false;
    }




    /**
     * One holder class serves all three row types; the fields of the other types stay null.
     */
    class MViewHolder extends RecyclerView.ViewHolder{

        View parentView;

        //head
        TextView title_head;
        TextView watch_num_head;
        TextView share_head;
        TextView new_download_head;
        ViewGroup downloadOut_head;
        LottieAnimationView detailsDownloadGuide;
        ViewGroup shareOut_head;
        public DownLoadState curDowningState = DownLoadState.ready;
        ImageView headImage_head;
        TextView name_head;
        TextView subscriber_num_head;
        TextView subscriber_button_head;
        ImageView expand_head;
        Switch autoPlaySwitch;
        //ItemView
        ImageView preImage;
        TextView title;
        TextView watch_num;
        TextView during;
        int position;
        LottieAnimationView down;
        ViewGroup downOutItem;

        //footView
        int type;
        View RefreshProgress;
        View EndFooter;
        LinearLayout feedback;
        TextView Load_or_Hint;

        public MViewHolder(View itemView,int type) {
            super(itemView);
            this.type = type;
            this.parentView = itemView;

            // The footer gets zero height and no margins or padding.
            if (type == 2){
                RefreshProgress = parentView.findViewById(com.download.ytb.start.R.id.RefreshProgress);
                EndFooter =  parentView.findViewById(com.download.ytb.start.R.id.EndFooter);
                feedback =  parentView.findViewById(com.download.ytb.start.R.id.feedback);
                Load_or_Hint =  parentView.findViewById(com.download.ytb.start.R.id.title_tv);

                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,0
                );
                layoutParams.setMargins(0,0,0,0);
                parentView.setLayoutParams(layoutParams);
                parentView.setPadding(0,0,0,0);

            }else if (type == 1) {//head

                // The head holder finds its views and draws once during construction.
                initListHeadData(this);

            } else {//item
                preImage = (ImageView) itemView.findViewById(com.download.ytb.start.R.id.preImage);
                title = (TextView) itemView.findViewById(com.common.unit.R.id.title);
                watch_num = (TextView) itemView.findViewById(com.download.ytb.start.R.id.watch_num);
                during = (TextView) itemView.findViewById(com.download.ytb.start.R.id.during);
                // The duration label's right margin lines it up with the thumbnail's right edge, 5
                // dp inward.
                during.setBackground(Tools.getCornerDrawable(-1979711488,dp_2));

                int[] screenSize = Tools.getScreenSize(VideoDetailsActiv.this);
                try{
                    float dp_a = (
                            ((FrameLayout.LayoutParams) preImage.getLayoutParams()).leftMargin +
                                    ((FrameLayout.LayoutParams) preImage.getLayoutParams()).width
                            );

                    ((FrameLayout.LayoutParams) during.getLayoutParams()).rightMargin = (int) (screenSize[0] - (dp_a-dp_5));
                }catch (Exception e){
                    e.printStackTrace();
                }

                // The click listener reads the row's details from the tag set in bind.
                itemView.setOnClickListener(skipVideoPlayListener);
                down = (LottieAnimationView) itemView.findViewById(com.download.ytb.start.R.id.down);
                downOutItem = (ViewGroup) itemView.findViewById(com.download.ytb.start.R.id.down_layout_out);
                downOutItem.setOnClickListener(listDownOnClickListener);

                TextView new_download = downOutItem.findViewById(com.download.ytb.start.R.id.new_download);
                new_download.setCompoundDrawablePadding(dp_8);
                // Draws the default button at once; index -4 matches no row.
                check_list_down_state(this,
                        null, downOutItem, "init", -4);

                // A stored setting can hide every row's download button.
                if (MMKVUtils.getBoolean("mmkv_key_need_show_download_button", true)){
                    downOutItem.setVisibility(View.VISIBLE);
                }else {
                    downOutItem.setVisibility(View.GONE);
                }

            }
        }//ViewHolder


        /**
         * Runs from the constructor: finds the head views, wires the guide and buttons, then draws
         * once with the current data.
         */
        private void initListHeadData(MViewHolder viewHolder) {

            expand_head = (ImageView) parentView.findViewById(com.download.ytb.start.R.id.expand);
            autoPlaySwitch = (Switch) parentView.findViewById(com.download.ytb.start.R.id.switch_auto_play);
            title_head = (TextView) parentView.findViewById(com.common.unit.R.id.title);
            watch_num_head = (TextView) parentView.findViewById(com.download.ytb.start.R.id.watch_num);
            share_head = (TextView) parentView.findViewById(com.download.ytb.start.R.id.share);
            shareOut_head = (ViewGroup) parentView.findViewById(com.download.ytb.start.R.id.share_layout_out);

            name_head = (TextView) parentView.findViewById(com.download.ytb.start.R.id.name);
            subscriber_num_head = (TextView) parentView.findViewById(com.download.ytb.start.R.id.subscriber_num);
            new_download_head = (TextView) parentView.findViewById(com.download.ytb.start.R.id.new_download);

            headImage_head = (ImageView) parentView.findViewById(com.download.ytb.start.R.id.head);

            subscriber_button_head = (TextView) parentView.findViewById(com.download.ytb.start.R.id.subscriber_button);
            // Starts dimmed; setListHeadData raises it once a subscribe state is known.
            subscriber_button_head.setAlpha(0.4f);
            subscriber_button_head.setBackground(Tools.getCornerDrawable(523259902,dp_4));

            downloadOut_head = (ViewGroup) parentView.findViewById(com.download.ytb.start.R.id.down_layout_out);

            detailsDownloadGuide = (LottieAnimationView) parentView.findViewById(com.download.ytb.start.R.id.details_download_guide);
            // When download buttons are off, the head button is hidden and the guide gets no
            // listener.
            if (MMKVUtils.getBoolean("mmkv_key_need_show_download_button", true)){
                showLottieDownload(downloadOut_head,detailsDownloadGuide);

                detailsDownloadGuide.setOnClickListener(view -> {
                    // Ignores quick repeat taps and taps while dimmed.
                    if (!ClickHelper.getInstance().clickable()){
                        return;
                    }
                    if (view.getAlpha() < 1.0){
                        return;
                    }

                    // The first tap shows the real button and turns the guide off for good.
                    if (MMKVUtils.getBoolean("mmkv_key_download_details_guide", true)){

                        downloadOut_head.setVisibility(View.VISIBLE);
                        hideLottieDownload(detailsDownloadGuide);
                    }

                    //检查权限
                    PermissionUtils.getInstance().checkExternalStoragePermission(VideoDetailsActiv.this, new PermissionUtils.PermissionResult() {
                        @Override
                        public void onGranted() {
                            deal_down_do();
                        }
                        @Override
                        public void onDenied() {
                        }

                    }, Tools.readStrById(YtbApplication.getContext(), org.pridevex.libretorrent.R.string.download_request));

                });
            }else {
                downloadOut_head.setVisibility(View.GONE);
            }


            // Only on devices where Tools.isMyPhone is true, the play-next hint opens the test
            // dialog.
            if (Tools.isMyPhone()){
                View play_next_view = parentView.findViewById(com.download.ytb.start.R.id.play_next_hint);
                play_next_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        test_a();
                    }
                });
            }


            subscriber_button_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Alpha below 1 means the state is paused or not known, so the tap is ignored.
                    if (v.getAlpha() >= 1.0f){
                        dealSubscriberOnclick();
                    }
                }
            });


            // 设置开关状态改变监听器
            autoPlaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    ALog.d("VideoDetailsActiv-onCheckedChanged-isChecked->"+isChecked);
                    // Saves the switch at once so the next launch uses it.
                    autoPlay_mark = isChecked;

                    saveAutoPlayStateToSp(autoPlay_mark);
                }
            });

            expand_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deal_expand(v);
                }
            });


            Drawable drawableShare = ContextCompat.getDrawable(BaseApp.getContext(), browser.privatebrowser.webbrowser.videodownloader.R.drawable.svg_icon_share);
            share_head.setCompoundDrawablePadding(dp_8);
            drawableShare.setBounds(0, 0, dp_24, dp_24);
            drawableShare.setTint(-13611010);
            share_head.setCompoundDrawables(drawableShare, null, null, null);
            // Share starts dimmed and unclickable until initUpAndDownCount enables it.
            shareOut_head.setBackground(Tools.getCornerDrawable(3166206,dp_4, dp_1,-13611010));
            shareOut_head.setTag(false);
            shareOut_head.setClickable(false);
            shareOut_head.setAlpha(0.5f);


            new_download_head.setCompoundDrawablePadding(dp_8);
            downloadOut_head.setBackground(Tools.getCornerDrawable(3166206,dp_4,dp_1,-13611010));
            downloadOut_head.setAlpha(0.5f);
            // Taps are ignored while the button is dimmed, which happens until download info is
            // complete or during a live stream.
            downloadOut_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!ClickHelper.getInstance().clickable()){
                        return;
                    }

                    if (v.getAlpha() < 1.0){
                        return;
                    }

                    PermissionUtils.getInstance().checkExternalStoragePermission(VideoDetailsActiv.this, new PermissionUtils.PermissionResult() {
                        @Override
                        public void onGranted() {
                            deal_down_do();
                        }
                        @Override
                        public void onDenied() {
                        }

                    }, Tools.readStrById(YtbApplication.getContext(), org.pridevex.libretorrent.R.string.download_request));

                }
            });




            // The first draw uses the holder's ready state, so the button is always painted.
            check_head_down_state_do(viewHolder,downloadOut_head);
            setListHeadData(MViewHolder.this);
        }


        /**
         * Toggles the title between one line and full height, then refreshes so setListHeadData
         * applies the look. It does nothing without a title.
         */
        private void deal_expand(View v){
            ALog.d("VideoDetailsActiv-deal_expand-01->");
            if (curVideoDetails != null && curVideoDetails.title != null && !curVideoDetails.title.equals("")){
                if (title_head != null && title_head.getLayoutParams() != null){

                    // The current height tells which way to toggle.
                    if (title_head.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT){
                        title_head.getLayoutParams().height = Tools.dip2px(VideoDetailsActiv.this,20);
                        title_expand_show = false;
                    }else {
                        title_head.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        title_expand_show = true;
                    }

                    mAdapter.notifySelfDataSetChanged();
                }
            }
        }

        /**
         * 当前视频下载: the streams the analysis found open in the download picker; before the
         * analysis brought them, the list dialog reads them first.
         */
        final void deal_down_do(){
            // Needs a current video id; the list dialog is labelled with the current source.
            if (TextUtils.isEmpty(videoId)) {
                return;
            }
            if (mWebDownInfo != null) {
                Bundle bundle = new Bundle();
                bundle.putString("web_down_key", "Youtube");
                bundle.putString("web_down_url", YtbUtils.getVideoPlayPage(videoId));
                bundle.putString("down_src_url", YtbUtils.getVideoPlayPage(videoId));
                bundle.putSerializable("web_down_bean", mWebDownInfo);
                bundle.putString("down_from_key", "details");
                WebDownLoadDialog down = new WebDownLoadDialog(VideoDetailsActiv.this);
                down.setBundleParm(bundle);
                down.show();
            } else {
                ListDownDialogFragment listDownDialogFragment = new ListDownDialogFragment(from);
                Bundle bundle = new Bundle();
                bundle.putSerializable("videoId", videoId);
                listDownDialogFragment.setArguments(bundle);
                listDownDialogFragment.show(getSupportFragmentManager(), "VideoDetailsActiv");
            }
        }
    }


    /**
     * Web view that ignores touches and runs scripts through the handler given by
     * setAbandonHandler, held weakly. When that handler is gone or abandoned, scripts are dropped
     * without calling back.
     */
    public static class EvaluateWebView extends WebView {

        private String cur_url;

        public EvaluateWebView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // Returning false drops every touch, so the page cannot be used by hand.
            return false;
        }


        /**
         * Set after login so the next subscribe read answers true without the page.
         */
        private boolean thisTimeLoginMark = false;
        /**
         * A weak reference, so this view does not keep a replaced handler alive.
         */
        private WeakReference<AbandonHandler> uiHandlerWeak = new WeakReference<>(null);
        public void setAbandonHandler(AbandonHandler abandonHandler) {
            this.uiHandlerWeak = new WeakReference<>(abandonHandler);
        }
        @Override
        public void evaluateJavascript(final String script, final ValueCallback<String> callback) {
            evaluateJavascriptDelay(script,-1,callback);
        }



        public void evaluateJavascriptDelay(final String script, final long delay, final ValueCallback<String> callback) {

            // A missing or abandoned handler ends here, and the callback is never called.
            final AbandonHandler hAbandonHandler = uiHandlerWeak.get();
            if (hAbandonHandler == null || hAbandonHandler.isAbandon()){
                return;
            }

            // After a login, the aria-pressed read is answered with true, after the delay when
            // there is one, without touching the page.
            if (thisTimeLoginMark
                    && script != null
                    && script.contains("document.querySelector('ytm-subscribe-button-renderer .c3-material-button-button').getAttribute('aria-pressed')")
                    && LoginUtils.getInstance().isLogin()){
                if (delay > 0){

                    hAbandonHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            ALog.i(ALog.l?"":"200717s-VideoDetailsActiv-evaluateJavascriptDelay-01");
                            if (hAbandonHandler != null && !hAbandonHandler.isAbandon()){
                                callback.onReceiveValue("\"true\"");
                            }
                        }
                    },delay);

                }else {

                    ALog.i(ALog.l?"":"200717s-VideoDetailsActiv-evaluateJavascriptDelay-02");
                    callback.onReceiveValue("\"true\"");
                }


            }else if (hAbandonHandler != null){
                // Other scripts run on the handler after the delay, or are posted at once when the
                // delay is 0 or less. The delayed path checks for abandonment again.
                if (delay > 0 ){

                    hAbandonHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ALog.i(ALog.l?"":"200717s-VideoDetailsActiv-evaluateJavascriptDelay-03");
                            if (hAbandonHandler != null && !hAbandonHandler.isAbandon()){
                                EvaluateWebView.super.evaluateJavascript(script,callback);
                            }

                        }
                    },delay);

                }else {
                        hAbandonHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ALog.i(ALog.l?"":"200717s-VideoDetailsActiv-evaluateJavascriptDelay-04");
                                EvaluateWebView.super.evaluateJavascript(script,callback);
                            }
                        });
                }




            }
        }


        /**
         * Placeholder task scheduled by loadDataWithNullURL and removed by loadUrl.
         */
        private Runnable NullURL_Runnable = new Runnable() {
            @Override
            public void run() {
            }
        };
        public void loadDataWithNullURL() {

            AbandonHandler hAbandonHandler = uiHandlerWeak.get();
            if (hAbandonHandler != null){
                // Removes any earlier copy before scheduling it 1200 ms ahead.
                hAbandonHandler.removeCallbacks(NullURL_Runnable);
                hAbandonHandler.postDelayed(NullURL_Runnable,1200);
            }
        }



        public void reload() {
            super.reload();
        }
        /**
         * Last URL passed to loadUrl; checkSubscribeState compares it to decide between reload and
         * load.
         */
        public String get_cur_url(){
            return cur_url;
        }

        @Override
        public void loadUrl(String url) {
            // Records the URL and cancels a pending NullURL_Runnable before loading.
            cur_url = url;
            AbandonHandler hAbandonHandler = uiHandlerWeak.get();
            if (hAbandonHandler != null){
                hAbandonHandler.removeCallbacks(NullURL_Runnable);
            }
            super.loadUrl(url);
        }

    }
}
