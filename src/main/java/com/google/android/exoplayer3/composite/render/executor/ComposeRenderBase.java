package com.google.android.exoplayer3.composite.render.executor;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer3.SimpleExoPlayer;
import com.google.android.exoplayer3.composite.WorkMode;
import com.google.android.exoplayer3.composite.encoder.ComposeCallback;
import com.google.android.exoplayer3.composite.encoder.ComposeVideoProcessor;
import com.google.android.exoplayer3.composite.encoder.ComposeVideoProcessorListener;
import com.google.android.exoplayer3.composite.encoder.EncoderConfig;

/**
 * Exports the part of the video between two positions: the player plays that part while the
 * processor's frames (and the player's audio) go to an encoder made by the subclass.
 */
public abstract class ComposeRenderBase implements ComposeVideoProcessorListener {

    protected Context mContext;
    protected SimpleExoPlayer mPlayer;
    protected ComposeVideoProcessor mComposeVideoProcessor;
    protected EncoderConfig mConfig = new EncoderConfig();
    protected String mOutputMediaFile;
    protected long mComposeStartTime;
    protected long mComposeEndTime;
    protected long mFirstVideoFrameTimestampUs = -1;
    protected ComposeCallback mCallback;
    protected volatile boolean mComposing;
    protected boolean mCancel;
    private Handler mMainHandler;

    /**
     * @param startMs the first position to export
     * @param endMs   the position the export ends at
     */
    public void init(ComposeVideoProcessor composeVideoProcessor, SimpleExoPlayer player, long startMs, long endMs,
                     Handler mainHandler, Context context) {
        mComposeVideoProcessor = composeVideoProcessor;
        mPlayer = player;
        // Both are milliseconds; ctrlPlayer seeks to the start with seekTo, which takes
        // milliseconds.
        mComposeStartTime = startMs;
        mComposeEndTime = endMs;
        mMainHandler = mainHandler;
        mContext = context;
    }

    public void setCallback(ComposeCallback callback) {
        mCallback = callback;
    }

    /**
     * Starts the export into outputPath. The processor is switched to compose mode, where it hands
     * its frames to the encoder.
     */
    public void startCompose(String outputPath) {
        mOutputMediaFile = outputPath;
        // Cleared so that a cancel of the previous export is not reported for this one.
        mCancel = false;
        // Set up before notifyStartCompose, since the subclass may start the player there.
        mComposeVideoProcessor.setMode(WorkMode.COMPOSE);
        doBindAudioProcessorListener(true);
        notifyStartCompose();
    }

    public boolean isComposing() {
        return mComposing;
    }

    public void release() {
        // GifComposeRender ends a running export before calling this; here the audio is unbound
        // and the flag is cleared regardless.
        doBindAudioProcessorListener(false);
        mComposing = false;
    }

    /**
     * Plays or pauses the player, from the export's start if asked. Encoder threads call this, so
     * it goes through the main thread.
     */
    protected void ctrlPlayer(final boolean play, final boolean seekToStart) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Does nothing when init was never called.
                if (mPlayer == null) {
                    return;
                }
                if (seekToStart) {
                    // Seeking before play makes playback begin at the export's start.
                    mPlayer.seekTo(mComposeStartTime);
                }
                mPlayer.setPlayWhenReady(play);
            }
        });
    }

    protected abstract void notifyStartCompose();

    protected abstract void notifyStopCompose();

    protected abstract void doBindAudioProcessorListener(boolean bind);
}
