/*
 * Shows one music playlist: a header with cover, title and subtitle, a title bar, and a track list
 * that loads in pages of 50 as the user scrolls to the bottom. The playlist either arrives as a
 * parcelable bean or is fetched by id, and both paths then run the same init sequence. Each page
 * is appended to the shared dataList and to the adapter, and next_page_token decides whether
 * another page may be requested. Play, select and download-all buttons act on dataList. Playback
 * events mark the playing track, and download-state observers started in onStart show or hide an
 * animation in the title bar.
 */
package com.download.ytb.music.detail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.airbnb.lottie.LottieAnimationView;
import com.syrenor.dao.gen.DownloadItemData;
import com.syrenor.spn.download.DownloadFileFacade;
import com.syrenor.spn.download.ui.DownloadParam;
import com.syrenor.spn.music.AudioBean;
import com.syrenor.spn.music.MusicCtrlHelper;
import com.syrenor.spn.music.MusicUtils;
import com.syrenor.spn.music.service.EventMusicModel;
import com.syrenor.spn.permission.PermissionUtils;
import com.common.unit.ALog;
import com.common.unit.AbandonHandler;
import com.common.unit.FlurryUtil;
import com.common.unit.google.GoogleControlLottieAnimationView;
import com.common.unit.net.SelfDefaultRequestCallback;
import com.common.unit.util.ScreenUtils;
import com.download.ytb.music.bean.MusicListBean;
import com.download.ytb.net.BaseHttp;
import com.download.ytb.start.YtbApplication;
import com.download.ytb.swipefinish.SwipeBackActivity;
import com.download.ytb.utils.ImageUtils;
import com.download.ytb.utils.ResourceUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.web.commom.CommenUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;
import org.pridevex.libretorrent.ui.main.MainViewModel;
import org.pridevex.libretorrent.ui.main.TorrentListItem;

import us.zaltemex.common.app.BaseApp;
import us.zaltemex.common.utils.MMKVUtils;

public class MusicDetailActivity extends SwipeBackActivity implements View.OnClickListener{

    /**
     * Every loaded track, page after page, in display order; it stays null until the first
     * successful page, so the play, select and download-all actions depend on a page having
     * arrived.
     */
    private List<AudioBean> dataList;
    private MainViewModel mainViewModel;
    /**
     * Shared by the download LiveData observer and the torrent subscription; it is true when the
     * last status they checked was not Running.
     */
    private boolean isNotDownload;
    private MusicItemAdapter musicItemAdapter;
    private RecyclerView recyclerView ;
    private AbandonHandler uiHandler = new AbandonHandler();
    private RelativeLayout musicPlay,titleLayout;
    private ImageView musicEdit;
    private ImageView musicImg,downIcon,backIcon;
    private TextView musicTitle,musicDes;
    private GoogleControlLottieAnimationView musicDown;
    /**
     * Analytics source label; reportPageView may rewrite it before logging.
     */
    private String from="";
    private LottieAnimationView mUrlBarLottie;
    private MusicListBean musicListBean;
    /**
     * The token is the paging cursor: empty for the first request, then the server's
     * next_page_token, and an empty value stops scroll-triggered paging. isPlayId holds the id of
     * the track currently playing so later pages can mark it.
     */
    private String id,token="",isPlayId;
    private boolean isCircle=false;
    /**
     * Pixel size of the header cover; the height is fixed at 148dp and the width is that height
     * times the ratio parsed in onCreate.
     */
    private float itemW,itemH;
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Starts the screen with a ready playlist bean; no musicId extra is added, so onCreate takes
     * the bean path.
     */
    public static void startMe(Context context, MusicListBean bean, String ratio, String from) {
        Intent intent = new Intent(context, MusicDetailActivity.class);
        intent.putExtra("key_musicListBean", bean);
        intent.putExtra("key_ratio", ratio);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        musicListBean = getIntent().getParcelableExtra("key_musicListBean");
        String musicId = getIntent().getStringExtra("musicId");
        from = getIntent().getStringExtra("from");
        String key_ratio = getIntent().getStringExtra("key_ratio");
        // A ratio of "16:9" gives 16/9 ≈ 1.78, so the cover is about 1.78 times wider than tall.
        // "circle", an empty value, a value with more or fewer than two parts such as "4:3:1", or
        // a non-numeric part whose parse throws and is caught all leave the ratio at 1, which
        // makes the cover square.
        float ratio = 1.0f;
        try {
            isCircle = false;
            if (!TextUtils.isEmpty(key_ratio)) {
                if ("circle".equals(key_ratio)) {
                    isCircle = true;
                } else if (key_ratio.contains(":")) {
                    String[] wAndh = key_ratio.split(":");
                    if (wAndh.length == 2) {
                        ratio = Float.valueOf(wAndh[0]) * 1.0f / Float.valueOf(wAndh[1]);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        itemH = ScreenUtils.dipConvertPx(YtbApplication.getContext(), 148);
        itemW = itemH * ratio;
        if (musicId==null && musicListBean == null) {
            finish();
        }
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_musicdetail_layout);
        if(musicId!=null){
            parseMusicId(musicId);
        }else if (musicListBean!=null){
            id=musicListBean.id;
                initTitle();
                initHeaderView();
                initRecyclerView();
                initRequest();
                reportPageView();
        }

    }

    /**
     * An analytics source starting with "onebox" is replaced by "onebox_" plus the playlist title.
     * For example, "onebox" with the title "Top Hits" becomes "onebox_Top Hits". This needs
     * musicListBean to be set.
     */
    private void reportPageView() {
        if (from != null && from.startsWith("onebox")) {
            from = "onebox_" + musicListBean.title;
        }
        FlurryUtil.logEvent("music_list_page_view", "source", from);
    }
    /**
     * Fetches playlist metadata by id. An empty or malformed response, or a failure, returns
     * silently and leaves the screen without a header or list.
     */
    private void parseMusicId(String id){
        this.id=id;
        BaseHttp.getPushMusicListInfo(id, new SelfDefaultRequestCallback() {
            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                MusicListBean musicListBean;
                try {
                    musicListBean = new Gson().fromJson(response, MusicListBean.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    return;
                }
                if (musicListBean!=null){
                    // The init methods touch views, so the callback's results are posted to the
                    // main looper before running the same sequence as the bean path.
                    new Handler(Looper.getMainLooper()).post(()-> {
                        MusicDetailActivity.this.musicListBean=musicListBean;
                        initTitle();
                        initHeaderView();
                        initRecyclerView();
                        initRequest();
                        reportPageView();
                    });
                }
            }

            @Override
            public void onFailure(int code, String message) {

            }
        });

    }
    /**
     * Sizes the cover from itemW and itemH, which assumes its parent is a RelativeLayout, loads
     * the image with 4dp rounded corners, and wires the three action buttons to onClick.
     */
    public void initHeaderView(){
        musicImg=findViewById(com.download.ytb.start.R.id.music_img);
        RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) musicImg.getLayoutParams();
        params.width= (int) itemW;
        params.height= (int) itemH;
        musicImg.setLayoutParams(params);
        musicTitle=findViewById(com.download.ytb.start.R.id.music_title);
        musicDes=findViewById(com.download.ytb.start.R.id.music_des);
        musicDown=findViewById(com.download.ytb.start.R.id.music_down);
        musicEdit=findViewById(com.download.ytb.start.R.id.music_edit);
        musicPlay=findViewById(com.download.ytb.start.R.id.music_play);
        ImageUtils.displayImgWithCorner(MusicDetailActivity.this, musicListBean.img, musicImg, null,ScreenUtils.dipConvertPx(MusicDetailActivity.this, 4));
        musicTitle.setText(musicListBean.title);
        musicDes.setText(musicListBean.subtitle);
        musicDown.setOnClickListener(this);
        musicEdit.setOnClickListener(this);
        musicPlay.setOnClickListener(this);
    }
    public void initRecyclerView(){
        recyclerView=findViewById(com.download.ytb.start.R.id.rv);
        musicItemAdapter=new MusicItemAdapter(this);
        recyclerView.setAdapter(musicItemAdapter);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Loads the next page when scrolling stops with the last item visible and a non-empty
        // token. With an empty adapter, count is -1 and findLastVisibleItemPosition can also
        // return -1, so the child-count check stops that case from requesting.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                LinearLayoutManager ll= (LinearLayoutManager) recyclerView.getLayoutManager();
                int count = recyclerView.getAdapter().getItemCount()-1;
                int endPosition = ll.findLastVisibleItemPosition();
                int currentVisibleCount = recyclerView.getChildCount();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && endPosition == count && currentVisibleCount > 0&&!TextUtils.isEmpty(token)){
                    initRequest();
                }
            }
        });
    }
    /**
     * Guards against overlapping page requests. It is cleared on every response or failure,
     * including an empty or unparsable one.
     */
    boolean isRequesting=false;
    private void initRequest(){
        if(isRequesting){
            return;
        }
        isRequesting=true;
        ALog.d("MusicDetail","music initRequest initRequest token"+token+":id:"+id);
        // Requests up to 50 tracks for the playlist id, starting at the current token.
        BaseHttp.getMusicListInfo(id, token, "50", new SelfDefaultRequestCallback() {
            @Override
            public void onResponse(String response) {
                ALog.d("MusicDetail","music initRequest response "+response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject result = new JSONObject(response);
                        JSONArray array=result.optJSONArray("list");
                        if (array!=null){
                            if(dataList==null){
                                dataList=new ArrayList<>();
                            }
                            List<AudioBean> listData=new ArrayList<>();
                            // Each JSON entry becomes an AudioBean. A missing string field becomes
                            // "" through optString and a missing duration becomes 0. The isplay
                            // flag is taken from isPlayId, so a track that is already playing
                            // stays highlighted in pages loaded later.
                            for(int i=0;i<array.length();i++){
                                AudioBean audioBean=new AudioBean();
                                JSONObject jsonObject= (JSONObject) array.get(i);
                                audioBean.setId(jsonObject.optString("id"));
                                if(audioBean.getId().equals(isPlayId)){
                                    audioBean.isplay=true;
                                }else{
                                    audioBean.isplay=false;
                                }
                                audioBean.setTitle(jsonObject.optString("title"));
                                audioBean.url=jsonObject.optString("url");
                                audioBean.setDuration(jsonObject.optInt("duration"));
                                audioBean.setCover(jsonObject.optString("img"));
                                audioBean.setContentUri(Uri.parse(audioBean.url));
                                listData.add(audioBean);
                            }

                            // The new page is appended to both dataList and the adapter together.
                            // The buttons are shown only once at least one track exists, which is
                            // what lets play safely read element 0.
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dataList.addAll(listData);
                                    musicItemAdapter.addDataList(listData);
                                    if (dataList.size() > 0) {
                                        musicPlay.setVisibility(View.VISIBLE);
                                        musicEdit.setVisibility(View.VISIBLE);
                                        musicDown.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                        // A response without next_page_token sets the token to "", which ends
                        // further scroll-triggered loading.
                        token=result.optString("next_page_token");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                isRequesting=false;
            }
            @Override
            public void onFailure(int code, String message) {
                ALog.d("MusicDetail","music initRequest onFailure "+message);

                isRequesting=false;
            }
        });
    }
    /**
     * Binds the title bar: the playlist title, a visible download-list icon, the back button, and
     * the animation view that the download observers control.
     */
    public void initTitle(){
        titleLayout=findViewById(com.download.ytb.start.R.id.title_layout);
        TextView current = titleLayout.findViewById(R.id.title_layout_title);
        current.setText(musicListBean.title);
        downIcon=titleLayout.findViewById(com.download.ytb.start.R.id.downIcon);
        backIcon=titleLayout.findViewById(R.id.title_layout_back);
        downIcon.setVisibility(View.VISIBLE);
        downIcon.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        mUrlBarLottie= titleLayout.findViewById(com.download.ytb.start.R.id.url_bar_lottie);
    }

    @Override
    protected void onStart() {
        super.onStart();
        try{
            observeDownState();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disposes the torrent subscription added in observeDownState; the next onStart creates a
        // new one.
        disposables.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the LiveData observers registered with this activity as lifecycle owner.
        removeObserveDownState();
    }
    private void removeObserveDownState() {
        DownloadFileFacade.Companion.instance().getDownloadItems().removeObservers(this);
        DownloadFileFacade.Companion.instance().getNewDownloadedItem().removeObservers(this);
    }

    /**
     * Two sources drive the title-bar animation: torrent info from the view model through RxJava,
     * and the facade's LiveData of download items. A third observer only records that a download
     * finished.
     */
    private void observeDownState() {
        mainViewModel = new ViewModelProvider(this).get(MainViewModel.class);
        disposables.add(observeTorrents());
        DownloadFileFacade.Companion.instance().getDownloadItems().observe(this, new Observer<List<DownloadItemData>>() {
            @Override
            public void onChanged(List<DownloadItemData> downloadList) {
                // Stops at the first Running item and starts the animation unless it is already
                // playing. If no item is Running, the flag ends true and the animation is hidden.
                // An empty list leaves the flag at its previous value.
                for (DownloadItemData downloadItem : downloadList) {
                    try {
                        if (downloadItem.getStatus().getId() != DownloadItemData.Status.Running.INSTANCE.getId()) {
                            isNotDownload = true;
                        } else {
                            isNotDownload = false;
                            if (!mUrlBarLottie.isAnimating()) {
                                showLottieDownload();
                            }
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (isNotDownload) {
                    uiHandler.post(()->{
                        hideLottieDownload();
                    });
                }
            }
        });

        DownloadFileFacade.Companion.instance().getNewDownloadedItem().observe(this, new Observer<DownloadItemData>() {
            @Override
            public void onChanged(DownloadItemData downloadItem) {
                if (downloadItem != null) {
                    // A download that reached Succeeded sets a persisted flag, keyed
                    // "download_show_red_dot", to true.
                    if (downloadItem.getStatus().getId() == DownloadItemData.Status.Succeeded.INSTANCE.getId()) {
                        MMKVUtils.putBoolean("download_show_red_dot", true);
                    }
                }
            }
        });

    }
    @Override
    public void onClick(View v) {
        if(v.getId()== R.id.title_layout_back){
            onBackPressed();
        } else if(v.getId()==com.download.ytb.start.R.id.downIcon){
            //打开下载列表界面
            PermissionUtils.getInstance().checkExternalStoragePermission(this, new PermissionUtils.PermissionResult() {

                @Override
                public void onGranted() {
                    Intent intent = new Intent();
                    // Opens the downloaded-files screen by class name, only after storage
                    // permission is granted; a denial does nothing.
                    intent.setClassName(MusicDetailActivity.this, "com.download.ytb.myfile.MyFileActivity");
                    intent.putExtra("FROM", "search");
                    startActivity(intent);
                }

                @Override
                public void onDenied() {
                }
            }, "visit download files");
        } else if(v.getId()==com.download.ytb.start.R.id.music_edit){
            FlurryUtil.logEvent("music_list_page_click_select");
            // Opens the selection dialog over every loaded track; the button becomes visible only
            // after a page has loaded.
            new MusicEditDialog(this,dataList).show();
        } else if(v.getId()==com.download.ytb.start.R.id.music_down){
            ALog.d("MusicDetail","music music_down ");

            FlurryUtil.logEvent("music_cilck_download", "sourcepage", "list_page");
            //全部下载
            PermissionUtils.getInstance().checkExternalStoragePermission(v.getContext(), new PermissionUtils.PermissionResult() {
                @Override
                public void onGranted() {
                    ALog.d("MusicDetail","music music_down  onGranted");
                    AlertDialog.Builder dl=new AlertDialog.Builder(MusicDetailActivity.this,R.style.dialog);
                    View view=LayoutInflater.from(MusicDetailActivity.this).inflate(R.layout.dialog_common_layout,null);
                    dl.setView(view);
                    AlertDialog dialog=dl.create();
                    TextView titleTv=view.findViewById(com.download.ytb.start.R.id.titleTv);
                    titleTv.setVisibility(View.GONE);
                    TextView contentTv=view.findViewById(com.download.ytb.start.R.id.contentTv);
                    contentTv.setText(ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.music_down_all));
                    view.findViewById(com.download.ytb.start.R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    view.findViewById(com.download.ytb.start.R.id.retry_tv).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming queues every loaded track, not only the visible ones,
                            // after logging the track count.
                            Map<String,String> par=new HashMap<>();
                            par.put("source","all");
                            par.put("amount",""+dataList.size());
                            FlurryUtil.logEvent("music_click_download_conform",par);
                            int downNum=0;
                            for(int i=0;i<dataList.size();i++){
                                ALog.d("MusicDetail","music downall "+i);
                                AudioBean bean=dataList.get(i);
                                // A URL whose format reads "mp4" is saved with an "m4a" extension,
                                // but the MIME type keeps the raw format. For "Song" at an mp4
                                // URL, this gives the file "Song.m4a" with the type "audio/mp4".
                                String extsion = CommenUtil.isFormat(bean.url);
                                if ("mp4".equals(extsion)) {
                                    extsion = "m4a";
                                }
                                String mimeype = "audio"+ "/" + CommenUtil.isFormat(bean.url);

                                String filename = String.format("%s.%s", bean.getTitle(), extsion);//格式化后的文件名

                                // An empty cover is replaced by the literal "1", so the download
                                // always receives a non-empty cover value.
                                String cover="1";
                                if(!TextUtils.isEmpty(bean.getCover())){
                                    cover=bean.getCover();
                                }
                                DownloadParam params=new DownloadParam();
                                params.setUrl(bean.url).setCover(cover).setFileName(filename).setShowConfirmDialog(true)
                                        .setSource("music_downall").setMimeType(mimeype);
                                params.setReferer(bean.url);
                                // A duration of 0, which is what a missing JSON field becomes, is
                                // left off the download parameters.
                                if(bean.getDuration()!=0){
                                    params.setDurationStr("" + bean.getDuration());
                                }
                                ALog.d("MusicDetail","music downall "+i);

                                // downNum is pre-incremented, so the tracks are passed 1, 2, 3 and
                                // so on in list order.
                                DownloadFileFacade.Companion.instance().startDownload(params, ++downNum);
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }

                @Override
                public void onDenied() {

                }
            }, "download files");

        } else if(v.getId()==com.download.ytb.start.R.id.music_play){
            FlurryUtil.logEvent("music_start_play", "type", "music_channel");
            // Hands the whole list to the playback helper and starts the first track; this relies
            // on the play button being shown only when dataList is non-empty.
            MusicCtrlHelper.INSTANCE.updateMusic(dataList);
            MusicUtils.startMusicPlayer(BaseApp.getContext(), dataList.get(0).getTitle(),
                    0, dataList.get(0).getCover(),
                    dataList.get(0).url, "", false,"music_channel",true);
        }
    }
    /**
     * Makes the view visible, loads the asset and starts playback 100ms after the call, on the
     * view's own queue.
     */
    public void showLottieDownload() {
        mUrlBarLottie.postDelayed(new Runnable() {
            @Override
            public void run() {
                mUrlBarLottie.setVisibility(View.VISIBLE);
                mUrlBarLottie.setAnimation("download_home_face.json");
                mUrlBarLottie.playAnimation();
            }
        }, 100);
    }
    /**
     * Has a null check because observers may fire before initTitle has bound the view.
     */
    public void hideLottieDownload() {
        if (mUrlBarLottie != null) {
            mUrlBarLottie.cancelAnimation();
            mUrlBarLottie.setVisibility(View.GONE);
        }
    }
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMusicModel musicModel) {
        super.onEvent(musicModel);
        if(musicModel==null||musicModel.getStatus()== EventMusicModel.Status.NOT_INIT){
            return;
        }
        // Cleared first so that it stays empty unless a track in this list matches a PLAYING
        // event. A paused or stopped event therefore unmarks every track.
        isPlayId="";
        if(dataList==null){
            return;
        }
        // Exactly the track whose id matches the event's track while it is PLAYING gets isplay
        // true, and every other track gets false. The whole list is then pushed to the adapter
        // again.
        for(int i=0;i<dataList.size();i++){
            if(musicModel.getStatus()== EventMusicModel.Status.PLAYING&&dataList.get(i).getId().equals(musicModel.getMusicBean().getId())){
                AudioBean bean=dataList.get(i);
                bean.isplay=true;
                dataList.set(i,bean);
                isPlayId=dataList.get(i).getId();
            }else{
                AudioBean bean=dataList.get(i);
                bean.isplay=false;
                dataList.set(i,bean);
            }
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                musicItemAdapter.setDataList(dataList);
            }
        });
        Log.e("MusicEvent","onEvent "+musicModel.getStatus()+"musicModel.getMusicBean().getId()):"+musicModel.getMusicBean().getId());
    }

    /**
     * Follows all torrent info from the view model. On an io thread, each emission is filtered,
     * wrapped, sorted with the view model's current filter and sorting, and collected into a list,
     * and the result is delivered on the main thread.
     */
    private Disposable observeTorrents() {
        return mainViewModel.observeAllTorrentsInfo()
                .subscribeOn(Schedulers.io())
                .flatMapSingle(list -> Flowable.fromIterable(list)
                        .filter(mainViewModel.getFilter())
                        .map(TorrentListItem::new)
                        .sorted(mainViewModel.getSorting())
                        .toList())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(downloadList -> {
                    // Uses the same rule as the LiveData observer: the first Running item starts
                    // the animation and ends the loop.
                    for (Iterator iterator = downloadList.iterator(); iterator.hasNext();) {
                        DownloadItemData downloadItem = (DownloadItemData) iterator.next();
                        if (downloadItem.getStatus().getId() != DownloadItemData.Status.Running.INSTANCE.getId()) {
                            isNotDownload = true;
                        } else {
                            isNotDownload = false;
                            if (!mUrlBarLottie.isAnimating()) {
                                showLottieDownload();
                            }
                            break;
                        }
                    }
                    // Unlike the LiveData observer, an empty list here also hides the animation.
                    if (isNotDownload||downloadList!=null&&downloadList.size()==0) {
                        hideLottieDownload();
                    }
                });
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
