/*
 * Address-bar button pair whose visible state follows a Mode: stop or refresh shows an icon button
 * and hides the download button. Callers switch state through setMode and receive taps through a
 * RightFunctionClickListener, which is passed the mode current at the time of the tap. setIsAudio
 * only changes the download button's label text.
 */
package com.syrenor.spn.locationbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import browser.privatebrowser.webbrowser.videodownloader.R;

/**
 * 地址栏右侧功能按钮
 *
 */
public class RightFunctionBtn extends RelativeLayout implements View.OnClickListener {
    /**
     * 当前状态，停止或刷新
     */
    private volatile Mode mCurrentMode = Mode.MODE_UNKNOWN;

    /**
     * 当前只有停止和刷新，用一个按钮即可
     */
    private ImageView mIconBtn;
    private View downlaodVideoBtn;
    private TextView downloadVideoBtnTxt;
    private ImageView downloadVideoBtnIcon;

    /**
     * 按钮点击回调
     */
    private RightFunctionClickListener mListener;

    public RightFunctionBtn(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.urlbar_rightfunc, this);
        mIconBtn = (ImageView) findViewById(com.download.ytb.start.R.id.icon_btn);
        downlaodVideoBtn = (View) findViewById(com.download.ytb.start.R.id.download_video_btn);
        downloadVideoBtnTxt = (TextView) findViewById(com.download.ytb.start.R.id.download_video_btn_txt);
        downloadVideoBtnIcon = (ImageView) findViewById(com.download.ytb.start.R.id.download_video_btn_img);
        mIconBtn.setOnClickListener(this);
        downlaodVideoBtn.setOnClickListener(this);
        // Because the field starts as MODE_UNKNOWN, this call always differs from it and so draws
        // the stop icon on creation.
        setMode(Mode.MODE_STOP);
    }

    public RightFunctionClickListener getListener() {
        return mListener;
    }

    public void setListener(final RightFunctionClickListener listener) {
        this.mListener = listener;
    }

    public Mode getMode() {
        return mCurrentMode;
    }

    /**
     * Redraws only when the mode changes; setting the same mode again does nothing.
     */
    public void setMode(Mode mode) {
        if (this.mCurrentMode != mode) {
            this.mCurrentMode = mode;
            updateUIByMode();
        }
    }

    /**
     * Both buttons report the same current mode, so the listener cannot tell which one was tapped;
     * with no listener, taps are dropped.
     */
    @Override
    public void onClick(View v) {
        if (mListener != null) {
            if (v == mIconBtn) {
                mListener.onRightFunctionClick(mCurrentMode);
            } else if (v == downlaodVideoBtn) {
                mListener.onRightFunctionClick(mCurrentMode);
            }
        }
    }

    /**
     * Only the stop and refresh modes touch the views; any other mode leaves them as they were,
     * though getMode still returns it.
     */
    private void updateUIByMode() {
        switch (mCurrentMode) {
            case MODE_STOP: {
                mIconBtn.setImageResource(R.drawable.abc_searchbar_stop_d);
                downlaodVideoBtn.setVisibility(View.GONE);
                mIconBtn.setVisibility(View.VISIBLE);
                break;
            }
            case MODE_REFRESH: {
                mIconBtn.setImageResource(R.drawable.abc_search_refresh_d);
                downlaodVideoBtn.setVisibility(View.GONE);
                mIconBtn.setVisibility(View.VISIBLE);
                break;
            }
        }

    }

    public interface RightFunctionClickListener {
        void onRightFunctionClick(Mode mode);
    }

    /**
     * Changes only the label text; it does not show the download button or change the mode.
     */
    public void setIsAudio(boolean isAudio) {
        if (isAudio) {
            downloadVideoBtnTxt.setText(getContext().getResources().getString(com.syrenor.videoplayer.R.string.download_audio));
        } else {
            downloadVideoBtnTxt.setText(getContext().getResources().getString(com.syrenor.videoplayer.R.string.download_video));
        }
    }

    /**
     * 状态枚举
     *
     */
    public enum Mode {
        MODE_UNKNOWN,
        MODE_STOP,
        MODE_REFRESH,
        /**
         * Has no case in updateUIByMode, so setting it changes no view.
         */
        MODE_VIDEO_DOWNLOAD,
    }
}
