/*
 * Shows centered toasts with a custom layout through one shared ToastCompat created on the first
 * call; each call re-inflates toast_layout, sets its text and shows it, and any exception is
 * printed rather than thrown.
 */
package com.common.unit.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.common.unit.R;

/**
 * toast工具类
 *
 */
public class ToastUtil {

    /**
     * Static and reused by every later call, so it keeps whatever context the first call passed.
     */
    private static ToastCompat toast;
    private static ViewGroup toastLayout;
    private static TextView txtToast;

    /**
     * 中间位置toast
     *
     * @param content
     */
    public static void showToastCenter(Context context, String content) {
        showToastCenter(context, content, Toast.LENGTH_SHORT);
    }

    /**
     * 中间位置toast
     *
     * @param resId
     */
    public static void showToastCenter(Context context, int resId) {
        // When the id is not found, content stays null and the toast still shows with no text.
        String content = null;
        try {
            content = context.getResources().getString(resId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        showToastCenter(context, content, Toast.LENGTH_SHORT);
    }


    /**
     * 中间位置toast
     *
     * @param content
     * @param duration
     */
    private static void showToastCenter(Context context, String content, int duration) {
        try {
            // Only the first call builds the toast, with that call's context; later contexts are
            // used only to inflate the layout.
            if (null == toast) {
                toast = new ToastCompat(context);
            }

            //设置显示时长
            toast.setDuration(duration);
            //设置toast显示位置
            toast.setGravity(Gravity.CENTER, 0, 0);
            // A fresh layout is inflated with no parent root on every call and replaces the
            // previous view before show().
            toastLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.toast_layout, null);

            if (toastLayout.getParent() != null && toastLayout.getParent() instanceof WindowManager) {
                ((WindowManager) toastLayout.getParent()).removeView(toastLayout);
            }

            txtToast = (TextView) toastLayout.findViewById(R.id.txt_toast);

            if (null != txtToast) {
                txtToast.setText(content);
            }
            if (null != toastLayout) {
                toast.setView(toastLayout);
            }
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
