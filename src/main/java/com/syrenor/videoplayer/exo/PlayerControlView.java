/*
 * Inflates the player's control layout and wires its buttons and seek bar to one
 * ComponentListener, which also listens to the Player given to setPlayer. Player events refresh
 * the play/pause button and the progress. updateProgress shows the position on the seek bar and
 * time texts, hands it to the ProgressUpdateListener, and reposts itself every 200 ms while the
 * player is playing. show and hide switch the view's visibility and tell every VisibilityListener.
 * show also arms a delayed hide on the main-thread handler, and clicks and seeks handled here
 * restart it. A seek-bar drag or a pending gesture position stops player updates from moving the
 * bar until it ends.
 */
package com.syrenor.videoplayer.exo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer3.C;
import com.google.android.exoplayer3.ControlDispatcher;
import com.google.android.exoplayer3.PlaybackPreparer;
import com.google.android.exoplayer3.Player;
import com.google.android.exoplayer3.Timeline;
import com.syrenor.videoplayer.R;
import com.syrenor.videoplayer.ui.ScreenVideoPlayer2;
import com.syrenor.videoplayer.utils.TimeUtils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The playback controls of {@link PlayerView}: play/pause, position and seek bar, speed, full
 * screen, screenshot, cut and download buttons. It reports the play position to its
 * {@link ProgressUpdateListener} while the player plays, also while the controls are hidden.
 */
public class PlayerControlView extends FrameLayout {

    /**
     * Called with the position and buffered position on each progress update, only while the
     * player's duration is known.
     */
    public interface ProgressUpdateListener {
        void onProgressUpdate(long position, long bufferedPosition);
    }

    /**
     * Called with the new visibility, VISIBLE or GONE, each time show or hide actually changes it.
     */
    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    public interface OnPhotoClickListener {
        void onPhotoClickListener(View anchor);
    }

    public interface OnVideoCutClickListener {
        void onVideoCutClickListener(View anchor);
    }

    /**
     * In milliseconds: the controls hide 3 s after showing, the rewind media key jumps back 5 s,
     * and the fast-forward key jumps ahead 15 s.
     */
    public static final int DEFAULT_SHOW_TIMEOUT_MS = 3000;
    public static final int DEFAULT_REWIND_MS = 5000;
    public static final int DEFAULT_FAST_FORWARD_MS = 15000;
    private static final int PROGRESS_UPDATE_INTERVAL_MS = 200;
    /**
     * The seek bar counts in thousandths of the duration, so a progress of 500 is the middle of
     * the video.
     */
    private static final int SEEK_BAR_MAX = 1000;

    /**
     * Delayed hides and progress updates are posted here, so they run on the main thread; stop
     * clears everything posted to this handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ComponentListener componentListener = new ComponentListener();
    /**
     * A copy-on-write list lets a listener add or remove listeners during a callback without
     * breaking the loops in show and hide.
     */
    private final CopyOnWriteArrayList<VisibilityListener> visibilityListeners = new CopyOnWriteArrayList<>();

    private final View topBar;
    private final View fullScreenTopBar;
    private final View bottomBar;
    private final View fullScreenCenterButtons;
    private final View backButton;
    private final TextView titleView;
    private final View playButton;
    private final View pauseButton;
    private final TextView positionView;
    private final TextView durationView;
    private final SeekBar seekBar;
    private final View preButton;
    private final View nextButton;
    private final TextView speedButton;
    private final View downloadButton;
    private final View photoButton;
    private final View videoCutButton;
    private final View orientationButton;
    private final View fullScreenButton;

    private Player player;
    private PlaybackPreparer playbackPreparer;
    private ControlDispatcher controlDispatcher;
    private ProgressUpdateListener progressUpdateListener;
    private OnPhotoClickListener onPhotoClickListener;
    private OnVideoCutClickListener onVideoCutClickListener;
    private ScreenVideoPlayer2.OnPreNextClkListener onPreNextClkListener;
    private ScreenVideoPlayer2.OnDownloadClickListener onDownloadClickListener;
    private ScreenVideoPlayer2.ClickDottingListener dottingListener;

    private int showTimeoutMs = DEFAULT_SHOW_TIMEOUT_MS;
    private int rewindMs = DEFAULT_REWIND_MS;
    private int fastForwardMs = DEFAULT_FAST_FORWARD_MS;
    private int repeatToggleModes;
    private boolean showShuffleButton;
    private boolean showMultiWindowTimeBar;
    private boolean isFullScreen;
    private boolean againEnterInTwoSecondToFull;
    /**
     * While the user drags the seek bar, updateProgress leaves the bar and time texts alone so
     * they don't jump back under the finger.
     */
    private boolean scrubbing;
    /**
     * -1 means no gesture position is pending.
     */
    private int gesturePendingPosition = -1;

    private final Runnable updateProgressAction = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    private final Runnable hideAction = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public PlayerControlView(Context context) {
        this(context, null);
    }

    public PlayerControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout must contain every id looked up below, because listeners are set on these
        // views without null checks.
        LayoutInflater.from(context).inflate(R.layout.exo_player_control_view, this);
        topBar = findViewById(R.id.exo_top_bar);
        fullScreenTopBar = findViewById(R.id.exo_full_top_bar);
        bottomBar = findViewById(R.id.exo_bottom_bar);
        fullScreenCenterButtons = findViewById(R.id.exo_full_center_buttons);
        backButton = findViewById(R.id.exo_back);
        titleView = findViewById(R.id.exo_title);
        playButton = findViewById(R.id.exo_play);
        pauseButton = findViewById(R.id.exo_pause);
        positionView = findViewById(R.id.exo_position);
        durationView = findViewById(R.id.exo_duration);
        seekBar = findViewById(R.id.full_screen_news_video_player_seek);
        preButton = findViewById(R.id.exo_prev);
        nextButton = findViewById(R.id.exo_next);
        speedButton = findViewById(R.id.exo_speed);
        downloadButton = findViewById(R.id.full_screen_download);
        photoButton = findViewById(R.id.exo_photo);
        videoCutButton = findViewById(R.id.ivVideoCut);
        orientationButton = findViewById(R.id.exo_orientation);
        fullScreenButton = findViewById(R.id.exo_fullscreen);

        seekBar.setMax(SEEK_BAR_MAX);
        seekBar.setOnSeekBarChangeListener(componentListener);
        playButton.setOnClickListener(componentListener);
        pauseButton.setOnClickListener(componentListener);
        preButton.setOnClickListener(componentListener);
        nextButton.setOnClickListener(componentListener);
        downloadButton.setOnClickListener(componentListener);
        photoButton.setOnClickListener(componentListener);
        videoCutButton.setOnClickListener(componentListener);
        // Starts in the small-screen look, and with the play button shown because no player is set
        // yet.
        setFsSelected(false, false);
        updatePlayPauseButton();
    }

    public void setPlayer(Player player) {
        // The same player is ignored, so componentListener is never added twice to it.
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            // Detaches from the old player so its events stop reaching this view.
            this.player.removeListener(componentListener);
        }
        this.player = player;
        if (player != null) {
            player.addListener(componentListener);
        }
        // Refreshes the button and progress right away instead of waiting for the new player's
        // first event.
        updatePlayPauseButton();
        updateProgress();
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlaybackPreparer(PlaybackPreparer playbackPreparer) {
        this.playbackPreparer = playbackPreparer;
    }

    public void setControlDispatcher(ControlDispatcher controlDispatcher) {
        this.controlDispatcher = controlDispatcher;
    }

    public void setProgressUpdateListener(ProgressUpdateListener listener) {
        this.progressUpdateListener = listener;
    }

    public void addVisibilityListener(VisibilityListener listener) {
        visibilityListeners.add(listener);
    }

    public void removeVisibilityListener(VisibilityListener listener) {
        visibilityListeners.remove(listener);
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        this.onPhotoClickListener = listener;
    }

    public void setOnVideoCutClickListener(OnVideoCutClickListener listener) {
        this.onVideoCutClickListener = listener;
    }

    public void setRewindIncrementMs(int rewindMs) {
        this.rewindMs = rewindMs;
    }

    public void setFastForwardIncrementMs(int fastForwardMs) {
        this.fastForwardMs = fastForwardMs;
    }

    public void setRepeatToggleModes(int repeatToggleModes) {
        this.repeatToggleModes = repeatToggleModes;
    }

    public void setShowShuffleButton(boolean showShuffleButton) {
        this.showShuffleButton = showShuffleButton;
    }

    public void setShowMultiWindowTimeBar(boolean showMultiWindowTimeBar) {
        this.showMultiWindowTimeBar = showMultiWindowTimeBar;
    }

    public int getShowTimeoutMs() {
        return showTimeoutMs;
    }

    /**
     * The controls hide by themselves this long after they are shown; 0 or less keeps them shown.
     */
    public void setShowTimeoutMs(int showTimeoutMs) {
        this.showTimeoutMs = showTimeoutMs;
        // The timer restarts with the new timeout only while the controls are shown; hidden
        // controls use it on the next show.
        if (isVisible()) {
            hideAfterTimeout();
        }
    }

    public void show(boolean... isFullScreen) {
        // Listeners and the refresh run only when the controls go from hidden to shown, but the
        // hide timer restarts on every call, so repeated taps keep the controls up.
        if (!isVisible()) {
            setVisibility(VISIBLE);
            for (VisibilityListener listener : visibilityListeners) {
                listener.onVisibilityChange(getVisibility());
            }
            updatePlayPauseButton();
            updateProgress();
        }
        hideAfterTimeout();
    }

    public void hide(boolean... isFullScreen) {
        // Cancels a pending hide first, so a hide called directly does not also run again later
        // from the timer.
        handler.removeCallbacks(hideAction);
        if (isVisible()) {
            setVisibility(GONE);
            for (VisibilityListener listener : visibilityListeners) {
                listener.onVisibilityChange(getVisibility());
            }
        }
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    public void play() {
        if (player == null) {
            return;
        }
        // An idle player is prepared through the playbackPreparer; without one, only playWhenReady
        // is set below.
        if (player.getPlaybackState() == Player.STATE_IDLE) {
            if (playbackPreparer != null) {
                playbackPreparer.preparePlayback();
            }
        } else if (player.getPlaybackState() == Player.STATE_ENDED) {
            // An ended player is moved to the start of its current window, so play restarts the
            // video instead of staying at the end.
            player.seekTo(player.getCurrentWindowIndex(), 0);
        }
        player.setPlayWhenReady(true);
    }

    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    public void playOrPause() {
        // An ended player with playWhenReady still true counts as not playing, so this call
        // replays it rather than pausing it.
        if (player != null && player.getPlayWhenReady() && player.getPlaybackState() != Player.STATE_ENDED) {
            pause();
        } else {
            play();
        }
    }

    /**
     * Plays the video again from its start.
     */
    public void rePlay() {
        if (player == null) {
            return;
        }
        // Seeks to the start in any state, but unlike play it does not prepare an idle player.
        player.seekTo(player.getCurrentWindowIndex(), 0);
        player.setPlayWhenReady(true);
    }

    /**
     * Stops the position updates and the hide timer, when the player view is done.
     */
    public void stop() {
        // A null token removes every runnable and message posted to this handler; a later player
        // event, show or setPlayer starts the progress loop again.
        handler.removeCallbacksAndMessages(null);
    }

    public boolean dispatchMediaKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Returns true for the five handled keys on both down and up, so the caller treats the
        // whole key press as consumed.
        if (player == null || !isHandledMediaKey(keyCode)) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Seeking runs on every down event, including repeats, so holding the key keeps
            // seeking; play and pause act only on the first down of a press.
            if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                seekBy(fastForwardMs);
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
                seekBy(-rewindMs);
            } else if (event.getRepeatCount() == 0) {
                if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                    playOrPause();
                } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                    play();
                } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                    pause();
                }
            }
        }
        return true;
    }

    /**
     * Shows a position chosen by a drag gesture on the seek bar and time, before it is applied.
     */
    public void setGestureProgress(int positionMs) {
        if (player == null) {
            return;
        }
        // Only the position is replaced; the buffered mark and the duration come from the player.
        showPosition(positionMs, player.getBufferedPosition(), player.getDuration());
    }

    /**
     * While a gesture position is pending (not -1), the player's position updates do not move the
     * seek bar.
     */
    public void setGesturePendingPosition(int gesturePendingPosition) {
        this.gesturePendingPosition = gesturePendingPosition;
    }

    /**
     * Full screen shows the full-screen bars and buttons instead of the small ones.
     */
    public void setFsSelected(boolean isFullScreen, boolean forgotReplyed) {
        this.isFullScreen = isFullScreen;
        // The small and full-screen top bars are shown one at a time, and the full-screen button's
        // selected state marks the current mode.
        topBar.setVisibility(isFullScreen ? GONE : VISIBLE);
        fullScreenTopBar.setVisibility(isFullScreen ? VISIBLE : GONE);
        fullScreenCenterButtons.setVisibility(isFullScreen ? VISIBLE : GONE);
        fullScreenButton.setSelected(isFullScreen);
    }

    public void setFullScreenBottomLayoutVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the bar's space in the layout.
        bottomBar.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setExitFullScreenVisible(boolean visible) {
        fullScreenButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setAgainEnterInTwoSecond_toFull(boolean againEnterInTwoSecondToFull) {
        this.againEnterInTwoSecondToFull = againEnterInTwoSecondToFull;
    }

    public void setSpeedImageResource(float speed) {
        // Example: 1.5f shows as "1.5x" and 1.0f as "1.0x".
        speedButton.setText(speed + "x");
    }

    public void setOnSpeedClickListener(View.OnClickListener listener) {
        speedButton.setOnClickListener(listener);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setOnPreNextClickListener(ScreenVideoPlayer2.OnPreNextClkListener listener) {
        this.onPreNextClkListener = listener;
    }

    public void setOnOrientationClkListener(View.OnClickListener listener) {
        orientationButton.setOnClickListener(listener);
    }

    public void setOnFsClickListener(View.OnClickListener listener) {
        fullScreenButton.setOnClickListener(listener);
    }

    public void setOnBackClickListener(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    public void setOnDownloadClickListener(ScreenVideoPlayer2.OnDownloadClickListener listener) {
        this.onDownloadClickListener = listener;
    }

    /**
     * The download button back to its first look, clickable again.
     */
    public void setmDownBtnStateDefult() {
        downloadButton.setSelected(false);
        downloadButton.setEnabled(true);
    }

    public View getmDownBtn() {
        return downloadButton;
    }

    public View getPreImg() {
        return preButton;
    }

    public View getNextImg() {
        return nextButton;
    }

    public void setDottingListener(ScreenVideoPlayer2.ClickDottingListener dottingListener) {
        this.dottingListener = dottingListener;
    }

    public void showBack() {
        backButton.setVisibility(VISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the progress loop, and the hide timer below, after onDetachedFromWindow removed
        // their callbacks.
        updateProgress();
        if (isVisible()) {
            hideAfterTimeout();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the posted runnables so that neither runs while the view is detached.
        handler.removeCallbacks(updateProgressAction);
        handler.removeCallbacks(hideAction);
    }

    private void hideAfterTimeout() {
        handler.removeCallbacks(hideAction);
        // A timeout of 0 or less posts no hide, so the controls stay until hide is called.
        if (showTimeoutMs > 0) {
            handler.postDelayed(hideAction, showTimeoutMs);
        }
    }

    private void seekBy(long offsetMs) {
        // Example: at 10 s of a 20 s video, +15 s is clamped to 20 s; at 3 s, -5 s is clamped to
        // 0. With an unknown duration only the lower bound applies.
        long position = player.getCurrentPosition() + offsetMs;
        long duration = player.getDuration();
        if (duration != C.TIME_UNSET) {
            position = Math.min(position, duration);
        }
        player.seekTo(Math.max(position, 0));
    }

    private static boolean isHandledMediaKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
                || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
                || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE;
    }

    private void updatePlayPauseButton() {
        // Buffering with playWhenReady set counts as playing, so the pause button shows while the
        // video loads.
        boolean playing = player != null && player.getPlayWhenReady()
                && player.getPlaybackState() != Player.STATE_ENDED && player.getPlaybackState() != Player.STATE_IDLE;
        playButton.setVisibility(playing ? GONE : VISIBLE);
        pauseButton.setVisibility(playing ? VISIBLE : GONE);
    }

    private void updateProgress() {
        // Removing the pending update first leaves at most one update scheduled, however often
        // this runs.
        handler.removeCallbacks(updateProgressAction);
        if (player == null) {
            return;
        }
        long position = player.getCurrentPosition();
        long bufferedPosition = player.getBufferedPosition();
        long duration = player.getDuration();
        // While dragging or while a gesture position is pending, the bar and texts stay as they
        // are, but the listener is still told and the loop keeps running.
        if (!scrubbing && gesturePendingPosition == -1) {
            showPosition(position, bufferedPosition, duration);
        }
        if (progressUpdateListener != null && duration != C.TIME_UNSET) {
            progressUpdateListener.onProgressUpdate(position, bufferedPosition);
        }
        // The loop continues only while the player is playing; once paused or buffering it stops
        // until a player event calls updateProgress again.
        if (player.isPlaying()) {
            handler.postDelayed(updateProgressAction, PROGRESS_UPDATE_INTERVAL_MS);
        }
    }

    private void showPosition(long position, long bufferedPosition, long duration) {
        // An unknown or zero duration shows an empty bar and a zero duration, and returns before
        // the divisions below.
        if (duration == C.TIME_UNSET || duration <= 0) {
            seekBar.setProgress(0);
            seekBar.setSecondaryProgress(0);
            positionView.setText(TimeUtils.transforSecond((int) Math.max(position, 0)));
            durationView.setText(TimeUtils.transforSecond(0));
            return;
        }
        // The math is in long, so it cannot overflow int. Example: 30000 ms of 120000 ms gives
        // 30000*1000/120000 = 250.
        seekBar.setProgress((int) (position * SEEK_BAR_MAX / duration));
        seekBar.setSecondaryProgress((int) (bufferedPosition * SEEK_BAR_MAX / duration));
        positionView.setText(TimeUtils.transforSecond((int) position));
        durationView.setText(TimeUtils.transforSecond((int) duration));
    }

    private void dotting(String action) {
        if (dottingListener != null) {
            // Each click handled here reports its action name to the dotting listener, if one is
            // set.
            dottingListener.onEvent("sdj_newsdetail_player", "click", "videoplayer", action, "");
        }
    }

    private final class ComponentListener implements Player.EventListener, OnClickListener, SeekBar.OnSeekBarChangeListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updatePlayPauseButton();
            updateProgress();
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            updateProgress();
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            updateProgress();
        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            updateProgress();
        }

        @Override
        public void onClick(View view) {
            if (view == playButton) {
                play();
                dotting("play");
            } else if (view == pauseButton) {
                pause();
                dotting("pause");
            } else if (view == preButton) {
                if (onPreNextClkListener != null) {
                    onPreNextClkListener.onPreBtnClick();
                }
            } else if (view == nextButton) {
                if (onPreNextClkListener != null) {
                    onPreNextClkListener.onNextBtnClick();
                }
            } else if (view == downloadButton) {
                if (onDownloadClickListener != null) {
                    onDownloadClickListener.onDownloadClick(view);
                }
            } else if (view == photoButton) {
                if (onPhotoClickListener != null) {
                    onPhotoClickListener.onPhotoClickListener(view);
                }
            } else if (view == videoCutButton) {
                if (onVideoCutClickListener != null) {
                    onVideoCutClickListener.onVideoCutClickListener(view);
                }
            }
            // Any click on these buttons restarts the hide timer, even when no listener handles
            // the click.
            hideAfterTimeout();
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // Only the time text follows a user drag; the player seeks only when the finger lifts.
            if (fromUser && player != null && player.getDuration() != C.TIME_UNSET) {
                // Example: with a 120000 ms duration, progress 250 shows 120000*250/1000 = 30000
                // ms.
                positionView.setText(TimeUtils.transforSecond((int) (player.getDuration() * progress / SEEK_BAR_MAX)));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            scrubbing = true;
            // Cancels the hide so the controls stay up for the whole drag.
            handler.removeCallbacks(hideAction);
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            scrubbing = false;
            if (player != null && player.getDuration() != C.TIME_UNSET) {
                // With an unknown duration no seek happens, and the next updateProgress moves the
                // bar back to the player's position.
                player.seekTo(player.getDuration() * bar.getProgress() / SEEK_BAR_MAX);
            }
            // After the drag, the controls hide again after the usual timeout.
            hideAfterTimeout();
        }
    }
}
