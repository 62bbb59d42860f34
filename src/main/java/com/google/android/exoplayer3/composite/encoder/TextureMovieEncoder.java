/*
 * Records textures into a video file on its own looper thread. startRecording starts the thread
 * and queues setup, which builds the muxer and encoders, attaches an EGL context to the video
 * encoder's input surface, then polls with MSG_CHECK_STATE until the muxer tracks are started.
 * Each frameAvailable call blocks its caller while the encoder thread draws the texture with a
 * time relative to the first frame, capped at the requested duration, and then drains encoded
 * output. stopRecording queues a final drain and release, then quits the looper. startRecording
 * must run first, since the other public calls post to mHandler, which is only set while the
 * thread runs.
 */
package com.google.android.exoplayer3.composite.encoder;

import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.google.android.exoplayer3.composite.RenderUtil;
import com.google.android.exoplayer3.composite.StringUtils;
import com.google.android.exoplayer3.composite.render.executor.VideoRenderExecutor;
import com.google.android.exoplayer3.composite.render.gles.EglCore;
import com.google.android.exoplayer3.composite.render.gles.WindowSurface;
import com.google.android.exoplayer3.util.Assertions;
import com.google.android.exoplayer3.util.GlUtil;

import java.io.File;
import java.lang.ref.WeakReference;

public class TextureMovieEncoder implements MediaEncoderCore.MediaEncoderCoreCallback, VideoRenderExecutor, Runnable {
    private static final String TAG = "TextureMovieEncoder";
    /**
     * Lock and monitor for mReady and mRunning: startRecording waits on it until run() has created
     * the handler and set mReady.
     */
    private Object mReadyFence = new Object();      // guards ready/running
    private volatile TextureMovieEncoderHandle mHandler;
    private volatile boolean mReady = false;
    private volatile boolean mRunning = false;
    private boolean reachEnd = false;
    private boolean mInterrupt = false;
    private int mError = 0;
    private String mErrorMsg = "";
    /**
     * -1 means no frame drawn yet in this recording; the first drawn timestamp becomes time zero
     * for every later frame.
     */
    private long mFirstFrameTimeUs = -1;
    /**
     * Source timestamp of the last drawn frame; a later frame with a smaller timestamp is taken as
     * the end of input.
     */
    private long mLastFrameUs = -1;
    /**
     * Requested duration; presentation times are clamped to it and the final progress report uses
     * it.
     */
    private long mTotalRecordUs = 0;

    private final int  STATE_IDLE = 0;
    private final int STATE_READY = 1;
    private final int STATE_RECORDER = 2;
    /**
     * Reset to STATE_IDLE by startRecording and moved to STATE_RECORDER by handleCheckState once
     * the muxer tracks are started.
     */
    private int mCurrState = STATE_IDLE;
    private int mFrameNum;

    private EncoderConfig mConfig;
    private boolean mRecordVideo;
    private boolean mRecordAudio;
    private VideoEncoderCore mVideoEncoder = null;
    private AudioEncoderCore mAudioEncoder = null;
    private EncoderCallback mEncoderCallback = null;

    private int mTextureId = 0;
    private int mTestTtextureId = 0;
    private int mFboId = 0;
    private EglCore mEglCore = null;
    private WindowSurface mInputWindowSurface = null;

    private int program = 0;
    private GlUtil.Attribute[] attributes;
    private GlUtil.Uniform[] uniforms;

    public TextureMovieEncoder(EncoderConfig config) {
        mConfig = config;
        mRecordAudio = config.getHaveA();
        mRecordVideo = config.getHaveV();
    }

    @Override
    public void onOutFormatChanged(MediaFormat mediaFormat, boolean sps) {
        if (sps && mEncoderCallback != null) {
            mEncoderCallback.onEncoderReady();
        }
    }

    public interface EncoderCallback {
        void onPreparedRecord();
        void onSurfaceCreated(Surface inputSurface);
        void onEncoderReady();
        void onEncoderWaitReady();
        void onDrawFinish();
        void onEncoderProcess(long decodeTimeUs);
        void onEncoderError(int errorno, String errorMsg);
        void onFinishEncoder(String filePath);
    }

    public void setEncoderCallback(EncoderCallback callback) {
        mEncoderCallback = callback;
    }

    public boolean isReachEnd() {
        return reachEnd;
    }

    /**
     * Frames drawn since startRecording. Because the test uses the old value before incrementing,
     * from the tenth drawn frame on, each frame drawn while the video track has no index fires
     * onEncoderWaitReady.
     */
    private long drawFrames = 0;

    /**
     * Volatile because the encoder thread writes it and callers on other threads read it; holds
     * the presentation time of the last drawn frame.
     */
    private volatile long drawFrameTimestampUs = -1;
    /**
     * Monitor that a frameAvailable caller waits on until the encoder thread has drawn its frame,
     * or the looper has exited.
     */
    protected Object drawFence = new Object();
    public long getDrawFrameTimestampUs() {
        return drawFrameTimestampUs;
    }

    public void updateSharedContext(EGLContext sharedContext) {
        // Posts to mHandler, so it only works while the encoder thread is running.
        mHandler.sendMessage(mHandler.obtainMessage(TextureMovieEncoderHandle.MSG_UPDATE_SHARED_CONTEXT, sharedContext));
    }

    @Override
    public void frameAvailable(int textureId, long time) {
        // Frames that arrive before the encoder thread is ready, or after it exits, are dropped
        // without blocking.
        synchronized (mReadyFence) {
            if (!mReady) {
                return;
            }
        }
        synchronized (drawFence) {
            // The texture id is queued ahead of the frame message on the same looper, so
            // mTextureId is already set when that frame is drawn. Both sends happen while holding
            // drawFence. The handler must take that lock to notify, so it cannot notify before
            // wait() has released it.
            mHandler.obtainMessage(TextureMovieEncoderHandle.MSG_SET_TEXTURE_ID, textureId).sendToTarget();
            // The 64-bit time is split into the high and low halves of arg1 and arg2. For example
            // 5000000000 becomes arg1 1 and arg2 705032704. If the send fails, the method returns
            // without waiting.
            if (!mHandler.sendMessage(mHandler.obtainMessage(TextureMovieEncoderHandle.MSG_FRAME_AVAILABLE, (int) (time >> 32), (int) time, drawFence))) {
                return;
            }
            try {
                // Woken by the handler once the frame is drawn, or by run() when the looper exits.
                drawFence.wait();
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }
    }

    /**
     * Tells the video recorder to start recording.  (Call from non-encoder thread.)
     * <p>
     * Creates a new encoder thread if none is running.
     * <p>
     * Returns after the recorder thread has started and is ready to accept Messages.  The
     * encoder may not yet be fully configured.
     */
    public void startRecording(long startTimeUs, long durationUs) {
        // Only one encoder thread at a time: a call made while one is running logs a warning and
        // returns.
        synchronized (mReadyFence) {
            if (mRunning) {
                Log.w(TAG, "TextureMovieEncoder thread already running");
                return;
            }
            mRunning = true;
            mCurrState = STATE_IDLE;
            mFirstFrameTimeUs = -1;
            mLastFrameUs = -1;
            // The new thread blocks entering its own synchronized block until wait() below
            // releases mReadyFence.
            new Thread(this, "TextureMovieEncoder").start();
            // Looping on mReady makes a spurious or interrupted wake wait again.
            while (!mReady) {
                try {
                    mReadyFence.wait();
                } catch (InterruptedException ie) {
                    // ignore
                }
            }
        }
        // Per-recording state is reset before the start message is queued.
        drawFrames = 0;
        reachEnd = false;
        mTotalRecordUs = durationUs;
        mHandler.sendMessage(mHandler.obtainMessage(TextureMovieEncoderHandle.MSG_START_RECORDING));
    }

    /**
     * Tells the video recorder to stop recording.  (Call from non-encoder thread.)
     * <p>
     * Returns immediately; the encoder/muxer may not yet be finished creating the movie.
     */
    public void stopRecording() {
        // Stop is queued before quit, so the drain and release run before the looper stops.
        mHandler.sendMessage(mHandler.obtainMessage(TextureMovieEncoderHandle.MSG_STOP_RECORDING));
        mHandler.sendMessage(mHandler.obtainMessage(TextureMovieEncoderHandle.MSG_QUIT));
        // We don't know when these will actually finish (or even start).  We don't want to
        // delay the UI thread though, so we return immediately.
    }

    /**
     * Video encoder thread entry point.
     * <p>
     * Creates the message handler and runs this thread's looper until it quits.
     */
    @Override
    public void run() {
        // prepare() must come before the handler is created, because a Handler built with no
        // arguments binds to the current thread's looper.
        Looper.prepare();
        synchronized (mReadyFence) {
            mHandler = new TextureMovieEncoderHandle(this);
            mReady = true;
            // Wakes startRecording, which is waiting on mReadyFence.
            mReadyFence.notify();
        }
        Looper.loop();
        // Frames still queued when the looper quit are dropped, so a blocked producer is woken.
        synchronized (drawFence) {
            drawFence.notifyAll();
        }

        Log.d(TAG, "COMPOSE-DEBUG VideoRenderExecutor thread exiting");
        // Clearing mReady makes frameAvailable drop frames, and clearing mRunning lets a later
        // startRecording start a fresh thread.
        synchronized (mReadyFence) {
            mReady = mRunning = false;
            mHandler = null;
        }
    }

    /**
     * Always creates the video encoder and creates the audio encoder only when audio is requested.
     * The muxer expects two tracks only when both audio and video are requested, otherwise one.
     * The error report (code 99), the false return, the EGL setup and onSurfaceCreated all happen
     * only when a callback is set.
     */
    public boolean prepareEncoder() {
        AndroidMuxer trackMuxer = new AndroidMuxer(mConfig.getOutputFile());
        String excptMsg = "";
        try {
            mVideoEncoder = new VideoEncoderCore(trackMuxer, mConfig, this);
            if (mRecordAudio) {
                mAudioEncoder = new AudioEncoderCore(trackMuxer, mConfig, this);
            }

            if (mRecordVideo && mRecordAudio) {
                trackMuxer.setExpectedNumTracks(2);
            } else {
                trackMuxer.setExpectedNumTracks(1);
            }
        } catch (Exception e) {
            Log.e(TAG, "prepareEncoder error:" + e);
            excptMsg = StringUtils.exception2String(e);
        }
        if (mEncoderCallback != null) {
            if (!excptMsg.isEmpty()) {
                mEncoderCallback.onEncoderError(99, excptMsg);
                return false;
            }
            init(mVideoEncoder.getInputSurface());
            mEncoderCallback.onSurfaceCreated(mVideoEncoder.getInputSurface());
        }
        return true;
    }

    /**
     * Releases only the EGL surface and keeps the WindowSurface object, so
     * handleUpdateSharedContext can recreate it on a new context.
     */
    private void releaseDrawable() {
        if (mInputWindowSurface != null) {
            mInputWindowSurface.releaseEglSurface();
        }
        if (mEglCore != null) {
            mEglCore.release();
            mEglCore = null;
        }
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

    /**
     * Does nothing for a null surface. The context must be current on the encoder surface before
     * initProgram compiles shaders into it.
     */
    private void init(Surface surface) {
        if (surface != null) {
            mEglCore = new EglCore(mConfig.getSharedContext(), 1);
            if (mEglCore != null) {
                mInputWindowSurface = new WindowSurface(mEglCore, surface, true);
                if (mInputWindowSurface != null) {
                    mInputWindowSurface.makeCurrent();
                    initProgram();
                }
                Log.i(TAG, "CONTEXT sharedContext: " + mConfig.getSharedContext().toString()
                        +" curContext: "+ EGL14.eglGetCurrentContext().toString());
            }
        }
    }

    /**
     * Builds a pass-through program that copies tex_sampler_0 onto the quad. It binds the
     * RenderUtil position and texcoord buffers to the attributes and caches the attributes and
     * uniforms for onDraw.
     */
    private void initProgram() {
        String vertexShader = "" +
                "attribute vec4 a_position;\n" +
                "attribute vec3 a_texcoord;\n" +
                "varying vec2 v_texcoord;\n" +
                "void main() {\n" +
                "  gl_Position = a_position;\n" +
                "  v_texcoord = vec2(a_texcoord.x, a_texcoord.y);\n" +
                "}\n";

        String fragmentShader = "" +
                "precision mediump float;\n" +
                "uniform sampler2D tex_sampler_0;\n" +
                "varying vec2 v_texcoord;\n" +
                "void main() {\n" +
                "  gl_FragColor = texture2D(tex_sampler_0, v_texcoord);\n" +
                "}\n";
        program = GlUtil.compileProgram(vertexShader, fragmentShader);
        GlUtil.checkGlError2("compileProgram");

        GlUtil.Attribute[] attributes = GlUtil.getAttributes(program);
        GlUtil.Uniform[] uniforms = GlUtil.getUniforms(program);

        for (GlUtil.Attribute attribute : attributes) {
            if (attribute.name.equals("a_position")) {
                attribute.setBuffer(RenderUtil.POSITION, 3);
            } else if (attribute.name.equals("a_texcoord")) {
                attribute.setBuffer(RenderUtil.TEXCOORD, 2);
            }
        }
        this.attributes = attributes;
        this.uniforms = uniforms;
    }

    /**
     * Called on the encoder thread for each frame. It maps the source timestamp to a presentation
     * time, renders into the encoder surface, and reports progress and completion.
     */
    private void draw(long timeUs) {
        // A timestamp lower than the last drawn one, once a positive one has been drawn, ends the
        // recording. Progress is reported as the full duration and nothing is drawn.
        if (mLastFrameUs > 0 && timeUs < mLastFrameUs) {
            reachEnd = true;
            mHandler.sendMessage(mHandler.obtainMessage(TextureMovieEncoderHandle.MSG_PROCESS_BEGIN,
                    (int)(mTotalRecordUs >> 32), (int)mTotalRecordUs));
            if (mEncoderCallback != null) mEncoderCallback.onDrawFinish();
            return;
        }
        if (mFirstFrameTimeUs < 0) {
            mFirstFrameTimeUs = timeUs;
        }
        // For example, a first frame at 2000000 and a current frame at 2040000 give tBegin 40000.
        long tBegin = timeUs - mFirstFrameTimeUs;
        // A frame is drawn unless its time is negative, or it lies past the duration after the end
        // was already reached. So the first frame at or past the duration is still drawn, clamped.
        if (mInputWindowSurface != null && !(tBegin > mTotalRecordUs && reachEnd) && tBegin >= 0) {
            mInputWindowSurface.makeCurrent();
            onDraw();
            long presentationUs = tBegin;
            // With a duration of 10000000, a tBegin of 10033000 is presented at 10000000 and marks
            // the end.
            if (tBegin >= mTotalRecordUs) {
                reachEnd = true;
                presentationUs = mTotalRecordUs;
            }
            // The surface takes nanoseconds, hence the factor of 1000.
            mInputWindowSurface.setPresentationTime(Math.max(0, 1000 * presentationUs));
            mInputWindowSurface.swapBuffers();
            // onProcess
            mHandler.sendMessage(mHandler.obtainMessage(TextureMovieEncoderHandle.MSG_PROCESS_BEGIN, (int) (presentationUs >> 32), (int) presentationUs));
            mLastFrameUs = timeUs;
            if (drawFrames++ > 8 && mVideoEncoder.getTrackIndex() < 0) {
                if (mEncoderCallback != null) {
                    mEncoderCallback.onEncoderWaitReady();
                }
            }
            drawFrameTimestampUs = presentationUs;
        } else if (tBegin < 0) {
            if (mEncoderCallback != null) {
                mEncoderCallback.onEncoderError(-1, "compose invalid timestamp.");
            }
        }
        // Runs for every frame whose time is at or past the duration, including skipped ones, so
        // onDrawFinish can fire more than once.
        if (mInputWindowSurface != null && tBegin >= mTotalRecordUs) {
            if (mEncoderCallback != null) mEncoderCallback.onDrawFinish();// video draw finish
        }
    }

    /**
     * Draws the current texture onto the encoder input surface.
     */
    private void onDraw() {
        // Throws if initProgram has not run on the current context.
        GlUtil.Uniform[] uniforms = Assertions.checkNotNull(this.uniforms);
        GlUtil.Attribute[] attributes = Assertions.checkNotNull(this.attributes);
        GLES20.glUseProgram(program);
        GlUtil.checkGlError2("glUseProgram");
        for (GlUtil.Uniform uniform : uniforms) {
            switch (uniform.name) {
                case "tex_sampler_0":
                    // Binds the texture last set through MSG_SET_TEXTURE_ID to texture unit 0.
                    uniform.setSamplerTexId(mTextureId, 0);
                    break;
            }
        }
        for (GlUtil.Attribute attribute : attributes) {
            attribute.bind();
        }
        for (GlUtil.Uniform uniform : uniforms) {
            uniform.bind();
        }
        // Four vertices in a strip cover the quad given by RenderUtil.POSITION.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GlUtil.checkGlError2("glDrawArrays");
    }

    /**
     * Releases the encoders first, then deletes the output file if mInterrupt is set or mError is
     * positive, then reports. On success it reports progress as the full duration followed by the
     * file path; otherwise it reports mError and mErrorMsg.
     */
    private void releaseEncoder() {
        Log.d(TAG, "COMPOSE-DEBUG releaseEncoder begin.");
        if (mAudioEncoder != null) {
            mAudioEncoder.release();
            mAudioEncoder = null;
        }

        if (mVideoEncoder != null) {
            mVideoEncoder.release();
            mVideoEncoder = null;
        }

        boolean finishState = true;
        if ((mInterrupt || mError > 0)) {
            finishState = false;
            File file = new File(mConfig.getOutputFile());
            if (file.exists()) {
                Log.d(TAG, "COMPOSE-DEBUG error occur,remove file.");
                file.delete();
            }
        }
        if (mEncoderCallback != null) {
            if (finishState) {
                mEncoderCallback.onEncoderProcess(mTotalRecordUs);
                mEncoderCallback.onFinishEncoder(mConfig.getOutputFile());
            } else {
                mEncoderCallback.onEncoderError(mError, mErrorMsg);
            }
        }
        Log.d(TAG, "COMPOSE-DEBUG releaseEncoder end.");
    }

    /**
     * Sets the texture to draw.
     */
    private void handleSetTexture(int texId) {
        mTextureId = texId;
    }

    /**
     * releaseDrawable deletes the old program and EGL core. A new core is built on the new shared
     * context, and if the encoder surface exists it is recreated on that core, made current, and
     * given a new program.
     */
    private void handleUpdateSharedContext(EGLContext newSharedContext) {
        releaseDrawable();
        mConfig.setSharedContext(newSharedContext);
        mEglCore = new EglCore(mConfig.getSharedContext(), 1);
        if (mEglCore != null) {
            if (mInputWindowSurface != null) {
                mInputWindowSurface.recreate(mEglCore);
                mInputWindowSurface.makeCurrent();
                initProgram();
            }
        }
    }

    /**
     * Handles notification of an available frame.
     */
    private void handleFrameAvailable(long timeUs) {
        // After each frame the drain is queued, so encoded output is pulled in step with drawing.
        draw(timeUs);
        mHandler.obtainMessage(TextureMovieEncoderHandle.MSG_KICK_ENCODER).sendToTarget();
    }

    /**
     * Handles a request to start encoding.
     */
    private void handleStartRecording() {
        // The result of prepareEncoder is not checked; state polling starts either way.
        mFrameNum = 0;
        prepareEncoder();
        handleCheckState();
    }

    /**
     * Handles a request to stop encoding.
     */
    private void handleStopRecording() {
        Log.d(TAG, "COMPOSE-DEBUG handleStopRecording");
        // Video gets end-of-stream and a full drain, then audio is stopped and drained, before the
        // encoders and EGL objects are freed.
        if (mVideoEncoder != null) mVideoEncoder.drainEncoder(true);
        if (mAudioEncoder != null) {
            mAudioEncoder.stop();
            mAudioEncoder.drainEncoder(true);
        }

        releaseEncoder();
        releaseDrawable();
    }

    private void handleProcess(long timeUs) {
        if (mEncoderCallback != null) {
            mEncoderCallback.onEncoderProcess(timeUs);
        }
    }

    /**
     * Non-blocking drain, done only for encoders whose muxer track index has been assigned.
     */
    private void handleDrain() {
        if (mRecordVideo && mVideoEncoder != null && mVideoEncoder.getTrackIndex() >= 0) {
            mVideoEncoder.drainEncoder(false);
        }
        if (mRecordAudio && mAudioEncoder != null && mAudioEncoder.getTrackIndex() >= 0) {
            mAudioEncoder.drainEncoder(false);
        }
    }

    /**
     * While idle, prepares each requested track and checks that the muxer has started. Once all
     * requested tracks report started, it starts audio, lets both encoders encode, fires
     * onPreparedRecord and enters STATE_RECORDER. Until then it re-queues MSG_CHECK_STATE, so
     * polling runs between other messages.
     */
    private void handleCheckState() {
        if (mCurrState == STATE_IDLE) {
            boolean tracksAdded = true;
            if (mRecordAudio && mAudioEncoder != null) {
                mAudioEncoder.prepareTrack();
                tracksAdded &= mAudioEncoder.isMuxerStarted();
            }
            if (mRecordVideo && mVideoEncoder != null) {
                mVideoEncoder.prepareTrack();
                tracksAdded &= mVideoEncoder.isMuxerStarted();
            }
            if (tracksAdded) {//add video and audio track
                if (mRecordAudio && mAudioEncoder != null) mAudioEncoder.start();
                if (mAudioEncoder != null) mAudioEncoder.notifyEncode();
                if (mVideoEncoder != null) mVideoEncoder.notifyEncode();
                if (mEncoderCallback != null) {
                    mEncoderCallback.onPreparedRecord();
                }
                mCurrState = STATE_RECORDER;
            }
        }
        if (mCurrState != STATE_RECORDER) {
            mHandler.sendMessage(mHandler.obtainMessage(TextureMovieEncoderHandle.MSG_CHECK_STATE));
        }
    }

    /**
     * Holds the encoder through a WeakReference, so queued messages do not keep it alive; messages
     * that arrive after it is collected are logged and dropped.
     */
    private static class TextureMovieEncoderHandle extends Handler {
        public static final int MSG_START_RECORDING = 0;
        public static final int MSG_CHECK_STATE = 1;
        public static final int MSG_STOP_RECORDING = 2;
        public static final int MSG_FRAME_AVAILABLE = 3;
        public static final int MSG_SET_TEXTURE_ID = 4;
        public static final int MSG_UPDATE_SHARED_CONTEXT = 5;
        public static final int MSG_PROCESS_BEGIN = 6;
        public static final int MSG_KICK_ENCODER = 7;
        public static final int MSG_QUIT = 8;
        private WeakReference<TextureMovieEncoder> mWeakRender;

        public TextureMovieEncoderHandle(TextureMovieEncoder render) {
            mWeakRender = new WeakReference<>(render);
        }

        @Override  // runs on encoder thread
        public void handleMessage(Message inputMessage) {
            int what = inputMessage.what;
            TextureMovieEncoder encoder = mWeakRender.get();
            if (encoder == null) {
                Log.w(TAG, "VideoRenderExecutorHandle.handleMessage: render is null.");
                return;
            }
            switch (what) {
                case MSG_START_RECORDING:
                    encoder.handleStartRecording();
                    break;
                case MSG_CHECK_STATE:
                    encoder.handleCheckState();
                    break;
                case MSG_FRAME_AVAILABLE:
                    // Rebuilds the 64-bit time: the mask keeps a low half that is negative as an
                    // int, such as 3000000000, from sign-extending over the high bits.
                    encoder.handleFrameAvailable((((long) inputMessage.arg1 << 32) | (((long) inputMessage.arg2) & 0xffffffffL)));
                    Object fence = (Object) inputMessage.obj;
                    // Releases the producer blocked in frameAvailable once its frame has been
                    // drawn.
                    synchronized (fence) {
                        fence.notify();
                    }
                    break;
                case MSG_SET_TEXTURE_ID:
                    encoder.handleSetTexture((Integer) inputMessage.obj);
                    break;
                case MSG_UPDATE_SHARED_CONTEXT:
                    encoder.handleUpdateSharedContext((EGLContext) inputMessage.obj);
                    break;
                case MSG_STOP_RECORDING:
                    encoder.handleStopRecording();
                    break;
                case MSG_PROCESS_BEGIN:
                    encoder.handleProcess((((long) inputMessage.arg1 << 32) | (((long) inputMessage.arg2) & 0xffffffffL)));
                    break;
                case MSG_KICK_ENCODER:
                    encoder.handleDrain();
                    break;
                case MSG_QUIT:
                    // Stops Looper.loop in run(), which then wakes any blocked producer and clears
                    // the running state.
                    Looper.myLooper().quit();
                    break;
                default:
                    // Any unknown message code throws.
                    throw new RuntimeException("Unhandled msg what=" + what);
            }
        }
    }
}
