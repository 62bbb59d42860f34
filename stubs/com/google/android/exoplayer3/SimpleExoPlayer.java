// Stand-in for the renamed player library (ExoPlayer 2.11 API, package com.google.android.exoplayer3), which no registry serves.
// It plays through android.media.MediaPlayer (one per source played together: video, separate audio) and reads
// TTML subtitle sources itself, keeping the player's state and reporting it to the listeners as the library does.
package com.google.android.exoplayer3;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.google.android.exoplayer3.composite.encoder.ComposeAudioProcessListerer;
import com.google.android.exoplayer3.source.BaseMediaSource;
import com.google.android.exoplayer3.source.MediaSource;
import com.google.android.exoplayer3.source.TrackGroupArray;
import com.google.android.exoplayer3.text.Cue;
import com.google.android.exoplayer3.text.TextOutput;
import com.google.android.exoplayer3.text.ttml.TtmlDecoder;
import com.google.android.exoplayer3.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer3.trackselection.TrackSelection;
import com.google.android.exoplayer3.trackselection.TrackSelectionArray;
import com.google.android.exoplayer3.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer3.util.Log;
import com.google.android.exoplayer3.util.MimeTypes;
import com.google.android.exoplayer3.video.VideoDecoderOutputBufferRenderer;
import com.google.android.exoplayer3.video.VideoListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Runs each window of a BaseMediaSource on its own set of MediaPlayers. The first of these
 * supplies duration, position, completion, seek completion and video size, while a generation
 * counter makes most callbacks from players already released do nothing. Unlike the library there
 * is no renderer pipeline, load control or track selection, so buffering, tracks and formats come
 * only from what MediaPlayer reports.
 */
public class SimpleExoPlayer implements Player, Player.AudioComponent, Player.VideoComponent, Player.TextComponent {
    private static final String TAG = "SimpleExoPlayer";
    private static final int[] RENDERER_TYPES = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT};
    private static final long TEXT_UPDATE_INTERVAL_MS = 100;

    public static final class Builder {
        private final Context context;
        private final LoadControl loadControl;
        private DefaultBandwidthMeter bandwidthMeter;
        private DefaultTrackSelector trackSelector;

        public Builder(Context context) {
            this(context, new LittleLoadControl());
        }

        public Builder(Context context, LoadControl loadControl) {
            this.context = context;
            this.loadControl = loadControl;
        }

        public Builder setBandwidthMeter(DefaultBandwidthMeter bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
            return this;
        }

        public Builder setTrackSelector(DefaultTrackSelector trackSelector) {
            this.trackSelector = trackSelector;
            return this;
        }

        /**
         * Only the context and the looper reach the player: the load control, bandwidth meter and
         * track selector are stored but never passed on, while the library's builder wires them
         * into the player.
         */
        public SimpleExoPlayer build() {
            Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
            return new SimpleExoPlayer(context, looper);
        }
    }

    private final Context context;
    private final Looper looper;
    private final Handler handler;
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<VideoListener> videoListeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<TextOutput> textOutputs = new CopyOnWriteArraySet<>();
    /** The players of the current window; the first one shows the video. */
    private final List<MediaPlayer> mediaPlayers = new ArrayList<>();

    private BaseMediaSource mediaSource;
    private int windowIndex;
    private int generation;
    private int preparedCount;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private boolean isPlaying;
    private boolean isLoading;
    private int repeatMode = REPEAT_MODE_OFF;
    private PlaybackParameters playbackParameters = PlaybackParameters.DEFAULT;
    private float volume = 1f;
    private long pendingPositionMs;
    /** The position a seek goes to, reported until the MediaPlayer has done it (C.TIME_UNSET: none). */
    private long seekingToMs = C.TIME_UNSET;
    private boolean localSource;
    private int bufferedPercent;
    private Format videoFormat;
    private Format audioFormat;
    private Format textFormat;
    private TrackGroupArray trackGroups = TrackGroupArray.EMPTY;
    private TrackSelectionArray trackSelections = new TrackSelectionArray(null, null, null);
    private List<TtmlDecoder.TimedText> timedTexts = Collections.emptyList();
    private List<Cue> currentCues = Collections.emptyList();

    private Surface surface;
    private boolean ownsSurface;
    private TextureView textureView;
    private SurfaceHolder surfaceHolder;
    private boolean renderedFirstFrame;
    private VideoDecoderOutputBufferRenderer videoDecoderOutputBufferRenderer;
    private ComposeAudioProcessListerer composeAudioProcessListener;

    /**
     * Cues are found by polling the position every 100 ms while playing, plus on seeks and
     * preparation, so a cue can change up to 100 ms late; the library's text renderer delivers
     * cues in step with playback.
     */
    private final Runnable textUpdater = new Runnable() {
        @Override
        public void run() {
            updateCues();
            if (isPlaying && !timedTexts.isEmpty()) {
                handler.postDelayed(this, TEXT_UPDATE_INTERVAL_MS);
            }
        }
    };

    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            setSurfaceInternal(new Surface(surfaceTexture), true);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            setSurfaceInternal(null, false);
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    };

    private final SurfaceHolder.Callback surfaceHolderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            setSurfaceInternal(holder.getSurface(), false);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            setSurfaceInternal(null, false);
        }
    };

    protected SimpleExoPlayer(Context context, Looper looper) {
        this.context = context;
        this.looper = looper;
        this.handler = new Handler(looper);
    }

    // Player

    @Override
    public Looper getApplicationLooper() {
        return looper;
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public VideoComponent getVideoComponent() {
        return this;
    }

    @Override
    public AudioComponent getAudioComponent() {
        return this;
    }

    @Override
    public TextComponent getTextComponent() {
        return this;
    }

    public void prepare(MediaSource mediaSource) {
        // Any source other than a BaseMediaSource fails this cast with ClassCastException, whereas
        // the library accepts every MediaSource; the timeline is reported here synchronously, not
        // once the source has loaded as in the library.
        this.mediaSource = (BaseMediaSource) mediaSource;
        openWindow(0, 0);
        Timeline timeline = new Timeline(windows().size());
        for (EventListener listener : listeners) {
            listener.onTimelineChanged(timeline, TIMELINE_CHANGE_REASON_PREPARED);
        }
    }

    /** Prepares the source again after an error or stop, at the position it had. */
    public void retry() {
        if (mediaSource != null && playbackState == STATE_IDLE) {
            openWindow(windowIndex, pendingPositionMs);
        }
    }

    /** The source given to the last prepare, or null. */
    public MediaSource getMediaSource() {
        return mediaSource;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (playbackState == STATE_READY) {
            if (playWhenReady) {
                startPlayers();
            } else {
                pausePlayers();
            }
        }
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
        updateIsPlaying();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public boolean isPlaying() {
        return playbackState == STATE_READY && playWhenReady;
    }

    @Override
    public boolean isPlayingAd() {
        return false;
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        if (this.repeatMode == repeatMode) {
            return;
        }
        this.repeatMode = repeatMode;
        for (EventListener listener : listeners) {
            listener.onRepeatModeChanged(repeatMode);
        }
    }

    @Override
    public int getRepeatMode() {
        return repeatMode;
    }

    @Override
    public void seekTo(long positionMs) {
        positionMs = Math.max(positionMs, 0);
        long duration = getDuration();
        if (duration != C.TIME_UNSET && positionMs > duration) {
            positionMs = duration;
        }
        if (!isPrepared()) {
            pendingPositionMs = positionMs;
        } else {
            seekingToMs = positionMs;
            for (MediaPlayer mediaPlayer : mediaPlayers) {
                mediaPlayer.seekTo((int) positionMs);
            }
            if (playbackState == STATE_ENDED) {
                setPlaybackState(STATE_READY);
                if (playWhenReady) {
                    startPlayers();
                }
                updateIsPlaying();
            }
        }
        for (EventListener listener : listeners) {
            listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
        }
        updateCues();
    }

    public void seekTo(int windowIndex, long positionMs) {
        if (windowIndex == this.windowIndex && !mediaPlayers.isEmpty()) {
            seekTo(positionMs);
            return;
        }
        // An index past the last window is opened and ends in STATE_ENDED here, where the library
        // throws IllegalSeekPositionException.
        openWindow(windowIndex, Math.max(positionMs, 0));
        for (EventListener listener : listeners) {
            listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
        }
    }

    @Override
    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        if (playbackParameters == null) {
            playbackParameters = PlaybackParameters.DEFAULT;
        }
        this.playbackParameters = playbackParameters;
        if (isPlaying) {
            applySpeed();
        }
        for (EventListener listener : listeners) {
            listener.onPlaybackParametersChanged(playbackParameters);
        }
    }

    @Override
    public PlaybackParameters getPlaybackParameters() {
        return playbackParameters;
    }

    @Override
    public void stop() {
        pendingPositionMs = getCurrentPosition();
        releasePlayers();
        setLoading(false);
        setPlaybackState(STATE_IDLE);
        updateIsPlaying();
    }

    @Override
    public void release() {
        releasePlayers();
        handler.removeCallbacksAndMessages(null);
        if (textureView != null && textureView.getSurfaceTextureListener() == surfaceTextureListener) {
            textureView.setSurfaceTextureListener(null);
        }
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceHolderCallback);
        }
        setSurfaceInternal(null, false);
        playbackState = STATE_IDLE;
        isPlaying = false;
        listeners.clear();
        videoListeners.clear();
        textOutputs.clear();
    }

    @Override
    public long getDuration() {
        if (!isPrepared()) {
            return C.TIME_UNSET;
        }
        int duration = mediaPlayers.get(0).getDuration();
        return duration < 0 ? C.TIME_UNSET : duration;
    }

    @Override
    public long getCurrentPosition() {
        if (!isPrepared()) {
            return pendingPositionMs;
        }
        if (playbackState == STATE_ENDED) {
            return Math.max(getDuration(), 0);
        }
        if (seekingToMs != C.TIME_UNSET) {
            return seekingToMs;
        }
        try {
            return mediaPlayers.get(0).getCurrentPosition();
        } catch (IllegalStateException e) {
            return pendingPositionMs;
        }
    }

    @Override
    public long getBufferedPosition() {
        long duration = getDuration();
        if (duration == C.TIME_UNSET) {
            return getCurrentPosition();
        }
        // Remote sources estimate the buffer from MediaPlayer's percentage: a 200000 ms duration
        // with 25 percent buffered gives 50000, or the current position if that is further; local
        // sources count as fully buffered.
        return localSource ? duration : Math.max(getCurrentPosition(), duration * bufferedPercent / 100);
    }

    @Override
    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    @Override
    public TrackGroupArray getCurrentTrackGroups() {
        return trackGroups;
    }

    @Override
    public TrackSelectionArray getCurrentTrackSelections() {
        return trackSelections;
    }

    @Override
    public int getRendererType(int index) {
        // Three renderers are reported, video, audio and text, so an index of 3 or more throws
        // ArrayIndexOutOfBoundsException; the library's default factory also builds metadata and
        // camera-motion renderers.
        return RENDERER_TYPES[index];
    }

    /** The format of the video being played, or null if there is none. */
    public Format getVideoFormat() {
        return videoFormat;
    }

    /**
     * The format of the audio being played. MediaPlayer tells nothing of its audio track (and hands
     * no decoded audio out), so there is none to report.
     */
    public Format getAudioFormat() {
        return audioFormat;
    }

    // AudioComponent

    @Override
    public void setVolume(float audioVolume) {
        volume = audioVolume;
        for (MediaPlayer mediaPlayer : mediaPlayers) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public float getVolume() {
        return volume;
    }

    /**
     * MediaPlayer sends its decoded audio straight to the output and hands no buffers out, so the
     * listener is kept but never called.
     */
    @Override
    public void setComposeAudioProcessorListener(ComposeAudioProcessListerer listener) {
        composeAudioProcessListener = listener;
    }

    // VideoComponent

    @Override
    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    @Override
    public void removeVideoListener(VideoListener listener) {
        videoListeners.remove(listener);
    }

    @Override
    public void setVideoSurface(Surface surface) {
        clearVideoViews();
        setSurfaceInternal(surface, false);
    }

    @Override
    public void clearVideoSurface(Surface surface) {
        if (surface != null && surface == this.surface) {
            setSurfaceInternal(null, false);
        }
    }

    @Override
    public void setVideoTextureView(TextureView textureView) {
        clearVideoViews();
        this.textureView = textureView;
        if (textureView == null) {
            setSurfaceInternal(null, false);
            return;
        }
        textureView.setSurfaceTextureListener(surfaceTextureListener);
        SurfaceTexture surfaceTexture = textureView.isAvailable() ? textureView.getSurfaceTexture() : null;
        setSurfaceInternal(surfaceTexture == null ? null : new Surface(surfaceTexture), true);
    }

    @Override
    public void clearVideoTextureView(TextureView textureView) {
        if (textureView != null && textureView == this.textureView) {
            setVideoTextureView(null);
        }
    }

    /** The texture view the video is drawn into, or null. */
    public TextureView getTextureView() {
        return textureView;
    }

    @Override
    public void setVideoSurfaceView(SurfaceView surfaceView) {
        clearVideoViews();
        if (surfaceView == null) {
            setSurfaceInternal(null, false);
            return;
        }
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(surfaceHolderCallback);
        Surface holderSurface = surfaceHolder.getSurface();
        setSurfaceInternal(holderSurface != null && holderSurface.isValid() ? holderSurface : null, false);
    }

    @Override
    public void clearVideoSurfaceView(SurfaceView surfaceView) {
        if (surfaceView != null && surfaceView.getHolder() == surfaceHolder) {
            clearVideoViews();
            setSurfaceInternal(null, false);
        }
    }

    /** MediaPlayer decodes into a surface only; the renderer is kept for the caller. */
    @Override
    public void setVideoDecoderOutputBufferRenderer(VideoDecoderOutputBufferRenderer renderer) {
        videoDecoderOutputBufferRenderer = renderer;
    }

    // TextComponent

    @Override
    public void addTextOutput(TextOutput listener) {
        textOutputs.add(listener);
    }

    @Override
    public void removeTextOutput(TextOutput listener) {
        textOutputs.remove(listener);
    }

    // Internals

    private List<List<BaseMediaSource>> windows() {
        List<List<BaseMediaSource>> windows = new ArrayList<>();
        if (mediaSource != null) {
            mediaSource.collectWindows(windows);
        }
        return windows;
    }

    private boolean isPrepared() {
        return !mediaPlayers.isEmpty() && preparedCount == mediaPlayers.size();
    }

    private void openWindow(int index, long positionMs) {
        releasePlayers();
        final int currentGeneration = ++generation;
        List<List<BaseMediaSource>> windows = windows();
        windowIndex = index;
        pendingPositionMs = positionMs;
        if (index >= windows.size()) {
            setPlaybackState(STATE_ENDED);
            updateIsPlaying();
            return;
        }
        setLoading(true);
        setPlaybackState(STATE_BUFFERING);
        updateIsPlaying();
        localSource = true;
        // Each layer that is not text gets its own MediaPlayer, and these are only started, paused
        // and seeked together, never kept on one clock as the library keeps merged sources.
        for (BaseMediaSource layer : windows.get(index)) {
            if (layer.getTextFormat() != null) {
                loadText(layer);
            } else {
                openMediaPlayer(layer.uri, currentGeneration);
            }
        }
        if (mediaPlayers.isEmpty()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (currentGeneration == generation) {
                        onError(new ExoPlaybackException(ExoPlaybackException.TYPE_SOURCE, "No playable media in the source", null));
                    }
                }
            });
        }
    }

    private void openMediaPlayer(Uri uri, final int currentGeneration) {
        final MediaPlayer mediaPlayer = new MediaPlayer();
        final boolean main = mediaPlayers.isEmpty();
        mediaPlayers.add(mediaPlayer);
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            localSource = false;
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (currentGeneration == generation) {
                    onPlayerPrepared();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (currentGeneration == generation) {
                    // Errors here are only ever TYPE_SOURCE or TYPE_UNEXPECTED; nothing produces
                    // the TYPE_RENDERER errors the library raises for decoder failures.
                    int type = what == MediaPlayer.MEDIA_ERROR_SERVER_DIED
                            ? ExoPlaybackException.TYPE_UNEXPECTED : ExoPlaybackException.TYPE_SOURCE;
                    SimpleExoPlayer.this.onError(new ExoPlaybackException(type, "MediaPlayer error " + what + ", " + extra, null));
                }
                return true;
            }
        });
        // Completion, seek completion, buffering and video size come from the first MediaPlayer
        // alone, so a separate audio player may still be playing or seeking when they are
        // reported.
        if (main) {
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (currentGeneration == generation) {
                        onPlaybackCompleted();
                    }
                }
            });
            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    if (currentGeneration == generation) {
                        seekingToMs = C.TIME_UNSET;
                        for (EventListener listener : listeners) {
                            listener.onSeekProcessed();
                        }
                        updateCues();
                    }
                }
            });
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    if (currentGeneration == generation) {
                        onPlayerInfo(what);
                    }
                    return false;
                }
            });
            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    if (currentGeneration == generation && width > 0 && height > 0) {
                        setVideoSize(width, height);
                    }
                }
            });
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    bufferedPercent = percent;
                }
            });
        }
        try {
            mediaPlayer.setDataSource(context, uri);
            if (main && surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.setVolume(volume, volume);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            final ExoPlaybackException error = new ExoPlaybackException(ExoPlaybackException.TYPE_SOURCE, e.getMessage(), e);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (currentGeneration == generation) {
                        onError(error);
                    }
                }
            });
        }
    }

    private void loadText(BaseMediaSource textSource) {
        textFormat = textSource.getTextFormat();
        // Only TTML subtitles are read; other text formats the library decodes, such as WebVTT or
        // SubRip, are logged and give no cues.
        if (!MimeTypes.APPLICATION_TTML.equals(textFormat.sampleMimeType)) {
            Log.e(TAG, "Unsupported text format " + textFormat.sampleMimeType);
            return;
        }
        final int currentGeneration = generation;
        final BaseMediaSource source = textSource;
        Runnable load = new Runnable() {
            @Override
            public void run() {
                List<TtmlDecoder.TimedText> texts;
                try (InputStream inputStream = source.dataSourceFactory.createDataSource().open(source.uri)) {
                    texts = TtmlDecoder.decode(inputStream);
                } catch (Exception e) {
                    Log.e(TAG, "Cannot read subtitles " + source.uri + ": " + e);
                    texts = Collections.emptyList();
                }
                final List<TtmlDecoder.TimedText> loaded = texts;
                Runnable deliver = new Runnable() {
                    @Override
                    public void run() {
                        if (currentGeneration == generation) {
                            timedTexts = loaded;
                            textUpdater.run();
                        }
                    }
                };
                if (Looper.myLooper() == looper) {
                    deliver.run();
                } else {
                    handler.post(deliver);
                }
            }
        };
        // Subtitles not fetched over HTTP are read and decoded on the calling thread, blocking it,
        // whereas the library loads them on a background loader thread.
        String scheme = source.uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            new Thread(load, "SubtitleLoader").start();
        } else {
            load.run();
        }
    }

    private void onPlayerPrepared() {
        preparedCount++;
        if (!isPrepared()) {
            return;
        }
        MediaPlayer main = mediaPlayers.get(0);
        if (pendingPositionMs > 0) {
            for (MediaPlayer mediaPlayer : mediaPlayers) {
                mediaPlayer.seekTo((int) pendingPositionMs);
            }
        }
        if (main.getVideoWidth() > 0 && main.getVideoHeight() > 0) {
            setVideoSize(main.getVideoWidth(), main.getVideoHeight());
        } else {
            updateTracks();
        }
        setLoading(false);
        setPlaybackState(STATE_READY);
        if (playWhenReady) {
            startPlayers();
        }
        updateIsPlaying();
        updateCues();
    }

    private void setVideoSize(int width, int height) {
        // The video format carries only width and height, so the track list shows no MIME type,
        // bitrate or frame rate, unlike the library's formats read from the stream.
        videoFormat = new Format(null, null, 0, null, Format.NO_VALUE, width, height, Format.NO_VALUE, 0,
                Format.NO_VALUE, Format.NO_VALUE);
        updateTracks();
        for (VideoListener listener : videoListeners) {
            // Unapplied rotation 0 and pixel ratio 1 are passed for every video; the library
            // passes the format's own values.
            listener.onVideoSizeChanged(width, height, 0, 1f);
        }
    }

    private void updateTracks() {
        List<Format> formats = new ArrayList<>();
        if (videoFormat != null) {
            formats.add(videoFormat);
        }
        if (audioFormat != null) {
            formats.add(audioFormat);
        }
        if (!timedTexts.isEmpty() || textFormat != null) {
            formats.add(textFormat);
        }
        trackGroups = new TrackGroupArray(formats.toArray(new Format[0]));
        trackSelections = new TrackSelectionArray(selection(videoFormat), selection(audioFormat), selection(textFormat));
        for (EventListener listener : listeners) {
            listener.onTracksChanged(trackGroups, trackSelections);
        }
    }

    private static TrackSelection selection(final Format format) {
        if (format == null) {
            return null;
        }
        return new TrackSelection() {
            @Override
            public Format getSelectedFormat() {
                return format;
            }
        };
    }

    private void onPlayerInfo(int what) {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            if (!renderedFirstFrame) {
                renderedFirstFrame = true;
                for (VideoListener listener : videoListeners) {
                    listener.onRenderedFirstFrame();
                }
            }
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && playbackState == STATE_READY) {
            setLoading(true);
            setPlaybackState(STATE_BUFFERING);
            updateIsPlaying();
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && playbackState == STATE_BUFFERING && isPrepared()) {
            setLoading(false);
            setPlaybackState(STATE_READY);
            updateIsPlaying();
        }
    }

    private void onPlaybackCompleted() {
        int windowCount = windows().size();
        boolean looping = mediaSource != null && mediaSource.isLooping();
        if (repeatMode == REPEAT_MODE_ONE || (windowCount == 1 && (looping || repeatMode == REPEAT_MODE_ALL))) {
            for (MediaPlayer mediaPlayer : mediaPlayers) {
                mediaPlayer.seekTo(0);
            }
            startPlayers();
        } else if (windowIndex + 1 < windowCount) {
            openWindow(windowIndex + 1, 0);
        } else if (looping || repeatMode == REPEAT_MODE_ALL) {
            openWindow(0, 0);
        } else {
            isPlaying = false;
            setPlaybackState(STATE_ENDED);
            for (EventListener listener : listeners) {
                listener.onIsPlayingChanged(false);
            }
            return;
        }
        for (EventListener listener : listeners) {
            listener.onPositionDiscontinuity(DISCONTINUITY_REASON_PERIOD_TRANSITION);
        }
    }

    private void onError(ExoPlaybackException error) {
        pendingPositionMs = getCurrentPosition();
        releasePlayers();
        setLoading(false);
        for (EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
        setPlaybackState(STATE_IDLE);
        updateIsPlaying();
    }

    private void startPlayers() {
        applySpeed();
        for (MediaPlayer mediaPlayer : mediaPlayers) {
            try {
                mediaPlayer.start();
            } catch (IllegalStateException e) {
                Log.e(TAG, "start: " + e);
            }
        }
    }

    private void pausePlayers() {
        for (MediaPlayer mediaPlayer : mediaPlayers) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            } catch (IllegalStateException e) {
                Log.e(TAG, "pause: " + e);
            }
        }
    }

    /** A speed set on a paused MediaPlayer starts it, so the speed is applied when playing. */
    private void applySpeed() {
        for (MediaPlayer mediaPlayer : mediaPlayers) {
            try {
                mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(playbackParameters.speed));
            } catch (RuntimeException e) {
                Log.e(TAG, "setPlaybackParams: " + e);
            }
        }
    }

    private void releasePlayers() {
        generation++;
        seekingToMs = C.TIME_UNSET;
        for (MediaPlayer mediaPlayer : mediaPlayers) {
            mediaPlayer.release();
        }
        mediaPlayers.clear();
        preparedCount = 0;
        bufferedPercent = 0;
        renderedFirstFrame = false;
        videoFormat = null;
        audioFormat = null;
        textFormat = null;
        timedTexts = Collections.emptyList();
        handler.removeCallbacks(textUpdater);
        if (!currentCues.isEmpty()) {
            currentCues = Collections.emptyList();
            for (TextOutput output : textOutputs) {
                output.onCues(currentCues);
            }
        }
        if (!trackGroups.isEmpty()) {
            trackGroups = TrackGroupArray.EMPTY;
            trackSelections = new TrackSelectionArray(null, null, null);
            for (EventListener listener : listeners) {
                listener.onTracksChanged(trackGroups, trackSelections);
            }
        }
    }

    private void setPlaybackState(int state) {
        if (playbackState == state) {
            return;
        }
        playbackState = state;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private void setLoading(boolean loading) {
        if (isLoading == loading) {
            return;
        }
        isLoading = loading;
        for (EventListener listener : listeners) {
            listener.onLoadingChanged(loading);
        }
    }

    private void updateIsPlaying() {
        boolean playing = isPlaying();
        if (playing == isPlaying) {
            return;
        }
        isPlaying = playing;
        for (EventListener listener : listeners) {
            listener.onIsPlayingChanged(playing);
        }
        handler.removeCallbacks(textUpdater);
        if (playing) {
            textUpdater.run();
        }
    }

    private void updateCues() {
        long position = getCurrentPosition();
        List<Cue> cues = new ArrayList<>();
        for (TtmlDecoder.TimedText timedText : timedTexts) {
            if (timedText.startMs <= position && position < timedText.endMs) {
                cues.add(new Cue(timedText.text));
            }
        }
        if (sameTexts(cues, currentCues)) {
            return;
        }
        currentCues = cues;
        for (TextOutput output : textOutputs) {
            output.onCues(cues);
        }
    }

    private static boolean sameTexts(List<Cue> a, List<Cue> b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (!a.get(i).text.toString().equals(b.get(i).text.toString())) {
                return false;
            }
        }
        return true;
    }

    private void clearVideoViews() {
        if (textureView != null) {
            if (textureView.getSurfaceTextureListener() == surfaceTextureListener) {
                textureView.setSurfaceTextureListener(null);
            }
            textureView = null;
        }
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceHolderCallback);
            surfaceHolder = null;
        }
    }

    private void setSurfaceInternal(Surface surface, boolean ownsSurface) {
        if (this.surface != null && this.surface != surface && this.ownsSurface) {
            this.surface.release();
        }
        this.surface = surface;
        this.ownsSurface = ownsSurface;
        if (!mediaPlayers.isEmpty()) {
            try {
                mediaPlayers.get(0).setSurface(surface);
            } catch (IllegalStateException e) {
                Log.e(TAG, "setSurface: " + e);
            }
        }
    }
}
