package com.download.ytb.details;

import android.animation.ObjectAnimator;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.syrenor.dao.gen.DownloadItemData;
import com.syrenor.spn.downwebvideo.AnimUitl;
import com.syrenor.spn.downwebvideo.WebDownLoadDialog;
import com.syrenor.videoplayer.exo.PlayerHelper;
import com.syrenor.videoplayer.exo.PlayerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.common.unit.ALog;
import com.common.unit.AlphaTouchControl;
import com.common.unit.FlurryUtil;
import com.common.unit.Tools;
import com.common.unit.util.MLogUtil;
import com.download.ytb.share.ShareUtils;
import com.download.ytb.start.YtbApplication;
import com.download.ytb.swipefinish.SwipeBackActivity;
import com.download.ytb.utils.LanguageUtil;
import com.download.ytb.utils.YtbUtils;
import com.download.ytb.ytbdataunit.VideoDetails;
import com.syravel.down.webdata.bean.WebDownInfo;
import us.zaltemex.common.utils.MMKVUtils;

public class VideoDetailsActiv extends SwipeBackActivity implements View.OnClickListener, PlayerHelper, PlayAnalysisHelper {

    private RecyclerView mRecyclerView;
    PlayerView mPlayerView;
    private ViewGroup downloadedArray;

    private VideoDetails curVideoDetails;
    public static String from = "";

    private MAdapter mAdapter;

    private boolean autoPlay_mark;
    private boolean adapter_notify_here_first;

    private String curVideoPlayPage;
    private boolean shouldInitUpAndDownCount;
    private String curDowningUri;
    private boolean curDowning;
    private int curDowningProgress;
    private int curDowningGroupStatus;
    private String first_head_load_url;
    private boolean first_head_load_mark;
    boolean thisTime_list_first_add;
    boolean arrowExpand_show;//箭头显示
    boolean title_expand_show;//标题显示

    private String videoId;
    View test_arrow;
    private boolean SubscribeButtonPause;
    private boolean UserLogonState;
    private boolean SubscribeState;

    Drawable down_svg_head_white_init;
    Drawable down_svg_head_blue_ing;
    Drawable down_svg_head_blue_finish;
    AnimationDrawable down_svg_head_blue_merging;
    private boolean liveStreaming;
    private boolean isShowEnd;
    private boolean isShowRedDot;

    private int dp_1;
    private int dp_4;
    private int dp_20;

    public static final int groupStatus_Merge = DownloadItemData.Status.Running_Merge.INSTANCE.getId();

    private PlayAnalysisHelper.PreparePlayParameter mPreparePlayParameter;
    private WebDownInfo mWebDownInfo;

    /**
     * Binds the list header from curVideoDetails and the current download and subscribe state. The
     * button alpha is set before the null check on curVideoDetails, so it is applied even when
     * there are no details yet.
     */
    private void setListHeadData(MViewHolder hMViewHolder) {
        ALog.i("VideoDetailsActiv-setListHeadData-curVideoDetails->"+curVideoDetails);
        boolean downInfoIS_null = false;
        if(mWebDownInfo==null){
            downInfoIS_null = true;
        }

        if(!downInfoIS_null){
            // Downloading needs at least one video stream and one audio stream. If either list is
            // missing or empty, the button is dimmed to 0.38.
            if((mWebDownInfo.videos==null||mWebDownInfo.videos.size()==0)||
                    (mWebDownInfo.audios==null||mWebDownInfo.audios.size()==0)){
                downInfoIS_null = true;
            }
        }
        try {
            if(hMViewHolder.downloadOut_head instanceof AlphaTouchControl){
                ((AlphaTouchControl)hMViewHolder.downloadOut_head).setLiveType(liveStreaming);
            }
            if(liveStreaming){
                hMViewHolder.downloadOut_head.setAlpha(0);
            }else{
                hMViewHolder.downloadOut_head.setAlpha(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            if(mWebDownInfo!=null){
                ALog.i("20201028v-VideoDetailsActiv-setListHeadData-mWebDownInfo.videos->"+mWebDownInfo.videos);
                ALog.i("20201028v-VideoDetailsActiv-setListHeadData-mWebDownInfo.audios->"+mWebDownInfo.audios);
                if(mWebDownInfo.videos!=null){
                    ALog.i("20201028v-VideoDetailsActiv-setListHeadData-mWebDownInfo.videos->"+mWebDownInfo.videos.size());
                }
                if(mWebDownInfo.audios!=null){
                    ALog.i("20201028v-VideoDetailsActiv-setListHeadData-mWebDownInfo.audios->"+mWebDownInfo.audios.size());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(downInfoIS_null){
            hMViewHolder.downloadOut_head.setAlpha(0.38f);
        } else {
            if(hMViewHolder.downloadOut_head.getAlpha() != 1f){
                ALog.i("20201028v-VideoDetailsActiv-setListHeadData-hMViewHolder.download_out_head.getAlpha() != 1->");
                hMViewHolder.downloadOut_head.setAlpha(1);
            }
        }

        if (curVideoDetails == null) return;
        initUpAndDownCount(hMViewHolder);
        hMViewHolder.autoPlaySwitch.setChecked(autoPlay_mark);
        hMViewHolder.title_head.setText(curVideoDetails.title);
        hMViewHolder.watch_num_head.setText(curVideoDetails.getViewCount_str()+"  "+formatLikeAndUnlikeCount(curVideoDetails.likeCount)+" Like");
        hMViewHolder.name_head.setText(curVideoDetails.uploadName);
        hMViewHolder.subscriber_num_head.setText(curVideoDetails.UploaderSubscribeCount);
        // While first_head_load_mark is set and an avatar URL is already stored, Glide is not
        // called again, so rebinding the header does not reload the avatar.
        if (first_head_load_mark && first_head_load_url != null && !first_head_load_url.equals("")) {
            //不再处理，但顺应事件流
            first_head_load_url.equals(curVideoDetails.uploaderAvatarUrl);
        } else {

            Glide.with(this)
                    .load(curVideoDetails.uploaderAvatarUrl)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .placeholder(com.syrenor.videoplayer.R.drawable.oval_bg)
                    .into(hMViewHolder.headImage_head);
        }
        if(first_head_load_mark){
            first_head_load_url = curVideoDetails.uploaderAvatarUrl;
        }

        ALog.i("200717s-VideoDetailsActiv-setListHeadData-SubscribeButtonPause->"+SubscribeButtonPause
                +"-UserLogonState->"+UserLogonState+"-SubscribeState->"+SubscribeState+"-curVideoDetails.uploaderAvatarUrl->"+curVideoDetails.uploaderAvatarUrl);


        // The title is measured only on the first bind after the list is filled. Later binds reuse
        // arrowExpand_show, which avoids measuring text on every rebind.
        if(thisTime_list_first_add){
            thisTime_list_first_add = false;

            try {
                Paint paint = hMViewHolder.title_head.getPaint();
                float titleLength = paint.measureText(curVideoDetails.title);
                int[] mScreenDisplay = Tools.getScreenSize(YtbApplication.getContext());
                FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) hMViewHolder.title_head.getLayoutParams();
                // Available width is the screen width minus the title's left and right margins.
                // For example, 1080 - 16 - 16 = 1048 px. A longer title shows the expand arrow.
                int titleMaxDisplayWidth = mScreenDisplay[0] - param.leftMargin - param.rightMargin;
                if (titleLength > titleMaxDisplayWidth) {
                    arrowExpand_show = true;
                } else {
                    arrowExpand_show = false;
                }
                ALog.i("200717s-VideoDetailsActiv-setListHeadData-thisTime_list_first_add-true-expand_show->" + arrowExpand_show+"-curVideoDetails.title->"+curVideoDetails.title);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        if(arrowExpand_show){
            if(hMViewHolder.expand_head.getVisibility()!=View.VISIBLE){
                hMViewHolder.expand_head.setVisibility(View.VISIBLE);
            }
        } else {
            if(hMViewHolder.expand_head.getVisibility()!=View.GONE){
                hMViewHolder.expand_head.setVisibility(View.GONE);
            }
        }
        ALog.i("200723a-VideoDetailsActiv-setListHeadData-hMViewHolder.expand_head->"+hMViewHolder.expand_head);
        ALog.i("200723a-VideoDetailsActiv-setListHeadData-test_arrow->"+test_arrow);
        ALog.i("200723a-VideoDetailsActiv-setListHeadData-hMViewHolder.expand_head == test_arrow->"+(hMViewHolder.expand_head == test_arrow));
        ALog.i("VideoDetailsActiv-setListHeadData-hMViewHolder.expand_head.getAnimation()->"+hMViewHolder.expand_head.getAnimation());
        // The arrow rotation is only set while no animation is attached to it, so a running rotate
        // animation is not cut off. When expanded, the title wraps to its full height; when
        // collapsed, it is one line of dp_20 height.
        if (title_expand_show) {
            if(hMViewHolder.title_head.getLayoutParams()!=null){
                hMViewHolder.title_head.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            if (hMViewHolder.expand_head.getAnimation() == null) {
                hMViewHolder.expand_head.setRotation(180);
            }
            hMViewHolder.title_head.setSingleLine(false);

        } else {
            if (hMViewHolder.expand_head.getAnimation() == null) {
                hMViewHolder.expand_head.setRotation(0);
            }
            if(hMViewHolder.title_head.getLayoutParams()!=null){
                hMViewHolder.title_head.getLayoutParams().height = dp_20;
            }
            hMViewHolder.title_head.setSingleLine(true);
        }

        // A paused subscribe button is only dimmed, and its text and colour stay as they were.
        // Otherwise it reads subscribed (grey) only when the user is logged in and subscribed.
        // Every other case reads subscribe (blue).
        if (SubscribeButtonPause) {
            hMViewHolder.subscriber_button_head.setAlpha(0.4f);

        } else {
            if(hMViewHolder.subscriber_button_head.getAlpha() != 1f){
                hMViewHolder.subscriber_button_head.setAlpha(1f);
            }
            if (UserLogonState) {
                if (SubscribeState) {
                    //已订阅
                    hMViewHolder.subscriber_button_head.setText(Tools.readStrById(this,com.syrenor.videoplayer.R.string.subscribed_text));
                    hMViewHolder.subscriber_button_head.setTextColor(0x61000000);

                } else {
                    //未订阅
                    hMViewHolder.subscriber_button_head.setText(Tools.readStrById(this,com.syrenor.videoplayer.R.string.subscribe_text));
                    hMViewHolder.subscriber_button_head.setTextColor(0xFF304FFE);

                }

            } else {
                hMViewHolder.subscriber_button_head.setText(Tools.readStrById(this,com.syrenor.videoplayer.R.string.subscribe_text));
                hMViewHolder.subscriber_button_head.setTextColor(0xFF304FFE);

            }

        }

        // Must run after the header fields are set. It also refreshes curDowning through
        // setHeadDownAnima.
        check_head_down_state(hMViewHolder, hMViewHolder.downloadOut_head);

    }

    /**
     * Hooks up the share button only once per video. shouldInitUpAndDownCount is cleared straight
     * after, so rebinds do not add the listener again.
     */
    private void initUpAndDownCount(MViewHolder hMViewHolder) {
        if (shouldInitUpAndDownCount) {
            hMViewHolder.shareOut_head.setClickable(true);
            hMViewHolder.shareOut_head.setAlpha(1f);

            hMViewHolder.shareOut_head.setOnClickListener(v -> {
                ShareUtils.getInstance().detailsShareUrl(this,curVideoPlayPage);
                FlurryUtil.logEvent(" dl_flow_share_click", "type", from);
            });

            shouldInitUpAndDownCount = false;
        }
    }

    /**
     * The view's tag must hold the VideoDetails of the row. Any exception, such as a cast failure,
     * is only printed.
     */
    private void deal_single_down(View view) {
        try {
            VideoDetails hVideoDetails = (VideoDetails) view.getTag();
            // With no download info yet, the list dialog loads it. When a download starts, the row
            // is marked downing with progress -1 and the list is refreshed to show it.
            if (hVideoDetails.mDownInfo == null) {
                ListDownDialogFragment listDownDialogFragment = new ListDownDialogFragment("recommend");
                Bundle bundle = new Bundle();
                bundle.putSerializable("videoId", hVideoDetails.videoId);
                listDownDialogFragment.setArguments(bundle);
                listDownDialogFragment.setOnStartDownLoadListener(new WebDownLoadDialog.OnStartDownLoadListener() {
                    @Override
                    public void start(String uri) {
                        hVideoDetails.downing = true;
                        hVideoDetails.curDowningProgress = -1;
                        hVideoDetails.curDowningUri = uri;
                        mAdapter.notifySelfDataSetChanged();

                    }
                });
                listDownDialogFragment.setmOnGetDataSucListener(new ListDownDialogFragment.OnGetDataSucListener() {
                });
                listDownDialogFragment.show(getSupportFragmentManager(), "VideoDetailsActiv");

            } else {
                //普通下载
                Bundle bundle = new Bundle();
                bundle.putString("web_down_key", "Youtube");
                bundle.putString("web_down_url", YtbUtils.getVideoPlayPage(hVideoDetails.videoId));
                bundle.putString("down_src_url", YtbUtils.getVideoPlayPage(hVideoDetails.videoId));
                bundle.putSerializable("web_down_bean", hVideoDetails.mDownInfo);
                bundle.putString("down_from_key", "foryou");
                WebDownLoadDialog down = new WebDownLoadDialog(this);
                down.setBundleParm(bundle);
                down.show();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Switches the page to another video. Old play data and the prepare parameters are dropped
     * first. The row's download fields are then copied into the cur* fields before the adapter
     * refresh, so the header is drawn with that video's state.
     */
    private void skipVideoPlay(VideoDetails hVideoDetails) {
        if (hVideoDetails == null) return;
        clearPlayRelateData();
        mPreparePlayParameter = null;
        curVideoDetails = hVideoDetails;
        curDowning = curVideoDetails.downing;
        curDowningUri = curVideoDetails.curDowningUri;
        curDowningProgress = curVideoDetails.curDowningProgress;
        // Clearing this lets the next header bind load the new uploader's avatar.
        first_head_load_mark = false;
        //全部信息初始化
        if (mAdapter != null) {
            mRecyclerView.scrollToPosition(0);
            mAdapter.notifySelfDataSetChanged();
        }

        mPlayerView.clearData();
        mPlayerView.dismissEndPlayLayout();
        mPlayerView.setPlayErrorVisible(false);
        from = "recommend";
        // Player layouts are reset before PlayVideo, so the end or error screens of the previous
        // video do not stay visible.
        adapter_notify_here_first = true;
        PlayVideo(hVideoDetails.videoId,hVideoDetails.url_high,hVideoDetails);

    }

    /**
     * Download button states. Each holder keeps its last state, so the button is only restyled
     * when the state changes.
     */
    public enum DownLoadState{
        ready,
        finish,
        loading,
        merging,
        init
    }

    private void check_head_down_state(MViewHolder mViewHolder, ViewGroup down_group) {

        ALog.i("VideoDetailsActiv-setListHeadData-downDr-curDowning->" + curDowning
                +"-curDowningProgress->"+curDowningProgress);
        if (down_group == null) return;
        // Passes the current value back in, which leaves curDowning unchanged but lets the
        // end-of-download handling in setHeadDownAnima run.
        if (curDowning) {
            setHeadDownAnima(down_group, true, false,true);
        } else {
            setHeadDownAnima(down_group, false, false,false);
        }

        check_head_down_state_do(mViewHolder, down_group);

    }

    /**
     * Restyles the header download button from curDowningProgress, which runs from 0 to 1000: 1000
     * or more means finished, 0 to 999 means downloading, below 0 means not downloaded. For
     * example, 450 is shown as downloading with the bar at 450 of 1000. The curDowningState check
     * on each branch keeps repeated binds from resetting drawables, backgrounds and the merging
     * animation.
     */
    private void check_head_down_state_do(MViewHolder mViewHolder, ViewGroup down_group) {
        TextView downTv = (TextView) down_group.findViewById(com.download.ytb.start.R.id.new_download);
        ProgressBar mProgressBar = (ProgressBar) down_group.findViewById(com.download.ytb.start.R.id.new_download_progress);
        MLogUtil.d("mtest", "lang s: " + LanguageUtil.getCurrLanguage(this)+ "  :" + this.hashCode());
        MLogUtil.d("mtest", "lang s: " + LanguageUtil.getCurrLanguage(YtbApplication.getContext())+ "  hash: " + YtbApplication.getContext().hashCode());
        // Finished: blue outlined button, the bar is reset to 0 and hidden.
        if (curDowningProgress >= 1000) {
            //完成 1000
            if(mViewHolder.curDowningState!=DownLoadState.finish){
                mViewHolder.curDowningState = DownLoadState.finish;
                downTv.setTextColor(0xFF304FFE);
                downTv.setText(getResources().getText(com.syrenor.videoplayer.R.string.downloaded_big));
                downTv.setCompoundDrawables(down_svg_head_blue_finish, null, null, null);
                mProgressBar.setProgress(0);
                mProgressBar.setAlpha(0f);
                down_group.setBackground(Tools.getCornerDrawable(0x3D304FFE, dp_4, dp_1, 0xFF304FFE));
            }
        } else if (curDowningProgress >= 0&&curDowningProgress < 1000) {
            //正在下载 0 ~ 999
            if(curDowningProgress == 999&&curDowningGroupStatus==groupStatus_Merge){
                //curDowningGroupStatus 进度百分百，但Merging
                if(mViewHolder.curDowningState!=DownLoadState.merging){
                    mViewHolder.curDowningState = DownLoadState.merging;
                    // The merging animation is stopped before it is set as the drawable and
                    // started again at the end, so it always plays from its first frame.
                    down_svg_head_blue_merging.stop();
                    downTv.clearAnimation();
                    downTv.setTextColor(0xFF304FFE);
                    downTv.setText(getResources().getText(com.syrenor.videoplayer.R.string.merging_big));
                    downTv.setCompoundDrawables(down_svg_head_blue_merging, null, null, null);
                    mProgressBar.setAlpha(1f);
                    down_group.setBackground(Tools.getCornerDrawable(0x00304FFE, dp_4, dp_1, 0xFF304FFE));
                    down_svg_head_blue_merging.start();
                }


            }else{
                if(mViewHolder.curDowningState!=DownLoadState.loading){
                    mViewHolder.curDowningState = DownLoadState.loading;
                    downTv.setTextColor(0xFF304FFE);
                    downTv.setText(getResources().getText(com.syrenor.videoplayer.R.string.download_big));
                    downTv.setCompoundDrawables(down_svg_head_blue_ing, null, null, null);
                    mProgressBar.setAlpha(1f);
                    down_group.setBackground(Tools.getCornerDrawable(0x00304FFE, dp_4, dp_1, 0xFF304FFE));
                    // Leaving the merging state stops its animation, because the same
                    // AnimationDrawable is reused.
                    down_svg_head_blue_merging.stop();
                    downTv.clearAnimation();
                }

            }

            // Animated setProgress only exists from API 24 (N). Older devices jump straight to the
            // value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mProgressBar.setProgress(curDowningProgress, true);
            } else {
                mProgressBar.setProgress(curDowningProgress);
            }

        } else {
            //未下载 <0
            if(mViewHolder.curDowningState!=DownLoadState.init){
                mViewHolder.curDowningState = DownLoadState.init;
                downTv.setTextColor(0xFFFFFFFF);
                downTv.setText(YtbApplication.getContext().getText(com.syrenor.videoplayer.R.string.download_big));
                Drawable nodownByMask = down_svg_head_white_init;
                downTv.setCompoundDrawables(nodownByMask, null, null, null);
                mProgressBar.setProgress(0);
                mProgressBar.setAlpha(0f);
                down_group.setBackground(Tools.getCornerDrawable(0xFF304FFE, dp_4, dp_1, 0xFF304FFE));

            }
        }
    }

    /**
     * Always overwrites curDowning with anima_mark. When a download stops without a click and the
     * download info has both video and audio streams, the end animation plays once (isShowEnd) and
     * the red dot flag is saved to MMKV once, then both flags are cleared.
     */
    private void setHeadDownAnima(ViewGroup mBottomInclude,boolean anima_mark,boolean download_group_is_click,boolean curDowning_input) {
        ALog.d("VideoDetailsActiv-setHeadDownAnima-anima_mark->" + anima_mark);
        this.curDowning = anima_mark;
        if (anima_mark) {
            // Any active download arms the red dot so that it can be saved when the download ends.
            isShowRedDot = true;
        } else if (!download_group_is_click) {

            boolean downInfoIS_null = false;
            if(mWebDownInfo==null){
                downInfoIS_null = true;
            }

            if(!downInfoIS_null){
                // Info counts as missing when it is null or when either the video list or the
                // audio list is null or empty. This is the same rule setListHeadData uses to dim
                // the button.
                if((mWebDownInfo.videos==null||mWebDownInfo.videos.size()==0)||
                        (mWebDownInfo.audios==null||mWebDownInfo.audios.size()==0)){
                    downInfoIS_null = true;
                }
            }

            if(!downInfoIS_null) {

                if (isShowEnd) {
                    if (downloadedArray != null) {
                        ObjectAnimator animator = AnimUitl.tada(downloadedArray);
                        // A repeat count of 0 makes the tada animation play a single time.
                        animator.setRepeatCount(0);
                        animator.start();
                    }
                    isShowEnd = false;
                }

                if (isShowRedDot) {
                    MMKVUtils.putBoolean("download_show_red_dot", isShowRedDot);
                    isShowRedDot = false;
                }
            }
        }
    }

}
