/*
 * Shows a frameless bottom dialog holding three text views: resolution, subtitle and speed. Each
 * one is looked up from the layout and given a click listener in onViewCreated. The window is set
 * up the same way as VideoListFragment: bottom gravity, the AnimaDialogAdd animation, a
 * transparent background, full display width and wrapped height. Unlike that class, show adds the
 * fragment under the caller's tag with no check for an existing instance.
 */
package com.download.ytb.details;

import android.content.Context;
import android.graphics.Color;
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

public class VideoMoreFragment extends DialogFragment {

    private TextView tv_resolution;
    private TextView tv_subtitle;
    private TextView tv_speed;

    public VideoMoreFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Frameless style with the CustomDialog theme, set before the dialog is built.
        setStyle(STYLE_NO_FRAME, R.style.CustomDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart comes after dialog creation, so getDialog() and its window are available here.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimaDialogAdd);

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        DisplayMetrics outMetrics = new DisplayMetrics();
        (((WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE)))
                .getDefaultDisplay().getMetrics(outMetrics);

        // The screen height assigned first is replaced by WRAP_CONTENT, so the dialog is only as
        // tall as its content.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = outMetrics.widthPixels;
        params.height = outMetrics.heightPixels;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(params);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(browser.privatebrowser.webbrowser.videodownloader.R.layout.dialog_video_details_more,
                container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // These ids must exist in dialog_video_details_more, or findViewById returns null and
        // setting the listener throws.
        tv_resolution = view.findViewById(com.download.ytb.start.R.id.tv_resolution);
        tv_resolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        tv_subtitle = view.findViewById(com.download.ytb.start.R.id.tv_subtitle);
        tv_subtitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        tv_speed = view.findViewById(com.download.ytb.start.R.id.tv_speed);
        tv_speed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void show(FragmentManager manager, String tag)
    {
        try
        {
        // Each call begins a new add transaction, with no isAdded or tag lookup first.
        FragmentTransaction ft = manager.beginTransaction();

        ft.add(this, tag);
        // Committing with state loss allowed avoids the exception thrown when showing after the
        // host has saved state.
        ft.commitAllowingStateLoss();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
