/*
 * Drives an MP4 composition from a player and an encoder. prepareData fills the shared encoder
 * config from the player's video and audio formats, builds a TextureMovieEncoder and hands it to
 * the video processor as its render target. notifyStartCompose starts recording, and the encoder's
 * onSurfaceCreated callback then flags composing and starts the player. Audio buffers from the
 * player's listener are timed against the first accepted audio frame and appended to
 * RollingBufferManage. Frame and draw callbacks test checkShouldStop to stop the run, and the
 * encoder callbacks report progress, completion or error; a cancelled run deletes its output file.
 */
package com.google.android.exoplayer3.composite.render.executor;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.opengl.EGLContext;
import android.util.Log;
import android.util.Range;
import android.view.Surface;

import com.google.android.exoplayer3.C;
import com.google.android.exoplayer3.Format;
import com.google.android.exoplayer3.SimpleExoPlayer;
import com.google.android.exoplayer3.composite.encoder.ComposeAudioProcessListerer;
import com.google.android.exoplayer3.composite.encoder.ComposeException;
import com.google.android.exoplayer3.composite.encoder.EncoderConfig;
import com.google.android.exoplayer3.composite.encoder.RollingBufferManage;
import com.google.android.exoplayer3.composite.encoder.TextureMovieEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * mp4渲染器
 */
public class Mp4ComposeRenderer extends ComposeRenderBase
        implements ComposeAudioProcessListerer,
        TextureMovieEncoder.EncoderCallback{
    /**
     * Uses the runtime class name, so subclasses log under their own name.
     */
    protected final String TAG = getClass().getSimpleName();
    private TextureMovieEncoder textureMovieEncoder = null; //视频编码器
    /**
     * -1 means no audio frame accepted yet; notifyStartCompose resets it for each run, and
     * volatile makes writes visible across threads.
     */
    private volatile long mFirstAudioFrameTimestampUs = -1; //第一帧音频帧时间戳
    /**
     * Microseconds of audio since the first accepted frame; it is compared in milliseconds against
     * the composition length by the audio gates and by checkShouldStop.
     */
    private volatile long mTotalAudioFrameTimestampUs = -1;//累计音频时间戳
    // 保存音频数据文件调试用
    private boolean saveAudio = false;
    private File audioFile = null;
    private FileOutputStream fos = null;

    public Mp4ComposeRenderer() {
        Log.d(TAG,"COMPOSE-DEBUG create mp4 compose render: "+this.toString());
    }

    /**
     * currentTimestamp is not read; this only stops a run that is in progress.
     */
    private void doFinish(long currentTimestamp) {
        if (!mComposing) {
            return;
        }
        notifyStopCompose();
    }

    /**
     * 准备数据
     */
    private void prepareData(){
        // Assumes the base player is a SimpleExoPlayer; any other type throws ClassCastException
        // here.
        SimpleExoPlayer mPlayer = (SimpleExoPlayer) this.mPlayer;
        boolean haveV = false, haveA = false;
        // video format
        Format format = mPlayer.getVideoFormat();
        if(format != null){
            // 生成最终宽高
            int videoW = mComposeVideoProcessor.getVideoWidth();
            int videoH = mComposeVideoProcessor.getVideoHeight();
            // Caps the height at 1080 and keeps the aspect ratio, with the width made even:
            // 1441x1920 gives ratio 0.7505, 810.56 rounds to 811, and the odd width becomes 810,
            // so 810x1080.
            if(videoH > 1080)
            {
                float ratio = (videoW * 1.0f/videoH);
                videoW = Math.round(ratio * 1080);
                videoW = videoW - videoW % 2;
                videoH = 1080;
            }
            mConfig.setVideoWidth(videoW);
            mConfig.setVideoHeight(videoH);
            // 确定帧率
            int frameRate = format.frameRate > 0 ? (int) format.frameRate : 30;
            mConfig.setVideoFrameRate(frameRate);
            // 确定比特率
            int bitrate = format.bitrate > 0 ? format.bitrate : getPreferredBitrate(mConfig.getVideoHeight());
            mConfig.setVideoBitrate(bitrate);
            // 确定关键帧间隔
            int timeout = 1;
            // The key-frame interval is fixed at 1, whatever the source.
            mConfig.setVideoIFrame(timeout);
            haveV = true;
        }

        // audio format
        format = mPlayer.getAudioFormat();
        if(format != null){
            // 声道确定
            int channelCount = format.channelCount > 0 ? format.channelCount : 2;
            // Missing audio values fall back to 2 channels, 500000 bit/s and 44100 Hz.
            mConfig.setAudioChannelsNum(channelCount);

            //确定音频比特率
            int bitrate = format.bitrate > 0 ? format.bitrate : 500000;
            mConfig.setAudioBitrate(bitrate);

            //确定采样率
            int sampelRate = format.sampleRate > 0 ? format.sampleRate : 44100;
            mConfig.setAudioSampleRate(sampelRate);
            haveA = true;
        }

        mConfig.setOutputFile(mOutputMediaFile);
        // These flags decide whether audio buffers are accepted and which stop rule
        // checkShouldStop applies.
        mConfig.setHaveAV(haveA,haveV);

        mConfig.setSupportCBR(false);

        // select encode profile
        selectEncodeProfile(mConfig);


        // Built once and reused on later starts, so selectEncodeProfile must have finished
        // adjusting mConfig before this point; registering this as the callback routes surface,
        // progress, finish and error events back here.
        if(textureMovieEncoder == null){
            textureMovieEncoder  = new TextureMovieEncoder(mConfig);
            textureMovieEncoder.setEncoderCallback(this);
        }
        if(mComposeVideoProcessor != null){
            mComposeVideoProcessor.setVideoRenderExecutor(textureMovieEncoder);
        }
    }



    @Override
    protected void notifyStartCompose() {
        // The guard keeps a running composition from being prepared again; both first-frame stamps
        // are cleared so the new run captures them afresh.
        if (!mComposing) {
            mFirstAudioFrameTimestampUs = -1;
            mFirstVideoFrameTimestampUs = -1;
            prepareData();
            if (textureMovieEncoder != null) {
                // The duration is passed in microseconds, derived from the millisecond range:
                // start 2000 and end 7000 give 5,000,000.
                textureMovieEncoder.startRecording(mFirstVideoFrameTimestampUs,(mComposeEndTime - mComposeStartTime)*1000L);
            }
        }
    }

    @Override
    protected void notifyStopCompose() {
        // mComposing is cleared before anything else, so repeated calls from onDrawFinish,
        // onProcessRenderFrame or onEncoderError return early.
        if (!mComposing || textureMovieEncoder == null) {
            return;
        }
        mComposing = false;

        if (mComposeVideoProcessor != null) {
            mComposeVideoProcessor.stopCompose();
        }

        // Completion is reported later through onFinishEncoder.
        textureMovieEncoder.stopRecording();

        // 停止播放器
        ctrlPlayer(false,false);
    }

    @Override
    protected void doBindAudioProcessorListener(boolean bind) {
        // Binding routes the player's audio output to the onAudioOutputBuffer methods; unbinding
        // passes null.
        mPlayer.getAudioComponent().setComposeAudioProcessorListener(bind? this : null);
    }

    public void cancel(){
        // onFinishEncoder reads this flag to delete the output file, and release reads it to
        // report onCancelCompleted.
        mCancel = true;
        if(mComposing) {
            doFinish(-1);
        }
    }

    /**
     * 释放资源,清理操作
     */
    @Override
    public void release() {
        if (mComposing) {
            cancel();
        }

        // The processor is stopped even when no run was active.
        if (mComposeVideoProcessor != null) {
            mComposeVideoProcessor.stopCompose();
        }
        if (textureMovieEncoder != null) {
            // Only the reference is dropped; the next prepareData builds a new encoder.
            textureMovieEncoder= null;
        }

        // mCancel is not reset here, so it still holds for the onFinishEncoder check that follows.
        if (mCallback != null && mCancel) {
            mCallback.onCancelCompleted();
        }

        mComposing = false;
    }



    //*************************视频编码事件处理******************
    @Override
    public void onSurfaceCreated(Surface surface) {
        Log.d(TAG,"COMPOSE-DEBUG onSurfaceCreated.");
        // Composing becomes true only once the encoder surface exists, so audio buffers and frame
        // checks that arrive earlier are rejected.
        mComposing = true;
        // 从指定位置开始合成视频,到指定位置结束合成
        mComposeVideoProcessor.startCompose(mComposeStartTime,mComposeEndTime);
        // 启动播放器
        ctrlPlayer(true,true);
    }

    @Override
    public void onPreparedRecord() {
        Log.d(TAG,"COMPOSE-DEBUG onSurfaceCreated.");
    }

    @Override
    public void onEncoderProcess(long encoderTimestamp) {
        // Encoder time in microseconds is converted to milliseconds and divided by the range:
        // 2,500,000 us over a 5000 ms range gives 50. A zero range gives Infinity, capped to 100,
        // or NaN, which rounds to 0.
        float currentTimestamp = encoderTimestamp / 1000.0f;
        float totalTimestamp = mComposeEndTime - mComposeStartTime;
        int progress = Math.round((currentTimestamp / totalTimestamp) * 100);
        progress = Math.min(100, progress);
        if (mCallback != null) {
            mCallback.onComposeProgress(progress);
        }
    }

    @Override
    public void onFinishEncoder(String endFilePath) {
        // 回收合成资源
        release();
        // release has already run, but it leaves mCancel set, so a cancelled run still deletes its
        // file here.
        if (mCancel) {
            File newFile = new File(endFilePath);
            if (newFile.exists()) {
                newFile.delete();
            }
        } else {
            if (mCallback != null) {
                mCallback.onComposeCompleted(endFilePath);
            }
        }
    }

    @Override
    public void onEncoderError(int errorNo, String errorMsg) {
        notifyStopCompose();
        // Code 0 is only logged. Any other code sets mCancel before release, so a registered
        // callback receives onCancelCompleted first and then onComposeError.
        if(errorNo == 0){
            Log.i(TAG,  "errorMsg is null");
        }else {
            mCancel = true;
            release();
            Log.e(TAG, "errorMsg=" + errorMsg);
            if (mCallback != null) {
                String msg ="at onEncoderError:  " + errorMsg;
                ComposeException error = new ComposeException(errorNo, msg);
                mCallback.onComposeError(error);
            }
        }
    }

    @Override
    public void onEncoderWaitReady() {
        Log.d(TAG,"COMPOSE-DEBUG TEST onEncoderWaitReady,");

    }

    @Override
    public void onEncoderReady() {
        Log.d(TAG,"COMPOSE-DEBUG TEST onEncoderReady.");

    }

    @Override
    public void onDrawFinish() {
        // Each finished draw rechecks the stop rule.
        if (checkShouldStop()) {
            notifyStopCompose();
        }
    }

    @Override
    public void onProcessRenderFrame(long timestamp) {
        // The first rendered frame's timestamp is captured once per run; every later frame checks
        // the stop rule instead.
        if (mComposeStartTime >= 0 && mComposing && mFirstVideoFrameTimestampUs < 0) {
            Log.d(TAG, String.format("COMPOSE-DEBUG onProcessRenderFrame t", timestamp));
            mFirstVideoFrameTimestampUs = timestamp;
        } else if (mComposing && checkShouldStop()) {
            Log.d(TAG,"COMPOSE-DEBUG onProcessRenderFrame call stop.");
            notifyStopCompose();
        }
    }

    @Override
    public void onContextChanged(EGLContext eglContext) {
        // Stored in the config so a later encoder uses the context; an existing encoder is updated
        // directly.
        mConfig.setSharedContext(eglContext);
        if (textureMovieEncoder != null) {
            textureMovieEncoder.updateSharedContext(eglContext);
        }
    }

    //**********************************音频处理************************************
    @Override
    public boolean onAudioOutputBuffer(byte[] bytes, int o, int i, long timestamp, int bit, int channels, int sampleRate) {
        // 时间戳计算
        mTotalAudioFrameTimestampUs = timestamp - (mFirstAudioFrameTimestampUs < 0 ? timestamp:mFirstAudioFrameTimestampUs);
        // 同样的,任一条件不满足不进行处理

        if(!mConfig.getHaveA() || bytes == null || !mComposing
                || C.usToMs(mTotalAudioFrameTimestampUs) > (mComposeEndTime - mComposeStartTime) ){
            // A buffer is rejected when there is no audio track, no data, no active run, or the
            // audio is past the range. Elapsed time is 0 for the first buffer; with a first stamp
            // of 1,000,000 and 6,200,000 now, 5200 ms exceeds a 5000 ms range and the buffer is
            // refused.
            return false;
        }

        // 第一帧未设置，进行设置
        if(mFirstAudioFrameTimestampUs < 0){
            // The first accepted buffer anchors every later elapsed-time value.
            mFirstAudioFrameTimestampUs = timestamp;
        }

        // 保存到文件，调试用
        if(saveAudio){
            saveAudioToFile(bytes,o,i,timestamp);
        }

        // 数据缓存
        RollingBufferManage.getInstance().appendData2(bytes,o,i);
        // Unlike the ByteBuffer overload, this path has no video-sync gate.
        return true;
    }


    @Override
    public boolean onAudioOutputBuffer(ByteBuffer byteBuffer, long timeUs, int bit, int channels, int sampleRate) {
        // Same elapsed-time calculation and gates as the byte-array overload.
        mTotalAudioFrameTimestampUs = timeUs - (mFirstAudioFrameTimestampUs < 0 ? timeUs: mFirstAudioFrameTimestampUs);
        // 同样的,任一条件不满足不进行处理
        if(!mConfig.getHaveA() || byteBuffer == null || !mComposing
                || C.usToMs(mTotalAudioFrameTimestampUs) > (mComposeEndTime - mComposeStartTime)){
            return false;
        }

        // 第一帧未设置，进行设置
        if(mFirstAudioFrameTimestampUs < 0){
            mFirstAudioFrameTimestampUs = timeUs;
        }

        // 与视频帧进行同步
        long videotimestamp = textureMovieEncoder.getDrawFrameTimestampUs();

        // 当前声音帧大于视频帧，或视频帧尚未绘制
        if(mTotalAudioFrameTimestampUs > videotimestamp || videotimestamp <= 0){
            // Audio is held back while it runs ahead of the last drawn video frame or before any
            // frame is drawn: 400,000 us of audio against 330,000 us of video returns false.
            return false;
        }

        // 储存标记
        int pos = byteBuffer.position();
        int len = byteBuffer.remaining();
        byte[] data2 = new byte[len];
        byteBuffer.get(data2);
        // The remaining bytes are copied and the position is restored, so the caller's buffer
        // still reads from where it did.
        byteBuffer.position(pos);

        // 保存到文件，调试用
        if(saveAudio){
            saveAudioToFile(data2,0,len,timeUs);
        }

        // 数据缓存
        RollingBufferManage.getInstance().appendData2(data2,0,len);

        return true;
    }

    /**
     * 判断是否应该停止，有音频需要音频到位才能停止，没有音频，需等待解码器消耗完毕，才能停止
     */
    private boolean checkShouldStop(){

       // With audio, both the encoder reaching its end and audio covering the full range in
       // milliseconds are required; without audio, the encoder end alone decides.
       return mConfig.getHaveA() && textureMovieEncoder.isReachEnd() && C.usToMs(mTotalAudioFrameTimestampUs)  >= (mComposeEndTime - mComposeStartTime)
               || !mConfig.getHaveA() && textureMovieEncoder.isReachEnd();
    }

    private void saveAudioToFile(byte[] bytes, int o, int i,long timestamp){
        try {
            timestamp = timestamp/1000L;
            if(audioFile == null){
                // The stream is opened only when the file is newly created; any failure is logged
                // and never thrown.
                audioFile = new File(mContext.getExternalFilesDir("video")+"/audio.pcm");
                if(!audioFile.exists()){
                    audioFile.createNewFile();
                    fos = new FileOutputStream(audioFile);
                }
            }
            if(fos != null) {
                fos.write(bytes,o,i);
            }
        }catch (Exception e){
            Log.w(TAG,"save audio file Failed,"+ e.getMessage());
        }
    }

    /**
     * 选择合适profile
     */
    private void selectEncodeProfile(EncoderConfig compositeConfig){
        if(compositeConfig == null) {
            return;
        }
        // 第一步. 根据mimetype找到支持次MimeType的编码器
        MediaCodecInfo foundCodecInfo = null;
        // Takes the first encoder in list order that lists "video/avc"; when none is found, the
        // config is left untouched.
        MediaCodecList mCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);

        MediaCodecInfo codecInfos[] = mCodecList.getCodecInfos();
        for (int i = 0; i < codecInfos.length; i++) {
            MediaCodecInfo caps = codecInfos[i];
            if (!caps.isEncoder()) continue;

            String types[] = caps.getSupportedTypes();
            for (int j = 0; j < types.length; j++ ) {
                boolean suport = types[j].equals("video/avc");
                if (suport) {
                    foundCodecInfo = caps;
                    break;
                }
            }
            if (foundCodecInfo != null) {
                break;
            }
        }
        if(foundCodecInfo == null){
            return;
        }

        MediaCodecInfo.CodecCapabilities capabilitiesForType = foundCodecInfo.getCapabilitiesForType("video/avc");
        if (capabilitiesForType != null) {
            // Cloned so that sorting does not reorder the capabilities' own array; descending
            // order puts the highest profile constant first (High 8, Main 2, Baseline 1), and its
            // paired level is used.
            MediaCodecInfo.CodecProfileLevel[] profileLevels = capabilitiesForType.profileLevels.clone();

            // 按照profile降序
            Arrays.sort(profileLevels,(lhs,rhs)->{
                return rhs.profile-lhs.profile;
            });

            // 能力范围内，取最高的
            if(profileLevels.length > 0){
                MediaCodecInfo.CodecProfileLevel level = profileLevels[0];
                if(level != null){
                    compositeConfig.setProfile(level.profile);
                    compositeConfig.setLevel(level.level);
                }
            }

            // 码率范围
            Range<Integer> bitrateRange = capabilitiesForType.getVideoCapabilities().getBitrateRange();
            int compositeBitrate = compositeConfig.getVideoBitrate();
            // The bitrate is clamped into the encoder's range: 500000 against [1,000,000,
            // 40,000,000] becomes 1,000,000.
            int realBitrate = Math.max(bitrateRange.getLower(),Math.min(compositeBitrate,bitrateRange.getUpper()));
            compositeConfig.setVideoBitrate(realBitrate);

            // 宽高范围
            Range<Integer> heightRange = capabilitiesForType.getVideoCapabilities().getSupportedHeights();
            Range<Integer> widthRange = capabilitiesForType.getVideoCapabilities().getSupportedWidths();
            int imageW = compositeConfig.getVideoWidth();
            int imageH = compositeConfig.getVideoHeight();

            int minWRange = widthRange.getLower();
            int minHRange = heightRange.getLower();
            float originRatio = imageW * 1.0f/imageH;
            float minRatio = minWRange * 1.0f/minHRange;

            // Only the lower bounds are applied. A frame below the minimum is enlarged to meet the
            // minimum height when it is relatively wider, otherwise the minimum width: 96x64
            // against a 176x144 minimum has ratio 1.5 ≥ 1.22, scales by 2.25 and becomes 216x144.
            if(imageW < minWRange || imageH < minHRange) {

                if(originRatio >= minRatio){
                    float scaleX = minHRange * 1.0f/imageH;
                    imageW = (int) (imageW *scaleX);
                    imageH = minHRange;
                }
                else {
                    float scaleY = minWRange * 1.0f/imageW;
                    imageH = (int) (imageH * scaleY);
                    imageW = minWRange;
                }
                // 奇数进行转偶数
                imageW = (imageW & 0x01) == 1? imageW - 1 : imageW;
                imageH = (imageH & 0x01) == 1? imageH - 1 : imageH;

                compositeConfig.setVideoWidth(imageW);
                compositeConfig.setVideoHeight(imageH);
            }
        }
    }

    /**
     * Steps by height: 720 and above gives 3,000,000, 480 gives 2,000,000, 360 gives 1,500,000,
     * 240 gives 1,000,000, and anything lower gives 500,000.
     */
    private int getPreferredBitrate(int height) {
        int bitrate;
        if(height >=720) {
            bitrate = 3000000;
        }
        else if(height >= 480){
             bitrate = 2000000;
        }
        else if(height >= 360) {
            bitrate = 1500000;
        }
        else if(height >= 240){
            bitrate = 1000000;
        }else{
            bitrate = 500000;
        }
        return bitrate;
    }
}
