/*
 * A dialog fragment in which the user pastes a link and adds it as a download. The add button is
 * active while the field holds text, and mTaskStr keeps that text so a re-created view is
 * refilled. Adding asks DownloadFileFacade for the link's mime type. An empty result sends magnet
 * links to the torrent handler and reports other links as unsupported. A non-empty result logs
 * success and either opens the video list dialog for YouTube watch and short links or starts a
 * plain download with that mime type.
 */
package com.download.ytb.view;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.syrenor.spn.download.DownloadFileFacade;
import com.syrenor.spn.download.ui.DownloadParam;
import com.common.unit.AgencyUtils;
import com.common.unit.FlurryUtil;
import com.download.ytb.details.ListDownDialogFragment;
import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;
import java.util.Map;

import us.zaltemex.common.app.BaseApp;
import us.zaltemex.common.utils.UIController;

public class NewTaskDialog extends DialogFragment {

    private TextInputEditText textInputEditText;
    private TextView addBtn;
    /**
     * The field's current text, or null when the field is empty; it is kept on the fragment so it
     * outlives the view.
     */
    private String mTaskStr;
    private TextView textDes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_new_task, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView cancel = view.findViewById(com.download.ytb.start.R.id.new_task_cancel);
        ImageView clearBtn = view.findViewById(com.download.ytb.start.R.id.clear_link);
        addBtn = view.findViewById(com.download.ytb.start.R.id.new_task_add);
        textDes = view.findViewById(com.download.ytb.start.R.id.new_task_des);
        textInputEditText = view.findViewById(com.download.ytb.start.R.id.new_task_edit_filed);
        // The saved text is restored before the watcher is attached, so the watcher does not see
        // it, and the active colour is set by hand.
        if (mTaskStr != null) {
            textInputEditText.setText(mTaskStr);
            addBtn.setTextColor(0xFF304FFE);
        }
        textInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change recomputes the state from the whole text: non-empty text enables the
                // button and stores the text, while empty text disables the button and clears
                // mTaskStr.
                if (s != null && s.length() != 0) {
                    addBtn.setClickable(true);
                    addBtn.setTextColor(0xFF304FFE);
                    mTaskStr = s.toString();
                } else {
                    addBtn.setClickable(false);
                    addBtn.setTextColor(0x61000000);
                    mTaskStr = null;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        cancel.setOnClickListener(v -> {
            dismiss();
        });
        clearBtn.setOnClickListener(v -> {
            textInputEditText.setText("");
        });

        addBtn.setOnClickListener(v -> {
            Editable editText = textInputEditText.getText();
            // setOnClickListener makes the button clickable again, so an empty field is checked
            // here as well.
            if(editText == null || editText.length() == 0) {
                return;
            }
            // The button is disabled while the check runs, so repeat taps cannot start a second
            // check, and the description switches to the new_task_des_2 string.
            addBtn.setClickable(false);
            addBtn.setTextColor(0x61000000);
            String url = textInputEditText.getText().toString();
            textDes.setText(com.syrenor.videoplayer.R.string.new_task_des_2);
            // The callback is a Kotlin function type, so this Java lambda has to return a value,
            // and it returns null on each path. An empty mime type marks the link as not supported
            // for a direct download.
            DownloadFileFacade.Companion.instance().checkDownloadUrlSupported(url, mimeType -> {
                if (mimeType.equals("")) {
                    if(url != null && url.startsWith("magnet:?")) {
                        // Adding a torrent task needs an activity; if the fragment is detached,
                        // the callback ends with no action.
                        FragmentActivity activeActivity = getActivity();
                        if(activeActivity == null) {
                            return null;
                        }
                        try {
                            AgencyUtils.addTorrentTask(activeActivity, Uri.parse(url), "copy");
                            // Dismisses only after the task is handed over; if adding throws, the
                            // error is printed and the dialog stays open.
                            dismiss();
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else {
                        // The failure is logged with the link, then the description reset and the
                        // toast are handed to UIController.runOnUI.
                        FlurryUtil.logEvent("dl_download_manual_add_fail", "link", url);
                        UIController.getInstance().runOnUI(() -> {
                            if(textDes != null) {
                                textDes.setText(com.syrenor.videoplayer.R.string.new_task_des);
                            }
                            Toast.makeText(BaseApp.getContext(),
                                    BaseApp.getContext().getString(com.syrenor.videoplayer.R.string.new_task_toast_not_supported),
                                    Toast.LENGTH_LONG).show();
                        });
                    }
                } else {
                    // Success is logged before branching, so YouTube links are also counted as
                    // regular manual adds.
                    Map<String, String> params = new HashMap<>();
                    params.put("link", url);
                    params.put("type", "regular");
                    FlurryUtil.logEvent("dl_download_manual_add_success", params);
                    // For watch URLs the id is what follows "watch?v=" (8 characters), up to the
                    // next parameter.
                    if (url.startsWith("https://www.youtube.com/watch?v=") || url.startsWith("https://m.youtube.com/watch?v=")) {
                        parseYTBVideo(url.substring(url.lastIndexOf("watch?v=") + 8).split("&")[0]);
                        dismiss();
                    } else if (url.startsWith("https://youtu.be")) {
                        // Short links carry the video id as their path, before any query
                        parseYTBVideo(Uri.parse(url).getLastPathSegment());
                        dismiss();
                    } else {
                        // Any other supported link is downloaded directly with the detected mime
                        // type.
                        DownloadParam downloadParam = new DownloadParam().setUrl(url).setMimeType(mimeType);
                        DownloadFileFacade.Companion.instance().startDownload(downloadParam, 0);
                        dismiss();
                    }
                }
                return null;
            });
        });

    }

    /**
     * Shows a ListDownDialogFragment, built with the download argument and the video id, on the
     * parent fragment manager, tagged with this class's simple name; the work is handed to
     * UIController.runOnUI.
     */
    private void parseYTBVideo(String videoId) {
        UIController.getInstance().runOnUI(() -> {
            ListDownDialogFragment listDownDialogFragment = new ListDownDialogFragment("download");

            Bundle args = new Bundle();
            args.putSerializable("videoId", videoId);
            listDownDialogFragment.setArguments(args);
            listDownDialogFragment.show(getParentFragmentManager(), NewTaskDialog.class.getSimpleName());
        });
    }
}
