/*
 * Shows saved status items (videos, gifs and images) as vertically paged full-screen pages,
 * starting at a position passed in the arguments. One ExoPlayer and one PlayerView serve every
 * page: each time the ViewPagerLayoutManager selects a page, playCurVideo sets up that page's
 * controls, moves the player view into it, starts looping playback and queues the next items for
 * preloading through PreloadManager. The player's event listener hides the cover and spinner once
 * playback is ready, or shows a retry panel on error. The download button copies the file to
 * StatusSaverActivity.DEST_PATH on a serial background thread and marks the item downloaded both
 * locally and in StatusSaverDataManager. The lifecycle callbacks pause and resume playback and
 * release the player; init needs mRootView, so it runs from onViewCreated.
 */
package com.download.ytb.home.saver;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.syrenor.spn.download.DownloadFileFacade;
import com.syrenor.spn.music.VideoBean;
import com.syrenor.videoplayer.exo.PlayerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.common.unit.FileUtil;
import com.common.unit.FlurryUtil;
import com.download.ytb.home.saver.adapter.SaverDetailAdapter;
import com.download.ytb.home.saver.manager.StatusSaverDataManager;
import com.download.ytb.share.ShareUtils;
import com.download.ytb.shorts.cache.PreloadManager;
import com.download.ytb.shorts.listener.OnViewPagerListener;
import com.download.ytb.shorts.manager.ViewPagerLayoutManager;
import com.download.ytb.start.YtbApplication;
import com.download.ytb.view.SaverWhatsDialog;
import com.google.android.exoplayer3.ExoPlaybackException;
import com.google.android.exoplayer3.Player;
import com.google.android.exoplayer3.SimpleExoPlayer;
import com.google.android.exoplayer3.source.LoopingMediaSource;
import com.google.android.exoplayer3.source.ProgressiveMediaSource;
import com.google.android.exoplayer3.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer3.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer3.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer3.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer3.util.Util;

import java.util.HashMap;
import java.util.List;

import us.zaltemex.common.utils.ThreadPool;

public class StatusSaverDetailFragment extends Fragment {

    protected View mRootView;
    /**
     * The single player view, created in code and moved by detachParentView into whichever page is
     * currently playing.
     */
    private PlayerView mPlayerView;
    /**
     * Cover of the page that last became ready, set by updateItemView's timer; onPageRelease shows
     * it again and a reselect of the same page hides it.
     */
    private ImageView mIvCurCover;
    /**
     * Page whose video is loaded into the player; -1 means none yet, which makes cacheVideo return
     * early and lets the retry click force a reload.
     */
    private int mCurPlayPos = -1;
    /**
     * Set by onPositionDiscontinuity to the page that was playing when playback jumped, such as at
     * a loop restart.
     */
    private int mLastAnalyticPos = -1;
    /**
     * True from onResume until onPause; it gates preloading, immediate playback in autoPlayVideo
     * and the delayed hide in onPause.
     */
    private boolean isUserVisible = false;
    /**
     * Scroll direction of the last page release, passed to PreloadManager when preloading pauses
     * or resumes.
     */
    private boolean mIsReverseScroll = false;
    private SimpleExoPlayer mExoPlayer;
    private SaverDetailAdapter.OnItemClickListener listener;
    private PreloadManager mPreloadManager;
    private ViewPagerLayoutManager mViewPagerLayoutManager;
    private RecyclerView mRecyclerView;
    private SaverDetailAdapter mVideoAdapter;
    /**
     * Page to open first, read from "init_position"; it stays 0 when there are no arguments.
     */
    private int mInitPos;
    /**
     * Items from StatusSaverDataManager; the click handlers index it by page position, the same
     * way as the adapter data, and updateItemDownloadView replaces it with a reloaded list.
     */
    private List<VideoBean> videoBeanList;

    /**
     * Stores the start page under "init_position", the key init reads it back from.
     */
    public static StatusSaverDetailFragment newInstance( int position) {
        StatusSaverDetailFragment fragment = new StatusSaverDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("init_position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in mRootView because init looks up the recycler view through it rather than through
        // the view argument.
        mRootView = inflater.inflate(browser.privatebrowser.webbrowser.videodownloader.R.layout.fragment_status_saver_detail, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    private void initListener() {
        // Share action: takes the item at the clicked page position, logs a share event typed by
        // its file extension, then shares it as download item data.
        listener = position -> {
            String key = videoBeanList.get(position).getDisplayName();
            reportEvent(key, "status_detail_click_share");
            ShareUtils.getInstance().shareFile(getActivity(), videoBeanList.get(position).convertToDownloadItemData());
        };
    }

    protected void init() {
        if (getArguments() != null) {
            mInitPos = getArguments().getInt("init_position", 0);
        }
        mPreloadManager = PreloadManager.getInstance(YtbApplication.getApp());

        mRecyclerView = mRootView.findViewById(com.download.ytb.start.R.id.status_saver_rcy);
        // The same list feeds the adapter, so adapter positions and indexes into videoBeanList
        // refer to the same item.
        videoBeanList = StatusSaverDataManager.getInstance().getVideoBeanList();
        initListener();
        mVideoAdapter = new SaverDetailAdapter(getActivity(), videoBeanList);
        mVideoAdapter.setListener(listener);
        mRecyclerView.setAdapter(mVideoAdapter);

        // The controller is off because taps on a video page's container toggle playback (see
        // playCurVideo).
        mPlayerView = new PlayerView(getActivity());
        mPlayerView.setUseController(false);
        mPlayerView.setKeepScreenOn(true);
        // 0: fit
        mPlayerView.setResizeMode(0);

        // 1.创建ExoPlayer
        DefaultBandwidthMeter defaultBandwidthMeter = new DefaultBandwidthMeter.Builder(getActivity()).build();
        AdaptiveTrackSelection.Factory abrTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(getActivity(), abrTrackSelectionFactory);
        // One player for the fragment's lifetime; autoPlayVideo prepares it again with a new
        // source for each page.
        mExoPlayer = new SimpleExoPlayer.Builder(getActivity())
                .setBandwidthMeter(defaultBandwidthMeter)
                .setTrackSelector(trackSelector)
                .build();
        // Set up last because its callbacks call playCurVideo, which needs the player and player
        // view built above.
        setViewPagerLayoutManager();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must be set before cacheVideo, which does nothing while the fragment is not visible.
        isUserVisible = true;
        if (mExoPlayer != null) {
            mExoPlayer.setPlayWhenReady(true);
        }

        // Re-queues preloading from the current page; on the first resume mCurPlayPos is still -1,
        // so nothing is queued.
        cacheVideo(mCurPlayPos);

        if (null != mPlayerView) {
            mPlayerView.setVisibility(View.VISIBLE);
        }

        // The flag is cleared before the refresh so it runs once per time the flag is set, not on
        // every resume.
        if (StatusSaverDataManager.getInstance().isDetailUpdate()) {
            StatusSaverDataManager.getInstance().setDetailUpdate(false);
            updateItemDownloadView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isUserVisible = false;
        if (mExoPlayer != null) {
            mExoPlayer.setPlayWhenReady(false);
        }

        if (null != mPlayerView) {
            // The hide waits 150 ms and checks visibility again, so a pause quickly followed by a
            // resume leaves the player view shown.
            mPlayerView.postDelayed(() -> {
                if (null != mPlayerView && !isUserVisible) {
                    mPlayerView.setVisibility(View.GONE);
                }
            }, 150);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void setViewPagerLayoutManager() {
        mViewPagerLayoutManager = new ViewPagerLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mViewPagerLayoutManager);
        // Jumps to the requested page before the listener is attached; onInitComplete then starts
        // playing that page.
        mRecyclerView.scrollToPosition(mInitPos);
        mViewPagerLayoutManager.setOnViewPagerListener(new OnViewPagerListener() {

            @Override
            public void onInitComplete() {
                //自动播放初始位置
                playCurVideo(mInitPos);
            }

            @Override
            public void onPageRelease(boolean isNext, int position) {
                // A release with isNext false means the user scrolled back, and preloading is told
                // so.
                mIsReverseScroll = (!isNext);
                if (mIvCurCover != null) {
                    mIvCurCover.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageSelected(int position, boolean isBottom) {
                //当前播放位置
                playCurVideo(position);
            }

            @Override
            public void onScrollStateChanged(int state) {
                // Preloading runs only while the list is idle and is paused while it drags or
                // settles, always around mCurPlayPos.
                if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    //开启预加载
                    mPreloadManager.resumePreload(mCurPlayPos, mIsReverseScroll, true);
                } else {
                    //暂停预加载
                    mPreloadManager.pausePreload(mCurPlayPos, mIsReverseScroll, true);
                }
            }
        });
    }

    private void playCurVideo(int position) {
        // Selecting the page that is already loaded keeps the player as it is and only hides the
        // cover that onPageRelease showed.
        if (position == mCurPlayPos) {
            if (mIvCurCover != null) {
                mIvCurCover.setVisibility(View.GONE);
            }
            return;
        }

        //查找当前位置的 itemView
        View itemView = mViewPagerLayoutManager.findViewByPosition(position);
        // The page is not laid out yet: nothing is played and mCurPlayPos stays unchanged, so a
        // later selection can try again.
        if (itemView == null) {
            return;
        }

        VideoBean dataBean = (VideoBean) mVideoAdapter.getDatas().get(position);
        if (dataBean == null) return;
        ViewGroup flContainer = itemView.findViewById(com.download.ytb.start.R.id.rl_container);
        ImageView ivPlay = flContainer.findViewById(com.download.ytb.start.R.id.iv_play);
        ImageView ivCover = flContainer.findViewById(com.download.ytb.start.R.id.iv_cover);
        ImageView ivDownloadIcon = flContainer.findViewById(com.download.ytb.start.R.id.iv_download);
        TextView ivDownloadText = flContainer.findViewById(com.download.ytb.start.R.id.iv_download_text);
        ImageView ivFavorite = flContainer.findViewById(com.download.ytb.start.R.id.iv_favorite);
        ProgressBar loadProgress = flContainer.findViewById(com.download.ytb.start.R.id.pb_loading);
        LinearLayout loadChaned = flContainer.findViewById(com.download.ytb.start.R.id.ll_load_failed);
        loadChaned.setVisibility(View.GONE);
        // Only files ending in ".mp4", compared in lower case so "CLIP.MP4" also counts, get the
        // retry panel and tap-to-pause.
        if (dataBean.getDisplayName().toLowerCase().endsWith(".mp4")) {
            loadChaned.setOnClickListener(v -> {
                loadChaned.setVisibility(View.GONE);
                //重置当前位置后重新播放
                mCurPlayPos = -1;
                playCurVideo(position);
            });
        }

        //视频播放控制
        ivPlay.setVisibility(View.GONE);
        if (dataBean.getDisplayName().toLowerCase().endsWith(".mp4")) {
            flContainer.setOnClickListener(v -> {
                if (mExoPlayer.isPlaying()) {
                    mExoPlayer.setPlayWhenReady(false);
                    ivPlay.setVisibility(View.VISIBLE);
                } else {
                    mExoPlayer.setPlayWhenReady(true);
                    ivPlay.setVisibility(View.GONE);
                }
            });
        }

        // Recorded before the player is moved and started, because the listener's updateItemView
        // and showItemLoadFailed find the page through mCurPlayPos; detachParentView then removes
        // the listener and reparents the view before autoPlayVideo adds it back.
        mCurPlayPos = position;

        //将PlayerView 添加到 itemView
        detachParentView(flContainer);

        //自动播放视频
        autoPlayVideo(mCurPlayPos);
        //预缓存后续视频
        cacheVideo(mCurPlayPos);

        //report
        HashMap<String, String> adReport = new HashMap<>();
        // The downloaded state sets the button's icon and text and the "down_status" field of the
        // view event.
        if (dataBean.isDownload()) {
            adReport.put("down_status", "downloaded");
            ivDownloadIcon.setImageResource(browser.privatebrowser.webbrowser.videodownloader.R.drawable.bg_status_details_downloaded);
            ivDownloadText.setText(com.syrenor.videoplayer.R.string.downloaded_text);
        } else {
            adReport.put("down_status", "not_download");
            ivDownloadIcon.setImageResource(browser.privatebrowser.webbrowser.videodownloader.R.drawable.bg_status_details_circle_gray);
            ivDownloadText.setText(com.syrenor.videoplayer.R.string.download);
        }
        // Type comes from the extension: ".mp4" is video, ".gif" is gif, anything else such as
        // "a.JPG" is pic.
        if (dataBean.getDisplayName().toLowerCase().endsWith(".mp4")) {
            adReport.put("type", "video");
        } else if (dataBean.getDisplayName().toLowerCase().endsWith(".gif")) {
            adReport.put("type", "gif");
        } else {
            adReport.put("type", "pic");
        }
        FlurryUtil.logEvent("status_detail_view", adReport);
        //click download
        ivDownloadIcon.setOnClickListener(v -> {
            // Reads the item again when clicked, so the state is current even if the list was
            // reloaded after this page was set up.
            VideoBean videoBean = (VideoBean) mVideoAdapter.getDatas().get(position);
            if (!videoBean.isDownload()) {
                reportEvent(videoBean.getDisplayName(), "status_detail_click_dwonload");

                // The copy runs off the main thread; the serial executor runs queued copies one
                // after another.
                ThreadPool.serialExecute(() -> {
                    VideoBean videoBeanData = videoBeanList.get(position);

                    // A copy result of 0 counts as success; any other result leaves the item
                    // unmarked and changes no UI.
                    if(FileUtil.copy(videoBeanData.getParentFolder()+"/"+videoBeanData.getDisplayName(),StatusSaverActivity.DEST_PATH + videoBeanData.getDisplayName()) == 0){
                        // Marks the manager as updated and sets the downloaded flag on both the
                        // local item and the manager's item at the same position.
                        StatusSaverDataManager.getInstance().setUpdate(true);
                        videoBeanData.setDownload(true);
                        ((VideoBean) StatusSaverDataManager.getInstance().getVideoBeanList().get(position)).setDownload(true);
                        if (ivDownloadIcon != null) {
                            // The button update is posted so that it runs on the main thread
                            // instead of the pool thread.
                            ivDownloadIcon.post(() -> {
                                ivDownloadText.setText(com.syrenor.videoplayer.R.string.downloaded_text);
                                ivDownloadIcon.setImageResource(browser.privatebrowser.webbrowser.videodownloader.R.drawable.bg_status_details_downloaded);
                            });
                        }
                        // Copied videos are registered as downloads and everything else as
                        // pictures, both by their new path.
                        if (videoBeanData.getDisplayName().toLowerCase().endsWith(".mp4")) {
                            DownloadFileFacade.Companion.instance().insertDownload(StatusSaverActivity.DEST_PATH + videoBeanData.getDisplayName());
                        }
                        else {
                          //image  gif
                           DownloadFileFacade.Companion.instance().insertDownloadPicture(StatusSaverActivity.DEST_PATH + videoBeanData.getDisplayName());
                        }
                    }
                });
            } else {
                // Already downloaded: nothing is copied, only a toast is shown.
                Toast.makeText(getActivity(), getString(com.syrenor.videoplayer.R.string.main_status_saver_detail_downloaded_toast), Toast.LENGTH_LONG).show();
            }
        });
        //click whatapp
        ivFavorite.setOnClickListener(v -> {
            reportEvent(dataBean.getDisplayName(), "status_detail_click_repost");
            // Reposting shares the item only when the app named by SaverWhatsDialog.WHATSAPP_NAME
            // is installed; otherwise it shows a toast.
            if (SaverWhatsDialog.isAppInstalled(SaverWhatsDialog.WHATSAPP_NAME)) {
                ShareUtils.getInstance().shareVideoToWhatsApp(getActivity(), dataBean.convertToDownloadItemData());
            } else {
                Toast.makeText(getActivity(), getString(com.syrenor.videoplayer.R.string.main_status_saver_detail_toast), Toast.LENGTH_LONG).show();
            }
        });
    }


    private void cacheVideo(int position) {
        // No preloading until a page has played, while there is no data, or while the fragment is
        // hidden.
        if (mCurPlayPos == -1 || mVideoAdapter == null || mVideoAdapter.getDatas() == null || !isUserVisible) return;
        //预缓存8个视频
        for (int i = 0; i < 8; i++) {
            int size = mVideoAdapter.getDatas().size();
            int perPosition = position + i;
            if (perPosition >= size) return;
            VideoBean videoBean = (VideoBean) mVideoAdapter.getDatas().get(perPosition);
            if (videoBean == null) return;
            //Preload Cover
            Glide.with(YtbApplication.getApp()).load(videoBean.getFileAbsName()).listener(
                    new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return true;
                        }
                    }
            ).preload();

            //Preload Video
            mPreloadManager.addPreloadTask(videoBean.getParentFolder()+"/"+videoBean.getDisplayName(), perPosition,true);
        }

    }

    /**
     * 将 PlayerView 从原 parent 中移除并加入到现 parent 中
     */
    private void detachParentView(ViewGroup parent) {
        // The player is paused and the listener removed before the move; autoPlayVideo adds the
        // listener again, so it is never registered twice.
        if (mExoPlayer != null) {
            mExoPlayer.setPlayWhenReady(false);
            mExoPlayer.removeListener(mEventListener);
        }

        ViewGroup oldParent = (ViewGroup) mPlayerView.getParent();
        // A view that still has a parent cannot be added to another one, so it is removed from the
        // old page first.
        if (oldParent != null) {
            oldParent.removeView(mPlayerView);
        }

        //添加播放控件
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // -1 is RelativeLayout.TRUE, which centres the player in the page.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        mPlayerView.setLayoutParams(params);
        // Index 0 puts the player under the page's other children, so the cover, spinner and
        // buttons draw on top of it.
        parent.addView(mPlayerView, 0);
    }

    private void showItemLoadFailed() {
        // Reports the failure on the page now recorded as playing; nothing happens if that page is
        // off screen.
        View itemView = mViewPagerLayoutManager.findViewByPosition(mCurPlayPos);
        if (itemView == null) {
            return;
        }
        VideoBean dataBean = (VideoBean) mVideoAdapter.getDatas().get(mCurPlayPos);
        ViewGroup flContainer = itemView.findViewById(com.download.ytb.start.R.id.rl_container);
        ProgressBar loadProgress = flContainer.findViewById(com.download.ytb.start.R.id.pb_loading);
        LinearLayout loadChaned = flContainer.findViewById(com.download.ytb.start.R.id.ll_load_failed);
        if (loadProgress.isShown()) {
            loadProgress.setVisibility(View.GONE);
        }
        // The retry panel is shown only for video files, matching the retry click set in
        // playCurVideo.
        if (dataBean.getDisplayName().toLowerCase().endsWith(".mp4")) {
            loadChaned.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Added in autoPlayVideo and removed in detachParentView, so it only receives events for the
     * page now playing.
     */
    private Player.EventListener mEventListener = new Player.EventListener() {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            //监听视频加载缓冲
            if (playbackState == Player.STATE_READY && playWhenReady) {
                updateItemView();
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            //记录最近播放的位置
            if (mLastAnalyticPos != mCurPlayPos) {
                mLastAnalyticPos = mCurPlayPos;
            }
        }

        // A playback error hides the spinner and shows the retry panel on the current page.
        @Override
        public void onPlayerError(@NonNull ExoPlaybackException error) {
            //监听视频错误
            showItemLoadFailed();
            int type = error.type;

        }
    };

    private void updateItemView() {
        View itemView = mViewPagerLayoutManager.findViewByPosition(mCurPlayPos);
        if (itemView == null) {
            return;
        }
        ViewGroup flContainer = itemView.findViewById(com.download.ytb.start.R.id.rl_container);
        ImageView ivCover = flContainer.findViewById(com.download.ytb.start.R.id.iv_cover);
        ProgressBar loadProgress = flContainer.findViewById(com.download.ytb.start.R.id.pb_loading);
        ImageView ivPlay = flContainer.findViewById(com.download.ytb.start.R.id.iv_play);

        ivPlay.setVisibility(View.GONE);
        // Single 200 ms countdown with an empty tick; its finish hides the cover and spinner and
        // remembers the cover for onPageRelease.
        CountDownTimer timer = new CountDownTimer(200,200) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if(ivCover != null){
                    ivCover.setVisibility(View.GONE);
                    loadProgress.setVisibility(View.GONE);
                    mIvCurCover = ivCover;
                }
            }
        };
        timer.start();
    }


    private void updateItemDownloadView() {
        View itemView = mViewPagerLayoutManager.findViewByPosition(mCurPlayPos);
        if (itemView == null) {
            return;
        }
        ViewGroup flContainer = itemView.findViewById(com.download.ytb.start.R.id.rl_container);
        ImageView ivDownloadIcon = flContainer.findViewById(com.download.ytb.start.R.id.iv_download);
        TextView ivDownloadText = flContainer.findViewById(com.download.ytb.start.R.id.iv_download_text);
        // queryVideo reloads the list; an empty list, or one too short to hold mCurPlayPos (e.g. 4
        // items with position 4), leaves everything unchanged.
        StatusSaverDataManager.getInstance().queryVideo(videoBeans -> {
            if(videoBeans.size() == 0 || mCurPlayPos >= videoBeans.size()){
                return;
            }

            // Later share and download clicks index into this reloaded list.
            videoBeanList = videoBeans ;
            // The reloaded list has an entry at mCurPlayPos; a shorter list was skipped above.
            VideoBean videoBeanData = videoBeans.get(mCurPlayPos);
            if(mRecyclerView != null){
                // View.post runs the adapter and view updates on the main thread, whichever thread
                // the callback arrives on.
                mRecyclerView.post(()->{
                    mVideoAdapter.setData(videoBeanList,false);
                    // Returns to the current page after the adapter receives the new data.
                    mRecyclerView.scrollToPosition(mCurPlayPos);

                    if (videoBeanData.isDownload()) {
                        ivDownloadIcon.setImageResource(browser.privatebrowser.webbrowser.videodownloader.R.drawable.bg_status_details_downloaded);
                        ivDownloadText.setText(com.syrenor.videoplayer.R.string.downloaded_text);
                    } else {
                        ivDownloadIcon.setImageResource(browser.privatebrowser.webbrowser.videodownloader.R.drawable.bg_status_details_circle_gray);
                        ivDownloadText.setText(com.syrenor.videoplayer.R.string.download);
                    }

                });
            }
        });
    }

    /**
     * 自动播放视频
     */
    private void autoPlayVideo(int position) {
        // Builds the source from PreloadManager's play URL for the same folder/name key used when
        // preloading.
        VideoBean dataBean = (VideoBean) mVideoAdapter.getDatas().get(position);
        String urlTemp = dataBean.getParentFolder()+"/"+dataBean.getDisplayName();
        // 2.为ExoPlayer 匹配 URL
        String playUrl = mPreloadManager.getPlayUrl(urlTemp,true);
        // 3.创建数据源
        DefaultDataSourceFactory factory = new DefaultDataSourceFactory(getActivity(), Util.getUserAgent(getActivity(), "exoplayerdemo"));
        Uri uri = Uri.parse(playUrl);
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(factory).createMediaSource(uri);
        // The looping source repeats the clip without end, so a video page keeps playing until it
        // is left.
        LoopingMediaSource loopingMediaSource = new LoopingMediaSource(mediaSource);
        // 4.绑定 ExoPlayer 给 PlayerView
        mPlayerView.setPlayer(mExoPlayer);
        // 5.准备播放
        mExoPlayer.prepare(loopingMediaSource);
        // Added after prepare; detachParentView removes it before the next page is prepared.
        mExoPlayer.addListener(mEventListener);
        // 6.开始播放
        mExoPlayer.setPlayWhenReady(isUserVisible);
    }

    /**
     * Logs the event with a "type" field taken from the name's extension, using the same rules as
     * the view event in playCurVideo.
     */
    private void reportEvent(String key, String event) {
        HashMap<String, String> adReport = new HashMap<>();
        if (key.toLowerCase().endsWith(".mp4")) {
            adReport.put("type", "video");
        } else if (key.toLowerCase().endsWith(".gif")) {
            adReport.put("type", "gif");
        } else {
            adReport.put("type", "pic");
        }
        FlurryUtil.logEvent(event, adReport);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops all queued preloads, since no page will need them once the fragment is gone.
        mPreloadManager.removeAllPreloadTask();
        // Stops and tears down the player view, then clears the field so later null checks skip
        // it.
        if (mPlayerView != null) {
            mPlayerView.stop();
            mPlayerView.clearData();
            mPlayerView.recycle();
            mPlayerView.setmDownBtnStateDefult();
            mPlayerView.releaseComposer();
            mPlayerView = null;
        }
        // Stops and releases the player; the null reference makes the checks in onResume and
        // onPause skip it.
        if (mExoPlayer != null) {
            mExoPlayer.stop();
            mExoPlayer.release();
            mExoPlayer = null;
        }
    }
}
