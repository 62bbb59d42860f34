package com.google.android.exoplayer3.composite.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * An MP4 muxer shared by the video and audio encoders: it starts when the expected number of
 * tracks is added, and stops when every added track has released it.
 */
public class AndroidMuxer {
    private static final String TAG = "AndroidMuxer";

    private final MediaMuxer muxer;
    /**
     * Defaults to one track. When both video and audio are encoded, set it to 2 before any
     * addTrack, or the muxer starts after the first track.
     */
    private int expectedNumTracks = 1;
    private int numTracks;
    private int numReleases;
    private boolean started;
    private boolean released;

    public AndroidMuxer(String outputPath) {
        try {
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            throw new RuntimeException("Cannot create muxer for " + outputPath, e);
        }
    }

    public void setExpectedNumTracks(int expectedNumTracks) {
        this.expectedNumTracks = expectedNumTracks;
    }

    public synchronized int addTrack(MediaFormat format) {
        if (started) {
            throw new IllegalStateException("Muxer already started");
        }
        int trackIndex = muxer.addTrack(format);
        numTracks++;
        // MediaMuxer takes no tracks after start, so start waits until the last expected track has
        // been added.
        if (numTracks == expectedNumTracks) {
            muxer.start();
            started = true;
        }
        return trackIndex;
    }

    public synchronized boolean isStarted() {
        return started;
    }

    public synchronized void writeSampleData(int trackIndex, ByteBuffer data, MediaCodec.BufferInfo info) {
        // Samples that come before start, or from an encoder without a track, are dropped and
        // logged instead of being passed to MediaMuxer.
        if (!started || trackIndex < 0) {
            Log.w(TAG, "Sample dropped, muxer not started");
            return;
        }
        muxer.writeSampleData(trackIndex, data, info);
    }

    /**
     * Called by each encoder when it is done; the last one stops and releases the muxer.
     */
    public synchronized void release() {
        numReleases++;
        // Each encoder calls this once. Only the call that brings the count to expectedNumTracks
        // stops and releases; every other call returns here.
        if (released || numReleases < expectedNumTracks) {
            return;
        }
        released = true;
        try {
            if (started) {
                muxer.stop();
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "stop: " + e);
        }
        started = false;
        muxer.release();
    }
}
