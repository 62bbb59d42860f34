/*
 * Shows a captured video frame taken from the static bitmap. The frame is sized to a fixed height
 * with its aspect ratio kept, and a blurred copy fills the background. A background task draws a
 * 48dp watermark onto the frame, saves the result to the picture directory, and opens the share
 * panel when the save succeeds. It then posts the quarter-size blur, which also sets the
 * background and plays a one-second white flash that fades out. show() and dismiss() add the
 * fragment into a caller's container and remove it again, and dismiss runs the caller's callback.
 * After a result for request 111, a return from a stop longer than 500ms closes the screen.
 */
package com.download.ytb.details;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.syrenor.videoplayer.utils.BitmapUtil;
import com.common.unit.BitmapUtils;
import com.common.unit.thread.LibTaskController;
import com.common.unit.util.ScreenUtils;
import com.download.ytb.helper.RenderScriptHelper;
import com.download.ytb.home.helper.ShareViewHelper;
import com.download.ytb.start.YtbApplication;
import com.google.android.exoplayer3.util.Log;

public class ScreenShotFragment extends Fragment {
    private Context context;
    private ImageView ivBack;
    private ImageView iv;
    private View vShot;
    private ShareViewHelper shareViewHelper;
    private RelativeLayout rlRoot;

    /**
     * Set by the caller before showing, and read by onViewCreated and the background task.
     * onDestroy recycles and nulls it, so each showing needs a fresh bitmap.
     */
    public static Bitmap bitmap;
    private Bitmap blurBitmap;
    private int picWidth;
    private int picHeight;
    private Bitmap wartermarkBp;
    private String path;
    public static boolean isOpen;
    private boolean isHoriShow = true;
    private boolean isWhiteAnimOver = false;
    private boolean hasCalledonActivityResultForShare = false;
    /**
     * -1 means no stop has been recorded since the last resume; onResume compares the real value
     * with the current time.
     */
    private long stopTime = -1;
    private long shareForResultTime = -1;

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

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }

        if (wartermarkBp != null) {
            wartermarkBp.recycle();
            wartermarkBp = null;
        }
    }

    /**
     * The from argument is not stored, and the arguments bundle stays empty.
     */
    public static ScreenShotFragment newInstance(String from) {
        Bundle args = new Bundle();
        ScreenShotFragment fragment = new ScreenShotFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private FragmentManager fragmentManager;
    private Runnable dismissRunnable;
    private View containerView;

    /**
     * Does nothing when containerView or fragmentManager is null. An already added fragment is
     * only shown again; otherwise it is added into contentId under tag. commitAllowingStateLoss
     * lets this run even after the host has saved its state.
     */
    public void show(FragmentManager fragmentManager, String tag, int contentId, View containerView, Runnable dismissRunnable) {
        if (containerView == null) {
            return;
        }

        if (fragmentManager == null) {
            return;
        }

        this.dismissRunnable = dismissRunnable;
        this.containerView = containerView;

        this.containerView.setVisibility(View.VISIBLE);
        this.fragmentManager = fragmentManager;

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (isAdded()) {
            transaction.show(this);
        } else {
            transaction.add(contentId, this, tag);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Does nothing if show never stored a manager. Otherwise it removes the fragment, hides the
     * container and runs the dismiss callback on the calling thread.
     */
    public void dismiss() {

        if (fragmentManager == null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(this);
        transaction.commitAllowingStateLoss();
        if (containerView != null) {
            containerView.setVisibility(View.GONE);
        }


        if (null != dismissRunnable) {
            dismissRunnable.run();
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        isOpen = true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_screenshot, container, false);
        ivBack = view.findViewById(com.download.ytb.start.R.id.ivBack);
        iv = view.findViewById(com.download.ytb.start.R.id.iv);
        vShot = view.findViewById(com.download.ytb.start.R.id.vShot);
        rlRoot = view.findViewById(com.download.ytb.start.R.id.rlRoot);
        return view;
    }

    private int screenW, screenH;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        screenW = ScreenUtils.getScreenWidth(YtbApplication.getContext());
        screenH = ScreenUtils.getScreenHeight(YtbApplication.getContext());
        Log.e("mtest", "screenW :" + screenW + "  screenH: " + screenH);
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isHoriShow = true;
        } else {
            isHoriShow = false;
        }
        // Sets a fixed height of the screen minus 168dp. For example, with a 2000px screen and
        // 168dp converting to 504px, picHeight is 1496.
        picHeight = screenH - ScreenUtils.dipConvertPx(YtbApplication.getContext(), 168);
        if (bitmap != null) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            // Width follows the bitmap's aspect ratio. For example, a 1920x1080 frame gives
            // 1496*1920/1080 = 2659.5, truncated to 2659.
            picWidth = (int) (picHeight * w * 1.0f / h);
        }

        // picWidth stays 0 when there is no bitmap, so the fallback of screen width minus 296dp is
        // used.
        if (picWidth <= 0) {
            picWidth = screenW - ScreenUtils.dipConvertPx(YtbApplication.getContext(), 296);
        }
        iv.getLayoutParams().width = picWidth;
        iv.getLayoutParams().height = picHeight;
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextUtils.isEmpty(path);
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
            final Context ctx = context;
            LibTaskController.run(new Runnable() {
                @Override
                public void run() {
                    // Uses the context captured when the view was created, so detaching before
                    // the posted blur below runs does not leave it null.
                    Bitmap wartermarkBp2 = BitmapFactory.decodeResource(ctx.getResources(), com.syrenor.videoplayer.R.drawable.mark);
                    if (wartermarkBp2 != null) {
                        int wartermarkBpWidth = ScreenUtils.dipConvertPx(ctx, 48);
                        int wartermarkBpHeight = ScreenUtils.dipConvertPx(ctx, 48);
                        // The mark is rescaled only when it differs from 48x48dp; if the scaler
                        // returns null, the unscaled mark is used.
                        if (wartermarkBp2.getWidth() != wartermarkBpWidth || wartermarkBp2.getHeight() != wartermarkBpHeight) {
                            Bitmap m = BitmapUtils.createScaledBitmap(wartermarkBp2, wartermarkBpWidth, wartermarkBpHeight, true);
                            if (m != null) {
                                wartermarkBp2 = m;
                            }
                        }

                        int x = ScreenUtils.dipConvertPx(ctx, 4);
                        int y = ScreenUtils.dipConvertPx(ctx, 4);
                        // Draws the mark onto the screenshot at a 4dp offset; the result is the
                        // bitmap that gets saved.
                        wartermarkBp = BitmapUtils.addBackground(false, bitmap, wartermarkBp2, x, y);

                        if (wartermarkBp != null) {
                            path = BitmapUtil.saveBitmapByLosslessToPicDir(ctx, wartermarkBp);
                            // Only a non-empty saved path opens the share panel; a failed save is
                            // only logged.
                            if (TextUtils.isEmpty(path)) {
                                Log.e("mtest", "save fail");
                            } else {
                                Log.e("mtest", "save over");
                                showShare();
                            }
                        }
                    }

                    // Shrinks the frame to a quarter of the display size before blurring, e.g.
                    // 2659x1496 becomes 664x374, so the radius-50 blur works on far fewer pixels;
                    // if compress returns null, the full bitmap is blurred instead.
                    final Bitmap compressBp = BitmapUtils.compress(bitmap, picWidth / 4, picHeight / 4, false);


                    LibTaskController.post(new Runnable() {
                        @Override
                        public void run() {
                            float blurRadius = 50;
                            Bitmap bpTemp = compressBp == null ? bitmap : compressBp;
                            blurBitmap = RenderScriptHelper.fastBlur(bpTemp, (int) blurRadius);
                            // A null or recycled blur result skips both the background change and
                            // the white flash.
                            if (blurBitmap == null || blurBitmap.isRecycled()) {
                                return;
                            }
                            rlRoot.setBackground(new BitmapDrawable(ctx.getResources(), blurBitmap));
                            shotWhiteAnim();
                        }
                    });
                }
            });

        }

        shareViewHelper = new ShareViewHelper();
        // path is passed as it stands when init runs; the path saved by the task is handed over
        // again through setVisible in showShare.
        shareViewHelper.init(getActivity(), this, view, path, isHoriShow, ShareViewHelper.TypeEnum.PIC, null);
    }

    private void showShare() {
        LibTaskController.post(() -> {
            shareViewHelper.setVisible(path, "");
        });
    }

    /**
     * Fades the overlay alpha linearly from 1 to 0 over 1000ms, then hides it once alpha reaches
     * 0, so it no longer covers the image.
     */
    private void shotWhiteAnim() {
        vShot.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
        animator.setDuration(1000);
        animator.setRepeatCount(0);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener((ValueAnimator animation) -> {
            float alpha = (float) animation.getAnimatedValue();
            vShot.setAlpha(alpha);
            if (alpha <= 0) {
                vShot.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("mtest", " ScreenShotFragment  onStop: ");
        stopTime = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("mtest", " ScreenShotFragment  onResume  stopTime: " + stopTime + "  shareForResultTime: " + shareForResultTime);
        // Closes only when a result for request 111 was seen and the fragment was stopped more
        // than 500ms before this resume. For example, a stop 800ms earlier closes it, while 300ms
        // does not. Resetting stopTime afterwards means a resume with no stop before it never
        // closes.
        if (hasCalledonActivityResultForShare && stopTime != -1 && (System.currentTimeMillis() - stopTime) > 500) {
            dismiss();
        }
        stopTime = -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("mtest", " onActivityResult  requestCode: " + requestCode);
        // Sets the flag and the timestamp that onResume checks; shareForResultTime is only logged.
        if (requestCode == 111) {
            hasCalledonActivityResultForShare = true;
            shareForResultTime = System.currentTimeMillis();
        }
    }
}
