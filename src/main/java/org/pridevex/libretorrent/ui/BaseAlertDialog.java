/*
 * Shows an AlertDialog built from values stored in the fragment's arguments: newInstance packs the
 * title, message, an optional layout id, three button labels and the auto-dismiss switch into a
 * Bundle, and onCreateDialog reads them back. Because the values live in the arguments and not in
 * fields, they are still there when the system recreates the fragment. A button is added only when
 * its label is non-null.
 */
package org.pridevex.libretorrent.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A plain alert of the torrent part: title, message, an optional view and up to three buttons.
 */
public class BaseAlertDialog extends DialogFragment {
    private static final String TAG_TITLE = "title";
    private static final String TAG_MESSAGE = "message";
    private static final String TAG_RES_ID_VIEW = "res_id_view";
    private static final String TAG_POS_TEXT = "positive_text";
    private static final String TAG_NEG_TEXT = "negative_text";
    private static final String TAG_NEUTRAL_TEXT = "neutral_text";
    private static final String TAG_AUTO_DISMISS = "auto_dismiss";

    /**
     * Pass 0 as resIdView for no custom view and null for any button that should not appear.
     */
    public static BaseAlertDialog newInstance(String title, String message, int resIdView, String positiveText,
                                              String negativeText, String neutralText, boolean autoDismiss) {
        BaseAlertDialog frag = new BaseAlertDialog();
        Bundle args = new Bundle();
        args.putString(TAG_TITLE, title);
        args.putString(TAG_MESSAGE, message);
        args.putInt(TAG_RES_ID_VIEW, resIdView);
        args.putString(TAG_POS_TEXT, positiveText);
        args.putString(TAG_NEG_TEXT, negativeText);
        args.putString(TAG_NEUTRAL_TEXT, neutralText);
        args.putBoolean(TAG_AUTO_DISMISS, autoDismiss);
        frag.setArguments(args);
        return frag;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws if the fragment was made without arguments, for example by its
        // bare constructor instead of newInstance.
        Bundle args = requireArguments();
        final boolean autoDismiss = args.getBoolean(TAG_AUTO_DISMISS);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setTitle(args.getString(TAG_TITLE))
                .setMessage(args.getString(TAG_MESSAGE));
        int resIdView = args.getInt(TAG_RES_ID_VIEW);
        // 0 is what newInstance stores for no view, and also what getInt returns for a missing
        // key, so only a real layout id gets inflated.
        if (resIdView != 0) {
            // Inflated with no parent, so layout params on that layout's root are not applied.
            View view = requireActivity().getLayoutInflater().inflate(resIdView, null);
            builder.setView(view);
        }
        if (args.getString(TAG_POS_TEXT) != null) {
            // The listener's only effect is dismiss() when autoDismiss was set; the negative and
            // neutral buttons below work the same way.
            builder.setPositiveButton(args.getString(TAG_POS_TEXT), (dialog, which) -> {
                if (autoDismiss) {
                    dismiss();
                }
            });
        }
        if (args.getString(TAG_NEG_TEXT) != null) {
            builder.setNegativeButton(args.getString(TAG_NEG_TEXT), (dialog, which) -> {
                if (autoDismiss) {
                    dismiss();
                }
            });
        }
        if (args.getString(TAG_NEUTRAL_TEXT) != null) {
            builder.setNeutralButton(args.getString(TAG_NEUTRAL_TEXT), (dialog, which) -> {
                if (autoDismiss) {
                    dismiss();
                }
            });
        }
        return builder.create();
    }
}
