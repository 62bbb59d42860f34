/*
 * Mutable settings for an audio and video encode: output path, video size, frame rate, bitrate,
 * key-frame interval, CBR, profile and level, audio sample rate, channel count and bitrate, audio
 * and video flags, and a shared EGL context. Values start at fixed defaults and are read through
 * getters; AudioEncoderCore reads its audio values once, in its constructor.
 */
package com.google.android.exoplayer3.composite.encoder;

import android.opengl.EGL14;
import android.opengl.EGLContext;

import java.util.UUID;

public class EncoderConfig {
    protected final String TAG = getClass().getSimpleName();
    private UUID mUUID = UUID.randomUUID();
    private String mOutputFile;
    /**
     * Video defaults are 25 fps, bitrate 20000, key-frame interval 1 and 1280x720; profile and
     * level start at -1 until set.
     */
    private int mFrameRate = 25;
    private int mVideoBitrate = 20000;
    private int mIFrameInterval = 1;
    private int mWidth = 1280;
    private int mHeight = 720;
    private boolean mSupportCBR = false;
    private int mProfile = -1;
    private int mLevel = -1;
    /**
     * Both flags start false and are only set together, through setHaveAV.
     */
    private boolean mRecordAudio;
    private boolean mRecordVideo;
    /**
     * Audio defaults are 44100 Hz, 2 channels and 64000 bit/s; later changes do not reach an
     * AudioEncoderCore already built from this config.
     */
    private int mAudioSampleRate = 44100;
    private int mNumAudioChannels = 2;
    private int mAudioBitrate = 64000;
    private EGLContext mEglContext;

    {
        // The shared context starts as EGL_NO_CONTEXT rather than null, so getSharedContext
        // returns that sentinel until setSharedContext replaces it.
        mEglContext = EGL14.EGL_NO_CONTEXT;
    }

    public String getOutputFile() {
        return mOutputFile;
    }

    public int getVideoFrameRate() {
        return mFrameRate;
    }

    public int getVideoIFrame() {
        return mIFrameInterval;
    }

    public int getVideoWidth() {
        return mWidth;
    }

    public int getVideoHeight() {
        return mHeight;
    }

    public int getVideoBitrate() {
        return mVideoBitrate;
    }

    /**
     * Autoboxes the primitive flag, so the result is never null.
     */
    public Boolean getSupportCBR() {
        return mSupportCBR;
    }

    public int getProfile() {
        return mProfile;
    }

    public int getLevel() {
        return mLevel;
    }

    public int getNumAudioChannels() {
        return mNumAudioChannels;
    }

    public int getAudioBitrate() {
        return mAudioBitrate;
    }

    public int getAudioSampleRate() {
        return mAudioSampleRate;
    }

    public Boolean getHaveA() {
        return mRecordAudio;
    }

    public Boolean getHaveV() {
        return mRecordVideo;
    }

    public void setOutputFile(String outputFile) {
        this.mOutputFile = outputFile;
    }

    public void setHaveAV(boolean haveA, boolean haveV) {
        this.mRecordAudio = haveA;
        this.mRecordVideo = haveV;
    }

    public void setVideoFrameRate(int videoFrameRate) {
        this.mFrameRate = videoFrameRate;
    }

    public void setVideoIFrame(int videoIFrame) {
        this.mIFrameInterval = videoIFrame;
    }

    public void setVideoWidth(int width) {
        this.mWidth = width;
    }

    public void setVideoHeight(int height) {
        this.mHeight = height;
    }

    public void setVideoBitrate(int bitrate) {
        this.mVideoBitrate = bitrate;
    }

    /**
     * Unboxes its argument, so passing null throws NullPointerException.
     */
    public void setSupportCBR(Boolean cbr) {
        mSupportCBR = cbr;
    }

    public void setProfile(int profile) {
        this.mProfile = profile;
    }

    public void setLevel(int level) {
        this.mLevel = level;
    }

    public void setSharedContext(EGLContext context) {
        this.mEglContext = context;
    }

    public EGLContext getSharedContext() {
        return mEglContext;
    }

    public void setAudioChannelsNum(int num) {
        this.mNumAudioChannels = num;
    }

    public void setAudioBitrate(int audioBitrate) {
        this.mAudioBitrate = audioBitrate;
    }

    public void setAudioSampleRate(int audioSampleRate) {
        this.mAudioSampleRate = audioSampleRate;
    }

}
