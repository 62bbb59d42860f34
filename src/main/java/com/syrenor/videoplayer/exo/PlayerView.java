package com.syrenor.videoplayer.exo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Display;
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
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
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
import com.common.unit.AlphaTouchProgressBar;
import com.common.unit.ClickHelper;
import com.common.unit.DonutProgressView;
import com.common.unit.FlurryUtil;
import com.common.unit.MValueAnimator;
import com.common.unit.Tools;
import com.common.unit.VideoResolution;
import com.common.unit.thread.LibTaskController;
import com.common.unit.util.AnimUitl;
import com.common.unit.util.MLogUtil;
import com.common.unit.util.ResourceUtils;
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
 * A view for displaying media content.
 */
public class PlayerView extends FrameLayout {

    /**
     * Built lazily by initVideoComposer on the first HDR request and reset to null by
     * releaseComposer; isHdrVideoComper and onRenderedFirstFrame test it against null to decide
     * whether the effect pipeline exists.
     */
    private VideoComposer videoComposer;
    /**
     * A single instance serves as the player, video, text, layout-change and controller-visibility
     * listener, so setPlayer can detach every registration from the old player by removing this
     * one object.
     */
    private final ComponentListener componentListener;
    private final AspectRatioFrameLayout contentFrame;
    /**
     * Assigned once in the constructor: the TextureView added to the content frame, or null when
     * the layout has no content frame. Frame capture, the HDR composer and rotation all cast it to
     * TextureView.
     */
    @Nullable
    private final View surfaceView;
    private final CircleLoadingView bufferingView;
    /**
     * Covers the video area. closeShutter makes it visible and onRenderedFirstFrame makes it
     * invisible again, so it hides stale or empty output until the next frame is drawn.
     */
    private final ImageView shutterView;
    private final PlayerControlView controller;
    private SubtitleView subtitleView;
    /**
     * Auto-hide delay handed to the controller by showController. It defaults to 3000 ms when a
     * controller exists, and a value of 0 makes the controller stay until hidden explicitly.
     */
    private int controllerShowTimeoutMs;
    private boolean controllerHideOnTouch;
    private boolean controllerAutoShow;
    private boolean controllerHideDuringAds;
    private boolean useController;
    /**
     * The loading spinner that showBufferingView and dismissBufferingView actually toggle.
     * onPlayerStateChanged shows it for STATE_BUFFERING and hides it for every other state.
     */
    private CircleLoadingView bufferingViewTrue;
    @Nullable
    private Player player;
    private boolean isEffectEnable;
    @Nullable
    private PlayerControlView.VisibilityListener controllerVisibilityListener;
    /**
     * Spinner policy read by updateBuffering: 1 shows it only while buffering with playWhenReady
     * set, 2 shows it whenever the player is buffering, and any other value never shows it.
     */
    private int showBuffering;
    private boolean keepContentOnPlayerReset;
    /**
     * Last unapplied rotation in degrees reported by onVideoSizeChanged. While it is non-zero,
     * componentListener is registered as a layout listener on the surface so the rotation is
     * reapplied whenever the surface's size changes.
     */
    private int textureViewRotation;
    /**
     * Set after the first run of startIvFloatAnim, so that animation plays at most once per view
     * instance.
     */
    private boolean hasIvFloatAnimshow;
    private Context context;


    /**
     * Obtained from PlayerHelper only in floating-window mode and null otherwise.
     * toggleControllerVisibility toggles it on every tap alongside the controller.
     */
    private FloatingWindowControl mFloatingWindowControl;
    private PlaySpeedChoosePopupMenu playSpeedLayout;
    private RelativeLayout lockOutRLayout;
    private ImageView unlockImage;
    private RelativeLayout errorOutRLayout;
    private TextView errorTv;
    private TextView errorHintTv;
    private OnPlayerError mOnPlayerError;
    private TextView resolutionTv;
    private ImageView floatingW_Iv;
    private TextView speed_Iv;
    private TextView resolution_full_Iv;
    private ImageView subtitle_Iv;
    private FrameLayout exo_end_layouyt;
    private FrameLayout exo_nextPlay_out;
    private TextView next_video_title_tv;
    private ImageView exo_rePlay_Iv;
    private DonutProgressView exo_nextPlay_progress;
    private TextView live_mark_tv;
    private TextView live_mark_tv_full;

    private View.OnClickListener moreClickListener;
    private View.OnClickListener resolutionClickListener;
    private View.OnClickListener audioClickListener;

    private View.OnClickListener mFullSpeedOnClickListener;
    private LandscapeVideoListFragment resolutionListFragment;
    private SelectIndex mSelectIndexOfResolution;
    private LandscapeVideoListFragment speedListFragment;
    private LandscapeVideoListFragment subtitleListFragment;
    private String video_id;
    private String cover_url;
    private NextStartPlay mNextStartPlay;
    private PlayerHelper mPlayerHelper;

    /**
     * Called from onRenderedFirstFrame after the shutter is hidden and the controller is shown
     * again.
     */
    public OnRenderedFirstFrame mOnRenderedFirstFrame;

    /**
     * Instantiates a new player view.
     *
     * @param context The context.
     */
    public PlayerView(Context context) {
        this(context, /* attrs= */ null);
    }

    /**
     * Instantiates a new player view.
     *
     * @param context The context.
     * @param attrs   The attributes in XML format.
     */
    public PlayerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Instantiates a new player view.
     *
     * @param context      The context, which must implement {@link PlayerHelper}.
     * @param attrs        The attributes in XML format.
     * @param defStyleAttr An attribute in the current theme that contains a reference to a style
     */
    public PlayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Playback speeds offered by the speed pickers, in ascending order. getIndexSpeed falls
        // back to index 3, which is 1f in this list.
        speedData = new ArrayList<>();
        speedData.add(0.25f);
        speedData.add(0.5f);
        speedData.add(0.75f);
        speedData.add(1f);
        speedData.add(1.25f);
        speedData.add(1.5f);
        speedData.add(1.75f);
        speedData.add(2f);

        // The cast throws for any Context that does not implement PlayerHelper, and that is
        // rethrown as a RuntimeException. Because the cast comes before the isInEditMode check,
        // even a layout preview needs such a context.
        try {
            this.context = context;
            mPlayerHelper = (PlayerHelper) context;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("context must is PlayerHelper");
        }
        componentListener = new ComponentListener();

        // In an editor preview only a placeholder image is added, and every final view field is
        // set to null before returning, so the layout is never inflated there.
        if (isInEditMode()) {
            contentFrame = null;
            shutterView = null;
            surfaceView = null;
            bufferingView = null;
            controller = null;
            addView(new ImageView(context));
            return;
        }

        // Inflating with this as the root makes the layout's children direct descendants, so every
        // findViewById below resolves against them.
        LayoutInflater.from(context).inflate(R.layout.exo_simple_player_view, this);
        // Floating-window mode inserts the floating control view at the index just above the
        // controller, so it draws over the controller, and wires the window's own 15-second
        // buttons to the same seek listeners as the main layout.
        if (mPlayerHelper.isFloatingWindow()) {
            mFloatingWindowControl = mPlayerHelper.getFloatingWindowControl();
            int index = indexOfChild(findViewById(R.id.exo_controller));
            addView(mFloatingWindowControl.getFloatingWindowView(), index + 1);
            // back buttons close the floating window
            mPlayerHelper.setFloatingCloseOnClickListener((ImageView) findViewById(R.id.exo_back_a));
            mPlayerHelper.setFloatingCloseOnClickListener((ImageView) findViewById(R.id.exo_back_b));
            mPlayerHelper.setFloatingCloseOnClickListener((ImageView) findViewById(R.id.exo_back_c));
            mPlayerHelper.setFloatingCloseOnClickListener((ImageView) findViewById(R.id.exo_back_d));
            ((AlphaTouchImageView) findViewById(R.id.exo_back_d)).setDisappear();
            mFloatingWindowControl.getPre_15_f().setOnClickListener(back_15_OnClickListener);
            mFloatingWindowControl.getFast_15_f().setOnClickListener(fast_15_OnClickListener);

            if (!Tools.isMyPhone()) {
                ((AlphaTouchProgressBar) findViewById(R.id.news_video_player_lite_progress)).setDisappear();
            }
        } else {
            // In normal mode all four back buttons forward to mOnBackClickListener, which is set
            // later by setOnBackClickListener. A tap before that does nothing.
            OnClickListener backClick = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnBackClickListener == null) {
                        return;
                    }
                    mOnBackClickListener.onClick(v);
                }
            };
            findViewById(R.id.exo_back_a).setOnClickListener(backClick);
            findViewById(R.id.exo_back_b).setOnClickListener(backClick);
            findViewById(R.id.exo_back_c).setOnClickListener(backClick);
            findViewById(R.id.exo_back_d).setOnClickListener(backClick);
        }
        // While locked, a tap anywhere on the lock overlay toggles the unlock button, and a tap on
        // the unlock button ends the lock.
        lockOutRLayout = (RelativeLayout) findViewById(R.id.lockOutRLayout);
        lockOutRLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deal_unlockOutClick();
            }
        });
        unlockImage = (ImageView) findViewById(R.id.unlock_image);
        unlockImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deal_unlock();
            }
        });
        findViewById(R.id.lock_image_full).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deal_lock();
                FlurryUtil.logEvent("dl_video_player_lock");
            }
        });

        errorOutRLayout = (RelativeLayout) findViewById(R.id.errorOutRLayout);
        // consume clicks so they don't reach the player below
        errorOutRLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Sizes the retry button so its 24 dp icon, 6 dp gap and text sit centred in a 105 dp
        // width. For example, at 3 px per dp with text 100 px wide: (315 - 100 - 72 - 36) / 2 = 53
        // px of left padding.
        int pointPadding = Tools.dip2px(getContext(), 6);
        int scaledSize = Tools.dip2px(getContext(), 24);
        errorTv = (TextView) findViewById(R.id.errorTv);
        errorHintTv = (TextView) findViewById(R.id.errorHintTv);
        Drawable before = ContextCompat.getDrawable(getContext(), R.drawable.svg_icon_refresh);
        errorTv.setCompoundDrawablePadding(pointPadding);
        before.setBounds(0, 0, scaledSize, scaledSize);
        errorTv.setCompoundDrawables(before, null, null, null);
        errorTv.setBackground(Tools.getCornerDrawable(0xffff0000, pointPadding));
        int width = Tools.getWidth(errorTv.getText().toString(), errorTv.getPaint());
        int paddingPoint = (Tools.dip2px(getContext(), 105) - width - scaledSize - pointPadding * 2) / 2;
        errorTv.setPadding(paddingPoint, 0, 0, 0);

        // Both audio-only buttons and the more button forward to listeners that are installed
        // later through setters; a tap does nothing while the matching listener is null.
        findViewById(R.id.exo_audio_only).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioClickListener != null)
                    audioClickListener.onClick(v);
            }
        });
        findViewById(R.id.exo_audio_only_full).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioClickListener != null)
                    audioClickListener.onClick(v);
            }
        });
        findViewById(R.id.exo_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreClickListener != null)
                    moreClickListener.onClick(v);
            }
        });
        // back -15 and fast +15
        findViewById(R.id.exo_prev15_sec).setOnClickListener(back_15_OnClickListener);
        findViewById(R.id.exo_full_prev15_sec).setOnClickListener(back_15_OnClickListener);

        findViewById(R.id.exo_next15_sec).setOnClickListener(fast_15_OnClickListener);
        findViewById(R.id.exo_full_next15_sec).setOnClickListener(fast_15_OnClickListener);

        // Clicks on the small-screen resolution badge go to resolutionClickListener.
        // open_resolution also reaches this listener through performClick when the activity is not
        // forced to landscape.
        resolutionTv = (TextView) findViewById(R.id.exo_resolution);
        ((AlphaTouchBgTextView) resolutionTv).setSelfBackground(Tools.getCornerDrawable(0, Tools.dip2px(context, 8), Tools.dip2px(context, 2), 0xffffffff));
        resolutionTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resolutionClickListener != null)
                    resolutionClickListener.onClick(v);
            }
        });

        // The two floating-window buttons, in the small and full-screen layouts, share one
        // listener that hands the click to PlayerHelper.onClickToFloatingW.
        floatingW_Iv = (ImageView) findViewById(R.id.exit_full_floatingW);
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayerHelper != null)
                    mPlayerHelper.onClickToFloatingW(v);
            }
        };
        findViewById(R.id.exit_floatingW).setOnClickListener(onClickListener);
        floatingW_Iv.setOnClickListener(onClickListener);

        // These full-screen buttons open the speed, resolution and subtitle pickers. Each picker
        // chooses a dialog fragment or a host-supplied runnable depending on the activity's
        // requested orientation.
        speed_Iv = (TextView) findViewById(R.id.full_screen_speed_text);
        speed_Iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                open_speedListFragment();
            }
        });
        resolution_full_Iv = (TextView) findViewById(R.id.full_screen_resolution);
        resolution_full_Iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                open_resolution();
                FlurryUtil.logEvent("dl_video_player_quality", "from", mPlayerHelper.isLocalVideoPlay() ? "file" : "flowFull");
            }
        });
        subtitle_Iv = (ImageView) findViewById(R.id.full_screen_subtitle);
        subtitle_Iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                open_subtitleListFragment();
                FlurryUtil.logEvent("dl_video_player_cc", "from", mPlayerHelper.isLocalVideoPlay() ? "file" : "flowFull");
            }
        });

        exo_end_layouyt = (FrameLayout) findViewById(R.id.exo_end_layouyt);
        exo_nextPlay_out = (FrameLayout) findViewById(R.id.exo_nextPlay_out);
        next_video_title_tv = (TextView) findViewById(R.id.next_video_title);
        exo_rePlay_Iv = (ImageView) findViewById(R.id.exo_rePlay);
        exo_nextPlay_progress = (DonutProgressView) findViewById(R.id.exo_nextPlay_progress);

        // Lets the end-of-playback panel drag a floating window. ACTION_DOWN has no break, so
        // after clearing move_mark it continues into the ACTION_MOVE case, which in floating mode
        // records the down point as the start and sets move_mark; later moves report each delta
        // from the previous point. Every event is consumed by returning true.
        exo_end_layouyt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        move_mark = false;
                        if (mPlayerHelper.isFloatingWindow()) {

                        }
                    case MotionEvent.ACTION_MOVE:
                        if (mPlayerHelper.isFloatingWindow()) {
                            if (move_mark) {
                                mPlayerHelper.onFloatingWindowStartMove(startMoveX, startMoveY,
                                        event.getRawX(), event.getRawY());
                                startMoveX = event.getRawX();
                                startMoveY = event.getRawY();
                            } else {
                                move_mark = true;
                                startMoveX = event.getRawX();
                                startMoveY = event.getRawY();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    default:
                        return true;
                }
                // Runs after DOWN, MOVE and UP alike: whenever a floating-window move is active,
                // PlayerHelper is told the move has ended.
                if (move_mark && mPlayerHelper.isFloatingWindow()) {
                    mPlayerHelper.onFloatingWindowEnd();
                }
                return true;
            }
        });
        // Replay restarts the current video, and tapping the countdown ring skips the rest of the
        // countdown and starts the next video at once.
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

        // Local files have no subtitle or resolution choices, so both full-screen buttons are
        // faded and removed and the neighbouring margins are tightened to close the gap.
        if (mPlayerHelper.isLocalVideoPlay()) {
            ((RelativeLayout.LayoutParams) findViewById(R.id.exo_audio_only_full).getLayoutParams()).rightMargin = Tools.dip2px(getContext(), 14);
            subtitle_Iv.setAlpha(0);
            subtitle_Iv.setVisibility(GONE);
            resolution_full_Iv.setAlpha(0);
            resolution_full_Iv.setVisibility(GONE);
            ((LayoutParams) floatingW_Iv.getLayoutParams()).rightMargin = Tools.dip2px(getContext(), 4);
        }

        live_mark_tv = (TextView) findViewById(R.id.live_mark);
        live_mark_tv_full = (TextView) findViewById(R.id.live_mark_full);

        // Both live badges share one rounded background and one small rounded square drawable,
        // with its bounds set to the 6 dp pointPadding, used as a leading marker.
        Drawable mDrawable = Tools.getCornerDrawable(0x61000000, Tools.dip2px(getContext(), 2));
        Drawable before_live_mark = Tools.getCornerDrawable(0xfff44436, Tools.dip2px(getContext(), 3));
        before_live_mark.setBounds(0, 0, pointPadding, pointPadding);
        live_mark_tv.setCompoundDrawablePadding(pointPadding);
        live_mark_tv.setCompoundDrawables(before_live_mark, null, null, null);
        live_mark_tv.setBackground(mDrawable);
        live_mark_tv_full.setCompoundDrawables(before_live_mark, null, null, null);
        live_mark_tv_full.setCompoundDrawablePadding(pointPadding);
        live_mark_tv_full.setBackground(mDrawable);


        // FOCUS_AFTER_DESCENDANTS lets children such as controller buttons take focus first; this
        // view takes focus only when none of them wants it.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);

        // Snapshot of the system brightness setting, 125 when the setting is absent. Brightness
        // gestures start from this value and treat it as a 0–255 level.
        mCurrentBrightnessValue = getCurSystemBrightnessValue();
        contentFrame = findViewById(R.id.exo_content_frame);
        if (contentFrame != null) {
            // Starts the content frame in resize mode 0 through the unchecked wrapper.
            setResizeModeRaw(contentFrame, 0);
        }

        subtitleView = findViewById(R.id.exo_subtitles);
        if (subtitleView != null) {
            // Subtitles start with the user's default caption style and text size.
            subtitleView.setUserDefaultStyle();
            subtitleView.setUserDefaultTextSize();
        }

        shutterView = findViewById(R.id.exo_shutter);

        // Create a texture view and insert it into the content frame, if there is one.
        if (contentFrame != null) {
            // The new TextureView is inserted at index 0 of the content frame so it draws beneath
            // any children the layout already placed there.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            TextureView mTextureView = new TextureView(context);
            mTextureView.setLayoutParams(params);
            contentFrame.addView(mTextureView, 0);
            surfaceView = mTextureView;
        } else {
            surfaceView = null;
        }
        bufferingView = null;
        // The visible spinner comes from the layout, while bufferingView stays null.
        // updateBuffering acts only when bufferingView is set, so spinner visibility here is
        // handled by showBufferingView and dismissBufferingView.
        bufferingViewTrue = findViewById(R.id.exo_buffering);
        if (bufferingView != null) {
            bufferingView.setVisibility(GONE);
            bufferingView.stop();
        }
        // Defaults the spinner policy to showing only while playWhenReady is set.
        showBuffering = 1;

        // Set up the lite progress view.
        mLiteProgressBar = findViewById(R.id.news_video_player_lite_progress);

        // The system touch slop, in pixels, is the distance a finger must travel before
        // onTouchEvent and dispatchVolumeOrProgressChange treat a touch as a drag.
        mTouchInterval = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        // Registers a receiver that keeps mCurrentVolume in step with volume changes made outside
        // this view. stop() unregisters it.
        mVolumeChangeObserver = new VolumeChangeObserver(context);
        mVolumeChangeObserver.registerReceiver();
        // 设置监听的回调
        mVolumeChangeObserver.setVolumeChangeListener(new VolumeChangeObserver.Companion.VolumeChangeListener() {
            @Override
            public void onVolumeChanged(int i) {
                mCurrentVolume = i;
            }
        });

        // The music stream's maximum and current volume bound the gesture volume changes. The
        // application context is used to fetch the audio service.
        mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Set up the controller.
        controller = findViewById(R.id.exo_controller);
        // A floating window starts with the controller transparent and disabled.
        if (mPlayerHelper.isFloatingWindow()) {
            setControllerVisible(false);
        }

        // Mirrors playback progress onto the thin lite bar as percentages, for example 30000 ms of
        // 120000 ms gives 25, then forwards to progressUpdateListener.
        controller.setProgressUpdateListener(new PlayerControlView.ProgressUpdateListener() {
            @Override
            public void onProgressUpdate(long progress, long bufProgress) {
                // While a drag seek is pending, the lite bar shows the gesture's preview position,
                // and regular updates must not overwrite it.
                if (mGesturePendingPosition != -1) {
                    return;
                }
                mLiteProgressBar.setProgress((int) (progress * 100 / player.getDuration()));
                mLiteProgressBar.setSecondaryProgress((int) (bufProgress * 100 / player.getDuration()));
                if (progressUpdateListener != null) {
                    progressUpdateListener.onProgressUpdate(progress, bufProgress);
                }
            }

        });

        // Set up the visibility listener.
        controller.addVisibilityListener(new PlayerControlView.VisibilityListener() {
            // The thin lite bar appears only when the controller is hidden and not in full screen,
            // so at most one progress indicator is shown at a time.
            @Override
            public void onVisibilityChange(int visibility) {
                // 当控制条全屏时不显示小控制条
                if (controller.isFullScreen()) {
                    mLiteProgressBar.setVisibility(View.INVISIBLE);
                } else {
                    if (!controller.isVisible()) {
                        mLiteProgressBar.setVisibility(View.VISIBLE);
                    } else {
                        mLiteProgressBar.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        // Screenshot path: ClickHelper throttles repeat taps, the current frame is copied from the
        // TextureView inside a LibTaskController.run task, and the pause plus the callback are
        // then posted through LibTaskController.post. A missing surface, a null bitmap or no
        // registered listener ends the attempt silently.
        controller.setOnPhotoClickListener(new PlayerControlView.OnPhotoClickListener() {
            @Override
            public void onPhotoClickListener(View anchor) {
                if (!ClickHelper.getInstance().clickable()) {
                    return;
                }
                LibTaskController.run(new Runnable() {
                    @Override
                    public void run() {
                        if (surfaceView == null || !(surfaceView instanceof TextureView)) {
                            return;
                        }
                        final Bitmap bitmap = ((TextureView) surfaceView).getBitmap();
                        if (bitmap == null) {
                            return;
                        }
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
                });
            }
        });

        // Same frame-grab flow as the screenshot button, delivered to onVideoCutCallbackListener.
        // The url argument is always an empty string here.
        controller.setOnVideoCutClickListener(new PlayerControlView.OnVideoCutClickListener() {
            @Override
            public void onVideoCutClickListener(View anchor) {
                if (!ClickHelper.getInstance().clickable()) {
                    return;
                }
                LibTaskController.run(new Runnable() {
                    @Override
                    public void run() {
                        if (surfaceView == null || !(surfaceView instanceof TextureView)) {
                            return;
                        }
                        final Bitmap bitmap = ((TextureView) surfaceView).getBitmap();
                        if (bitmap == null) {
                            return;
                        }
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
                });
            }
        });

        // HDR views: the animation, the line drawn with it and the toggle button, which stays
        // visible, plays its hint animation on creation and toggles the effect with
        // initVideoComposer(true) on each tap.
        lottieHdr = (LottieAnimationView) findViewById(R.id.lottieHdr);
        vHdrLine = findViewById(R.id.vHdrLine);

        tvRender = findViewById(R.id.tvRender);
        viewPlayerFake = findViewById(R.id.viewPlayerFake);
        tvRender.setVisibility(View.VISIBLE);
        startTvRenderAnim();
        tvRender.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                initVideoComposer(true);
            }
        });
        // keep the hdr surface in sync with the content frame size
        contentFrame.setOnSizeChangedInf(new AspectRatioFrameLayout.OnSizeChangedInf() {
            @Override
            public void onSizeChanged(int w, int h) {
                changeComposerSize(w, h);
            }
        });

        // The first full-screen gesture guide. Its confirm button dismisses it, which also stores
        // that it was seen, and then resumes playback.
        mFirstEnterFullScreenLayout = findViewById(R.id.first_enter_full_screen_layout);
        initSpeedView();
        findViewById(R.id.confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                checkHideFirstFullscreenGuide();
                if (controller != null)
                    controller.play();
            }
        });

        // Controller defaults.
        this.controllerShowTimeoutMs = controller != null ? 3000 : 0;
        // Tapping the video hides a visible controller, the controller shows itself when idle or
        // ended, and it stays hidden during ads unless these flags are changed.
        this.controllerHideOnTouch = true;
        this.controllerAutoShow = true;
        this.controllerHideDuringAds = true;
        this.useController = controller != null;
        updateContentDescription();

        // Registered so the content description follows the controller's visibility through
        // ComponentListener.onVisibilityChange.
        if (controller != null) {
            controller.addVisibilityListener(componentListener);
        }
    }

    private View getSurfaceView() {
        return surfaceView;
    }

    /**
     * Returns the player currently set on this view, or null if no player is set.
     */
    @Nullable
    public Player getPlayer() {
        return player;
    }

    /**
     * Set the {@link Player} to use.
     *
     * @param player The {@link Player} to use, or {@code null} to detach the current player. Only
     *               player instances that call back on {@link Player#getApplicationLooper()} can be used
     *               in this method, which is usually the main thread of your application.
     */
    public void setPlayer(@Nullable Player player) {
        // Both the calling thread and the player's callback looper must be the main looper;
        // otherwise the assertions throw before any state changes.
        Assertions.checkState(Looper.myLooper() == Looper.getMainLooper());
        Assertions.checkArgument(player == null || player.getApplicationLooper() == Looper.getMainLooper());
        // Setting the same player again is a no-op, so listeners are never registered twice.
        if (this.player == player) {
            return;
        }
        // Detaches the old player before swapping: removes every listener and releases the surface
        // from its video component so it stops rendering into this view.
        if (this.player != null) {
            this.player.removeListener(componentListener);
            Player.VideoComponent oldVideoComponent = this.player.getVideoComponent();
            if (oldVideoComponent != null) {
                oldVideoComponent.removeVideoListener(componentListener);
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
        // The field is assigned before the controller and the update helpers run because they all
        // read this.player.
        this.player = player;
        if (useController()) {
            controller.setPlayer(player);
        }
        // Subtitles from the previous player are cleared.
        if (subtitleView != null) {
            subtitleView.setCues(null);
        }
        // With isNewPlayer set to true, updateForCurrentTrackSelections closes the shutter unless
        // keepContentOnPlayerReset is set, so the old player's last frame does not stay on screen.
        updateBuffering("setPlayer");
        updateErrorMessage();
        updateForCurrentTrackSelections(/* isNewPlayer= */true);
        // Attaches the new player: its video output goes to the texture view, and the shared
        // listener receives video, text and player events. A null player instead hides the
        // controller.
        if (player != null) {
            Player.VideoComponent newVideoComponent = player.getVideoComponent();
            if (newVideoComponent != null) {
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
     * Attaches the video surface to the current player.
     *
     * @return false if there is no surface or it is already attached
     */
    public boolean addTextureView() {
        // Re-binds the texture to the current player without going through setPlayer. The
        // SimpleExoPlayer check compares the player's current texture with this surface to avoid
        // binding it twice.
        if (surfaceView == null) {
            return false;
        }
        // not add twice
        if (player instanceof SimpleExoPlayer
                && ((SimpleExoPlayer) player).getTextureView() == surfaceView) {
            return false;
        }
        // Expects a player to be set already. It binds the surface and adds componentListener for
        // video events, then reports true.
        Player.VideoComponent newVideoComponent = player.getVideoComponent();
        if (newVideoComponent != null) {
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
        return true;
    }

    /**
     * Get whether hdr is used for video
     *
     * @return
     */
    public boolean isEffectEnable() {
        return isEffectEnable;
    }

    /**
     * Get whether a videoComposer exists
     *
     * @return
     */
    public boolean isHdrVideoComper() {
        return videoComposer != null;
    }

    /**
     * Init effect videocomposer for hdr
     */
    public void initVideoComposer(boolean show_lottie) {
        // The effect transition is animated unless the two-argument overload is called with
        // need_animator set to false.
        initVideoComposer(show_lottie, true);
    }

    /**
     * Init effect videocomposer for hdr
     *
     * @param show_lottie
     * @param need_animator 是否需要动画
     */
    public void initVideoComposer(boolean show_lottie, boolean need_animator) {
        // show_lottie true means a user toggle: it flips isEffectEnable, builds or updates the
        // composer and plays the HDR animation when the effect turns on. With false, the flag is
        // left alone and only the existing effect state is reapplied. Any exception is logged and
        // swallowed.
        try {
            if (show_lottie) {
                if (isEffectEnable) {
                    isEffectEnable = false;
                } else {
                    isEffectEnable = true;
                }
            }
            // Sizes are read before the composer is touched; the surface size is both the
            // composer's output size and the animation width.
            final int widthContentFrame = contentFrame.getWidth();
            final int surfaceWidth = surfaceView.getWidth();
            final int surfaceHeight = surfaceView.getHeight();
            MLogUtil.d("mtest", "initVideoComposer videoComposer: " + videoComposer + "  widthContentFrame: " + widthContentFrame);
            boolean hdrTurnedOn;
            // First use: the composer is built from the player's current video format, for example
            // 1920x1080 for both the input and effect sizes, bound to the texture view at its
            // current size, and given the effect.
            if (videoComposer == null) {
                int width = ((SimpleExoPlayer) getPlayer()).getVideoFormat().width;
                int height = ((SimpleExoPlayer) getPlayer()).getVideoFormat().height;
                videoComposer = new VideoComposer();
                videoComposer.init(context, ((SimpleExoPlayer) getPlayer()), width, height, width, height);
                videoComposer.setPlayerParam();
                videoComposer.setSurface(true, (TextureView) surfaceView, surfaceWidth, surfaceHeight);
                videoComposer.addEffect(width, height);
                // With need_animator false, setAnimationRatio(1) is applied.
                if (!need_animator) {
                    videoComposer.setAnimationRatio(1);
                }
                // On the creation path the icon switches to on whenever show_lottie is set,
                // because the flip above has just turned isEffectEnable on from its initial false.
                if (!show_lottie) {
                    hdrTurnedOn = false;
                } else {
                    tvRender.setImageResource(R.drawable.ic_icon_hdr_on);
                    hdrTurnedOn = true;
                }
            } else {
                // Later calls only enable or disable effects that already exist, which keeps the
                // composer and its surface binding intact.
                if (videoComposer.getEffectLength() > 0) {
                    videoComposer.setEffectsEnable(isEffectEnable);
                }
                // hdrTurnedOn is true only for a user toggle that left the effect enabled; that
                // case alone swaps in the on icon and plays the animation below.
                if (!show_lottie) {
                    hdrTurnedOn = false;
                } else if (!isEffectEnable) {
                    tvRender.setImageResource(R.drawable.ic_icon_hdr);
                    hdrTurnedOn = false;
                } else {
                    tvRender.setImageResource(R.drawable.ic_icon_hdr_on);
                    hdrTurnedOn = true;
                }
            }
            // An analytics event is logged on every successful pass, including the show_lottie
            // false calls made from onRenderedFirstFrame.
            FlurryUtil.logEvent("dl_video_player_hdr", "type", isEffectEnable ? "open" : "close");
            // The animation is told the orientation and surface width. When showHDRLottie returns
            // true the full-screen bottom bar is hidden; when the animation ends the controller is
            // hidden and the bottom bar comes back 300 ms later.
            if (hdrTurnedOn && show_lottie) {
                boolean isLand = false;
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    isLand = true;
                    MLogUtil.d("mtest", " landscape");
                } else {
                    MLogUtil.d("mtest", " portrait");
                }
                if (videoComposer.showHDRLottie(lottieHdr, vHdrLine, surfaceWidth, isLand, new VideoComposer.LottieAnimOverInf() {
                    @Override
                    public void onLottieAnimOver() {
                        getControllerView().hide(false);
                        LibTaskController.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getControllerView().setFullScreenBottomLayoutVisible(true);//show bottom bar
                            }
                        }, 300);
                    }
                })) {
                    getControllerView().setFullScreenBottomLayoutVisible(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MLogUtil.d("mtest", "initVideoComposer error: " + e.getMessage());
        }
    }

    public void stopRender() {
        if (videoComposer != null) {
            videoComposer.stopRender();
        }
    }

    /**
     * Resizes the hdr surface.
     *
     * @param width
     * @param height
     */
    public void changeComposerSize(int width, int height) {
        // Non-positive sizes, such as those reported before the first layout, and calls made
        // before any composer exists are ignored.
        if (width <= 0 || height <= 0) {
            return;
        }
        if (videoComposer == null) {
            return;
        }
        videoComposer.setSurface(true, (TextureView) surfaceView, width, height);
    }

    public void releaseComposer() {
        if (videoComposer == null) {
            return;
        }
        // Nulling the field makes the next initVideoComposer build a fresh composer.
        videoComposer.release();
        videoComposer = null;
    }

    /**
     * A SurfaceView draws on its own layer, so this view's visibility is forwarded to it; a
     * TextureView already follows its parent.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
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
        // Enabling requires a controller. Disabling hides the controller and detaches the player
        // from it, so it stops receiving updates.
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
     * Sets the {@link Bitmap} to be displayed by {@code exo_shutter} when it is visible.
     *
     * @param bitmap The bitmap to be displayed.
     */
    public void setShutterBitmap(Bitmap bitmap) {
        if (shutterView != null) {
            shutterView.setImageBitmap(bitmap);
        }
    }

    /**
     * Sets the {@link Drawable} to be displayed by {@code exo_shutter} when it is visible.
     *
     * @param drawable The drawable to be displayed.
     */
    public void setShutterDrawable(Drawable drawable) {
        // The scale animation from R.anim.scale plays every time a new drawable is set.
        if (shutterView != null) {
            shutterView.setImageDrawable(drawable);
            Animation animation = AnimationUtils.loadAnimation(shutterView.getContext(), R.anim.scale);
            shutterView.startAnimation(animation);
        }
    }

    public void setShutterToCurrentFrame() {
        // Copies the frame currently on the texture into the shutter so the picture stays after
        // the surface changes. If anything fails, for example the surface is not a TextureView,
        // the shutter image is cleared instead.
        try {
            Bitmap bitmap = ((TextureView) surfaceView).getBitmap();
            if (shutterView != null) {
                shutterView.clearAnimation();
                shutterView.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (shutterView != null) {
                shutterView.clearAnimation();
                shutterView.setImageBitmap(null);
            }
        }
    }

    /**
     * Sets whether the currently displayed video frame is kept visible when the player is reset.
     * Note that the video frame is hidden by making {@code exo_shutter} visible.
     *
     * @param keepContentOnPlayerReset Whether the currently displayed video frame is kept visible
     *                                 when the player is reset.
     */
    public void setKeepContentOnPlayerReset(boolean keepContentOnPlayerReset) {
        // Re-evaluating the tracks applies the new setting at once, closing the shutter when it is
        // no longer allowed to keep content.
        if (this.keepContentOnPlayerReset != keepContentOnPlayerReset) {
            this.keepContentOnPlayerReset = keepContentOnPlayerReset;
            updateForCurrentTrackSelections(/* isNewPlayer= */false);
        }
    }

    /**
     * Sets when a buffering spinner is displayed while the player is in the buffering state.
     *
     * @param showBuffering The mode that defines when the buffering spinner is displayed.
     */
    public void setShowBuffering(int showBuffering) {
        // Recomputes the spinner immediately when the policy changes.
        if (this.showBuffering != showBuffering) {
            this.showBuffering = showBuffering;
            updateBuffering("setShowBuffering");
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key events during an ad go straight to the normal view dispatch, without showing the
        // controller.
        if (player != null && player.isPlayingAd()) {
            return super.dispatchKeyEvent(event);
        }

        // A D-pad key with the controller hidden only reveals it and counts as handled. Media
        // keys, or keys the children handle, also show the controller or extend its timeout. An
        // unhandled D-pad key still shows it but reports false.
        boolean isDpadKey = isDpadKey(event.getKeyCode());
        boolean handled = false;
        if (isDpadKey && useController() && !controller.isVisible()) {
            // Handle the key event by showing the controller.
            maybeShowController(true);
            handled = true;
        } else if (dispatchMediaKeyEvent(event) || super.dispatchKeyEvent(event)) {
            // The key event was handled as a media key or by the super class. We should also show the
            // controller, or extend its show timeout if already visible.
            maybeShowController(true);
            handled = true;
        } else if (isDpadKey && useController()) {
            maybeShowController(true);
        }
        return handled;
    }

    /**
     * Called to process media key events. Any {@link KeyEvent} can be passed but only media key
     * events will be handled. Does nothing if playback controls are disabled.
     *
     * @param event A key event.
     * @return Whether the key event was handled.
     */
    public boolean dispatchMediaKeyEvent(KeyEvent event) {
        return useController() && controller.dispatchMediaKeyEvent(event);
    }

    /**
     * Shows the playback controls. Does nothing if playback controls are disabled.
     * <p>
     * The playback controls are automatically hidden during playback after {@link #getControllerShowTimeoutMs()}. They are shown indefinitely when the player is idle or has ended.
     */
    public void showController() {
        showController(shouldShowControllerIndefinitely());
    }

    /**
     * Hides the playback controls.
     */
    public void hideController(boolean... isFullScreen) {
        // The varargs are passed through to the controller unchanged, so callers can pass a
        // full-screen flag or nothing.
        if (controller != null) {
            controller.hide(isFullScreen);
        }
    }

    /**
     * Returns the playback controls timeout. The playback controls are automatically hidden after
     * this duration of time has elapsed without user input.
     *
     * @return The duration in milliseconds. A non-positive value indicates that the controls will
     * remain visible indefinitely.
     */
    public int getControllerShowTimeoutMs() {
        return controllerShowTimeoutMs;
    }

    /**
     * Sets the playback controls timeout. The playback controls are automatically hidden after this
     * duration of time has elapsed without user input.
     *
     * @param controllerShowTimeoutMs The duration in milliseconds. A non-positive value will cause
     *                                the controller to remain visible indefinitely.
     */
    public void setControllerShowTimeoutMs(int controllerShowTimeoutMs) {
        Assertions.checkStateNotNull(controller);
        this.controllerShowTimeoutMs = controllerShowTimeoutMs;
        if (controller.isVisible()) {
            // Update the controller's timeout if necessary.
            showController();
        }
    }

    /**
     * Returns whether the playback controls are hidden by touch events.
     */
    public boolean getControllerHideOnTouch() {
        return controllerHideOnTouch;
    }

    /**
     * Sets whether the playback controls are hidden by touch events.
     *
     * @param controllerHideOnTouch Whether the playback controls are hidden by touch events.
     */
    public void setControllerHideOnTouch(boolean controllerHideOnTouch) {
        Assertions.checkStateNotNull(controller);
        this.controllerHideOnTouch = controllerHideOnTouch;
        updateContentDescription();
    }

    /**
     * Returns whether the playback controls are shown indefinitely when the player is idle or has
     * ended.
     */
    public boolean getControllerAutoShow() {
        return controllerAutoShow;
    }

    /**
     * Sets whether the playback controls are shown indefinitely when the player is idle or has
     * ended.
     *
     * @param controllerAutoShow Whether the playback controls are allowed to show automatically.
     */
    public void setControllerAutoShow(boolean controllerAutoShow) {
        this.controllerAutoShow = controllerAutoShow;
    }

    /**
     * Sets whether the playback controls are hidden when ads are playing.
     *
     * @param controllerHideDuringAds Whether the playback controls are hidden when ads are playing.
     */
    public void setControllerHideDuringAds(boolean controllerHideDuringAds) {
        this.controllerHideDuringAds = controllerHideDuringAds;
    }

    /**
     * Sets the {@link PlayerControlView.VisibilityListener}.
     *
     * @param listener The listener to be notified about visibility changes, or null to remove the
     *                 current listener.
     */
    public void setControllerVisibilityListener(
            @Nullable PlayerControlView.VisibilityListener listener) {
        Assertions.checkStateNotNull(controller);
        // Only one external listener is kept: setting a new one removes the previous one from the
        // controller, and passing the same instance again does nothing.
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
     * @param playbackPreparer The {@link PlaybackPreparer}.
     */
    public void setPlaybackPreparer(@Nullable PlaybackPreparer playbackPreparer) {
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
     * @param rewindIncrement The rewind increment in milliseconds.
     */
    public void setRewindIncrementMs(int rewindIncrement) {
        Assertions.checkStateNotNull(controller);
        controller.setRewindIncrementMs(rewindIncrement);
    }

    /**
     * Sets the fast forward increment in milliseconds.
     *
     * @param fastForwardIncrement The fast forward increment in milliseconds.
     */
    public void setFastForwardIncrementMs(int fastForwardIncrement) {
        Assertions.checkStateNotNull(controller);
        controller.setFastForwardIncrementMs(fastForwardIncrement);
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
     * Set whether a multi-window time bar, that supports multiple windows in a timeline, should be
     * shown.
     *
     * @param showMultiWindowTimeBar Whether a multi-window time bar should be shown.
     */
    public void setShowMultiWindowTimeBar(boolean showMultiWindowTimeBar) {
        Assertions.checkStateNotNull(controller);
        controller.setShowMultiWindowTimeBar(showMultiWindowTimeBar);
    }

    /**
     * Sets a listener to receive video aspect ratio updates.
     *
     * @param listener The listener.
     */
    public void setAspectRatioListener(AspectRatioFrameLayout.AspectRatioListener listener) {
        Assertions.checkStateNotNull(contentFrame);
        contentFrame.setAspectRatioListener(listener);
    }

    /**
     * Gets the view onto which video is rendered.
     *
     * @return The {@link TextureView}, or null if there is no content frame.
     */
    @Nullable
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

    /**
     * While true, onTouchEvent consumes every touch without acting, so the video cannot be
     * controlled until the lock is released.
     */
    private boolean lock_mark = false;
    /**
     * The unlock button and its hint hide themselves this many milliseconds after being shown,
     * through hideAction_lock.
     */
    private int showTimeoutMs_lock = 3000;
    /**
     * Hides the unlock button after the timeout. deal_unlockHintVisible counts this as dismissing
     * the hint, so an auto-hide also retires it for good.
     */
    private Runnable hideAction_lock = new Runnable() {
        @Override
        public void run() {
            deal_unlockHintVisible(false, "hideAction_lock");
        }
    };

    public boolean isLock() {
        return lock_mark;
    }

    /**
     * Clears the flag only; the lock overlay and unlock button stay as they are. deal_unlock also
     * hides the overlay.
     */
    public void closeLock() {
        lock_mark = false;
    }

    /**
     * A tap on the locked overlay toggles the unlock button. Each time it is shown, the auto-hide
     * timer restarts.
     */
    public void deal_unlockOutClick() {
        if (unlockImage.getVisibility() == VISIBLE) {
            deal_unlockHintVisible(false, "deal_unlockOutClick");
        } else {
            deal_unlockHintVisible(true, "deal_unlockOutClick");
            hideAfterTimeout_lock();
        }
    }

    /**
     * Shows or hides the unlock button and its one-time hint. unlockHintMark is read from
     * preferences once, defaulting to true. While it is true, showing the button also shows the
     * hint, and hiding it hides the hint and commits false, so after the first dismissal the hint
     * never appears again.
     */
    private void deal_unlockHintVisible(boolean show, String from) {
        unlockImage.setVisibility(show ? VISIBLE : GONE);
        if (unlockHintMark == null) {
            unlockHintMark = getContext().getSharedPreferences("video_player_shared_preference", Context.MODE_PRIVATE)
                    .getBoolean("unlockHintMark201203", true);
        }
        ALog.i("201211c-PlayerView-deal_unlockHintVisible-unlockHintMark->" + unlockHintMark + "-lock_mark->" + show
                + "-from->" + from);
        if (unlockHintMark) {
            if (show) {
                // The tinted background is built once from the hint's original background and
                // cached in unlock_bg for later shows.
                if (unlock_bg == null) {
                    unlock_bg = Tools.tintDrawable(((TextView) findViewById(R.id.unlock_hint)).getBackground(),
                            ColorStateList.valueOf(0xffaa00ff));
                    findViewById(R.id.unlock_hint).setBackground(unlock_bg);
                }
                findViewById(R.id.unlock_hint).setVisibility(VISIBLE);
                FlurryUtil.logEvent("dl_video_player_lock_guide", "type", "unlock");
            } else {
                // the hint is shown only until it is dismissed once
                findViewById(R.id.unlock_hint).setVisibility(GONE);
                SharedPreferences.Editor editor = getContext().getSharedPreferences("video_player_shared_preference", Context.MODE_PRIVATE)
                        .edit();
                editor.putBoolean("unlockHintMark201203", false);
                editor.commit();
                unlockHintMark = false;
            }
        } else if (findViewById(R.id.unlock_hint).getVisibility() == VISIBLE) {
            // Once the hint is retired, this only makes sure it is not left visible.
            findViewById(R.id.unlock_hint).setVisibility(GONE);
        }
    }

    /**
     * Releases the lock. The overlay work runs only while the overlay is not GONE, so repeated
     * calls are harmless; passing true as the first argument keeps the controller hidden, as the
     * end-of-playback panel requires.
     */
    public void deal_unlock(boolean... notShowController) {
        lock_mark = false;
        if (lockOutRLayout.getVisibility() != GONE) {
            lockOutRLayout.setVisibility(GONE);
            deal_unlockHintVisible(false, "deal_unlock");
            if (notShowController == null || notShowController.length <= 0 || !notShowController[0]) {
                if (controller != null) {
                    controller.show(false);
                }
            }
        }
    }

    /**
     * Order matters here: the controller is hidden first, then the hint and the overlay that
     * swallows taps are shown, and the auto-hide for the unlock button is scheduled.
     */
    public void deal_lock() {
        lock_mark = true;
        if (controller != null) {
            controller.hide();
        }
        deal_unlockHintVisible(true, "deal_lock");
        lockOutRLayout.setVisibility(VISIBLE);
        hideAfterTimeout_lock();
    }

    /**
     * Removing before posting keeps a single pending hide, so every tap restarts the full 3000 ms
     * delay.
     */
    private void hideAfterTimeout_lock() {
        removeCallbacks(hideAction_lock);
        postDelayed(hideAction_lock, showTimeoutMs_lock);
    }

    private float mCurrentTouchDownX, mCurrentTouchDownY, startMoveX, startMoveY;
    private long lastClickTime;
    private boolean isFastClick = false;
    /**
     * Target position in milliseconds of a drag seek that has not been applied yet; -1 means none
     * is pending. It is set during a horizontal drag and applied on ACTION_UP.
     */
    private int mGesturePendingPosition = -1;
    /**
     * Snapshots taken at ACTION_DOWN: progress in percent, music volume and brightness. Drag
     * gestures compute absolute values from these plus the distance moved since the down point.
     */
    private int mTouchDownVideoProgress, mCurrentDownVolume, mCurrentDownLight;
    /**
     * Taps whose UP events are at most 200 ms apart count as repeats; lastClickCount is the number
     * of repeats in the current run and drives the 15-second seek multiplier.
     */
    private int FAST_CLICK_TIME = 200, lastClickCount = 0;

    /**
     * move_mark turns true once a touch has moved past the slop. isTouching is set on DOWN and
     * cleared when its UP is treated as a tap.
     */
    private boolean move_mark = false, isTouching;


    /**
     * Touch handling for the whole player surface: ACTION_DOWN records the starting state,
     * ACTION_MOVE becomes a drag once past the slop, and ACTION_UP commits a drag seek, ends a
     * floating move, or treats the touch as a tap. Without a controller or a player, touches fall
     * through to the parent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (lock_mark) {
            return true;
        }
        if (useController() && player != null && !lock_mark) {
            // Any touch closes an open speed popup.
            if (playSpeedLayout != null && playSpeedLayout.getVisibility() == View.VISIBLE) {
                playSpeedLayout.setVisibility(GONE);
            }
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    move_mark = false;
                    isTouching = true;
                    // A down point more than 90 px horizontally away from the previous one resets
                    // the repeat-tap run, so a double tap must land in roughly the same place.
                    if (Math.abs(event.getRawX() - mCurrentTouchDownX) > 90) {
                        lastClickCount = 0;
                    }
                    mCurrentTouchDownX = event.getRawX();
                    mCurrentTouchDownY = event.getRawY();
                    // For example, at 45000 ms of 180000 ms the snapshot is 25 percent. The
                    // brightness snapshot is the last value the brightness gesture applied.
                    mTouchDownVideoProgress = (int) (player.getCurrentPosition() * 100 / player.getDuration());
                    mCurrentDownVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    mCurrentDownLight = mCurrentBrightnessValue;
                    if (mPlayerHelper.isFloatingWindow()) {

                    }
                    // Returning true on DOWN is what makes the MOVE and UP events of this touch
                    // arrive here.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Once dragging, a floating window follows the finger by each delta, while in
                    // normal mode the drag drives seek, volume or brightness, except for live
                    // streams or while the first-time guide is showing.
                    if (move_mark) {
                        if (mPlayerHelper.isFloatingWindow()) {
                            mPlayerHelper.onFloatingWindowStartMove(startMoveX, startMoveY,
                                    event.getRawX(), event.getRawY());
                            startMoveX = event.getRawX();
                            startMoveY = event.getRawY();
                        } else if (!liveStreaming &&
                                mFirstEnterFullScreenLayout.getVisibility() != View.VISIBLE) {
                            dispatchVolumeOrProgressChange(event.getRawX(), event.getRawY());
                        }
                    } else {
                        // Until the finger passes the slop on either axis the touch still counts
                        // as a tap.
                        float wc = event.getRawX() - mCurrentTouchDownX;
                        float hc = event.getRawY() - mCurrentTouchDownY;
                        if (Math.abs(wc) > mTouchInterval || Math.abs(hc) > mTouchInterval) {//必须要大于一定值才认为是移动
                            move_mark = true;
                            startMoveX = event.getRawX();
                            startMoveY = event.getRawY();
                        }
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    // While the first-time guide is visible, the UP is left to the guide and
                    // reports false.
                    if (mFirstEnterFullScreenLayout.getVisibility() != View.VISIBLE) {
                        // A gesture overlay is visible and no repeat-tap run is active: the drag
                        // is finished, so a pending seek is applied and the overlays are hidden.
                        if (!mPlayerHelper.isFloatingWindow() && isVolumeOrProgressUpdatingByGesture() && lastClickCount == 0) {
                            // The seek is applied only if the progress overlay is still showing;
                            // the controller and the pending field are then cleared so progress
                            // updates resume.
                            if (mGesturePendingPosition != -1 && mGestureProgressView != null && mGestureProgressView.getVisibility() == View.VISIBLE) {
                                player.seekTo(mGesturePendingPosition);
                                controller.setGestureProgress(mGesturePendingPosition);
                                controller.setGesturePendingPosition(-1);
                                mGesturePendingPosition = -1;
                            }
                            hideGestureViews();
                        } else if (move_mark) {
                            // A drag that never showed an overlay only needs to end a
                            // floating-window move.
                            if (mPlayerHelper.isFloatingWindow()) {
                                mPlayerHelper.onFloatingWindowEnd();
                            }
                        } else if (isTouching) {
                            // A plain tap. In full screen, checkFastClk may treat it as a repeat
                            // tap. Otherwise the click is delayed 250 ms and dropped if a repeat
                            // arrived in between: taps at 0 ms and 150 ms make the second a repeat
                            // (150 ≤ 200), and the first tap's delayed click then sees
                            // lastClickCount 1 and does nothing.
                            isTouching = false;
                            if (!checkFastClk()) {//非连续点击
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (lastClickCount == 0) {
                                            performClick();
                                        }
                                    }
                                }, 250);
                            }
                            return true;
                        }
                    }
                    // Anything else on UP is reported as not handled.
                    return false;
                default:
                    return false;
            }
        } else {
            return false;
        }
    }

    private int mCurrentBrightnessValue = -1;

    /**
     * Reads the system brightness setting, returning 125 when it cannot be found.
     */
    private int getCurSystemBrightnessValue() {
        int value = Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 125);
        return value;
    }

    /**
     * Decides whether this tap continues a repeat run. It is always false for live streams and
     * outside full screen, so every tap there is a single click. A repeat in the middle third
     * toggles play/pause; in the outer thirds it shows the seek overlay and reschedules
     * hideAction, which performs the seek.
     */
    private boolean checkFastClk() {
        if (liveStreaming) {
            return false;
        }
        if (!controller.isFullScreen()) {
            return false;
        }
        // The tap time is stored before comparing, so the next tap is measured against this one.
        long lastTime = lastClickTime;
        lastClickTime = System.currentTimeMillis();
        if (lastClickTime - lastTime > FAST_CLICK_TIME) {
            lastClickCount = 0;
            return false;
        } else {//fast click
            lastClickCount++;
            // Worked thresholds on a 1800 px wide view: down x between 600 and 1200 toggles
            // playback; otherwise a down x above 600 previews a forward seek and anything else a
            // backward one.
            if (mCurrentTouchDownX > getWidth() / 3 && mCurrentTouchDownX < getWidth() * 2 / 3) {
                controller.playOrPause();//pause or start
            } else {
                // The seek overlay is created on first use and added centred on this view, then
                // reused.
                if (mGestureProgressView == null) {
                    mGestureProgressView = new CommonGestureProgressView(getContext());
                    FrameLayout.LayoutParams layoutParams =
                            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.CENTER;
                    addView(mGestureProgressView, layoutParams);
                }
                // Each repeat tap pushes the seek back by another 600 ms, so the seek happens once
                // after the last tap: three quick taps give lastClickCount 2, the overlay shows 30
                // and the player moves 30 seconds.
                removeCallbacks(hideAction);
                mGestureProgressView.setVisibility(View.VISIBLE);
                mGestureProgressView.onTimeChanged(mCurrentTouchDownX > getWidth() / 3, lastClickCount * 15);
                mGesturePendingPosition = -1;
                postDelayed(hideAction, 600);
            }
            return true;
        }
    }

    /**
     * Runs 600 ms after the last repeat tap: hides the overlay, seeks by lastClickCount × 15
     * seconds in the direction chosen by where the touch went down, resets the count and hides the
     * controller.
     */
    private Runnable hideAction = new Runnable() {
        @Override
        public void run() {
            mGestureProgressView.setVisibility(GONE);
            if (mCurrentTouchDownX < getWidth() / 3) {
                dealBack_15Second();
            } else {
                dealFast_15Second();
            }
            lastClickCount = 0;//clear click count
            removeCallbacks(hideAction);
            controller.hide();
        }
    };

    /**
     * The click first goes to any OnClickListener through the superclass, then toggles the
     * controller; the result of the toggle is returned.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        return toggleControllerVisibility();
    }

    /**
     * The on-screen 15-second buttons set the count to 1 so each press seeks exactly 15 seconds
     * through the same routine the repeat taps use.
     */
    private OnClickListener back_15_OnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            lastClickCount = 1;
            dealBack_15Second();
        }
    };
    private OnClickListener fast_15_OnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            lastClickCount = 1;
            dealFast_15Second();
        }
    };


    private void dealBack_15Second() {
        // 15 seconds per click
        long position = player.getCurrentPosition() - lastClickCount * 15000;
        // The target is clamped at 0; for example, from 10000 ms with a count of 1 the seek goes
        // to 0 rather than -5000. The count is reset afterwards.
        player.seekTo(Math.max(position, 0));
        if (mDottingListener != null)
            mDottingListener.onEvent("sdj_newsdetail_player", "click", "videoplayer", "dblclick_back", "");
        lastClickCount = 0;
    }

    private void dealFast_15Second() {
        // The target is clamped at the duration; for example, a 2-tap run at 170000 ms of 180000
        // ms seeks to 180000.
        long position = player.getCurrentPosition() + lastClickCount * 15000;
        player.seekTo(Math.min(position, player.getDuration()));

        if (mDottingListener != null)
            mDottingListener.onEvent("sdj_newsdetail_player", "click", "videoplayer", "dblclick_forward", "");
        lastClickCount = 0;
    }

    /**
     * Routes a full-screen drag to one gesture. Once an overlay is showing, the drag stays with
     * that gesture until the finger lifts. Deltas are measured from the down point, and the
     * vertical delta is negated so dragging upward gives a positive change.
     */
    private void dispatchVolumeOrProgressChange(float rawX, float rawY) {
        double wc = rawX - mCurrentTouchDownX;
        double hc = rawY - mCurrentTouchDownY;
        if (controller.isFullScreen()) {
            if (mGestureProgressView != null && mGestureProgressView.getVisibility() == View.VISIBLE
                    && lastClickCount == 0) {
                gestureProgressChange(wc);
            } else if (mGestureVolumeView != null && mGestureVolumeView.getVisibility() == View.VISIBLE) {
                gestureVolumeChange(-hc);
            } else if (mGestureLightView != null && mGestureLightView.getVisibility() == View.VISIBLE) {
                gestureLightChange(-hc);
            } else {
                // Both deltas still within the slop: no gesture is chosen yet.
                if (Math.abs(wc) < mTouchInterval && Math.abs(hc) < mTouchInterval) {
                    return;
                } else {
                    // A mostly horizontal drag seeks, but not during a repeat-tap run. A mostly
                    // vertical drag adjusts brightness in the left third or volume in the right
                    // third, and does nothing in the middle third.
                    if (Math.abs(wc) > Math.abs(hc) && lastClickCount == 0) {//左右移动大于竖直，连续多点时不触发滑动
                        gestureProgressChange(wc);
                        if (mDottingListener != null)
                            mDottingListener.onEvent("sdj_newsdetail_player", "click", "videoplayer", "ssprogress", "");
                    } else {
                        // left third: brightness, right third: volume
                        if (mCurrentTouchDownX < getWidth() / 3) {
                            gestureLightChange(-hc);
                            if (mDottingListener != null)
                                mDottingListener.onEvent("sdj_newsdetail_player", "click", "videoplayer", "sslight", "");
                        } else if (mCurrentTouchDownX > getWidth() * 2 / 3) {
                            gestureVolumeChange(-hc);
                            if (mDottingListener != null)
                                mDottingListener.onEvent("sdj_newsdetail_player", "click", "videoplayer", "sssound", "");
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets this window's brightness, not the system setting. The drag is scaled to percent of the
     * view height and added to the down-time level: with a 1080 px tall view, dragging up 540 px
     * gives 50, so a down level of 100 becomes 100 + 127.5 → 227, shown as 39 + 50 = 89 percent,
     * and applied as 227/255 ≈ 0.89.
     */
    private void gestureLightChange(double deltaYRaw) {
        if (!controller.isFullScreen()) {
            return;
        }
        if (controller != null) {
            controller.hide(false);
        }
        if (mGestureLightView == null) {
            //初始化
            mGestureLightView = new CommonGestureVolumeView(getContext());
            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            addView(mGestureLightView, layoutParams);
            mGestureLightView.setIcon(R.drawable.abc_player_light);
        }
        mGestureLightView.setVisibility(View.VISIBLE);

        int deltaY = (int) (deltaYRaw * 100 / getHeight());
        int currentBri = mCurrentDownLight * 100 / 255;
        //亮度变化
        int index = (int) (mCurrentDownLight + deltaY * 255 * 0.01);
        // The level is clamped to the 0–255 range before being stored and applied.
        if (index > 255) {
            index = 255;
        } else if (index < 0) {
            index = 0;
        }
        mCurrentBrightnessValue = index;
        mGestureLightView.onVolumeChange(currentBri + deltaY, 100);
        // The window is found through getActivity, which falls back to walking the view's parents
        // when the context is not an Activity.
        Activity activity = getActivity(getContext());
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        float bri = index / (float) 255;
        lp.screenBrightness = bri;
        window.setAttributes(lp);
    }

    /**
     * Returns the context itself when it is an Activity. Otherwise it walks up the view parents
     * and returns the first one whose context is an Activity, or null when it reaches a parent
     * that is not a View.
     */
    protected Activity getActivity(Context mContext) {
        if (mContext instanceof Activity) {
            return (Activity) mContext;
        } else {
            //try to find activity by search parent
            View parent = this;
            while (parent != null) {
                ViewParent temp = parent.getParent();
                if (temp != null && temp instanceof View) {
                    parent = (View) temp;
                } else {
                    parent = null;
                }
                Context context = parent == null ? null : parent.getContext();
                if (context != null && context instanceof Activity) {
                    return (Activity) context;
                }
            }
        }
        return null;
    }

    /**
     * Sets the music stream volume from the drag. For example, with a maximum of 15, a down volume
     * of 6 and a 1000 px tall view, dragging up 300 px gives deltaY 30 and round(6 + 4.5) = 11;
     * the overlay shows 40 + 30 = 70.
     */
    private void gestureVolumeChange(double deltaYRaw) {
        if (this.controller.isFullScreen()) {
            if (controller != null) {
                controller.hide(false);
            }
            if (mGestureVolumeView == null) {
                mGestureVolumeView = new CommonGestureVolumeView(getContext());
                FrameLayout.LayoutParams layoutParams =
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                addView(mGestureVolumeView, layoutParams);
            }
            mGestureVolumeView.setVisibility(View.VISIBLE);
            int deltaY = (int) (100 * deltaYRaw / getHeight());
            int currentIndex = mCurrentDownVolume * 100 / mMaxVolume;
            int index = (int) Math.round(mCurrentDownVolume + mMaxVolume * deltaY * 0.01);
            if (index > mMaxVolume) {
                index = mMaxVolume;
            } else if (index < 0) {
                index = 0;
            }
            // The overlay value is 0 whenever the stream reaches 0, and the icon switches to mute
            // at the same point.
            int changeVolume = (index == 0) ? 0 : (currentIndex + deltaY);
            mGestureVolumeView.onVolumeChange(changeVolume, mMaxVolume);
            final int iconDrawableId = (index == 0) ? R.drawable.web_video_full_mute : R.drawable.web_video_full_vol;
            mGestureVolumeView.setIcon(iconDrawableId);
            // The audio manager is called only when the level actually changes. Flag 0 means no
            // system volume panel is shown.
            if (mCurrentVolume != index) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
                mCurrentVolume = index;
            }
        }
    }

    public void set_mute() {
        mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
    }

    public void set_mute_recover() {
        mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
    }

    /**
     * Previews a seek without applying it: a drag across the full view width equals 50 percent of
     * the duration. With a 2000 px wide view, 200000 ms duration and a 25 percent start, dragging
     * 400 px right gives 35 percent, so the target is 70000 ms.
     */
    private void gestureProgressChange(double deltaXRaw) {
        if (this.controller.isFullScreen()) {
            if (controller != null) {
                controller.hide(false);
            }
            if (mGestureProgressView == null) {
                //初始化
                mGestureProgressView = new CommonGestureProgressView(getContext());
                FrameLayout.LayoutParams layoutParams =
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                addView(mGestureProgressView, layoutParams);
            }
            mGestureProgressView.setVisibility(View.VISIBLE);

            int duration = (int) player.getDuration();
            int deltaXPercentage = (int) (deltaXRaw * 50 / getWidth());
            int currentProgress = mTouchDownVideoProgress + deltaXPercentage;
            int index = (int) (duration * currentProgress * 0.01);
            // The target is clamped to the 0..duration range, and the displayed percentage is
            // pinned to 0 or 100 to match.
            if (index > duration) {
                index = duration;
                currentProgress = 100;
            } else if (index < 0) {
                index = 0;
                currentProgress = 0;
            }
            mGestureProgressView.onProgressChange(currentProgress, duration, (int) deltaXRaw);
            // The pending target is applied on ACTION_UP. Until then the controller and the lite
            // bar show the preview, and regular progress updates are suppressed.
            mGesturePendingPosition = index;
            controller.setGestureProgress(index);

            mLiteProgressBar.setProgress((int) (mGesturePendingPosition * 100 / player.getDuration()));
        }
    }

    /**
     * True while any of the three gesture overlays is on screen. ACTION_UP uses it to decide
     * whether the touch was a drag gesture.
     */
    private boolean isVolumeOrProgressUpdatingByGesture() {
        return (mGestureVolumeView != null && mGestureVolumeView.getVisibility() == View.VISIBLE)
                || (mGestureProgressView != null && mGestureProgressView.getVisibility() == View.VISIBLE)
                || (mGestureLightView != null && mGestureLightView.getVisibility() == View.VISIBLE);
    }

    private void hideGestureViews() {
        if (mGestureVolumeView != null) mGestureVolumeView.setVisibility(View.GONE);
        if (mGestureProgressView != null) mGestureProgressView.setVisibility(View.GONE);
        if (mGestureLightView != null) mGestureLightView.setVisibility(View.GONE);
    }

    /**
     * Trackball input only reveals the controller and is consumed whenever a controller and a
     * player are present.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        if (useController() && player != null) {
            maybeShowController(true);
            return true;
        }
        return false;
    }

    /**
     * Hook for aspect-ratio changes, called from onVideoSizeChanged. By default it passes the
     * ratio to the content frame.
     */
    protected void onContentAspectRatioChanged(
            float videoAspectRatio,
            AspectRatioFrameLayout contentFrame,
            @Nullable View surfaceView) {
        if (contentFrame != null) {
            contentFrame.setAspectRatio(videoAspectRatio);
        }
    }

    /**
     * Also asserts that a controller exists whenever the flag is set, so a later controller access
     * cannot hit null.
     */
    private boolean useController() {
        if (useController) {
            Assertions.checkStateNotNull(controller);
            return true;
        }
        return false;
    }

    /**
     * A tap shows a hidden controller with the timeout reset, and hides a visible one only when
     * controllerHideOnTouch is set. The floating-window controls are toggled on every tap
     * regardless of which way the controller went.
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
     * Non-forced calls from player events show the controller only if it must stay on screen now
     * or was already showing with no timeout. Pausing in the ready state with the controller
     * hidden therefore does not bring it back.
     */
    private void maybeShowController(boolean isForced) {
        if (isPlayingAd() && controllerHideDuringAds) {
            return;
        }
        if (useController()) {
            // A visible controller whose timeout is 0 or less is the "showing indefinitely" case.
            boolean wasShowingIndefinitely = controller.isVisible() && controller.getShowTimeoutMs() <= 0;
            boolean shouldShowIndefinitely = shouldShowControllerIndefinitely();
            if (isForced || wasShowingIndefinitely || shouldShowIndefinitely) {
                showController(shouldShowIndefinitely);
            }
        }
    }

    /**
     * With no player, or when auto-show is on and the player is idle or ended, the controller
     * should stay without a timeout.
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
     * A timeout of 0 keeps the controller up until hidden; otherwise it hides after
     * controllerShowTimeoutMs.
     */
    private void showController(boolean showIndefinitely) {
        if (!useController()) {
            return;
        }
        controller.setShowTimeoutMs(showIndefinitely ? 0 : controllerShowTimeoutMs);
        controller.show();
    }

    /**
     * Counts as playing an ad only while an ad is current and playback is requested, so a paused
     * ad does not keep hiding the controls.
     */
    private boolean isPlayingAd() {
        return player != null && player.isPlayingAd() && player.getPlayWhenReady();
    }

    /**
     * Keeps the shutter closed unless a video renderer has a selected track. If one does, the
     * shutter is left for onRenderedFirstFrame to open; with no player or no tracks, it closes
     * unless keepContentOnPlayerReset is set.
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

        // Selection indices line up with renderer indices, which is why getRendererType(i)
        // identifies the kind of each selection.
        TrackSelectionArray selections = player.getCurrentTrackSelections();
        for (int i = 0; i < selections.length; i++) {
            if (player.getRendererType(i) == C.TRACK_TYPE_VIDEO && selections.get(i) != null) {
                // Video enabled. If the shutter is closed, it will be opened in onRenderedFirstFrame().
                return;
            }
        }
        closeShutter();

    }

    /**
     * Closing means making the shutter visible over the video.
     */
    private void closeShutter() {
        if (shutterView != null) {
            shutterView.setVisibility(View.VISIBLE);
        }
        Log.i("wjw", "PlayerView-closeShutter-->");

    }

    /**
     * Shows the spinner only when buffering and the policy allows it: with showBuffering 1 and
     * playWhenReady false, a buffering player keeps the spinner hidden. The mark names the caller
     * in the log. All of this runs only when bufferingView is set.
     */
    public void updateBuffering(String mark) {
        if (bufferingView != null) {
            boolean showBufferingSpinner =
                    player != null
                            && player.getPlaybackState() == Player.STATE_BUFFERING
                            && (showBuffering == 2
                            || (showBuffering == 1 && player
                            .getPlayWhenReady()));
            Log.i("wjw", "PlayerView-updateBuffering-player.getPlayWhenReady()->"
                    + player.getPlayWhenReady()
                    + "-player.getPlaybackState()->" + player.getPlaybackState() + "-showBuffering->"
                    + showBuffering + "-SHOW_BUFFERING_ALWAYS->2-SHOW_BUFFERING_WHEN_PLAYING->1");
            if (showBufferingSpinner) {
                Log.i("wjw", "PlayerView-updateBuffering-VISIBLE-mark->" + mark);
                bufferingView.setVisibility(VISIBLE);
                if (bufferingView.getAnimation() != null && bufferingView.getAnimation().hasStarted()) {

                } else {
                    bufferingView.start();
                }
            } else {
                Log.i("wjw", "PlayerView-updateBuffering-GONE-mark->" + mark);
                bufferingView.setVisibility(GONE);
                bufferingView.stop();
            }
        }
    }

    /**
     * show loading view
     */
    public void showBufferingView() {
        // A spinner whose animation has already started is left as it is, so repeated buffering
        // events do not restart it.
        if (bufferingViewTrue != null) {
            if (bufferingViewTrue.getAnimation() != null && bufferingViewTrue.getAnimation()
                    .hasStarted()) {

            } else {
                bufferingViewTrue.setVisibility(VISIBLE);
                bufferingViewTrue.start();
                ALog.i("200802p-PlayerView-showBufferingView-in-last->");
            }
        }
    }

    /**
     * Hides the controller through alpha 0 and disabled input instead of visibility, so the
     * controller's own show and hide state is kept. Showing is refused in floating-window mode.
     * The fourth back button appears while the controller is hidden unless the first vararg is
     * true, and the host's small seek bar is faded in step.
     */
    public void setControllerVisible(boolean show, boolean... isFullScreen) {
        if (controller != null) {
            if (show) {
                if (mPlayerHelper.isFloatingWindow()) {
                    return;
                }
                controller.setAlpha(1);
                controller.setEnabled(true);
                findViewById(R.id.exo_back_d).setVisibility(GONE);
            } else {
                controller.setAlpha(0);
                controller.setEnabled(false);
                if (isFullScreen == null || isFullScreen.length <= 0 || !isFullScreen[0]) {
                    findViewById(R.id.exo_back_d).setVisibility(VISIBLE);
                }
            }
        }
        // Any exception from the host's seek bar is logged and ignored.
        try {
            if (mPlayerHelper.getLittleSeekBar() != null) {
                mPlayerHelper.getLittleSeekBar().setAlpha(show ? 1 : 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * dismiss loading view
     */
    public void dismissBufferingView() {
        if (bufferingViewTrue != null) {
            bufferingViewTrue.setVisibility(GONE);
            bufferingViewTrue.stop();
            ALog.i("200802p-PlayerView-dismissBufferingView-in-last->");
        }
    }

    /**
     * Gives accessibility services a description that matches what a tap will do: hide when
     * visible and hiding on touch is allowed, show when hidden, nothing without a controller.
     */
    private void updateContentDescription() {
        if (controller != null && useController) {
            if (controller.getVisibility() == View.VISIBLE) {
                setContentDescription(controllerHideOnTouch ? getResources().getString(R.string.exo_controls_hide) : null);
            } else {
                setContentDescription(getResources().getString(R.string.exo_controls_show));
            }
        } else {
            setContentDescription(null);
        }
    }

    private void updateErrorMessage() {
    }

    public void setShutterAlpha(boolean b) {
    }

    /**
     * Covers the four straight directions, the four diagonals and the centre key.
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

    /**
     * Receives every player, video, text, layout and controller-visibility event for this view and
     * turns it into view updates. It also warns about a local file that keeps buffering.
     */
    private final class ComponentListener
            implements Player.EventListener, TextOutput, VideoListener,
            OnLayoutChangeListener, PlayerControlView.VisibilityListener {

        /**
         * The last state passed to onPlayerStateChanged, so the delayed toast can check three
         * seconds later that playback is still requested and still buffering.
         */
        int mPlaybackState;
        boolean mPlayWhenReady;
        // warns when a local file is still buffering after a delay
        final Runnable mRunnable = new Runnable() {
            // Shows the warning only if, when it fires, a local file is still buffering with
            // playback requested.
            @Override
            public void run() {
                if (mPlayWhenReady && mPlaybackState == Player.STATE_BUFFERING
                        && mPlayerHelper.isLocalVideoPlay()) {
                    Toast.makeText(getContext(), ResourceUtils.readStrResToStr(getContext(),
                            R.string.toast_for_local_file_buffering), Toast.LENGTH_LONG).show();
                }
            }
        };

        @Override
        public void onLoadingChanged(boolean isLoading) {
            ALog.i("200802p-PlayerView-onLoadingChanged-isLoading->" + isLoading);
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            ALog.i("200802p-PlayerView-onIsPlayingChanged-isPlaying->" + isPlaying);
        }

        // TextOutput implementation

        @Override
        public void onCues(List<Cue> cues) {
            // Cues go straight to the subtitle view when one exists; an empty list clears it.
            if (subtitleView != null) {
                subtitleView.onCues(cues);
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                       float pixelWidthHeightRatio) {
            // Aspect ratio is width × pixel ratio / height, and 1 when either size is 0; 1920x1080
            // with square pixels gives about 1.78. A 90 or 270 degree rotation inverts it to about
            // 0.56 because the rotated texture swaps width and height.
            float videoAspectRatio =
                    (height == 0 || width == 0) ? 1 : (width * pixelWidthHeightRatio) / height;
            if (surfaceView instanceof TextureView) {
                // Try to apply rotation transformation when our surface is a TextureView.
                if (unappliedRotationDegrees == 90 || unappliedRotationDegrees == 270) {
                    // We will apply a rotation 90/270 degree to the output texture of the TextureView.
                    // In this case, the output video's width and height will be swapped.
                    videoAspectRatio = 1 / videoAspectRatio;
                }
                // The layout listener is removed before the rotation field is updated, then added
                // back only for a non-zero rotation, so at most one registration exists and an
                // unrotated video leaves none.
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
            onContentAspectRatioChanged(videoAspectRatio, contentFrame, surfaceView);
        }

        /**
         * The first frame is on screen: the shutter and the loading spinner are hidden, and the
         * controller is made visible and enabled again.
         */
        @Override
        public void onRenderedFirstFrame() {
            if (shutterView != null) {
                shutterView.clearAnimation();
                shutterView.setVisibility(INVISIBLE);
                setShutterAlpha(false);
            }
            dismissBufferingView();
            setControllerVisible(true);
            if (mOnRenderedFirstFrame != null) {
                mOnRenderedFirstFrame.done();
            }
            // When a composer exists but the effect is off, the disabled state is reapplied now
            // and again 100 ms later through initVideoComposer(false).
            if (videoComposer != null && !isEffectEnable) {
                initVideoComposer(false);
                LibTaskController.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initVideoComposer(false);
                    }
                }, 100);
            }
            ALog.i("PlayerView-onRenderedFirstFrame-->");
        }

        @Override
        public void onTracksChanged(TrackGroupArray tracks, TrackSelectionArray selections) {
            updateForCurrentTrackSelections(/* isNewPlayer= */false);
        }

        /**
         * Errors are forwarded with resource 0 and a null message; the host decides what to show.
         */
        @Override
        public void onPlayerError(ExoPlaybackException e) {
            if (mOnPlayerError != null) {
                mOnPlayerError.onPlayerError(e, 0, null);
            }
        }

        // OnLayoutChangeListener implementation

        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft,
                                   int oldTop, int oldRight, int oldBottom) {
            // The texture's size may change after layout, so the stored rotation is reapplied with
            // the new size.
            applyTextureViewRotation((TextureView) view, textureViewRotation);
        }

        // PlayerControlView.VisibilityListener implementation

        @Override
        public void onVisibilityChange(int visibility) {
            updateContentDescription();
        }

        /**
         * A jump into an ad hides the controller when hiding during ads is enabled.
         */
        @Override
        public void onPositionDiscontinuity(int reason) {
            if (isPlayingAd() && controllerHideDuringAds) {
                hideController();
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
        }

        /**
         * Order of work: spinners first, then the end-of-playback decision, then the controller,
         * and finally the buffering-toast bookkeeping.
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
            boolean isEnd = false;
            // PlayEndListener returning true means the end is handled elsewhere. The controller is
            // never auto-shown for STATE_ENDED here in either case.
            if (playbackState == Player.STATE_ENDED && mPlayEndListener != null) {
                isEnd = mPlayEndListener.onEnd();
            }
            if (isPlayingAd() && controllerHideDuringAds) {
                hideController();
            } else if (!isEnd && Player.STATE_ENDED != playbackState) {//when not end show
                maybeShowController(false);
            }
            // These values must be stored before scheduling the toast because its runnable reads
            // them when it fires.
            mPlayWhenReady = playWhenReady;
            mPlaybackState = playbackState;
            // Buffering a local file with playback requested schedules the toast in 3000 ms; any
            // other state cancels a pending one.
            if (playWhenReady && playbackState == Player.STATE_BUFFERING && mPlayerHelper.isLocalVideoPlay()) {
                postDelayed(mRunnable, 3000);
            } else {
                removeCallbacks(mRunnable);
            }
        }
    }

    /**
     * Passes a plain int as the resize mode; the annotation suppresses the lint check on
     * resource-typed arguments.
     */
    @SuppressWarnings("ResourceType")
    private static void setResizeModeRaw(AspectRatioFrameLayout aspectRatioFrame, int resizeMode) {
        aspectRatioFrame.setResizeMode(resizeMode);
    }

    /**
     * Rotates the texture about its centre and rescales it to fill the view. A 1080x1920 view
     * rotated 90 degrees has a 1920x1080 bounding box, so x is scaled by 0.5625 and y by about
     * 1.78. A zero size or zero rotation leaves the identity matrix, which clears any earlier
     * transform.
     */
    private static void applyTextureViewRotation(TextureView textureView, int textureViewRotation) {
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

    /**
     * Also shows or hides the full-screen subtitle button to match.
     */
    public void haveSubtitle(boolean haveSubtitle) {
        this.haveSubtitle = haveSubtitle;
        subtitle_Iv.setVisibility(haveSubtitle ? VISIBLE : GONE);
    }

    /**
     * Forces the first-time gesture guide check even when the screen is not in landscape.
     */
    public void hereVersionShowHint() {
        checkShowFirstFullscreenGuide(true);
    }

    /**
     * Returning to portrait dismisses the gesture guide and records it as seen, and any
     * orientation change closes the speed popup.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            checkHideFirstFullscreenGuide();
        }
        if (playSpeedLayout != null && playSpeedLayout.getVisibility() == View.VISIBLE) {
            playSpeedLayout.setVisibility(GONE);
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Entering full screen replays the HDR button hint (still limited by its stored count), may
     * show the gesture guide and hides the lite bar. Leaving shows the lite bar only if the
     * controller is hidden.
     */
    public void setFsSelected(boolean isFullScreen, boolean forgotReplyed) {
        controller.setFsSelected(isFullScreen, forgotReplyed);
        if (isFullScreen) {
            //再次进入全屏后重新播放动画
            startTvRenderAnim();
            checkShowFirstFullscreenGuide();
            mLiteProgressBar.setVisibility(View.INVISIBLE);
        } else {
            mLiteProgressBar.setVisibility(controller.isVisible() ? View.INVISIBLE : View.VISIBLE);
        }
        updateLoadingState();
    }

    /**
     * Restarts the buffering animation if the buffering view is visible.
     */
    private void updateLoadingState() {
        // Restarts the buffering spinner's animation after a layout change, but only while it is
        // visible.
        if (bufferingView != null && bufferingView.getVisibility() == View.VISIBLE) {
            bufferingView.start();
        }
    }

    /**
     * 进入全屏后首次显示操作引导
     */
    private void checkShowFirstFullscreenGuide(boolean... hereVersion_isFS) {
        // Runs in landscape, or whenever the first argument is true. The firstEnterFullScreen
        // preference, defaulting to true, limits the guide to one display. Otherwise the
        // controller is shown when controllers are enabled.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE || hereVersion_isFS != null && hereVersion_isFS.length > 0 && hereVersion_isFS[0]) {
            if (mSharePreference == null) {
                mSharePreference = getContext().getSharedPreferences("video_player_shared_preference", Context.MODE_PRIVATE);
            }
            if (mSharePreference.getBoolean("firstEnterFullScreen", true)) {
                mFirstEnterFullScreenLayout.setVisibility(VISIBLE);
                View clyGesture = findViewById(R.id.gesture_guide);
                RelativeLayout.LayoutParams pa = new RelativeLayout.LayoutParams(clyGesture.getLayoutParams());
                WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                int width = display.getWidth();
                int height = display.getHeight();
                // The guide is placed a quarter of the shorter display side from the top; a
                // 1080x2340 display gives a 270 px top margin.
                pa.setMargins(0, Math.min(width, height) / 4, 0, 0);
                pa.addRule(RelativeLayout.CENTER_HORIZONTAL);
                clyGesture.setLayoutParams(pa);
                // Playback pauses behind the guide, and the flag is written at once, so the guide
                // is not shown again even if the user never taps confirm.
                controller.hide();
                controller.pause();
                SharedPreferences.Editor editor = mSharePreference.edit();
                editor.putBoolean("firstEnterFullScreen", false);
                editor.apply();
            } else if (useController) {
                controller.show();
            }
        }
    }

    /**
     * 去除操作手势引导，当从横屏切换到竖屏的时候需要调用
     */
    private void checkHideFirstFullscreenGuide() {
        // Hides a visible guide, stores it as seen and brings the controller back. The preference
        // object exists here because showing the guide created it.
        if (mFirstEnterFullScreenLayout != null && mFirstEnterFullScreenLayout.getVisibility() == VISIBLE) {
            if (mSharePreference != null) {
                SharedPreferences.Editor editor = mSharePreference.edit();
                editor.putBoolean("firstEnterFullScreen", false);
                editor.apply();
                mFirstEnterFullScreenLayout.setVisibility(GONE);
                controller.show();
            }
        }
    }

    public void setTitleText(String mVideoTitle) {
        controller.setTitleText(mVideoTitle);
    }

    // volume and brightness
    VolumeChangeObserver mVolumeChangeObserver;
    /**
     * The music-stream audio service used by the volume gesture and the mute methods.
     * mCurrentVolume is the last known level, mMaxVolume the stream maximum, and mTouchInterval
     * the drag threshold in pixels.
     */
    AudioManager mAudioManager;
    private CommonGestureVolumeView mGestureVolumeView, mGestureLightView;
    private CommonGestureProgressView mGestureProgressView;
    private ProgressBar mLiteProgressBar;
    private int mCurrentVolume, mMaxVolume, mTouchInterval;

    // hdr
    private LottieAnimationView lottieHdr;
    private View vHdrLine, viewPlayerFake;
    private AlphaTouchImageView tvRender;

    /**
     * The last brightness level on the 0–255 scale, as set by the brightness gesture, or the
     * system value read at construction.
     */
    public int getCurBrightnessValue() {
        return mCurrentBrightnessValue;
    }

    public ProgressBar getLiteProgressBar() {
        if (mLiteProgressBar != null)
            return mLiteProgressBar;
        return null;
    }

    public PlayerControlView getControllerView() {
        return controller;
    }

    /**
     * Second receiver of progress updates. The constructor's listener forwards to it after
     * updating the lite bar, and skips it while a drag seek is pending.
     */
    private PlayerControlView.ProgressUpdateListener progressUpdateListener;

    public void setProgressUpdateListener(
            @Nullable PlayerControlView.ProgressUpdateListener progressUpdateListener) {
        this.progressUpdateListener = progressUpdateListener;
        Log.d("mtest", "playerView  setProgressUpdateListener: " + (progressUpdateListener == null ? 0 : progressUpdateListener.hashCode()) + "  playerView: " + hashCode());
    }

    /**
     * A disabled previous or next button stays visible at 0.3 alpha and ignores clicks.
     */
    public void setPreBtnEnable(boolean enabled) {
        controller.getPreImg().setClickable(enabled);
        controller.getPreImg().setAlpha(enabled ? (float) 1 :
                (float) 0.3);

    }

    public void setNextBtnEnable(boolean enabled) {
        controller.getNextImg().setClickable(enabled);
        controller.getNextImg().setAlpha(enabled ? (float) 1 :
                (float) 0.3);
    }

    /**
     * Receivers of frames grabbed by the screenshot and video-cut buttons. Each gets an empty url
     * and the captured bitmap after playback has paused.
     */
    public OnPhotoCallbackListener onPhotoCallbackListener;
    public OnVideoCutCallbackListener onVideoCutCallbackListener;

    public void setOnPhotoCallbackListener(OnPhotoCallbackListener onPhotoCallbackListener) {
        this.onPhotoCallbackListener = onPhotoCallbackListener;
    }

    public void setOnVideoCutCallbackListener(OnVideoCutCallbackListener onVideoCutCallbackListener) {
        this.onVideoCutCallbackListener = onVideoCutCallbackListener;
    }

    /**
     * After this the volume observer no longer updates mCurrentVolume, and the controller is
     * stopped.
     */
    public void stop() {
        if (mVolumeChangeObserver != null) {
            mVolumeChangeObserver.unregisterReceiver();
        }
        if (controller != null) controller.stop();
    }

    public void setExitFullScreenVisible(boolean visible) {
        if (controller != null) {
            controller.setExitFullScreenVisible(visible);
        }
    }

    public void setOnPreNextClickListener(ScreenVideoPlayer2.OnPreNextClkListener onPreNextClkListener) {
        controller.setOnPreNextClickListener(onPreNextClkListener);
    }

    public void setOnOrientationClickListener(View.OnClickListener onOrientationClickListener) {
        controller.setOnOrientationClkListener(onOrientationClickListener);
    }

    public void setOnFsClickListener(View.OnClickListener onFsClickListener) {
        controller.setOnFsClickListener(onFsClickListener);
    }

    private View.OnClickListener mOnBackClickListener;

    /**
     * The same listener serves this view's back buttons in normal mode and the controller's own
     * back handling.
     */
    public void setOnBackClickListener(View.OnClickListener onBackClickListener) {
        mOnBackClickListener = onBackClickListener;
        controller.setOnBackClickListener(onBackClickListener);
    }

    public void setOnDownloadClickListener(ScreenVideoPlayer2.OnDownloadClickListener onDownloadClickListener) {
        controller.setOnDownloadClickListener(onDownloadClickListener);
    }

    public void setmDownBtnStateDefult() {
        controller.setmDownBtnStateDefult();
    }

    public View getmDownBtn() {
        return controller.getmDownBtn();
    }

    private ScreenVideoPlayer2.ClickDottingListener mDottingListener;

    public void setDottingListener(ScreenVideoPlayer2.ClickDottingListener dottingListener) {
        mDottingListener = dottingListener;
        controller.setDottingListener(dottingListener);
    }

    public void setOnPlayerError(OnPlayerError onPlayerError) {
        mOnPlayerError = onPlayerError;
    }

    /**
     * Sets the message under the retry button; the retry action itself comes from
     * setErrorButtonClickListener.
     */
    public void setPlayErrorText(String text) {
        if (errorHintTv != null)
            errorHintTv.setText(text);
    }

    /**
     * The error scroll view is scrolled to its bottom in a posted runnable so the new content has
     * been laid out first. The controller is hidden whether the panel is shown or removed.
     */
    public void setPlayErrorVisible(boolean visibility) {
        if (visibility) {
            errorOutRLayout.setVisibility(VISIBLE);
            findViewById(R.id.errorScrollView).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        findViewById(R.id.errorScrollView).scrollTo(0, 100000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            errorOutRLayout.setVisibility(GONE);
        }
        controller.hide(false);
    }

    public void setErrorButtonClickListener(View.OnClickListener listener) {
        if (errorTv != null)
            errorTv.setOnClickListener(listener);
    }

    public void setOnRenderedFirstFrame(OnRenderedFirstFrame onRenderedFirstFrame) {
        this.mOnRenderedFirstFrame = onRenderedFirstFrame;
    }

    public interface OnRenderedFirstFrame {
        public boolean done();
    }

    /**
     * Empties the three picker dialogs so a new video does not show the previous video's entries.
     */
    public void clearPlayRelateData() {
        if (resolutionListFragment != null) {
            resolutionListFragment.clearData();
        }
        if (speedListFragment != null) {
            speedListFragment.clearData();
        }
        if (subtitleListFragment != null) {
            subtitleListFragment.clearData();
        }
    }

    /**
     * Views that implement AlphaTouchControl receive the live flag directly; any other view is
     * shown when the flag is true and removed when it is false. An id missing from the layout
     * throws inside the try and is only logged.
     */
    public void setViewToLiveStreaming(boolean b, int viewId) {
        try {
            View view = findViewById(viewId);
            if (view instanceof AlphaTouchControl) {
                ((AlphaTouchControl) view).setLiveType(b);
            } else {
                view.setVisibility(b ? VISIBLE : GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean liveStreaming;

    public void setLiveStreaming(boolean b) {
        // The flag also turns off drag gestures and repeat-tap handling in onTouchEvent and
        // checkFastClk.
        this.liveStreaming = b;
        setViewToLiveStreaming(b, R.id.exo_more);
        setViewToLiveStreaming(b, R.id.exo_audio_only);
        setViewToLiveStreaming(b, R.id.exit_floatingW);
        setViewToLiveStreaming(b, R.id.exo_resolution);
        setViewToLiveStreaming(b, R.id.exo_position);
        setViewToLiveStreaming(b, R.id.exo_duration);
        setViewToLiveStreaming(b, R.id.exo_prev15_sec);
        setViewToLiveStreaming(b, R.id.exo_next15_sec);
        setViewToLiveStreaming(b, R.id.full_screen_bottom_layout_portrait_position);
        setViewToLiveStreaming(b, R.id.full_screen_bottom_layout_landscape_position);
        setViewToLiveStreaming(b, R.id.full_screen_bottom_layout_portrait_duration);
        setViewToLiveStreaming(b, R.id.full_screen_bottom_layout_landscape_duration);
        setViewToLiveStreaming(b, R.id.full_screen_news_video_player_seek);
        setViewToLiveStreaming(b, R.id.exit_full_floatingW);
        setViewToLiveStreaming(b, R.id.full_screen_speed_text);
        setViewToLiveStreaming(b, R.id.full_screen_resolution);
        setViewToLiveStreaming(b, R.id.full_screen_subtitle);
        setViewToLiveStreaming(b, R.id.ivVideoCut);
        setViewToLiveStreaming(b, R.id.exo_full_prev15_sec);
        setViewToLiveStreaming(b, R.id.exo_full_next15_sec);
        setViewToLiveStreaming(b, R.id.exo_audio_only_full);
        setViewToLiveStreaming(b, R.id.full_screen_download);
        setViewToLiveStreaming(b, R.id.news_video_player_lite_progress);
        try {
            if (mPlayerHelper.getLittleSeekBar() instanceof AlphaTouchControl) {
                ((AlphaTouchControl) mPlayerHelper.getLittleSeekBar()).setLiveType(b);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The live badges in both layouts appear only while live.
        live_mark_tv.setVisibility(b ? VISIBLE : GONE);
        live_mark_tv_full.setVisibility(b ? VISIBLE : GONE);

    }

    public void setAgainEnterInTwoSecond_toFull(boolean b) {
        if (controller!=null) {
            controller.setAgainEnterInTwoSecond_toFull(b);
        }
    }

    private List<String> curAudioResolutionList;
    private List<VideoResolution> curVideoResolutionList;
    /**
     * Labels shown in the landscape resolution dialog; resolutionIndex is the selected row and is
     * set to -1 by clearData.
     */
    private List<String> resolutionListStr = new ArrayList<>();//for show in list
    private int resolutionIndex;
    /**
     * True when the last setVideoResolution call had both lists present and at least one video
     * resolution.
     */
    private boolean ResolutionMark;

    public void setAudioClickListener(View.OnClickListener audioClickListener) {
        this.audioClickListener = audioClickListener;
    }

    public void setResolutionClickListener(View.OnClickListener resolutionClickListener) {
        this.resolutionClickListener = resolutionClickListener;
    }

    public void setMoreClickListener(View.OnClickListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    /**
     * The label is shown in upper case in both the small and full-screen layouts, and the index
     * becomes the row preselected in the dialog.
     */
    public void setResolution(String text, int index) {
        if (resolutionTv != null)
            resolutionTv.setText(text.toUpperCase());
        if (resolution_full_Iv != null)
            resolution_full_Iv.setText(text.toUpperCase());
        resolutionIndex = index;
    }

    public int getResolutionIndex() {
        return resolutionIndex;
    }

    public void setVideoResolution(List<String> audioResolutionList, List<VideoResolution> videoResolutionList, List<String> resolutionListStr) {
        curAudioResolutionList = audioResolutionList;
        curVideoResolutionList = videoResolutionList;
        this.resolutionListStr = resolutionListStr;
        // The resolution buttons appear only with a non-null audio list and a non-empty video
        // list; anything else hides both.
        if (curVideoResolutionList != null && curAudioResolutionList != null
                && curVideoResolutionList.size() > 0) {
            ResolutionMark = true;
            resolutionTv.setVisibility(VISIBLE);
            resolution_full_Iv.setVisibility(VISIBLE);
        } else {
            resolutionTv.setVisibility(GONE);
            resolution_full_Iv.setVisibility(GONE);
            ResolutionMark = false;
        }
    }


    private void open_resolution() {
        // When the activity requests sensor landscape, a dialog lists the resolutions and reports
        // the chosen row to mSelectIndexOfResolution. Otherwise it clicks the small resolution
        // badge, which passes the event on to resolutionClickListener.
        if (((Activity) getContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            if (resolutionListFragment == null) {
                resolutionListFragment = new LandscapeVideoListFragment();
            }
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
            // The list and the preselected row are refreshed each time, so the dialog reflects the
            // latest setVideoResolution and setResolution calls.
            resolutionListFragment.setDataList(resolutionListStr, getResolutionIndex());
            resolutionListFragment.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "VideoDetailsActiv");
            controller.hide(true);
        } else {
            resolutionTv.performClick();
        }
    }

    public void close_resolution() {
        if (resolutionListFragment != null) {
            resolutionListFragment.dismissAllowingStateLoss();
        }
    }

    public void setSelectIndexOfResolution(SelectIndex selectIndex) {
        mSelectIndexOfResolution = selectIndex;
    }


    // subtitles
    private boolean haveSubtitle;
    private String subtitleStr;
    /**
     * Row selected in the subtitle list; 0 is the "off" entry added by fillSubtitlesDataList.
     */
    private int subtitleSelectIndex;
    private List<VideoResolution> curSubtitlesDataList;
    private SelectIndex mSelectIndexOfsubtitle;

    public void setSubtitle(String subtitleStr) {
        this.subtitleStr = subtitleStr;
    }

    public boolean haveSubtitle() {
        return haveSubtitle;
    }

    /**
     * Copies the tracks and inserts an "off" entry at index 0, so every real track moves down one
     * row. Null or empty input leaves an empty list with no "off" entry.
     */
    public void fillSubtitlesDataList(List<VideoResolution> subtitlesData) {
        curSubtitlesDataList = new ArrayList<>();
        if (subtitlesData != null && subtitlesData.size() > 0) {
            curSubtitlesDataList.addAll(subtitlesData);
            curSubtitlesDataList.add(0, new VideoResolution("", "off", 0));
        }
    }

    public List<VideoResolution> getSubtitlesDataList() {
        return curSubtitlesDataList;
    }

    /**
     * Indices at or beyond the list size are ignored, leaving the previous selection.
     */
    public void setSubtitleSelectIndex(int subtitleSelectIndex) {
        if (subtitleSelectIndex >= curSubtitlesDataList.size()) {
            return;
        }
        this.subtitleSelectIndex = subtitleSelectIndex;
    }

    public int getSubtitleSelectIndex() {
        return subtitleSelectIndex;
    }

    /**
     * Returns the selected entry's label, or an empty string when the list or the index is
     * invalid.
     */
    public String getSubtitleSelectText() {
        String text = "";
        try {
            text = curSubtitlesDataList.get(subtitleSelectIndex).resolution;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    public String getSubtitleSelectUrl() {
        String text = "";
        try {
            text = curSubtitlesDataList.get(subtitleSelectIndex).url;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Does nothing without subtitles. Outside sensor landscape it runs the host's small-screen
     * runnable instead. If reading the orientation throws, that is logged and the landscape dialog
     * is used.
     */
    private void open_subtitleListFragment() {
        if (haveSubtitle == false) {
            return;
        }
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
        if (subtitleListFragment == null) {
            subtitleListFragment = new LandscapeVideoListFragment();
        }
        // Dialog rows are the label field of each subtitle entry, with "off" first.
        List<String> subtitleListStr = new ArrayList<>();
        for (VideoResolution str : getSubtitlesDataList()) {
            subtitleListStr.add(str.resolution);
        }
        subtitleListFragment.setDataList(subtitleListStr, getSubtitleSelectIndex());
        subtitleListFragment.setSelectItem(new LandscapeVideoListFragment.SelectItem() {
            @Override
            public void select(int index) {
                try {
                    ALog.i("PlayerView-open_subtitleListFragment-setSelectItem-index->" + index);
                    if (mSelectIndexOfsubtitle != null) {
                        mSelectIndexOfsubtitle.select(index);
                    }
                    ALog.i("PlayerView-open_subtitleListFragment-setSelectItem-99->");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        subtitleListFragment.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "VideoDetailsActiv");
        controller.hide(true);
    }

    public void close_subtitleListFragment() {
        if (subtitleListFragment != null) {
            subtitleListFragment.dismissAllowingStateLoss();
        }
    }

    private Runnable open_subtitle_little_runable;

    public void set_open_subtitle_little_runnable(Runnable runnable) {
        this.open_subtitle_little_runable = runnable;
    }

    public void setSelectIndexOfsubtitle(SelectIndex selectIndex) {
        mSelectIndexOfsubtitle = selectIndex;
    }

    // speed
    private List<Float> speedData;
    /**
     * Speed chosen through setSpeed; clearData resets it to 1 and setSpeedOriginal reapplies it to
     * the player.
     */
    private float speed_f = 1.0F;


    /**
     * Wires the speed popup: opening it loads the player's current speed, and closing it applies
     * whatever speed it holds to both the player and the controller's speed icon.
     */
    private void initSpeedView() {
        playSpeedLayout = (PlaySpeedChoosePopupMenu) findViewById(R.id.play_speed_layout);

        playSpeedLayout.setOnDismissListener(new SpeedPopDismissListener() {
            @Override
            public void onDismiss() {
                float speed = playSpeedLayout.getMSpeed();
                player.setPlaybackParameters(new PlaybackParameters(speed));
                controller.setSpeedImageResource(speed);
            }
        });

        controller.setOnSpeedClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.hide();
                playSpeedLayout.setSpeed(player.getPlaybackParameters().speed);
                FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(playSpeedLayout.getLayoutParams());
                // The popup sits vertically centred at the right edge, 20 dp in from the edge in
                // portrait and 80 dp in landscape.
                if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    mParams.setMargins(0,0, ViewUtils.dip2px(getContext(),20),0);
                } else {
                    mParams.setMargins(0,0, ViewUtils.dip2px(getContext(),80),0);
                }
                mParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                playSpeedLayout.setLayoutParams(mParams);
                playSpeedLayout.setVisibility(VISIBLE);
            }
        });
    }

    public List<Float> getSpeedData() {
        return speedData;
    }

    /**
     * Applies the speed to the player at once and labels the full-screen button with the float's
     * text form, such as "1.5x", or "2.0x" for 2.
     */
    public void setSpeed(float speed) {
        speed_f = speed;
        player.setPlaybackParameters(new PlaybackParameters(speed_f));
        speed_Iv.setText(speed + "x");
    }

    public float getSpeed() {
        return speed_f;
    }

    /**
     * Reapplies the stored speed, for example to a player that started at normal speed.
     */
    public void setSpeedOriginal() {
        player.setPlaybackParameters(new PlaybackParameters(speed_f));
        speed_Iv.setText(speed_f + "x");
    }

    /**
     * Finds the stored speed in the list by exact value; any value not in the list maps to index
     * 3, which is 1f.
     */
    public int getIndexSpeed() {
        int result = 3;
        for (int a = 0; a < speedData.size(); a++) {
            if (speedData.get(a) == speed_f) {
                return a;
            }
        }
        return result;
    }

    public void setFullSpeedOnClickListener(View.OnClickListener fullSpeedOnClickListener) {
        mFullSpeedOnClickListener = fullSpeedOnClickListener;
    }


    /**
     * In sensor landscape a dialog lists every speed with an "x" suffix, such as "0.25x",
     * preselects the current one and applies the choice through setSpeed. Otherwise the host's
     * small-screen runnable runs.
     */
    private void open_speedListFragment() {
        if (((Activity) getContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            if (speedListFragment == null) {
                speedListFragment = new LandscapeVideoListFragment();
            }
            List<String> ss = new ArrayList<>();
            for (float s : getSpeedData()) {
                ss.add(s + "x");
            }
            speedListFragment.setDataList(ss, getIndexSpeed());
            speedListFragment.setSelectItem(new LandscapeVideoListFragment.SelectItem() {
                @Override
                public void select(int index) {
                    try {
                        ALog.i("PlayerView-open_speedListFragment-setSelectItem-index->" + index);
                        setSpeed(getSpeedData().get(index));
                        FlurryUtil.logEvent("dl_video_player_speed_change", "speed", "" + getSpeedData().get(index));
                        ALog.i("PlayerView-open_speedListFragment-setSelectItem-99->");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            speedListFragment.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "VideoDetailsActiv");
            controller.hide(true);
        } else {
            if (open_speed_little_runable != null) {
                open_speed_little_runable.run();
            }
        }
    }

    public void close_speedListFragment() {
        if (speedListFragment != null) {
            speedListFragment.dismissAllowingStateLoss();
        }
    }

    private Runnable open_speed_little_runable;

    public void set_open_speed_little_runnable(Runnable runnable) {
        this.open_speed_little_runable = runnable;
    }

    /**
     * Stops the next-video countdown so it cannot fire after the view is done.
     */
    public void recycle() {
        clearNextAnimator();
    }

    /**
     * Resets per-video choices. The speed field is set back to 1 without touching the player;
     * setSpeedOriginal must be called to apply it.
     */
    public void clearData() {
        resolutionIndex = -1;
        subtitleSelectIndex = 0;
        speed_f = 1F;
    }

    public void setNextStartPlay(NextStartPlay mNextStartPlay) {
        this.mNextStartPlay = mNextStartPlay;
    }

    /**
     * Shows the end panel with the controller hidden and the fourth back button left as it is.
     * Without a next video id, or for a local file, the next-video area is removed and the lock is
     * released without showing the controller. Otherwise the next title is shown and the countdown
     * starts.
     */
    public void showEndPlayLayout(String video_id, String cover_url, String title) {
        setControllerVisible(false, true);
        this.video_id = video_id;
        this.cover_url = cover_url;
        exo_end_layouyt.setVisibility(VISIBLE);
        if (this.video_id == null || this.video_id.equals("") || mPlayerHelper.isLocalVideoPlay()) {
            exo_nextPlay_out.setVisibility(GONE);
            deal_unlock(true);
        } else {
            exo_nextPlay_out.setVisibility(VISIBLE);
            if (title != null && !title.isEmpty()) {
                next_video_title_tv.setText("next: " + title);
            }
            startNextPlayCount();
        }

    }

    public void dismissEndPlayLayout() {
        exo_end_layouyt.setVisibility(GONE);
    }

    /**
     * The running countdown, or null. clearNextAnimator cancels it and sets its abandon flag so
     * late updates stop drawing progress.
     */
    private MValueAnimator valueAnimator;
    /**
     * The countdown lasts 6000 ms before the next video starts.
     */
    private int valueAnimator_during = 6000;

    // counts down, then plays the next video
    private void startNextPlayCount() {
        // Any earlier countdown is cleared first, so only one runs at a time.
        clearNextAnimator();
        valueAnimator = MValueAnimator
                .ofMFloat(0, 1.0f);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    // Progress runs 0–100 along a decelerating curve, so the ring fills quickly at
                    // first and slowly near the end.
                    if (((MValueAnimator) animation).abandon) {

                    } else {
                        float value = (float) animation.getAnimatedValue();
                        exo_nextPlay_progress.setProgress((int) (value * 100));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // When the countdown ends, the next video starts with the id and cover stored by
                // showEndPlayLayout.
                playNextVideo();
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(valueAnimator_during);
        valueAnimator.setRepeatCount(0);
        valueAnimator.start();
    }

    /**
     * Replay covers the video with the shutter, shows the spinner and keeps the controller hidden
     * until onRenderedFirstFrame brings it back, then restarts playback and removes the end panel.
     */
    private void dealRePlay() {
        shutterView.setVisibility(View.VISIBLE);
        showBufferingView();
        setControllerVisible(false);
        if (controller != null)
            controller.rePlay();
        clearNextAnimator();
        exo_end_layouyt.setVisibility(GONE);
    }

    /**
     * Stops the countdown and resets the per-video choices before handing the id and cover to
     * mNextStartPlay, so the next video starts from defaults.
     */
    private void playNextVideo() {
        clearNextAnimator();
        clearData();
        exo_end_layouyt.setVisibility(GONE);
        if (mNextStartPlay != null) {
            mNextStartPlay.start(video_id, cover_url);
        }
    }

    private void clearNextAnimator() {
        if (valueAnimator != null) {
            valueAnimator.cancel();
            valueAnimator.abandon = true;
            valueAnimator = null;
        }
    }

    private Drawable unlock_bg;
    /**
     * Null until the preference is first read; after that it caches whether the unlock hint may
     * still be shown.
     */
    private Boolean unlockHintMark = null;

    /**
     * onEnd returning true tells onPlayerStateChanged the end was handled, and the controller is
     * not shown for it.
     */
    public PlayEndListener mPlayEndListener;

    public void setPlayEndListener(PlayEndListener playEndListener) {
        this.mPlayEndListener = playEndListener;
    }

    /**
     * Player errors reach the host through this interface; this view always passes resource 0 and
     * a null message.
     */
    public interface OnPlayerError {
        public void onPlayerError(ExoPlaybackException e, int resource, String msg);
    }

    public interface PlayEndListener {
        public boolean onEnd();
    }

    public interface SelectIndex {
        public void select(int index);
    }

    /**
     * Receives the next video's id and cover url, either when the countdown ends or when the ring
     * is tapped.
     */
    public interface NextStartPlay {
        public void start(String video_id, String coverUrl);
    }

    public interface OnVideoCutCallbackListener {
        void onVideoCutCallbackListener(String url, Bitmap bitmap);
    }

    public interface OnPhotoCallbackListener {
        void onPhotoCallbackListener(String url, Bitmap bitmap);
    }

    /**
     * The gesture guide layout and the preference store holding its seen flag. The store is
     * created on first use in checkShowFirstFullscreenGuide.
     */
    private View mFirstEnterFullScreenLayout;
    private SharedPreferences mSharePreference;

    // plays the hdr button hint animation, at most twice
    private void startTvRenderAnim() {
        // The hint plays while the stored "hdr-lottie" count is 0 or 1 and is skipped from 2 on.
        // Each run adds one, so the first two calls animate.
        if (null == tvRender) return;
        Context context = this.context;
        if (null == context) {
            context = tvRender.getContext();
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int type = 0;
        if (null != sp) {
            type = sp.getInt("hdr-lottie", 0);
        }
        if (type > 1) {
            return;
        }
        ObjectAnimator object = AnimUitl.tada(tvRender, 1.5f, 5);
        object
                .setDuration(2000);
        object.setRepeatCount(0);
        object.setStartDelay(600);
        object.start();
        Context context1 = this.context;
        if (null == context1) {
            context1 = tvRender.getContext();
        }
        // The count is reread and incremented by one in the default shared preferences, which the
        // check above also reads.
        SharedPreferences sp1 = PreferenceManager.getDefaultSharedPreferences(context1);
        if (sp1 != null) {
            int vd = sp1.getInt("hdr-lottie", 0);
            SharedPreferences.Editor editor = sp1.edit();
            editor.putInt("hdr-lottie", vd + 1);
            editor.apply();
            editor.commit();
        }
    }

    /**
     * Plays once per view instance, and only when the layout contains the floating-window button's
     * container.
     */
    public void startIvFloatAnim() {
        if (hasIvFloatAnimshow) return;
        if (findViewById(R.id.fl_exit_floatingW) == null) return;
        ObjectAnimator object = AnimUitl.tada(findViewById(R.id.fl_exit_floatingW), 1f, 5);
        object.setDuration(2000);
        object.start();
        hasIvFloatAnimshow = true;
    }

    /**
     * Shows or hides the badge on both floating-window buttons together.
     */
    public void showOrHideIvFloatBadge(boolean show) {
        findViewById(R.id.rd_exit_floatingW).setVisibility(show ? VISIBLE : GONE);
        findViewById(R.id.rd_exit_full_floatingW).setVisibility(show ? VISIBLE : GONE);
    }

    public void setBackBtnVisible() {
        ((ImageView) findViewById(R.id.exo_back_d)).setVisibility(VISIBLE);
    }
}
