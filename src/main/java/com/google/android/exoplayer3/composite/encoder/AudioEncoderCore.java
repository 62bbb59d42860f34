/*
 * Encodes PCM to AAC. The constructor configures and starts the codec, and start() runs a loop on
 * its own thread. Once the muxer has started and notifyEncode() was called, that loop feeds PCM
 * from the shared RollingBufferManage into the codec and copies each encoded chunk into a bounded
 * queue. drainEncoder() writes queued chunks to the muxer track on the caller's thread, and stop()
 * ends the loop and waits for it.
 */
package com.google.android.exoplayer3.composite.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class AudioEncoderCore extends MediaEncoderCore implements Runnable{
    protected final String TAG = getClass().getSimpleName();
    private int mAudioBitrate;
    private int mAudioSampleRate;
    private Queue<MutexBean> mMutexBeanQueue;
    private int mNumAudioChannels;
    private Thread mThread = null;
    /**
     * MediaCodec dequeue timeouts are in microseconds, so 2000 makes each dequeue wait at most 2
     * ms.
     */
    private final int TIMEOUT_S = 2000;
    protected volatile boolean mRunning;
    /**
     * Presentation time of the next input buffer, advanced by the duration of each PCM buffer
     * queued.
     */
    private  long audioTimeStampUs = 0;


    public AudioEncoderCore(AndroidMuxer muxer, EncoderConfig config,
                            MediaEncoderCoreCallback callback) {
        super(muxer, callback);
        mRunning = false;
        audioTimeStampUs = 0;
        mAudioSampleRate = config.getAudioSampleRate();
        mNumAudioChannels = config.getNumAudioChannels();
        mAudioBitrate = config.getAudioBitrate();
        mMutexBeanQueue = new ArrayBlockingQueue<>(100000);
        prepareEncoder();
    }

    private void prepareEncoder() {
        MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", mAudioSampleRate, mNumAudioChannels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mAudioBitrate);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, mAudioSampleRate);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, mNumAudioChannels);
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, 0xc);
        String  mediaCodecConfig=" AudioBitrate="+ mAudioBitrate+" AudioSamplerate="+ mAudioSampleRate+"  NumAudioChannels=" + mNumAudioChannels;
        Log.i(TAG,"TOM-DEBUG ==> audio. configure format:"+mediaCodecConfig+"  . Encoder out format:"+format);
        try {
            mEncoder = MediaCodec.createEncoderByType("audio/mp4a-latm");
            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mEncoder.start();
        }catch (IOException e){
            e.printStackTrace();
            Log.e(TAG,"prepareEncoder Audio error:"+e);
        }
    }

    /**
     * offer never blocks: once 100000 chunks are waiting, further ones are not added.
     */
    public synchronized void addMutexData(MutexBean mb) {
        mMutexBeanQueue.offer(mb);
    }

    public void start(){
        if(!mRunning){
            mRunning = true;
            if (mThread == null) {
                mThread = new Thread(this);
            }
            mThread.start();
        }
    }

    public void stop(){
        // Clearing mRunning lets the loop in run exit; join waits for it, so the rolling buffer
        // has been reset by the time stop returns.
        mRecording = false;
        mRunning = false;
        try {
            mThread.join();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected boolean isSurfaceInput() {
        return false;
    }

    @Override
    protected void  notifyEncode(){
        // Enables encoding in run; until this is called the loop spins without touching the codec.
        mRecording = true;
    }

    @Override
    public void run() {
        while(mRunning){
            if(isMuxerStarted()){
                try {
                    // Encodes only when PCM is waiting in the rolling buffer and recording is on;
                    // errors are logged and the loop continues.
                    if (RollingBufferManage.getInstance().getRollingBuffSize() > 0&&mRecording) {
                        drainAudio(false);
                    }
                }catch (Exception e){
                    Log.e(TAG,"run Audio error:"+e);
                }
            }
        }
        RollingBufferManage.getInstance().resetRollingBuffer();
        Log.i(TAG, "COMPOSE-DEBUG audioEncode thread exit.");
    }

    /**
     * With endOfStream true it first queues an end-of-stream input and waits for the codec's final
     * output, which lands in the queue before the queue is written to the muxer.
     */
    public void drainEncoder(boolean endOfStream){
        if(endOfStream){
            drainAudio(true);
        }
        while(!mMutexBeanQueue.isEmpty()){
            MutexBean mb = mMutexBeanQueue.poll();
            mMuxer.writeSampleData(mTrackIndex, mb.getByteBuffer(), mb.getBufferInfo());
        }
    }

    private void drainAudio( boolean endOfStream){

        final int inputBufIndex = mEncoder.dequeueInputBuffer(TIMEOUT_S);
        if (inputBufIndex >= 0) {
            final ByteBuffer inputBuf = mEncoder.getInputBuffer(inputBufIndex);
            try{
                inputBuf.clear();
            }catch (Exception e){
                e.printStackTrace();
                return;
            }
            int buffRemaining = inputBuf.remaining();
            if (endOfStream) {
                // No PCM is read for the end-of-stream input; it carries the current timestamp.
                mEncoder.queueInputBuffer(inputBufIndex, 0,inputBuf.limit(),
                        audioTimeStampUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } else {
                RollingBufferManage.getInstance().readBuffer(inputBuf, buffRemaining);
                mEncoder.queueInputBuffer(inputBufIndex, 0, inputBuf.limit(),
                        audioTimeStampUs, 0);
                // limit/4 counts sample frames of 4 bytes each, such as 16-bit stereo; e.g. 4096
                // bytes at 44100 Hz gives 1024 frames x 22.6757 us = 23219 us after truncation, so
                // the next buffer is stamped that much later.
                final long microsAudioOneChannel = inputBuf.limit() / 4;
                final float sectionOfSecond = (float) 1000000 / (float) mAudioSampleRate;
                audioTimeStampUs += (long) (microsAudioOneChannel * sectionOfSecond);
            }
        }

        while (true) {
            MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();
            int encoderStatus = mEncoder.dequeueOutputBuffer(audioBufferInfo, TIMEOUT_S);

            // Any negative status, including format or buffer changes, ends this drain pass,
            // except after end of stream was queued, when it waits for the final output.
            if (encoderStatus < 0) {
                if (endOfStream && inputBufIndex >= 0) {
                    continue;
                }
                return;
            } else {
                ByteBuffer outBuff = mEncoder.getOutputBuffer(encoderStatus);
                // Flags are compared for equality, so a config-only output gets size 0 and is
                // released without being queued.
                if (audioBufferInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                    audioBufferInfo.size = 0;
                }
                if (audioBufferInfo.size > 0) {
                    // Position and limit restrict the copy to the valid region; the bytes are
                    // copied because the codec buffer goes back to MediaCodec right after.
                    outBuff.position(audioBufferInfo.offset);
                    outBuff.limit(audioBufferInfo.offset + audioBufferInfo.size);
                    byte buf[] = new byte[audioBufferInfo.size];
                    outBuff.get(buf);
                    addMutexData(new MutexBean(buf, audioBufferInfo, false));
                }
                mEncoder.releaseOutputBuffer(encoderStatus, false);
                // An end-of-stream output ends the drain; seeing it without having signalled end
                // of stream is logged as a warning.
                if ((audioBufferInfo.flags
                        & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (!endOfStream) {
                        Log.w(TAG, "reached end of stream unexpectedly");
                    }
                    break;
                }

            }
        }
    }

}
