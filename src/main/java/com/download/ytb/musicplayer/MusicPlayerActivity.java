/*
 * Full-screen audio player built on a static ExoPlayer instance that plays a concatenated list of
 * AudioBean items, with a seek bar, 15-second skips, previous/next buttons, repeat-mode cycling, a
 * playlist sheet and an optional download button. onCreate reads the intent extras into fields and
 * musicData, then runs initView, updateInfo and openMusicNotification in that order; initPlayer
 * builds one media source per list entry and selects the entry whose title matches.
 * ComponentListener callbacks set currentState (1 playing, 2 paused, 3 failed), and the play
 * button and rePlay read it to decide between toggling and reloading. While audio plays, a Timer
 * posts progress updates to the main handler every 800 ms. The static player and seek bar are
 * shared with MusicReceiver, which sends notification actions to this player, or to
 * MusicPlayerService once onDestroy has nulled the player.
 */
package com.download.ytb.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.syrenor.dao.gen.DownloadItemData;
import com.syrenor.spn.download.DownloadFileFacade;
import com.syrenor.spn.download.ui.DownloadParam;
import com.syrenor.spn.music.AudioBean;
import com.syrenor.spn.music.MusicCtrlHelper;
import com.syrenor.spn.music.MusicUtils;
import com.syrenor.spn.music.service.MusicPlayerService;
import com.syrenor.spn.permission.PermissionUtils;
import com.syrenor.videoplayer.exo.PlayerControlView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.common.unit.ALog;
import com.common.unit.AlphaTouchLottieAnimationView;
import com.common.unit.ClickHelper;
import com.common.unit.FlurryUtil;
import com.common.unit.StorageUtils;
import com.common.unit.Tools;
import com.common.unit.util.ScreenUtils;
import com.download.ytb.start.BaseActivity;
import com.download.ytb.start.YtbApplication;
import com.download.ytb.utils.NetWorkUtil;
import com.download.ytb.utils.ResourceUtils;
import com.download.ytb.widget.BlurTransFormation;
import com.google.android.exoplayer3.ExoPlaybackException;
import com.google.android.exoplayer3.Player;
import com.google.android.exoplayer3.SimpleExoPlayer;
import com.google.android.exoplayer3.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer3.source.ConcatenatingMediaSource;
import com.google.android.exoplayer3.source.ProgressiveMediaSource;
import com.google.android.exoplayer3.text.Cue;
import com.google.android.exoplayer3.text.TextOutput;
import com.google.android.exoplayer3.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer3.util.Util;
import com.google.android.exoplayer3.video.VideoListener;
import com.jakewharton.rxbinding4.view.RxView;
import com.web.commom.CommenUtil;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import us.zaltemex.common.app.BaseApp;
import us.zaltemex.common.utils.MMKVUtils;
import us.zaltemex.common.utils.SPUtil;
import us.zaltemex.common.utils.ThreadPool;

/**
 * Screen that owns the playback session while it is open. The player is released in onDestroy, and
 * its last position and playing flag are handed to MusicPlayerService at that point.
 */
public class MusicPlayerActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Request code that startActivityForResult uses for the notification-settings screen;
     * onActivityResult matches on it to recheck the notification permission after the user
     * returns.
     */
    private static final int NOTIFICATION_SETTINGS_REQUEST_CODE = 273;

    /**
     * Static so that the static play, playNext and MusicReceiver can reach it without an activity
     * instance. It is null before initPlayer and after onDestroy, and MusicReceiver checks for
     * null to choose between this player and the service.
     */
    private static SimpleExoPlayer mPlayer;
    /**
     * Static for the same reason as mPlayer. play() compares its progress with its max to detect a
     * finished track, and playOrStop only toggles once it exists.
     */
    private static SeekBar progress;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private TextView current_time, total_time;
    private RotateAnimation mRotateAnimation;
    /**
     * Playback state read by onClick and rePlay: 1 is set while playing, 2 while paused, and 3 by
     * the failure message or when the load-fail layout is showing.
     */
    private int currentState;
    private ImageView bt_play_previous, bt_play_next, bt_repeat_model, bt_playlist;
    private FrameLayout music_thumb_layout;
    private RelativeLayout container_play_controls;

    private LinearLayout musicBarLayout;
    private int screenWidth;
    private int screenHeight;
    private FrameLayout container_player;
    private ImageView music_bg;
    private ImageView music_thumb;
    private ImageView last_15s;
    private ImageView next_15s;
    private TextView loading_state_tv;
    private ImageView btn_play_pause;
    private LinearLayout load_fail_layout;
    private ProgressBar progress_loading;
    private TextView music_title;
    private String title;
    private String author;
    private String audioUrl;
    private String coverUrl;
    private long seekTime;
    private String from;
    private boolean isDownload;
    private boolean isLocal;
    /**
     * Set in onPlayerStateChanged when the player is buffering after the first successful play;
     * when playback then stops, onIsPlayingChanged shows the spinner instead of the play button.
     */
    private boolean isLoading;
    private MusicPlaylistUI playListHelper;
    private NotificationPermissionDialogUtil notificationPermissionDialogUtil;
    ToastView toastView;

    /**
     * Main-thread handler. Message 3 switches the screen to the failed state: fail layout shown,
     * spinner hidden, play icon shown and controls re-enabled so the user can tap play to reload.
     * It also carries the timer's UI updates and the delayed rePlay.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 3) {
                currentState = 3;
                load_fail_layout.setVisibility(View.VISIBLE);
                progress_loading.setVisibility(View.GONE);
                btn_play_pause.setVisibility(View.VISIBLE);
                btn_play_pause.setImageResource(com.syrenor.videoplayer.R.drawable.svg_icon_play_arrow);
                btn_play_pause.setEnabled(true);
                last_15s.setEnabled(true);
                next_15s.setEnabled(true);
                bt_play_previous.setEnabled(true);
                bt_repeat_model.setEnabled(true);
                bt_playlist.setEnabled(true);
            }
            return false;
        }
    });
    /**
     * Playlist fed to initPlayer and MusicPlaylistUI. Its order sets each item's window index in
     * the concatenated source, so its positions must match the player's window indices.
     */
    private ArrayList<AudioBean> musicData = new ArrayList<>();

    /**
     * Last cover URL that was loaded, or "" once the default cover has been shown. Any non-empty
     * starting value makes the first call of updateInfo without a cover load the default image;
     * later calls without a cover then skip reloading it.
     */
    private String lastCover = "NULL";
    /**
     * File extension taken from a local audio path in onCreate. It is added to the analytics
     * events only when non-empty.
     */
    private String format = "";
    private AudioBean audioBean = new AudioBean();
    /**
     * Audio the download button acts on. It is replaced whenever the playlist selects an item, and
     * its downing flag blocks repeated download taps.
     */
    AudioBean downloadBean = new AudioBean();

    /**
     * firstLoading and firstPlay make sure the load-start time is recorded once and the success
     * and load-duration events are logged once per screen. startLoadingTime is the base for that
     * duration.
     */
    private boolean firstLoading = true;
    private boolean firstPlay = true;
    private long startLoadingTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Flags the player as started before any view or player setup. onDestroy clears the flag
        // again.
        super.onCreate(savedInstanceState);
        MusicNotificationUtils.getInstance().setStartMusic(true);
        if (getIntent() != null) {
            // The seek time is a long extra but is later cast to int for initPlayer, so values
            // above Integer.MAX_VALUE milliseconds would wrap.
            seekTime = getIntent().getLongExtra("DATA_MUSIC_PLAY_SEEKTIME", 0);
            title = getIntent().getStringExtra("DATA_MUSIC_PLAY_TITLE");
            author = getIntent().getStringExtra("DATA_MUSIC_PLAY_AUTHOR");
            audioUrl = getIntent().getStringExtra("DATA_MUSIC_PLAY_AUDIOURL");
            coverUrl = getIntent().getStringExtra("DATA_MUSIC_PLAY_COVERURL");
            isLocal = getIntent().getBooleanExtra("DATA_MUSIC_ISLOCAL", false);
            from = getIntent().getStringExtra("DATA_MUSIC_FROM");
            isDownload = getIntent().getBooleanExtra("DATA_MUSIC_IS_DOWNLOAD", false);
            // The playlist is built only when an audio URL was passed. Otherwise musicData stays
            // empty and openMusicNotification reports a failure.
            if (audioUrl != null && !audioUrl.equals("")) {
                audioBean.setTitle(title);
                audioBean.setState(1);
                audioBean.setContentUri(Uri.parse(audioUrl));
                musicData.clear();
                // Reuses the shared playlist from MusicCtrlHelper when coming from the music list
                // or when that list is non-empty. Otherwise the list holds just this one audio,
                // marked with state 1.
                if (from.equals("musicList") || MusicCtrlHelper.INSTANCE.getPlayAudios().size() > 0) {
                    musicData.addAll(MusicCtrlHelper.INSTANCE.getPlayAudios());
                } else {
                    musicData.add(audioBean);
                }
            }
        }

        // Extension is the text after the last dot. For example "/sdcard/a.b.mp3" gives "mp3", and
        // a path without a dot gives the whole path. A null audioUrl throws inside the try, which
        // leaves format as "".
        if (isLocal) {
            try {
                format = audioUrl.split("\\.")[audioUrl.split("\\.").length - 1];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Layout must be inflated before any findViewById below, and initView must run before
        // updateInfo and openMusicNotification, because both use the views it looks up.
        setContentView(browser.privatebrowser.webbrowser.videodownloader.R.layout.activity_music_player);

        setStatusBarTransparent();

        musicBarLayout = findViewById(com.download.ytb.start.R.id.music_bar_layout);
        RelativeLayout.LayoutParams layoutParamsBody = (RelativeLayout.LayoutParams) musicBarLayout.getLayoutParams();
        // Pushes the top bar down by the status-bar height, because setStatusBarTransparent lets
        // the content draw behind the status bar.
        layoutParamsBody.setMargins(0, ScreenUtils.getStatusHeight(YtbApplication.getApp()), 0, 0);

        musicBarLayout.setLayoutParams(layoutParamsBody);

        // The screen size is cached before initView, which uses it to size the cover and the
        // control buttons.
        screenHeight = ScreenUtils.getScreenHeight(this);
        screenWidth = ScreenUtils.getScreenWidth(this);

        initView();
        updateInfo();
        // Creates the player here, so initPlayList, which runs next, sees musicData with indices
        // already set.
        openMusicNotification();
        initPlayList();

        // Without a network connection the screen shows a failure toast and the failed state right
        // away. The player is still prepared, so local files can still play.
        if (!NetWorkUtil.checkEnable(this)) {
            ToastHelper.INSTANCE.showLongToast(ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.loading_failed),
                    browser.privatebrowser.webbrowser.videodownloader.R.drawable.icon_perm_scan_wifi);
            handler.sendEmptyMessage(3);
        }
        if (from != null && !from.isEmpty()) {
            FlurryUtil.logEvent("dl_music_player_enter", "from", from);
        }
        if (format != null && !format.isEmpty()) {
            FlurryUtil.logEvent("dl_music_player_format", "format", format);
        }

        // Registers the audio-focus listener and routes its play/stop callback to playOrStop,
        // which toggles playback only after the seek bar exists.
        AudioFocusUtils.getInstance().adjustAudioManagerListener(true);
        AudioFocusUtils.getInstance().setPlayOrStopClickListener(() -> playOrStop());
    }

    /**
     * On API 23 and up, makes the status bar transparent and lets the layout extend under it. On
     * older versions the window is left unchanged, but the top-bar margin from onCreate still
     * applies.
     */
    private void setStatusBarTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The playlist UI is dropped in onStop, so it is rebuilt here if needed before being shown.
     */
    private void showPlayList() {
        initPlayList();
        playListHelper.show();
    }

    /**
     * Builds the playlist UI once and wires two callbacks. A click seeks the player to the audio's
     * window index, as set by initPlayer. A selection updates the title, cover and download target
     * and reinitialises the service with the new position.
     */
    private void initPlayList() {
        if (playListHelper == null) {
            playListHelper = new MusicPlaylistUI(this, musicData);
            playListHelper.setMusicClickedListener(new MusicPlaylistUI.AudioSelectListener() {
                @Override
                public void select(int position, AudioBean audio) {
                    if (mPlayer != null) {
                        // The index comes from setIndex in initPlayer, so it matches the audio's
                        // position in the concatenated source.
                        mPlayer.seekTo(audio.getIndex(), 0);
                    }
                }
            });
            playListHelper.setMusicSelectedListener(new MusicPlaylistUI.AudioSelectListener() {
                @Override
                public void select(int position, AudioBean audio) {
                    title = audio.getTitle();
                    coverUrl = audio.getCover();
                    downloadBean = audio;
                    updateInfo();
                    showDownloadImage(audio);
                    MusicPlayerService.actionInit(getApplicationContext(), musicData, position);

                }
            });
            // The selected audio is updated only when the playlist is first created, not on every
            // showPlayList.
            MusicCtrlHelper.INSTANCE.updateSelectAudio(false);
        }
    }

    /**
     * Called from onStop, so a playlist sheet does not survive the activity going to the
     * background.
     */
    private void destoryPlayList() {
        if (playListHelper != null) {
            playListHelper.destory();
            playListHelper = null;
        }
    }

    /**
     * Passes whether repeat is off, so MusicCtrlHelper can decide what happens at the end of the
     * list. The actual track change is left to MusicCtrlHelper; the button handler follows this
     * with rePlay.
     */
    private static void playNext() {
        if (mPlayer != null) {
            MusicCtrlHelper.INSTANCE.chooseNextAudio(mPlayer.getRepeatMode() == SimpleExoPlayer.REPEAT_MODE_OFF);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        destoryPlayList();
    }

    private static void playPrevious() {
        MusicCtrlHelper.INSTANCE.choosePreviousAudio();
    }

    /**
     * Cycles ALL to ONE to OFF and back to ALL, saves the new mode under
     * "music_player_repeat_model", which initPlayer reads on the next launch, and refreshes the
     * icon. Does nothing when no player exists.
     */
    private void changeRepeatModel() {
        if (mPlayer != null) {
            if (mPlayer.getRepeatMode() == SimpleExoPlayer.REPEAT_MODE_ALL) {
                mPlayer.setRepeatMode(SimpleExoPlayer.REPEAT_MODE_ONE);
            } else if (mPlayer.getRepeatMode() == SimpleExoPlayer.REPEAT_MODE_ONE) {
                mPlayer.setRepeatMode(SimpleExoPlayer.REPEAT_MODE_OFF);
            } else if (mPlayer.getRepeatMode() == SimpleExoPlayer.REPEAT_MODE_OFF) {
                mPlayer.setRepeatMode(SimpleExoPlayer.REPEAT_MODE_ALL);
            }
            MMKVUtils.putInt("music_player_repeat_model", mPlayer.getRepeatMode());
            updateRepeatModelIcon();
        }
    }

    /**
     * Requires mPlayer to be non-null. The OFF mode is shown with the shuffle icon.
     */
    private void updateRepeatModelIcon() {
        if (mPlayer.getRepeatMode() == SimpleExoPlayer.REPEAT_MODE_ALL) {
            bt_repeat_model.setImageResource(browser.privatebrowser.webbrowser.videodownloader.R.drawable.playmode_repeat_white);
        } else if (mPlayer.getRepeatMode() == SimpleExoPlayer.REPEAT_MODE_ONE) {
            bt_repeat_model.setImageResource(browser.privatebrowser.webbrowser.videodownloader.R.drawable.playmodel_repeat_one_white);
        } else if (mPlayer.getRepeatMode() == SimpleExoPlayer.REPEAT_MODE_OFF) {
            bt_repeat_model.setImageResource(browser.privatebrowser.webbrowser.videodownloader.R.drawable.playmode_shuffle_white);
        }
    }

    /**
     * Requires mPlayer to be non-null. Shows a short toast for the mode that changeRepeatModel has
     * just set.
     */
    private void updateRepeatModelHint() {
        if (mPlayer.getRepeatMode() == SimpleExoPlayer.REPEAT_MODE_ALL) {
            ToastHelper.INSTANCE.showShortToast(com.syrenor.videoplayer.R.string.player_repeat_all,
                    browser.privatebrowser.webbrowser.videodownloader.R.drawable.playmode_repeat);
        } else if (mPlayer.getRepeatMode() == SimpleExoPlayer.REPEAT_MODE_ONE) {
            ToastHelper.INSTANCE.showShortToast(com.syrenor.videoplayer.R.string.player_repeat_one,
                    browser.privatebrowser.webbrowser.videodownloader.R.drawable.playmodel_repeat_one);
        } else if (mPlayer.getRepeatMode() == SimpleExoPlayer.REPEAT_MODE_OFF) {
            ToastHelper.INSTANCE.showShortToast(com.syrenor.videoplayer.R.string.player_repeat_shuffle,
                    browser.privatebrowser.webbrowser.videodownloader.R.drawable.playmode_shuffle);
        }
    }

    // Launch media notification
    private void openMusicNotification() {
        // Without an audio URL no player is built; the failure message puts the screen into state
        // 3 at once.
        if (audioUrl == null || audioUrl.isEmpty()) {
            handler.sendEmptyMessage(3);
            return;
        }
        // The player is started before the notification checks, so audio plays whether or not
        // notifications are allowed.
        initPlayer((int) seekTime);
        // When notifications are off, asks once per launch unless the
        // "KEY_ASKFOR_NOTIFICATION_NEW" preference is false (it defaults to true), and skips
        // opening the notification.
        if (!MusicNotificationUtils.getInstance().checkNotificationOpen()) {
            boolean isNeedOpen = (boolean) SPUtil.get(this, "KEY_ASKFOR_NOTIFICATION_NEW", true);
            if (isNeedOpen) {
                showCheckDialog();
            }
            return;
        }
        MusicNotificationUtils.getInstance().openNotification(this, coverUrl, title, author);
    }

    private void initView() {
        music_bg = findViewById(com.download.ytb.start.R.id.music_bg);
        music_title = findViewById(com.download.ytb.start.R.id.music_title);
        ImageView iv_back = findViewById(com.download.ytb.start.R.id.iv_back);
        iv_back.setOnClickListener(this);
        music_thumb = findViewById(com.download.ytb.start.R.id.music_thumb);
        // Shows the default cover until updateInfo loads the real one.
        Glide.with(MusicPlayerActivity.this).load(BitmapFactory.decodeResource(getResources(),
                browser.privatebrowser.webbrowser.videodownloader.R.drawable.default_cover)).into(music_thumb);
        container_player = findViewById(com.download.ytb.start.R.id.container_player);
        progress_loading = findViewById(com.download.ytb.start.R.id.progress_loading);
        last_15s = findViewById(com.download.ytb.start.R.id.last_15s);
        last_15s.setOnClickListener(this);
        // Every playback control starts disabled and is enabled by the player callbacks or by the
        // failure message, so no control acts on a player that has not loaded.
        last_15s.setEnabled(false);
        btn_play_pause = findViewById(com.download.ytb.start.R.id.btn_play_pause);
        btn_play_pause.setOnClickListener(this);
        btn_play_pause.setEnabled(false);
        next_15s = findViewById(com.download.ytb.start.R.id.next_15s);
        next_15s.setOnClickListener(this);
        next_15s.setEnabled(false);
        bt_repeat_model = findViewById(com.download.ytb.start.R.id.bt_repeat_model);
        // throttleFirst lets the first tap through and drops any further taps within 800 ms, so a
        // double tap does not skip a repeat mode. The hint toast reads the mode after
        // changeRepeatModel has changed it.
        RxView.clicks(bt_repeat_model)
                .throttleFirst(800, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Unit>() {
                    @Override
                    public void accept(Unit unit) throws Throwable {
                        changeRepeatModel();
                        updateRepeatModelHint();
                    }
                });
        bt_repeat_model.setEnabled(false);
        bt_playlist = findViewById(com.download.ytb.start.R.id.bt_playlist);
        bt_playlist.setOnClickListener(this);
        bt_play_previous = findViewById(com.download.ytb.start.R.id.bt_play_previous);

        // Previous and next are throttled to one tap per 500 ms. Each first asks MusicCtrlHelper
        // to change the track, then calls rePlay, which resumes a paused player or reloads after a
        // failure.
        RxView.clicks(bt_play_previous).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Consumer<Unit>() {
            @Override
            public void accept(Unit unit) throws Throwable {
                playPrevious();
                rePlay();
            }
        });
        bt_play_previous.setEnabled(false);

        bt_play_next = findViewById(com.download.ytb.start.R.id.bt_play_next);
        RxView.clicks(bt_play_next).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Consumer<Unit>() {
            @Override
            public void accept(Unit unit) throws Throwable {
                playNext();
                rePlay();
            }
        });
        bt_play_next.setEnabled(false);

        container_play_controls = findViewById(com.download.ytb.start.R.id.container_play_controls);
        initPlayParams();
        music_thumb_layout = findViewById(com.download.ytb.start.R.id.music_thumb_layout);
        RelativeLayout.LayoutParams layoutParamsMusic = (RelativeLayout.LayoutParams) music_thumb_layout.getLayoutParams();
        // Sizes the cover relative to the screen. For example, a 1080 x 1480 screen gives a top
        // margin of 1480*122/740 = 244 and a square of 1080*288/360 = 864 pixels.
        layoutParamsMusic.topMargin = screenHeight * 122 / 740;
        layoutParamsMusic.width = screenWidth * 288 / 360;
        layoutParamsMusic.height = layoutParamsMusic.width;
        music_thumb_layout.setLayoutParams(layoutParamsMusic);
        toastView = findViewById(com.download.ytb.start.R.id.toastview_loading_state_tv);
        // ToastHelper is handed this view, so toasts from this screen appear inside the layout.
        // onDestroy resets it.
        ToastHelper.INSTANCE.setToastView(toastView);
        loading_state_tv = findViewById(com.download.ytb.start.R.id.loading_state_tv);
        load_fail_layout = findViewById(com.download.ytb.start.R.id.load_fail_layout);
        progress = findViewById(com.download.ytb.start.R.id.progress);
        progress.setOnSeekBarChangeListener(this);
        current_time = findViewById(com.download.ytb.start.R.id.current_time);
        total_time = findViewById(com.download.ytb.start.R.id.total_time);
        downloadImage = findViewById(com.download.ytb.start.R.id.download_image);
        downloadedHint = findViewById(com.download.ytb.start.R.id.downloaded_hint);
        // Download button. Taps are ignored while a download of the current bean is in progress,
        // and the download starts only after storage permission is granted.
        downloadImage.setOnClickListener(v -> {
            if (downloadBean.downing) {
                return;
            }
            PermissionUtils.getInstance().checkExternalStoragePermission(v.getContext(), new PermissionUtils.PermissionResult() {
                @Override
                public void onGranted() {

                    // A second guard against rapid repeat taps that get past the downing check.
                    if (!ClickHelper.getInstance().clickable()) return;
                    HashMap<String, String> params = new HashMap<>();
                    params.put("sourcepage", "detail_pagel");
                    FlurryUtil.logEvent("music_cilck_download", params);
                    // The bean is marked as downloading before the request is sent, so later taps
                    // return early.
                    downloadBean.downing = true;
                    String fileFormat = "m4a";

                    // Falls back to the content URI when the bean has no URL of its own, for
                    // example after initPlayer filled the URI from a file path.
                    if (downloadBean.url == null) {
                        downloadBean.url = downloadBean.getContentUri().toString();
                    }

                    String format = CommenUtil.isFormat(downloadBean.url);
                    // An "mp4" format is saved with an "m4a" extension, while the mime type below
                    // still uses the raw format. For example, a URL whose format is "mp4" gives
                    // "Title.m4a" with "audio/mp4".
                    if ("mp4".equals(format))
                        format = fileFormat;
                    String fileName = String.format("%s.%s", downloadBean.getTitle(), format);
                    // The cover passed to the download defaults to the literal "1" when the bean
                    // has no cover.
                    String coverUrl = "1";

                    if (!TextUtils.isEmpty(downloadBean.getCover())) {
                        coverUrl = downloadBean.getCover();
                    }
                    DownloadParam download = new DownloadParam()
                            .setUrl(downloadBean.url)
                            .setCover(coverUrl)
                            .setFileName(fileName)
                            .setShowConfirmDialog(true)
                            .setSource("music_downall")
                            .setMimeType("audio/" + CommenUtil.isFormat(downloadBean.url));
                    download.setReferer(downloadBean.url);
                    String durationStr = String.valueOf(downloadBean.getDuration());
                    if (!TextUtils.isEmpty(durationStr)) {
                        download.setDurationStr(durationStr);
                    }
                    DownloadFileFacade.Companion.instance().startDownload(download, 0);
                }

                @Override
                public void onDenied() {
                }
            }, "download files");
        });
        initLottie();
    }

    /**
     * Only for download-enabled screens. Watches the download list for the life of the activity:
     * any running item starts the download animation, and a list with no running item, or an empty
     * list, stops it.
     */
    private void initLottie() {
        if (isDownload) {
            DownloadFileFacade.Companion.instance().getDownloadItems().observe(this, items -> {
                for (DownloadItemData item : items) {
                    // Returns on the first running item, so isNotDownload is set to false and the
                    // loop's later items are not checked.
                    if (item.getStatus().getId() == DownloadItemData.Status.Running.INSTANCE.getId()) {
                        isNotDownload = false;
                        if (!downloadImage.isAnimating()) {
                            showLottieDownload(downloadImage);
                        }

                        return;
                    }
                    // Set for each item that is not running, so after a full loop it is true only
                    // when none was running.
                    isNotDownload = true;
                }

                // An empty list skips the loop and leaves isNotDownload at its previous value, so
                // the size check is what hides the animation in that case.
                if (isNotDownload || items != null && items.size() == 0) {
                    hideLottieDownload(downloadImage);
                }
            });
        }
    }

    private AlphaTouchLottieAnimationView downloadImage;
    private TextView downloadedHint;
    private boolean isNotDownload;
    /**
     * Download bean that was current when the animation started; hideLottieDownload compares it
     * with the current bean before refreshing the button.
     */
    private AudioBean oldDownloadBean = new AudioBean();

    /**
     * Refreshes the title, cover and total time from the fields. It is called after initView in
     * onCreate and whenever the playlist selects an item.
     */
    private void updateInfo() {
        if (title != null && !title.isEmpty()) {
            // Titles go through Html.fromHtml, so HTML entities and tags in a title are rendered,
            // not shown as text.
            music_title.setText(Html.fromHtml(title == null ? "" : title));
        }

        if (coverUrl != null && !coverUrl.isEmpty()) {
            lastCover = coverUrl;
            // Loads with the application context into a SimpleTarget, so the blurred background is
            // built from the decoded drawable, not put into a view directly.
            Glide.with(YtbApplication.getContext()).load(coverUrl).into(new SimpleTarget<Drawable>() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    if (resource instanceof BitmapDrawable) {
                        // The blur runs on ThreadPool to keep it off the main thread. It applies
                        // six passes of fastBlur at radius 20, and the result is posted back to
                        // the view's thread.
                        ThreadPool.execute(() -> {
                            Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                            if (bitmap != null) {
                                for (int i = 0; i < 6; i++) {
                                    if (bitmap != null)
                                        bitmap = MusicUtils.fastBlur(bitmap, 20);
                                }
                                if (music_bg != null) {
                                    Bitmap finalBitmap = bitmap;
                                    music_bg.post(() -> music_bg.setImageBitmap(finalBitmap));
                                }
                            }
                        });
                    }
                }
            });
            Glide.with(this).load(coverUrl).into(music_thumb);
        } else {
            // With no cover, the default blurred background is loaded only once. lastCover is set
            // to "" here, so later calls without a cover return early.
            if (TextUtils.isEmpty(lastCover)) {
                return;
            }
            lastCover = "";
            Glide.with(this).load(BitmapFactory.decodeResource(getResources(),
                            browser.privatebrowser.webbrowser.videodownloader.R.drawable.default_cover))
                    .transform(new BlurTransFormation(this, 25))
                    .into(music_bg);
        }
        // The total time shows only once a player exists; before prepare finishes, the duration
        // may still be unknown.
        if (mPlayer != null) {
            total_time.setText(MusicUtils.dateFormat((int) mPlayer.getDuration()));
        }
    }

    /**
     * Splits the screen width, less a fixed 114 dp margin, into three equal square buttons. For
     * example, with 114 dp converted to 342 px and a 1080 px width, each button is (1080-342)/3 =
     * 246 px.
     */
    private void initPlayParams() {
        int dp50 = ScreenUtils.dipConvertPx(YtbApplication.getContext(), 114);
        last_15s.getLayoutParams().width = (screenWidth - dp50) / 3;
        last_15s.getLayoutParams().height = (screenWidth - dp50) / 3;

        next_15s.getLayoutParams().width = (screenWidth - dp50) / 3;
        next_15s.getLayoutParams().height = (screenWidth - dp50) / 3;

        btn_play_pause.getLayoutParams().width = (screenWidth - dp50) / 3;
        btn_play_pause.getLayoutParams().height = (screenWidth - dp50) / 3;

        container_player.getLayoutParams().width = (screenWidth - dp50) / 3;
        container_player.getLayoutParams().height = (screenWidth - dp50) / 3;

        // The controls row is as tall as one button.
        container_play_controls.getLayoutParams().height = (screenWidth - dp50) / 3;

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == com.download.ytb.start.R.id.iv_back) {
            finish();
        } else if (view.getId() == com.download.ytb.start.R.id.last_15s) {
            last15s();
        } else if (view.getId() == com.download.ytb.start.R.id.next_15s) {
            next15s();
        } else if (view.getId() == com.download.ytb.start.R.id.btn_play_pause) {
            // A visible fail layout overrides the stored state, so a tap after a failure always
            // reloads.
            if (load_fail_layout.getVisibility() == View.VISIBLE) {
                currentState = 3;
            }
            // States 1 and 2 both call play(), which toggles. State 1 (playing) also logs a stop
            // event first.
            if (currentState == 2) {
                play();
            } else if (currentState == 1) {
                HashMap<String, String> params = new HashMap<>();
                params.put("type", "detail");
                FlurryUtil.logEvent("music_stop_play", params);
                play();
            } else if (currentState == 3) {
                // State 3 reloads: the loading text and spinner are shown, and the player is
                // rebuilt at the seek-bar position, or at the start seek time if the bar is at
                // zero.
                loading_state_tv.setText(ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.now_loading));
                load_fail_layout.setVisibility(View.INVISIBLE);
                btn_play_pause.setVisibility(View.INVISIBLE);
                progress_loading.setVisibility(View.VISIBLE);
                if (progress.getProgress() != 0) {
                    initPlayer(progress.getProgress());
                } else {
                    initPlayer((int) seekTime);
                }

            }
        } else if (view.getId() == com.download.ytb.start.R.id.bt_repeat_model) {
            changeRepeatModel();
            updateRepeatModelHint();
        } else if (view.getId() == com.download.ytb.start.R.id.bt_playlist) {
            showPlayList();
        }
    }

    /**
     * Runs after previous/next. A paused player is resumed, and a failed one is reloaded at the
     * seek-bar position or the start seek time. A player that is already playing is left alone.
     */
    private void rePlay() {
        MusicCtrlHelper.INSTANCE.currentError();
        if (load_fail_layout.getVisibility() == View.VISIBLE) {
            currentState = 3;
        }
        if (currentState == 2) {
            play();
        } else if (currentState == 3) {
            loading_state_tv.setText(ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.now_loading));
            load_fail_layout.setVisibility(View.INVISIBLE);
            btn_play_pause.setVisibility(View.INVISIBLE);
            progress_loading.setVisibility(View.VISIBLE);
            if (progress.getProgress() != 0) {
                initPlayer(progress.getProgress());
            } else {
                initPlayer((int) seekTime);
            }
        }
    }

    // Disc rotation
    private void musicAnimStart() {
        // The animation is created once and reused. Each turn is a linear 0 to 360 degree rotation
        // around the centre lasting 6967 ms, repeated without end.
        if (mRotateAnimation == null) {
            mRotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            mRotateAnimation.setInterpolator(new LinearInterpolator());
            mRotateAnimation.setDuration(6967);
            mRotateAnimation.setRepeatCount(Animation.INFINITE);
            mRotateAnimation.setRepeatMode(Animation.RESTART);
        }
        music_thumb.startAnimation(mRotateAnimation);
    }

    /**
     * clearAnimation is skipped if the rotation was never created.
     */
    private void musicAnimStop() {
        if (mRotateAnimation != null) {
            music_thumb.clearAnimation();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The seek happens only when the finger lifts; onProgressChanged is empty, so dragging the
        // bar does not seek on every step.
        current_time.setText(MusicUtils.dateFormat(seekBar.getProgress()));
        seekPlayer(seekBar.getProgress());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MusicNotificationUtils.getInstance().setStartMusic(false);
        // Position and playing flag are read before release, because the player is nulled below
        // and the service needs both to continue.
        long position = 0;
        if (mPlayer != null) {
            position = mPlayer.getCurrentPosition();
        }
        MusicPlayerService.actionStart(getApplicationContext(), position, mPlayer != null && mPlayer.isPlaying());
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        MusicNotificationUtils.getInstance().closeNotification();
        // The timer is stopped so its posted updates no longer run once the views are gone.
        stopTimerTask();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Release audio focus listener
        AudioFocusUtils.getInstance().adjustAudioManagerListener(false);

        current_time = null;
        ToastHelper.INSTANCE.resetToast();
        if (isDownload)
            DownloadFileFacade.Companion.instance().getDownloadItems().removeObservers(this);
    }

    /**
     * Back finishes on key-up and consumes the event, so the default key handling is skipped.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            finish();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    private void seekPlayer(int progress) {
        if (mPlayer != null) {
            mPlayer.seekTo(progress);
        }
    }

    private void last15s() {
        if (mPlayer != null) {
            // Clamped at zero. For example, at 10 000 ms the target is max(-5000, 0) = 0. The bar
            // and the time label are updated right away, without waiting for the timer.
            mPlayer.seekTo(Math.max(mPlayer.getCurrentPosition() - 15000, 0));
            progress.setProgress((int) mPlayer.getCurrentPosition());
            current_time.setText(MusicUtils.dateFormat((int) mPlayer.getCurrentPosition()));
        }
        FlurryUtil.logEvent("dl_music_player_15s", "type", "backward");
    }

    private void next15s() {
        if (mPlayer != null) {
            // Clamped at the duration. For example, at 170 000 ms of a 180 000 ms track the target
            // is min(185 000, 180 000) = 180 000.
            mPlayer.seekTo(Math.min(mPlayer.getCurrentPosition() + 15000, mPlayer.getDuration()));
            progress.setProgress((int) mPlayer.getCurrentPosition());
            current_time.setText(MusicUtils.dateFormat((int) mPlayer.getCurrentPosition()));
        }
        FlurryUtil.logEvent("dl_music_player_15s", "type", "forward");
    }

    /**
     * Toggles playback. If the bar is at its max, which onPlayerStateChanged sets when a track
     * ends, it first seeks to 0 so play starts from the beginning. Resuming registers the
     * audio-focus listener again.
     */
    private static void play() {
        if (progress != null && progress.getProgress() == progress.getMax()) {
            mPlayer.seekTo(0);
        }
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.setPlayWhenReady(false);
            } else {
                mPlayer.setPlayWhenReady(true);
                AudioFocusUtils.getInstance().adjustAudioManagerListener(true);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Called from the audio-focus callback. It acts only after initView has created the seek bar.
     */
    public void playOrStop() {
        if (progress != null) {
            play();
        }
    }

    /**
     * Schedules a tick every 800 ms starting at once. The Timer thread only posts to the main
     * handler, so all view work runs on the main thread. It is started on each play and stopped on
     * each pause.
     */
    private void initTimerTask() {
        mTimer = new Timer("music_player");
        mTimerTask = new TimerTask() {
            // Countdown of ticks that still refresh the total time and title. At 800 ms per tick,
            // 5 ticks cover about 4 seconds after playback starts or the audio changes.
            volatile int updateMusic = 5;

            @Override
            public void run() {
                handler.post(() -> {
                    // The tick is skipped once the player is released or the activity is
                    // finishing.
                    if (mPlayer != null && !isFinishing() && total_time != null) {
                        if (updateMusic-- > 0 && total_time != null) {
                            total_time.setText(MusicUtils.dateFormat((int) mPlayer.getDuration()));
                            if (MusicCtrlHelper.INSTANCE.curAudio != null) {
                                music_title.setText(Html
                                        .fromHtml(
                                                MusicCtrlHelper.INSTANCE.curAudio
                                                        .getTitle() != null ? MusicCtrlHelper.INSTANCE.curAudio
                                                        .getTitle() : ""));
                            }
                        }
                        progress.setProgress((int) mPlayer.getCurrentPosition());
                        current_time.setText(MusicUtils.dateFormat((int) mPlayer.getCurrentPosition()));
                        if (playListHelper != null) {
                            boolean updateUI = false;
                            // At the end of the list with repeat off, it asks for the next audio
                            // in the last second. For example, with a 180 000 ms track, a position
                            // of 179 200 gives 180 200 >= 180 000. Otherwise it syncs the selected
                            // audio with the player's current window.
                            if (MusicCtrlHelper.INSTANCE.isEnd() && mPlayer.getRepeatMode() == SimpleExoPlayer.REPEAT_MODE_OFF && mPlayer.getCurrentPosition() + 1000 >= mPlayer.getDuration()) {
                                updateUI = MusicCtrlHelper.INSTANCE.chooseNextAudio(mPlayer.getRepeatMode() == SimpleExoPlayer.REPEAT_MODE_OFF);
                            } else {
                                updateUI = MusicCtrlHelper.INSTANCE.chooseAudio(mPlayer.getCurrentWindowIndex(), false);
                            }
                            // A changed audio restarts the countdown, so the new title and
                            // duration are shown for the next five ticks.
                            if (updateUI) {
                                updateMusic = 5;
                            }
                        }
                    }
                });
            }
        };
        mTimer.schedule(mTimerTask, 0, 800);
    }

    /**
     * Cancels the task and the timer. purge drops cancelled tasks, and nulling both lets
     * initTimerTask create fresh ones.
     */
    private void stopTimerTask() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    /**
     * Shared factories for each media source. Constant-bitrate seeking lets seeks work in files
     * that have no seek index.
     */
    DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(BaseApp.getContext(), Util.getUserAgent(BaseApp.getContext(), "com.download.ytb"));
    DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory().setConstantBitrateSeekingEnabled(true);
    /**
     * Reused across reloads and cleared before it is rebuilt, so its windows always match
     * musicData.
     */
    ConcatenatingMediaSource concatenatedSource = new ConcatenatingMediaSource();

    /**
     * Creates the player once, then, if a URL exists, rebuilds the source list from musicData and
     * starts at the entry matching the title. An optional first argument is a seek position in ms
     * within that entry; with no argument the varargs array is empty and no seek is made.
     */
    private void initPlayer(int... position) {
        if (mPlayer == null) {
            mPlayer = new SimpleExoPlayer.Builder(BaseApp.getContext()).build();
            // The saved repeat mode is restored, defaulting to ALL. The icon is updated right
            // after, which needs the player to exist.
            int repeatModel = MMKVUtils.getInt("music_player_repeat_model", SimpleExoPlayer.REPEAT_MODE_ALL);
            mPlayer.setRepeatMode(repeatModel);
            updateRepeatModelIcon();
            mPlayer.setPlayWhenReady(true);
            ComponentListener eventListener = new ComponentListener();
            mPlayer.addListener(eventListener);
        }
        if (audioUrl != null && !audioUrl.isEmpty()) {
            concatenatedSource.clear();
            int selectedIndex = 0;
            int curIndex = 0;
            for (AudioBean item : musicData) {
                item.setIndex(curIndex++);
                // Entries without a usable URI, either null or the text "uri_empty", are played
                // from their file path instead.
                if ((item.getContentUri() == null || item.getContentUri().toString().equalsIgnoreCase("uri_empty"))) {
                    item.setContentUri(Uri.parse(item.getFileAbsName()));
                }

                ALog.d("yhd", "music item.getContentUri() " + item.getContentUri());
                ProgressiveMediaSource curSource = new ProgressiveMediaSource.Factory(dataSourceFactory,
                        extractorsFactory).createMediaSource(item.getContentUri());
                concatenatedSource.addMediaSource(curSource);

                // Each entry whose title matches is marked as current and sent to the service. If
                // several match, the last one wins selectedIndex. The rest are given state 0.
                if (item.getTitle().equals(title)) {
                    selectedIndex = item.getIndex();
                    item.setState(1);
                    MusicCtrlHelper.INSTANCE.curAudio = item;
                    //update notification Data source
                    MusicPlayerService.actionInit(getApplicationContext(), musicData, item.getIndex());
                } else {
                    item.setState(0);
                }
            }
            mPlayer.prepare(concatenatedSource);
            // Selects the matching window at position 0. The optional position below then seeks
            // within that window.
            mPlayer.seekTo(selectedIndex, 0);
        }
        // Seek to the requested position
        if (position != null && position.length > 0) {
            if (mPlayer != null) {
                mPlayer.seekTo(position[0]);
            }
        }
    }

    /**
     * Clears progress and the saved seek time, so the next load starts at zero, and marks the
     * current audio as failed. If a valid format remains and a next audio is chosen, rePlay runs
     * after 1 s and true is returned; otherwise false.
     */
    private boolean handleUnSupportFormatAudio() {
        if (progress != null) {
            progress.setProgress(0);
            seekTime = 0;
        }
        MusicCtrlHelper.INSTANCE.markCurrentError();

        if (MusicCtrlHelper.INSTANCE.hasValidateFormat() && MusicCtrlHelper.INSTANCE.chooseNextAudio(mPlayer.getRepeatMode() == SimpleExoPlayer.REPEAT_MODE_OFF)) {
            handler.postDelayed(() -> {
                rePlay();
            }, 1000);
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After returning from notification settings, opens the notification if it was enabled. If
        // not, asks again unless the preference says not to.
        if (requestCode == NOTIFICATION_SETTINGS_REQUEST_CODE) {
            if (!MusicNotificationUtils.getInstance().checkNotificationOpen()) {
                boolean isNeedOpen = (boolean) SPUtil.get(this, "KEY_ASKFOR_NOTIFICATION_NEW", true);
                if (isNeedOpen) {
                    showCheckDialog();
                }
                return;
            }
            MusicNotificationUtils.getInstance().openNotification(this, coverUrl, title, author);
            MusicNotificationUtils.getInstance().updateNotifyPlayImg();

        }
    }

    /**
     * Builds the dialog once. Confirming opens the app's notification settings for API 26 and up,
     * or passes package and uid extras on API 21 to 25. Any exception falls back to the app
     * details screen. Both routes return through NOTIFICATION_SETTINGS_REQUEST_CODE.
     */
    public void showCheckDialog() {
        if (notificationPermissionDialogUtil == null) {
            notificationPermissionDialogUtil = new NotificationPermissionDialogUtil(this);
            notificationPermissionDialogUtil.setSureClickListener(view -> {
                try {
                    notificationPermissionDialogUtil.dismissDialog();
                    Intent intent = new Intent();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        //Enter the permission setting interface of the application. Built after Android 8

                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                        intent.putExtra("android.intent.extra.CHANNEL_ID", getApplicationInfo().uid);
                    }

                    //Some of the way of 5.0 - 7.0

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                        intent.putExtra("app_package", getPackageName());
                        intent.putExtra("app_uid", getApplicationInfo().uid);
                    }
                    startActivityForResult(intent, NOTIFICATION_SETTINGS_REQUEST_CODE);
                } catch (Exception e) {
                    e.printStackTrace();
                    //All abnormal jump use this way
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, NOTIFICATION_SETTINGS_REQUEST_CODE);
                }
            });
        }
        notificationPermissionDialogUtil.showDialog();
    }

    /**
     * Player listener registered once when the player is created. It keeps the controls, the
     * currentState value, the timer, the rotation and the notification in step with ExoPlayer's
     * events.
     */
    private final class ComponentListener implements
            PlayerControlView.VisibilityListener,
            Player.EventListener,
            TextOutput,
            VideoListener {

        @Override
        public void onCues(List<Cue> cues) {
        }

        @Override
        public void onRenderedFirstFrame() {
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
        }

        @Override
        public void onVisibilityChange(int visibility) {
        }

        /**
         * While the player loads, the loading text shows and every control is disabled. When
         * loading stops, the spinner and text hide and the controls come back. The first load
         * start is the base for the load-duration event.
         */
        @Override
        public void onLoadingChanged(boolean isLoading) {
            if (isLoading) {
                if (firstLoading) {
                    firstLoading = false;
                    startLoadingTime = System.currentTimeMillis();
                }
                loading_state_tv.setText(ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.now_loading));
                loading_state_tv.setVisibility(View.VISIBLE);

                btn_play_pause.setEnabled(false);
                last_15s.setEnabled(false);
                next_15s.setEnabled(false);
                bt_play_next.setEnabled(false);
                bt_play_previous.setEnabled(false);
                bt_repeat_model.setEnabled(false);
                bt_playlist.setEnabled(false);
            } else {
                loading_state_tv.setVisibility(View.INVISIBLE);
                progress_loading.setVisibility(View.GONE);
                btn_play_pause.setEnabled(true);
                last_15s.setEnabled(true);
                next_15s.setEnabled(true);
                bt_play_next.setEnabled(true);
                bt_play_previous.setEnabled(true);
                bt_repeat_model.setEnabled(true);
                bt_playlist.setEnabled(true);
            }
        }

        /**
         * isLoading is recomputed on each state change. An ended track sets the bar to its max,
         * which play() reads to restart from 0. Buffering counts as loading only after the first
         * successful play.
         */
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            isLoading = false;
            if (playbackState == Player.STATE_ENDED) {
                progress.setProgress(progress.getMax());
            } else if (firstPlay == false) {
                if (playbackState == Player.STATE_BUFFERING) {
                    isLoading = true;
                }
            }
        }


        /**
         * Playing: logs success and the load time once, in whole seconds (for example, 3700 ms
         * gives 3), starts the timer and rotation, sets the bar's max to the duration and enters
         * state 1. Not playing: stops both and enters state 2, with the spinner showing if the
         * stop came from buffering.
         */
        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            if (isPlaying) {
                if (firstPlay) {
                    firstPlay = false;
                    FlurryUtil.logEvent("dl_music_player_play_suc");
                    FlurryUtil.logEvent("dl_music_player_loading_duration", "duration", (System.currentTimeMillis() - startLoadingTime) / 1000 + "");
                }
                initTimerTask();
                musicAnimStart();
                progress_loading.setVisibility(View.GONE);
                loading_state_tv.setVisibility(View.INVISIBLE);
                load_fail_layout.setVisibility(View.INVISIBLE);
                btn_play_pause.setVisibility(View.VISIBLE);
                btn_play_pause.setImageResource(com.syrenor.videoplayer.R.drawable.svg_icon_pause);
                total_time.setText(MusicUtils.dateFormat((int) mPlayer.getDuration()));
                // The bar's max is in milliseconds, the same unit as the timer's setProgress calls
                // and the seek in onStopTrackingTouch.
                progress.setMax((int) mPlayer.getDuration());
                btn_play_pause.setEnabled(true);
                last_15s.setEnabled(true);
                last_15s.setAlpha(1f);
                next_15s.setEnabled(true);
                next_15s.setAlpha(1f);
                bt_play_next.setEnabled(true);
                bt_play_previous.setEnabled(true);
                bt_repeat_model.setEnabled(true);
                bt_playlist.setEnabled(true);
                MusicNotificationUtils.getInstance().updateCurrentState(1, coverUrl);
                currentState = 1;
            } else {
                stopTimerTask();
                musicAnimStop();
                if (currentState == 1 && isLoading == true) {
                    progress_loading.setVisibility(View.VISIBLE);
                    btn_play_pause.setVisibility(View.GONE);
                } else {
                    progress_loading.setVisibility(View.GONE);
                    btn_play_pause.setVisibility(View.VISIBLE);
                }

                btn_play_pause.setImageResource(com.syrenor.videoplayer.R.drawable.svg_icon_play_arrow);
                btn_play_pause.setEnabled(true);
                last_15s.setEnabled(true);
                next_15s.setEnabled(true);
                bt_play_next.setEnabled(true);
                bt_play_previous.setEnabled(true);
                bt_repeat_model.setEnabled(true);
                bt_playlist.setEnabled(true);
                MusicNotificationUtils.getInstance().updateCurrentState(2, coverUrl);
                currentState = 2;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            // Source errors on local files show a file-missing or format message and move on to
            // the next playable audio. On remote audio they are reported as a network failure.
            // Memory errors and any other type get their own message and reason. Every branch ends
            // in the failed state.
            if (e.type == ExoPlaybackException.TYPE_SOURCE) {
                if (isLocal) {
                    if (e.getCause().getMessage().contains("java.io.FileNotFoundException")) {
                        ToastHelper.INSTANCE.showLongToast(getString(com.syrenor.videoplayer.R.string.music_load_fail_message5),
                                browser.privatebrowser.webbrowser.videodownloader.R.drawable.icon_report_problem);
                    } else {
                        ToastHelper.INSTANCE.showShortToast(com.syrenor.videoplayer.R.string.music_load_fail_message2,
                                browser.privatebrowser.webbrowser.videodownloader.R.drawable.icon_report_problem);
                    }
                    HashMap<String, String> params = new HashMap<>();
                    params.put("reason", "format");
                    if (format != null && !format.isEmpty()) {
                        params.put("format", format);
                    }
                    FlurryUtil.logEvent("dl_music_player_play_fail", params);
                    handleUnSupportFormatAudio();
                } else {
                    ToastHelper.INSTANCE.showShortToast(com.syrenor.videoplayer.R.string.music_load_fail_message1,
                            browser.privatebrowser.webbrowser.videodownloader.R.drawable.icon_report_problem);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("reason", "internet");
                    if (format != null && !format.isEmpty()) {
                        params.put("format", format);
                    }
                    FlurryUtil.logEvent("dl_music_player_play_fail", params);
                }
            } else if (e.type == ExoPlaybackException.TYPE_OUT_OF_MEMORY) {
                ToastHelper.INSTANCE.showShortToast(com.syrenor.videoplayer.R.string.music_load_fail_message3,
                        browser.privatebrowser.webbrowser.videodownloader.R.drawable.icon_report_problem);
                HashMap<String, String> params = new HashMap<>();
                params.put("reason", "storage");
                if (format != null && !format.isEmpty()) {
                    params.put("format", format);
                }
                FlurryUtil.logEvent("dl_music_player_play_fail", params);
            } else {
                ToastHelper.INSTANCE.showShortToast(com.syrenor.videoplayer.R.string.music_load_fail_message4,
                        browser.privatebrowser.webbrowser.videodownloader.R.drawable.icon_report_problem);
                HashMap<String, String> params = new HashMap<>();
                params.put("reason", "other");
                if (format != null && !format.isEmpty()) {
                    params.put("format", format);
                }
                FlurryUtil.logEvent("dl_music_player_play_fail", params);

            }
            // Every error ends in state 3 on screen and in the notification, so the play button
            // reloads.
            handler.sendEmptyMessage(3);
            MusicNotificationUtils.getInstance().updateCurrentState(3, coverUrl);
        }
    }

    /**
     * Chooses between the download button and the "downloaded" hint. Both are hidden when
     * downloads are off. A null item changes nothing. Local files and files inside the app folder
     * show the hint, and other audio is checked against the download records on a background
     * thread.
     */
    private void showDownloadImage(AudioBean item) {
        if (!isDownload) {
            downloadImage.setVisibility(View.GONE);
            downloadedHint.setVisibility(View.GONE);
            return;
        }

        if (item == null) {
            return;
        }

        if (!isLocal
                && (item.getParentFolder() == null || !item.getParentFolder()
                .contains(StorageUtils.getAppPath(BaseApp.getApp())))) { // 不是本地文件
            downloadImage.setVisibility(View.GONE);
            downloadedHint.setVisibility(View.GONE);
            ThreadPool.execute(() -> {
                if (item.url == null) {
                    item.url = item.getContentUri().toString();
                }
                // Runs off the main thread. The result is posted back through the handler, which
                // is the only place the views change.
                List<DownloadItemData> downitems = DownloadFileFacade.Companion.instance().queryDownloadedItems(item.url);
                if (handler != null) {
                    handler.post(() -> {
                        // Counts as downloaded only when the first record's URL equals the item's
                        // URL exactly; otherwise the download button is offered.
                        if (item != null && downitems != null && downitems.size() > 0 &&
                                !TextUtils.isEmpty(downitems.get(0).getUrl()) &&
                                downitems.get(0).getUrl().equals(item.url)) {
                            downloadImage.setVisibility(View.GONE);
                            downloadedHint.setVisibility(View.VISIBLE);
                        } else {
                            downloadImage.setVisibility(View.VISIBLE);
                            downloadedHint.setVisibility(View.GONE);
                        }
                    });
                }
            });
        } else {
            downloadImage.setVisibility(View.GONE);
            downloadedHint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Waits 100 ms, then records which bean the animation belongs to and plays the download
     * animation asset.
     */
    public void showLottieDownload(LottieAnimationView downloadImage) {
        downloadImage.postDelayed(() -> {
            oldDownloadBean = downloadBean;
            downloadImage.setAnimation("download_icon_orange.json");
            downloadImage.playAnimation();

        }, 100);
    }

    /**
     * Acts only while the animation runs. It swaps in a static 56 dp drawable and, if the bean
     * being downloaded is still the current one, refreshes the button so a finished download shows
     * the hint.
     */
    public void hideLottieDownload(LottieAnimationView downloadImage) {
        downloadImage.post(() -> {
            if (downloadImage != null && downloadImage.isAnimating()) {
                downloadImage.cancelAnimation();
                Drawable drawable = ContextCompat.getDrawable(BaseApp.getContext(),
                        browser.privatebrowser.webbrowser.videodownloader.R.drawable.bg_details_circle_yellow);
                drawable.setBounds(0, 0, Tools.dip2px(this, 56), Tools.dip2px(this, 56));
                downloadImage.setImageDrawable(drawable);

                if (oldDownloadBean != null && oldDownloadBean.equals(downloadBean)) {

                    showDownloadImage(downloadBean);
                }
            }
        });
    }

    /**
     * Handles notification buttons through the "notification" int extra: 4 toggles play, 2 goes to
     * the previous audio and 3 to the next. Each action runs on this screen's static player when
     * it exists, or is sent to MusicPlayerService otherwise.
     */
    public static class MusicReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            int action = intent.getIntExtra("notification", 0);
            switch (action) {
                case 4:
                    if (mPlayer != null) {
                        // The stop event is logged only when the toggle will pause.
                        if (mPlayer.isPlaying()) {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("type", "notification");
                            FlurryUtil.logEvent("music_stop_play", params);
                        }
                        play();
                    } else {
                        MusicPlayerService.actionChangePlayState(context);
                    }
                    break;
                case 2:
                    if (mPlayer != null) {
                        // Unlike the on-screen button, this does not call rePlay; it only asks
                        // MusicCtrlHelper to change the audio.
                        playPrevious();
                    } else {
                        MusicPlayerService.actionPreviousStart(context);
                    }
                    break;
                case 3:
                    if (mPlayer != null) {
                        playNext();
                    } else {
                        MusicPlayerService.actionNextStart(context);
                    }

            }
        }

    }

}
