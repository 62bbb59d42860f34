package com.download.ytb.details;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import androidx.lifecycle.Observer;
import com.syrenor.dao.gen.DownloadItemData;
import com.syrenor.spn.download.DownloadFileFacade;
import com.syrenor.videoplayer.exo.PlayerHelper;
import com.syrenor.videoplayer.exo.PlayerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.common.unit.ALog;
import com.common.unit.AbandonHandler;
import com.common.unit.util.MLogUtil;
import com.common.unit.util.ScreenUtils;
import com.download.ytb.details.webjs.WebJsAnalysis;
import com.download.ytb.swipefinish.SwipeBackActivity;
import com.download.ytb.utils.TaskRunable;
import com.download.ytb.ytbdataunit.VideoDetails;
import com.download.ytb.ytbdataunit.YtbOutData;
import com.tx.webkit.SslErrorHandler;
import com.tx.webkit.ValueCallback;
import com.tx.webkit.WebChromeClient;
import com.tx.webkit.WebResourceError;
import com.tx.webkit.WebResourceRequest;
import com.tx.webkit.WebResourceResponse;
import com.tx.webkit.WebSettings;
import com.tx.webkit.WebView;
import com.tx.webkit.WebViewClient;
import java.util.List;
import us.zaltemex.common.utils.MMKVUtils;

public class VideoDetailsActiv extends SwipeBackActivity implements View.OnClickListener, PlayerHelper, PlayAnalysisHelper {

    /**
     * This is the payload passed to notifyItemChanged when only the download state of a row
     * changed.
     */
    public static int DownLoadUpdate = 13149275;

    private EvaluateWebView mWebView;
    private boolean webJsAgainPlayMark;

    private String videoId;

    private int PlayerView_small_height;

    PlayerView mPlayerView;
    private FrameLayout playOutFl;
    private FrameLayout.LayoutParams playOutFl_Params;

    private AbandonHandler uiHandler;

    private boolean dealSubscribeState_first;

    private boolean isResume;
    private YtbOutData mYtbOutData;
    private ScreenShotFragment screenShotFragment;

    private boolean full_mark;
    VideoCutFragment videoCutFragment;
    /**
     * This always enters full screen. It takes an explicit orientation from xs[0] (true for
     * landscape), or flips between sensor landscape and sensor portrait when xs is empty. Unlike
     * toFull, it does not update the player's full-screen state or the swipe gesture.
     */
    private void dealOrientation(Boolean... xs) {
        ALog.i("201202c-VideoDetailsActiv-dealOrientation-"+xs);
        full_mark = true;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (xs != null && xs.length > 0) {
            if (xs[0]) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);//横屏
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        } else {
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }

        playOutFl_Params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        playOutFl_Params.height = FrameLayout.LayoutParams.MATCH_PARENT;
        playOutFl.requestLayout();
    }
    private void exitFull() {
        // Exiting full screen also resets the timestamp, so the next toFull measures the time
        // since this exit.
        lastEnterTime_toFull=System.currentTimeMillis();

        full_mark = false;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        playOutFl_Params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        playOutFl_Params.height = PlayerView_small_height;
        playOutFl.requestLayout();

        mPlayerView.setFsSelected(false, MMKVUtils.getBoolean("mmkv_key_need_show_download_button", true));
        mPlayerView.closeLock();

        int width = ScreenUtils.getScreenWidth(this);
        int height = ScreenUtils.getScreenHeight(this);
        // The shorter screen side is used as the width, so the small player gets the portrait
        // width even if the screen still reports landscape sizes at this point.
        int play_width = width > height ? height : width;
        mPlayerView.changeComposerSize(play_width, PlayerView_small_height);

        dealNotchByExitFull();

        getSwipeBackLayout().setEnableGesture(true);
        if(screenShotFragment!=null){
            screenShotFragment.dismiss();
        }
        if(videoCutFragment!=null){
            videoCutFragment.dismiss();
        }
    }

    /**
     * This is null until the first toFull. It holds the time of the last enter into or exit from
     * full screen.
     */
    private Long lastEnterTime_toFull;

    private void toFull(boolean create_mark,boolean... xs) {
        ALog.i("201202c-VideoDetailsActiv-toFull-create_mark->"+create_mark);

        // tell the player whether full screen is entered again shortly after the last switch
        if (lastEnterTime_toFull == null) {
            lastEnterTime_toFull = System.currentTimeMillis();
        } else {
            long currentTime = System.currentTimeMillis();
            // A value of 3700 ms or less since the last switch counts as entering again quickly,
            // whatever the variable name says. For example, entries at 10000 and 13000 give a
            // differ of 3000, which is true. A differ of 4000 is false. The timestamp is updated
            // on every call, so each entry is compared only with the one just before it.
            boolean againEnterInTwoSecond = (currentTime - lastEnterTime_toFull) < 3700;
            long differ = (currentTime - lastEnterTime_toFull);
            ALog.i("201203c-VideoDetailsActiv-registerSensorlistening-lastEnterTime_toFull" + lastEnterTime_toFull + "-time_now:" + currentTime + "-againEnterInTwoSecond_toFull:" + againEnterInTwoSecond + "-differ:" + differ);
            lastEnterTime_toFull = currentTime;
            if (mPlayerView != null) {
                mPlayerView.setAgainEnterInTwoSecond_toFull(againEnterInTwoSecond);
            }
        }

        full_mark = true;

        boolean is=false;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (xs != null && xs.length > 0) {
            if (xs[0]) {
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                    is=false;
                }else{
                    is=true;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);//横屏
                }
            } else {
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                    is=false;
                }else{
                    is=true;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            }
        } else {
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                is=false;
            } else {
                is=true;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }

        // The layout is resized only when the requested orientation actually changed or the caller
        // forces it with create_mark. A repeated request for the current orientation leaves the
        // layout alone.
        if(is||create_mark){
            playOutFl_Params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            playOutFl_Params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            playOutFl.requestLayout();

            mPlayerView.setFsSelected(true, MMKVUtils.getBoolean("mmkv_key_need_show_download_button", true));

            // The width and height are read in a posted runnable because the MATCH_PARENT request
            // has not been laid out yet. Reading them right away would return the old small size.
            playOutFl.post(new Runnable() {
                @Override
                public void run() {
                    int full_width = playOutFl.getWidth();
                    int full_height = playOutFl.getHeight();
                    MLogUtil.d("mtest", "playOutFl width: " + full_width + "  height: " + full_height);

                    // The shorter side becomes play_width and the longer one play_height, and
                    // changeComposerSize gets the longer side first. On a 1080x2340 screen that
                    // gives (2340, 1080) whichever way the view reports it.
                    int play_width = full_width > full_height ? full_height : full_width;
                    int play_height = full_width > full_height ? full_width : full_height;
                    mPlayerView.changeComposerSize(play_height, play_width);
                }
            });
        }

        getSwipeBackLayout().setEnableGesture(false);
    }

    private Bitmap curPlayCover;
    private String  curCoverUrl;
    /**
     * The URL is stored before loading starts, so curCoverUrl always holds the latest request,
     * even while an older load is still finishing.
     */
    private void setPlayCover(String curCoverUrl) {
        this.curCoverUrl = curCoverUrl;
        SimpleTarget target = new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                ALog.d("GlideActiv-SimpleTarget-onResourceReady-01");
                try {
                    if (mPlayerView != null) {
                        mPlayerView.setShutterAlpha(true);
                        mPlayerView.setShutterDrawable(resource.getCurrent());
                        // The cover is kept as a Bitmap only when Glide delivers a BitmapDrawable.
                        // Any other drawable type throws a ClassCastException, which is caught,
                        // and the shutter drawable is still set.
                        curPlayCover = ((BitmapDrawable) (resource.getCurrent())).getBitmap();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                ALog.d("GlideActiv-SimpleTarget-onStart-01");
            }
        };
        try {
            Glide.with(this)
                    .load(curCoverUrl)
                    .into(target);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void observeDownState() {
        DownloadFileFacade.Companion_2.instance().getDownloadItems().observe(this, new Observer<List<DownloadItemData>>() {
            @Override
            public void onChanged(List<DownloadItemData> itemDatas) {
                // Each item's fields are read now and handled 20 ms later on the UI handler, so
                // one bad item is caught on its own and does not stop the rest of the list.
                for (DownloadItemData itemData : itemDatas) {
                    try {
                        int running = itemData.getStatus().getId();

                        String downUrl = itemData.getUrl();
                        int groupStatus = itemData.getGroupStatus();
                        int progress = itemData.getProgress();

                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                deal_observeDownState(downUrl, progress, running,groupStatus);
                            }
                        },20);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        DownloadFileFacade.Companion_2.instance().getNewDownloadedItem().observe(this, new Observer<DownloadItemData>() {
            @Override
            public void onChanged(DownloadItemData itemData) {
                if (isResume && itemData != null) {
                    // The red-dot flag is set only while the activity is resumed and the new item
                    // has the Succeeded status id.
                    if (itemData.getStatus().getId() == DownloadItemData.Status.Succeeded.INSTANCE.getId()) {
                        MMKVUtils.putBoolean("download_show_red_dot", true);
                    }
                }
            }
        });
    }

    private boolean curDowning;
    private String curDowningUri;
    private int curDowningProgress;
    private int curDowningGroupStatus;
    private void deal_observeDownState(String downUri, int progress, int running,int groupStatus) {
        try {
            ALog.i("VideoDetailsActiv-deal_observeDownState-itemData.getUrl()->" + downUri);
            ALog.w("VideoDetailsActiv-deal_observeDownState-curDowningUri->" + curDowningUri);
            // The item currently being downloaded is matched first and returns early. Only if it
            // does not match are the per-video entries searched. This means one URL updates at
            // most one adapter row.
            if (downUri.equals(curDowningUri)) {
                ALog.i("201105d-VideoDetailsActiv-deal_observeDownState-curDowningUri-progress->" + progress + "-running->" + running + "-groupStatus->"+groupStatus
                +"-Succeeded.INSTANCE.getId()->"+ DownloadItemData.Status.Succeeded.INSTANCE.getId()
                +"\n-Running_Merge->"+ DownloadItemData.Status.Running_Merge.INSTANCE.getId()
                +"-Running_Merge_DONE->"+ DownloadItemData.Status.Running_Merge_DONE.INSTANCE.getId()
                +"-Running_Merge_FAILED->"+ DownloadItemData.Status.Running_Merge_FAILED.INSTANCE.getId());
                // A progress of 1000 or more counts as finished. It clears the current-download
                // state, stores progress as 1000 and group status as -1, and resets the player's
                // download button.
                if (progress>=1000) {
                    curDowning = false;
                    curDowningUri = "";
                    curDowningProgress = 1000;
                    curDowningGroupStatus = -1;
                    if (mPlayerView != null) {
                        mPlayerView.setmDownBtnStateDefult();
                    }
                } else {
                    curDowningGroupStatus = groupStatus;
                    curDowningProgress = progress;
                }
                if (mAdapter != null) {
                    // Row 0 of the adapter belongs to the current video, and the DownLoadUpdate
                    // payload asks for a partial rebind rather than a full one.
                    mAdapter.notifyItemChanged(0,DownLoadUpdate);
                }

                return;
            }
            // A URL that matches neither the current video nor any listed entry is ignored without
            // error.
            if (mYtbOutData != null) {
                if (mYtbOutData.mVideoDetailsList != null) {
                    for (int i = 0; i < mYtbOutData.mVideoDetailsList.size(); i++) {
                        VideoDetails mVideoDetails = mYtbOutData.mVideoDetailsList.get(i);
                        // Each entry's curDowningUri must not be null here. A null one throws, and
                        // the whole update is dropped in the catch below.
                        if (mVideoDetails.curDowningUri.equals(downUri)) {
                            ALog.i("201105d-VideoDetailsActiv-deal_observeDownState-item-progress->" + progress + "-running->" + running+"-Succeeded.INSTANCE.getId()->"+ DownloadItemData.Status.Succeeded.INSTANCE.getId());
                            if (progress>=1000) {
                                mVideoDetails.downing = false;
                                mVideoDetails.curDowningUri = "";
                                mVideoDetails.curDowningProgress=1000;
                                mVideoDetails.curDowningGroupStatus=-1;
                            } else {
                                mVideoDetails.curDowningProgress = progress;
                                mVideoDetails.curDowningGroupStatus=groupStatus;
                            }
                            if (mAdapter != null) {
                                // Entry i is shown at adapter position i+1 because position 0 is
                                // taken by the current video.
                                deal_observeDownState_item_index = i+1;
                                mAdapter.notifyItemChanged(i+1, DownLoadUpdate);
                            }
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private int deal_observeDownState_item_index;

    private void removeObserveDownState() {
        ALog.i("VideoDetailsActiv-removeObserveDownState-->");
        // Both LiveData sources were observed with this activity as owner, so both must be cleared
        // here to stop updates reaching it.
        DownloadFileFacade.Companion_2.instance().getDownloadItems().removeObservers(this);
        DownloadFileFacade.Companion_2.instance().getNewDownloadedItem().removeObservers(this);
    }

    private void initWebView() {
        // The WebView is set up only once. Later calls reuse the existing one and its clients.
        if (mWebView == null) {
            mWebView = (EvaluateWebView) findViewById(com.download.ytb.start.R.id.mWebView);
            mWebView.setAbandonHandler(uiHandler);
            WebSettings settings = mWebView.getSettings();

            settings.setAppCacheMaxSize(20 * 1024 * 1024);// 缓冲大小 20M
            settings.setJavaScriptEnabled(true);

            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(true);

            settings.setUseWideViewPort(true);
            settings.setDatabaseEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setAppCacheEnabled(false);
            settings.setAllowFileAccess(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setSupportZoom(true);
            settings.setLoadWithOverviewMode(true);

            // 设置内置的缩放控件。 若为false，则该WebView不可缩放
            settings.setBuiltInZoomControls(true);

            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            settings.setBlockNetworkImage(false);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            mWebView.setVerticalScrollBarEnabled(true);
            mWebView.setScrollbarFadingEnabled(true);
            mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            mWebView.requestFocus();

            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                }
            });

            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    ALog.i("200729p-VideoDetailsActiv-onPageFinished-url->" + url);
                    super.onPageFinished(view, url);

                    String this_video_id = "youtube.com/watch?v=" + videoId;
                    // The extraction script runs only when a replay was requested and the finished
                    // page is the watch page of the current videoId. Pages for other videos are
                    // ignored.
                    if (webJsAgainPlayMark && url.contains(this_video_id)) {
                        view.evaluateJavascript("(function () {\n    function getUrl(sc) {\n        if (!sc) return\n        var scUrl = sc.substr(sc.indexOf(\"url=\") + 4);\n        scUrl = decodeURIComponent(scUrl)\n        return scUrl;\n    }\n\n    if (window.ytInitialPlayerConfig && window.ytInitialPlayerConfig.args && window.ytInitialPlayerConfig.args.player_response) {\n        var pr = window.ytInitialPlayerConfig.args.player_response;\n        if (pr) {\n            pr = JSON.parse(pr);\n            var videos = [], audios = [], captions = [], duration, thumb;\n            if (pr) {\n                if (pr.streamingData && pr.streamingData && pr.streamingData.adaptiveFormats) {\n                    var adaptive = pr.streamingData.adaptiveFormats, vMap = {};\n                    for (var i = 0; i < adaptive.length; i++) {\n                        var item = adaptive[i];\n                        if (item[\"mimeType\"] && item[\"mimeType\"].indexOf(\"video/mp4;\") == 0 && !vMap[item[\"qualityLabel\"]]) {\n                            if (!duration) {\n                                duration = item[\"approxDurationMs\"]\n                            }\n                            var url = item[\"url\"];\n                            if (!url && item[\"signatureCipher\"]) {\n                                var sc = item[\"signatureCipher\"];\n                                url = getUrl(sc)\n                            }\n                            videos.push({url: url, quality: item[\"qualityLabel\"]});\n                            vMap[item[\"qualityLabel\"]] = item[\"qualityLabel\"];\n                        }\n                        if (item[\"mimeType\"] && item[\"mimeType\"].indexOf(\"audio/mp4;\") == 0) {\n                            var url = item[\"url\"];\n                            if (!url && item[\"signatureCipher\"]) {\n                                var sc = item[\"signatureCipher\"];\n                                url = getUrl(sc)\n                            }\n                            audios.push({url: url});\n                        }\n                    }\n                    if (window.ytInitialPlayerResponse && window.ytInitialPlayerResponse.videoDetails && window.ytInitialPlayerResponse.videoDetails.thumbnail && window.ytInitialPlayerResponse.videoDetails.thumbnail.thumbnails) {\n                        var ths = window.ytInitialPlayerResponse.videoDetails.thumbnail.thumbnails;\n                        if (ths.length > 0) {\n                            thumb = ths[1].url;\n                        }\n                    }\n                }\n                if (pr.captions && pr.captions.playerCaptionsTracklistRenderer && pr.captions.playerCaptionsTracklistRenderer.captionTracks) {\n                    var pcr = pr.captions.playerCaptionsTracklistRenderer.captionTracks;\n                    if (pcr.length > 0) captions.push(\"https://m.youtube.com/\" + pcr[0].baseUrl)\n                }\n            }\n        }\n        if (videos.length > 0) return JSON.stringify({videos, audios, captions, duration, thumb})\n    }\n})()", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                ALog.i("200729p-VideoDetailsActiv-onPageFinished-onReceiveValue-youtube_play_url_js-value->" + value);
                                WebJsAnalysis.PlayBean hPlayBean = new WebJsAnalysis().onGetHtml(value);
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (hPlayBean != null) {
                                            ALog.i("20201028p-VideoDetailsActiv-onReceiveValue-hPlayBean != null->");
                                            hPlayBean.videoId = videoId;
                                            // The WebView is emptied before handing over the
                                            // parsed data, so the page stops loading and playing
                                            // in the background. This runs on the UI handler
                                            // because the callback's thread is not relied on.
                                            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                                            setWebJsPlayData(hPlayBean);
                                        }
                                    }
                                });
                            }
                        });
                    }

                    Uri uri = Uri.parse(url);
                    // Subscribe handling runs for every finished page on the m.youtube.com host.
                    // The URL is passed to it through the task's mObject.
                    if (uri != null && uri.getHost() != null && uri.getHost().equals("m.youtube.com")) {
                        TaskRunable runable = new TaskRunable() {
                            @Override
                            public void run() {
                                try {
                                    dealSubscribeTask((String) mObject);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        try {
                            runable.mObject = url;
                            uiHandler.post(runable);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                    ALog.i("VideoDetailsActiv-onReceivedError-a-01->" + errorResponse.getStatusCode());
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    ALog.i("VideoDetailsActiv-onReceivedError-b-01->" + errorCode);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    ALog.i("VideoDetailsActiv-onReceivedError-01->" + error.getErrorCode());
                    if (error.getErrorCode() != -2 && error.getErrorCode() != -6) {
                        error.getErrorCode();
                    }
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    super.onReceivedSslError(view, handler, error);
                    ALog.i("VideoDetailsActiv-onReceivedSslError-01->" + error.getPrimaryError());
                }
            });
            ALog.i("VideoDetailsActiv-initWebView-99->");
        }

    }

    private void dealSubscribeState() {
        ALog.i("200717s-VideoDetailsActiv-dealSubscribeState-mAdapter->" + mAdapter);
        // Nothing happens when the adapter or the handler has not been created yet.
        if (mAdapter != null) {
            if (uiHandler != null) {
                // On the first call, the adapter refresh waits until the main queue is idle. The
                // empty runnable posted next wakes the queue so that the idle handler gets a
                // chance to run. Returning false removes the idle handler after its single run.
                if (dealSubscribeState_first) {
                    Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                        @Override
                        public boolean queueIdle() {
                            mAdapter.notifySelfDataSetChanged();
                            return false;
                        }
                    });
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                } else {
                    // Later calls refresh on the next pass of the UI handler instead of waiting
                    // for the queue to go idle.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifySelfDataSetChanged();
                        }
                    });
                }
            }
        }
    }

    private MAdapter mAdapter;

}
