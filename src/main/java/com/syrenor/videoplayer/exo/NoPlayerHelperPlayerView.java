/*
 * Hosts an ExoPlayer Player inside a FrameLayout: a TextureView added to an aspect-ratio content
 * frame receives the video, a shutter image covers it until the first frame renders, and
 * NoPlayerHelperPlayerControlView provides the playback buttons. setPlayer attaches the inner
 * ComponentListener to the player's event, video and text outputs, and that listener then drives
 * the buffering spinner, aspect ratio, texture rotation, subtitles, shutter and controller
 * visibility. In full screen, raw touches become gestures: horizontal drags seek, vertical drags
 * on the left or right third change window brightness or music volume, and quick repeated taps
 * seek in 15-second steps or toggle play and pause. A lock mode swallows all touches, and the
 * speed, resolution and subtitle pickers open as landscape fragments or hand off to
 * caller-supplied runnables and listeners. The constructor registers a volume receiver that stop()
 * unregisters, and setPlayer must be called on the main thread.
 */
package com.syrenor.videoplayer.exo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.syrenor.videoplayer.R;
import com.syrenor.videoplayer.VolumeChangeObserver;
import com.syrenor.videoplayer.ui.CircleLoadingView;
import com.syrenor.videoplayer.ui.CommonGestureProgressView;
import com.syrenor.videoplayer.ui.CommonGestureVolumeView;
import com.syrenor.videoplayer.ui.PlaySpeedChoosePopupMenu;
import com.syrenor.videoplayer.ui.ScreenVideoPlayer2;
import com.syrenor.videoplayer.ui.SpeedPopDismissListener;
import com.syrenor.videoplayer.utils.ViewUtils;
import com.common.unit.ALog;
import com.common.unit.AlphaTouchBgTextView;
import com.common.unit.AlphaTouchControl;
import com.common.unit.AlphaTouchImageView;
import com.common.unit.ClickHelper;
import com.common.unit.DonutProgressView;
import com.common.unit.FlurryUtil;
import com.common.unit.MValueAnimator;
import com.common.unit.Tools;
import com.common.unit.VideoResolution;
import com.common.unit.thread.LibTaskController;
import com.common.unit.util.MLogUtil;
import com.google.android.exoplayer3.C;
import com.google.android.exoplayer3.ControlDispatcher;
import com.google.android.exoplayer3.ExoPlaybackException;
import com.google.android.exoplayer3.PlaybackParameters;
import com.google.android.exoplayer3.PlaybackPreparer;
import com.google.android.exoplayer3.Player;
import com.google.android.exoplayer3.SimpleExoPlayer;
import com.google.android.exoplayer3.source.TrackGroupArray;
import com.google.android.exoplayer3.text.Cue;
import com.google.android.exoplayer3.text.TextOutput;
import com.google.android.exoplayer3.trackselection.TrackSelectionArray;
import com.google.android.exoplayer3.util.Assertions;
import com.google.android.exoplayer3.util.Log;
import com.google.android.exoplayer3.video.VideoDecoderGLSurfaceView;
import com.google.android.exoplayer3.video.VideoListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A view for displaying {@link Player} media with gesture controls, lock, speed, resolution and
 * subtitle selection.
 */
public class NoPlayerHelperPlayerView extends FrameLayout {

    private View.OnClickListener audioClickListener;
    private NoPlayerHelperPlayerControlView.VisibilityListener controllerVisibilityListener;
    private String cover_url;
    private List<VideoResolution> curSubtitlesDataList;
    /**
     * Set on ACTION_DOWN and cleared on the tap path of ACTION_UP; a release is only treated as a
     * tap while this is still set.
     */
    private boolean isTouching;
    private boolean keepContentOnPlayerReset;
    /**
     * Wall-clock time of the previous tap-up seen by checkFastClk; the gap to the next tap is
     * compared against FAST_CLICK_TIME to detect a quick repeat.
     */
    private long lastClickTime;
    /**
     * Music-stream volume and brightness captured on ACTION_DOWN. Every gesture step is computed
     * from these baselines plus the total drag since touch-down, so repeated ACTION_MOVE events do
     * not compound.
     */
    private int mCurrentDownLight;
    private int mCurrentDownVolume;
    /**
     * Raw screen coordinates of the last ACTION_DOWN. Besides being the drag origin, the X value
     * decides which third of the width was tapped, and hideAction reads it later to pick the seek
     * direction.
     */
    private float mCurrentTouchDownX, mCurrentTouchDownY;
    private ScreenVideoPlayer2.ClickDottingListener mDottingListener;
    private FloatingWindowControl mFloatingWindowControl;
    private View.OnClickListener mFullSpeedOnClickListener;
    private CommonGestureVolumeView mGestureVolumeView, mGestureLightView;
    private CommonGestureProgressView mGestureProgressView;
    private NextStartPlay mNextStartPlay;
    private View.OnClickListener mOnBackClickListener;
    private OnPlayerError mOnPlayerError;
    public OnRenderedFirstFrame mOnRenderedFirstFrame;
    public PlayEndListener mPlayEndListener;
    private PlayerHelper mPlayerHelper;
    private SelectIndex mSelectIndexOfResolution;
    private SelectIndex mSelectIndexOfsubtitle;
    private SharedPreferences mSharePreference;
    /**
     * Playback position at touch-down as a whole percentage of the duration, 0 to 100;
     * gestureProgressChange adds the drag offset to it.
     */
    private int mTouchDownVideoProgress;
    private View.OnClickListener moreClickListener;
    public OnPhotoCallbackListener onPhotoCallbackListener;
    public OnVideoCutCallbackListener onVideoCutCallbackListener;
    /**
     * Run by the subtitle and speed pickers when the activity is not in sensor-landscape
     * orientation, letting the caller show its own compact picker.
     */
    private Runnable open_subtitle_little_runable, open_speed_little_runable;
    private PlaySpeedChoosePopupMenu playSpeedLayout;
    private Player player;
    private NoPlayerHelperPlayerControlView.ProgressUpdateListener progressUpdateListener;
    private View.OnClickListener resolutionClickListener;
    /**
     * Preselected row of the landscape resolution list; clearData resets it to -1.
     */
    private int resolutionIndex;
    private LandscapeVideoListFragment resolutionListFragment, subtitleListFragment, speedListFragment;
    private float startMoveX, startMoveY;
    private int subtitleSelectIndex;
    private String subtitleStr;
    /**
     * Rotation last reported by onVideoSizeChanged. While it is non-zero, the listener stays
     * registered as a layout listener on surfaceView so the rotation is re-applied after each
     * layout.
     */
    private int textureViewRotation;
    private MValueAnimator valueAnimator;
    private VideoComposer videoComposer;
    private String video_id;
    /**
     * -1 until the constructor reads the system brightness (0 to 255); afterwards it holds the
     * last brightness chosen by the light gesture, and becomes the baseline for the next drag.
     */
    private int mCurrentBrightnessValue = -1;
    private boolean isFastClick = false;                     // 是否快速点击
    /**
     * Target position in ms of a drag seek that has not been applied yet; -1 means none is
     * pending.
     */
    private int mGesturePendingPosition = -1;
    private int FAST_CLICK_TIME = 200;                       // 快速点击时间间隔
    /**
     * Number of quick repeated taps after the first one; 0 means no quick-tap sequence is active.
     * The 15-second seek helpers multiply their step by it, and drag seeking is blocked while it
     * is non-zero.
     */
    private int lastClickCount;
    /**
     * Whether the video composer effect is on; initVideoComposer(true) flips it.
     */
    private boolean isEffectEnable = false;
    /**
     * Becomes true once the finger passes the touch slop in the current touch; until then
     * ACTION_MOVE only tests the slop, so small jitters never start a gesture.
     */
    private boolean move_mark = false;
    /**
     * Runs 600 ms after the last quick tap on a side third and applies the whole sequence at once:
     * a touch-down X in the left third seeks back, anything else forward, by lastClickCount × 15
     * s. Calling removeCallbacks here drops any other pending copy so the seek happens once.
     */
    private Runnable hideAction = new Runnable() {
        @Override
        public void run() {
            mGestureProgressView.setVisibility(View.GONE);
            if (mCurrentTouchDownX < getWidth() / 3) {
                dealBack_15Second();
            } else {
                dealFast_15Second();
            }
            lastClickCount = 0;
            removeCallbacks(hideAction);
            controller.hide();
        }
    };
    /**
     * The on-screen 15-second buttons set the count to 1 so the shared seek helpers move exactly
     * 15 s; the helpers then reset it to 0.
     */
    private View.OnClickListener back_15_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            lastClickCount = 1;
            dealBack_15Second();
        }
    };
    private View.OnClickListener fast_15_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            lastClickCount = 1;
            dealFast_15Second();
        }
    };
    /**
     * When true, onTouchEvent consumes every touch without acting on it; deal_lock sets it and
     * deal_unlock clears it.
     */
    private boolean lock_mark = false;
    /**
     * Delay in ms after which hideAction_lock hides the unlock icon; hideAfterTimeout_lock
     * restarts this wait on each lock interaction.
     */
    private int showTimeoutMs_lock = 3000;
    private Runnable hideAction_lock = new Runnable() {
        @Override
        public void run() {
            unlockImage.setVisibility(GONE);
        }
    };
    private List<String> resolutionListStr = new ArrayList<String>();
    private boolean ResolutionMark = false;//总开关：是否支持清晰度选择
    private boolean haveSubtitle = false;
    private List<Float> speedData = new ArrayList<>();
    /**
     * Last speed applied through setSpeed; getIndexSpeed looks it up in speedData to preselect the
     * landscape speed list.
     */
    private float speed_f = 1.f;
    private int valueAnimator_during = 6000;
    /**
     * When true, drag gestures and quick-tap handling are disabled, and setLiveStreaming switches
     * the related controls.
     */
    private boolean liveStreaming = false;
    private Context context;

    /**
     * Final views are null only when the constructor returns early in edit mode.
     */
    private final ComponentListener componentListener;
    private final AspectRatioFrameLayout contentFrame;
    private final ImageView shutterView;
    private final View surfaceView;
    private final CircleLoadingView bufferingView;
    private final NoPlayerHelperPlayerControlView controller;
    private RelativeLayout lockOutRLayout;
    private ImageView unlockImage;
    private RelativeLayout errorOutRLayout;
    private TextView errorTv, errorHintTv;
    private TextView resolutionTv;
    private ImageView floatingW_Iv;
    private TextView speed_Iv, resolution_full_Iv;
    private ImageView subtitle_Iv;
    private FrameLayout exo_end_layouyt;
    private FrameLayout exo_nextPlay_out;
    private TextView next_video_title_tv;
    private ImageView exo_rePlay_Iv;
    private DonutProgressView exo_nextPlay_progress;
    private TextView live_mark_tv, live_mark_tv_full;
    private SubtitleView subtitleView;
    /**
     * The spinner that is actually toggled: showBufferingView and dismissBufferingView drive it
     * from the playback state in onPlayerStateChanged.
     */
    private CircleLoadingView bufferingViewTrue;
    private int showBuffering;
    private ProgressBar mLiteProgressBar;
    /**
     * System touch slop in pixels; a drag has to move farther than this on either axis before it
     * counts as a gesture.
     */
    private int mTouchInterval;
    VolumeChangeObserver mVolumeChangeObserver;
    AudioManager mAudioManager;
    /**
     * mCurrentVolume follows the music stream: it is updated by the volume observer on external
     * changes and by the volume gesture, which only writes to AudioManager when the value actually
     * differs.
     */
    private int mMaxVolume, mCurrentVolume;
    private LottieAnimationView lottieHdr;
    private View vHdrLine;
    private AlphaTouchImageView tvRender;
    private View viewPlayerFake;
    private View mFirstEnterFullScreenLayout;
    /**
     * Controller behaviour flags, given their values at the end of the constructor.
     */
    private int controllerShowTimeoutMs;
    private boolean controllerHideOnTouch;
    private boolean controllerAutoShow;
    private boolean controllerHideDuringAds;
    private boolean useController;

    public NoPlayerHelperPlayerView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Eight speeds from 0.25 to 2.0 in 0.25 steps; index 3 holds 1.0, which getIndexSpeed
        // returns when the current speed is not in the list.
        speedData.add(0.25f);
        speedData.add(0.5f);
        speedData.add(0.75f);
        speedData.add(1.0f);
        speedData.add(1.25f);
        speedData.add(1.5f);
        speedData.add(1.75f);
        speedData.add(2.0f);
        this.context = context;
        componentListener = new ComponentListener();
        // In the layout editor the final views are set to null and a plain ImageView stands in; no
        // other setup runs.
        if (isInEditMode()) {
            contentFrame = null;
            shutterView = null;
            surfaceView = null;
            bufferingView = null;
            controller = null;
            addView(new ImageView(context));
            return;
        }

        LayoutInflater.from(context).inflate(R.layout.exo_simple_player_view_no_playerhelper, this);

        // One listener serves the four back buttons; taps are ignored until setOnBackClickListener
        // supplies a target.
        View.OnClickListener backClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnBackClickListener == null) return;
                mOnBackClickListener.onClick(v);
            }
        };
        findViewById(R.id.exo_back_a).setOnClickListener(backClickListener);
        findViewById(R.id.exo_back_b).setOnClickListener(backClickListener);
        findViewById(R.id.exo_back_c).setOnClickListener(backClickListener);
        findViewById(R.id.exo_back_d).setOnClickListener(backClickListener);

        // Lock overlay: tapping its background toggles the unlock icon, the unlock icon ends the
        // lock, and lock_image_full starts it.
        lockOutRLayout = findViewById(R.id.lockOutRLayout);
        lockOutRLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deal_unlockOutClick();
            }
        });
        unlockImage = findViewById(R.id.unlock_image);
        unlockImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deal_unlock();
            }
        });
        findViewById(R.id.lock_image_full).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deal_lock();
            }
        });

        errorOutRLayout = findViewById(R.id.errorOutRLayout);
        errorOutRLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //防止误操作穿透到底部进行快进操作
            }
        });
        // Centres the refresh icon plus text inside a 105 dp button by left padding. Example at
        // density 2 with text 80 px wide: (210 − 80 − 48 − 2 × 12) / 2 = 29 px.
        int padding6d = Tools.dip2px(getContext(), 6);
        int iconSize24d = Tools.dip2px(getContext(), 24);
        errorTv = findViewById(R.id.errorTv);
        errorHintTv = findViewById(R.id.errorHintTv);
        Drawable bg = ContextCompat.getDrawable(getContext(), R.drawable.svg_icon_refresh);
        errorTv.setCompoundDrawablePadding(padding6d);
        bg.setBounds(0, 0, iconSize24d, iconSize24d);//加载完之后设置大小
        errorTv.setCompoundDrawables(bg, null, null, null);
        errorTv.setBackground(Tools.getCornerDrawable(0xffff0000, padding6d));
        int textWidth = Tools.getWidth(errorTv.getText().toString(), (errorTv).getPaint());
        errorTv.setPadding((Tools.dip2px(getContext(), 105) - textWidth - iconSize24d - padding6d * 2) / 2, 0, 0, 0);

        // Both audio-only buttons, small and full screen, forward to the same caller listener and
        // do nothing when it is unset.
        findViewById(R.id.exo_audio_only).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioClickListener != null) {
                    audioClickListener.onClick(v);
                }
            }
        });
        findViewById(R.id.exo_audio_only_full).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioClickListener != null) {
                    audioClickListener.onClick(v);
                }
            }
        });
        findViewById(R.id.exo_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreClickListener != null) moreClickListener.onClick(v);
            }
        });
        // The 15-second rewind and forward buttons of the small and full-screen layouts share one
        // listener per direction.
        findViewById(R.id.exo_prev15_sec).setOnClickListener(back_15_OnClickListener);
        findViewById(R.id.exo_full_prev15_sec).setOnClickListener(back_15_OnClickListener);
        findViewById(R.id.exo_next15_sec).setOnClickListener(fast_15_OnClickListener);
        findViewById(R.id.exo_full_next15_sec).setOnClickListener(fast_15_OnClickListener);
        resolutionTv = findViewById(R.id.exo_resolution);
        ((AlphaTouchBgTextView) resolutionTv).setSelfBackground(Tools.getCornerDrawable(Color.TRANSPARENT, Tools.dip2px(context, 8), Tools.dip2px(context, 2), Color.WHITE));
        // The small-screen resolution label only forwards to resolutionClickListener;
        // open_resolution also clicks it when not in sensor-landscape orientation.
        resolutionTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resolutionClickListener != null)
                    resolutionClickListener.onClick(v);
            }
        });
        floatingW_Iv = findViewById(R.id.exit_full_floatingW);
        // Both floating-window buttons delegate to mPlayerHelper and are ignored while it is null.
        View.OnClickListener floatingClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayerHelper != null) mPlayerHelper.onClickToFloatingW(v);
            }
        };
        findViewById(R.id.exit_floatingW).setOnClickListener(floatingClickListener);
        floatingW_Iv.setOnClickListener(floatingClickListener);

        // Full-screen speed, resolution and subtitle entries open the landscape list fragments, or
        // fall back to the caller's runnables or listeners.
        speed_Iv = findViewById(R.id.full_screen_speed_text);
        speed_Iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open_speedListFragment();
            }
        });
        resolution_full_Iv = findViewById(R.id.full_screen_resolution);
        resolution_full_Iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open_resolution();
            }
        });
        subtitle_Iv = findViewById(R.id.full_screen_subtitle);
        subtitle_Iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open_subtitleListFragment();
            }
        });
        exo_end_layouyt = findViewById(R.id.exo_end_layouyt);
        exo_nextPlay_out = findViewById(R.id.exo_nextPlay_out);
        next_video_title_tv = findViewById(R.id.next_video_title);
        exo_rePlay_Iv = findViewById(R.id.exo_rePlay);
        exo_nextPlay_progress = findViewById(R.id.exo_nextPlay_progress);
        // An empty listener makes the end-of-playback overlay clickable, so taps on it are
        // consumed there instead of reaching the player view's own touch handling underneath.
        exo_end_layouyt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        exo_rePlay_Iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dealRePlay();
            }
        });
        exo_nextPlay_progress.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playNextVideo();
            }
        });

        // Live badges in both layouts share a translucent rounded background and a square red dot
        // drawn 6 dp wide as the left compound drawable.
        live_mark_tv = findViewById(R.id.live_mark);
        live_mark_tv_full = findViewById(R.id.live_mark_full);
        Drawable mark_draw = Tools.getCornerDrawable(0x61000000, Tools.dip2px(getContext(), 2));
        Drawable iv_draw = Tools.getCornerDrawable(0xfff44436, Tools.dip2px(getContext(), 3));
        iv_draw.setBounds(0, 0, padding6d, padding6d);
        live_mark_tv.setCompoundDrawablePadding(padding6d);
        live_mark_tv.setCompoundDrawables(iv_draw, null, null, null);
        live_mark_tv.setBackground(mark_draw);
        live_mark_tv_full.setCompoundDrawables(iv_draw, null, null, null);
        live_mark_tv_full.setCompoundDrawablePadding(padding6d);
        live_mark_tv_full.setBackground(mark_draw);

        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        // Seeds the brightness gesture with the current system setting before any drag adjusts the
        // window.
        mCurrentBrightnessValue = getCurSystemBrightnessValue();
        contentFrame = findViewById(R.id.exo_content_frame);
        if (contentFrame != null) {
            setResizeModeRaw(contentFrame, AspectRatioFrameLayout.RESIZE_MODE_FIT);
        }
        subtitleView = findViewById(R.id.exo_subtitles);
        if (subtitleView != null) {
            subtitleView.setUserDefaultStyle();
            subtitleView.setUserDefaultTextSize();
        }
        // Shutter view and surface view
        shutterView = findViewById(R.id.exo_shutter);
        // The TextureView is created in code and inserted at index 0 of the content frame, so it
        // is drawn beneath any other children of that frame.
        if (contentFrame != null) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            surfaceView = new TextureView(context);
            surfaceView.setLayoutParams(params);
            contentFrame.addView(surfaceView, 0);
        } else {
            surfaceView = null;
        }

        bufferingView = null;
        // Only bufferingViewTrue is looked up from the layout; it starts hidden until the player
        // reports buffering.
        bufferingViewTrue = findViewById(R.id.exo_buffering);
        if (bufferingView != null) {
            bufferingView.setVisibility(GONE);
            bufferingView.stop();
        }
        // 1: show buffering while playing
        this.showBuffering = 1;

        mLiteProgressBar = findViewById(R.id.news_video_player_lite_progress);
        // Touch slop is read once here and reused for every gesture threshold in onTouchEvent and
        // dispatchVolumeOrProgressChange.
        mTouchInterval = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // The receiver registered here stays active until stop() unregisters it; its callback
        // keeps mCurrentVolume in step with volume changes made outside this view.
        mVolumeChangeObserver = new VolumeChangeObserver(context);
        mVolumeChangeObserver.registerReceiver();
        mVolumeChangeObserver.setVolumeChangeListener(new VolumeChangeObserver.Companion.VolumeChangeListener() {
            @Override
            public void onVolumeChanged(int volume) {
                //监听系统音量改变
                mCurrentVolume = volume;
            }
        });
        // Maximum and current music-stream volume are read once so the volume gesture can scale a
        // drag into steps of 0 to mMaxVolume.
        mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);// 当前音量值

        controller = findViewById(R.id.exo_controller);
        // While a drag seek is pending the periodic update is skipped, so the lite bar keeps
        // showing the drag target. Otherwise both values become percentages of the duration, e.g.
        // 30 000 ms of 120 000 ms gives 25.
        controller.setProgressUpdateListener(new NoPlayerHelperPlayerControlView.ProgressUpdateListener() {
            @Override
            public void onProgressUpdate(long position, long bufferedPosition) {
                if (mGesturePendingPosition != -1) return;
                mLiteProgressBar.setProgress((int) (position * 100 / player.getDuration()));
                mLiteProgressBar.setSecondaryProgress((int) (bufferedPosition * 100 / player.getDuration()));

                if (progressUpdateListener != null) progressUpdateListener.onProgressUpdate(position, bufferedPosition);
            }
        });
        // In full screen the lite progress bar stays invisible; in the small layout it shows only
        // while the controller is hidden, so one bar is on screen at a time.
        controller.addVisibilityListener(new NoPlayerHelperPlayerControlView.VisibilityListener() {
            @Override
            public void onVisibilityChange(int visibility) {
                if (controller.isFullScreen()) {
                    mLiteProgressBar.setVisibility(View.INVISIBLE);
                } else {
                    mLiteProgressBar.setVisibility(controller.isVisible() ? View.INVISIBLE : View.VISIBLE);
                }
            }
        });
        // ClickHelper drops rapid repeat clicks. The capture step returns without a callback when
        // getBitmap yields null or no photo listener is set.
        controller.setOnPhotoClickListener(new NoPlayerHelperPlayerControlView.OnPhotoClickListener() {
            @Override
            public void onPhotoClickListener(View v) {
                if (!ClickHelper.getInstance().clickable()) return;
                // The frame is captured at once on the main thread and handed on in a posted
                // callback. Playback pauses at the moment the callback runs.
                LibTaskController.run(new Runnable() {
                    @Override
                    public void run() {
                        if (surfaceView != null && surfaceView instanceof TextureView) {
                            Bitmap bitmap = ((TextureView) surfaceView).getBitmap();
                            if (bitmap == null) return;

                            if (onPhotoCallbackListener != null) {
                                LibTaskController.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        controller.pause();
                                        onPhotoCallbackListener.onPhotoCallbackListener("", bitmap);
                                    }
                                });
                            }
                        }
                    }
                });
            }
        });

        // Same capture flow as the photo button, but the frame goes to onVideoCutCallbackListener.
        controller.setOnVideoCutClickListener(new NoPlayerHelperPlayerControlView.OnVideoCutClickListener() {
            @Override
            public void onVideoCutClickListener(View v) {
                if (!ClickHelper.getInstance().clickable()) return;
                LibTaskController.run(new Runnable() {
                    @Override
                    public void run() {
                        if (surfaceView != null && surfaceView instanceof TextureView) {
                            Bitmap bitmap = ((TextureView) surfaceView).getBitmap();
                            if (bitmap == null) return;
                            if (onVideoCutCallbackListener != null) {
                                LibTaskController.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        controller.pause();
                                        onVideoCutCallbackListener.onVideoCutCallbackListener("", bitmap);
                                    }
                                });
                            }
                        }
                    }
                });
            }
        });
        lottieHdr = findViewById(R.id.lottieHdr);
        vHdrLine = findViewById(R.id.vHdrLine);
        // The render button toggles the composer effect on each click through
        // initVideoComposer(true).
        tvRender = findViewById(R.id.tvRender);
        viewPlayerFake = findViewById(R.id.viewPlayerFake);
        tvRender.setVisibility(VISIBLE);
        tvRender.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                initVideoComposer(true);
            }
        });
        // Content frame size changes are passed on so an existing composer redraws at the new
        // surface size.
        contentFrame.setOnSizeChangedInf(new AspectRatioFrameLayout.OnSizeChangedInf() {
            @Override
            public void onSizeChanged(final int arg1, final int arg2) {
                changeComposerSize(arg1, arg2);
            }
        });
        mFirstEnterFullScreenLayout = findViewById(R.id.first_enter_full_screen_layout);
        initSpeedView();
        // Confirming the first full-screen guide hides it, records that it was seen, and resumes
        // playback that checkShowFirstFullscreenGuide paused.
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkHideFirstFullscreenGuide();
                if (controller != null) {
                    controller.play();
                }
            }
        });
        // A 3000 ms auto-hide timeout when a controller exists; showController replaces it with 0
        // when the controller must stay up.
        this.controllerShowTimeoutMs = controller != null ? 3000 : 0;
        this.controllerHideOnTouch = true;
        this.controllerAutoShow = true;
        this.controllerHideDuringAds = true;
        this.useController = controller != null;
        updateContentDescription();
        if (controller != null) {
            // componentListener also listens to controller visibility so the content description
            // follows whether controls are shown.
            controller.addVisibilityListener(componentListener);
        }
    }

    public NoPlayerHelperPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressBar getLiteProgressBar() {
        if (mLiteProgressBar == null) return null;
        return mLiteProgressBar;
    }

    public NoPlayerHelperPlayerControlView getControllerView() {
        return controller;
    }

    public void setOnPhotoCallbackListener(OnPhotoCallbackListener l) {
        onPhotoCallbackListener = l;
    }

    public void setOnVideoCutCallbackListener(OnVideoCutCallbackListener l) {
        onVideoCutCallbackListener = l;
    }

    public void setExitFullScreenVisible(boolean visible) {
        if (controller != null) {
            controller.setExitFullScreenVisible(visible);
        }
    }

    /**
     * Returns the player currently set on this view, or null if no player is set.
     */
    public Player getPlayer() {
        return player;
    }

    /**
     * Set the {@link Player} to use.
     *
     * @param player The {@link Player} to use, or {@code null} to detach the current player. Only
     *               players which are accessed on the main thread are supported
     *               ({@code player.getApplicationLooper() == Looper.getMainLooper()}).
     */
    public void setPlayer(Player player) {
        // Both the caller and the player's application looper must be the main looper; a mismatch
        // fails the assertion before any state changes.
        Assertions.checkState(Looper.myLooper() == Looper.getMainLooper());
        Assertions.checkArgument(player == null || player.getApplicationLooper() == Looper.getMainLooper());
        // Passing the attached player again returns early, so listeners are never registered
        // twice.
        if (this.player == player) {
            return;
        }
        // The old player is fully detached first: its listeners are removed and its video output
        // is cleared according to the kind of surface view in use.
        if (this.player != null) {
            this.player.removeListener(componentListener);
            Player.VideoComponent oldVideoComponent = this.player.getVideoComponent();
            if (oldVideoComponent != null) {
                oldVideoComponent.removeVideoListener(componentListener);
                View surfaceView = this.surfaceView;
                if (surfaceView instanceof TextureView) {
                    oldVideoComponent.clearVideoTextureView((TextureView) surfaceView);
                } else if (surfaceView instanceof VideoDecoderGLSurfaceView) {
                    oldVideoComponent.setVideoDecoderOutputBufferRenderer(null);
                } else if (surfaceView instanceof SurfaceView) {
                    oldVideoComponent.clearVideoSurfaceView((SurfaceView) surfaceView);
                }
            }
            Player.TextComponent oldTextComponent = this.player.getTextComponent();
            if (oldTextComponent != null) {
                oldTextComponent.removeTextOutput(componentListener);
            }
        }
        // The new reference is stored before the controller, subtitles, buffering and shutter are
        // refreshed, because those steps read this.player.
        this.player = player;
        if (useController()) {
            controller.setPlayer(player);
        }
        if (subtitleView != null) {
            subtitleView.setCues(null);
        }
        updateBuffering("setPlayer");
        updateErrorMessage();
        updateForCurrentTrackSelections(true);
        // The new player gets this view's TextureView as its output and componentListener for
        // video, text and player events; a null player instead hides the controller.
        if (player != null) {
            Player.VideoComponent newVideoComponent = player.getVideoComponent();
            if (newVideoComponent != null) {
                View surfaceView = this.surfaceView;
                if (surfaceView instanceof TextureView) {
                    newVideoComponent.setVideoTextureView((TextureView) surfaceView);
                } else if (surfaceView instanceof VideoDecoderGLSurfaceView) {
                    newVideoComponent.setVideoDecoderOutputBufferRenderer(
                            ((VideoDecoderGLSurfaceView) surfaceView).getVideoDecoderOutputBufferRenderer());
                } else if (surfaceView instanceof SurfaceView) {
                    newVideoComponent.setVideoSurfaceView((SurfaceView) surfaceView);
                }
                newVideoComponent.addVideoListener(componentListener);
            }
            Player.TextComponent newTextComponent = player.getTextComponent();
            if (newTextComponent != null) {
                newTextComponent.addTextOutput(componentListener);
            }
            player.addListener(componentListener);
        } else {
            hideController();
        }
    }

    /**
     * With mark true the effect flag flips before anything else; with mark false the current state
     * is re-applied. The flag stays flipped even if a later step throws.
     */
    public void initVideoComposer(boolean mark) {
        try {
            if (mark) {
                if (isEffectEnable) {
                    isEffectEnable = false;
                } else {
                    isEffectEnable = true;
                }
            }
            // Sizes are read at call time, so before layout they are 0.
            int widthContentFrame = contentFrame.getWidth();
            int widthSurface = surfaceView.getWidth();
            int heightSurface = surfaceView.getHeight();
            MLogUtil.d("mtest", "initVideoComposer videoComposer: " + videoComposer + "  widthContentFrame: " + widthContentFrame);
            // The first call builds the composer from the player's current video format, using the
            // source width and height for both its input and output sizes, binds it to the
            // TextureView at the surface size, adds the effect, and shows the "on" icon.
            if (videoComposer == null) {
                // 初始化运行参数。
                int mVideoSourceWidth = ((SimpleExoPlayer) getPlayer()).getVideoFormat().width;
                int mVideoSourceHeight = ((SimpleExoPlayer) getPlayer()).getVideoFormat().height;
                videoComposer = new VideoComposer();
                videoComposer.init(context, (SimpleExoPlayer) getPlayer(),
                        mVideoSourceWidth, mVideoSourceHeight,
                        mVideoSourceWidth, mVideoSourceHeight);
                videoComposer.setPlayerParam();
                videoComposer.setSurface(true, (TextureView) surfaceView,
                        widthSurface, heightSurface);
                MLogUtil.d("mtest", "initVideoComposer w: " + getWidth() + " h: " + getHeight() + " sw: " + widthSurface + " sh: " + heightSurface);
                videoComposer.addEffect(mVideoSourceWidth, mVideoSourceHeight);
                tvRender.setImageResource(R.drawable.ic_icon_hdr_on);
            } else {
                // Later calls only switch existing effects and the icon to match isEffectEnable.
                if (videoComposer.getEffectLength() > 0) {
                    videoComposer.setEffectsEnable(isEffectEnable);
                }
                if (isEffectEnable) {
                    tvRender.setImageResource(R.drawable.ic_icon_hdr_on);
                } else {
                    tvRender.setImageResource(R.drawable.ic_icon_hdr);
                }
            }
            FlurryUtil.logEvent("dl_video_player_hdr", "type", isEffectEnable ? "open" : "close");
            // When the effect is on, the HDR animation is sized to the surface width and laid out
            // for the current orientation. If it runs, the full-screen bottom bar is hidden until
            // its end callback hides the controller and restores the bar 300 ms later.
            if (isEffectEnable) {
                boolean landscape;
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    MLogUtil.d("mtest", " landscape");
                    landscape = true;
                } else {
                    MLogUtil.d("mtest", " portrait");
                    landscape = false;
                }
                boolean mShowHDRAnimation = videoComposer.showHDRLottie(lottieHdr, vHdrLine,
                        widthSurface, landscape, new VideoComposer.LottieAnimOverInf() {
                    @Override
                    public void onLottieAnimOver() {
                        getControllerView().hide(false);

                        LibTaskController.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getControllerView().setFullScreenBottomLayoutVisible(true);
                            }
                        }, 300);
                    }
                });
                if (mShowHDRAnimation) {
                    getControllerView().setFullScreenBottomLayoutVisible(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MLogUtil.d("mtest", "initVideoComposer error: " + e.getMessage());
        }
    }

    /**
     * Ignores non-positive sizes and does nothing before the composer exists, since only an
     * existing composer has a surface to resize.
     */
    public void changeComposerSize(final int arg1, final int arg2) {
        if (arg1 <= 0 || arg2 <= 0) {
            return;
        }
        if (videoComposer == null) {
            return;
        }
        videoComposer.setSurface(true, (TextureView) surfaceView,
                arg1, arg2);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Only a SurfaceView needs its visibility mirrored; the TextureView created by the
        // constructor is left to follow its parent.
        View surfaceView = this.surfaceView;
        if (surfaceView instanceof SurfaceView) {
            surfaceView.setVisibility(visibility);
        }
    }

    /**
     * Sets the resize mode.
     *
     * @param resizeMode The resize mode.
     */
    public void setResizeMode(int resizeMode) {
        Assertions.checkStateNotNull(contentFrame);
        contentFrame.setResizeMode(resizeMode);
    }

    /**
     * Returns the resize mode.
     */
    public int getResizeMode() {
        Assertions.checkStateNotNull(contentFrame);
        return contentFrame.getResizeMode();
    }

    /**
     * Returns whether the playback controls can be shown.
     */
    public boolean getUseController() {
        return useController;
    }

    /**
     * Sets whether the playback controls can be shown. If set to {@code false} the playback controls
     * are never visible and are disconnected from the player.
     *
     * @param useController Whether the playback controls can be shown.
     */
    public void setUseController(boolean useController) {
        Assertions.checkState(!useController || controller != null);
        if (this.useController == useController) {
            return;
        }
        this.useController = useController;
        if (useController()) {
            controller.setPlayer(player);
        } else if (controller != null) {
            controller.hide();
            controller.setPlayer(null);
        }
        updateContentDescription();
    }

    /**
     * Sets the bitmap of the {@code exo_shutter} view.
     *
     * @param bitmap The bitmap.
     */
    public void setShutterBitmap(Bitmap bitmap) {
        if (shutterView != null) {
            shutterView.setImageBitmap(bitmap);
        }
    }

    /**
     * Sets the drawable of the {@code exo_shutter} view and starts a scale animation on it.
     */
    public void setShutterDrawable(Drawable backgroundDrawable) {
        if (shutterView != null) {
            shutterView.setImageDrawable(backgroundDrawable);
            //添加缩放动画
            Animation animation = AnimationUtils.loadAnimation(shutterView.getContext(), R.anim.scale);
            shutterView.startAnimation(animation);
        }
    }

    /**
     * Sets whether the currently displayed video frame is kept visible when the player is reset.
     *
     * @param keepContentOnPlayerReset Whether the currently displayed video frame is kept visible
     *                                 when the player is reset.
     */
    public void setKeepContentOnPlayerReset(boolean keepContentOnPlayerReset) {
        // Re-running the track check applies the new choice at once: without keeping content, the
        // shutter closes whenever no video track is selected.
        if (this.keepContentOnPlayerReset != keepContentOnPlayerReset) {
            this.keepContentOnPlayerReset = keepContentOnPlayerReset;
            updateForCurrentTrackSelections(false);
        }
    }

    /**
     * Sets when a buffering spinner is displayed while the player is in the buffering state.
     *
     * @param showBuffering 0 never, 1 when playing, 2 always.
     */
    public void setShowBuffering(int showBuffering) {
        if (this.showBuffering != showBuffering) {
            this.showBuffering = showBuffering;
            updateBuffering("setShowBuffering");
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While an ad plays, keys bypass the controller logic entirely.
        if (player != null && player.isPlayingAd()) {
            return super.dispatchKeyEvent(event);
        }

        boolean isDpadKey = isDpadKey(event.getKeyCode());
        // A D-pad key with the controls hidden only reveals them and is consumed, so the first
        // press does not also act on a control.
        if (isDpadKey && useController() && !controller.isVisible()) {
            // Handle the key event by showing the controller.
            maybeShowController(true);
            return true;
        } else if (dispatchMediaKeyEvent(event) || super.dispatchKeyEvent(event)) {
            maybeShowController(true);
            return true;
        } else {
            if (isDpadKey && useController()) {
                maybeShowController(true);
            }
            return false;
        }
    }

    /**
     * Called to process media key events. Any {@link KeyEvent} can be passed but only media key
     * events will be handled. Does nothing if playback controls are disabled.
     *
     * @param event A key event.
     * @return Whether the key event was handled.
     */
    public boolean dispatchMediaKeyEvent(KeyEvent event) {
        // Returns false when controls are disabled, leaving media keys to the rest of the key
        // dispatch.
        return useController() && controller.dispatchMediaKeyEvent(event);
    }

    /**
     * Shows the playback controls. Does nothing if playback controls are not enabled.
     */
    public void showController() {
        // Shows the controls with no timeout when the player is idle or ended (or absent),
        // otherwise with controllerShowTimeoutMs.
        showController(shouldShowControllerIndefinitely());
    }

    /**
     * Hides the controller.
     */
    public void hideController(boolean... emptyspace) {
        if (controller != null) {
            // The optional flags are passed straight to the controller's hide.
            controller.hide(emptyspace);
        }
    }

    /**
     * Returns the playback controls timeout. The playback controls are automatically hidden after
     * this duration of time has elapsed without user input.
     *
     * @return The timeout in milliseconds. A non-positive value will cause the controller to remain
     *     visible indefinitely.
     */
    public int getControllerShowTimeoutMs() {
        return controllerShowTimeoutMs;
    }

    /**
     * Sets the playback controls timeout. The playback controls are automatically hidden after this
     * duration of time has elapsed without user input.
     *
     * @param controllerShowTimeoutMs The timeout in milliseconds. A non-positive value will cause
     *                                the controller to remain visible indefinitely.
     */
    public void setControllerShowTimeoutMs(int controllerShowTimeoutMs) {
        Assertions.checkStateNotNull(controller);
        this.controllerShowTimeoutMs = controllerShowTimeoutMs;
        // Re-showing a visible controller restarts its hide timer with the new timeout.
        if (controller.isVisible()) {
            // Update the controller's timeout.
            showController();
        }
    }

    /**
     * Returns whether playback controls are hidden by touch events.
     */
    public boolean getControllerHideOnTouch() {
        return controllerHideOnTouch;
    }

    /**
     * Sets whether playback controls are hidden by touch events.
     *
     * @param controllerHideOnTouch Whether playback controls are hidden by touch events.
     */
    public void setControllerHideOnTouch(boolean controllerHideOnTouch) {
        Assertions.checkStateNotNull(controller);
        this.controllerHideOnTouch = controllerHideOnTouch;
        updateContentDescription();
    }

    /**
     * Returns whether the playback controls are automatically shown when playback starts, pauses, ends,
     * or fails. If set to false, the playback controls can be manually operated with {@link
     * #showController()} and {@link #hideController(boolean...)}.
     */
    public boolean getControllerAutoShow() {
        return controllerAutoShow;
    }

    /**
     * Sets whether the playback controls are automatically shown when playback starts, pauses, ends, or
     * fails. If set to false, the playback controls can be manually operated with {@link
     * #showController()} and {@link #hideController(boolean...)}.
     *
     * @param controllerAutoShow Whether the playback controls are allowed to show automatically.
     */
    public void setControllerAutoShow(boolean controllerAutoShow) {
        this.controllerAutoShow = controllerAutoShow;
    }

    /**
     * Sets whether the playback controls are hidden when ads are playing. Controls are always shown
     * during ads if they are enabled and the player is paused.
     *
     * @param controllerHideDuringAds Whether the playback controls are hidden when ads are playing.
     */
    public void setControllerHideDuringAds(boolean controllerHideDuringAds) {
        this.controllerHideDuringAds = controllerHideDuringAds;
    }

    /**
     * Sets the {@link NoPlayerHelperPlayerControlView.VisibilityListener}.
     *
     * @param listener The listener to be notified about visibility changes of the playback controls.
     */
    public void setControllerVisibilityListener(NoPlayerHelperPlayerControlView.VisibilityListener listener) {
        Assertions.checkStateNotNull(controller);
        // Only one caller listener is kept: the previous one is removed before the new one is
        // added, and null just removes it.
        if (this.controllerVisibilityListener == listener) {
            return;
        }
        if (this.controllerVisibilityListener != null) {
            controller.removeVisibilityListener(this.controllerVisibilityListener);
        }
        this.controllerVisibilityListener = listener;
        if (listener != null) {
            controller.addVisibilityListener(listener);
        }
    }

    /**
     * Sets the {@link PlaybackPreparer}.
     *
     * @param playbackPreparer The {@link PlaybackPreparer}, or null to remove the current
     *                         playback preparer.
     */
    public void setPlaybackPreparer(PlaybackPreparer playbackPreparer) {
        Assertions.checkStateNotNull(controller);
        controller.setPlaybackPreparer(playbackPreparer);
    }

    /**
     * Sets the {@link ControlDispatcher}.
     *
     * @param controlDispatcher The {@link ControlDispatcher}.
     */
    public void setControlDispatcher(ControlDispatcher controlDispatcher) {
        Assertions.checkStateNotNull(controller);
        controller.setControlDispatcher(controlDispatcher);
    }

    /**
     * Sets the rewind increment in milliseconds.
     *
     * @param rewindMs The rewind increment in milliseconds.
     */
    public void setRewindIncrementMs(int rewindMs) {
        Assertions.checkStateNotNull(controller);
        controller.setRewindIncrementMs(rewindMs);
    }

    /**
     * Sets the fast forward increment in milliseconds.
     *
     * @param fastForwardMs The fast forward increment in milliseconds.
     */
    public void setFastForwardIncrementMs(int fastForwardMs) {
        Assertions.checkStateNotNull(controller);
        controller.setFastForwardIncrementMs(fastForwardMs);
    }

    /**
     * Sets which repeat toggle modes are enabled.
     *
     * @param repeatToggleModes A set of repeat toggle modes.
     */
    public void setRepeatToggleModes(int repeatToggleModes) {
        Assertions.checkStateNotNull(controller);
        controller.setRepeatToggleModes(repeatToggleModes);
    }

    /**
     * Sets whether the shuffle button is shown.
     *
     * @param showShuffleButton Whether the shuffle button is shown.
     */
    public void setShowShuffleButton(boolean showShuffleButton) {
        Assertions.checkStateNotNull(controller);
        controller.setShowShuffleButton(showShuffleButton);
    }

    /**
     * Sets whether the time bar should show all windows, as opposed to just the current one.
     *
     * @param showMultiWindowTimeBar Whether the time bar should show all windows.
     */
    public void setShowMultiWindowTimeBar(boolean showMultiWindowTimeBar) {
        Assertions.checkStateNotNull(controller);
        controller.setShowMultiWindowTimeBar(showMultiWindowTimeBar);
    }

    /**
     * Sets the {@link AspectRatioFrameLayout.AspectRatioListener}.
     *
     * @param listener The listener to be notified about aspect ratios changes of the video content or
     *                 the content frame.
     */
    public void setAspectRatioListener(AspectRatioFrameLayout.AspectRatioListener listener) {
        Assertions.checkStateNotNull(contentFrame);
        contentFrame.setAspectRatioListener(listener);
    }

    /**
     * Gets the view onto which video is rendered, a {@link TextureView}.
     */
    public View getVideoSurfaceView() {
        return surfaceView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Locked mode swallows every touch so nothing underneath reacts.
        if (lock_mark) return true;//上锁后，所有的触摸事件都无效
        if (!useController() || player == null || lock_mark) {
            return false;
        }

        // Any touch closes an open speed popup; its dismiss listener then applies the chosen
        // speed.
        if (playSpeedLayout != null && playSpeedLayout.getVisibility() == VISIBLE) {
            playSpeedLayout.setVisibility(GONE);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                move_mark = false;
                isTouching = true;
                // A touch-down more than 90 px horizontally from the previous one drops the
                // quick-tap count, so a tap in another spot starts a fresh sequence.
                if (Math.abs(event.getRawX() - mCurrentTouchDownX) > 90) {
                    lastClickCount = 0;
                }
                mCurrentTouchDownX = event.getRawX();
                mCurrentTouchDownY = event.getRawY();
                // Baselines for the gesture that may follow, e.g. 45 000 ms of 180 000 ms gives a
                // progress of 25. Returning true keeps MOVE and UP events coming to this view.
                mTouchDownVideoProgress = (int) (player.getCurrentPosition() * 100 / player.getDuration());
                mCurrentDownVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                mCurrentDownLight = mCurrentBrightnessValue;
                return true;
            case MotionEvent.ACTION_MOVE:
                // After the slop is crossed, each move hands the raw finger position to the
                // gesture dispatcher; live streams and a visible full-screen guide block gestures.
                if (move_mark) {
                    if (!liveStreaming && mFirstEnterFullScreenLayout.getVisibility() != VISIBLE) {
                        dispatchVolumeOrProgressChange(event.getRawX(), event.getRawY());
                    }
                } else {
                    // Until either axis moves farther than the touch slop from the touch-down
                    // point, the touch still counts as a possible tap.
                    double deltaX = event.getRawX() - mCurrentTouchDownX;
                    double deltaY = event.getRawY() - mCurrentTouchDownY;
                    if (Math.abs(deltaX) > mTouchInterval
                            || Math.abs(deltaY) > mTouchInterval) {
                        move_mark = true;
                        startMoveX = event.getRawX();
                        startMoveY = event.getRawY();
                    }
                }
                return true;
            // A finished drag commits its pending seek only here, so dragging previews a position
            // without seeking repeatedly. Clearing mGesturePendingPosition lets the periodic
            // progress updates resume.
            case MotionEvent.ACTION_UP:
                if (mFirstEnterFullScreenLayout.getVisibility() != VISIBLE) {
                    if (isVolumeOrProgressUpdatingByGesture() && lastClickCount == 0) {
                        if (mGesturePendingPosition != -1 && mGestureProgressView != null && mGestureProgressView.getVisibility() == View.VISIBLE) {
                            player.seekTo(mGesturePendingPosition);
                            controller.setGestureProgress(mGesturePendingPosition);
                            controller.setGesturePendingPosition(-1);
                            mGesturePendingPosition = -1;
                        }
                        hideGestureViews();
                    } else if (!move_mark && isTouching) {
                        isTouching = false;
                        if (!checkFastClk()) {
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (lastClickCount == 0) performClick();
                                }
                            }, 250);
                        }
                        return true;
                    }
                }
                // Other releases are not consumed here.
                return false;
            default:
                return false;
        }
    }

    //获取当前系统亮度( 0--255 )
    private int getCurSystemBrightnessValue() {
        //默认为中亮度
        return Settings.System.getInt(getContext().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 125);
    }

    /**
     * Quick-tap detection, used only in full screen and not for live streams. The first tap only
     * records its time and returns false. A tap within 200 ms of the previous one raises
     * lastClickCount: in the middle third it toggles play or pause; on a side third it shows the
     * 15 × count preview and restarts the 600 ms wait before hideAction seeks. Example: three taps
     * on the right third give a count of 2, a 30 s preview and then a 30 s forward seek.
     */
    private boolean checkFastClk() {
        if (liveStreaming) return false;

        if (!controller.isFullScreen()) return false;
        long lastClick = lastClickTime;
        lastClickTime = System.currentTimeMillis();
        if (lastClickTime - lastClick > FAST_CLICK_TIME) {
            lastClickCount = 0;
            return false;
        }
        lastClickCount++;
        if (mCurrentTouchDownX > getWidth() / 3 && mCurrentTouchDownX < getWidth() * 2 / 3) {
            controller.playOrPause();
        } else {
            // The progress overlay is created lazily, centred in this view, and reused by drag
            // seeking too.
            if (mGestureProgressView == null) {
                mGestureProgressView = new CommonGestureProgressView(getContext());
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
                addView(mGestureProgressView, layoutParams);
            }
            // Each extra tap restarts the 600 ms window, so the seek waits for the last tap of the
            // sequence.
            removeCallbacks(hideAction);
            mGestureProgressView.setVisibility(View.VISIBLE);
            boolean forward = mCurrentTouchDownX > getWidth() / 3 ? true : false;
            mGestureProgressView.onTimeChanged(forward, 15 * lastClickCount);
            // A quick-tap preview must not leave a drag seek pending, or ACTION_UP would apply it.
            mGesturePendingPosition = -1;
            postDelayed(hideAction, 600);
        }
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return toggleControllerVisibility();
    }

    /**
     * Example: position 50 000 ms with a count of 2 goes to 20 000 ms; the result is clamped at 0.
     * The count is reset so the next sequence starts clean.
     */
    private void dealBack_15Second() {
        long currentPosition = player.getCurrentPosition() - lastClickCount * 15 * 1000;
        player.seekTo(Math.max(currentPosition, 0));
        if (mDottingListener != null) mDottingListener.onEvent("sdj_newsdetail_player", "click", "videoplayer", "dblclick_back", "");
        lastClickCount = 0;
    }

    /**
     * Same as the rewind step but clamped to the duration, e.g. 170 000 + 15 000 with a 180 000 ms
     * duration seeks to 180 000.
     */
    private void dealFast_15Second() {
        long currentPosition = player.getCurrentPosition() + lastClickCount * 15 * 1000;
        player.seekTo(Math.min(currentPosition, player.getDuration()));
        if (mDottingListener != null) mDottingListener.onEvent("sdj_newsdetail_player", "click", "videoplayer", "dblclick_forward", "");
        lastClickCount = 0;
    }

    /**
     * Deltas are measured from the touch-down point. Once a gesture overlay is visible its mode is
     * kept until ACTION_UP hides it, so a drag cannot switch between seek, volume and brightness
     * midway. Otherwise the dominant axis decides: horizontal seeks (only without a quick-tap
     * count), vertical on the left third sets brightness and on the right third sets volume; the
     * middle third ignores vertical drags. deltaY is negated so an upward drag increases the
     * value.
     */
    private void dispatchVolumeOrProgressChange(float x, float y) {
        double deltaX = x - mCurrentTouchDownX;
        double deltaY = y - mCurrentTouchDownY;
        if (controller.isFullScreen()) {
            if (mGestureProgressView != null && mGestureProgressView.getVisibility() == View.VISIBLE && lastClickCount == 0) {
                //当前是进度模式，继续更新
                gestureProgressChange(deltaX);
            } else if (mGestureVolumeView != null && mGestureVolumeView.getVisibility() == View.VISIBLE) {
                //当前是音量模式，继续更新
                gestureVolumeChange(-deltaY);
            } else if (mGestureLightView != null && mGestureLightView.getVisibility() == View.VISIBLE) {
                gestureLightChange(-deltaY);
            } else {
                double absDeltaX = Math.abs(deltaX);
                double absDeltaY = Math.abs(deltaY);

                // Both deltas inside the slop means no gesture starts yet.
                if (absDeltaX < mTouchInterval && absDeltaY < mTouchInterval) {
                    return;
                }
                if (absDeltaX > absDeltaY && lastClickCount == 0) {
                    gestureProgressChange(deltaX);
                    if (mDottingListener != null) mDottingListener.onEvent("sdj_newsdetail_player", "click", "videoplayer", "ssprogress", "");
                } else {
                    if (mCurrentTouchDownX < getWidth() / 3) {
                        gestureLightChange(-deltaY);
                        if (mDottingListener != null) mDottingListener.onEvent("sdj_newsdetail_player", "click", "videoplayer", "sslight", "");
                    } else if (mCurrentTouchDownX > getWidth() * 2 / 3) {
                        gestureVolumeChange(-deltaY);
                        if (mDottingListener != null) mDottingListener.onEvent("sdj_newsdetail_player", "click", "videoplayer", "sssound", "");
                    }
                }
            }
        }
    }

    /**
     * 设置亮度百分比
     */
    private void gestureLightChange(double deltaY) {
        // Only in full screen. The controls are hidden while the brightness overlay is shown.
        if (!controller.isFullScreen()) {
            return;
        }
        if (controller != null) {
            controller.hide(false);
        }
        if (mGestureLightView == null) {
            mGestureLightView = new CommonGestureVolumeView(getContext());
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
            addView(mGestureLightView, layoutParams);
            mGestureLightView.setIcon(R.drawable.abc_player_light);
        }
        mGestureLightView.setVisibility(View.VISIBLE);

        // Maps the drag to a share of the view height and adds it to the touch-down brightness.
        // Example: a drag of 300 px up in a 1080 px view gives 27; with a start of 125 the result
        // is 125 + 27 × 2.55 = 193 after truncation, and the overlay shows 49 + 27 = 76.
        int screen_current_value = (int) (deltaY * 100 / getHeight());
        int max_value = 100;
        int current_progress = mCurrentDownLight * 100 / 255;
        int result = (int) (mCurrentDownLight + screen_current_value * 255 * 0.01);
        // Clamped to the 0 to 255 range that the window brightness conversion below expects.
        if (result > 255) {
            result = 255;
        } else if (result < 0) {
            result = 0;
        }
        mCurrentBrightnessValue = result;
        mGestureLightView.onVolumeChange(current_progress + screen_current_value, max_value);

        // Only this activity window's brightness is overridden; the system setting read at
        // construction is left unchanged.
        Activity activity = getActivity(getContext());
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        //需要在此除以255
        lp.screenBrightness = result / 255f;
        window.setAttributes(lp);
    }

    /**
     * Uses the context directly when it is an Activity, otherwise walks up the parent views and
     * returns the first whose context is an Activity, or null when none is found.
     */
    protected Activity getActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        View currentView = this;
        while (currentView != null) {
            ViewParent parent = currentView.getParent();
            if (parent != null && parent instanceof View) {
                currentView = (View) parent;
                Context ctx = currentView.getContext();
                if (ctx != null && ctx instanceof Activity) {
                    return (Activity) ctx;
                }
            } else {
                currentView = null;
            }
        }
        return null;
    }

    /**
     * Full-screen only. The controls are hidden while the volume overlay is shown.
     */
    private void gestureVolumeChange(double deltaY) {
        if (!controller.isFullScreen()) {
            return;
        }
        if (controller != null) {
            controller.hide(false);
        }

        if (mGestureVolumeView == null) {
            mGestureVolumeView = new CommonGestureVolumeView(getContext());
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
            addView(mGestureVolumeView, layoutParams);
        }
        mGestureVolumeView.setVisibility(View.VISIBLE);
        // The drag as a percentage of the height scales the stream maximum. Example: maximum 15,
        // start 6, a 540 px drag up in 1080 px gives 50, so round(6 + 7.5) = 14, and the overlay
        // shows 40 + 50 = 90.
        int screen_current_value = (int) (100 * deltaY / getHeight());
        int current_progress = mCurrentDownVolume * 100 / mMaxVolume;
        int result = (int) Math.round(mCurrentDownVolume + mMaxVolume * screen_current_value * 0.01);
        if (result > mMaxVolume) {
            result = mMaxVolume;
        } else if (result < 0) {
            result = 0;
        }
        // At volume 0 the overlay shows 0 and the mute icon, whatever the raw percentage is.
        mGestureVolumeView.onVolumeChange(result == 0 ? 0 : current_progress + screen_current_value, mMaxVolume);
        mGestureVolumeView.setIcon(result == 0 ? R.drawable.web_video_full_mute : R.drawable.web_video_full_vol);
        if (mCurrentVolume != result) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, result, 0);
            mCurrentVolume = result;
        }
    }

    /**
     * Full-screen only. A drag across the whole width moves 50 percentage points of the duration.
     */
    private void gestureProgressChange(double deltaX) {
        if (!controller.isFullScreen()) {
            return;
        }
        if (controller != null) {
            controller.hide(false);
        }
        if (mGestureProgressView == null) {
            mGestureProgressView = new CommonGestureProgressView(getContext());
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
            addView(mGestureProgressView, layoutParams);
        }
        mGestureProgressView.setVisibility(View.VISIBLE);
        // Example: width 1000 px, a 200 px drag right gives 10; from 30 % that is 40 %, so a 600
        // 000 ms video gets a pending seek to 240 000 ms.
        int totalTimeDuration = (int) player.getDuration();
        int progress_rate = (int) (50 * deltaX / getWidth());
        int resultTime = mTouchDownVideoProgress + progress_rate;

        int seekTime = (int) (totalTimeDuration * resultTime * 0.01);
        // The target is clamped to the start or end of the video and the shown percentage follows
        // the clamp.
        if (seekTime > totalTimeDuration) {
            seekTime = totalTimeDuration;
            resultTime = 100;
        } else if (seekTime < 0) {
            seekTime = 0;
            resultTime = 0;
        }
        mGestureProgressView.onProgressChange(resultTime, totalTimeDuration, (int) deltaX);
        // The pending position stays set until the drag ends. It is applied and cleared on
        // ACTION_UP, and while it is not -1 the periodic progress updates are skipped.
        mGesturePendingPosition = seekTime;
        controller.setGestureProgress(seekTime);

        // The target is recorded rather than sought so ACTION_UP performs one seek; the lite bar
        // mirrors the target meanwhile.
        mLiteProgressBar.setProgress((int) (mGesturePendingPosition * 100 / player.getDuration()));
    }

    /**
     * True while any gesture overlay is on screen, which ACTION_UP uses to tell a finished gesture
     * from a tap.
     */
    private boolean isVolumeOrProgressUpdatingByGesture() {
        if ((mGestureVolumeView != null && mGestureVolumeView.getVisibility() == View.VISIBLE)
                || (mGestureProgressView != null && mGestureProgressView.getVisibility() == View.VISIBLE)
                || (mGestureLightView != null && mGestureLightView.getVisibility() == View.VISIBLE)) {
            return true;
        }
        return false;
    }

    /**
     * Hides all overlays; they stay attached and are reused by the next gesture.
     */
    private void hideGestureViews() {
        if (mGestureVolumeView != null) {
            mGestureVolumeView.setVisibility(View.GONE);
        }
        if (mGestureProgressView != null) {
            mGestureProgressView.setVisibility(View.GONE);
        }
        if (mGestureLightView != null) {
            mGestureLightView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        // Trackball input only reveals the controls and is consumed when a player and controller
        // are present.
        if (!useController() || player == null) {
            return false;
        }
        maybeShowController(true);
        return true;
    }

    /**
     * Called when there's a change in the aspect ratio of the content being displayed. The default
     * implementation sets the aspect ratio of the content frame to the specified value.
     *
     * @param targetAspectRatio  The aspect ratio to apply.
     * @param contentFrame       The content frame, or null.
     * @param videoSurfaceView   The video surface view.
     */
    protected void onContentAspectRatioChanged(
            float targetAspectRatio,
            AspectRatioFrameLayout contentFrame,
            View videoSurfaceView) {
        // Only the content frame's aspect ratio is changed; the surface view is left alone.
        if (contentFrame != null) {
            contentFrame.setAspectRatio(targetAspectRatio);
        }
    }

    /**
     * Besides reading the flag, asserts that a controller exists whenever it is enabled.
     */
    private boolean useController() {
        if (useController) {
            Assertions.checkStateNotNull(controller);
            return true;
        }
        return false;
    }

    /**
     * A tap shows hidden controls, or hides visible ones when controllerHideOnTouch allows it; the
     * floating-window control is then notified so it can update too.
     */
    private boolean toggleControllerVisibility() {
        if (!useController() || player == null) {
            return false;
        }
        if (!controller.isVisible()) {
            maybeShowController(true);
        } else if (controllerHideOnTouch) {
            controller.hide();
        }
        if (mFloatingWindowControl != null) {
            mFloatingWindowControl.dealShowOrHide();
        }
        return true;
    }

    /**
     * Ads with hide-during-ads win over everything. Otherwise the controls are shown when forced,
     * when they are already pinned with no timeout, or when the player state calls for pinning.
     */
    private void maybeShowController(boolean isForced) {
        if (isPlayingAd() && controllerHideDuringAds) {
            return;
        }
        if (useController()) {
            boolean wasShowingIndefinitely = controller.isVisible() && controller.getShowTimeoutMs() <= 0;
            boolean shouldShowIndefinitely = shouldShowControllerIndefinitely();
            if (isForced || wasShowingIndefinitely || shouldShowIndefinitely) {
                showController(shouldShowIndefinitely);
            }
        }
    }

    /**
     * Pinned with no timeout when there is no player, or when auto-show is on and the player is
     * idle or ended.
     */
    private boolean shouldShowControllerIndefinitely() {
        if (player == null) {
            return true;
        }
        int playbackState = player.getPlaybackState();
        return controllerAutoShow
                && (playbackState == Player.STATE_IDLE || playbackState == Player.STATE_ENDED);
    }

    /**
     * A timeout of 0 keeps the controls up until hidden explicitly.
     */
    private void showController(boolean showIndefinitely) {
        if (!useController()) {
            return;
        }
        controller.setShowTimeoutMs(showIndefinitely ? 0 : controllerShowTimeoutMs);
        controller.show();
    }

    /**
     * Counts as playing an ad only while it is also meant to play, so a paused ad still allows the
     * controls.
     */
    private boolean isPlayingAd() {
        return player != null && player.isPlayingAd() && player.getPlayWhenReady();
    }

    /**
     * With no player or no tracks the shutter covers the view unless the last frame should be
     * kept. A new player also covers leftover frames. Otherwise the shutter is closed only when no
     * renderer of video type has a selection.
     */
    private void updateForCurrentTrackSelections(boolean isNewPlayer) {
        if (player == null || player.getCurrentTrackGroups().isEmpty()) {
            if (!keepContentOnPlayerReset) {
                closeShutter();
            }
            return;
        }

        if (isNewPlayer && !keepContentOnPlayerReset) {
            // Hide any video from the previous player.
            closeShutter();
        }

        TrackSelectionArray selections = player.getCurrentTrackSelections();
        // Renderer index i lines up with selection i, so the type check finds whether any video
        // renderer is active.
        for (int i = 0; i < selections.length; i++) {
            if (player.getRendererType(i) == C.TRACK_TYPE_VIDEO && selections.get(i) != null) {
                // Video enabled. If the shutter is closed, it will be opened in onRenderedFirstFrame().
                return;
            }
        }
        // Video disabled so the shutter must be closed.
        closeShutter();
    }

    /**
     * Showing the shutter covers the video until onRenderedFirstFrame hides it again.
     */
    private void closeShutter() {
        if (shutterView != null) {
            shutterView.setVisibility(VISIBLE);
        }
        Log.i("wjw", "PlayerView-closeShutter-->");
    }

    /**
     * showBuffering 0 hides the spinner always, 1 shows it while buffering with playWhenReady set,
     * and 2 shows it whenever the state is buffering.
     */
    public void updateBuffering(String where) {
        if (bufferingView != null) {
            // showBuffering: 2 always, 1 only while playWhenReady
            boolean showBufferingNow = player != null
                    && player.getPlaybackState() == Player.STATE_BUFFERING
                    && (showBuffering == 2
                    || (showBuffering == 1 && player.getPlayWhenReady()));
            Log.i("wjw", "PlayerView-updateBuffering-player.getPlayWhenReady()->" + player.getPlayWhenReady() + "-player.getPlaybackState()->" + player.getPlaybackState() + "-showBuffering->" + showBuffering + "-SHOW_BUFFERING_ALWAYS->2-SHOW_BUFFERING_WHEN_PLAYING->1");
            if (showBufferingNow) {
                Log.i("wjw", "PlayerView-updateBuffering-VISIBLE-mark->" + where);
                bufferingView.setVisibility(View.VISIBLE);
                if (bufferingView.getAnimation() == null || bufferingView.getAnimation().hasStarted() == false) {
                    bufferingView.start();
                }
            } else {
                Log.i("wjw", "PlayerView-updateBuffering-GONE-mark->" + where);
                bufferingView.setVisibility(View.GONE);
                bufferingView.stop();
            }
        }
    }

    /**
     * The spinner is restarted only when it has no started animation, so repeated buffering
     * reports do not restart it.
     */
    public void showBufferingView() {
        if (bufferingViewTrue != null) {
            if (bufferingViewTrue.getAnimation() == null || bufferingViewTrue.getAnimation().hasStarted() == false) {
                bufferingViewTrue.setVisibility(VISIBLE);
                bufferingViewTrue.start();
                ALog.i("200802p-PlayerView-showBufferingView-in-last->");
            }
        }
    }

    public void dismissBufferingView() {
        if (bufferingViewTrue != null) {
            bufferingViewTrue.setVisibility(GONE);
            bufferingViewTrue.stop();
            ALog.i("200802p-PlayerView-dismissBufferingView-in-last->");
        }
    }

    /**
     * Hiding uses alpha 0 and disabling instead of GONE, so the controller keeps its layout. The
     * exo_back_d button appears in its place unless the first optional flag is true, and is hidden
     * again when the controller is shown.
     */
    public void setControllerVisible(boolean toshow, boolean... emptyspace) {
        if (controller != null) {
            if (toshow) {
                controller.setAlpha(1.f);
                controller.setEnabled(true);
                findViewById(R.id.exo_back_d).setVisibility(View.GONE);
            } else {
                controller.setAlpha(0.f);
                controller.setEnabled(false);
                if (emptyspace == null || emptyspace.length <= 0 || !emptyspace[0]) {
                    findViewById(R.id.exo_back_d).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The description names the action a tap would perform: "hide" when the controls are visible
     * and hide on touch, "show" when they are hidden, and none when controls are disabled.
     */
    private void updateContentDescription() {
        if (controller == null || !useController) {
            setContentDescription(null);
        } else if (controller.getVisibility() == View.VISIBLE) {
            setContentDescription(controllerHideOnTouch ? getResources().getString(R.string.exo_controls_hide)
                    : null);
        } else {
            setContentDescription(getResources().getString(R.string.exo_controls_show));
        }
    }

    private static void setResizeModeRaw(AspectRatioFrameLayout aspectRatioFrame, int resizeMode) {
        aspectRatioFrame.setResizeMode(resizeMode);
    }

    /**
     * Applies a texture rotation to a {@link TextureView}.
     */
    private static void applyTextureViewRotation(TextureView textureView, int textureViewRotation) {
        // Rotates about the centre and scales the rotated bounds back into the view. Example: 90°
        // on 1920 × 1080 maps to a 1080 × 1920 rect, so the scales are 1920 / 1080 and 1080 /
        // 1920. A zero size or rotation leaves an identity matrix.
        Matrix transformMatrix = new Matrix();
        float textureViewWidth = textureView.getWidth();
        float textureViewHeight = textureView.getHeight();
        if (textureViewWidth != 0 && textureViewHeight != 0 && textureViewRotation != 0) {
            float pivotX = textureViewWidth / 2;
            float pivotY = textureViewHeight / 2;
            transformMatrix.postRotate(textureViewRotation, pivotX, pivotY);

            // After rotation, scale the rotated texture to fit the TextureView size.
            RectF originalTextureRect = new RectF(0, 0, textureViewWidth, textureViewHeight);
            RectF rotatedTextureRect = new RectF();
            transformMatrix.mapRect(rotatedTextureRect, originalTextureRect);
            transformMatrix.postScale(
                    textureViewWidth / rotatedTextureRect.width(),
                    textureViewHeight / rotatedTextureRect.height(),
                    pivotX,
                    pivotY);
        }
        textureView.setTransform(transformMatrix);
    }

    public void setOnRenderedFirstFrame(OnRenderedFirstFrame mOnRenderedFirstFrame) {
        this.mOnRenderedFirstFrame = mOnRenderedFirstFrame;
    }

    /**
     * Taps on the lock overlay toggle the unlock icon; showing it restarts the 3000 ms auto-hide.
     */
    public void deal_unlockOutClick() {
        if (unlockImage.getVisibility() == View.VISIBLE) {
            unlockImage.setVisibility(GONE);
        } else {
            unlockImage.setVisibility(VISIBLE);
            hideAfterTimeout_lock();
        }
    }

    /**
     * Clears the lock even when the overlay is already gone. The controller is shown again only
     * when the overlay was visible and the first optional flag is not true.
     */
    public void deal_unlock(boolean... emptyspace) {
        lock_mark = false;
        if (lockOutRLayout.getVisibility() != GONE) {
            lockOutRLayout.setVisibility(GONE);
            if (emptyspace == null || emptyspace.length <= 0 || !emptyspace[0]) {
                if (controller != null) {
                    controller.show(false);
                }
            }
        }
    }

    /**
     * The controller is hidden and the overlay plus unlock icon appear; the icon hides itself
     * after showTimeoutMs_lock.
     */
    public void deal_lock() {
        lock_mark = true;
        if (controller != null) {
            controller.hide();
        }
        unlockImage.setVisibility(VISIBLE);
        lockOutRLayout.setVisibility(VISIBLE);
        hideAfterTimeout_lock();
    }

    /**
     * Removing first keeps a single pending hide, so each call restarts the full wait.
     */
    private void hideAfterTimeout_lock() {
        removeCallbacks(hideAction_lock);
        postDelayed(hideAction_lock, showTimeoutMs_lock);
    }

    public void setAudioClickListener(View.OnClickListener audioClickListener) {
        this.audioClickListener = audioClickListener;
    }

    public void setMoreClickListener(View.OnClickListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    public void setResolutionClickListener(View.OnClickListener resolutionClickListener) {
        this.resolutionClickListener = resolutionClickListener;
    }

    public int getResolutionIndex() {
        return resolutionIndex;
    }

    /**
     * In sensor-landscape orientation the reused fragment lists resolutionListStr with
     * getResolutionIndex preselected and reports the choice through mSelectIndexOfResolution. In
     * any other orientation the small-screen resolution label is clicked instead, which reaches
     * resolutionClickListener.
     */
    private void open_resolution() {
        if (((Activity) getContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            if (resolutionListFragment == null)
                resolutionListFragment = new LandscapeVideoListFragment();
            resolutionListFragment.setSelectItem(new LandscapeVideoListFragment.SelectItem() {
                @Override
                public void select(int index) {
                    try {
                        ALog.i("PlayerView-open_resolution-setSelectItem-index->" + index);
                        if (mSelectIndexOfResolution != null) {
                            mSelectIndexOfResolution.select(index);
                        }
                        ALog.i("PlayerView-open_resolution-setSelectItem-99->");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            resolutionListFragment.setDataList(resolutionListStr, getResolutionIndex());
            resolutionListFragment.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "VideoDetailsActiv");
            controller.hide(true);
            return;
        }
        resolutionTv.performClick();
    }

    public void setSelectIndexOfResolution(SelectIndex selectIndexOfResolution) {
        mSelectIndexOfResolution = selectIndexOfResolution;
    }

    public void setSubtitle(String localPath) {
        this.subtitleStr = localPath;
    }

    /**
     * haveSubtitle is worked out before the insert, so an empty or null list leaves subtitles off.
     * A non-empty list gets an "off" entry at index 0 added to the caller's own list, which makes
     * index 0 mean subtitles off.
     */
    public void setSubtitlesDataList(List<VideoResolution> curSubtitlesDataList) {
        this.curSubtitlesDataList = curSubtitlesDataList;
        haveSubtitle = curSubtitlesDataList != null && curSubtitlesDataList.size() > 0;
        if (curSubtitlesDataList != null && curSubtitlesDataList.size() > 0) {
            curSubtitlesDataList.add(0, new VideoResolution("", "off", 0));
        }
    }

    public List<VideoResolution> getSubtitlesDataList() {
        return curSubtitlesDataList;
    }

    public void setSubtitleSelectIndex(int subtitleIndex) {
        subtitleSelectIndex = subtitleIndex;
    }

    public int getSubtitleSelectIndex() {
        return subtitleSelectIndex;
    }

    /**
     * Any failure, such as a null list or an index out of range, returns "".
     */
    public String getSubtitleSelectText() {
        try {
            return curSubtitlesDataList.get(subtitleSelectIndex).resolution;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getSubtitleSelectUrl() {
        try {
            return curSubtitlesDataList.get(subtitleSelectIndex).url;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Nothing opens without subtitles. Outside sensor-landscape orientation the caller's runnable
     * is run instead; failures reading the orientation fall through to the fragment.
     */
    private void open_subtitleListFragment() {
        if (!haveSubtitle) return;
        try {
            if (((Activity) getContext()).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                if (open_subtitle_little_runable != null) {
                    open_subtitle_little_runable.run();
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (subtitleListFragment == null)
            subtitleListFragment = new LandscapeVideoListFragment();
        // The label list is rebuilt from the data list on each open, so it includes the "off"
        // entry at index 0.
        List<String> list = new ArrayList<>();
        for (VideoResolution data : getSubtitlesDataList())
            list.add(data.resolution);
        subtitleListFragment.setDataList(list, getSubtitleSelectIndex());
        subtitleListFragment.setSelectItem(new LandscapeVideoListFragment.SelectItem() {
            @Override
            public void select(int index) {
                try {
                    ALog.i("PlayerView-open_subtitleListFragment-setSelectItem-index->" + index);
                    if (mSelectIndexOfsubtitle != null) mSelectIndexOfsubtitle.select(index);
                    ALog.i("PlayerView-open_subtitleListFragment-setSelectItem-99->");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        subtitleListFragment.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "VideoDetailsActiv");
        controller.hide(true);
    }

    public void set_open_subtitle_little_runnable(Runnable runnable) {
        open_subtitle_little_runable = runnable;
    }

    public void setSelectIndexOfsubtitle(SelectIndex selectIndex) {
        mSelectIndexOfsubtitle = selectIndex;
    }

    /**
     * The popup is set up once: the controller's speed button pre-fills it from the player, and
     * dismissing it applies the selected speed to the player and the controller icon.
     */
    private void initSpeedView() {
        playSpeedLayout = findViewById(R.id.play_speed_layout);

        playSpeedLayout.setOnDismissListener(new SpeedPopDismissListener() {
            @Override
            public void onDismiss() {
                float mSpeed = playSpeedLayout.getMSpeed();
                player.setPlaybackParameters(new PlaybackParameters(mSpeed));
                controller.setSpeedImageResource(mSpeed);
            }
        });
        controller.setOnSpeedClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.hide();
                playSpeedLayout.setSpeed(player.getPlaybackParameters().speed);
                // The popup sits at the right edge, vertically centred, with 20 dp right margin in
                // portrait and 80 dp in landscape.
                LayoutParams layoutParams = new LayoutParams((ViewGroup.LayoutParams) playSpeedLayout.getLayoutParams());
                if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    layoutParams.setMargins(0, 0, ViewUtils.dip2px(getContext(), 20), 0);
                } else {
                    layoutParams.setMargins(0, 0, ViewUtils.dip2px(getContext(), 80), 0);
                }
                layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                playSpeedLayout.setLayoutParams(layoutParams);
                playSpeedLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    public List<Float> getSpeedData() {
        return speedData;
    }

    /**
     * Applies the speed to the player and the label, e.g. 1.5f shows "1.5x" and 1.0f shows "1.0x".
     */
    public void setSpeed(float speed) {
        speed_f = speed;
        player.setPlaybackParameters(new PlaybackParameters(speed));
        speed_Iv.setText(speed_f + "x");
    }

    public float getSpeed() {
        return speed_f;
    }

    /**
     * The boxed value is unboxed for an exact float comparison; a speed not in the list falls back
     * to index 3, which holds 1.0.
     */
    public int getIndexSpeed() {
        for (int inx = 0; inx < speedData.size(); inx++) {
            if (speedData.get(inx) == speed_f) return inx;
        }
        return 3;
    }

    public void setFullSpeedOnClickListener(View.OnClickListener fullSpeedOnClickListener) {
        this.mFullSpeedOnClickListener = fullSpeedOnClickListener;
    }

    /**
     * In sensor-landscape orientation the speed fragment lists the eight speeds as labels, e.g.
     * "0.25x", and applying a row calls setSpeed with that value; other orientations run the
     * caller's runnable.
     */
    private void open_speedListFragment() {
        if (((Activity) getContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            if (speedListFragment == null) speedListFragment = new LandscapeVideoListFragment();
            List<String> list = new ArrayList<>();
            for (Float data : getSpeedData()) list.add(data + "x");
            speedListFragment.setDataList(list, getIndexSpeed());
            speedListFragment.setSelectItem(new LandscapeVideoListFragment.SelectItem() {
                @Override
                public void select(int index) {
                    try {
                        ALog.i("PlayerView-open_speedListFragment-setSelectItem-index->" + index);
                        setSpeed(getSpeedData().get(index));
                        FlurryUtil.logEvent("dl_video_player_speed_change", "speed", "" + String.valueOf(getSpeedData().get(index)));
                        ALog.i("PlayerView-open_speedListFragment-setSelectItem-99->");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            speedListFragment.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "VideoDetailsActiv");
            controller.hide(true);
            return;
        }
        if (open_speed_little_runable != null) open_speed_little_runable.run();
    }

    public void set_open_speed_little_runnable(Runnable runnable) {
        open_speed_little_runable = runnable;
    }

    public void setNextStartPlay(NextStartPlay mNextStartPlay) {
        this.mNextStartPlay = mNextStartPlay;
    }

    /**
     * Covers the video with the shutter and shows the spinner until the first frame, fades the
     * controller out, replays, stops the next-video countdown and hides the end overlay.
     */
    private void dealRePlay() {
        shutterView.setVisibility(VISIBLE);
        showBufferingView();
        setControllerVisible(false);
        if (controller != null) controller.rePlay();
        clearNextAnimator();
        exo_end_layouyt.setVisibility(GONE);
    }

    /**
     * Resets index and speed state before asking the caller to start the next video with this
     * view's stored id and cover.
     */
    private void playNextVideo() {
        clearData();
        exo_end_layouyt.setVisibility(GONE);
        if (mNextStartPlay != null) mNextStartPlay.start(video_id, cover_url);
    }

    /**
     * The abandon flag is set along with cancel before the reference is dropped.
     */
    private void clearNextAnimator() {
        if (valueAnimator != null) {
            valueAnimator.cancel();
            valueAnimator.abandon = true;
            valueAnimator = null;
        }
    }

    public void setPlayEndListener(PlayEndListener playEndListener) {
        this.mPlayEndListener = playEndListener;
    }

    public void setOnOrientationClickListener(View.OnClickListener listener) {
        controller.setOnOrientationClkListener(listener);
    }

    public void setOnFsClickListener(View.OnClickListener listener) {
        controller.setOnFsClickListener(listener);
    }

    public void setOnBackClickListener(View.OnClickListener onBackClickListener) {
        mOnBackClickListener = onBackClickListener;
        controller.setOnBackClickListener(onBackClickListener);
    }

    public void setOnDownloadClickListener(ScreenVideoPlayer2.OnDownloadClickListener downloadClickListener) {
        controller.setOnDownloadClickListener(downloadClickListener);
    }

    public View getmDownBtn() {
        return controller.getmDownBtn();
    }

    /**
     * Turning to portrait dismisses the first-use guide and turning to landscape may show it; an
     * open speed popup is closed on any change.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            checkHideFirstFullscreenGuide();
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            checkShowFirstFullscreenGuide();
        }
        if (playSpeedLayout != null && playSpeedLayout.getVisibility() == VISIBLE) {
            playSpeedLayout.setVisibility(GONE);
        }

        super.onConfigurationChanged(newConfig);
    }

    /**
     * 横屏时首次进入全屏显示引导图
     */
    private void checkShowFirstFullscreenGuide() {
        // The guide shows only once: the first landscape entry shows it, hides the controller,
        // pauses playback and stores the flag as false; later entries just show the controller
        // when controls are enabled.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mSharePreference == null) {
                mSharePreference = getContext().getSharedPreferences("video_player_shared_preference",
                        Context.MODE_PRIVATE);
            }
            boolean show = mSharePreference.getBoolean("firstEnterFullScreen", true);
            if (show) {
                mFirstEnterFullScreenLayout.setVisibility(VISIBLE);
                //先控制一下gesture这个图的位置
                View gestureView = findViewById(R.id.gesture_guide);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(gestureView.getLayoutParams());

                WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

                // In landscape the display height is the short side; a quarter of it becomes the
                // top margin of the gesture illustration.
                int width = wm.getDefaultDisplay().getHeight();
                //设置边缘
                layoutParams.setMargins(0, width / 4, 0, 0);
                //设置对齐格式
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                //将新设置应用到控件中
                gestureView.setLayoutParams(layoutParams);
                controller.hide();
                controller.pause();
                SharedPreferences.Editor edit = mSharePreference.edit();
                edit.putBoolean("firstEnterFullScreen", false);
                edit.apply();
            } else {
                if (useController) {
                    controller.show();
                }
            }
        }
    }

    /**
     * Only acts while the guide is visible and the preferences were already opened; it stores the
     * flag so the guide does not return, and brings back the controller.
     */
    private void checkHideFirstFullscreenGuide() {
        if (mFirstEnterFullScreenLayout != null && mFirstEnterFullScreenLayout.getVisibility() == VISIBLE) {
            if (mSharePreference != null) {
                SharedPreferences.Editor edit = mSharePreference.edit();
                edit.putBoolean("firstEnterFullScreen", false);
                edit.apply();
                mFirstEnterFullScreenLayout.setVisibility(GONE);
                controller.show();
            }
        }
    }

    public void setTitleText(String title) {
        controller.setTitleText(title);
    }

    public int getCurBrightnessValue() {
        return mCurrentBrightnessValue;
    }

    public void setProgressUpdateListener(NoPlayerHelperPlayerControlView.ProgressUpdateListener progressUpdateListener) {
        this.progressUpdateListener = progressUpdateListener;
        Log.d("mtest", "playerView  setProgressUpdateListener: " + progressUpdateListener.hashCode() + "  playerView: " + hashCode());
    }

    /**
     * A disabled previous or next button stays visible at 30 % opacity and ignores clicks.
     */
    public void setPreBtnEnable(boolean mark) {
        controller.getPreImg().setClickable(mark);
        controller.getPreImg().setAlpha(mark ? 1f : 0.3f);
    }

    public void setNextBtnEnable(boolean mark) {
        controller.getNextImg().setClickable(mark);
        controller.getNextImg().setAlpha(mark ? 1f : 0.3f);
    }

    public void setOnPreNextClickListener(ScreenVideoPlayer2.OnPreNextClkListener preNextClick) {
        controller.setOnPreNextClickListener(preNextClick);
    }

    public void setDottingListener(ScreenVideoPlayer2.ClickDottingListener dottingListener) {
        this.mDottingListener = dottingListener;
        controller.setDottingListener(dottingListener);
    }

    public void setOnPlayerError(OnPlayerError onPlayerError) {
        this.mOnPlayerError = onPlayerError;
    }

    /**
     * Sets the hint text; the button text keeps the padding computed in the constructor.
     */
    public void setPlayErrorText(String errorText) {
        if (errorHintTv != null) errorHintTv.setText(errorText);
    }

    /**
     * The error overlay consumes its own clicks; the controller is hidden either way.
     */
    public void setPlayErrorVisible(boolean errorVisible) {
        if (errorVisible) {
            errorOutRLayout.setVisibility(View.VISIBLE);
        } else {
            errorOutRLayout.setVisibility(View.GONE);
        }
        controller.hide(false);
    }

    public void setErrorButtonClickListener(View.OnClickListener onClickListener) {
        if (errorTv != null) errorTv.setOnClickListener(onClickListener);
    }

    /**
     * Stores the flag that turns off gestures and quick taps, then switches each seek, time,
     * speed, resolution, subtitle, download and floating control. Both live badges show only when
     * live.
     */
    public void setLiveStreaming(boolean liveStreaming) {
        this.liveStreaming = liveStreaming;
        setViewToLiveStreaming(liveStreaming, R.id.exo_more);
        setViewToLiveStreaming(liveStreaming, R.id.exo_audio_only);
        setViewToLiveStreaming(liveStreaming, R.id.exit_floatingW);
        setViewToLiveStreaming(liveStreaming, R.id.exo_resolution);
        setViewToLiveStreaming(liveStreaming, R.id.exo_position);
        setViewToLiveStreaming(liveStreaming, R.id.exo_duration);
        setViewToLiveStreaming(liveStreaming, R.id.exo_prev15_sec);
        setViewToLiveStreaming(liveStreaming, R.id.exo_next15_sec);
        setViewToLiveStreaming(liveStreaming, R.id.full_screen_bottom_layout_portrait_position);
        setViewToLiveStreaming(liveStreaming, R.id.full_screen_bottom_layout_landscape_position);
        setViewToLiveStreaming(liveStreaming, R.id.full_screen_bottom_layout_portrait_duration);
        setViewToLiveStreaming(liveStreaming, R.id.full_screen_bottom_layout_landscape_duration);
        setViewToLiveStreaming(liveStreaming, R.id.full_screen_news_video_player_seek);
        setViewToLiveStreaming(liveStreaming, R.id.exit_full_floatingW);
        setViewToLiveStreaming(liveStreaming, R.id.full_screen_speed_text);
        setViewToLiveStreaming(liveStreaming, R.id.full_screen_resolution);
        setViewToLiveStreaming(liveStreaming, R.id.full_screen_subtitle);
        setViewToLiveStreaming(liveStreaming, R.id.ivVideoCut);
        setViewToLiveStreaming(liveStreaming, R.id.exo_full_prev15_sec);
        setViewToLiveStreaming(liveStreaming, R.id.exo_full_next15_sec);
        setViewToLiveStreaming(liveStreaming, R.id.exo_audio_only_full);
        setViewToLiveStreaming(liveStreaming, R.id.full_screen_download);
        setViewToLiveStreaming(liveStreaming, R.id.news_video_player_lite_progress);
        live_mark_tv.setVisibility(liveStreaming ? View.VISIBLE : View.GONE);
        live_mark_tv_full.setVisibility(liveStreaming ? View.VISIBLE : View.GONE);
    }

    /**
     * Views that implement AlphaTouchControl receive the flag through setLiveType; other views
     * become VISIBLE when the flag is true and GONE when it is false. A missing id or any other
     * failure is only logged.
     */
    public void setViewToLiveStreaming(boolean liveStreaming, int id) {
        try {
            View view = findViewById(id);
            if (view instanceof AlphaTouchControl) {
                ((AlphaTouchControl) view).setLiveType(liveStreaming);
            } else view.setVisibility(liveStreaming ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets to no resolution, subtitle index 0 (the "off" entry) and speed 1.0 in the stored
     * state; the player's speed is not touched.
     */
    public void clearData() {
        resolutionIndex = -1;
        subtitleSelectIndex = 0;
        speed_f = 1.f;
    }

    /**
     * Unregisters the receiver registered in the constructor; call it when the view is no longer
     * used.
     */
    public void stop() {
        if (mVolumeChangeObserver != null) {
            mVolumeChangeObserver.unregisterReceiver();
        }
    }

    /**
     * The eight directions and the centre key count as D-pad keys.
     */
    private boolean isDpadKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_UP_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_UP_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER;
    }

    private void updateErrorMessage() {
    }

    public void setShutterAlpha(boolean first) {
    }

    // Internal classes.

    private final class ComponentListener
            implements OnLayoutChangeListener,
            NoPlayerHelperPlayerControlView.VisibilityListener,
            Player.EventListener, TextOutput, VideoListener {

        // Player.EventListener implementation

        @Override
        public void onLoadingChanged(boolean isLoading) {
            ALog.i("200802p-PlayerView-onLoadingChanged-isLoading->" + isLoading);
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            ALog.i("200802p-PlayerView-onIsPlayingChanged-isPlaying->" + isPlaying);
        }

        /**
         * Every state change updates the spinner. On ENDED, a PlayEndListener returning true takes
         * over and the controller is left alone; otherwise the controller may be shown for any
         * state but ENDED. Ads with hide-during-ads hide it regardless.
         */
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            ALog.i("200802p-PlayerView-onPlayerStateChanged-playbackState->" + playbackState);
            updateBuffering("onPlayerStateChanged");
            updateErrorMessage();
            if (playbackState == Player.STATE_BUFFERING) {
                showBufferingView();
            } else {
                dismissBufferingView();
            }
            boolean handle_mark = false;
            if (playbackState == Player.STATE_ENDED && mPlayEndListener != null) {
                handle_mark = mPlayEndListener.onEnd();
            }
            if (isPlayingAd() && controllerHideDuringAds) {
                hideController();
            } else if (!handle_mark) {
                if (Player.STATE_ENDED != playbackState) {
                    maybeShowController(false);
                }
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            // Errors go to the caller with mark 0 and no text; nothing is shown by this view
            // itself.
            if (mOnPlayerError != null) {
                mOnPlayerError.onPlayerError(e, 0, null);
            }
        }

        // VideoListener implementation

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                       float pixelWidthHeightRatio) {
            // Example: 1920 × 1080 with a pixel ratio of 1 gives 1.777; a zero dimension falls
            // back to 1.
            float videoAspectRatio =
                    (height == 0 || width == 0) ? 1 : (width * pixelWidthHeightRatio) / height;

            if (surfaceView instanceof TextureView) {
                // Try to apply rotation transformation when our surface is a TextureView.
                if (unappliedRotationDegrees == 90 || unappliedRotationDegrees == 270) {
                    // We will apply a rotation 90/270 degree to the output texture of the TextureView.
                    // In this case, the output video's width and height will be swapped.
                    videoAspectRatio = 1 / videoAspectRatio;
                }
                // The layout listener is removed before the rotation is replaced and re-added only
                // for a non-zero rotation, so it is never registered twice.
                if (textureViewRotation != 0) {
                    surfaceView.removeOnLayoutChangeListener(this);
                }
                textureViewRotation = unappliedRotationDegrees;
                if (textureViewRotation != 0) {
                    // The texture view's dimensions might be changed after layout step.
                    // So add an OnLayoutChangeListener to apply rotation after layout step.
                    surfaceView.addOnLayoutChangeListener(this);
                }
                applyTextureViewRotation((TextureView) surfaceView, textureViewRotation);
            }

            // A 90° or 270° rotation inverts the ratio first, e.g. 1.777 becomes 0.5625.
            onContentAspectRatioChanged(videoAspectRatio, contentFrame, surfaceView);
        }

        @Override
        public void onRenderedFirstFrame() {
            // The first frame uncovers the video, stops the spinner and restores the controller's
            // opacity.
            if (shutterView != null) {
                shutterView.clearAnimation();
                shutterView.setVisibility(View.INVISIBLE);
                setShutterAlpha(false);
            }
            dismissBufferingView();
            setControllerVisible(true);
            if (mOnRenderedFirstFrame != null) {
                mOnRenderedFirstFrame.done();
            }
            // If a composer exists while the effect is off, initVideoComposer(true) runs twice,
            // 100 ms apart, so the flag flips to true and then back to false.
            if (videoComposer != null && !isEffectEnable) {
                initVideoComposer(true);
                LibTaskController.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initVideoComposer(true);
                    }
                }, 100);
            }
            ALog.i("PlayerView-onRenderedFirstFrame-->");
        }

        @Override
        public void onTracksChanged(
                TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // Any track change re-checks whether the shutter must cover the view.
            updateForCurrentTrackSelections(false);
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            // A jump while an ad plays hides the controller when hide-during-ads is set.
            if (isPlayingAd() && controllerHideDuringAds) {
                hideController();
            }
        }

        // OnLayoutChangeListener implementation

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                   int oldTop, int oldRight, int oldBottom) {
            // Re-applies the stored rotation after each layout, since the texture view's size may
            // change then.
            applyTextureViewRotation((TextureView) v, textureViewRotation);
        }

        // NoPlayerHelperPlayerControlView.VisibilityListener implementation

        @Override
        public void onVisibilityChange(int visibility) {
            updateContentDescription();
        }

        // TextOutput implementation

        @Override
        public void onCues(List<Cue> cues) {
            // Cues go straight to the subtitle view; a null cue list from setPlayer clears the
            // text.
            if (subtitleView != null) {
                subtitleView.onCues(cues);
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
        }
    }

    /**
     * This view always passes mark 0 and a null text.
     */
    public interface OnPlayerError {
        void onPlayerError(ExoPlaybackException error, int mark, String tvRender_text);
    }

    public interface PlayEndListener {
        //此处返回true，就是有后续动作接住这个事件
        //返回false，播放器内部自动处理
        boolean onEnd();
    }

    public interface NextStartPlay {
        void start(String video_id, String cover_url);
    }

    public interface SelectIndex {
        void select(int index);
    }

    /**
     * The returned value is ignored by this view.
     */
    public interface OnRenderedFirstFrame {
        boolean done();
    }

    /**
     * This view passes an empty path together with the captured frame.
     */
    public interface OnVideoCutCallbackListener {
        void onVideoCutCallbackListener(String path, Bitmap bitmap);
    }

    /**
     * The path argument is empty here; the bitmap is the frame taken from the TextureView when the
     * photo button was pressed.
     */
    public interface OnPhotoCallbackListener {
        void onPhotoCallbackListener(String path, Bitmap bitmap);
    }
}
