/*
 * Lists the media found in the WhatsApp status folder in a three-column grid, and copies a tapped
 * item into the default download folder. queryVideo asks StatusSaverDataManager for the list and
 * posts the resulting UI change to mHandler. It runs once in onCreate, again when the FileObserver
 * sees a file created, deleted or moved in that folder, and again on restart if the manager
 * reports an update. A Lottie animation is shown while a download reported by DownloadFileFacade
 * or the torrent view model is running, and hidden otherwise; both sources write the shared
 * isNotDownload flag.
 */
package com.download.ytb.home.saver;

import android.content.Intent;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.airbnb.lottie.LottieAnimationView;
import com.syrenor.dao.gen.DownloadItemData;
import com.syrenor.spn.download.DownloadFileFacade;
import com.syrenor.spn.music.VideoBean;
import com.syrenor.spn.permission.PermissionUtils;
import com.syrenor.spn.settings.MainPreference;
import com.common.unit.FileUtil;
import com.common.unit.FlurryUtil;
import com.common.unit.StorageUtils;
import com.download.ytb.home.saver.adapter.SaverAdapter;
import com.download.ytb.home.saver.manager.StatusSaverDataManager;
import com.download.ytb.myfile.MyFileActivity;
import com.download.ytb.start.BaseActivity;
import com.download.ytb.view.SaverWhatsDialog;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pridevex.libretorrent.ui.main.MainViewModel;
import org.pridevex.libretorrent.ui.main.TorrentListItem;

import us.zaltemex.common.app.BaseApp;
import us.zaltemex.common.utils.AppUtils;
import us.zaltemex.common.utils.MMKVUtils;
import us.zaltemex.common.utils.SystemUtils;
import us.zaltemex.common.utils.ThreadPool;

public class StatusSaverActivity extends BaseActivity implements View.OnClickListener, SaverAdapter.OnItemClickListener {
    /**
     * Intent extra key for the entry point; also reused as the key for that value in the page-view
     * analytics map.
     */
    public static String SOURCE = "source";
    /**
     * Evaluated once when the class loads, with a trailing slash so a file name can be appended
     * directly.
     */
    public static String DEST_PATH = MainPreference.INSTANCE.getDefaultDownloadDir() + "/";
    private String source;
    private MainViewModel mainViewModel;


    /**
     * Created with the activity on the main thread, so Runnables posted here run on the UI thread
     * even when callbacks arrive from worker threads.
     */
    private Handler mHandler = new Handler();
    private CompositeDisposable disposables = new CompositeDisposable();


    LinearLayout saverNoStatusLayout;
    RelativeLayout saverStatusListLayout;
    SaverAdapter saverAdapter;
    private RecyclerView saverRcy;
    private ImageView statusSaverGuide;
    private SaverWhatsDialog saverWhatsDialog;
    private StatusSaverObserver statusSaverObserver;
    private LottieAnimationView saverStatusFileLottie;
    /**
     * Shared by the download-items observer and the torrent subscription; whichever delivered last
     * decides whether the animation is hidden.
     */
    private boolean isNotDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_saver);
        Intent intent = getIntent();
        source = intent.getStringExtra(SOURCE);
        statusSaverObserver = new StatusSaverObserver();

        saverNoStatusLayout = (LinearLayout) findViewById(R.id.saver_no_status_layout);
        saverNoStatusLayout.setBackgroundColor(0xFAFAFA);

        saverStatusListLayout = (RelativeLayout) findViewById(R.id.saver_status_list_layout);
        statusSaverGuide = findViewById(R.id.status_saver_guide);



        saverRcy = findViewById(R.id.saver_rcy);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,3);
        saverRcy.setLayoutManager(gridLayoutManager);
        saverAdapter = new SaverAdapter(this);
        saverRcy.setAdapter(saverAdapter);
        saverAdapter.notifyDataSetChanged();

        findViewById(R.id.saver_status_back).setOnClickListener(this);
        statusSaverGuide.setOnClickListener(this);
        findViewById(R.id.saver_status_download).setOnClickListener(this);
        findViewById(R.id.status_whats_btn).setOnClickListener(this);
        findViewById(R.id.saver_status_list_btn).setOnClickListener(this);
        saverAdapter.setListener(this);
        // Only this first query passes true, so the page-view event is logged once per creation
        // and not on refreshes.
        queryVideo(true);
        // Watching starts after the initial query is requested, so folder changes from here on
        // trigger a fresh query.
        statusSaverObserver.startWatching();
        saverStatusFileLottie = (LottieAnimationView) findViewById(R.id.saver_status_file_lottie);
        // Must be set here, because onStart, which runs after onCreate, subscribes through
        // observeTorrents and needs it.
        mainViewModel = new ViewModelProvider(this).get(MainViewModel.class);
        // Scans the items in order: a non-running item sets the flag to true, and the first
        // running item sets it to false, starts the animation if it is not already playing, and
        // stops the scan. For example, [paused, running, done] ends with false and keeps the
        // animation, [paused, done] ends with true and hides it. An empty list leaves the flag
        // unchanged but still hides the animation through the size check.
        DownloadFileFacade.Companion.instance().getDownloadItems().observe(this, downloadItems -> {
            for (DownloadItemData item : downloadItems) {
                if (item.getStatus().getId() != DownloadItemData.Status.Running.INSTANCE.getId()) {
                    isNotDownload = true;
                } else {
                    isNotDownload = false;
                    if (!saverStatusFileLottie.isAnimating()) {
                        showLottieDownload(saverStatusFileLottie);
                    }
                    break;
                }
            }
            // && binds tighter than ||, so this reads as isNotDownload || (list non-null and
            // empty).
            if (isNotDownload || downloadItems != null && downloadItems.size() == 0) {
                hideLottieDownload(saverStatusFileLottie);
            }
        });

    }

    /**
     * isCount controls only whether the page-view event is logged; the grid and layouts update the
     * same way either way.
     */
    public void queryVideo(boolean isCount){
        StatusSaverDataManager.getInstance().queryVideoData(new StatusSaverDataManager.DataCallBack() {
            @Override
            public void getData(List<VideoBean> videoBeans) {
                // Returns without changes when the views have not been bound.
                if (saverNoStatusLayout == null){
                    return;
                }
                if (isCount){
                    HashMap<String, String> map = new HashMap<>();
                    // Reports "has_content" for one or more items and "blank" for none, together
                    // with the entry source.
                    map.put("status", videoBeans.size() > 0  ? "has_content" : "blank");
                    map.put(SOURCE, source);
                    FlurryUtil.logEvent("status_saver_page_view", map);
                }
                // The callback can be reached from the FileObserver thread, so every view change
                // is posted to the main thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter receives a fresh list holding the same items, not the list
                        // object the manager delivered.
                        List<VideoBean> vlist = new ArrayList<>();
                        vlist.addAll(videoBeans);
                        if (vlist.size() > 0){
                            saverAdapter.setData(vlist);
                            saverAdapter.notifyDataSetChanged();
                            // Stores the first item's last-modified value under this key; -1
                            // records that the folder was empty.
                            MMKVUtils.putLong("v2mate_whats_app_video_id_key", vlist.get(0).getLastModified());
                            saverNoStatusLayout.setVisibility(View.GONE);
                            saverStatusListLayout.setVisibility(View.VISIBLE);
                        }else {
                            MMKVUtils.putLong("v2mate_whats_app_video_id_key", -1L);
                            saverNoStatusLayout.setVisibility(View.VISIBLE);
                            saverStatusListLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        } );
    }

    /**
     * Waits 100ms, then makes the view visible, loads the animation asset and starts it.
     */
    public void showLottieDownload(LottieAnimationView animationView) {
        animationView.postDelayed(() -> {
            animationView.setVisibility(View.VISIBLE);
            animationView.setAnimation("download_home_face.json");
            animationView.playAnimation();
        }, 100L);
    }

    /**
     * Stops and hides the view only when it is animating; otherwise the view is left as it is.
     */
    public void hideLottieDownload(LottieAnimationView animationView) {
        animationView.post(() -> {
            if (animationView != null && animationView.isAnimating()) {
                animationView.cancelAnimation();
                animationView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.saver_status_back:
                finish();
                break;
            case R.id.saver_status_download:
                // Opens the downloaded-files screen only after storage permission is granted; a
                // denial does nothing.
                PermissionUtils.getInstance().checkExternalStoragePermission(this, new PermissionUtils.PermissionResult() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(StatusSaverActivity.this, MyFileActivity.class);
                        intent.putExtra("FROM", "status_saver_page");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }

                    @Override
                    public void onDenied() {

                    }
                },"visit download files");
                break;
            case R.id.status_whats_btn:
                FlurryUtil.logEvent("status_saver_page_click_botton_howtouse");
                // This button and saver_status_list_btn behave the same way and differ only in the
                // event they log: launch WhatsApp if it is installed, otherwise show a long toast.
                if (AppUtils.checkAppInstalled(this, "com.whatsapp")) {
                    Intent intent = SystemUtils.startAppByPkgName(SaverWhatsDialog.WHATSAPP_NAME, this,
                            SystemUtils.getResolveInfo(SaverWhatsDialog.WHATSAPP_NAME));
                    if (intent != null) startActivity(intent);
                } else {
                    Toast.makeText(this, getString(com.syrenor.videoplayer.R.string.main_status_saver_detail_toast), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.saver_status_list_btn:
                FlurryUtil.logEvent("status_saver_page_click_open_wa");
                if (AppUtils.checkAppInstalled(this, "com.whatsapp")) {
                    Intent intent = SystemUtils.startAppByPkgName(SaverWhatsDialog.WHATSAPP_NAME, this,
                            SystemUtils.getResolveInfo(SaverWhatsDialog.WHATSAPP_NAME));
                    if (intent != null) startActivity(intent);
                } else {
                    Toast.makeText(this, getString(com.syrenor.videoplayer.R.string.main_status_saver_detail_toast), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.status_saver_guide:
                FlurryUtil.logEvent("status_saver_page_click_ques_button");
                // The dialog is built on first use and reused for later taps.
                if (saverWhatsDialog == null){
                    saverWhatsDialog = new SaverWhatsDialog(this, "ques");
                }
                saverWhatsDialog.show();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Subscribed in onStart and cleared in onStop, so torrent updates arrive only while the
        // page is visible. clear() leaves the CompositeDisposable reusable for the next onStart.
        disposables.add(observeTorrents());
    }

    @Override
    protected void onStop() {
        super.onStop();
        disposables.clear();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The flag is reset before the query, so each reported update triggers one refresh on
        // return to the page.
        if (StatusSaverDataManager.getInstance().isUpdate()){
            StatusSaverDataManager.getInstance().setAllUpdate(false);
            queryVideo(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the watch started in onCreate, so the observer stops calling queryVideo after the
        // activity is gone.
        statusSaverObserver.stopWatching();
        DownloadFileFacade.Companion.instance().getDownloadItems().removeObservers(this);
    }

    @Override
    public void onDownloadClick(int position) {
        // Runs on ThreadPool's serial executor, one copy at a time. position indexes the manager's
        // list directly, not the adapter's copy, so both must keep the same order. For a file
        // named a.mp4 in folder F, the copy goes from F + "/a.mp4" to DEST_PATH + "a.mp4".
        ThreadPool.serialExecute(() -> {
            VideoBean videoFile = StatusSaverDataManager.getInstance().getVideoBeanList().get(position);
            reportEvent(videoFile.getDisplayName(), "status_saver_page_click_download_file");
            String srcPath = videoFile.getParentFolder() + "/" + videoFile.getDisplayName();
            String destPath = DEST_PATH + videoFile.getDisplayName();
            int result = FileUtil.copy(srcPath, destPath);
            // The rest runs only when FileUtil.copy returns 0; any other result leaves the item
            // unmarked and unregistered.
            if (result == 0) {
                StatusSaverDataManager.getInstance().getVideoBeanList().get(position).setDownload(true);
                if (saverRcy != null && mHandler != null) {
                    // The adapter refresh is posted because this block runs on the executor
                    // thread, not the UI thread.
                    mHandler.post(() -> saverAdapter.notifyDataSetChanged());
                }
                // The extension check ignores case, so ".MP4" is registered as a video; every
                // other extension, ".gif" included, is registered as a picture.
                if (videoFile.getDisplayName().toLowerCase().endsWith(".mp4")) {
                    DownloadFileFacade.Companion.instance().insertDownload(DEST_PATH + videoFile.getDisplayName());
                } else {
                    DownloadFileFacade.Companion.instance().insertDownloadPicture(DEST_PATH + videoFile.getDisplayName());
                }
            }
        });
    }

    private void reportEvent(String fileName, String eventString) {
        Map<String, String> map = new HashMap<>();
        if (fileName.toLowerCase().endsWith(".mp4")) {
            map.put("type", "video");
        } else if (fileName.toLowerCase().endsWith(".gif")) {
            map.put("type", "gif");
        } else {
            map.put("type", "pic");
        }

        FlurryUtil.logEvent(eventString);
    }

    /**
     * Watches the ".Statuses" folder under the app storage path. FileObserver delivers onEvent on
     * its own background thread.
     */
    class StatusSaverObserver extends FileObserver {

        public StatusSaverObserver(){
            super( StorageUtils.getAppPath(BaseApp.getApp())+"/WhatsApp/Media/.Statuses", FileObserver.ALL_EVENTS);
        }

        @Override
        public void onEvent(int event, @Nullable String path){
            if (path == null){
                return;
            }
            // Only creations, deletions and moves into or out of the folder trigger a re-query;
            // modifications, opens and attribute changes do not.
            if (event == FileObserver.CREATE || event == FileObserver.DELETE || event == FileObserver.MOVED_FROM || event == FileObserver.MOVED_TO) {
                queryVideo(false);
            }
        }
    }

    /**
     * On the io scheduler, each emission of all torrents is filtered and sorted by the view
     * model's current rules and collected into one list. The result is delivered on the main
     * thread and run through the same running-item scan as the download-items observer.
     */
    private Disposable observeTorrents() {
        return mainViewModel.observeAllTorrentsInfo()
                .subscribeOn(Schedulers.io())
                .flatMapSingle(torrents -> Flowable.fromIterable(torrents)
                        .filter(mainViewModel.getFilter())
                        .map(TorrentListItem::new)
                        .sorted(mainViewModel.getSorting())
                        .toList())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(downloadItems -> {
                    for (Object entry : downloadItems) {
                        DownloadItemData item = (DownloadItemData) entry;
                        if (item.getStatus().getId() != DownloadItemData.Status.Running.INSTANCE.getId()) {
                            isNotDownload = true;
                            continue;
                        } else {
                            isNotDownload = false;
                            if (!saverStatusFileLottie.isAnimating()) {
                                showLottieDownload(saverStatusFileLottie);
                            }
                            break;
                        }
                    }

                    if (isNotDownload || downloadItems != null && downloadItems.size() == 0) {
                        hideLottieDownload(saverStatusFileLottie);
                    }
                });
    }
}
