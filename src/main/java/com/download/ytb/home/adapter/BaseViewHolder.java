/*
 * RecyclerView row holder that plays a muted or unmuted looping video preview inline with
 * ExoPlayer and switches the row between a thumbnail state and a playing state. initPlayer builds
 * one player per holder on first use, prepares a looping progressive source from the URL and, once
 * the first frame renders while not paused, logs an event and calls videoStarted. videoStarted
 * shows the player view and volume icon and hides the thumbnail and play button. pauseVideo stops
 * playback and restores the thumbnail state. The mute setting and the download-guide animation are
 * driven by MMKV boolean flags. Subclasses must assign the public view fields before these methods
 * run.
 */
package com.download.ytb.home.adapter;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.airbnb.lottie.LottieAnimationView;
import com.syrenor.videoplayer.exo.NoPlayerHelperPlayerView;
import com.bean.EventbusEvents;
import com.common.unit.FlurryUtil;
import com.common.unit.util.EventbusUtils;
import com.google.android.exoplayer3.Player;
import com.google.android.exoplayer3.SimpleExoPlayer;
import com.google.android.exoplayer3.source.LoopingMediaSource;
import com.google.android.exoplayer3.source.ProgressiveMediaSource;
import com.google.android.exoplayer3.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer3.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer3.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer3.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer3.util.Util;
import com.google.android.exoplayer3.video.VideoListener;

import us.zaltemex.common.utils.MMKVUtils;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    /**
     * Read by initPlayer for playWhenReady and by the first-frame callback, which skips
     * videoStarted when it is true.
     */
    private boolean isPaused;
    public SimpleExoPlayer mExoPlayer;
    public NoPlayerHelperPlayerView autoPlayVideoView;
    public ImageView mIvVolume;
    public ImageView ivVideo, ivPlay;
    public LottieAnimationView viewDownloadGuide;
    private String videoUrl;
    private Player.EventListener mEventListener;
    private VideoListener mVideoListener;

    /**
     * Subclasses pass the row's view (RecyclerView refuses a null item view).
     */
    protected BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The flag defaults to true, so previews start silent until the setting is switched off.
     */
    private boolean isMute() {
        return MMKVUtils.getBoolean("mmkv_key_switch_video_auto_play_volume_mute", true);
    }

    /**
     * Requires autoPlayVideoView to be set whenever the player is idle, because it is dereferenced
     * there without a null check; position is only used in the analytics event.
     */
    public void initPlayer(String videoUrl, final int position) {
        if (autoPlayVideoView != null) {
            autoPlayVideoView.setVisibility(View.VISIBLE);
        }

        // The player is built once and reused on later binds of the same holder.
        if(mExoPlayer == null){
            DefaultBandwidthMeter videoBandwidthMeter = new DefaultBandwidthMeter.Builder(itemView.getContext()).build();
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(itemView.getContext(), videoTrackSelectionFactory);
            mExoPlayer = new SimpleExoPlayer.Builder(itemView.getContext())
                    .setBandwidthMeter(videoBandwidthMeter)
                    .setTrackSelector(trackSelector)
                    .build();
        }
        //Produces DataSource instances through which media data is loaded.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(itemView.getContext(), Util.getUserAgent(itemView.getContext(), "exoplayerdemo"));

        Uri videoUri = Uri.parse(videoUrl);
        ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
        // Wrapping the source makes the preview restart from the beginning each time it ends.
        LoopingMediaSource loopingSource = new LoopingMediaSource(videoSource);

        // If the player is already playing, the new source, volume and listeners are skipped, so a
        // different URL has no effect and only playWhenReady is updated below.
        if(!mExoPlayer.isPlaying()){
            // Volume 0 when muted, 1 otherwise.
            mExoPlayer.setVolume(isMute() ? 0 : 1);
            autoPlayVideoView.setPlayer(mExoPlayer);
            //设置数据源
            mExoPlayer.prepare(loopingSource);
            // Listeners from an earlier prepare are removed first, so the player keeps only one
            // of each.
            if (mEventListener != null) {
                mExoPlayer.removeListener(mEventListener);
            }
            mEventListener = new Player.EventListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    //播放状态改变的回调
                }
            };
            mExoPlayer.addListener(mEventListener);
            if (mVideoListener != null) {
                mExoPlayer.removeVideoListener(mVideoListener);
            }
            mVideoListener = new VideoListener() {
                @Override
                public void onRenderedFirstFrame() {
                    // Fires when the first video frame is drawn, so the thumbnail is hidden only
                    // once there is a picture to show.
                    if(!isPaused){
                        FlurryUtil.logEvent("dl_flow_auto_play", "page", String.valueOf(position));
                        videoStarted();
                    }
                }
            };
            mExoPlayer.addVideoListener(mVideoListener);
        }

        // With isPaused false, this starts or resumes playback on every call.
        mExoPlayer.setPlayWhenReady(!isPaused);

        showLottieDownload(viewDownloadGuide);
    }

    /**
     * The guide is shown only when all three flags agree: the download-button flag is true
     * (defaults to false), the guide flag is true (defaults to true) and the search-guide flag is
     * false (defaults to true).
     */
    public void showLottieDownload(LottieAnimationView view) {
        if (MMKVUtils.getBoolean("mmkv_key_need_show_download_button", false)) {
            if (MMKVUtils.getBoolean("mmkv_key_download_guide", true) && !MMKVUtils.getBoolean("main_search_guide_key", true)) {
                if (view != null) {
                    // Skipping a running animation keeps it from restarting on each rebind.
                    if(!view.isAnimating()){
                        view.setAnimation("download_foryou_face.json");
                        view.playAnimation();
                    }
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void hideLottieDownload(LottieAnimationView view) {
        if (view != null) {
            if(view.isAnimating()){
                view.cancelAnimation();
            }
            view.setVisibility(View.GONE);
        }
    }

    /**
     * The view swap is posted 100 ms later on ivVideo, so it runs on the UI thread after the
     * first-frame callback returns.
     */
    public void videoStarted(){
        ivVideo.postDelayed(() -> {
            if (autoPlayVideoView != null) {
                autoPlayVideoView.setVisibility(View.VISIBLE);
                mIvVolume.setImageResource(isMute() ? R.drawable.ic_icon_volume_mute :R.drawable.ic_icon_volume);
                mIvVolume.setVisibility(View.VISIBLE);
                ivVideo.setVisibility(View.INVISIBLE);
                ivPlay.setVisibility(View.INVISIBLE);
            }
        }, 100);
        // An unmuted start posts PlayerControlEvent(1) to the event bus.
        if (!isMute()) {
            EventbusUtils.post(new EventbusEvents.PlayerControlEvent(1));
        }
    }
    /**
     * Clearing playWhenReady keeps the player prepared, so a later initPlayer call resumes it
     * without rebuilding it.
     */
    public void pauseVideo(){
        if (mExoPlayer != null && autoPlayVideoView != null) {
            mExoPlayer.setPlayWhenReady(false);
        }
        // Only ivPlay is null-checked; ivVideo, mIvVolume and autoPlayVideoView must be set
        // whenever it is.
        if (ivPlay != null) {
            ivPlay.setVisibility(View.VISIBLE);
            ivVideo.setVisibility(View.VISIBLE);
            mIvVolume.setVisibility(View.INVISIBLE);
            autoPlayVideoView.setVisibility(View.INVISIBLE);
        }
        hideLottieDownload(viewDownloadGuide);
    }

    public void setVideoUrl(String videoUrl){
        this.videoUrl = videoUrl;
    }
}
