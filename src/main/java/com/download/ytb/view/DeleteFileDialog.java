/*
 * A confirmation dialog in which the user picks between deleting and hiding a file, then confirms
 * or cancels. The radio group starts on delete, and the hide choice is made visible only when the
 * constructor's showHide flag is set. Each change of choice updates isDelete, the confirm label
 * and both button colours. Confirm passes isDelete to the registered listener, if there is one,
 * and both buttons dismiss the dialog.
 */
package com.download.ytb.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import browser.privatebrowser.webbrowser.videodownloader.R;

public class DeleteFileDialog extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Fixed at construction and read once in onCreate.
     */
    private final boolean showHide;
    /**
     * The current choice, true for delete; this is the value that onConfirm receives.
     */
    private boolean isDelete;
    private Context mContext;
    private DeleteFileDialog.OnClickListener mOnClickListener;
    private TextView deleteFileConfirm;
    private RadioButton deleteFileDelete;
    private RadioButton deleteFileHide;

    public DeleteFileDialog(Context context, boolean showHide) {
        super(context);
        this.mContext = context;
        this.showHide = showHide;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_delete_file);
        // A tap outside does not close the dialog, so it ends through its buttons or the back key.
        setCanceledOnTouchOutside(false);

        TextView deleteFileContent = (TextView) findViewById(com.download.ytb.start.R.id.delete_file_content);
        TextView deleteFileCancel = (TextView) findViewById(com.download.ytb.start.R.id.delete_file_cancel);
        deleteFileConfirm = (TextView) findViewById(com.download.ytb.start.R.id.delete_file_confirm);

        RadioGroup deleteFileDeleteGroup = (RadioGroup) findViewById(com.download.ytb.start.R.id.delete_file_delete_group);
        deleteFileDelete = (RadioButton) findViewById(com.download.ytb.start.R.id.delete_file_delete);
        deleteFileHide = (RadioButton) findViewById(com.download.ytb.start.R.id.delete_file_hide);

        // The group is checked before its listener is attached, so onCheckedChanged does not run
        // for this initial choice. isDelete is therefore set by hand, and the label and colours
        // keep their layout values until the first change.
        deleteFileDeleteGroup.check(com.download.ytb.start.R.id.delete_file_delete);
        isDelete = true;
        if (showHide) {
            // When hide is offered, the description is also swapped for a different string.
            deleteFileContent.setText(com.syrenor.videoplayer.R.string.delete_file_dialog_desc);
            deleteFileHide.setVisibility(View.VISIBLE);
        }

        deleteFileDeleteGroup.setOnCheckedChangeListener(this);

        deleteFileCancel.setOnClickListener(this);
        deleteFileConfirm.setOnClickListener(this);
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ids other than the two buttons leave state unchanged. Each case gives the chosen button
        // the 0xFFAA00FF colour, gives the other the transparent_black_60 colour, and relabels
        // confirm.
        switch (checkedId) {
            case com.download.ytb.start.R.id.delete_file_delete:
                isDelete = true;
                deleteFileConfirm.setText(com.syrenor.videoplayer.R.string.grid_site_long_pop_delete);
                deleteFileDelete.setTextColor(0xFFAA00FF);
                deleteFileHide.setTextColor(mContext.getResources().getColor(com.syrenor.videoplayer.R.color.transparent_black_60));
                break;
            case com.download.ytb.start.R.id.delete_file_hide:
                isDelete = false;
                deleteFileConfirm.setText(com.syrenor.videoplayer.R.string.hide);
                deleteFileDelete.setTextColor(mContext.getResources().getColor(com.syrenor.videoplayer.R.color.transparent_black_60));
                deleteFileHide.setTextColor(0xFFAA00FF);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel dismisses without calling the listener, so no choice is reported.
            case com.download.ytb.start.R.id.delete_file_cancel:
                dismiss();
                break;
            case com.download.ytb.start.R.id.delete_file_confirm:
                // The listener is called before dismiss; with none set, confirm just closes the
                // dialog.
                if (mOnClickListener != null) {
                    mOnClickListener.onConfirm(isDelete);
                }
                dismiss();
                break;
        }
    }

    /**
     * Replaces any earlier listener; it may be set before or after the dialog is shown, because it
     * is read only when confirm is tapped.
     */
    public void setOnClickListener(DeleteFileDialog.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    public interface OnClickListener {
        void onConfirm(boolean isDelete);
    }
}
