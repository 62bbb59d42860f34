/*
 * A RecyclerView that, once scrolling stops, auto-plays the first item whose video view is at
 * least half visible. Scroll-state changes are posted to a background HandlerThread, which
 * measures visibility and then posts the play or pause to the main thread. Item data comes from a
 * BaseAdapter after the header count is subtracted. If the play URL is not ready yet, the check is
 * retried one second later. The thread is created on construction or reattach and quit on detach,
 * which also gives up audio focus; starting playback requests focus, and losing it pauses the
 * current holder.
 */
package com.download.ytb.home.view;

import android.app.Service;
import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.download.ytb.details.preAnalysis.ContainPreparePlayParameter;
import com.download.ytb.home.adapter.BaseAdapter;
import com.download.ytb.home.adapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import us.zaltemex.common.utils.MMKVUtils;

public class AutoPlayRecyclerView extends RecyclerView {
    Handler mMainHandler;
    HandlerThread mAutoPlayHandlerThread;
    Handler mAutoPlayHandler;
    /**
     * Retry runnables scheduled while a URL is awaited; they are tracked so that a new scroll can
     * cancel them.
     */
    List<Runnable> mAutoPlayRunnables;
    /**
     * The holder last started by auto-play; pauseVideo and audio-focus loss act on it.
     */
    private BaseViewHolder mCurrentViewHolder;
    /**
     * Volatile because it is read on both the auto-play thread and the main thread.
     */
    private volatile boolean mIsPaused;
    /**
     * The minimum visible share of the video view, in percent, needed to start playback.
     */
    private float visiblePercent = 50;
    private int mPlayFlag = 1;

    AudioManager audioManager;

    public AutoPlayRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * init runs only when a previous detach has quit the thread, so the first attach after
     * construction does not create a second thread.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoPlayHandlerThread == null) {
            init();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The HandlerThread is quit here and created again on the next attach.
        if (mAutoPlayHandlerThread != null) {
            // Pending retries are removed before quitting so that none are left on the looper.
            mAutoPlayHandler.removeCallbacksAndMessages(null);
            mAutoPlayHandlerThread.quit();
            mAutoPlayHandlerThread = null;
        }
        abandonAudioFocus();
    }

    private void requestAudioFocus(){
        if (audioManager == null){
            audioManager = (AudioManager) getContext().getSystemService(Service.AUDIO_SERVICE);
        }
        // Requests full focus on STREAM_MUSIC; the result is only logged.
        int re =audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        Log.e("yhd", "requestAudioFocus result : " + re);
    }

    private void abandonAudioFocus(){
        if (audioManager != null)
            audioManager.abandonAudioFocus(afChangeListener);
    }

    private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            // Any transient or permanent loss of focus pauses the holder that is currently
            // playing.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
                    || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                    || focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                Log.e("yhd", "onAudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT : AutoPlayRecyclerView");
                pauseVideo(1);
            }
        }
    };

    private void init() {
        mAutoPlayHandlerThread = new HandlerThread("auto_play", 9);
        mAutoPlayHandlerThread.start();
        Looper looper = mAutoPlayHandlerThread.getLooper();
        this.mMainHandler = new Handler(Looper.getMainLooper());
        mAutoPlayHandler = new Handler(looper);
        mAutoPlayRunnables = new ArrayList<>();
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        super.setAdapter(adapter);
        // The scroll listener is registered together with the adapter, so auto-play checks begin
        // once data can be shown.
        addCustomOnScrollListener();
    }

    private void addCustomOnScrollListener() {
        addOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // The visibility measurement runs on the auto-play thread and never on the main
                // thread.
                mAutoPlayHandler.post(() -> {
                    playAvailableVideo(newState);
                });
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * 是否开启自动播放
     *
     * @return true - 自动播放
     * false - 手动点击播放
     */
    private boolean isAutoPlay() {
        // Defaults to true when the key has never been stored.
        return MMKVUtils.getBoolean("mmkv_key_switch_video_auto_play", true);
    }

    private void playAvailableVideo(int state) {
        try {
            if (!isAutoPlay() || mIsPaused) {
                return;
            }
            // A non-idle state cancels the queued retries and stops, so evaluation only happens
            // once scrolling settles.
            if (state != SCROLL_STATE_IDLE) {
                if (mAutoPlayRunnables.size() > 0) {
                    for (Runnable runnable : mAutoPlayRunnables) {
                        mAutoPlayHandler.removeCallbacks(runnable);
                    }
                    mAutoPlayRunnables.clear();
                }
                return;
            }
            // Casting to LinearLayoutManager means any other manager throws here, and the outer
            // catch swallows that exception.
            LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
            if (layoutManager == null) {
                return;
            }
            // Every pending message is removed before re-evaluating, so at most one retry chain is
            // active.
            if (mAutoPlayRunnables.size() > 0) {
                mAutoPlayHandler.removeCallbacksAndMessages(null);
                mAutoPlayRunnables.clear();
            }
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();
            if (first < 0) {
                return;
            }
            Rect visibleRect = new Rect();
            // The list's visible bounds in screen coordinates are compared with each video view's
            // screen location.
            getGlobalVisibleRect(visibleRect);
            boolean hasAutoPlay = false;
            for (int i = first; i <= last; i++) {
                ViewHolder itemViewHolder = findViewHolderForAdapterPosition(i);
                try {
                    BaseAdapter adapter = (BaseAdapter) getAdapter();
                    if (adapter == null) {
                        return;
                    }
                    int headCount = adapter.getHeaderCount();
                    // With one header, adapter position 3 maps to data index 2.
                    int dataPosition = i - headCount;
                    ContainPreparePlayParameter data = adapter.getData(dataPosition);
                    BaseViewHolder baseViewHolder = (BaseViewHolder) itemViewHolder;
                    if (i >= 0 && baseViewHolder != null && data != null) {
                        int[] location = new int[2];
                        baseViewHolder.ivVideo.getLocationOnScreen(location);

                        Rect vRect = new Rect(location[0], location[1], location[0] + baseViewHolder.ivVideo.getWidth(), location[1] + baseViewHolder.ivVideo.getHeight());
                        // For a 1000x500 video view with only 300 px of height on screen, the
                        // areas are 500000 and 300000, which gives 60%; that passes the 50%
                        // threshold, so the item plays.
                        float vArea = (float) ((vRect.right - vRect.left) * (vRect.bottom - vRect.top));
                        int left = Math.max(visibleRect.left, vRect.left);
                        int right = Math.min(visibleRect.right, vRect.right);
                        int top = Math.max(visibleRect.top, vRect.top);
                        int bottom = Math.min(visibleRect.bottom, vRect.bottom);
                        //视图可见高宽的乘积
                        float visibleArea = (float) Math.max(0, right - left) * Math.max(0, bottom - top);
                        //计算并验证每个数据项的可见面积百分比
                        float visibleAreaPercent = visibleArea / vArea * 100;
                        // Only the first qualifying item is played; later items, and any below the
                        // threshold, are paused.
                        if (!hasAutoPlay && visibleAreaPercent >= visiblePercent) {
                            hasAutoPlay = true;
                            // Without a URL the same check is scheduled again after 1000 ms and
                            // the scan stops here, so items later in this pass are not paused yet.
                            if (data.mPreparePlayParameter == null || TextUtils.isEmpty(data.mPreparePlayParameter.url)) {
                                Runnable runnable = () -> {
                                    playAvailableVideo(state);
                                };
                                mAutoPlayHandler.postDelayed(runnable, 1000);
                                mAutoPlayRunnables.add(runnable);
                                return;
                            }
                            mPlayFlag = 1;
                            BaseViewHolder finalBaseViewHolder = baseViewHolder;
                            // The player is started on the main thread; mIsPaused is checked again
                            // because it can change between posting and running.
                            mMainHandler.post(() -> {
                                if (mIsPaused) {
                                    return;
                                }
                                finalBaseViewHolder.setVideoUrl(data.mPreparePlayParameter.url);
                                finalBaseViewHolder.initPlayer(data.mPreparePlayParameter.url, dataPosition);
                                requestAudioFocus();
                                mCurrentViewHolder = finalBaseViewHolder;
                            });

                        } else {
                            // Items that are not chosen are paused on the main thread.
                            mMainHandler.post(baseViewHolder::pauseVideo);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Only the holder last started by auto-play is paused.
     */
    public void pauseVideo(int playFlag) {
        mPlayFlag = playFlag;
        if (mCurrentViewHolder != null) {
            mCurrentViewHolder.pauseVideo();
        }
    }
}
