/*
 * Shows the installed version and runs a manual update flow. An update bean comes from the
 * launching intent or from a check request, and initData uses it to put the button in check mode
 * or download mode. A download writes the APK into an apk folder under the default download
 * directory. When it finishes, the file goes to the system installer, first opening the
 * unknown-sources setting on Android 8.0 and later if that permission is missing. Tapping the
 * title seven times quickly reveals the user id, and a long press copies it.
 */
package com.download.ytb.my;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.syrenor.spn.permission.PermissionUtils;
import com.syrenor.spn.settings.MainPreference;
import com.common.unit.FileUtil;
import com.common.unit.net.DefaultRequestCallback;
import com.common.unit.util.ToastUtil;
import com.download.ytb.net.BaseHttp;
import com.download.ytb.start.YtbApplication;
import com.download.ytb.swipefinish.SwipeBackActivity;
import com.download.ytb.utils.FileDownloadHelper;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import us.zaltemex.common.app.BaseApp;
import us.zaltemex.common.utils.MMKVUtils;
import us.zaltemex.common.utils.StatUtils;

public class AboutActivity extends SwipeBackActivity implements View.OnClickListener {

    private ImageView backBtn;

    private TextView version_tv;

    private TextView upload_btn;

    private ProgressBar updateProgress;

    /**
     * APK path for the offered version, set by initData through apkFileFor. It stays null when
     * there is no bean with Android data or the path is rejected; the install click, download
     * completion and onActivityResult all read it.
     */
    private File file;

    private UploadBean uploadBean;

    /**
     * Chosen by initData. It is true only when the offered version differs from the installed one
     * and the server flags it as notice or force; it makes the button download or install instead
     * of checking.
     */
    private boolean isDownload;

    /**
     * Server download link, set by artificialCheck or by initData in download mode; uploadApk does
     * nothing while it is empty.
     */
    private String downloadUrl;

    private TextView uploadDesc;

    /**
     * Times of the latest title taps in milliseconds, capped at seven entries by
     * dealContinuousClick.
     */
    private List<Long> hitList = new ArrayList<>();

    /**
     * Read once when the activity object is built, so a later change to the download folder
     * setting is not seen by this instance.
     */
    String downloadPath = MainPreference.INSTANCE.getDefaultDownloadDir();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Bundle extras = getIntent().getExtras();
        // The bean arrives as a Serializable extra; without extras it stays null and initData
        // falls back to the check state.
        uploadBean = extras == null ? null : (UploadBean) extras.get("v2mate_update_about");
        // Views must be bound before initData, which writes into them.
        initView();

        initData();

    }
    private void initView() {

        backBtn = (ImageView) findViewById(com.download.ytb.start.R.id.back_btn);
        version_tv = (TextView) findViewById(com.download.ytb.start.R.id.version_tv);
        upload_btn = (TextView) findViewById(com.download.ytb.start.R.id.upload_btn);
        uploadDesc = (TextView) findViewById(com.download.ytb.start.R.id.upload_desc);
        updateProgress = (ProgressBar) findViewById(com.download.ytb.start.R.id.update_progress);
        backBtn.setOnClickListener(this);

        upload_btn.setOnClickListener(this);
        String version = BaseHttp.getVersion(this);
        version_tv.setText("V" +version);
        // 1 = left edge
        getSwipeBackLayout().setEdgeTrackingEnabled(1);

        findViewById(com.download.ytb.start.R.id.about_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dealContinuousClick();
            }
        });
    }

    /**
     * Detects seven taps within 2.6 seconds. Each tap time is appended and the oldest dropped
     * beyond seven, then the span from the first to the seventh tap is measured. Example: taps at
     * 0, 400, 800, 1200, 1600, 2000 and 2500 ms give 2500 < 2600, so the id is shown; with the
     * seventh tap at 2700 ms nothing happens and the window slides on the next tap.
     */
    private void dealContinuousClick() {
        try {
            hitList.add(System.currentTimeMillis());
            if (hitList.size() > 7) {
                hitList.remove(0);
            }
            if (hitList.size() == 7) {
                long duration = hitList.get(6) - hitList.get(0);
                if (duration < 2600) {
                    // Clearing means the next reveal needs seven fresh taps.
                    hitList.clear();
                    show_mid();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the hidden id view with the user id and sets a long press that copies the same id; a
     * repeated reveal just replaces the listener.
     */
    private void show_mid() {
        View view = findViewById(com.download.ytb.start.R.id.mid);
        TextView tv_mid = (TextView) view;
        tv_mid.setText("mid: " + StatUtils.getUserId(BaseApp.getApp()));
        tv_mid.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("", StatUtils.getUserId(BaseApp.getApp())));
                ToastUtil.showToastCenter(AboutActivity.this, "Copied to clipboard");
                // Returning false leaves the long press unconsumed, so other long-press handling
                // on the view still runs.
                return false;
            }
        });
    }

    /**
     * Sets the button mode from uploadBean. If the version equals the installed one, the button
     * checks and a no-newer-version note shows. A different version flagged notice or force
     * switches to download mode. Anything else, including a missing bean or empty link, leaves the
     * button checking. Called on create, after a manual check returns a link, and after a finished
     * download.
     */
    private void initData() {
        // The APK file of the offered version is known before the checks below read it.
        if (uploadBean != null && uploadBean.getData() != null && uploadBean.getData().getAndroid() != null) {
            file = apkFileFor(uploadBean.getData().getAndroid().getNew_version());

        }
        if (uploadBean != null && uploadBean.getData() != null
            && uploadBean.getData().getAndroid() != null && !TextUtils.isEmpty(uploadBean.getData().getAndroid().getDl_url())) {

            // Compared as exact strings with the installed version name.
            if ((uploadBean.getData().getAndroid().getNew_version().equals(BaseHttp.getVersion(YtbApplication.getContext())))) {
                isDownload = false;
                // The note shows only when a valid APK path was built, which also means the bean
                // carried Android data.
                if (file != null) {
                    uploadDesc.setVisibility(View.VISIBLE);
                    uploadDesc.setTextColor(getResources().getColor(com.syrenor.videoplayer.R.color.transparent_black_38));
                    uploadDesc.setText(com.syrenor.videoplayer.R.string.my_item_about_not_new_version);
                }

                upload_btn.setText(com.syrenor.videoplayer.R.string.my_item_about_btn_check);
            } else if ((uploadBean.getData().getAndroid().getIsnotice() == 1 || uploadBean.getData().getAndroid().getIsforce() == 1)) {


                downloadUrl = uploadBean.getData().getAndroid().getDl_url();
                isDownload = true;
                uploadDesc.setVisibility(View.VISIBLE);
                uploadDesc.setText(com.syrenor.videoplayer.R.string.my_item_about_desc);
                uploadDesc.setTextColor(getResources().getColor(R.color.about_text_color));

                upload_btn.setText(com.syrenor.videoplayer.R.string.my_item_about_btn_text);
            } else {
                isDownload = false;
                if (file != null) {
                    uploadDesc.setVisibility(View.VISIBLE);
                    uploadDesc.setTextColor(getResources().getColor(com.syrenor.videoplayer.R.color.transparent_black_38));
                    uploadDesc.setText(com.syrenor.videoplayer.R.string.my_item_about_not_new_version);
                }
                upload_btn.setText(com.syrenor.videoplayer.R.string.my_item_about_btn_check);
            }
        } else {
            isDownload = false;

            upload_btn.setText(com.syrenor.videoplayer.R.string.my_item_about_btn_check);
        }


    }

    /**
     * Builds downloadPath/apk/downloader_<version>.apk and returns it only if its canonical parent
     * is the apk folder itself. Example: version 2.1 gives downloader_2.1.apk inside apk. Version
     * 1/2 gives a parent of apk/downloader_1, so null is returned, as it is on any IOException
     * while resolving paths.
     */
    private File apkFileFor(String version) {
        File dir = new File(downloadPath + "/apk");
        File apk = new File(dir, "downloader_" + version + ".apk");
        try {
            if (!dir.getCanonicalPath().equals(apk.getCanonicalFile().getParent())) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return apk;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == com.download.ytb.start.R.id.back_btn) {
            finish();
        } else if (id == com.download.ytb.start.R.id.upload_btn) {
            // In download mode an APK already on disk is installed directly; otherwise storage
            // permission is requested and the download starts.
            if (isDownload) {
                if (file != null && file.exists()) {
                    PermissionUtils.getInstance().checkExternalStoragePermission(this, new PermissionUtils.PermissionResult() {
                        @Override
                        public void onGranted() {
                            installAPKO(file);
                        }

                        @Override
                        public void onDenied() {

                        }
                    }, getString(com.syrenor.videoplayer.R.string.main_update_app_update));

                } else {
                    PermissionUtils.getInstance().checkExternalStoragePermission(this, new PermissionUtils.PermissionResult() {
                        @Override
                        public void onGranted() {
                            FileUtil.delete(downloadPath + "/apk/");
                            uploadApk();
                            uploadDesc.setVisibility(View.VISIBLE);
                            uploadDesc.setText(com.syrenor.videoplayer.R.string.my_item_about_downloading);
                            uploadDesc.setTextColor(getResources().getColor(R.color.about_text_color));
                            // The progress bar takes the button's place until completed swaps them
                            // back.
                            updateProgress.setVisibility(View.VISIBLE);
                            upload_btn.setVisibility(View.GONE);
                        }

                        @Override
                        public void onDenied() {

                        }
                    }, "download apk");
                }

            } else {
                // Outside download mode a click asks the server again; the note is hidden and the
                // button shows its checking text until initData reruns.
                uploadDesc.setVisibility(View.INVISIBLE);
                upload_btn.setText(com.syrenor.videoplayer.R.string.my_item_about_btn_checking);
                artificialCheck();
            }
        }
    }

    /**
     * 人工请求后台是否有更新
     */
    private void artificialCheck() {
        // Sends an update request. When the response parses into a bean with a non-empty download
        // link, initData is rerun through a post on the button, which queues it on the UI thread.
        BaseHttp.getUpdateData("", "", new DefaultRequestCallback() {
            @Override
            public void onResponse(String response) {
                if (response != null && !response.isEmpty()) {
                    try {
                        uploadBean = new Gson().fromJson(response, UploadBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (uploadBean != null && uploadBean.getData() != null && uploadBean.getData().getAndroid() != null && uploadBean.getData().getAndroid().getDl_url() != null && !uploadBean.getData().getAndroid().getDl_url().isEmpty()) {
                        downloadUrl = uploadBean.getData().getAndroid().getDl_url();
                        if (upload_btn != null) {
                            upload_btn.post(() -> initData());
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                Log.d("MainActivity", msg);
            }
        });
    }

    /**
     * 下载APK，使用downloader下载
     */
    private void uploadApk() {
        // Nothing downloads without a link from the server.
        if (TextUtils.isEmpty(downloadUrl)) {
            return;
        }
        FileDownloadHelper downloadHelper = new FileDownloadHelper();
        File target = new File(downloadPath);
        // Creates the download folder if it is absent before the target path is computed.
        if (!target.exists()) target.mkdirs();

        if (uploadBean != null && uploadBean.getData() != null && uploadBean.getData().getAndroid() != null) {
            File apk = apkFileFor(uploadBean.getData().getAndroid().getNew_version());
            // A version rejected by apkFileFor stops the download instead of writing outside the
            // apk folder.
            if (apk == null) {
                return;
            }
            downloadHelper.download(this, downloadUrl,
                    apk.getPath(),
                    listener);
        }
    }

    /**
     * 安装apk,检查是否有安装权限
     */
    protected void installAPKO(File apkFile) {
        // From Android 8.0, installing needs the per-app unknown-sources permission. Without it,
        // this package's settings page opens and onActivityResult retries on request code 10005.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (getPackageManager().canRequestPackageInstalls()) {
                installAPK(apkFile);

            } else {
                Uri packageURI = Uri.parse("package:browser.privatebrowser.webbrowser.videodownloader");
                Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", packageURI);
                startActivityForResult(intent, 10005);
            }
        } else {
            installAPK(apkFile);
        }
    }

    /**
     * 下载文件
     */
    FileDownloadHelper.FileDownloadListener listener = new FileDownloadHelper.FileDownloadListener() {
        @Override
        public void pending(long downloadID, long totalSize) {
            Log.d("update", "pending: ");
            upload_btn.setEnabled(false);
        }

        @Override
        public void progress(long downloadID, long totalSize, int percent) {
            // Values over 100 are ignored, keeping the bar within its range.
            if (percent <= 100)
                updateProgress.setProgress(percent);
            Log.d("update", "progress : " + percent);
        }

        @Override
        public void paused(long downloadID, long totalSize) {
            Log.d("update", "paused: ");
            upload_btn.setEnabled(true);
        }

        @Override
        public void completed() {
            Log.d("update", "completed: ");
            // Installs from file, which initData and uploadApk both build with apkFileFor from
            // uploadBean's new version.
            installAPKO(file);
            if (upload_btn != null) {
                // After 500 ms the button returns, the bar is hidden and reset to 0, and initData
                // refreshes the mode; the null checks cover the delayed run.
                upload_btn.postDelayed(() -> {
                    if (upload_btn == null || updateProgress == null)
                        return;
                    upload_btn.setVisibility(View.VISIBLE);
                    updateProgress.setVisibility(View.GONE);
                    updateProgress.setProgress(0);

                    initData();
                }, 500);
            }
        }

        @Override
        public void error(Throwable throwable) {
            Log.d("update", "error: " + throwable.getMessage());
            upload_btn.setEnabled(true);
        }

        @Override
        public void warn() {
            Log.d("update", "warn: ");
            upload_btn.setEnabled(true);
        }
    };


    /**
     * Opens the system installer for the file and ignores a missing file. From Android 7.0 a
     * FileProvider content URI with a read grant is used, because file URIs passed to other apps
     * are rejected there.
     */
    protected void installAPK(File apkFile) {
        if (!apkFile.exists()) {
            return;
        }
        Intent install_intent = new Intent(Intent.ACTION_VIEW);
        install_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //判断版本大于等于7.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            install_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri = FileProvider.getUriForFile(this, "browser.privatebrowser.webbrowser.videodownloader.fileprovider",
                    apkFile);
            //Granting Temporary Permissions to a URI
            install_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install_intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            install_intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        try {
            startActivity(install_intent);
            // The offered version is stored only after the installer starts; if the launch throws,
            // nothing is stored.
            MMKVUtils.putString("v2mate_update_version_key", uploadBean.getData().getAndroid().getNew_version());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Re-enabled whatever the outcome, undoing the disable from pending.
        upload_btn.setEnabled(true);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10005 comes from installAPKO. Install is retried whatever the result code,
        // and installAPKO reopens settings if permission is still missing.
        if (requestCode == 10005) {
            installAPKO(file);
        }
    }
}
