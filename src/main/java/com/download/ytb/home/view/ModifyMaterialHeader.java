/*
 * Supplies the pull-to-refresh header for the home lists: a frame holding one indeterminate
 * spinner centred in it.
 */
package com.download.ytb.home.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

/**
 * Refresh header of the home lists: a round progress indicator centred above the content.
 */
public class ModifyMaterialHeader extends FrameLayout implements RefreshHeader {

    public ModifyMaterialHeader(Context context) {
        super(context);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public View getView() {
        // The refresh layout shows the returned view as its header, so returning this shows the
        // frame with its spinner.
        return this;
    }
}
