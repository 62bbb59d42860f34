/*
 * Produces thumbnails one at a time on a private looper thread. Requested timestamps wait in
 * mRequsetQueue; handleRequestThumb peeks the head, sets the processor's target and posts a paused
 * seek to the main handler. The processor reports the frame through onThumbnailGet, which passes
 * the bitmap to the looper thread, where handleThumbGet reports it, removes the head and either
 * requests the next one or quits the looper once the queue is empty. start() must run first, since
 * requests are only sent once mReady is set, and mReadyFence guards the handshake between start
 * and run.
 */
package com.google.android.exoplayer3.composite.render.executor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.android.exoplayer3.Player;
import com.google.android.exoplayer3.composite.WorkMode;
import com.google.android.exoplayer3.composite.encoder.ComposeVideoProcessor;
import com.google.android.exoplayer3.composite.encoder.ThumbnailCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.LinkedBlockingQueue;

public class ThumbnailRender implements ThumbnailGetInf, Runnable {
    private static final String TAG = "ThumbnailRender";
    /**
     * Volatile because run sets and clears it on the worker thread while other threads read it.
     */
    private volatile ThumbnailRenderHander mHandler; // 消息发送处理器
    private ComposeVideoProcessor mComposeVideoProcessor = null;
    private Player mPlayer = null;
    // 等待生成的缩略图队列
    private LinkedBlockingQueue<Integer> mRequsetQueue = new LinkedBlockingQueue<>();
    private boolean saveToLocal = false;
    private Object mReadyFence = new Object();     // guards ready/running
    private volatile boolean mReady = false;
    private volatile boolean mRunning;
    private ThumbnailCallback mCallback = null;
    private Handler mainHandler;
    private Context context;

    public ThumbnailRender(ComposeVideoProcessor videoProcessor, Player player, Handler mainHandler, Context context) {
        mPlayer = player;
        mComposeVideoProcessor = videoProcessor;
        this.mainHandler = mainHandler;
        this.context = context;
        // With a processor, the player is paused and muted and this object receives the
        // thumbnails; with none, the player is left untouched.
        if(mComposeVideoProcessor != null){
            mComposeVideoProcessor.setThumbnailGetInf(this);
            mComposeVideoProcessor.setMode(WorkMode.THUMB);
            mPlayer.setPlayWhenReady(false);  // 缩略图模块，不发声
            mPlayer.getAudioComponent().setVolume(0f);
        }
    }

    public void setThumbnailCallback(ThumbnailCallback thumbnailCallback){
        this.mCallback = thumbnailCallback;
    }


    /**
     * 请求给定集合中的缩略图
     */
    public void requestThumnails(LinkedBlockingQueue<Integer> requests){
        // Requests added before the thread is ready stay queued until a later request call; a
        // trigger sent while one is pending seeks to the same head again.
        mRequsetQueue.addAll(requests);
        synchronized (mReadyFence) {
            if(mReady){
                mHandler.sendMessage(mHandler.obtainMessage(ThumbnailRenderHander.HANDLE_REQUEST_THUMB));
            }
        }
    }


    /**
     * 取出队头画面，获取一个缩略图
     */
    public void requestThumnail(){
        synchronized (mReadyFence) {
            if(mReady){
                mHandler.sendMessage(mHandler.obtainMessage(ThumbnailRenderHander.HANDLE_REQUEST_THUMB));
            }
        }
    }

    public void start(){
        synchronized (mReadyFence) {
            // Only one worker thread is started; the caller then blocks on the fence until run
            // sets mReady, and an interrupt is swallowed while waiting resumes.
            if(mRunning){
                Log.w(TAG,"ThumbnailRender thread already running");
                return;
            }
            mRunning = true;
            new Thread(this,"TextureMovieEncoder").start();

            while (!mReady){
                try {
                    // 等待变量更新
                    mReadyFence.wait();
                } catch (InterruptedException e) {

                }
            }
        }
    }

    public void stop(){
        // Needs a started thread, since mHandler is null before run creates it and after it exits.
        mHandler.sendMessage(mHandler.obtainMessage(ThumbnailRenderHander.HANDLE_STOP));
    }


    /**
     * 定位到指定的时间戳上
     */
    private void handleRequestThumb(){
        // 队列中还有请求
        if(!mRequsetQueue.isEmpty()){

            // 取出对头，不出队列
            Integer timestamp = mRequsetQueue.peek();

            // 切模式，切换目标时间戳
            if(mComposeVideoProcessor != null){
                // The target is set before the seek, so the processor knows which frame to
                // capture.
                mComposeVideoProcessor.setThumbTargetTimeStamp(timestamp);
            }

            Log.i(TAG, String.format("KUN-DEBUG handleRequestThumb t:%d",timestamp));
            // 跳转到对应位置准备获取缩略图
            if(mainHandler != null){
                // Player calls are posted to the main handler; an empty queue does nothing.
                mainHandler.post(()->
                {
                    if(mPlayer != null) {
                        mPlayer.setPlayWhenReady(false);
                        mPlayer.seekTo(timestamp);
                    }
                });
            }
        }
    }

    /**
     * 接收到缩略图
     */
    private void handleThumbGet(Bitmap bitmap,long timeStamp){

        // 保存到本地
        if(saveToLocal && bitmap != null) {
            File thumbnailFile = null;
            try {
                // The file is named frame_<timestamp>.jpg and replaced if it exists; an
                // IOException is logged and the callback still runs.
                thumbnailFile = new File(context.getExternalFilesDir("video") + String.format("/frame_%d.jpg",timeStamp));

                if (thumbnailFile.exists()) {
                    thumbnailFile.delete();
                }
                thumbnailFile.createNewFile();

                FileOutputStream outStream = new FileOutputStream(thumbnailFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                outStream.flush();
                outStream.close();
            } catch (IOException e) {
                com.google.android.exoplayer3.util.Log.e(TAG, String.format("KUN-DEBUG save file failed.reason:%s",e.getMessage()));
                e.printStackTrace();
            }


        }

        // 回调外部
        if(mCallback != null){
            // Called even when the bitmap is null.
            mCallback.onThumbnailGet(bitmap,timeStamp);
        }

        // 取出队头
        mRequsetQueue.poll();
        // 队列清空， 通知退出
        if(mRequsetQueue.isEmpty()){
            // The last thumbnail quits the looper, which ends the thread.
            mHandler.sendMessage(mHandler.obtainMessage(ThumbnailRenderHander.HANDLE_STOP));
        }
        // 否则继续请求
        else{
            mHandler.sendMessage(mHandler.obtainMessage(ThumbnailRenderHander.HANDLE_REQUEST_THUMB));
        }
    }

    @Override
    public void run() {
        //准备Looper，确定使用当前线程的Looper
        Looper.prepare();
        //同步操作，保护mHandler/mReady
        synchronized (mReadyFence){
            // The handler is created after Looper.prepare, so its messages run on this thread;
            // notify wakes the thread blocked in start().
            mHandler =  new ThumbnailRenderHander(this);
            mReady= true;
            //唤醒等待线程(即调用start()函数的线程)
            mReadyFence.notify();
        }

        // 启动消息循环调度
        Looper.loop();

        Log.d(TAG, "THUMB VideoRenderExecutor thread exiting");
        synchronized (mReadyFence) {
            // Reset after the loop ends, so start() can launch a new thread later.
            mRunning = false;
            mReady = false;
            mHandler = null;
        }
    }


    @Override
    public void onThumbnailGet(Bitmap bitmap, int timeStamp) {
        Log.i(TAG, "THUMB onThumbnailGet t:"+timeStamp);
        if(mHandler != null){
            // Moves delivery onto the worker thread, with the timestamp in arg1 and the bitmap in
            // obj; if the thread is not running, the thumbnail is dropped.
            mHandler.sendMessage(mHandler.obtainMessage(ThumbnailRenderHander.HANDLE_THUMB_GET,timeStamp, 0, bitmap));
        }
    }

    /**
     * 释放资源,清理操作
     */
    public void release() {
          // Pending messages are dropped first, then the stop message quits the looper, and run()
          // clears mHandler itself on its own thread.
          if(mHandler != null){
              mHandler.removeCallbacksAndMessages(null);
              stop();
              if(mHandler == null){
                  return;
              }
              mHandler = null;
          }
    }

    public boolean isRunning() {
        return mRunning;
    }

    private static class ThumbnailRenderHander extends Handler{
        //请求缩略图
        public static final int HANDLE_REQUEST_THUMB = 0;
        //获取到一个缩略图
        private static final int HANDLE_THUMB_GET = 1;
        //停止
        private static final int HANDLE_STOP = 2;
        /**
         * Held weakly, so queued messages do not keep the renderer alive; once it is collected,
         * messages are ignored.
         */
        private WeakReference<ThumbnailRender> mWeakRender;

        public ThumbnailRenderHander(ThumbnailRender renderExecutor) {
            mWeakRender = new WeakReference<ThumbnailRender>(renderExecutor);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;

            ThumbnailRender renderExecutor = mWeakRender.get();
            if (renderExecutor == null) {
                Log.w(TAG, "ThumbnailRenderHander.handleMessage: render is null.");
                return;
            }

            switch (what) {
                case HANDLE_REQUEST_THUMB: {
                    renderExecutor.handleRequestThumb();
                }
                break;
                case HANDLE_THUMB_GET:{
                    renderExecutor.handleThumbGet((Bitmap) msg.obj, msg.arg1);
                }
                break;
                case HANDLE_STOP: {
                    // Ends Looper.loop in run, which then clears the running state.
                    Looper.myLooper().quit();
                }
                break;
                default:{
                    throw new RuntimeException("Unhandled msg what=" + what);
                }
            }
        }
    }
}
