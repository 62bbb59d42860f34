package com.download.ytb.details;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.syrenor.dao.gen.DownloadItemData;
import com.syrenor.spn.MainActivity;
import com.syrenor.spn.download.DownloadFileFacade;
import com.syrenor.videoplayer.exo.PlayerHelper;
import com.syrenor.videoplayer.exo.PlayerView;
import com.common.unit.ALog;
import com.common.unit.AbandonHandler;
import com.common.unit.FlurryUtil;
import com.common.unit.Tools;
import com.download.ytb.details.floating.FloatingHelper;
import com.download.ytb.details.preAnalysis.ContainPreparePlayParameter;
import com.download.ytb.details.preAnalysis.PreThreadPoolExecutor;
import com.download.ytb.home.bean.YtWebBaseBean;
import com.download.ytb.start.R;
import com.download.ytb.swipefinish.SwipeBackActivity;
import com.download.ytb.utils.YtbUtils;
import com.download.ytb.ytbdataunit.VideoDetails;
import com.google.android.exoplayer3.DefaultRenderersFactory;
import com.google.android.exoplayer3.RenderersFactory;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

public class VideoDetailsActiv extends SwipeBackActivity implements View.OnClickListener, PlayerHelper, PlayAnalysisHelper {
    /**
     * Reset to empty at the start of every startMe call. PlayVideo checks it to decide whether the
     * play event is logged with a "lable" entry.
     */
    private static String statusTag = "";
    RelativeLayout rlScreenShot;
    PlayerView mPlayerView;
    public static String from = "";
    boolean LocalVideoPlayMark;
    String localVideoPath;
    private LinearLayoutManager layoutManager;
    private boolean isSqContent;
    private MAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private View videoListLoading;
    private boolean HopeLandscapeMark;
    private int dp_1;
    private int dp_2;
    private int dp_3;
    private int dp_4;
    private int dp_5;
    private int dp_8;
    private int dp_18;
    private int dp_20;
    private int dp_24;
    private int dp_28;
    private int dp_360;
    private int PlayerView_small_height ;

    private long millisInFuture;
    private long millisVideoDuration;
    private FrameLayout rootViewFL;
    private SharedPreferences mSharePreference;
    private FrameLayout playOutFl;
    private FrameLayout.LayoutParams playOutFl_Params;
    private boolean floatingMark;
    private SeekBar littleSeekBar;

    private String sp_name;
    private String sp_autoPlay;
    private boolean autoPlay_mark;

    private String cover_url;

    private boolean isFirstCount;

    /**
     * These three static slots hold the single pending URL analysis shared across launches. They
     * are always replaced together, and clear_asyncAnalysisVideoUrl_first runs first, so at most
     * one analysis thread and handler are live at a time.
     */
    public static AbandonHandler uiHandler_first;
    public static AnalysisThread mAnalysisThread_first;
    public static PlayAnalysisHelperToChangeData PlayAnalysisHelperToChangeData_first;

    /**
     * Convenience overload with no prepared play parameter. It forwards to the full version with a
     * seek time of 0 and a null status tag.
     */
    public static void startMe(final Activity activ, final YtWebBaseBean.ItemBean ItemsBean, final String video_id, String channel_id, String coverUrl, String from) {
        startMe(activ, ItemsBean, null, video_id, channel_id, coverUrl, from);
    }

    public static void startMe(final Activity activ, final YtWebBaseBean.ItemBean ItemsBean
            , final ContainPreparePlayParameter hPreparePlayParameter, final String video_id, String channel_id, String coverUrl, String from) {
        startMe(activ, ItemsBean, hPreparePlayParameter, video_id, channel_id, coverUrl, from, 0);
    }

    /**
     * Forwards with a null status tag.
     */
    public static void startMe(final Activity activ, final YtWebBaseBean.ItemBean ItemsBean
            , final ContainPreparePlayParameter hContainPreparePlayParameter, String video_id, String channel_id, String coverUrl, String from, final long seekToTime) {
        startMe(activ, ItemsBean, hContainPreparePlayParameter, video_id, channel_id, coverUrl, from, seekToTime, null);
    }

    /**
     * Builds the launch intent and starts the video URL analysis before the activity exists, so
     * the result can be ready by onCreate. Any exception is swallowed and only logged, so a failed
     * launch just does nothing.
     */
    public static void startMe(final Activity activ, final YtWebBaseBean.ItemBean ItemsBean
            , final ContainPreparePlayParameter hContainPreparePlayParameter, String video_id, String channel_id, String coverUrl, String from, final long seekToTime, String statusTag_new) {
        try {
            statusTag = "";
            Intent mIntent;
            // Without an item bean the caller must supply the video id directly. With a bean, the
            // id, cover and isSqContent come from the bean instead.
            if (ItemsBean == null) {
                // An empty id is reported as an analysis failure and the activity is not started.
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
                // Reuses an already prepared play parameter when it belongs to this id. Otherwise
                // a fresh analysis of the play page starts.
                boolean have_query_task = preAnalysisVideoUrl_first(hContainPreparePlayParameter, video_id);
                if (!have_query_task) {//启动新的查询任务
                    String webUrl_a = YtbUtils.getVideoPlayPage(video_id);
                    asyncAnalysisVideoUrl_first(webUrl_a);
                }
                mIntent.putExtra("channelId", channel_id);
                mIntent.putExtra("coverUrl", coverUrl);
                mIntent.putExtra("from", from);
                mIntent.putExtra("statusTag", statusTag_new);
                // Negative seek times are clamped, so -500 is passed on as 0.
                long seekToTime_do = seekToTime < 0 ? 0 : seekToTime;
                mIntent.putExtra("seekToTime", seekToTime_do);
            } else {
                VideoDetails mVideoDetails = VideoDetails.analysisDetailsByItemsBean(ItemsBean);
                mIntent = new Intent(activ, VideoDetailsActiv.class);
                mIntent.putExtra("ItemsBean", mVideoDetails);
                String video_id_a = mVideoDetails.videoId;
                // Same empty-id guard as above, but tagged "b" so the two launch paths can be told
                // apart in the event log.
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
                // Only the bean path carries isSqContent. The bare-id path leaves the extra
                // absent.
                mIntent.putExtra("isSqContent", ItemsBean.isSqContent);
            }
            activ.startActivity(mIntent);
        } catch (Exception e2) {
            ALog.i("200720t-VideoDetailsActiv-startMe-exception->");
        }
        ALog.i("200720t-VideoDetailsActiv-startMe-time->" + System.currentTimeMillis());
    }

    /**
     * Returns true only when a prepared parameter exists and its self_video_id equals video_id. In
     * that case any running analysis is cleared first, so a stale result cannot overwrite the
     * reused one.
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
     * Always cancels the previous analysis before starting a new one. The handler is bound to the
     * main looper, so the thread's results arrive on the UI thread.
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
     * Order matters here. The handler is marked abandoned and emptied first, so messages already
     * queued by the thread are dropped, and only then are the helper and the thread torn down.
     * Every field is nulled so the next start sees a clean state.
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
     * Does nothing when the video path is null or empty. Landscape defaults to true and becomes
     * false only when the first vararg is explicitly false. FLAG_ACTIVITY_NEW_TASK is set on the
     * intent.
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
        mIntent.putExtra("from", "file");
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activ.startActivity(mIntent);
    }

    public static void playDownLocalVideo(Activity activ, DownloadItemData mItemData, boolean... isHorizontalScreen) {
        // A group task whose merge failed still has separate video and audio files, so both paths
        // are passed on for playback.
        if (mItemData.isGroupTask() && mItemData.getGroupStatus() == DownloadItemData.Status.Running_Merge_FAILED.INSTANCE.getId()) {
            playDownLocalVideo(activ, mItemData.getFileAbsName(), mItemData.getAudioPath(),
                    mItemData.getTitle(), mItemData.getCover(), isHorizontalScreen);
        } else {
            // Source flag 1 means the item is resolved asynchronously, and playback starts from
            // the callback. All other items play without an audio path.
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

    private void initSharedPreferences() {
        if (this.mSharePreference == null)
            this.mSharePreference = this.getSharedPreferences(this.sp_name, MODE_PRIVATE);
        // When the key has never been saved, autoplay defaults to on. A stored value is read as
        // saved.
        if (this.mSharePreference.contains(this.sp_autoPlay)) {
            autoPlay_mark = this.mSharePreference.getBoolean(this.sp_autoPlay, false);
        } else {
            autoPlay_mark = this.mSharePreference.getBoolean(this.sp_autoPlay, true);
        }
    }

    /**
     * Written asynchronously with apply(), so a read right after may not yet see the value on
     * disk. The in-memory preferences do reflect it.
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
        // The window feature has to be requested before super.onCreate and setContentView, or the
        // framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            HopeLandscapeMark = getIntent().getBooleanExtra("HopeLandscapeMark", false);
        }
        ALog.i("201202c-VideoDetailsActiv-onCreate-HopeLandscapeMark-1->" + HopeLandscapeMark);
        // The orientation and fullscreen state are applied before the layout inflates and again
        // afterwards.
        if (HopeLandscapeMark) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        ALog.i("200720t-VideoDetailsActiv-onCreate-time-01->" + System.currentTimeMillis());
        // If the main activity was never initialised, for example after process death, the app
        // restarts through its loading screen. In that case nothing else in onCreate runs.
        if (deal_not_static_back()) return;
        ALog.e("200720t-VideoDetailsActiv-onCreate-this->" + this);
        FloatingHelper.stopService(this);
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
        // Height of the player when it is not full screen, 200dp.
        PlayerView_small_height = Tools.dip2px(this, 200);

        // Touches above 220dp, around the player area, are kept from starting a swipe-back.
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
        initViewForBack();
        Intent mIntent = getIntent();
        // An intent that dealIntent rejects closes the activity before any UI setup.
        boolean mIntentGood = dealIntent(mIntent);
        if (!mIntentGood) {
            finish();
            return;
        }
        ALog.i("200720t-VideoDetailsActiv-onCreate-time-03->" + System.currentTimeMillis());

        //初始化界面
        init_ui_a();
        // In floating mode PlayVideo is skipped. The player setup is done either in the local
        // branch below or by dealFloatingIntent.
        if (!floatingMark) {
            PlayVideo(videoId, cover_url);
        }
        ALog.i("200720t-VideoDetailsActiv-onCreate-time-04->" + System.currentTimeMillis());

        init_ui_b();

        ALog.i("200720t-VideoDetailsActiv-onCreate-time-79->" + System.currentTimeMillis());

        initSharedPreferences();

        // Local files play directly from the path without URL analysis. The early return keeps
        // dealFloatingIntent from running for them.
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

            // Only the local path is given. The remaining sources are left null.
            preparePlay(null, localVideoPath, null, null, null, null, null, null, false);
            if (mPlayerView != null) {
                if (HopeLandscapeMark) {
                    mPlayerView.hereVersionShowHint();
                }
            }
            return;
        }
        if (floatingMark) {//处理浮窗
            dealFloatingIntent(mIntent);
        }
        ALog.i("200720t-VideoDetailsActiv-onCreate-time-99->" + System.currentTimeMillis());
    }

    private boolean deal_not_static_back() {
        if (!MainActivity.getMainActivity_init()) {
            Intent intentLoading = new Intent("android.intent.action.MAIN");
            intentLoading.addCategory("android.intent.category.LAUNCHER");
            intentLoading.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentLoading.setComponent(new ComponentName("com.download.ytb", "com.download.turbo.start.LoadingActivity"));
            startActivity(intentLoading);
            finish();
            System.gc();
            return true;
        }
        return false;
    }

    private void init_ui_a() {

        rootViewFL = findViewById(R.id.root_view);
        rootViewFL.setKeepScreenOn(true);
        playOutFl = findViewById(R.id.video_play_out);
        playOutFl_Params = (FrameLayout.LayoutParams) playOutFl.getLayoutParams();

        videoListLoading = findViewById(R.id.rv_loading);
        littleSeekBar = findViewById(R.id.video_player_seek_little);
    }

    private void init_ui_b() {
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
            // Updated on every scroll but only used in the idle log.
            int lastVisibleItemPosition;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Pre-analysis runs only once scrolling stops, so a fling does not queue analysis
                // for every row it passes.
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
                lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            }
        });

    }

    /**
     * Queues URL pre-analysis for each currently visible row. A failure on one row is caught, so
     * the remaining rows are still processed.
     */
    private void preAnalysisVideoUrl(RecyclerView recyclerView) {
        ALog.i("200901t-VideoDetailsActiv-preAnalysisVideoUrl-recyclerView->" + recyclerView);
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getLayoutManager() == null) {
            return;
        }
        LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem = layoutManager.findLastVisibleItemPosition();
        ALog.i("200901t-VideoDetailsActiv-preAnalysisVideoUrl-firstItem->" + firstItem + "-lastItem->" + lastItem);
        if (mAdapter == null) {
            return;
        }
        // With an empty list both positions are RecyclerView.NO_POSITION, -1, so the loop visits
        // index -1 once.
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
     * Extension renderers are off unless useExtensionRenderers() is true. When it is, PREFER ranks
     * them ahead of the built-in decoders, while ON uses them only as a fallback.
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

    private String curVideoPlayPage, videoId;

    private void PlayVideo(String videoId, String cover_url) {
        PlayVideo(videoId, cover_url, null);
    }

    /**
     * Stores the id and cover, then rebuilds the player for a new video. The related list is only
     * requested for a non-empty id.
     */
    private void PlayVideo(String videoId, String cover_url, VideoDetails ItemsBean_TMP) {
        ALog.i("200720p-VideoDetailsActiv-PlayVideo-videoId->" + videoId + "-cover_url->" + cover_url);
        this.videoId = videoId;
        this.cover_url = cover_url;
        if (!TextUtils.isEmpty(videoId)) {
            requestRelatedVideoList(videoId);
        }
        // 30 * 1000 gives a 30 second window. The duration is reset until the new video reports
        // its own.
        millisInFuture = 30 * 1000;
        millisVideoDuration = 0;
        initExoPlayer();
        initPlayerView();

        setPlayCover(cover_url);
        mPlayerView.showBufferingView();

        curVideoPlayPage = YtbUtils.getVideoPlayPage(videoId);
        // Local playback skips download state, subscription and URL analysis and only logs the
        // play event.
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

        observeDownState();

        checkSubscribeState(curVideoPlayPage, SubscribeTaskType.check);

        // A prepared parameter is reused only when the item carries one for its own video.
        // Otherwise the play page is analysed again.
        if (ItemsBean_TMP == null || ItemsBean_TMP.mPreparePlayParameter == null || ItemsBean_TMP.self_video_id != ItemsBean_TMP.videoId) {
            asyncAnalysisVideoUrl(curVideoPlayPage);
        } else {
            ALog.e("200901t-VideoDetailsActiv-PlayVideo-预解析->");
            // The prepared parameter's analysis thread reference is cleared before reuse.
            ItemsBean_TMP.mPreparePlayParameter.hAnalysisThread = null;
            preparePlay(ItemsBean_TMP.mPreparePlayParameter, false);
        }

        if (TextUtils.isEmpty(statusTag)) {
            FlurryUtil.logEvent("dl_flow_video_play", "type", from);
        } else {
            Map<String, String> value = new HashMap<>();
            value.put("type", from);
            value.put("lable", statusTag);
            FlurryUtil.logEvent("dl_flow_video_play", value);
        }
        // Marks that the next count for this video is the first one.
        isFirstCount = true;

    }

    /**
     * Kinds of subscription task passed to checkSubscribeState.
     */
    public enum SubscribeTaskType {
        nothing,
        check,
        subscribe,
        unsubscribe,
        cancel,//取消订阅相关

        reload
    }

}
