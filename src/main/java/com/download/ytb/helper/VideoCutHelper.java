/*
 * Runs a video-trim screen. setPlayerData works out a background time window of up to 30 s around
 * the current play position and a default selection of up to 10 s inside it. init then wires a
 * VideoCutView drag callback and builds two ExoPlayer instances on the same source. The preview
 * player loops inside the selection. The second player is handed to VideoComposer, which first
 * extracts 15 thumbnails for the strip and later renders the trimmed clip in compose.
 * setPlayerData must come before init, because init reads the computed times, paths and player
 * views; releaseVideo ends the lifecycle. The drag callback rewrites dragLeftT and dragRightT,
 * which the loop listener and compose both read; the thumbnail callback fills bitmapArrayList,
 * which the drag callback reads.
 */
package com.download.ytb.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrenor.videoplayer.R;
import com.syrenor.videoplayer.exo.ComposeEnum;
import com.syrenor.videoplayer.exo.PlayerControlView;
import com.syrenor.videoplayer.exo.PlayerView;
import com.syrenor.videoplayer.exo.VideoComposer;
import com.common.unit.BitmapUtils;
import com.common.unit.thread.LibTaskController;
import com.common.unit.util.MLogUtil;
import com.download.ytb.details.MediaCache;
import com.download.ytb.utils.ResourceUtils;
import com.download.ytb.view.VideoCutView;
import com.google.android.exoplayer3.ExoPlaybackException;
import com.google.android.exoplayer3.PlaybackParameters;
import com.google.android.exoplayer3.Player;
import com.google.android.exoplayer3.SimpleExoPlayer;
import com.google.android.exoplayer3.Timeline;
import com.google.android.exoplayer3.composite.encoder.ComposeCallback;
import com.google.android.exoplayer3.composite.encoder.ComposeException;
import com.google.android.exoplayer3.composite.encoder.ThumbnailCallback;
import com.google.android.exoplayer3.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer3.source.BaseMediaSource;
import com.google.android.exoplayer3.source.MergingMediaSource;
import com.google.android.exoplayer3.source.ProgressiveMediaSource;
import com.google.android.exoplayer3.source.TrackGroupArray;
import com.google.android.exoplayer3.source.hls.HlsMediaSource;
import com.google.android.exoplayer3.trackselection.TrackSelectionArray;
import com.google.android.exoplayer3.upstream.DataSource;
import com.google.android.exoplayer3.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer3.upstream.cache.Cache;
import com.google.android.exoplayer3.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer3.util.Log;
import com.google.android.exoplayer3.util.Util;

import java.util.ArrayList;

/**
 * Desc:视频裁剪助手类
 */
public class VideoCutHelper {
    private Context context;
    private VideoCutView videoCutView;
    private LinearLayout llBgPics;
    private ImageView ivCur;
    private PlayerView playerView;
    private PlayerView playerViewCompose;
    private SimpleExoPlayer player;
    private ImageView ivPlay;
    private TextView tvDur;
    private ProgressBar progressBar;

    private String videoPath;
    private String audioPath;
    /**
     * Playback position (ms) at entry; the background window and the default selection are both
     * centred on it.
     */
    private long curPlayPos;
    private long playDur; //播放总时长(ms)
    private final long BgOffsetTime = 15 * 1000; //背景条最大位移时间(ms)
    private final long DragOffestTime = 5 * 1000; //拖动条默认拖动时间(ms)
    private int picW;
    private int picH;
    /**
     * Count used to map a drag fraction to a thumbnail index, so it is compared against the list
     * size before any lookup.
     */
    private int totalPicNum;
    private int videoW;
    private int videoH;
    private int videoSourceW;
    private int videoSourceH;
    private boolean isOpenRender;
    /**
     * Gates the looping logic in the preview progress listener. init sets it when a VideoCutView
     * is given, compose clears it, and the compose callbacks set it again.
     */
    private boolean canAutoPlay = false;

    /**
     * Thumbnails in arrival order, kept in the same order as the image views added to llBgPics, so
     * an index here matches a position on the strip.
     */
    private ArrayList<Bitmap> bitmapArrayList = new ArrayList<>();
    private long bgBeginT; //背景条截取起始点播放时间(ms)
    private long bgEndT; //背景条截取终点播放时间(ms)
    private long dragLeftT; //拖动条左指示器播放时间(ms)
    private long dragRightT; //拖动条右指示器播放时间(ms)
    /**
     * Replaced in setPlayerData by the actual window length in seconds, which is shorter than 30
     * near the end of a short video.
     */
    private float TotalTimeSec = 30f; //背景条总时间(s)
    private Vibrator vibrator;
    private SimpleExoPlayer playerCompose;
    private Player.EventListener eventListener;
    private Player.EventListener eventListenerCompose;
    private VideoComposer videoCutComposer;
    /**
     * Stays true until the fifteenth thumbnail arrives and the composer is told to stop fetching.
     */
    private boolean isRequestingPics = true;
    private FrameLayout flPlayerViewOuter;


    /**
     * 获取输入源数据
     * @param playerView
     * @param playerViewCompose
     * @param videoPath
     * @param audioPath
     * @param curPlayPos
     * @param playDur
     */
    public void setPlayerData(PlayerView playerView, PlayerView playerViewCompose, FrameLayout flPlayerViewOuter, String videoPath, String audioPath, long curPlayPos, long playDur, int videoW, int videoH, int videoSourceW, int videoSourceH){
        this.playerView = playerView;
        this.playerViewCompose = playerViewCompose;
        this.flPlayerViewOuter = flPlayerViewOuter;
        this.videoPath = videoPath;
        this.audioPath = audioPath;
        this.curPlayPos = curPlayPos;
        this.playDur = playDur;
        this.videoW = videoW;
        this.videoH = videoH;
        this.videoSourceW = videoSourceW;
        this.videoSourceH = videoSourceH;

        // The window starts 15 s before the current position, clamped at 0. Example:
        // curPlayPos=40000 and playDur=100000 give bgBeginT=25000 and bgEndT=55000.
        if (curPlayPos >= BgOffsetTime) {
            bgBeginT = curPlayPos - BgOffsetTime;
        } else {
            bgBeginT = 0;
        }
        // The end is clamped to playDur, but the start is not shifted back to compensate. Example:
        // curPlayPos=99000 and playDur=100000 give a window of 84000 to 100000, only 16 s long.
        if (playDur >= bgBeginT + 2 * BgOffsetTime) {
            bgEndT = bgBeginT + 2 * BgOffsetTime;
        } else {
            bgEndT = playDur;
        }

        // The selection starts 5 s before the current position, clamped at 0. With
        // curPlayPos=40000 it runs from 35000 to 45000.
        if (curPlayPos >= DragOffestTime) {
            dragLeftT = curPlayPos - DragOffestTime;
        } else {
            dragLeftT = 0;
        }
        // The right edge is clamped to bgEndT, not to playDur. Example: playDur=8000 and
        // curPlayPos=3000 give a window of 0 to 8000 and a selection of 0 to 8000.
        if (dragLeftT + (2 * DragOffestTime) <= bgEndT) {
            dragRightT = dragLeftT + (2 * DragOffestTime);
        } else {
            dragRightT = bgEndT;
        }

        // Converts the window length to seconds, e.g. 30000 ms becomes 30.0f.
        TotalTimeSec = (bgEndT - bgBeginT) * 1.0f/1000;
        MLogUtil.d("mtest", "bgBeginT : "+bgBeginT + "  bgEndT: "+bgEndT + "  dragLeftT: "+ dragLeftT + "  dragRightT: "+ dragRightT);

    }


    /**
     * 初始化控件
     * @param llBgPics
     * @param ivCur
     * @param picW 截图图片宽度
     * @param picH 截图图片高度
     * @param totalPicNum 截图总张数
     */
    public void init(Context context, VideoCutView videoCutView, LinearLayout llBgPics, ImageView ivCur, TextView tvDur, ProgressBar progressBar, ImageView ivPlay, int picW, int picH, int totalPicNum, boolean isOpenRender) {
        this.context = context;
        this.llBgPics = llBgPics;
        this.ivCur = ivCur;
        this.picW = picW;
        this.picH = picH;
        this.totalPicNum = totalPicNum;
        this.tvDur = tvDur;
        this.progressBar = progressBar;
        this.ivPlay = ivPlay;
        this.isOpenRender = isOpenRender;

        // Shows the initial selection length with one decimal, e.g. 10000 ms becomes "10.0s".
        if (tvDur != null) {
            tvDur.setVisibility(View.VISIBLE);
            long showTime = dragRightT - dragLeftT;
            String showTimeStr = String.format("%.1f", (showTime/1000.0));
            tvDur.setText(ResourceUtils.readStrResToStr(R.string.total)+" :"+showTimeStr+"s");
        }

        // Without a VideoCutView the method stops here, so neither player is built and canAutoPlay
        // stays false.
        if (videoCutView == null) {
            return;
        }

        canAutoPlay = true;
        this.videoCutView = videoCutView;
        videoCutView.setPlayPos(-1);
        //设置背景条的时间属性
        videoCutView.setData(bgBeginT, bgEndT, dragLeftT, dragRightT, TotalTimeSec, 5f, TotalTimeSec, new VideoCutView.DragInf() {
            @Override
            public void onDragLessThanMinTListener() {
                vibrate(context);
            }

            @Override
            public void onDragMoreThanMaxTListener() {
                vibrate(context);
            }

            @Override
            public void onDragChangeListener(float total, float dragLeft, float dragRight, VideoCutView.DragEnum dragEnum) {
                // Drops inconsistent reports (empty total, crossed handles, handles outside the
                // total), and also drops reports when no thumbnail count was configured, since
                // that count is the scale factor.
                if (total <= 0 || dragLeft > dragRight) {
                    return;
                }
                if (dragLeft < 0 || dragRight > total) {
                    return;
                }
                if (totalPicNum <= 0) {
                    return;
                }
                MLogUtil.d("mtest", "onDragChangeListener  total: "+total + "  dragLeft: "+dragLeft+"  dragRight: "+dragRight);

                //更新当前图片
                boolean isChangePregress = true;
                // MOVE and DRAG_LEFT preview the frame at the left edge, DRAG_RIGHT previews the
                // right edge, and a null dragEnum falls back to the left edge.
                if (dragEnum != null) {
                    if (dragEnum == VideoCutView.DragEnum.MOVE) {
                        isChangePregress = true;
                    } else if (dragEnum == VideoCutView.DragEnum.DRAG_LEFT) {
                        isChangePregress = true;
                    } else if (dragEnum == VideoCutView.DragEnum.DRAG_RIGHT) {
                        isChangePregress = false;
                    }
                }

                if (isChangePregress) {
                    // Maps the left fraction to a thumbnail index. Example: totalPicNum=15,
                    // dragLeft=6 and total=30 give index 3. The size check skips the preview while
                    // thumbnails are still loading.
                    int bitmapsOffestNum =  (int) (totalPicNum * dragLeft / total);
                    if (ivCur != null) {
                        if (bitmapArrayList.size() > bitmapsOffestNum) {
                            ivCur.setVisibility(View.VISIBLE);
                            ivCur.setImageBitmap(bitmapArrayList.get(bitmapsOffestNum));
                        }
                    }
                } else {
                    // With the right handle at the very end, the index equals totalPicNum, which
                    // is past a 15-item list, so the size check leaves the previous image in
                    // place.
                    int bitmapsOffestNum = (int) (totalPicNum * dragRight / total);
                    if (ivCur != null) {
                        if (bitmapArrayList.size() > bitmapsOffestNum) {
                            ivCur.setVisibility(View.VISIBLE);
                            ivCur.setImageBitmap(bitmapArrayList.get(bitmapsOffestNum));
                        }
                    }
                }

                //更新选区时间
                float width = videoCutView.getTotalWidth();
                float dragLeftPos = videoCutView.getDragLeftPos();
                float dragRightPos = videoCutView.getDragRightPos();
                float showTime = (dragRightPos - dragLeftPos)/width * (bgEndT - bgBeginT);
                if (tvDur != null) {
                    String showTimeStr = String.format("%.1f", (showTime/1000.0));
                    tvDur.setText(ResourceUtils.readStrResToStr(R.string.total)+" :"+showTimeStr+"s");
                }
            }

            @Override
            public void onStartTrackingTouch() {
                //开始拖动-暂停播放
                pause();
            }

            @Override
            public void onStopTrackingTouch() {
                //完成拖动-播放
                float width = videoCutView.getTotalWidth();
                float dragLeftPos = videoCutView.getDragLeftPos();
                float dragRightPos = videoCutView.getDragRightPos();
                //更新起始与截至播放时间
                dragLeftT = (long)(bgBeginT + (bgEndT - bgBeginT) * dragLeftPos /width);
                dragRightT = bgBeginT + (long)((dragRightPos /width * (bgEndT - bgBeginT)));
                //播放器定位起始播放时间
                if (player != null) {
                    // Restarts the preview from the new left edge. resume() keeps playback paused
                    // while a compose is running.
                    player.seekTo(dragLeftT);
                }
                resume();
                MLogUtil.d("mtest", "onStop dragLeftT: "+dragLeftT+ " dragRightT: "+dragRightT);
            }
        });

        // Builds the preview player first and then the compose player; both read videoPath,
        // audioPath and dragLeftT set in setPlayerData.
        initExoPlayer();
        initExoPlayerCompose();


    }


    /**
     * 往LinearLayout添加一张背景图片
     * @param bitmap
     */
    public void setBitmap(Bitmap bitmap) {
        // Null bitmaps and a missing strip container are ignored, so neither the strip nor the
        // list grows in those cases.
        if (bitmap == null) {
            return;
        }
        if (llBgPics == null) {
            return;
        }
        // Each thumbnail gets its own picW x picH view, center-cropped and appended after the
        // previous ones.
        ImageView imageView = new ImageView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(picW, picH);
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(bitmap);
        llBgPics.addView(imageView);

        //保存起来
        bitmapArrayList.add(bitmap);

    }

    /**
     * Fetches the system Vibrator lazily on first use. Without a context it silently does nothing.
     */
    private void vibrate(Context context){
        if(vibrator == null){
            if(context == null){
                return;
            }
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        try {
            // An 8 ms pulse. Any exception is printed and swallowed, so a missing vibrator never
            // interrupts dragging.
            vibrator.vibrate(8);
        }catch (Exception ign){
            ign.printStackTrace();
        }
    }


    //带滤镜效果的播放器
    private void initExoPlayerCompose() {
        // Every callback here is empty except the error callback, which only logs.
        eventListenerCompose = new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                MLogUtil.d("mtest", "onPlayerError :"+error.getMessage());
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            @Override
            public void onSeekProcessed() {
            }
        };
        // A second, independent player bound to the compose view, with its controller and progress
        // bar hidden.
        playerCompose = new SimpleExoPlayer.Builder(context).build();
        playerCompose.addListener(eventListenerCompose);
        playerViewCompose.setPlayer(playerCompose);
        playerViewCompose.setKeepScreenOn(true);
        playerViewCompose.getControllerView().setVisibility(View.GONE);
        playerViewCompose.getControllerView().setPlayer(playerCompose);
        playerViewCompose.getLiteProgressBar().setVisibility(View.GONE);

        // Sources ending in .m3u8 (case-insensitive) are built as HLS without the cache. Other
        // sources are progressive, read through the shared media cache when one exists, and a
        // separate audioPath is merged with the video track.
        DataSource.Factory manifestDataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "com.download.ytb"));
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory().setConstantBitrateSeekingEnabled(true);
        Uri videoUri = Uri.parse(videoPath);
        BaseMediaSource mediaSource = null;
        if (videoPath.toLowerCase().endsWith(".m3u8")) {
            HlsMediaSource.Factory hlsMediaSourceFactory =
                    new HlsMediaSource.Factory(manifestDataSourceFactory);
            mediaSource = hlsMediaSourceFactory.createMediaSource(videoUri);
        } else {
            DataSource.Factory dataSourceFactory = manifestDataSourceFactory;
            Cache cache = MediaCache.INSTANCE.getCache(context);
            if (cache != null) {
                dataSourceFactory = new CacheDataSourceFactory(cache, manifestDataSourceFactory);
            }

            if (TextUtils.isEmpty(audioPath)) {
                ProgressiveMediaSource.Factory videoMediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory);
                mediaSource = videoMediaSourceFactory.createMediaSource(videoUri);
            } else {
                ProgressiveMediaSource.Factory videoMediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory);
                BaseMediaSource videoMediaSource = videoMediaSourceFactory.createMediaSource(videoUri);

                ProgressiveMediaSource.Factory audioMediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory);
                BaseMediaSource audioMediaSource = audioMediaSourceFactory.createMediaSource(Uri.parse(audioPath));

                mediaSource =  new MergingMediaSource(videoMediaSource, audioMediaSource);
            }

        }
        // Repeat mode is on, and the player is prepared at the selection start but left paused;
        // VideoComposer drives it from here.
        playerCompose.setRepeatMode(Player.REPEAT_MODE_ONE);
        playerCompose.prepare(mediaSource);
        playerCompose.seekTo(dragLeftT);
        playerCompose.setPlayWhenReady(false);
        videoCutComposer = new VideoComposer();
        // The composer is configured with the thumbnail size and the source video size.
        videoCutComposer.init(context, playerCompose, picW, picH, videoSourceW, videoSourceH);
        videoCutComposer.setPlayerParam();
        // The cast requires the compose PlayerView's video surface to be a TextureView, otherwise
        // it throws ClassCastException.
        videoCutComposer.setSurface(false, (TextureView) playerViewCompose.getVideoSurfaceView(), videoW, videoH);
        // Requests 15 thumbnails spread over the background window, starting at bgBeginT. The
        // callback may run off the UI thread, so view work is posted through LibTaskController.
        videoCutComposer.getPics(15, bgEndT - bgBeginT, bgBeginT, new ThumbnailCallback() {
            @Override
            public void onThumbnailGet(Bitmap bitmap, long timeUs) {
                if (bitmap == null) {
                    return;
                }
                // Thumbnails are compressed to videoW x videoH; if compression yields null, the
                // original bitmap goes to the strip instead.
                Bitmap compressBp = BitmapUtils.compress(bitmap, videoW, videoH, true);
                LibTaskController.post(new Runnable() {
                    @Override
                    public void run() {
                        //显示到进度条
                        if (compressBp == null) {
                            setBitmap(bitmap);
                        } else {
                            setBitmap(compressBp);
                        }
                        // The fifteenth thumbnail matches the count requested in getPics. It
                        // restores the preview volume, enables looping, clears the loading flag
                        // and stops further extraction.
                        if (bitmapArrayList.size() == 15) {
                            if (player != null) {
                                player.setVolume(1);
                            }
                            canAutoPlay = true;
                            isRequestingPics = false;
                            videoCutComposer.stopGetPic();
                        }
                    }
                });
            }
        });


    }


    private void initExoPlayer() {
        // Only playback-state changes do work here: they refresh the play/pause icon. Errors are
        // logged and everything else is ignored.
        eventListener = new Player.EventListener() {

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                setPlayStateChange();
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.d("mtest", "onPlayerError :"+error.getMessage());
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            @Override
            public void onSeekProcessed() {
            }
        };
        // The preview player shown in playerView, with its controller hidden; the hidden
        // controller still delivers progress updates.
        player = new SimpleExoPlayer.Builder(context).build();
        player.addListener(eventListener);
        playerView.setPlayer(player);
        playerView.setKeepScreenOn(true);
        playerView.getControllerView().setVisibility(View.GONE);
        playerView.getControllerView().setPlayer(player);
        playerView.getLiteProgressBar().setVisibility(View.GONE);
        // Enforces the selection loop on each progress tick: a position at or past dragRightT
        // jumps back to dragLeftT, and a position before dragLeftT is moved forward to it.
        PlayerControlView.ProgressUpdateListener progressUpdateListener = new PlayerControlView.ProgressUpdateListener() {
            @Override
            public void onProgressUpdate(long position, long bufferedPosition) {
                MLogUtil.d("mtest", "onProgressUpdate position: "+position+"  bufferedPosition: "+bufferedPosition + "  dragLeftT: "+dragLeftT + "  dragRightT: "+dragRightT + "  bgBeginT: "+bgBeginT+"  bgEndT: "+bgEndT+"  canAutoPlay :"+canAutoPlay);
                //根据拖动条的起始时间和结束时间循环播放
                if (position < 0) {
                    position = 0;
                }
                // While canAutoPlay is false (no VideoCutView, or composing) the listener neither
                // loops nor moves the play marker.
                if (!canAutoPlay) {
                    return;
                }
                if (position >= dragRightT) {
                    player.seekTo(dragLeftT);
                } else if (position < dragLeftT) {
                    player.seekTo(dragLeftT);
                    // After a forward seek, the marker is drawn at the left edge instead of the
                    // stale position.
                    position = dragLeftT;
                }
                //更新Dragbar pos
                float pos = (position - dragLeftT)*1.0f/(dragRightT - dragLeftT);
                videoCutView.setPlayPos(pos);
            }
        };
        playerView.getControllerView().setProgressUpdateListener(progressUpdateListener);

        DataSource.Factory manifestDataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "com.download.ytb"));
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory().setConstantBitrateSeekingEnabled(true);
        Uri videoUri = Uri.parse(videoPath);
        BaseMediaSource mediaSource = null;
        if (videoPath.toLowerCase().endsWith(".m3u8")) {
            HlsMediaSource.Factory hlsMediaSourceFactory =
                    new HlsMediaSource.Factory(manifestDataSourceFactory);
            mediaSource = hlsMediaSourceFactory.createMediaSource(videoUri);
        } else {
            DataSource.Factory dataSourceFactory = manifestDataSourceFactory;
            Cache cache = MediaCache.INSTANCE.getCache(context);
            if (cache != null) {
                dataSourceFactory = new CacheDataSourceFactory(cache, manifestDataSourceFactory);
            }
            if (TextUtils.isEmpty(audioPath)) {
                ProgressiveMediaSource.Factory videoMediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory);
                mediaSource = videoMediaSourceFactory.createMediaSource(videoUri);
            } else {
                ProgressiveMediaSource.Factory videoMediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory);
                BaseMediaSource videoMediaSource = videoMediaSourceFactory.createMediaSource(videoUri);

                ProgressiveMediaSource.Factory audioMediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory);
                BaseMediaSource audioMediaSource = audioMediaSourceFactory.createMediaSource(Uri.parse(audioPath));

                mediaSource =  new MergingMediaSource(videoMediaSource, audioMediaSource);
            }

        }
        // The preview is prepared at the selection start and starts playing as soon as it is
        // ready.
        player.setRepeatMode(Player.REPEAT_MODE_ONE);
        player.prepare(mediaSource);
        player.seekTo(dragLeftT);
        player.setPlayWhenReady(true);


        // The icon's tag, set in setPlayStateChange, records the current state: "play" means
        // playing, so a tap pauses, and "pause" means paused, so a tap resumes.
        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null) {
                    return;
                }
                Object tag = ivPlay.getTag();
                if ("play".equals(tag)) {
                    player.setPlayWhenReady(false);
                } else if ("pause".equals(tag)) {
                    player.setPlayWhenReady(true);
                }
            }
        });

    }


    /**
     * 输出视频
     */
    public void compose(ComposeEnum composeEnum, ComposeOverInf composeOverInf) {
       // Does nothing until init has built the composer.
       if (videoCutComposer == null) {
           return;
       }
        // Stops the loop and pauses the preview so it does not run during rendering.
        canAutoPlay = false;
       if (player != null) {
           player.setPlayWhenReady(false);
       }
       progressBar.setVisibility(View.VISIBLE);
       progressBar.setProgress(0);
       ComposeCallback callback = new ComposeCallback() {
           @Override
           public void onComposeProgress(int progress) {
               MLogUtil.d("mtest", "onComposeProgress  progress: "+progress);
               LibTaskController.post(() -> {
                   // The animated setProgress overload exists only from API 24, so older devices
                   // set progress without animation.
                   if (Build.VERSION.SDK_INT >= 24) {
                       progressBar.setProgress(progress, true);
                   } else {
                       progressBar.setProgress(progress);
                   }
                   tvDur.setText(ResourceUtils.readStrResToStr(R.string.video_cut_composing)+" "+ progress + "%");
               });
           }

           @Override
           public void onComposeError(ComposeException e) {
               MLogUtil.d("mtest", "onComposeError :" + (e == null ? "" : e.getMessage()));
               // On failure the compose session and effects are released, then the UI restores
               // looping playback from dragLeftT and reports composeFailed.
               videoCutComposer.releaseCompose();
               videoCutComposer.deleteEffects();
               LibTaskController.post(() -> {
                   progressBar.setVisibility(View.GONE);
                   canAutoPlay = true;
                   if (player != null) {
                       player.seekTo(dragLeftT);
                       player.setPlayWhenReady(true);
                   }
                   if (composeOverInf != null) {
                       composeOverInf.composeFailed();
                   }
               });
           }

           @Override
           public void onComposeCompleted(String path) {
               // On success the composer is released the same way, the bar is filled and hidden,
               // the preview restarts from dragLeftT, and the output path is passed to
               // composeOver.
               videoCutComposer.releaseCompose();
               videoCutComposer.deleteEffects();
               LibTaskController.post(() -> {
                   progressBar.setProgress(100);
                   progressBar.setVisibility(View.GONE);
                   if (player != null) {
                       player.setVolume(1);
                       player.seekTo(dragLeftT);
                       player.setPlayWhenReady(true);
                   }
                   tvDur.setText(ResourceUtils.readStrResToStr(R.string.video_cut_compose_over));

                   canAutoPlay = true;

                   if (composeOverInf != null) {
                       composeOverInf.composeOver(path);
                   }
               });
           }

           @Override
           public void onCancelCompleted() {

           }
       };

       // Rendering starts after a 300 ms delay. The lambda reads dragLeftT and dragRightT when it
       // runs, so it uses the values at that moment.
       LibTaskController.postDelayed(() -> {
           videoCutComposer.compose(composeEnum, dragLeftT, dragRightT, callback);
       }, 300);
    }


    /**
     * Callbacks from compose; both are invoked from a runnable posted through LibTaskController.
     */
    public interface ComposeOverInf{

        void composeOver(String outPath);

        void composeFailed();
    }


    /**
     * Syncs the play button icon and its tag with the player. While playing, the thumbnail preview
     * is hidden; when stopped, the play marker animation is halted after a 10 ms delay.
     */
    private void setPlayStateChange() {
        if (shouldShowPauseButton()) {
            // Playing: show the pause button
            ivCur.setVisibility(View.INVISIBLE);
            ivPlay.setImageResource(R.drawable.ic_icon_pause_circle_video);
            ivPlay.setTag("play");
        } else {
            // Not playing: show the play button
            ivPlay.setImageResource(R.drawable.ic_icon_play_circle_video);
            ivPlay.setTag("pause");
            if (videoCutView != null) {
                LibTaskController.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        videoCutView.stopPosAnim();
                    }
                }, 10);
            }

        }
    }

    /**
     * Counts as playing only when playWhenReady is set and the state is neither ENDED nor IDLE, so
     * buffering with playWhenReady set shows the pause icon.
     */
    private boolean shouldShowPauseButton() {
        if (player != null && player.getPlaybackState() != Player.STATE_ENDED
                && player.getPlaybackState() != Player.STATE_IDLE)
            return player.getPlayWhenReady();
        else
            return false;
    }

    /**
     * True until all 15 thumbnails have arrived.
     */
    public boolean getIsRequestingPics() {
        return isRequestingPics;
    }

    public void pause() {
       if (player != null) {
           player.setPlayWhenReady(false);
       }
    }

    /**
     * Resumes only when no compose is running, so dragging during rendering cannot restart the
     * preview.
     */
    public void resume() {
        if (player != null) {
            boolean isComposing = false;
            if (videoCutComposer != null) {
                isComposing = videoCutComposer.isComposing();
            }
            player.setPlayWhenReady(!isComposing);
        }
    }

    public void stopRender() {
        if (videoCutComposer != null) {
            videoCutComposer.stopRender();
        }
    }

    public void resumRender() {
        if (videoCutComposer != null) {
            videoCutComposer.resumRender();
        }
    }

    /**
     * Releases the composer first, then the preview player and its view, then the compose player
     * and its view.
     */
    public void releaseVideo() {
        if (videoCutComposer != null) {
            videoCutComposer.release();
        }

        if (player != null) {
            player.removeListener(eventListener);
            player.stop();
            player.release();
            player = null;
        }

        // If playerView is already null, the method returns here, and the compose player and its
        // view are left untouched.
        if (playerView == null) {
            return;
        }
        if (playerView != null) {
            playerView.stop();
            playerView.clearData();
            playerView.setmDownBtnStateDefult();
            playerView = null;
        }

        if (playerCompose != null) {
            playerCompose.removeListener(eventListenerCompose);
            playerCompose.stop();
            playerCompose.release();
            playerCompose = null;
        }

        if (playerViewCompose == null) {
            return;
        }
        if (playerViewCompose != null) {
            playerViewCompose.stop();
            playerViewCompose.clearData();
            playerViewCompose.setmDownBtnStateDefult();
            playerViewCompose = null;
        }

    }

}
