/*
 * Puts a password display and the number pad together in one layout and copies each pad update
 * into the display. A caller's listener hears only when exactly four characters are entered.
 * wrongAnim blocks input for one second while it shakes and recolors the display.
 */
package com.download.ytb.view.password;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import browser.privatebrowser.webbrowser.videodownloader.R;

/**
 * 自定义密码输入框
 */
public class PasswordView extends RelativeLayout {
    private PasswordEditText mPasswordEditText;
    private PasswordKeyBoard mPasswordKeyBoard;
    private OnPassClickListener mPassClickListener;
    private Context mContext;

    /**
     * 防止通过XML创建两次
     */
    private boolean initState = false;

    private boolean isInhibitInput;

    public PasswordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    public void setPassClickListener(OnPassClickListener passClickListener) {
        this.mPassClickListener = passClickListener;
    }

    private void initView() {
        if (initState) {
            return;
        }
        initState = true;
        // Inflated with no parent, so the root's layout params are not applied; the root is then
        // attached with addView.
        View mView = LayoutInflater.from(mContext).inflate(R.layout.view_password_layout, null);
        mPasswordEditText = mView.findViewById(com.download.ytb.start.R.id.password_key_edit);
        mPasswordKeyBoard = mView.findViewById(com.download.ytb.start.R.id.password_key_board);
        mPasswordKeyBoard.setOnKeyBoardClickListener(content -> {
            // While input is blocked, the pad's buffer is emptied after each press, so typing
            // resumes from an empty string once the block ends.
            if (isInhibitInput) {
                mPasswordKeyBoard.cleanContent();
                return;
            }
            mPasswordEditText.setText(content);
            if (mPassClickListener == null) {
                return;
            }
            // Any change that leaves exactly four characters fires the callback, including a
            // delete from five down to four.
            if (content.length() == 4) {
                mPassClickListener.onPasswordFinish(content);
            }
        });
        addView(mView);
    }

    /**
     * 设置密码输入框是否展示密码
     *
     * @param isShow
     */
    public void setShow(boolean isShow) {
        mPasswordEditText.setShow(isShow);
    }

    /**
     * 清空所有方格和键盘记录值
     */
    public void cleanAll() {
        // The display and the pad buffer are cleared together after 200 ms, so the last entry
        // stays visible for that time.
        mPasswordEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPasswordEditText.setText("");
                mPasswordKeyBoard.cleanContent();
            }
        }, 200);
    }

    /**
     * 错误密码之后的动画
     */
    public void wrongAnim() {
        isInhibitInput = true;
        mPasswordEditText.updatePasswordDefaultColor(getResources().getColor(com.syrenor.videoplayer.R.color.privacy_pass_wrong_color));
        // The keyframes swing the display 50 px left and right three times and back to 0 over 1000
        // ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mPasswordEditText, "translationX", 0, -50, 50, -50, 50, -50, 50, 0);
        animator.setDuration(1000);
        animator.start();
        // The 1000 ms delay matches the animation length, so input unblocks and the normal color
        // returns as the shake ends.
        mPasswordEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                isInhibitInput = false;
                mPasswordEditText.updatePasswordDefaultColor(getResources().getColor(com.syrenor.videoplayer.R.color.transparent_black_54));
                mPasswordEditText.postInvalidate();
            }
        }, 1000);
    }

    public interface OnPassClickListener {
        void onPasswordFinish(String content);
    }
}
