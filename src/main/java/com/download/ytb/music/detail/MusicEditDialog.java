/*
 * Shows a bottom-anchored dialog that lists audio items with check marks, lets the user check
 * items one at a time or all at once, and starts a download for each checked item after storage
 * permission and a confirmation prompt. The constructor copies the given items into mDatas.
 * onCreate sizes the window and then calls initViews, which wires the buttons and the adapter. All
 * the listeners share two lists: mDatas backs the adapter and carries each item's checked flag,
 * while selectDatas holds the checked items and drives the title count, the select-all icon and
 * the download loop.
 */
package com.download.ytb.music.detail;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.syrenor.spn.download.DownloadFileFacade;
import com.syrenor.spn.download.ui.DownloadParam;
import com.syrenor.spn.music.AudioBean;
import com.syrenor.spn.permission.PermissionUtils;
import com.syrenor.spn.ui.ToastUtil;
import com.common.unit.ALog;
import com.common.unit.ClickHelper;
import com.common.unit.FlurryUtil;
import com.download.ytb.utils.ResourceUtils;
import com.web.commom.CommenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicEditDialog extends Dialog {

    /**
     * Used to build the confirmation dialog, the toast and the formatted prompt text, and passed
     * to the adapter and layout manager.
     */
    private Context mContext;

    private ImageView music_dialog_close, music_dialog_select, music_dialog_down;
    private TextView music_dialog_title;
    private RecyclerView music_rcy;

    private MusicCheckAdapter mMusicCheckAdapter;
    /**
     * The same list object is given to the adapter; select-all replaces its elements in place
     * rather than assigning a new list.
     */
    private List<AudioBean> mDatas = new ArrayList<>();
    /**
     * Checked items, matched by id in the item listener; its size is the count shown in the title
     * and in the confirmation prompt.
     */
    private List<AudioBean> selectDatas = new ArrayList<>();

    /**
     * addAll copies only the references, so the dialog gets its own list while the AudioBean
     * objects stay shared with the caller; a null list makes addAll throw NullPointerException.
     */
    public MusicEditDialog(Context context, List<AudioBean> datas) {
        super(context, R.style.dialog);
        mContext = context;
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }
        mDatas.clear();
        mDatas.addAll(datas);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_music_eidt);

        setCanceledOnTouchOutside(true);

        // Anchors the dialog to the bottom, full width, with a height that wraps its content; the
        // zero decor padding lets it reach the screen edges, and the edited lp only takes effect
        // through setAttributes.
        Window mWindow = getWindow();
        mWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        int padding = 0;
        mWindow.getDecorView().setPadding(
                padding,
                padding,
                padding,
                padding);
        mWindow.setWindowAnimations(com.syrenor.videoplayer.R.style.AnimaDialogAdd);
        mWindow.setAttributes(lp);

        // Must come after setContentView, because initViews looks up views inside that layout.
        initViews();

    }

    private void initViews() {

        music_dialog_close = findViewById(com.download.ytb.start.R.id.music_dialog_close);
        music_dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        music_dialog_select = findViewById(com.download.ytb.start.R.id.music_dialog_select);
        music_dialog_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ALog.d("musicdev","music onClick");
                // Toggles: if every item is already checked, uncheck all; otherwise check all
                boolean selectall = true;
                // The scan does not stop early; an empty list leaves selectall true, so a tap on
                // an empty list takes the uncheck branch and just clears the selection.
                for (int i = 0; i < mDatas.size(); i++) {
                    if (!mDatas.get(i).checked) {
                        selectall = false;
                    }
                }
                ALog.d("musicdev","music onClick all " + selectall);
                if (selectall) {
                    // Each element is replaced by a new AudioBean copying title, id, cover, url
                    // and duration, with its content Uri parsed from url and checked set to false.
                    for (int i = 0; i < mDatas.size(); i++) {
                        AudioBean beanDate = new AudioBean();
                        beanDate.setTitle(mDatas.get(i).getTitle());
                        beanDate.setId(mDatas.get(i).getId());
                        beanDate.setContentUri(Uri.parse(mDatas.get(i).url));
                        beanDate.setCover(mDatas.get(i).getCover());
                        beanDate.url = mDatas.get(i).url;
                        beanDate.setDuration(mDatas.get(i).getDuration());
                        beanDate.checked = false;
                        mDatas.set(i, beanDate);
                    }
                    // The selection is emptied here because every item is now unchecked; the new
                    // beans are not the objects that selectDatas held.
                    selectDatas.clear();

                    music_dialog_select.setImageResource(R.drawable.ic_icon_select_all__normal);
                } else {
                    // Same copy as the branch above but with checked set to true; selectDatas is
                    // then refilled from mDatas, so it matches mDatas in size and order.
                    for (int i = 0; i < mDatas.size(); i++) {
                        AudioBean beanDate = new AudioBean();
                        beanDate.setTitle(mDatas.get(i).getTitle());
                        beanDate.setId(mDatas.get(i).getId());
                        beanDate.setContentUri(Uri.parse(mDatas.get(i).url));
                        beanDate.setCover(mDatas.get(i).getCover());
                        beanDate.url = mDatas.get(i).url;
                        beanDate.setDuration(mDatas.get(i).getDuration());
                        beanDate.checked = true;
                        mDatas.set(i, beanDate);
                    }
                    music_dialog_select.setImageResource(R.drawable.ic_select_all__pressed);
                    selectDatas.clear();
                    selectDatas.addAll(mDatas);
                }
                // The title is the count followed by the string resource, for example three
                // checked items give "3" plus that text; with nothing checked it is cleared.
                if (selectDatas != null && selectDatas.size() > 0) {
                    music_dialog_title.setText(selectDatas.size() + ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.music_down_select_title));
                } else {
                    music_dialog_title.setText("");
                }
                // Hands the rebuilt list back to the adapter so the rows can show the new checked
                // flags.
                mMusicCheckAdapter.addData(mDatas);
            }
        });

        music_dialog_down = findViewById(com.download.ytb.start.R.id.music_dialog_down);
        music_dialog_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns without doing anything when ClickHelper reports the tap as not
                // clickable.
                if (!ClickHelper.getInstance().clickable()) {
                    return;
                }

                FlurryUtil.logEvent("music_cilck_download", "sourcepage", "list_page");
                // With nothing checked, only a toast is shown and no permission is requested.
                if (selectDatas == null || selectDatas.size() == 0) {
                    ToastUtil.show(mContext, ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.music_down_none_tip));
                    return;
                }

                // The rest of the flow runs only in onGranted; onDenied is empty, so a denial ends
                // it with no message.
                PermissionUtils.getInstance().checkExternalStoragePermission(v.getContext(), new PermissionUtils.PermissionResult() {
                    @Override
                    public void onGranted() {
                        // Builds the confirmation from a shared layout: its title is hidden, the
                        // content shows the selected count through a format string, cancel_tv
                        // closes it and retry_tv confirms.
                        final AlertDialog.Builder dialog = new AlertDialog.Builder(mContext, R.style.dialog);
                        LayoutInflater inflater = LayoutInflater.from(mContext);
                        View view = inflater.inflate(R.layout.dialog_common_layout, null);
                        dialog.setView(view);
                        final AlertDialog alertDialog = dialog.create();

                        view.findViewById(com.download.ytb.start.R.id.titleTv).setVisibility(View.GONE);
                        ((TextView) view.findViewById(com.download.ytb.start.R.id.contentTv)).setText(
                                mContext.getString(com.syrenor.videoplayer.R.string.music_down_select, selectDatas.size()));

                        view.findViewById(com.download.ytb.start.R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                        view.findViewById(com.download.ytb.start.R.id.retry_tv).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Analytics parameters: a fixed source tag and the number of
                                // selected items as text.
                                Map<String, String> params = new HashMap<>();
                                params.put("source", "some");
                                params.put("amount", selectDatas.size() + "");

                                FlurryUtil.logEvent("music_click_download_conform", params);

                                // taskId is pre-incremented for each call, so the downloads get
                                // ids 1, 2, 3 and so on in selection order.
                                int taskId = 0;
                                for (int i = 0; i < selectDatas.size(); i++) {
                                    ALog.d("musicdev","music downall " + i);
                                    AudioBean audioBean = selectDatas.get(i);
                                    // The extension comes from the URL, and "mp4" becomes "m4a"
                                    // only in the file name; the MIME type below uses the raw
                                    // format, so an mp4 URL gives "Title.m4a" with "audio/mp4".
                                    String format = CommenUtil.isFormat(audioBean.url);
                                    if ("mp4".equals(format)) {
                                        format = "m4a";
                                    }
                                    String fleName = String.format("%s.%s", audioBean.getTitle(), format);
                                    // The cover falls back to "1" when the item has no cover.
                                    String cover = "1";
                                    if (!TextUtils.isEmpty(audioBean.getCover())) {
                                        cover = audioBean.getCover();
                                    }
                                    DownloadParam downloadParam = new DownloadParam().setUrl(audioBean.url).setCover(cover)
                                            .setFileName(fleName).setShowConfirmDialog(true).setSource("music_downall")
                                            .setMimeType("audio/" + CommenUtil.isFormat(audioBean.url));
                                    downloadParam.setReferer(audioBean.url);
                                    // A duration of 0 is treated as unknown and no duration string
                                    // is sent.
                                    if (audioBean.getDuration() != 0){
                                        downloadParam.setDurationStr(audioBean.getDuration() + "");
                                    }

                                    ALog.d("musicdev","music downall " + i);
                                    DownloadFileFacade.Companion.instance().startDownload(downloadParam, ++taskId);
                                }
                                // Closes only the confirmation; the edit dialog itself stays open.
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }

                    @Override
                    public void onDenied() {

                    }
                }, "download files");
            }
        });

        music_rcy = findViewById(com.download.ytb.start.R.id.music_rcy);
        music_dialog_title = findViewById(com.download.ytb.start.R.id.music_dialog_title);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        music_rcy.setLayoutManager(layoutManager);

        // Clears every flag before the adapter is built, so the dialog always opens with nothing
        // checked; these are the caller's bean objects, so their flags change too.
        for (int i = 0; i < mDatas.size(); i++) {
            mDatas.get(i).checked = false;
        }

        mMusicCheckAdapter = new MusicCheckAdapter(mContext, mDatas, new MusicCheckAdapter.CheckItemListener() {
            @Override
            public void itemChecked(AudioBean audioBean, boolean check, int pos) {
                ALog.d("musicdev","music itemChecked isChecked " + check);

                if (check) {
                    boolean isHave = false;
                    for (int i = 0; i < selectDatas.size(); i++) {
                        if (selectDatas.get(i).getId().equals(audioBean.getId())) {
                            isHave = true;
                        }
                    }
                    if (!isHave) {
                        selectDatas.add(audioBean);
                    }
                } else {
                    for (int i = 0; i < selectDatas.size(); i++) {
                        if (selectDatas.get(i).getId().equals(audioBean.getId())) {
                            selectDatas.remove(selectDatas.get(i));
                        }
                    }
                }
                ALog.d("musicdev","music itemChecked selectDatas " + selectDatas);
                // The pressed select-all icon appears only when the counts are equal and above
                // zero, for example 4 of 4 checked; 3 of 4 shows the normal icon.
                if (selectDatas == null || selectDatas.size() == 0 || mDatas.size() != selectDatas.size()) {
                    music_dialog_select.setImageResource(R.drawable.ic_icon_select_all__normal);
                } else {
                    music_dialog_select.setImageResource(R.drawable.ic_select_all__pressed);
                }
                if (selectDatas != null && selectDatas.size() > 0) {
                    music_dialog_title.setText(selectDatas.size() + ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.music_down_select_title));
                } else {
                    music_dialog_title.setText("");
                }
            }
        });

        music_rcy.setAdapter(mMusicCheckAdapter);

        // selectDatas is still empty when the view is first built, so this normally clears the
        // title.
        if (selectDatas != null && selectDatas.size() > 0) {
            music_dialog_title.setText(selectDatas.size() + ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.music_down_select_title));
        } else {
            music_dialog_title.setText("");
        }
    }

}
