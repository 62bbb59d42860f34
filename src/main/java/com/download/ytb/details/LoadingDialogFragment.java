/*
 * Shows a small borderless loading dialog with a looping frame animation and an optional caption.
 * Its window is centered, transparent and sized to a fixed 120dp square. The caption comes from
 * the "text" argument, and the animation box is either pushed down by mMarginTop or centered. The
 * animation starts on the first onResume only and is stopped in onDestroy, which also notifies the
 * optional CallBack. show() adds the fragment with its own transaction, so repeated calls on an
 * instance that is already added do nothing.
 */
package com.download.ytb.details;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syrenor.videoplayer.R;
import com.common.unit.ALog;

public class LoadingDialogFragment extends DialogFragment {
    private ImageView progressBar;
    private ImageView iv_close;
    private TextView tv_text;
    /**
     * Makes onResume start the animation and reveal iv_close only once per instance, not on every
     * return to the foreground.
     */
    boolean onResume_first_mark = true;
    /**
     * When positive, this becomes the top margin of the animation box in onViewCreated; zero or
     * less centers the box instead.
     */
    private int mMarginTop;
    private CallBack mCallBack;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        ALog.i("200713p-LoadingDialogFragment-onCreate-01->");
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME removes the default dialog frame, so the custom style and the inflated
        // layout control the whole look.
        setStyle(STYLE_NO_FRAME, R.style.CustomDialog);
    }

    @Override
    public void onStart() {
        ALog.i("200713p-LoadingDialogFragment-onStart-01->");
        super.onStart();
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.CENTER);
        // A transparent background means only the layout's own drawing shows around the content.
        window.setBackgroundDrawable(new ColorDrawable(0));
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = metrics.widthPixels;
        params.height = metrics.heightPixels;
        //设置弹窗的宽高
        params.width = (int) getResources().getDimensionPixelSize(org.pridevex.libretorrent.R.dimen.dimen_120dp);
        params.height = (int) getResources().getDimensionPixelSize(org.pridevex.libretorrent.R.dimen.dimen_120dp);

        // Writing the attributes back is what applies the new width and height to the window.
        window.setAttributes(params);
    }

    private void startAnim(ImageView animtion) {
        if (animtion != null) {
            //设置动画的资源
            animtion.setImageResource(R.drawable.progress_loading_anim);
            //开始播放动画
            AnimationDrawable animationDrawable = (AnimationDrawable) animtion.getDrawable();
            animationDrawable.start();
        }
    }

    private void stopAnim(ImageView animation) {
        if (animation != null) {
            //设置动画的资源
            animation.setImageResource(R.drawable.progress_loading_anim);
            // 获取当前帧动画
            AnimationDrawable animationDrawable = (AnimationDrawable) animation.getDrawable();
            // 停止帧动画
            animationDrawable.stop();
        }
    }

    @Override
    public void onResume() {
        ALog.i("200713p-LoadingDialogFragment-onResume-01->");
        super.onResume();

        if (onResume_first_mark) {
            onResume_first_mark = false;
            startAnim(progressBar);
            if (iv_close != null) {
                iv_close.setVisibility(View.VISIBLE);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(browser.privatebrowser.webbrowser.videodownloader.R.layout.loading_dialog, container, false);
        return view;

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ALog.i("200713p-ListDownDialogFragment-onViewCreated-01->");
        super.onViewCreated(view, savedInstanceState);
        tv_text = (TextView) view.findViewById(com.download.ytb.start.R.id.tv_text);
        // With no arguments, or an empty "text" value, the layout's default caption stays.
        if (getArguments() != null) {
            String text = getArguments().getString("text", "");
            if (text != null && !text.equals("")) {
                tv_text.setText(text);
            }
        }


        progressBar = view.findViewById(com.download.ytb.start.R.id.pbLoading);
        RelativeLayout box = view.findViewById(com.download.ytb.start.R.id.pbLoading_layout);
        RelativeLayout.LayoutParams boxParams = (RelativeLayout.LayoutParams) box.getLayoutParams();
        if (mMarginTop > 0) {
            boxParams.setMargins(0, mMarginTop, 0, 0);
        } else {
            // -1 is RelativeLayout.TRUE, which turns the centering rule on.
            boxParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        }
        box.setLayoutParams(boxParams);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {

            // The tag parameter is not used; the tag is this instance's string form, and the
            // isAdded check stops a second add of the same instance.
            String name = "" + this;
            if (!this.isAdded() && manager.findFragmentByTag(name) == null) {
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(this, name);
                // This allows a commit after the host has saved its state, where commit() would
                // throw; any other exception is printed and ignored.
                ft.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Exceptions from stopping the animation or from the callback are caught, so
        // super.onDestroy still runs.
        try {
            stopAnim(progressBar);

            if (mCallBack != null) {
                mCallBack.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Implemented by callers that need to know when the dialog is destroyed; close() runs from
     * onDestroy.
     */
    public interface CallBack {
        void close();
    }
}
