/*
 * Shows a centred confirmation dialog with an optional title and message and a confirm and a
 * cancel button. Callers set the texts and the confirm listener before showing it, because the
 * texts are read only once, when the view is built in onViewCreated. Empty texts hide the title or
 * message, or keep the button label from the layout. Each button runs its listener, if one is set,
 * and then dismisses the dialog. show adds the fragment with commitAllowingStateLoss so it can be
 * called even after the host's state has been saved.
 */
package com.download.ytb.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syrenor.videoplayer.R;

public class AffirmDialogF extends DialogFragment {
    /**
     * Read only in onViewCreated, so setting these after the view exists has no effect on the
     * shown dialog.
     */
    private String contentText;
    private String titleText;
    private String confirmText;
    private String cancelText;

    public void setOnConfirmClickListener(OnButtonClickListener listener) {
        this.mOnConfirmClickListener = listener;
    }

    /**
     * Runs on a confirm tap, before the dialog is dismissed. When it is null the button only
     * dismisses.
     */
    private OnButtonClickListener mOnConfirmClickListener;
    private OnButtonClickListener mOnCancellickListener;

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    /**
     * setStyle has to run here, before the dialog is created, for the no-frame style and its theme
     * to apply.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Background transparency. */
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFullTransparentAddUp);
    }

    @Override
    public void onStart() {
        // The window exists by onStart, so its gravity, background and size are changed here,
        // after super has set the dialog up.
        super.onStart();

        /* Resize. */
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.CENTER);

        //设置背景颜色透明
        window.setBackgroundDrawable(new ColorDrawable(0));
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getContext()
                .getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams p = window.getAttributes();
        // Width is 80% of the screen width: a 1080 px screen gives (int) 864.0 = 864. The 40%
        // height is then replaced by WRAP_CONTENT, so the dialog is as tall as its content.
        p.width = (int) (dm.widthPixels * 0.8);
        p.height = (int) (dm.heightPixels * 0.4);
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(p);


    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(browser.privatebrowser.webbrowser.videodownloader.R.layout.dialog_affirm, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView titleTv = view.findViewById(com.download.ytb.start.R.id.titleTv);
        TextView contentTv = view.findViewById(com.download.ytb.start.R.id.contentTv);
        // GONE, rather than INVISIBLE, lets the hidden view take no space, so the remaining text
        // sits directly above the buttons.
        if (this.titleText == null || this.titleText.equals("")) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setText(this.titleText);
        }

        if (this.contentText == null || this.contentText.equals("")) {
            contentTv.setVisibility(View.GONE);
        } else {
            contentTv.setText(this.contentText);
        }
        TextView cancel = view.findViewById(com.download.ytb.start.R.id.login_timeout_cancel);
        TextView confirm = view.findViewById(com.download.ytb.start.R.id.login_timeout_confirm);

        // Labels are replaced only for non-empty texts. Otherwise the text from dialog_affirm
        // stays.
        if (confirmText != null && !confirmText.equals("")) {
            confirm.setText(confirmText);
        }

        if (cancelText != null && !cancelText.equals("")) {
            cancel.setText(cancelText);
        }

        // The listener runs before the dismiss, while the fragment is still attached.
        // dismissAllowingStateLoss avoids an exception when the host has already saved its state.
        cancel.setOnClickListener(view1 -> {
            if (mOnCancellickListener != null) {
                mOnCancellickListener.onConfirm();
            }
            dismissAllowingStateLoss();
        });
        confirm.setOnClickListener(view12 -> {
            if (mOnConfirmClickListener != null) {
                mOnConfirmClickListener.onConfirm();
            }
            dismissAllowingStateLoss();
        });
    }

    @Override
    public void show(FragmentManager fm, String tag) {
        // Builds its own transaction instead of calling super. Any exception is printed and the
        // dialog is simply not shown.
        try {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A single callback type, used by both buttons.
     */
    public interface OnButtonClickListener {
        void onConfirm();
    }


}
