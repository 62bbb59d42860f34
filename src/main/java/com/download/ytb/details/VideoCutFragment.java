/*
 * Full-screen video cut screen. It reads source paths, play position, duration, source size and a
 * render flag from its arguments, sizes a preview frame and a thumbnail strip to the screen
 * orientation, and hands the player views and widgets to VideoCutHelper, which extracts frames and
 * composes the result. The captured screenshot arrives through the static bitmap field; it is
 * animated into the preview frame and recycled in onDestroy. show and dismiss add or remove the
 * fragment in a host container, and dismiss runs the caller's runnable. Tapping compose starts
 * composing and slides in the share list; on success the result is copied to the system video
 * folder and offered for sharing.
 */
package com.download.ytb.details;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.syrenor.videoplayer.exo.ComposeEnum;
import com.syrenor.videoplayer.exo.PlayerView;
import com.common.unit.BitmapUtils;
import com.common.unit.FileUtil;
import com.common.unit.thread.LibTaskController;
import com.common.unit.util.MLogUtil;
import com.common.unit.util.ScreenUtils;
import com.common.unit.util.ToastUtil;
import com.download.ytb.helper.VideoCutHelper;
import com.download.ytb.home.helper.ShareViewHelper;
import com.download.ytb.start.YtbApplication;
import com.download.ytb.utils.ResourceUtils;
import com.download.ytb.view.VideoCutView;

import java.io.File;

public class VideoCutFragment extends Fragment {

    private RelativeLayout rlRoot;
    private VideoCutView videoCutView;
    private PlayerView playerView;
    private PlayerView playerViewCompose;
    private LinearLayout llBgPics;

    private RelativeLayout rlCutView;
    private FrameLayout flPlayerViewOuter;

    /**
     * Number of thumbnails in the strip; init sets 15 in landscape and 7 in portrait.
     */
    private int TotalPicNum = 15;
    /**
     * Width of one thumbnail in px: the strip width divided by TotalPicNum.
     */
    private int picWidth;
    private int picHeight;
    /**
     * Preview frame size in px, set in init from the screenshot's aspect ratio; shotWhiteAnim also
     * uses videoW to centre the image.
     */
    private int videoW;
    private int videoH;
    /**
     * Root layout width, read once layout has run; shotWhiteAnim reads it again if it is still 0.
     */
    private int screenW;
    private int screenH;
    private ImageView iv;
    private View vShot;
    private ImageView ivCompose;
    private ImageView ivBack;
    private FragmentManager fragmentManager;
    private View containerView;
    private VideoCutHelper videoCutHelper;//处理截图逻辑 和视频合并逻辑
    private String videoPath;
    private String audioPath;

    /**
     * Playback position and duration in ms from the arguments, or -1 when absent.
     */
    private long curPlayPos;
    private long playDur;
    /**
     * Decoded video size; the caller has already swapped it for 90 or 270 degree rotation.
     */
    private int videoSourceW;
    private int videoSourceH;

    private boolean isOpenRender;
    /**
     * Supplied by show and run at the end of dismiss, after the fragment is removed.
     */
    private Runnable dismissRunnable;

    /**
     * Static handoff of the screenshot: the caller sets it before show, and onDestroy recycles and
     * clears it, so it is shared by every instance.
     */
    public static Bitmap bitmap;
    private TextView tvDur;
    private ProgressBar progressBar;
    private ImageView ivPlay;
    private RecyclerView recyclerView;
    private String path;

    private ShareViewHelper shareViewHelper;

    /**
     * Held from onAttach until onDetach, and null after that.
     */
    private Context context;
    private ComposeEnum composeEnum;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    /**
     * Pauses the helper's playback and rendering while the screen is hidden; onResume reverses
     * both calls.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (videoCutHelper != null) {
            videoCutHelper.pause();
            videoCutHelper.stopRender();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoCutHelper != null) {
            videoCutHelper.resume();
            videoCutHelper.resumRender();
        }
    }

    /**
     * Releases what the screen owns: the shared screenshot, the helper's video, and the scratch
     * directory. The player controller is switched back on because init turned it off.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        if (playerView != null) {
            playerView.setUseController(true);
        }
        if (videoCutHelper != null) {
            videoCutHelper.releaseVideo();
        }
        deleteVideoDir();
    }

    /**
     * Packs the launch values into the arguments Bundle; onCreate reads them back with the
     * defaults "", -1 and false.
     */
    public static VideoCutFragment newInstance(String path, String videoPath, String audioPath, long curPlayPos, long playDur, int videoSourceW, int videoSourceH, boolean isOpenRender) {
        Bundle args = new Bundle();
        args.putString("path", path);
        args.putString("videoPath", videoPath);
        args.putString("audioPath", audioPath);
        args.putLong("curPlayPos", curPlayPos);
        args.putLong("playDur", playDur);
        args.putInt("videoSourceW", videoSourceW);
        args.putInt("videoSourceH", videoSourceH);
        args.putBoolean("isOpenRender", isOpenRender);
        VideoCutFragment fragment = new VideoCutFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing when the container or manager is null. The container is made visible first; an
     * already added fragment is shown again instead of added twice, and commitAllowingStateLoss
     * lets the call succeed even after the host's state is saved.
     */
    public void show(FragmentManager fragmentManager, String tag, @IdRes int containerId, View container, Runnable dismissRunnable) {
        if (container == null) return;
        if (fragmentManager == null) return;
        this.dismissRunnable = dismissRunnable;
        containerView = container;
        container.setVisibility(View.VISIBLE);
        this.fragmentManager = fragmentManager;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (isAdded()) {
            transaction.show(this);
        } else {
            transaction.add(containerId, this, tag);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Does nothing if show never ran, because fragmentManager is then null. Otherwise it removes
     * the fragment, hides the container, and runs the dismiss callback last.
     */
    public void dismiss() {
        if (fragmentManager == null) return;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(this);
        transaction.commitAllowingStateLoss();
        if (containerView != null) {
            containerView.setVisibility(View.GONE);
        }
        if (dismissRunnable != null) {
            dismissRunnable.run();
        }
    }

    private int i = 0;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Reads the arguments, creates the helper, and clears the scratch directory so files left by
     * an earlier cut are gone before new ones are made.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            path = getArguments().getString("path", "");
            videoPath = getArguments().getString("videoPath", "");
            audioPath = getArguments().getString("audioPath", "");
            curPlayPos = getArguments().getLong("curPlayPos", -1);
            playDur = getArguments().getLong("playDur", -1);
            videoSourceW = getArguments().getInt("videoSourceW", -1);
            videoSourceH = getArguments().getInt("videoSourceH", -1);
            isOpenRender = getArguments().getBoolean("isOpenRender", false);
            MLogUtil.d("mtest", "curPlayPos： " + curPlayPos + "  playDur: " + playDur);
        }
        videoCutHelper = new VideoCutHelper();
        deleteVideoDir();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_videocut, container, false);
        ivBack = view.findViewById(com.download.ytb.start.R.id.ivBack);
        ivCompose = view.findViewById(com.download.ytb.start.R.id.ivCompose);
        llBgPics = view.findViewById(com.download.ytb.start.R.id.llBgPics);
        iv = view.findViewById(com.download.ytb.start.R.id.iv);
        vShot = view.findViewById(com.download.ytb.start.R.id.vShot);

        rlRoot = view.findViewById(com.download.ytb.start.R.id.rlRoot);
        // The root starts fully black; shotWhiteAnim switches it to translucent black once the
        // image has settled.
        rlRoot.setBackgroundColor(Color.parseColor("#000000"));

        videoCutView = view.findViewById(com.download.ytb.start.R.id.videoCutView);
        playerView = view.findViewById(com.download.ytb.start.R.id.player_view);
        playerViewCompose = view.findViewById(com.download.ytb.start.R.id.playerViewCompose);
        tvDur = view.findViewById(com.download.ytb.start.R.id.tvDur);
        recyclerView = view.findViewById(com.download.ytb.start.R.id.rv);
        rlCutView = view.findViewById(com.download.ytb.start.R.id.rlCutView);
        progressBar = view.findViewById(com.download.ytb.start.R.id.progressBar);
        ivPlay = view.findViewById(com.download.ytb.start.R.id.ivPlay);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Composing always uses the VIDEO mode here.
        composeEnum = ComposeEnum.VIDEO;


        // Deferred until layout so rlRoot has real width and height; init relies on both.
        view.post(() -> {
            screenW = rlRoot.getWidth();
            int height = rlRoot.getHeight();
            MLogUtil.d("mtest", "screenW: " + screenW + "  height: " + height);
            init();
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ivCompose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoCutHelper == null) return;
                // While the helper is still fetching thumbnail pictures, composing is refused with
                // a toast.
                if(videoCutHelper.getIsRequestingPics()){
                    ToastUtil.showToastCenter(context, ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.video_compose_wait));
                    return;
                }
                // Hiding the button prevents a second compose while one is running; composeFailed
                // shows it again.
                ivCompose.setVisibility(View.GONE);
                videoCutHelper.compose(composeEnum, new VideoCutHelper.ComposeOverInf() {
                    @Override
                    public void composeOver(String destinationPath) {
                        // The composed file is copied into the system video folder, and the share
                        // view gets both the composed path and the saved path.
                        String path = FileUtil.saveVideoToSystemVideoDir(context, destinationPath);
                        shareViewHelper.setVisible(destinationPath, path);
                    }

                    @Override
                    public void composeFailed() {
                        // The cut view comes back, so the cut can be tried again.
                        ivCompose.setVisibility(View.VISIBLE);
                        rlCutView.setVisibility(View.VISIBLE);
                        recyclerView.clearAnimation();
                        recyclerView.setVisibility(View.GONE);
                    }
                });
                // The share list slides in as soon as composing starts, without waiting for it to
                // finish.
                startAnima();
            }
        });
        // Compresses the screenshot to the preview size on a background task and posts the result
        // back. The original bitmap is used if compress returns null, and then the shrink
        // animation plays.
        if (bitmap != null) {
            LibTaskController.run(new Runnable() {
                @Override
                public void run() {
                    Bitmap compress = BitmapUtils.compress(bitmap, videoW, videoH, true);
                    LibTaskController.post(new Runnable() {
                        @Override
                        public void run() {
                            if (compress == null) {
                                iv.setImageBitmap(bitmap);
                            } else {
                                iv.setImageBitmap(compress);
                            }
                            shotWhiteAnim();
                        }
                    });
                }
            });
        }
        shareViewHelper = new ShareViewHelper();
        // Share item 0 closes the cut screen; other indexes are left to the helper.
        shareViewHelper.init(getActivity(), this, view, "", true, ShareViewHelper.TypeEnum.VIDEO, new ShareViewHelper.OnClickCallbackInf() {
            @Override
            public void onClick(int index) {
                if(index == 0){
                    dismiss();
                }
            }
        });
    }

    /**
     * Computes the thumbnail and preview sizes for the current orientation, then passes them to
     * the helper: setPlayerData first, then init. Without a screenshot, the dimension that is not
     * set directly keeps its previous value, which is 0 on the first run.
     */
    private void init() {
        if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){//横屏
            MLogUtil.d("mtest", " ORIENTATION_LANDSCAPE");
            TotalPicNum = 15;
            int sw = ScreenUtils.getScreenWidth(YtbApplication.getContext());
            int sh = ScreenUtils.getScreenHeight(YtbApplication.getContext());
            // The shorter physical side is used as the landscape screen height, whichever way
            // round getScreenWidth and getScreenHeight report.
            if (sw > sh) {
                sw = sh;
            }
            screenH = sw;
            // The strip spans the larger of the root width and the short side. For example, a 2340
            // px root gives round(2340/15) = 156 px per thumbnail.
            picWidth = Math.round((screenW > sw ? screenW : sw) * 1f / TotalPicNum);
            picHeight = ScreenUtils.dipConvertPx(YtbApplication.getContext(), 48);
            videoH = screenH - ScreenUtils.dipConvertPx(YtbApplication.getContext(), 176);
            if (bitmap != null) {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                // Height is fixed and width follows the image. For example, with a 1080 px short
                // side and 176 dp = 484 px, videoH = 596, and a 1920x1080 shot gives videoW =
                // (int)(596*1920/1080) = 1059.
                videoW = (int) (videoH * w * 1f / h);
            }
        }else{//竖屏
            MLogUtil.d("mtest", " ORIENTATION_VERTICAL");
            TotalPicNum = 7;
            int sw = ScreenUtils.getScreenWidth(YtbApplication.getContext());
            int sh = ScreenUtils.getScreenHeight(YtbApplication.getContext());
            screenH = rlRoot.getHeight();
            if (sw > sh) {//横屏情况下，界面 宽高值对调了
                sw = sh;
            }
            // For example, 1080 / 7 = 154.3, which rounds to 154 px.
            picWidth = Math.round(sw * 1f / TotalPicNum);
            picHeight = ScreenUtils.dipConvertPx(YtbApplication.getContext(), 48);
            videoW = sw;
            int videoMaxH = screenH - ScreenUtils.dipConvertPx(YtbApplication.getContext(), 176);
            if (bitmap != null) {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                // Width is the full short side and height follows the image, clamped to the room
                // left under 176 dp. For example, a 1080x1920 shot on a 2200 px root with 484 px
                // reserved gives 1920, which is over 1716. It is clamped to videoH = 1716 and
                // videoW = (int)(1716*1080/1920) = 965.
                videoH = (int) (videoW * h * 1f / w);
                if (videoH > videoMaxH) {
                    videoH = videoMaxH;
                    videoW = (int) (videoH * w * 1f / h);
                }
            }
        }
        // The progress bar spans exactly the preview width, on a 0 to 100 scale.
        ViewGroup.LayoutParams layoutParams = progressBar.getLayoutParams();
        layoutParams.width = videoW;
        progressBar.setMax(100);

        playerView.getLayoutParams().width = videoW;
        playerViewCompose.getLayoutParams().width = videoW;

        // Both players lose their controllers while cutting; onDestroy restores playerView's.
        playerView.setUseController(false);
        playerViewCompose.setUseController(false);
        videoCutHelper.setPlayerData(playerView, playerViewCompose, flPlayerViewOuter, videoPath, audioPath, curPlayPos, playDur, videoW, videoH, videoSourceW, videoSourceH);
        videoCutHelper.init(YtbApplication.getContext(), videoCutView, llBgPics, iv, tvDur, progressBar, ivPlay, picWidth, picHeight, TotalPicNum, isOpenRender);
    }

    /**
     * Over 300 ms it grows the image's margins from 0 to their final values, so the full-screen
     * screenshot shrinks into the preview frame. The side margin is half the spare width; for
     * example, with (1080 - 965) / 2 = 57.5, both sides end at 57 px.
     */
    private void shotWhiteAnim() {
        // The image can be ready before the posted init has run; in that case the root width is
        // read here.
        if (screenW <= 0) {
            screenW = rlRoot.getWidth();
        }
        float w = screenW - videoW;
        int topMargin = ScreenUtils.dipConvertPx(YtbApplication.getContext(), 56);
        int bottomMargin = ScreenUtils.dipConvertPx(YtbApplication.getContext(), 120);
        float margin = w / 2;
        iv.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1f);
        animator.setDuration(300);
        animator.setRepeatCount(0);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(animation -> {
            float cur = (float) animation.getAnimatedValue();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv.getLayoutParams();
            layoutParams.topMargin = (int) (topMargin * cur);
            layoutParams.bottomMargin = (int) (bottomMargin * cur);
            layoutParams.leftMargin = layoutParams.rightMargin = (int) (margin * cur);
            iv.requestLayout();
            // The background dims only on the last frame, once the image is in place.
            if (cur >= 1f) {
                rlRoot.setBackgroundColor(Color.parseColor("#cc000000"));
            }
        });
        animator.start();
    }

    /**
     * Hides the cut area and slides the share list up from one own height below into place.
     * INVISIBLE keeps the cut area's space in the layout. setFillAfter keeps the list at its end
     * position, and composeFailed clears the animation to undo it.
     */
    private void startAnima() {
        rlCutView.setVisibility(View.INVISIBLE);
        recyclerView.clearAnimation();
        recyclerView.setVisibility(View.VISIBLE);
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1f, TranslateAnimation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(360);
        translateAnimation.setFillAfter(true);
        translateAnimation.setInterpolator(new OvershootInterpolator());
        recyclerView.startAnimation(translateAnimation);
    }

    /**
     * 删除视频目录 音频 视频均在此目录中
     */
    private void deleteVideoDir() {
        File file = getContext().getExternalFilesDir("video");
        if (file.exists()) {
            MLogUtil.d("mtest", " video dir delete");
            FileUtil.delete(file.getPath());
        }
    }

    /**
     * Only logs the request code; no result is acted on here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MLogUtil.d("mtest", " onActivityResult  requestCode: " + requestCode);
    }

}
