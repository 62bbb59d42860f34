package com.download.ytb.details;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.syrenor.spn.permission.PermissionUtils;
import com.syrenor.videoplayer.exo.PlayerHelper;
import com.common.unit.ALog;
import com.common.unit.AbandonHandler;
import com.common.unit.ClickHelper;
import com.common.unit.Tools;
import com.download.ytb.login.LoginUtils;
import com.download.ytb.start.YtbApplication;
import com.download.ytb.swipefinish.SwipeBackActivity;
import com.download.ytb.ytbdataunit.VideoDetails;
import com.tx.webkit.ValueCallback;
import com.tx.webkit.WebView;
import java.lang.ref.WeakReference;

import us.zaltemex.common.app.BaseApp;
import us.zaltemex.common.utils.MMKVUtils;

public class VideoDetailsActiv extends SwipeBackActivity implements View.OnClickListener, PlayerHelper, PlayAnalysisHelper {


    private VideoDetails curVideoDetails;
    boolean title_expand_show = false;

    private int dp_8,dp_24,dp_4,dp_1,dp_2;
    private int dp_5;

    private View.OnClickListener skipVideoPlayListener;
    private View.OnClickListener listDownOnClickListener;


    private MAdapter mAdapter;

    private boolean autoPlay_mark = false;

    /**
     * Kinds of subscribe action the page can be asked to perform.
     */
    public enum SubscribeTaskType{
        nothing,
        check,
        subscribe,
        unsubscribe,
        cancel,
        reload
    }

    /**
     * Download button states shown in the list and head.
     */
    public enum  DownLoadState{
        ready,finish,loading,merging,init
    }




    class MViewHolder extends RecyclerView.ViewHolder{

        View parentView;

        //head
        TextView title_head;
        TextView watch_num_head;
        TextView share_head;
        TextView new_download_head;
        ViewGroup downloadOut_head;
        LottieAnimationView detailsDownloadGuide;
        ViewGroup shareOut_head;
        /**
         * Starts at ready. The head's download state is tracked per holder.
         */
        public DownLoadState curDowningState = DownLoadState.ready;
        ImageView headImage_head;
        TextView name_head;
        TextView subscriber_num_head;
        TextView subscriber_button_head;
        ImageView expand_head;
        Switch autoPlaySwitch;
        //ItemView
        ImageView preImage;
        TextView title;
        TextView watch_num;
        TextView during;
        int position;
        LottieAnimationView down;
        ViewGroup downOutItem;

        //footView
        int type;
        View RefreshProgress;
        View EndFooter;
        LinearLayout feedback;
        TextView Load_or_Hint;

        public MViewHolder(View itemView,int type) {
            super(itemView);
            this.type = type;
            this.parentView = itemView;

            // Type 2 builds a footer, type 1 builds the list head, and any other value builds a
            // video item.
            if (type == 2){
                RefreshProgress = parentView.findViewById(com.download.ytb.start.R.id.RefreshProgress);
                EndFooter =  parentView.findViewById(com.download.ytb.start.R.id.EndFooter);
                feedback =  parentView.findViewById(com.download.ytb.start.R.id.feedback);
                Load_or_Hint =  parentView.findViewById(com.download.ytb.start.R.id.title_tv);

                // The footer holder starts at zero height with no margins or padding, so it takes
                // no space until something resizes it.
                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,0
                );
                layoutParams.setMargins(0,0,0,0);
                parentView.setLayoutParams(layoutParams);
                parentView.setPadding(0,0,0,0);

            }else if (type == 1) {//head

                initListHeadData(this);

            } else {//item
                preImage = (ImageView) itemView.findViewById(com.download.ytb.start.R.id.preImage);
                title = (TextView) itemView.findViewById(com.common.unit.R.id.title);
                watch_num = (TextView) itemView.findViewById(com.download.ytb.start.R.id.watch_num);
                during = (TextView) itemView.findViewById(com.download.ytb.start.R.id.during);
                during.setBackground(Tools.getCornerDrawable(-1979711488,dp_2));

                int[] screenSize = Tools.getScreenSize(VideoDetailsActiv.this);
                try{
                    // The thumbnail's right edge in pixels is its left margin plus its width. The
                    // duration label's right margin is then the screen width minus that edge,
                    // minus dp_5. For example, on a 1080 px screen with margin 24 and width 480,
                    // that edge is 504, so with dp_5 = 10 the right margin is 1080 - 494 = 586.
                    // The cast fails if the params are not FrameLayout params, and that case is
                    // caught.
                    float dp_a = (
                            ((FrameLayout.LayoutParams) preImage.getLayoutParams()).leftMargin +
                                    ((FrameLayout.LayoutParams) preImage.getLayoutParams()).width
                            );

                    ((FrameLayout.LayoutParams) during.getLayoutParams()).rightMargin = (int) (screenSize[0] - (dp_a-dp_5));
                }catch (Exception e){
                    e.printStackTrace();
                }

                itemView.setOnClickListener(skipVideoPlayListener);
                down = (LottieAnimationView) itemView.findViewById(com.download.ytb.start.R.id.down);
                downOutItem = (ViewGroup) itemView.findViewById(com.download.ytb.start.R.id.down_layout_out);
                downOutItem.setOnClickListener(listDownOnClickListener);

                TextView new_download = downOutItem.findViewById(com.download.ytb.start.R.id.new_download);
                new_download.setCompoundDrawablePadding(dp_8);
                // The item's download button is set to its "init" state at build time, before any
                // binding.
                check_list_down_state(this,
                        null, downOutItem, "init", -4);

                // Download buttons show unless the stored flag has been set to false. The head
                // checks the same key.
                if (MMKVUtils.getBoolean("mmkv_key_need_show_download_button", true)){
                    downOutItem.setVisibility(View.VISIBLE);
                }else {
                    downOutItem.setVisibility(View.GONE);
                }

            }
        }//ViewHolder


        private void initListHeadData(MViewHolder viewHolder) {

            expand_head = (ImageView) parentView.findViewById(com.download.ytb.start.R.id.expand);
            autoPlaySwitch = (Switch) parentView.findViewById(com.download.ytb.start.R.id.switch_auto_play);
            title_head = (TextView) parentView.findViewById(com.common.unit.R.id.title);
            watch_num_head = (TextView) parentView.findViewById(com.download.ytb.start.R.id.watch_num);
            share_head = (TextView) parentView.findViewById(com.download.ytb.start.R.id.share);
            shareOut_head = (ViewGroup) parentView.findViewById(com.download.ytb.start.R.id.share_layout_out);

            name_head = (TextView) parentView.findViewById(com.download.ytb.start.R.id.name);
            subscriber_num_head = (TextView) parentView.findViewById(com.download.ytb.start.R.id.subscriber_num);
            new_download_head = (TextView) parentView.findViewById(com.download.ytb.start.R.id.new_download);

            headImage_head = (ImageView) parentView.findViewById(com.download.ytb.start.R.id.head);

            subscriber_button_head = (TextView) parentView.findViewById(com.download.ytb.start.R.id.subscriber_button);
            subscriber_button_head.setAlpha(0.4f);
            subscriber_button_head.setBackground(Tools.getCornerDrawable(523259902,dp_4));

            downloadOut_head = (ViewGroup) parentView.findViewById(com.download.ytb.start.R.id.down_layout_out);

            detailsDownloadGuide = (LottieAnimationView) parentView.findViewById(com.download.ytb.start.R.id.details_download_guide);
            if (MMKVUtils.getBoolean("mmkv_key_need_show_download_button", true)){
                showLottieDownload(downloadOut_head,detailsDownloadGuide);

                detailsDownloadGuide.setOnClickListener(view -> {
                    if (!ClickHelper.getInstance().clickable()){
                        return;
                    }
                    // Controls are dimmed to alpha 0.5 while inactive, and taps are ignored until
                    // alpha reaches 1.0. The same rule applies to the head download button and the
                    // subscribe button (0.4).
                    if (view.getAlpha() < 1.0){
                        return;
                    }

                    // While the guide flag is unset or true, the first tap swaps the guide
                    // animation for the real download button, then continues to the permission
                    // check.
                    if (MMKVUtils.getBoolean("mmkv_key_download_details_guide", true)){

                        downloadOut_head.setVisibility(View.VISIBLE);
                        hideLottieDownload(detailsDownloadGuide);
                    }

                    //检查权限
                    PermissionUtils.getInstance().checkExternalStoragePermission(VideoDetailsActiv.this, new PermissionUtils.PermissionResult() {
                        @Override
                        public void onGranted() {
                            deal_down_do();
                        }
                        @Override
                        public void onDenied() {
                        }

                    }, Tools.readStrById(YtbApplication.getContext(), org.pridevex.libretorrent.R.string.download_request));

                });
            }else {
                downloadOut_head.setVisibility(View.GONE);
            }


            // The play-next hint is wired to test_a only when Tools.isMyPhone() holds.
            if (Tools.isMyPhone()){
                View play_next_view = parentView.findViewById(com.download.ytb.start.R.id.play_next_hint);
                play_next_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        test_a();
                    }
                });
            }


            subscriber_button_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getAlpha() >= 1.0f){
                        dealSubscriberOnclick();
                    }
                }
            });


            // 设置开关状态改变监听器
            autoPlaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    ALog.d("VideoDetailsActiv-onCheckedChanged-isChecked->"+isChecked);
                    // The field is updated first, then the new state is saved, on every toggle.
                    autoPlay_mark = isChecked;

                    saveAutoPlayStateToSp(autoPlay_mark);
                }
            });

            expand_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deal_expand(v);
                }
            });


            Drawable drawableShare = ContextCompat.getDrawable(BaseApp.getContext(), browser.privatebrowser.webbrowser.videodownloader.R.drawable.svg_icon_share);
            share_head.setCompoundDrawablePadding(dp_8);
            drawableShare.setBounds(0, 0, dp_24, dp_24);
            drawableShare.setTint(-13611010);
            share_head.setCompoundDrawables(drawableShare, null, null, null);
            shareOut_head.setBackground(Tools.getCornerDrawable(3166206,dp_4, dp_1,-13611010));
            // The share control starts disabled: tag false, not clickable, and half transparent.
            shareOut_head.setTag(false);
            shareOut_head.setClickable(false);
            shareOut_head.setAlpha(0.5f);


            new_download_head.setCompoundDrawablePadding(dp_8);
            downloadOut_head.setBackground(Tools.getCornerDrawable(3166206,dp_4,dp_1,-13611010));
            downloadOut_head.setAlpha(0.5f);
            downloadOut_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!ClickHelper.getInstance().clickable()){
                        return;
                    }

                    if (v.getAlpha() < 1.0){
                        return;
                    }

                    PermissionUtils.getInstance().checkExternalStoragePermission(VideoDetailsActiv.this, new PermissionUtils.PermissionResult() {
                        @Override
                        public void onGranted() {
                            deal_down_do();
                        }
                        @Override
                        public void onDenied() {
                        }

                    }, Tools.readStrById(YtbApplication.getContext(), org.pridevex.libretorrent.R.string.download_request));

                }
            });




            // The head's download state is checked only after the button and its listener exist.
            // The head data is filled in last.
            check_head_down_state_do(viewHolder,downloadOut_head);
            setListHeadData(MViewHolder.this);
        }


        /**
         * Toggles the title between a fixed 20 dp height and full height, and keeps
         * title_expand_show in step. Nothing happens unless the title is non-empty and the layout
         * params exist.
         */
        private void deal_expand(View v){
            ALog.d("VideoDetailsActiv-deal_expand-01->");
            if (curVideoDetails != null && curVideoDetails.title != null && !curVideoDetails.title.equals("")){
                if (title_head != null && title_head.getLayoutParams() != null){

                    // The current height is the only record of the state, so a title that starts
                    // at any height other than WRAP_CONTENT expands on its first tap.
                    if (title_head.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT){
                        title_head.getLayoutParams().height = Tools.dip2px(VideoDetailsActiv.this,20);
                        title_expand_show = false;
                    }else {
                        title_head.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        title_expand_show = true;
                    }

                    // The adapter is refreshed so the list takes the new head height.
                    mAdapter.notifySelfDataSetChanged();
                }
            }
        }

        final void deal_down_do(){
        }
    }


    public static class EvaluateWebView extends WebView {

        private String cur_url;

        public EvaluateWebView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            return false;
        }


        private boolean thisTimeLoginMark = false;
        /**
         * Held weakly so the view does not keep the handler's owner alive. Until setAbandonHandler
         * is called, get() returns null and scripts are dropped.
         */
        private WeakReference<AbandonHandler> uiHandlerWeak = new WeakReference<>(null);
        public void setAbandonHandler(AbandonHandler abandonHandler) {
            this.uiHandlerWeak = new WeakReference<>(abandonHandler);
        }
        @Override
        public void evaluateJavascript(final String script, final ValueCallback<String> callback) {
            evaluateJavascriptDelay(script,-1,callback);
        }



        /**
         * Does nothing when no handler is set, or the handler is abandoned. Scripts always run
         * through the handler, never on the calling stack, even with no delay. A delay of zero or
         * less posts at once.
         */
        public void evaluateJavascriptDelay(final String script, final long delay, final ValueCallback<String> callback) {

            final AbandonHandler hAbandonHandler = uiHandlerWeak.get();
            if (hAbandonHandler == null || hAbandonHandler.isAbandon()){
                return;
            }

            // When login was detected this time and the script reads the subscribe button's
            // pressed state, the page is not asked; the callback gets the JSON string "true"
            // directly, after the delay if one is given.
            if (thisTimeLoginMark
                    && script != null
                    && script.contains("document.querySelector('ytm-subscribe-button-renderer .c3-material-button-button').getAttribute('aria-pressed')")
                    && LoginUtils.getInstance().isLogin()){
                if (delay > 0){

                    hAbandonHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            ALog.i(ALog.l?"":"200717s-VideoDetailsActiv-evaluateJavascriptDelay-01");
                            if (hAbandonHandler != null && !hAbandonHandler.isAbandon()){
                                callback.onReceiveValue("\"true\"");
                            }
                        }
                    },delay);

                }else {

                    ALog.i(ALog.l?"":"200717s-VideoDetailsActiv-evaluateJavascriptDelay-02");
                    callback.onReceiveValue("\"true\"");
                }


            }else if (hAbandonHandler != null){
                if (delay > 0 ){

                    hAbandonHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ALog.i(ALog.l?"":"200717s-VideoDetailsActiv-evaluateJavascriptDelay-03");
                            // The handler can be abandoned while the runnable waits, so this is
                            // checked again before the script runs or the callback fires.
                            if (hAbandonHandler != null && !hAbandonHandler.isAbandon()){
                                EvaluateWebView.super.evaluateJavascript(script,callback);
                            }

                        }
                    },delay);

                }else {
                        // Unlike the delayed branch, this runnable does not check for abandonment
                        // before it runs.
                        hAbandonHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ALog.i(ALog.l?"":"200717s-VideoDetailsActiv-evaluateJavascriptDelay-04");
                                EvaluateWebView.super.evaluateJavascript(script,callback);
                            }
                        });
                }




            }
        }


        private Runnable NullURL_Runnable = new Runnable() {
            @Override
            public void run() {
            }
        };
        /**
         * Restarts a 1200 ms countdown on each call, so only the last call within that window
         * posts NullURL_Runnable. Without a handler nothing is scheduled.
         */
        public void loadDataWithNullURL() {

            AbandonHandler hAbandonHandler = uiHandlerWeak.get();
            if (hAbandonHandler != null){
                hAbandonHandler.removeCallbacks(NullURL_Runnable);
                hAbandonHandler.postDelayed(NullURL_Runnable,1200);
            }
        }



        public void reload() {
            super.reload();
        }
        public String get_cur_url(){
            return cur_url;
        }

        /**
         * Records the url before loading, so get_cur_url reflects the latest request. It also
         * cancels any pending NullURL_Runnable from loadDataWithNullURL.
         */
        @Override
        public void loadUrl(String url) {
            cur_url = url;
            AbandonHandler hAbandonHandler = uiHandlerWeak.get();
            if (hAbandonHandler != null){
                hAbandonHandler.removeCallbacks(NullURL_Runnable);
            }
            super.loadUrl(url);
        }

    }
}
