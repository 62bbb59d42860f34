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

/**
 * 视频详情播放页
 */

public class VideoDetailsActiv extends SwipeBackActivity implements View.OnClickListener,
        PlayerHelper, PlayAnalysisHelper{
    //订阅任务类型
    public enum SubscribeTaskType {
        nothing, //空
        check, //检查
        subscribe, //订阅
        unsubscribe, //取消订阅
        cancel, //取消订阅任务
        reload, //重新更新订阅数据
    }

    /**
     * Static, so one value is shared by every instance of this activity and lives as long as the
     * class is loaded, not as long as any one page.
     */
    public static PlayAnalysisHelperToChangeData PlayAnalysisHelperToChangeData_first;

    /**
     * Static and starts as an empty string, so a new instance sees whatever value the previous
     * page last stored here.
     */
    public static String from = "";

    /**
     * Class-wide like the helper above: it is held separately from the per-instance
     * mAnalysisThread field, and opening a second page does not reset it.
     */
    public static AnalysisThread mAnalysisThread_first;

    /**
     * Private but static, so it is shared across instances and starts empty.
     */
    private static String statusTag = "";

    /**
     * A static handler shared by all instances. The per-instance uiHandler field is a separate
     * reference.
     */
    public static AbandonHandler uiHandler_first;

    /**
     * Read once, when the class is initialized, from the Running_Merge status id, and final
     * afterwards. Group status values can be compared against it without looking up the enum each
     * time.
     */
    public final static int groupStatus_Merge = DownloadItemData.Status.Running_Merge.INSTANCE.getId();

    /**
     * Evaluates to 13149275. It is neither final nor private, so any code can reassign it.
     */
    public static int DownLoadUpdate = 13149274 + 1;


    View test_arrow;

    PlayerView mPlayerView;

    private SimpleExoPlayer mPlayer;


    AnimationDrawable down_svg_head_blue_merging;

    VideoCutFragment videoCutFragment;
    private ScreenShotFragment screenShotFragment;
    private VideoListFragment moreListFragment;
    private VideoListFragment resolutionListFragment;
    private VideoListFragment subtitleListFragment;
    private VideoListFragment speedListFragment;
    private LoadingDialogFragment mLoadingDialogFragment;

    private boolean first_head_load_mark;


    private VideoDetails curVideoDetails;

    private List<String> curAudioResolutionList;
    private List<VideoResolution> curVideoResolutionList;

    private Bitmap curPlayCover;

    private long curVideoDuration;
    private String curVideoPlayPage;

    private String cur_play_url;

    private boolean isShowRedDot;
    private boolean isShowEnd;
    private boolean isResume;

    private boolean go_LOGIN_mark;

    private LinearLayoutManager layoutManager;


    /**
     * Both timers and millisInFuture are null or 0 until assigned. Code that cancels a timer must
     * allow for it never having been created.
     */
    private long millisInFuture;
    private CountDownTimer playDurationTimer;
    private CountDownTimer playAllDurationTimer;
    private long millisVideoDuration;


    /**
     * A final field with no initializer, so every constructor must assign it exactly once. The
     * same holds for subscribe_mark, firstPageSize, mPageSize and Sensorlistening_mark.
     */
    private final boolean subscribe_ytb_auto_deal;

    private final boolean subscribe_mark;

    private boolean showResume;

    private int PlayerView_small_height;
    AudioManager audioManager;
    private String curCoverUrl;
    private String cur_url_audio;
    private String cur_url_subtitle;
    private String cur_url_video;
    Drawable down_svg_head_blue_finish;
    Drawable down_svg_head_blue_ing;
    Drawable down_svg_head_white_init;
    Drawable down_svg_item_red_finish;
    Drawable down_svg_item_red_ing;
    AnimationDrawable down_svg_item_red_merging;
    Drawable down_svg_item_white_init;
    private ViewGroup downloadedArray;
    /**
     * The dp_ sizes hold 0 until they are assigned, so layout code that runs before that gets
     * zero-sized margins and heights.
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
    private String first_head_load_url;
    private boolean isSqContent;
    private SeekBar littleSeekBar;
    private MAdapter mAdapter;
    /**
     * A per-instance thread reference, kept apart from the static mAnalysisThread_first.
     */
    private AnalysisThread mAnalysisThread;
    private OrientationEventListener mOrientationListener;
    private WebJsAnalysis.PlayBean mPlayBean;
    /**
     * Null until play parameters are prepared.
     */
    private PlayAnalysisHelper.PreparePlayParameter mPreparePlayParameter;
    private RecyclerView mRecyclerView;
    private SharedPreferences mSharePreference;
    private WebDownInfo mWebDownInfo;
    private EvaluateWebView mWebView;
    private YtbOutData mYtbOutData;
    private FrameLayout playOutFl;
    private FrameLayout.LayoutParams playOutFl_Params;
    private DefaultRequestCallback requestRelatedVideoList_Callback;
    RelativeLayout rlScreenShot;
    private FrameLayout rootViewFL;
    private VideoDetails showRedDotData;
    private View videoListLoading;
    private AbandonHandler mHandler;
    /**
     * Per-instance handler, distinct from the static uiHandler_first.
     */
    private AbandonHandler uiHandler;
    private String url;
    private boolean floatingMark;
    private String playListId;
    private String channelId;
    private String videoId;
    private String cover_url;
    private String sp_name;
    private String sp_autoPlay;
    private boolean autoPlay_mark;
    private boolean shouldInitUpAndDownCount;
    private boolean webJsAgainPlayMark;
    private boolean full_mark;
    private String curDowningUri;
    private boolean curDowning;
    private int curDowningProgress;
    private int curDowningGroupStatus;
    String videoPath;
    String audioPath;
    private boolean liveStreaming;
    boolean LocalVideoPlayMark;
    String localVideoPath;
    String localAudioPath;
    private String localCover;
    private String localTitle;
    private long seekToTime_will;
    private boolean HopeLandscapeMark;
    private boolean isFirstCount;
    private boolean hasForceShowFloatDialog;
    private PlayerView.NextStartPlay mNextStartPlay;
    private boolean onClickToFloatingW_do_able;
    private ScreenVideoPlayer2.ClickDottingListener clickDottingListener;
    private ScreenVideoPlayer2.OnDownloadClickListener onDownloadClickListener;
    private View.OnClickListener audioClickListener;
    private View.OnClickListener moreClickListener;
    private View.OnClickListener resolutionClickListener;
    private boolean NewPipeAnalysisFail;
    private PlayerView.OnPlayerError mOnPlayerError;
    private PlayerView.PlayEndListener mPlayEndListener;
    private View.OnClickListener orientationClickListener;
    private View.OnClickListener fullScreenClickListener;
    private boolean new_play_mark;
    private boolean new_end_mark;
    private PlayerView.OnRenderedFirstFrame mOnRenderedFirstFrame;
    private View.OnClickListener backClickListener;
    private PlayerView.OnPhotoCallbackListener onPhotoCallbackListener;
    private PlayerView.OnVideoCutCallbackListener onVideoCutCallbackListener;
    private PlayerView.SelectIndex mSelectIndexOfResolution;
    private Runnable open_speed_little_runable;
    private Runnable open_subtitle_little_runable;
    private PlayerView.SelectIndex mSelectIndexOfsubtitle;
    /**
     * A boxed Long, so it is null until first set. Unboxing it before then throws a
     * NullPointerException.
     */
    private Long lastEnterTime_toFull;
    private int deal_observeDownState_item_index;
    private SubscribeTaskType mSubscribeTaskType;
    private boolean SubscribeState;
    private boolean UserLogonState;
    private boolean SubscribeButtonPause;
    private boolean dealSubscribeState_first;
    private boolean UserLogonState_notSame_check;
    private boolean asyncAnalysisVideoUrl_here_first;
    private List<String> resolutionListStr;
    private boolean VideoResolutionMark;
    boolean preparePlayDo_first_deal;
    private AudioManager.OnAudioFocusChangeListener afChangeListener;
    boolean thisTime_list_first_add;
    boolean arrowExpand_show;
    boolean title_expand_show;
    private final int firstPageSize;
    private final int mPageSize;
    private boolean allDataMark;
    private View.OnClickListener clickLoadListener;
    private View.OnClickListener skipVideoPlayListener;
    private View.OnClickListener listDownOnClickListener;
    private boolean adapter_notify_here_first;
    private long resumePosition;
    /**
     * A boxed Boolean, so it has three states: null means not yet decided, distinct from true or
     * false. Unboxing it while null throws.
     */
    private Boolean landscape_mark;
    private final boolean Sensorlistening_mark;
}
