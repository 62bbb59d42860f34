/*
 * Plays a video in a movable overlay window drawn over other apps, as a foreground service with a
 * notification that shows the title, author and cover. onStartCommand accepts only its first
 * intent, and only if that intent carries FloatingHelper.time_mark. It takes over any player,
 * cover bitmap and analysis result held in FloatingHelper's static fields, then plays the given
 * URLs, the handed-over result, or the result of a new page analysis that arrives through
 * preparePlay. The popup is sized from the portrait screen width and a 5:3 ratio, kept inside a
 * full-screen pass-through overlay, and its position is saved to shared preferences. The
 * full-screen button, or turning the device from portrait to landscape, passes the player,
 * position and URLs to FloatingHelper.startRelateViewDetails and stops the service, and onDestroy
 * then tears everything down once.
 */
package com.download.ytb.details.floating;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.syrenor.videoplayer.exo.FloatingWindowControl;
import com.syrenor.videoplayer.exo.PlayerHelper;
import com.syrenor.videoplayer.exo.PlayerView;
import com.syrenor.videoplayer.ui.ScreenVideoPlayer2;
import com.bean.EventbusEvents;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.common.unit.ALog;
import com.common.unit.AbandonHandler;
import com.common.unit.FlurryUtil;
import com.common.unit.Tools;
import com.common.unit.util.EventbusUtils;
import com.common.unit.util.ScreenUtils;
import com.download.turbo.start.LoadingActivity;
import com.download.ytb.details.AnalysisThread;
import com.download.ytb.details.PlayAnalysisHelper;
import com.download.ytb.details.VideoDetailsActiv;
import com.download.ytb.start.YtbApplication;
import com.download.ytb.utils.YtbUtils;
import com.download.ytb.ytbdataunit.VideoDetails;
import com.download.ytb.ytbdataunit.YtbOutData;
import com.google.android.exoplayer3.C;
import com.google.android.exoplayer3.ExoPlaybackException;
import com.google.android.exoplayer3.Format;
import com.google.android.exoplayer3.LittleLoadControl;
import com.google.android.exoplayer3.Player;
import com.google.android.exoplayer3.SimpleExoPlayer;
import com.google.android.exoplayer3.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer3.source.BaseMediaSource;
import com.google.android.exoplayer3.source.MediaSource;
import com.google.android.exoplayer3.source.MergingMediaSource;
import com.google.android.exoplayer3.source.ProgressiveMediaSource;
import com.google.android.exoplayer3.source.SingleSampleMediaSource;
import com.google.android.exoplayer3.source.hls.HlsMediaSource;
import com.google.android.exoplayer3.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer3.util.MimeTypes;
import com.google.android.exoplayer3.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements PlayerHelper for the player view's callbacks and PlayAnalysisHelper so that this
 * service can be handed to AnalysisThread as its result target.
 */
public class FloatingWindowPlayer extends Service implements PlayerHelper, PlayAnalysisHelper {

    /**
     * Holds the popup position (floating_x, floating_y) and the mute state (sound_mute), and is
     * also passed to FloatingWindowControl.
     */
    private SharedPreferences mSharePreference;
    private WindowManager windowManager;
    AudioManager audioManager;
    private NotificationManager notificationManager;
    /**
     * Created once in initExoPlayer. It provides the close, size, full-screen and sound buttons,
     * and the size type that deal_big_small reads.
     */
    private FloatingWindowControl mFloatingWindowControl;

    /**
     * Width-to-height ratio of the popup, so height = width / (5/3). For example, a 648 px wide
     * popup is 388 px tall after int truncation.
     */
    private final float wh_per=5f/3;
    /**
     * Fraction of the portrait screen width used for size type 2.
     */
    private final float w_per_mid = 3f/4;
    /**
     * Fraction of the portrait screen width used for any size type other than 2 or 3.
     */
    private final float w_per_little = 4f / 9;
    /**
     * Set only in onCreate, which swaps the metrics so this is always the shorter side of the
     * display.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Notification channel id. The channel is created with low importance on Android O and later,
     * inside notification().
     */
    public static String ChannelId="FloatingWindow_channelId";
    public static String ChannelName="FloatingWindow";

    private IBinder mBinder;
    /**
     * Black container that holds mPlayerView. It is the view added to the window manager as the
     * movable popup, and the one updated by updateViewLayout.
     */
    FrameLayout rootFrameLayout;
    private WindowManager.LayoutParams popupLayoutParams;
    /**
     * Full-screen overlay that cannot be touched. Its on-screen location and size are the bounds
     * used to clamp the popup.
     */
    FrameLayout matchFrameLayout;
    WindowManager.LayoutParams matchLayoutParams;
    /**
     * Read only by mPlayEndListener to offer the first related video. While it or its list is
     * null, the end layout falls back to nextVideoId and nextCoverUrl.
     */
    private YtbOutData mYtbOutData;
    private String nextVideoId;
    private String nextCoverUrl;

    /**
     * May be taken over from FloatingHelper.mPlayer in initExoPlayer instead of being built here.
     * Whatever player this holds at teardown is released in onDestroy.
     */
    private SimpleExoPlayer mPlayer;
    private PlayerView mPlayerView;
    private Drawable dr_close_f;
    /**
     * Latest analysis parameters, either taken from FloatingHelper or set by preparePlay. They are
     * forwarded unchanged in deal_full_back.
     */
    private PlayAnalysisHelper.PreparePlayParameter mPreparePlayParameter;

    /**
     * URLs of the stream last passed to preparePlayDo. They are forwarded to
     * FloatingHelper.startRelateViewDetails when playback returns to full screen.
     */
    private String cur_url_video;
    private String cur_url_audio;
    private String cur_url_subtitle;

    private String cur_play_url = "";


    private String videoPath="";
    private String audioPath="";
    private String localAudioPath = "";
    private boolean VideoResolutionMark = false;
    private List<String> resolutionListStr = new ArrayList<>();
    private AnalysisThread mAnalysisThread;
    /**
     * Cleared, marked abandoned and set to null in onDestroy, so nothing queued on it runs after
     * teardown.
     */
    AbandonHandler mHandler = new AbandonHandler();


    /**
     * False until the first notification() call. That call promotes the service with
     * startForeground, and later calls only replace notification 100.
     */
    boolean notification_init = false;
    /**
     * Cover for the notification's large icon and big picture. While it is null, notification()
     * builds the plain layout without a picture.
     */
    private Bitmap cover_here;

    private Runnable checkPopupPermissionRunable = new Runnable() {
        @Override
        public void run() {
            try {
                if (mHandler.isAbandon() || isPopupClosing) {
                    return;
                }
                if (PermissionHelper.checkPopupEnabled(FloatingWindowPlayer.this)) {
                    ALog.i("200819f-FloatingWindowPlayer-checkPopupPermissionRunable-yes");
                    checkPopupPermission();
                } else {
                    ALog.i("200819f-FloatingWindowPlayer-checkPopupPermissionRunable-no");
                    FloatingWindowPlayer.this.stopSelf(-1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void checkPopupPermission() {
    }


    /**
     * Makes onStartCommand run its setup only for the first start command. Any later command falls
     * straight through to the return.
     */
    private boolean first_init = true;
    /**
     * When true, the end-of-play layout offers a next video. When false, it shows only a cover
     * with no video id.
     */
    private boolean autoPlay_mark = true;
    /**
     * True for a local file: the cover is read from storage, no page is analysed, and the end
     * layout offers no next video.
     */
    private boolean LocalVideoPlayMark = true;
    private String curVideoId="";
    private String curCoverUrl;
    /**
     * Forwarded to the details screen by deal_full_back. A landscape rotation sets it to true
     * before switching.
     */
    private boolean HopeLandscapeMark = false;

    private String curVideoPlayPage = "";
    private String author;
    private String title;

    private final boolean Sensorlistening_mark = true;
    /**
     * Three states: null until the first portrait reading, then false. A landscape reading
     * switches to full screen only while this is false, so the device must be seen upright first.
     */
    private Boolean landscape_mark = null;

    @Override
    public void onCreate() {
        // Opened in private mode (0). The same store is shared with FloatingWindowControl.
        mSharePreference = getSharedPreferences("video_player_shared_preference", 0);

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // Display size is read once, and the sides are swapped so width is the short side. For
        // example, 2340x1080 becomes width 1080 and height 2340, so the size math stays
        // portrait-based whatever the starting orientation.
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        if(screenWidth>screenHeight) {
            int temp = screenWidth;
            screenWidth = screenHeight;
            screenHeight = temp;
        }
        dr_close_f = Tools.getDrawableBgCompat(this, browser.privatebrowser.webbrowser.videodownloader.R.drawable.svg_icon_close_b);
        // Registered for PlayerControlEvent. It is unregistered as the last step of onDestroy.
        EventbusUtils.register(this);
        // The orientation listener starts here, before any popup exists. It is stopped in
        // onDestroy, or when a landscape turn hands playback back.
        registerSensorlistening();
    }

    /**
     * Builds the notification from title, author and cover_here. It is called at the end of setup
     * and again each time a cover finishes loading or analysis results arrive, so it must work for
     * both the first call and updates.
     */
    private void notification(){
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);


        Intent goBack=new Intent();
        goBack.setComponent(new ComponentName(getPackageName(), "com.download.turbo.start.LoadingActivity"));
        goBack.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent mPendingIntent = PendingIntent.getActivity(this,0,goBack,PendingIntent.FLAG_IMMUTABLE);
        // Tapping the notification opens LoadingActivity as a launcher-style main intent, in a new
        // task or with the existing task brought forward.
        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.setClass(this, LoadingActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // Android 12 and later require a mutability flag. FLAG_UPDATE_CURRENT refreshes the extras
        // of an existing pending intent with the same request code 0.
        PendingIntent mPendingContentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this,ChannelId);
        // This runs on every call. Creating a channel again with an existing id does not change
        // its importance.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel=new NotificationChannel(ChannelId,ChannelName, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
            mBuilder.setChannelId(ChannelId);
        }

        // A null title or author becomes an empty string, so the builder never gets null text.
        String title_here = title;
        String author_here = author;
        if(title_here==null)
            title_here = "";
        if(author_here==null)
            author_here = "";
        if(notification_init) {
            if(Tools.isMyPhone()) {
                title_here = "22" + title_here;
                author_here = "22" + author_here;
            }
        }

        // Without a cover, a plain notification with the default sound, light and vibration is
        // built. With a cover, BigPictureStyle shows it, and bigLargeIcon(null) hides the large
        // icon when the notification is expanded.
        if(cover_here==null) {
            ALog.i("FloatingWindowPlayer-notification-（cover_here == null）->");
            mBuilder.setAutoCancel(true)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)//通知时的声音、闪光、震动的配置，可以通过 |来组合叠加效果
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(browser.privatebrowser.webbrowser.videodownloader.R.mipmap.ic_launcher)
                    .setContentTitle(title_here)
                    .setContentText(author_here)
                    .setContentIntent(mPendingContentIntent);
        }else{
            ALog.i("FloatingWindowPlayer-notification-（cover_here != null）->");
            mBuilder.setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(browser.privatebrowser.webbrowser.videodownloader.R.mipmap.ic_launcher)
                    .setLargeIcon(cover_here)
                    .setContentTitle(title_here)
                    .setContentText(author_here)
                    .setStyle(new NotificationCompat.BigPictureStyle()
                            .setSummaryText(author_here)
                            .bigPicture(cover_here)/*需要图片*/
                            .bigLargeIcon(null))
                    .setContentIntent(mPendingContentIntent);
        }

        // startForeground runs exactly once, on the first call. Id 100 is shared by notify here
        // and by cancel in onDestroy, so updates replace one notification.
        if (notification_init) {
            notificationManager.notify(100, mBuilder.build());
        }else {
            notification_init = true;
            startForeground(100, mBuilder.build());
        }

        ALog.i("200819f-FloatingWindowPlayer-notification-99-notification_init->"+notification_init);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Setup runs once. A second start command, or one arriving after onDestroy has begun, only
        // returns START_NOT_STICKY.
        if(first_init && !isPopupClosing) {
            first_init = false;
            // Only an intent whose time_mark equals FloatingHelper.time_mark is accepted. An
            // intent without the extra reads -1, and any mismatch stops the service.
            if(intent.getLongExtra("time_mark",-1)==FloatingHelper.time_mark) {
                // The order is required. initExoPlayer creates mPlayerView and
                // mFloatingWindowControl, initPopupCloseOverlay creates matchFrameLayout, and
                // initPopup places mPlayerView and sizes the popup against that overlay.
                initExoPlayer();
                initPopupCloseOverlay();
                initPopup();
                checkPopupPermission();


                String uri_video = intent.getStringExtra("uri_video");
                String uri_audio = intent.getStringExtra("uri_audio");
                String uri_subtitle = intent.getStringExtra("uri_subtitle");
                long seekToTime = intent.getLongExtra("seekToTime",-1);
                // Defaults when extras are absent: autoPlay and local play false,
                // HopeLandscapeMark true, and seekToTime -1, which means no seek.
                autoPlay_mark = intent.getBooleanExtra("autoPlay_mark",false);
                LocalVideoPlayMark = intent.getBooleanExtra("LocalVideoPlayMark",false);
                nextVideoId = intent.getStringExtra("nextVideoId");
                nextCoverUrl = intent.getStringExtra("nextCoverUrl");
                curVideoId = intent.getStringExtra("curVideoId");
                curCoverUrl = intent.getStringExtra("curCoverUrl");
                title = intent.getStringExtra("title");
                author = intent.getStringExtra("author");
                HopeLandscapeMark = intent.getBooleanExtra("HopeLandscapeMark",true);

                ALog.i("200819f-FloatingWindowPlayer-onStartCommand-uri_video->" + uri_video
                        + "\n-uri_audio->" + uri_audio
                        + "\n-uri_subtitle->" + uri_subtitle
                        + "\n-seekToTime->" + seekToTime
                        + "-autoPlay_mark->" + autoPlay_mark
                        + "-LocalVideoPlayMark->" + LocalVideoPlayMark
                        + "-curVideoId->" + curVideoId
                        + "-curCoverUrl->" + curCoverUrl
                        + "\n-nextVideoId->" + nextVideoId
                        + "-nextCoverUrl->" + nextCoverUrl
                        + "\n-HopeLandscapeMark->" + HopeLandscapeMark
                        + "-title->" + title
                        + "-author->" + author);
                boolean netPlayVideo = false;
                // Local video: any handed-over cover is dropped, the cover is read from the
                // storage path in curCoverUrl, and the given URLs are played directly.
                if(LocalVideoPlayMark) {
                    FloatingHelper.mCoverBitmap = null;
                    cover_here = Tools.getBitmapFrom_sd(curCoverUrl);
                    preparePlayDo(uri_video, uri_audio, uri_subtitle, seekToTime);
                }else{
                    // The handed-over cover and analysis parameters are moved out of
                    // FloatingHelper's static fields, so each handover is used by one service
                    // only.
                    if (FloatingHelper.mCoverBitmap != null) {
                        cover_here = FloatingHelper.mCoverBitmap;
                        FloatingHelper.mCoverBitmap = null;
                    }

                    if (FloatingHelper.mPreparePlayParameter != null) {
                        mPreparePlayParameter = FloatingHelper.mPreparePlayParameter;
                        FloatingHelper.mPreparePlayParameter = null;
                    }

                    // Source priority: a non-empty video URL first, then the handed-over analysis
                    // result, then a new page analysis through PlayVideo.
                    if (uri_video != null && !uri_video.equals("")) {
                        preparePlayDo(uri_video, uri_audio, uri_subtitle, seekToTime);
                    } else if (mPreparePlayParameter != null) {
                        preparePlay(mPreparePlayParameter, true);
                    }else {
                        netPlayVideo = true;
                        PlayVideo(curVideoId,curCoverUrl);
                    }
                }

                // On the PlayVideo path, setPlayCover already loads the cover and refreshes the
                // notification, so the separate Glide load runs only on the other paths when no
                // cover is present yet.
                if(cover_here==null && !netPlayVideo){
                    setNotifyBitmap(curCoverUrl);
                }
                // Called synchronously during this start, so startForeground happens at once,
                // before any cover load completes.
                notification();
            }else{
                stopSelf(-1);
            }
        }
        // Not sticky: after a kill, the system does not restart the service with a null intent,
        // which the extras reads above depend on.
        return START_NOT_STICKY;
    }


    /**
     * Starts a video by id. It tells other players to pause, shows the cover and the buffering
     * view, and for network playback starts a page analysis whose result comes back through
     * preparePlay.
     */
    private void PlayVideo(String videoId, String cover_url) {
        ALog.i("200819f-VideoDetailsActiv-PlayVideo-videoId->" + videoId+"-cover_url->"+cover_url);

        // Flag 2 pauses other subscribers. This service's own onEvent returns early on flag 2, so
        // it does not pause itself.
        EventbusUtils.post(new EventbusEvents.PlayerControlEvent(2));

        curVideoId = videoId;
        curCoverUrl = cover_url;


        // initExoPlayer only creates what is missing, so the current view and player are reused
        // when the next video starts.
        initExoPlayer();
        setPlayCover(curCoverUrl);


        mPlayerView.showBufferingView();

        curVideoPlayPage = YtbUtils.getVideoPlayPage(videoId);
        // Local playback does no analysis here; it only hides the view's exit-full-screen control.
        if(LocalVideoPlayMark){
            mPlayerView.setExitFullScreenVisible(false);
        }else {
            asyncAnalysisVideoUrl(curVideoPlayPage);
        }
    }


    /**
     * Loads the cover with Glide only to update the notification. Unlike setPlayCover, it leaves
     * the player's shutter image unchanged.
     */
    private void setNotifyBitmap(String curCoverUrl) {
        SimpleTarget<Drawable> target = new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, @Nullable Transition<? super Drawable> transition) {
                ALog.d("GlideActiv-SimpleTarget-onResourceReady-01");
                try {
                    // The load can finish after teardown has begun, so the result is ignored once
                    // the view is gone or the popup is closing.
                    if (mPlayerView != null && !isPopupClosing) {
                        // The cast expects Glide to deliver a BitmapDrawable. Any other drawable
                        // throws, the catch only prints it, and the previous cover stays in place.
                        cover_here = ((BitmapDrawable) resource.getCurrent()).getBitmap();

                        notification();
                    }
                }catch (Exception e){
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
            Glide
                    .with(this)
                    .load(curCoverUrl)
                    .into(target);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Records the cover URL and loads it with Glide. Once loaded, it becomes the player's shutter
     * image and the notification cover, after the same closing check as setNotifyBitmap.
     */
    private void setPlayCover(String cover_url) {
        curCoverUrl = cover_url;

        SimpleTarget<Drawable> target = new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, @Nullable Transition<? super Drawable> transition) {
                ALog.d("GlideActiv-SimpleTarget-onResourceReady-01");
                try {
                    if (mPlayerView != null && !isPopupClosing) {
                        mPlayerView.setShutterAlpha(true);
                        mPlayerView.setShutterDrawable(resource.getCurrent());
                        cover_here = ((BitmapDrawable) resource.getCurrent()).getBitmap();

                        notification();
                    }
                }catch (Exception e){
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
            Glide
                    .with(this)
                    .load(cover_url)
                    .into(target);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Each of the control, player and view is created only if absent, and the view is then bound
     * to the current player. deal_full_back depends on this: it nulls mPlayer and calls this
     * method to get a new player for the same view.
     */
    private void initExoPlayer() {
        if(mFloatingWindowControl==null) {
            mFloatingWindowControl
                    = new FloatingWindowControl(this, mSharePreference);
            // Click listeners are attached once, together with the control's creation, so repeated
            // calls do not re-register them.
            mFloatingWindowControl.getClose_f().setOnClickListener(mOnClickListener);
            mFloatingWindowControl.getBig_small_f().setOnClickListener(mOnClickListener);
            mFloatingWindowControl.getFull_back_f().setOnClickListener(mOnClickListener);
            mFloatingWindowControl.getSound_f().setOnClickListener(mOnClickListener);
        }


        // A player handed over through FloatingHelper.mPlayer takes precedence, and the static
        // field is cleared so only this service holds it.
        if(FloatingHelper.mPlayer!=null){
            mPlayer = FloatingHelper.mPlayer;
            FloatingHelper.mPlayer = null;
        }

        if (mPlayer == null) {
            // Built with the application context rather than the service, and with repeat turned
            // off so playback ends and mPlayEndListener fires.
            mPlayer = new SimpleExoPlayer.Builder(YtbApplication.getContext(),new LittleLoadControl()).build();
            mPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);
        }

        if (mPlayerView == null) {
            mPlayerView = new PlayerView(this);
            mPlayerView.setPlayEndListener(mPlayEndListener);
            mPlayerView.setOnPlayerError(mOnPlayerError);
            mPlayerView.setDottingListener(clickDottingListener);
            mPlayerView.setNextStartPlay(mNextStartPlay);
            // The first deal_sound call only loads and applies the saved mute state, because
            // sound_mute is still null. It does not toggle.
            deal_sound();
        }

        mPlayerView.setmDownBtnStateDefult();
        mPlayerView.setPlayer(mPlayer);
        mPlayerView.setControllerVisible(false);
    }



    /**
     * Replaces any earlier analysis with a new AnalysisThread for the page URL. This service is
     * passed in as the callback target, with uiHandler as its handler.
     */
    private void asyncAnalysisVideoUrl(String url) {
        ALog.i("200819f-VideoDetailsActiv-asyncAnalysisVideoUrl-01"
                +"-time->"+System.currentTimeMillis());

        // The previous thread is cleared and interrupted before being replaced. Any exception
        // while doing so is only printed.
        if (mAnalysisThread != null) {
            try {
                mAnalysisThread.clear();
                mAnalysisThread.interrupt();
                mAnalysisThread = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mAnalysisThread = new AnalysisThread(this, uiHandler, url);

        mAnalysisThread.start();
    }




    /**
     * Handler handed to each AnalysisThread.
     */
    private AbandonHandler uiHandler = new AbandonHandler();

    /**
     * Errors reported through PlayAnalysisHelper go to the same handler as player errors, so both
     * show the same error panel and retry button.
     */
    @Override
    public void onPlayerError(ExoPlaybackException e, int config_playWhenReady, String s) {
        mOnPlayerError.onPlayerError(e, config_playWhenReady, s);
    }

    /**
     * Analysis callback, also used for handed-over parameters. It stores the parameters, plays
     * their url from the start and refreshes the notification.
     */
    @Override
    public void preparePlay(PlayAnalysisHelper.PreparePlayParameter mPreparePlayParameter, boolean z) {
        this.mPreparePlayParameter = mPreparePlayParameter;
        preparePlayDo(mPreparePlayParameter.url, null, null, -1);
        notification();
    }


    /**
     * Called by the player view when the user starts the next video. It reuses PlayVideo, so a new
     * analysis starts for that id.
     */
    private PlayerView.NextStartPlay mNextStartPlay = new PlayerView.NextStartPlay() {
        @Override
        public void start(String videoId, String cover_url) {
            PlayVideo(videoId, cover_url);
        }
    };

    /**
     * After playback ends, closes any open subtitle, resolution or speed panels, then picks the
     * end layout. Local files get no next video. Otherwise the first related entry of mYtbOutData
     * is used if loaded, else nextVideoId and nextCoverUrl.
     */
    private PlayerView.PlayEndListener mPlayEndListener = new PlayerView.PlayEndListener() {
        @Override
        public boolean onEnd() {
            ALog.i("200819f-VideoDetailsActiv-PlayEndListener-autoPlay_mark->");
            try {
                mPlayerView.close_subtitleListFragment();
                mPlayerView.close_resolution();
                mPlayerView.close_speedListFragment();
                if(LocalVideoPlayMark){
                    mPlayerView.showEndPlayLayout(null, null,"");
                }else if (mYtbOutData == null || mYtbOutData.mVideoDetailsList == null) {
                    if(autoPlay_mark)
                        mPlayerView.showEndPlayLayout(nextVideoId, nextCoverUrl,"");
                    else
                        mPlayerView.showEndPlayLayout(null, curCoverUrl,"");
                }else {
                    // An empty related list makes get(0) throw. The catch only prints it, so no
                    // end layout is shown in that case.
                    VideoDetails mVideoDetails_h = mYtbOutData.mVideoDetailsList.get(0);
                    String image_url = mVideoDetails_h.url_high;
                    // The thumbnail falls back from url_high to url_medium to url_default whenever
                    // the current choice is null or empty.
                    if (image_url == null || image_url.equals(""))
                        image_url = mVideoDetails_h.url_medium;
                    if (image_url == null || image_url.equals(""))
                        image_url = mVideoDetails_h.url_default;
                    if(autoPlay_mark)
                        mPlayerView.showEndPlayLayout(mVideoDetails_h.videoId, image_url, mVideoDetails_h.title);
                    else
                        mPlayerView.showEndPlayLayout(null, image_url, "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    };




    /**
     * Shows an error panel whose text depends on network availability. With no exception (error
     * null), retry re-runs PlayVideo for the current id. With an exception, the view is unlocked
     * and retry calls mPlayer.retry() on the existing source.
     */
    private PlayerView.OnPlayerError mOnPlayerError = new PlayerView.OnPlayerError() {
        @Override
        public void onPlayerError(final ExoPlaybackException error, int config_playWhenReady, String s) {
            try {
                // Kept in a try because error may be null here, and error.toString() would then
                // throw.
                ALog.i("200819f-VideoDetailsActiv-resolutionClickListener-01"
                        + "-error.toString->" + error.toString()
                        + "-error.type->" + error.type);
            }catch (Exception e){
                e.printStackTrace();
            }

            // An error can arrive after onDestroy has nulled the view, so nothing is shown then.
            if(mPlayerView==null){
                return;
            }
            mPlayerView.dismissBufferingView();
            mPlayerView.hideController(false);

            if (Tools.isNetworkAvailable(mPlayerView.getContext()))
                mPlayerView.setPlayErrorText(mPlayerView.getResources().getText(com.syrenor.videoplayer.R.string.load_fail) + "");
            else
                mPlayerView.setPlayErrorText(mPlayerView.getResources().getText(com.syrenor.videoplayer.R.string.network_failed) + "");
            mPlayerView.setPlayErrorVisible(true);
            if(error==null){
                mPlayerView.setErrorButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            mPlayerView.setPlayErrorVisible(false);
                            PlayVideo(curVideoId, curCoverUrl);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }else{
                mPlayerView.deal_unlock(true);
                mPlayerView.setErrorButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The type branches only log. Every type ends in the same hide-and-retry
                        // below.
                        if (error.type == 0) {//TYPE_SOURCE
                            ALog.i("200713p-VideoDetailsActiv-onPlayerError-TYPE_SOURCE");
                        } else if (error.type == 1) {//TYPE_RENDERER
                            ALog.i("200713p-VideoDetailsActiv-onPlayerError-TYPE_RENDERER");
                        } else if (error.type == 2) {//TYPE_UNEXPECTED
                            ALog.i("200713p-VideoDetailsActiv-onPlayerError-TYPE_UNEXPECTED");
                        } else if (error.type == 3) {//TYPE_REMOTE
                            ALog.i("200713p-VideoDetailsActiv-onPlayerError-TYPE_REMOTE");
                        } else if (error.type == 4) {//TYPE_OUT_OF_MEMORY
                            ALog.i("200713p-VideoDetailsActiv-onPlayerError-TYPE_OUT_OF_MEMORY");
                        }
                        mPlayerView.setPlayErrorVisible(false);
                        mPlayer.retry();
                    }
                });
            }
        }
    };


    /**
     * Logs an analytics event only for double-tap back and forward gestures; other events are
     * ignored. The "from" value is read from VideoDetailsActiv's static field.
     */
    private ScreenVideoPlayer2.ClickDottingListener clickDottingListener = new ScreenVideoPlayer2.ClickDottingListener() {
        @Override
        public void onEvent(String EventStr, String RecordParameter, String resolution,String event,String PVConstant_key) {
            Map<String, String> map = new HashMap<>();
            map.put("from",VideoDetailsActiv.from);
            if("dblclick_back".equals(event)){
                map.put("type","backword");
                FlurryUtil.logEvent("dl_video_player_15s",map);
            }else if("dblclick_forward".equals(event)){
                map.put("type","forward");
                FlurryUtil.logEvent("dl_video_player_15s",map);
            }
        }
    };


    /**
     * True only until the first preparePlayDo call. At that point, a handed-over player that
     * already has a media source keeps it instead of being prepared again.
     */
    private boolean preparePlayDo_first_deal = true;
    /**
     * Builds a media source from the URLs and prepares the player. An .m3u8 URL uses HLS with live
     * mode on. Anything else is a progressive video, merged with a separate progressive audio
     * and/or a TTML subtitle source when those are given. A null video URL returns without
     * changing anything.
     */
    private void preparePlayDo(String url_video, String url_audio, String url_subtitle, long seekToTime) {
        ALog.i("200819f-VideoDetailsActiv-preparePlayDo-url_video->"+url_video
                +"\n-url_audio->"+url_audio
                +"\n-url_subtitle->"+url_subtitle);

        if(url_video==null)
            return;

        cur_url_video = url_video;
        cur_url_audio = url_audio;
        cur_url_subtitle = url_subtitle;

        // videoPath and audioPath mirror the current URLs alongside cur_url_video and
        // cur_url_audio.
        videoPath = url_video;
        audioPath = url_audio;

        Uri uri_video = Uri.parse(url_video);

        DefaultDataSourceFactory mediaDataSourceFactory
                = new DefaultDataSourceFactory(
                this, Util.getUserAgent(this, "com.download.ytb"));
        DefaultExtractorsFactory extractor_factory = new DefaultExtractorsFactory().setConstantBitrateSeekingEnabled(true);
        BaseMediaSource videoSource;
        // The suffix test ignores case, so "LIST.M3U8" counts as HLS, but a URL with a query
        // string after .m3u8 does not.
        if(url_video.toLowerCase().endsWith(".m3u8")){
            setLiveStreaming(true);
            HlsMediaSource.Factory factory = new HlsMediaSource.Factory(mediaDataSourceFactory);
            videoSource = factory.createMediaSource(uri_video);
        }else{
            setLiveStreaming(false);
            // For example, video, audio and subtitle give a MergingMediaSource of three sources,
            // while video with no audio and no subtitle keeps the plain progressive source without
            // merging.
            if(url_audio!=null && !url_audio.equals("")){
                ArrayList<MediaSource> mediaSources = new ArrayList<>();
                ProgressiveMediaSource.Factory factory_progress = new ProgressiveMediaSource.Factory(mediaDataSourceFactory,extractor_factory);
                MediaSource videoSource_withoutSubtitle = factory_progress.createMediaSource(uri_video);
                mediaSources.add(videoSource_withoutSubtitle);

                MediaSource audioSource_withoutSubtitle = new ProgressiveMediaSource.Factory(mediaDataSourceFactory,extractor_factory).createMediaSource(Uri.parse(url_audio));
                mediaSources.add(audioSource_withoutSubtitle);

                if(url_subtitle!=null && !url_subtitle.equals("")) {
                    // The subtitle is declared as TTML with selection flag 1 (default) and an
                    // unknown duration, so it is loaded as a single sample.
                    Format textFormat = Format.createTextSampleFormat(null, MimeTypes.APPLICATION_TTML, 1, null);
                    SingleSampleMediaSource.Factory single_factory = new SingleSampleMediaSource.Factory(mediaDataSourceFactory);
                    MediaSource audioSource_here = single_factory.createMediaSource(Uri.parse(url_subtitle),textFormat, C.TIME_UNSET);
                    mediaSources.add(audioSource_here);

                    videoSource = new MergingMediaSource(mediaSources.toArray(new MediaSource[0]));
                }else{
                    videoSource = new MergingMediaSource(mediaSources.toArray(new MediaSource[0]));
                }
            }else{
                ArrayList<MediaSource> mediaSources = new ArrayList<>();
                ProgressiveMediaSource.Factory factory_progress = new ProgressiveMediaSource.Factory(mediaDataSourceFactory,extractor_factory);
                videoSource = factory_progress.createMediaSource(uri_video);
                mediaSources.add(videoSource);

                if(url_subtitle!=null && !url_subtitle.equals("")) {
                    Format textFormat = Format.createTextSampleFormat(null, MimeTypes.APPLICATION_TTML, 1, null);
                    SingleSampleMediaSource.Factory single_factory = new SingleSampleMediaSource.Factory(mediaDataSourceFactory);
                    MediaSource audioSource_here = single_factory.createMediaSource(Uri.parse(url_subtitle),textFormat, C.TIME_UNSET);
                    mediaSources.add(audioSource_here);

                    videoSource = new MergingMediaSource(mediaSources.toArray(new MediaSource[0]));
                }
            }

            // The speed reset and keep-screen-on apply only to non-HLS sources.
            mPlayerView.setSpeedOriginal();
            mPlayerView.setKeepScreenOn(true);
        }

        boolean maybePrepare = true;
        if(preparePlayDo_first_deal) {
            preparePlayDo_first_deal = false;
            if (mPlayer.getMediaSource() != null) {
                maybePrepare = false;
            }
        }
        if (maybePrepare) {//可能从后台返回，已经初始化准备好了，只需要设置
            mPlayer.prepare(videoSource);
            mPlayer.setPlayWhenReady(true);
            // seekToTime is in milliseconds. A value of 0, or the -1 default, means no seek, so
            // playback starts from the beginning of the newly prepared source.
            if(seekToTime>0)
                mPlayer.seekTo(seekToTime);
        }
        // Focus is requested even when preparing was skipped, so a handed-over player also pauses
        // when focus is lost.
        requestAudioFocus();

        ALog.e("200819f-VideoDetailsActiv-preparePlayDo-99");
    }

    /**
     * Any loss of focus, whether transient, duckable or permanent, pauses playback. Nothing
     * resumes it when focus returns.
     */
    private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange== AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                    || focusChange== AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
                    || focusChange==AudioManager.AUDIOFOCUS_LOSS) {
                pausePlayer();
            }
        }
    };

    /**
     * Legacy stream-based request. The same listener object must be passed to abandonAudioFocus to
     * release it.
     */
    private void requestAudioFocus(){
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        try{
            audioManager.requestAudioFocus(afChangeListener,
                    AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Uses the listener instance from requestAudioFocus. It does nothing if focus was never
     * requested, since audioManager is then null.
     */
    private void abandonAudioFocus(){
        if(audioManager!=null)
            audioManager.abandonAudioFocus(afChangeListener);
    }

    /**
     * 暂停播放器
     */
    private void pausePlayer() {
        try {
            if (mPlayer != null) {
                mPlayer.setPlayWhenReady(false);
                mPlayer.getPlaybackState();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Passes the live flag to the player view. It runs before the source is built in
     * preparePlayDo, so mPlayerView must already exist.
     */
    public void setLiveStreaming(boolean mark) {
        String network_invalid = getResources().getString(com.syrenor.videoplayer.R.string.network_invalid);
        ALog.i("VideoDetailsActiv-setLiveStreaming-mark->"+mark);
        mPlayerView.setLiveStreaming(mark);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }




    /**
     * Wraps mPlayerView in a black FrameLayout and adds it as an overlay window that never takes
     * focus and keeps the screen on. The start position comes from the saved floating_x and
     * floating_y, where -100 means none was saved; deal_big_small(true) turns that into the
     * bottom-right corner.
     */
    private void initPopup() {
        rootFrameLayout = new FrameLayout(this);
        rootFrameLayout.setBackgroundColor(Color.argb(255, 0, 0, 0));

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        params.gravity = Gravity.LEFT | Gravity.TOP;
        mPlayerView.setLayoutParams(params);
        rootFrameLayout.addView(mPlayerView);


        int LAYOUT_FLAG;
        // Android O and later require TYPE_APPLICATION_OVERLAY for app overlays; older versions
        // use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = Build.VERSION.SDK_INT<Build.VERSION_CODES.O?WindowManager.LayoutParams.TYPE_PHONE:WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // The initial 720x720 size is replaced by deal_big_small before the view is added.
        popupLayoutParams = new WindowManager.LayoutParams( 720, 720, LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                PixelFormat.TRANSLUCENT);
        popupLayoutParams.gravity = Gravity.LEFT|Gravity.TOP;
        popupLayoutParams.softInputMode  = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
        popupLayoutParams.x = 0;
        popupLayoutParams.y = -0;
        popupLayoutParams.x = mSharePreference.getInt("floating_x",-100);
        popupLayoutParams.y = mSharePreference.getInt("floating_y",-100);



        deal_big_small(true);
        // Added only after sizing, so the first frame appears at its final size and position.
        windowManager.addView(rootFrameLayout, popupLayoutParams);
    }


    /**
     * Adds a full-screen overlay that cannot be touched, so taps pass through to whatever is
     * below. The null check means it is added at most once.
     */
    private void initPopupCloseOverlay() {
        if (matchFrameLayout != null) return;
        matchFrameLayout = new FrameLayout(this);

        int LAYOUT_FLAG;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
        }
        matchLayoutParams = new WindowManager.LayoutParams(-1, -1, LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                PixelFormat.TRANSLUCENT);

        matchLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        matchLayoutParams.x = 0;
        matchLayoutParams.y = 0;
        matchLayoutParams.softInputMode  = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;


        windowManager.addView(matchFrameLayout, matchLayoutParams);
    }


    private float startMove_default = -1E07F;
    private float startMoveX = -1E07F;
    private float startMoveY = -1E07F;
    /**
     * Set at the start of teardown in onDestroy. It blocks a repeated teardown, Glide callbacks
     * that arrive late, and a start command that comes after closing.
     */
    private boolean isPopupClosing = false;
    /**
     * Moves the popup by the drag delta and keeps it inside the overlay bounds. For example, x 100
     * dragged from 50 to 80 becomes x 130, and with a 486 px popup and a right bound of 1080, any
     * x above 594 is pulled back to 594. It returns true without moving if the popup has not been
     * created.
     */
    @Override
    public boolean onFloatingWindowStartMove(float startX, float startY, float OffsetX,float OffsetY) {
        if(popupLayoutParams==null){
            return true;
        }
        FlurryUtil.logEvent("dl_video_player_suspended_move");

        popupLayoutParams.x += OffsetX - startX;
        popupLayoutParams.y += OffsetY - startY;

        int coord[] = new int[2];
        matchFrameLayout.getLocationOnScreen(coord);

        int LeftOFScreen = coord[0];
        int TOPOFScreen = coord[1];
        int mMaxRight = LeftOFScreen+ matchFrameLayout.getWidth();
        int mMaxBottom = TOPOFScreen+ matchFrameLayout.getHeight();

        if (popupLayoutParams.x < 0) {
            popupLayoutParams.x = 0;
        }
        if (popupLayoutParams.x + rootFrameLayout.getWidth() > mMaxRight) {
            popupLayoutParams.x = mMaxRight - rootFrameLayout.getWidth();
        }
        if (popupLayoutParams.y < 0) {
            popupLayoutParams.y = 0;
        }
        // The bottom limit is measured from the overlay's top, so it equals the overlay height.
        // For example, an overlay height of 2200 and a popup height of 291 cap y at 1909.
        if ((popupLayoutParams.y + rootFrameLayout.getHeight()) > mMaxBottom - TOPOFScreen) {
            popupLayoutParams.y = mMaxBottom - TOPOFScreen - rootFrameLayout.getHeight();
        }
        updateViewLayout();
        rootFrameLayout.getLocationOnScreen(coord);


        return false;
    }

    /**
     * Saves the final position so the next popup opens there through initPopup.
     */
    @Override
    public void onFloatingWindowEnd() {
        SharedPreferences.Editor edit = mSharePreference.edit();
        edit.putInt("floating_x", popupLayoutParams.x);
        edit.putInt("floating_y", popupLayoutParams.y);
        edit.apply();
    }



    /**
     * Audio focus and the orientation listener are released before the isPopupClosing guard, so
     * that happens on every call. Everything after the guard runs once.
     */
    @Override
    public void onDestroy() {
        ALog.i("200819f-FloatingWindowPlayer-onDestroy-01");
        abandonAudioFocus();
        cancelSensorlistening();
        if(isPopupClosing)
            return;
        isPopupClosing = true;

        // Pending messages are removed and the handler is marked abandoned, so anything that
        // checks isAbandon stops acting.
        if(mHandler!=null){
            mHandler.removeCallbacksAndMessages(null);
            mHandler.setAbandon(true);
            mHandler = null;
        }

        // The view is stopped and recycled before the player is released. After deal_full_back,
        // mPlayer is the new player, so the one handed on is not released here.
        if(mPlayerView!=null){
            mPlayerView.stop();
            mPlayerView.clearData();
            mPlayerView.recycle();
            mPlayerView = null;
        }

        if(mPlayer!=null) {
            mPlayer.release();
            mPlayer = null;
        }


        if (windowManager != null && rootFrameLayout != null) {
            try {
                windowManager.removeViewImmediate(rootFrameLayout);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Tests matchLayoutParams but removes matchFrameLayout. Both are set together in
        // initPopupCloseOverlay, and any failure is only printed.
        if (windowManager != null && matchLayoutParams != null) {
            try {
                windowManager.removeViewImmediate(matchFrameLayout);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            if(notificationManager!=null) {
                // Removes notification id 100, the one posted by notification().
                notificationManager.cancel(100);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        EventbusUtils.unregister(this);

    }

    /**
     * Pauses this player when another component posts a PlayerControlEvent. Flag 2 is the one
     * PlayVideo posts itself, so it is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventbusEvents.PlayerControlEvent event) {
        if (event == null) {
            return;
        }
        if(event.getCurrentPlayFlag()==2){
            return;
        }
        if (mPlayer == null) {
            return;
        }
        if (mPlayer.isPlaying()) {
            mPlayer.setPlayWhenReady(false);
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by AudioServiceLeakFix.preventLeakOf before the service uses
        // it.
        super.attachBaseContext(AudioServiceLeakFix.preventLeakOf(newBase));
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return mBinder;
    }

    @Override
    public boolean isLocalVideoPlay() {
        return LocalVideoPlayMark;
    }

    /**
     * The popup has no small seek bar to offer the player view.
     */
    @Override
    public SeekBar getLittleSeekBar() {
        return null;
    }

    /**
     * Returns playback to the details screen. It saves the position, sets mPlayer to null so
     * initExoPlayer builds a new player for this view, passes the old player with the URLs, ids,
     * flags and parameters to FloatingHelper.startRelateViewDetails, then stops the service.
     * Setting it to null first keeps onDestroy from releasing the player that was handed on.
     */
    private void deal_full_back() {
        long position = 0;
        if(mPlayer!=null)
            position = mPlayer.getCurrentPosition();

        SimpleExoPlayer player_old = mPlayer;
        mPlayer = null;
        initExoPlayer();
        if(mPlayerView!= null) {
            mPlayerView.setPlayer(mPlayer);
        }

        FloatingHelper.startRelateViewDetails(this,cur_url_video,cur_url_audio,cur_url_subtitle
                ,position,autoPlay_mark,LocalVideoPlayMark
                ,curVideoId,curCoverUrl
                ,nextVideoId,nextCoverUrl,HopeLandscapeMark,mPreparePlayParameter,player_old);
        stopSelf(-1);
    }

    /**
     * Null until the first deal_sound call loads the saved value. After that, each call toggles it
     * and saves the result.
     */
    private Boolean sound_mute = null;
    /**
     * Applies the mute state to the view and the control icon. For example, with false saved, the
     * first call keeps sound on; the first tap then flips to true, saves it and mutes. The
     * analytics event is logged on every call, including the initial load.
     */
    private void deal_sound() {
        FlurryUtil.logEvent("dl_video_player_mute_click");
        if(sound_mute==null){
            sound_mute = mSharePreference.getBoolean("sound_mute",false);
        }else{
            sound_mute = !sound_mute;
            SharedPreferences.Editor edit = mSharePreference.edit();
            edit.putBoolean("sound_mute", sound_mute);
            edit.apply();
        }


        if(sound_mute) {
            mPlayerView.set_mute();
        } else {
            mPlayerView.set_mute_recover();
        }
        mFloatingWindowControl.deal_sound(sound_mute);
    }

    /**
     * The close button supplied by the player view stops the service, which triggers the onDestroy
     * teardown.
     */
    private View.OnClickListener closeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            stopSelf(-1);
        }
    };

    @Override
    public void setFloatingCloseOnClickListener(ImageView control_close) {
        if(control_close!=null) {
            control_close.setOnClickListener(closeOnClickListener);
        }
    }

    /**
     * Matches the clicked view against the four popup buttons. For a size change the order is
     * fixed: the control advances its size type, deal_big_small computes the size from that type,
     * the window is updated, and then the control refreshes its icons.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mFloatingWindowControl.getClose_f()) {
                deal_close();
            } else if (v == mFloatingWindowControl.getBig_small_f()) {
                mFloatingWindowControl.deal_Big_small_type();
                deal_big_small(false);
                updateViewLayout();
                mFloatingWindowControl.deal_Big_small_ui();
            } else if (v == mFloatingWindowControl.getFull_back_f()) {
                deal_full_back();
            } else if (v == mFloatingWindowControl.getSound_f()) {
                deal_sound();
            }
        }
    };



    private void deal_close() {
        stopSelf(-1);
    }

    /**
     * Sets the width by size type (2: 3/4 of the screen width, 3: full width, otherwise 4/9),
     * capped at the overlay width once it is measured. Height follows the 5:3 ratio, and the
     * position is pulled back inside the bounds. For example, on a 1080 px wide screen, type 2
     * gives 810x486.
     */
    private void deal_big_small(boolean initialize) {
        int TargetWidth;
        if (mFloatingWindowControl.get_big_small_type() == 2) {
            TargetWidth = (int) (screenWidth * w_per_mid);
        } else if (mFloatingWindowControl.get_big_small_type() == 3) {
            TargetWidth = screenWidth;
        } else {
            TargetWidth = (int) (screenWidth * w_per_little);
        }
        // An overlay narrower than 10 px is treated as not yet measured, so no cap is applied.
        if(TargetWidth>matchFrameLayout.getWidth() && matchFrameLayout.getWidth()>10)
            TargetWidth = matchFrameLayout.getWidth();
        int TargetHeight = (int) (TargetWidth / wh_per);


        int coord[] = new int[2];
        matchFrameLayout.getLocationOnScreen(coord);

        int Left_c = coord[0];
        int Top_c = coord[1];
        int mMaxRight_c = Left_c + matchFrameLayout.getWidth();
        int mMaxBottom_c = Top_c + matchFrameLayout.getHeight();
        // Overlay not laid out yet: fall back to the screen size
        if(matchFrameLayout.getWidth()<10){
            Top_c = 0;
            mMaxRight_c = screenWidth;
            mMaxBottom_c = screenHeight;
        }
        if (popupLayoutParams.x + TargetWidth > mMaxRight_c) {
            popupLayoutParams.x = mMaxRight_c - TargetWidth;
        }
        if ((popupLayoutParams.y + TargetHeight) > mMaxBottom_c - Top_c) {
            popupLayoutParams.y = mMaxBottom_c - Top_c - TargetHeight;
        }

        // During initialization, negative x and y are left as they are so the -100
        // no-saved-position value can still be detected below.
        if(!initialize) {
            if (popupLayoutParams.x < 0) {
                popupLayoutParams.x = 0;
            }
            if (popupLayoutParams.y < 0) {
                popupLayoutParams.y = 0;
            }
        }


        popupLayoutParams.width = TargetWidth;
        popupLayoutParams.height = TargetHeight;

        if(initialize) {
            // With no saved position, the popup goes to the bottom-right corner. For example, on a
            // 1080x2340 screen a 480x288 popup gets x 600 and y 2052.
            if(popupLayoutParams.x<0) {
                popupLayoutParams.x = screenWidth - TargetWidth;
                popupLayoutParams.y = screenHeight - TargetHeight;
                if (popupLayoutParams.x < 0) {
                    popupLayoutParams.x = 0;
                }
                if (popupLayoutParams.y < 0) {
                    popupLayoutParams.y = 0;
                }
            }
        }
    }


    /**
     * Applies popupLayoutParams to the popup. rootFrameLayout must already be added to the window
     * manager, which initPopup does.
     */
    private void updateViewLayout() {
        windowManager.updateViewLayout(rootFrameLayout, popupLayoutParams);
    }

    @Override
    public FloatingWindowControl getFloatingWindowControl() {
        return mFloatingWindowControl;
    }

    @Override
    public void checkExternalStoragePermission(Context context, Runnable mRunnable, String tips) {

    }

    @Override
    public void dealReCaptcha(Exception e) {

    }

    @Override
    public void onClickToFloatingW(View v) {

    }

    @Override
    public boolean isFloatingWindow() {
        return true;
    }


    /**
     * Creates the orientation listener at most once. Readings within 10 degrees of 0, 90, 180 or
     * 270 (bounds excluded) are rounded to that angle and the rest are dropped, so 85 maps to 90
     * while 45 or 100 is ignored. Each accepted reading goes to dealSensorRotate.
     */
    private void registerSensorlistening(){
        if(mOrientationListener!=null)
            return;
        mOrientationListener = new OrientationEventListener(FloatingWindowPlayer.this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                ALog.v("201202c-FloatingWindowPlayer-dealSensorlistening-Orientation changed to " + orientation);
                if(orientation==OrientationEventListener.ORIENTATION_UNKNOWN){
                    return;
                }
                int rotation;
                if ((orientation > 350) || (orientation < 10)){
                    rotation = 0;
                } else if ((orientation > 80) && (orientation < 100)){
                    rotation = 90;//横屏
                } else if ((orientation > 170) && (orientation < 190)){
                    rotation = 180;//反向竖屏
                }else if ((orientation > 260) && (orientation < 280)){
                    rotation = 270;//另一方向的横屏
                } else {
                    return;
                }
                dealSensorRotate(rotation);
                ALog.i("201202c-FloatingWindowPlayer-dealSensorlistening-onOrientationChanged:"+rotation);
            }
        };
        // Without an orientation sensor, the listener stays disabled and rotation never triggers
        // full screen.
        if (mOrientationListener.canDetectOrientation()) {
            ALog.v("201202c-FloatingWindowPlayer-dealSensorlistening-Can detect orientation");
            mOrientationListener.enable();
        } else {
            ALog.v("201202c-FloatingWindowPlayer-dealSensorlistening-Cannot detect orientation");
            mOrientationListener.disable();
        }
    }

    /**
     * Can run twice, on the landscape switch and again in onDestroy. The second call finds a null
     * listener, and the resulting exception is caught and printed.
     */
    private void cancelSensorlistening() {
        try {
            mOrientationListener.disable();
        }catch (Exception e){
            e.printStackTrace();
        }
        mOrientationListener = null;
    }

    /**
     * Portrait readings (0 or 180) arm the switch by setting landscape_mark to false. A later
     * landscape reading (90 or 270), while ScreenUtils.isTopActivity reports this package, stops
     * listening, sets HopeLandscapeMark and hands playback back through deal_full_back. A
     * landscape reading with no portrait seen first does nothing.
     */
    private void dealSensorRotate(int rotation){
        switch (rotation){
            case 0 :
            case 180:
                landscape_mark = false;
                ALog.i("201202c-FloatingWindowPlayer-dealSensorRotate-portrait"
                        +"-LocalVideoPlayMark:"+LocalVideoPlayMark
                        +"-landscape_mark:"+landscape_mark);
                break;
            case 90 :
            case 270:
                ALog.i("201202c-FloatingWindowPlayer-dealSensorRotate-landscape"
                        +"-LocalVideoPlayMark:"+LocalVideoPlayMark
                        +"-landscape_mark:"+landscape_mark);
                if(landscape_mark!=null && landscape_mark == false) {
                    if(ScreenUtils.isTopActivity(this, this.getPackageName())) {
                        cancelSensorlistening();
                        HopeLandscapeMark = true;
                        deal_full_back();
                    }
                }
                break;
            default :
                ALog.e("201202c-FloatingWindowPlayer-dealSensorRotate-error-onOrientationChanged:"+rotation);
                break;
        }
    }


    /**
     * Null when not listening. It is set in registerSensorlistening and cleared in
     * cancelSensorlistening.
     */
    private OrientationEventListener mOrientationListener;
}
