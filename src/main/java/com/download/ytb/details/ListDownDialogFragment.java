/*
 * Shows a bottom-edge progress strip while a worker thread reads the streams of one video, then
 * hands them to the download picker. The video id comes from the fragment arguments; onViewCreated
 * starts MThread, onResume loops the seek bar animation, and a 45-second timeout, the close button
 * or any key release can each end the wait. All of these set the volatile cancel flag, and
 * MThread's posted result checks it, so a result arriving after a cancel or timeout is dropped.
 * onDestroy interrupts the worker, empties the handler and stops the animator so nothing reaches
 * the UI after the fragment is gone.
 */
package com.download.ytb.details;

import android.annotation.SuppressLint;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syrenor.spn.download.ui.DownloadParam;
import com.syrenor.spn.downwebvideo.WebDownLoadDialog;
import com.syrenor.spn.ui.ToastUtil;
import com.syrenor.videoplayer.R;
import com.common.unit.ALog;
import com.common.unit.AbandonHandler;
import com.common.unit.FlurryUtil;
import com.common.unit.MValueAnimator;
import com.download.ytb.start.YtbApplication;
import com.download.ytb.utils.YtbUtils;
import com.syravel.down.webdata.bean.WebDownInfo;

import org.schabi.newpipe.extractor.stream.StreamInfo;

import java.lang.ref.WeakReference;

public class ListDownDialogFragment extends DialogFragment {
    private MThread hMThread;
    private OnDestroyListener onDestroyListener;
    private WebDownLoadDialog.OnStartDownLoadListener mOnStartDownLoadListener;
    private OnGetDataSucListener mOnGetDataSucListener;
    private AbandonHandler uiHandler;
    private String from = "";
    /**
     * Milliseconds per sweep of the progress animation.
     */
    int valueAnimator_during = 2200;
    MValueAnimator valueAnimator = MValueAnimator.ofMFloat(0, 1);
    /**
     * Guards onResume so the listeners are added and the animation started only once across
     * resumes.
     */
    boolean valueAnimator_show = false;
    private SeekBar seekBar;
    /**
     * Set by the timeout, the close button, key releases and the result itself; MThread's posted
     * block returns early when it is already true, so a late result never opens the picker.
     */
    protected volatile boolean cancel = false;
    private String videoId = "";
    public ListDownDialogFragment() {
        // Created at construction so onCreate can post the timeout onto it.
        this.uiHandler = new AbandonHandler();
    }

    @SuppressLint("ValidFragment")
    public ListDownDialogFragment(String from) {
        this.uiHandler = new AbandonHandler();
        this.from = from;
        if (from == null)
            this.from = "";
    }

    public interface OnGetDataSucListener {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ALog.i("200713p-ListDownDialogFragment-onCreateDialog-01->");
        // A custom dialog so key events go to the cancel path instead of the default handling.
        return new MDialog(requireContext(), getTheme());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ALog.i("200713p-ListDownDialogFragment-onCreate-01->");
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFullTransparentAddUp);
        // Fires 45000 ms after creation; onDestroy removes it along with all other callbacks, so
        // it can only act while the fragment lives.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ALog.i("ListDownDialogFragment-asyncAnalysisVideoUrl- time out fail->");
                ToastUtil.show(YtbApplication.getContext(),  R.string.analysisFail);
                cancel = true;
                ListDownDialogFragment.this.dismissAllowingStateLoss();
            }
        }, 45000L);
    }

    @Override
    public void onStart() {
        ALog.i("200713p-ListDownDialogFragment-onStart-01->");
        super.onStart();
        Window window = getDialog().getWindow();
        // The window spans the full screen width and is only as tall as the dimen_48dp resource,
        // anchored at the bottom.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimaDialogAdd);
        DisplayMetrics metric = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = width;
        layoutParams.height = getResources().getDimensionPixelSize(org.pridevex.libretorrent.R.dimen.dimen_48dp);
        window.setAttributes(layoutParams);
    }

    @Override
    public void onResume() {
        ALog.i("200713p-ListDownDialogFragment-onResume-01->");
        super.onResume();
        // seekBar stays null when onViewCreated returned early for a missing id, so no animation
        // starts then.
        if (seekBar != null && !valueAnimator_show) {
            valueAnimator_show = true;
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        // Once onDestroy marks the animator abandoned, any late update frame skips
                        // the seek bar.
                        if (!((MValueAnimator) animation).abandon) {
                            float currentValue = (float) animation.getAnimatedValue();
                            // The animated value 0..1 maps to progress 0..95, e.g. 0.5 gives 47
                            // after truncation.
                            seekBar.setProgress((int) (currentValue * 95));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }
            });
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.setDuration(valueAnimator_during);
            // With RESTART each repeat sweeps the bar from 0 again, so the strip keeps cycling
            // until it is cancelled.
            valueAnimator.setRepeatCount(0x7FFFFF9B);
            valueAnimator.setRepeatMode(ValueAnimator.RESTART);
            valueAnimator.start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ALog.i("200713p-ListDownDialogFragment-onCreateView-01->");
        return inflater.inflate(browser.privatebrowser.webbrowser.videodownloader.R.layout.fragment_list_down, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ALog.i("200713p-ListDownDialogFragment-onViewCreated-01->");
        super.onViewCreated(view, savedInstanceState);
        // A missing or empty videoId dismisses at once and never starts the worker.
        if (getArguments() != null)
            videoId = getArguments().getString("videoId", "");
        if (videoId == null || videoId.equals("")) {
            dismissAllowingStateLoss();
            Toast.makeText(getContext(), R.string.videoId_empty_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        FlurryUtil.logEvent("dl_flow_download_click", "type", from);
        seekBar = view.findViewById(com.download.ytb.start.R.id.line_seekbar);
        view.findViewById(browser.privatebrowser.webbrowser.videodownloader.R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deal_cancel();
            }
        });
        // Builds the play page from the id; the worker posts its outcome back through uiHandler.
        asyncAnalysisVideoUrl(YtbUtils.getVideoPlayPage(videoId), uiHandler, getContext(), videoId);
    }

    private void deal_cancel() {
        // Set before dismissing so a result already posted in the meantime is ignored.
        cancel = true;
        FlurryUtil.logEvent("dl_flow_analyse_cancel", "type", from);
        dismissAllowingStateLoss();
    }

    private void asyncAnalysisVideoUrl(String hVideoPlayPage, AbandonHandler hMHandler, Context context, String videoId) {
        ALog.i("200713p-ListDownDialogFragment-asyncAnalysisVideoUrl-01-time->" + System.currentTimeMillis() + "-hVideoPlayPage->" + hVideoPlayPage);
        // Any earlier worker is interrupted so that only the newest one posts; the old one stays
        // silent only if it sees the interrupt at its check after the network read.
        if (null != hMThread) {
            hMThread.interrupt();
            hMThread = null;
        }
        hMThread = new MThread(this, hMHandler, hVideoPlayPage, context, onDestroyListener, from, videoId, mOnGetDataSucListener);
        hMThread.setPriority(Thread.MAX_PRIORITY);
        hMThread.start();
    }

    /*
     * 内部自己维护变量，保证fragment不会被重复创建,避免IllegalStateException
     * */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // The instance's own string form is the tag, so this instance is added at most once
            // while other instances get their own entries; committing with state loss lets it show
            // even after state was saved, and any exception is only logged.
            String fragmentTag = this + "";
            if (!isAdded() && manager.findFragmentByTag(fragmentTag) == null) {
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.add(this, fragmentTag);
                transaction.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnDestroyListener {
    }

    @Override
    public void onDestroy() {
        ALog.i("200713p-ListDownDialogFragment-onDestroy-01->");

        // An interrupt seen at MThread's check keeps it from posting; callbacks already queued,
        // including the timeout, are removed next.
        if (null != hMThread) {
            hMThread.interrupt();
            hMThread = null;
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler.setAbandon(true);
            uiHandler = null;
        }
        if (valueAnimator != null) {
            // Marked abandoned so any update callback that still arrives skips the seek bar, then
            // cancelled and released.
            valueAnimator.abandon = true;
            valueAnimator.cancel();
            valueAnimator = null;
        }

        super.onDestroy();
    }


    /**
     * Static so it holds no implicit reference to the fragment; the fragment and handler are held
     * weakly, while the context is held strongly until the thread ends.
     */
    private static class MThread extends Thread {
        DownloadParam downloadParam = new DownloadParam();
        private final WeakReference<ListDownDialogFragment> hListDownDialogFragment_Weak;
        private final WeakReference<AbandonHandler> hhMHandler_Weak;
        private Context mContext;
        private OnDestroyListener mOnDestroyListener;
        private String hVideoPlayPage;
        private String from;
        private String videoid;
        private OnGetDataSucListener mOnGetDataSucListener;

        public MThread(ListDownDialogFragment hListDownDialogFragment, AbandonHandler hhMHandler, String hVideoPlayPage, Context context, OnDestroyListener onDestroyListener, String from, String videoid, OnGetDataSucListener onGetDataSucListener) {
            this.setName("DownloadAnalysisThread-" + System.currentTimeMillis());
            this.hVideoPlayPage = hVideoPlayPage;
            hListDownDialogFragment_Weak = new WeakReference<>(hListDownDialogFragment);
            hhMHandler_Weak = new WeakReference<>(hhMHandler);
            mContext = context;
            mOnDestroyListener = onDestroyListener;
            this.from = from;
            this.videoid = videoid;
            mOnGetDataSucListener = onGetDataSucListener;
        }

        /**
         * Reads the streams of the video page; they open in the download picker. A failed reading
         * reports "analysis failed" and closes the dialog. Nothing is shown once the dialog was
         * cancelled or is gone.
         */
        @Override
        public void run() {
            WebDownInfo downInfo = null;
            try {
                // Any failure, including the network read, leaves downInfo null, which later
                // produces the failure toast.
                downInfo = AnalysisThread.toWebDownInfo(StreamInfo.getInfo(hVideoPlayPage));
            } catch (Exception e) {
                ALog.e("200713p-ListDownDialogFragment-MThread-run-Exception->" + e);
            }
            // Checked once after the blocking read; an interrupt raised after this point does not
            // stop the post.
            if (isInterrupted()) return;
            AbandonHandler handler = hhMHandler_Weak.get();
            if (handler == null) return;
            final WebDownInfo result = downInfo;
            handler.post(() -> {
                ListDownDialogFragment fragment = hListDownDialogFragment_Weak.get();
                // Runs on the handler's thread; the fragment may have been collected or cancelled
                // while the read was running.
                if (fragment == null || fragment.cancel) return;
                // Marked before anything is shown so the outcome is handled only once.
                fragment.cancel = true;
                if (result == null) {
                    ToastUtil.show(YtbApplication.getContext(), R.string.analysisFail);
                } else {
                    Bundle bundle = new Bundle();
                    // The bundle carries the site key, the page URL as both page and source, the
                    // stream bean and the origin tag.
                    bundle.putString("web_down_key", "Youtube");
                    bundle.putString("web_down_url", hVideoPlayPage);
                    bundle.putString("down_src_url", hVideoPlayPage);
                    bundle.putSerializable("web_down_bean", result);
                    bundle.putString("down_from_key", from);
                    WebDownLoadDialog down = new WebDownLoadDialog(mContext);
                    down.setBundleParm(bundle);
                    down.show();
                }
                // The strip closes in both cases, after the toast or after opening the picker.
                fragment.dismissAllowingStateLoss();
            });
        }
    }

    public void setOnStartDownLoadListener(WebDownLoadDialog.OnStartDownLoadListener onStartDownLoadListener) {
        mOnStartDownLoadListener = onStartDownLoadListener;
    }

    public void setmOnGetDataSucListener(OnGetDataSucListener onGetDataSucListener) {
        mOnGetDataSucListener = onGetDataSucListener;
    }

    public class MDialog extends Dialog {

        public MDialog(@NonNull Context context, int themeResId) {
            super(context, themeResId);
        }

        /**
         * Any key release, Back included, cancels the analysis and closes the dialog.
         */
        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            deal_cancel();
            return true;
        }

        @Override //屏蔽默认的按键响应
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            return true;
        }
    }
}
