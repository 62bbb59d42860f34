package com.download.ytb.details;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import com.syrenor.spn.MainActivity;
import com.syrenor.videoplayer.exo.FloatingWindowControl;
import com.syrenor.videoplayer.exo.PlayerHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.common.unit.ALog;
import com.common.unit.AbandonHandler;
import com.common.unit.FlurryUtil;
import com.common.unit.Tools;
import com.download.ytb.sq.SqContentManager;
import com.download.ytb.start.YtbApplication;
import com.download.ytb.swipefinish.SwipeBackActivity;
import com.download.ytb.view.AffirmDialogF;
import com.download.ytb.ytbdataunit.VideoDetails;
import com.download.ytb.ytbdataunit.YtbOutData;
import com.google.android.exoplayer3.upstream.DataSource;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Public so that callers can pass it to notifyItemChanged as a payload. onBindViewHolder only
 * takes the light download-state path when this exact Integer value is among the payloads.
 */
public class VideoDetailsActiv extends SwipeBackActivity implements View.OnClickListener, PlayerHelper, PlayAnalysisHelper {

    static public String from = "";

    private static String statusTag = "";

    public static int DownLoadUpdate = 13149275;

    private long curVideoDuration;

     Drawable down_svg_head_blue_ing, down_svg_head_white_init, down_svg_head_blue_finish;
     Drawable down_svg_item_red_ing, down_svg_item_white_init, down_svg_item_red_finish;
     AnimationDrawable down_svg_head_blue_merging;
     AnimationDrawable down_svg_item_red_merging;

    private int dp_18;

    private int dp_24;

    private boolean isSqContent;

    private RecyclerView mRecyclerView;

    private YtbOutData mYtbOutData;

    private long millisInFuture;

    private CountDownTimer playAllDurationTimer;

    private CountDownTimer playDurationTimer;

    private AbandonHandler uiHandler;

    private String videoId;

    private String curVideoPlayPage;

    private String cur_play_url;

    private boolean SubscribeButtonPause;

    private boolean allDataMark;

    private boolean adapter_notify_here_first;

    public enum SubscribeTaskType {
        nothing,
        check,
        subscribe,
        unsubscribe,
        cancel,
        reload
    }

    public static class NotchFrameLayout extends FrameLayout{
        public NotchFrameLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The notch check is cached in a shared static field. If the check throws, the field
            // stays null and the check is tried again on the next measure.
            if(com.download.ytb.start.MainActivity.hasNotchInScreen == null){
                try {
                    com.download.ytb.start.MainActivity.hasNotchInScreen = Tools.hasNotchInScreen(((Activity)getContext()));
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            // Padding is applied only on notched screens with a known status bar height. Elsewhere
            // the layout keeps whatever padding it already has.
            if(com.download.ytb.start.MainActivity.hasNotchInScreen != null && com.download.ytb.start.MainActivity.hasNotchInScreen && com.download.ytb.start.MainActivity.StatusBarHeight > 0){
                int width_will = MeasureSpec.getSize(widthMeasureSpec);
                int height_will = MeasureSpec.getSize(heightMeasureSpec);
                final int hRotation = Tools.getScreenRotationAngle(getContext());
                ALog.i("VideoDetailsActiv-NotchFrameLayout-onLayout-width_will->" + width_will + "-height_will->" + height_will
                        + "-hRotation->" + hRotation + "-MainActivity.StatusBarHeight->" + com.download.ytb.start.MainActivity.StatusBarHeight
                        + "-MainActivity.hasNotchInScreen->" + com.download.ytb.start.MainActivity.hasNotchInScreen);
                // In landscape the padding goes on the side where the notch sits, using the status
                // bar height as its width. The padded strip is painted black.
                if(hRotation == Surface.ROTATION_90){
                    setBackgroundColor(0xFF000000);
                    setPadding(com.download.ytb.start.MainActivity.StatusBarHeight,0,0,0);
                } else if(hRotation == Surface.ROTATION_270){
                    setBackgroundColor(0xFF000000);
                    setPadding(0,0,com.download.ytb.start.MainActivity.StatusBarHeight,0);
                } else {
                    setPadding(0,0,0,0);
                    setBackgroundColor(0xFFFFFFFF);
                }
            }
            // Padding is set before measuring so that super.onMeasure already takes the inset into
            // account for the children.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);

        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
        }
    }

    class MAdapter extends RecyclerView.Adapter<MViewHolder> {
        private Context context;

        public int select_index = -1;

        private LayoutInflater mInflater;

        /**
         * Builds the shared download icons for the head (dp_24) and the items (dp_18). dp_18 and
         * dp_24 must be set before the adapter is created, or the bounds are zero.
         */
        public MAdapter(Context context) {
            super();
            this.context = context;
            mInflater = LayoutInflater.from(this.context);

            down_svg_head_white_init = Tools.getDrawableByNew(context, browser.privatebrowser.webbrowser.videodownloader.R.drawable.svg_icon_download_all);
            down_svg_head_white_init.setTint(0xffffffff);
            down_svg_head_white_init.setBounds(0, 0, dp_24, dp_24);

            down_svg_head_blue_ing = Tools.getDrawableByNew(context, browser.privatebrowser.webbrowser.videodownloader.R.drawable.svg_icon_download_all);
            down_svg_head_blue_ing.setTint(0xff304FFE);
            down_svg_head_blue_ing.setBounds(0, 0, dp_24, dp_24);

            // The loading drawable is cast to AnimationDrawable, so the resource has to stay an
            // animation-list.
            down_svg_head_blue_merging = (AnimationDrawable) Tools.getDrawableByNew(context, com.syrenor.videoplayer.R.drawable.progress_loading_anim);
            down_svg_head_blue_merging.setTint(0xff304FFE);
            down_svg_head_blue_merging.setBounds(0, 0, dp_24, dp_24);

            down_svg_head_blue_finish = Tools.getDrawableByNew(context, com.syrenor.videoplayer.R.drawable.svg_icon_done);
            down_svg_head_blue_finish.setTint(0xff304FFE);
            down_svg_head_blue_finish.setBounds(0, 0, dp_24, dp_24);


            down_svg_item_red_ing = Tools.getDrawableByNew(context, browser.privatebrowser.webbrowser.videodownloader.R.drawable.svg_icon_download_all);
            down_svg_item_red_ing.setTint(0xffff0000);
            down_svg_item_red_ing.setBounds(0, 0, dp_18, dp_18);

            down_svg_item_red_merging = (AnimationDrawable) Tools.getDrawableByNew(context, com.syrenor.videoplayer.R.drawable.progress_loading_anim);
            down_svg_item_red_merging.setTint(0xffff0000);
            down_svg_item_red_merging.setBounds(0, 0, dp_18, dp_18);

            down_svg_item_white_init = Tools.getDrawableByNew(context, browser.privatebrowser.webbrowser.videodownloader.R.drawable.svg_icon_download_all);
            down_svg_item_white_init.setTint(0xffffffff);
            down_svg_item_white_init.setBounds(0, 0, dp_18, dp_18);

            down_svg_item_red_finish = Tools.getDrawableByNew(context, com.syrenor.videoplayer.R.drawable.svg_icon_done);
            down_svg_item_red_finish.setTint(0xffff0000);
            down_svg_item_red_finish.setBounds(0, 0, dp_18, dp_18);

        }

        /**
         * The layout is always head (type 1) at position 0, footer (type 2) at the last position,
         * and video items (type 3) in between. So item position p maps to list index p - 1.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 1;
            } else if (position == getItemCount() - 1) {
                return 2;
            } else {
                return 3;
            }
        }

        /**
         * The two extra rows are the head and the footer. With no data yet, the adapter still
         * shows just those two.
         */
        @Override
        public int getItemCount() {
            if (mYtbOutData == null) {
                return 2;
            } else {
                return mYtbOutData.mVideoDetailsList.size() + 2;
            }
        }

        private void setPic(VideoDetails videoDetails, ImageView imageView) {
            String path_url_medium = videoDetails.url_medium;
            String path_url_high = videoDetails.url_high;
            // Only the high-quality thumbnail is loaded. The medium URL is read but never used.
            String path_url_final = path_url_high;
            Glide.with(context)
                    .load(path_url_final)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            ALog.i("wjw02","CurveFragment-setPic-onResourceReady\n" +
                                    "-path_url_final->" + path_url_final + "\n" +
                                    "-GlideException->" + e);
                            // Returning false lets Glide go on with its normal handling, so the
                            // target still gets the failure result after the log.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .placeholder(com.syrenor.videoplayer.R.drawable.rect_bg)
                    .into(imageView);
        }

        @Override
        public void onBindViewHolder(MViewHolder holder, int position) {
            holder.position = position;
            if (getItemViewType(position) == 2) {
                if (allDataMark) {
                    holder.RefreshProgress.setVisibility(View.GONE);
                    holder.EndFooter.setVisibility(View.VISIBLE);
                    holder.Load_or_Hint.setText(Tools.readStrById(YtbApplication.getContext(), com.syrenor.videoplayer.R.string.no_more_data));
                } else {
                    holder.RefreshProgress.setVisibility(View.VISIBLE);
                    holder.EndFooter.setVisibility(View.GONE);
                }
                return;
            }

            if (getItemViewType(position) == 1) {
                setListHeadData(holder);
                return;
            }

            // The range check keeps the head and footer offsets from reaching the list. Any
            // out-of-range position leaves the holder unbound rather than throwing.
            if (mYtbOutData != null && mYtbOutData.mVideoDetailsList != null && position - 1 >= 0 && position - 1 < mYtbOutData.mVideoDetailsList.size() && position > 0) {
                VideoDetails videoDetails = mYtbOutData.mVideoDetailsList.get(position - 1);
                setPic(videoDetails, holder.preImage);
                holder.title.setText(videoDetails.title);
                holder.during.setText(videoDetails.getDuring_str() + "");
                holder.watch_num.setText(videoDetails.getViewCount_str() + "");
                holder.parentView.setTag(videoDetails);

                holder.downOutItem.setTag(videoDetails);
                check_list_down_state(holder,videoDetails,holder.downOutItem,"onBindViewHolder",position);

            }
        }

        /**
         * Partial-bind path. If the payload list holds the DownLoadUpdate token, only the download
         * icon of the head or of the list item is refreshed, and title, image and text stay as
         * they are. Any other payload, or no payload at all, falls through to a full bind.
         */
        @Override
        public void onBindViewHolder(MViewHolder holder, int position, List<Object> payloads) {
            ALog.d("VideoDetailsActiv-onBindViewHolder-payloads->" + payloads + "-payloads.isEmpty()->" + payloads.isEmpty());
            if(!payloads.isEmpty()){
                ALog.d("VideoDetailsActiv-onBindViewHolder-payloads.size()->" + payloads.size());
                boolean DownLoadUpdate_V = false;
                for(Object obj : payloads){
                    if(obj instanceof Integer && (int) obj == DownLoadUpdate){
                        DownLoadUpdate_V = true;
                        break;
                    }
                }
                if(DownLoadUpdate_V){
                    if(getItemViewType(position) == 1){
                        check_head_down_state(holder,holder.downloadOut_head);
                    } else if (getItemViewType(position) == 3) {
                        if (mYtbOutData != null && mYtbOutData.mVideoDetailsList != null && position - 1 >= 0 && position - 1 < mYtbOutData.mVideoDetailsList.size() && position > 0) {
                            VideoDetails videoDetails = mYtbOutData.mVideoDetailsList.get(position - 1);
                            check_list_down_state(holder,videoDetails,holder.downOutItem,"payloads",position);
                        }
                    }
                    // Returning here skips the full rebind. Going on would reload the thumbnail
                    // and reset every field just for a download state change.
                    return;
                }
            }
            super.onBindViewHolder(holder, position, payloads);
        }

        /**
         * Returns null for the head, the footer, or when no data is loaded, so callers must check
         * for null.
         */
        public VideoDetails getVideoDetailsByIndex(int position){
            VideoDetails ret = null;
            if (mYtbOutData != null && mYtbOutData.mVideoDetailsList != null && position - 1 >= 0 && position - 1 < mYtbOutData.mVideoDetailsList.size() && position > 0) {
                try {
                    ret = mYtbOutData.mVideoDetailsList.get(position - 1);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            return ret;
        }

        /**
         * SQ content is merged into the list before notifying, so the first frame already shows
         * the replaced entries.
         */
        public void notifySelfDataSetChanged() {
            insertSqContent();
            notifyDataSetChanged();
            // This runs only once, on the first notify that has a non-empty list. The flag is
            // cleared at once so later notifies don't queue more listeners.
            if(mYtbOutData != null
                    && mYtbOutData.mVideoDetailsList != null
                    && mYtbOutData.mVideoDetailsList.size() > 0 && adapter_notify_here_first){
                adapter_notify_here_first = false;
                if(mRecyclerView != null){
                    mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            try {
                                // The listener removes itself on its first callback. Pre-analysis
                                // then runs once, after the RecyclerView has laid out the new
                                // items, so their child views exist.
                                mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                preAnalysisVideoUrl(mRecyclerView);
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }

            }
        }

        /**
         * Overwrites the first entries of the loaded list in order with the SQ contents. It does
         * nothing unless isSqContent is set and both lists are non-empty.
         */
        private void insertSqContent(){
            if(!isSqContent)return;
            if(mYtbOutData == null
                    || mYtbOutData.mVideoDetailsList == null
                    || mYtbOutData.mVideoDetailsList.isEmpty()){
                return;
            }
            SqContentManager sqContentManager = SqContentManager.getInstance();
            List<VideoDetails> sqContents= sqContentManager.getSqContents();
            if(sqContents == null || sqContents.isEmpty()){
                return;
            }
            for(int i = 0; i < sqContents.size(); i++){
                try {
                    // When there are more SQ entries than list items, set() throws for the extra
                    // indices. Those entries are dropped and the list size never grows.
                    mYtbOutData.mVideoDetailsList.set(i,sqContents.get(i));
                } catch (Exception e){
                }
            }
        }

        @Override
        public MViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View layout = null;
            if (viewType == 3) {
                layout = mInflater.inflate(browser.privatebrowser.webbrowser.videodownloader.R.layout.activ_video_details_list_item, parent, false);
            } else if (viewType == 1) {
                layout = mInflater.inflate(browser.privatebrowser.webbrowser.videodownloader.R.layout.activ_video_details_item_head, parent, false);
            } else {
                layout = mInflater.inflate(browser.privatebrowser.webbrowser.videodownloader.R.layout.common_list_foot_refresh_new, parent, false);
            }

            layout.setBackground(null);

            MViewHolder viewHolder = new MViewHolder(layout, viewType);
            return viewHolder;
        }

    }

    private long millisVideoDuration;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Back is consumed here, so the default finish on key-up never runs and dealBack decides
        // what happens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dealBack();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    private void test_a() {
        AffirmDialogF dialog = new AffirmDialogF();
        dialog.setTitleText(Tools.readStrById(YtbApplication.getContext(), com.syrenor.videoplayer.R.string.video_resolution_error_title));
        dialog.setConfirmText(Tools.readStrById(YtbApplication.getContext(), com.syrenor.videoplayer.R.string.ensure));
        dialog.setContentText(Tools.readStrById(YtbApplication.getContext(), com.syrenor.videoplayer.R.string.video_resolution_error_hint));
        dialog.setOnConfirmClickListener(() -> open_resolution());
        dialog.show(getSupportFragmentManager(), "MainActivity");
    }

    /**
     * Posted to the UI handler because playback and the subscribe check touch views. Clearing the
     * pause flag first lets the subscribe check go ahead.
     */
    private void dealReCaptchaAgainRequest() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                SubscribeButtonPause = false;
                PlayVideo(videoId, cur_play_url);
                checkSubscribeState(curVideoPlayPage, SubscribeTaskType.check);
            }
        });
    }

    /**
     * Compact count label. 0..999 prints as-is. Up to 9999 gets one decimal in thousands, so 1250
     * gives "12", which becomes "1.2K", while 1000 gives "1K". Up to 999999 is whole thousands, so
     * 45678 gives "45K". Above that is one decimal in millions, so 12345678 gives "123", which
     * becomes "12.3M", while 2000000 gives "2M".
     */
    private String formatLikeAndUnlikeCount(long count) {
        String ret;
        if (0L <= count && count <= 999L) {
            ret = String.valueOf(count);
        } else if (count <= 9999L) {
            // one decimal place in thousands, dropped when it is zero
            String hundreds = String.valueOf(count / 100L);
            // When the tenths digit is 0 the decimal is left out, so 1000 shows as "1K" rather
            // than "1.0K".
            if (hundreds.substring(hundreds.length() - 1).equals("0")) {
                ret = count / 1000L + "K";
            } else {
                StringBuffer buffer = new StringBuffer(hundreds);
                // "K" is inserted at the end first, so the later insert of "." before the last
                // digit still uses the original length. Reversing the two inserts would shift the
                // positions.
                buffer.insert(hundreds.length(), "K");
                buffer.insert(hundreds.length() - 1, ".");
                ret = buffer.toString();
            }
        } else if (count <= 999999L) {
            ret = count / 1000L + "K";
        } else {
            // one decimal place in millions, dropped when it is zero
            String hundredThousands = String.valueOf(count / 100000L);
            // Same rule as the thousands branch, one level up: a tenths digit of 0 gives a plain
            // "M" value.
            if (hundredThousands.substring(hundredThousands.length() - 1).equals("0")) {
                ret = count / 1000000L + "M";
            } else {
                StringBuffer buffer = new StringBuffer(hundredThousands);
                buffer.insert(hundredThousands.length(), "M");
                buffer.insert(hundredThousands.length() - 1, ".");
                ret = buffer.toString();
            }
        }
        return ret;
    }

    /**
     * Restarts the finish countdown from what is left of millisInFuture. onTick keeps that field
     * at the remaining time, so a cancel followed by a restart resumes instead of starting over.
     */
    private void dealReportVideoPlayFinish() {
        CountDownTimer playDurationTimer = this.playDurationTimer;
        if (playDurationTimer != null) {
            playDurationTimer.cancel();
        }
        // A non-positive remainder means the countdown already finished or was never set, so the
        // finish event is not logged again.
        if (millisInFuture <= 0L) {
            return;
        }
        this.playDurationTimer = new CountDownTimer(millisInFuture, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                millisInFuture = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                millisInFuture = 0L;
                // The label is added only when statusTag is non-empty. Otherwise the event carries
                // only the source type.
                if (TextUtils.isEmpty(statusTag)) {
                    FlurryUtil.logEvent("dl_flow_video_play_finish", "type", from);
                } else {
                    Map<String, String> map = new HashMap<>();
                    map.put("type", from);
                    map.put("lable", statusTag);
                    FlurryUtil.logEvent("dl_flow_video_play_finish", map);
                }
            }
        }.start();
    }

    /**
     * Counts ticks, about one per second, into millisVideoDuration while the countdown over
     * curVideoDuration runs. Despite its name, the field holds a tick count, not milliseconds.
     */
    private void dealReportVideoPlayerDuration() {
        CountDownTimer playAllDurationTimer = this.playAllDurationTimer;
        if (playAllDurationTimer != null) {
            playAllDurationTimer.cancel();
        }
        this.playAllDurationTimer = new CountDownTimer(curVideoDuration, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                millisVideoDuration = millisVideoDuration + 1L;
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    private void requestRelatedVideoList(String videoPage) {
    }

    private void resumePlayer() {
    }

    @Override
    public FloatingWindowControl getFloatingWindowControl() {
        return null;
    }

    @Override
    public boolean isFloatingWindow() {
        return false;
    }

    @Override
    public void onClick(View view) {
    }

    public void onEndRePlayClick(View view) {
    }

    @Override
    public void onFloatingWindowEnd() {
    }

    @Override
    public boolean onFloatingWindowStartMove(float downX, float downY, float moveX, float moveY) {
        return false;
    }

    @Override
    public void setFloatingCloseOnClickListener(ImageView closeView) {
    }

    public boolean useExtensionRenderers() {
        return false;
    }

}
