/*
 * Binds AudioBean items to numbered rows, each with play and download controls. Tapping a row or
 * its play icon hands the whole list to MusicCtrlHelper and starts the player on that item. The
 * download icon starts one download once storage permission is granted. setDataList swaps in the
 * caller's list while addDataList appends to the current one, and both refresh every row.
 */
package com.download.ytb.music.detail;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.airbnb.lottie.LottieAnimationView;
import com.syrenor.spn.download.DownloadFileFacade;
import com.syrenor.spn.download.ui.DownloadParam;
import com.syrenor.spn.music.AudioBean;
import com.syrenor.spn.music.MusicCtrlHelper;
import com.syrenor.spn.music.MusicUtils;
import com.syrenor.spn.permission.PermissionUtils;
import com.common.unit.ALog;
import com.common.unit.ClickHelper;
import com.common.unit.FlurryUtil;
import com.common.unit.util.ScreenUtils;
import com.download.ytb.start.YtbApplication;
import com.web.commom.CommenUtil;

import java.util.ArrayList;
import java.util.List;

import us.zaltemex.common.app.BaseApp;

public class MusicItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<AudioBean> dataList = new ArrayList<>();
    private Context context;
    boolean addDataList_first = true;

    public MusicItemAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list object rather than copying it, so a later addDataList appends into
     * that same list; a null argument is ignored and nothing is refreshed.
     */
    public void setDataList(List<AudioBean> datas) {
        if (datas == null) {
            return;
        }
        if (this.dataList == null) {
            this.dataList = new ArrayList<>();
        }
        this.dataList = datas;
        notifyDataSetChanged();
    }

    /**
     * Appends references to the current list; a null argument is ignored.
     */
    public void addDataList(List<AudioBean> datas) {
        if (datas == null) {
            return;
        }

        if (this.dataList == null) {
            this.dataList = new ArrayList<>();
        }
        this.dataList.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the application context, not the parent's context.
        Context mContext = YtbApplication.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_list_music, parent, false);
        return new NormalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Binds nothing when position is outside the list, which leaves the recycled row as it
        // was.
        if (dataList.size() > 0 && dataList.size() > position) {
            final AudioBean bean = dataList.get(position);
            // Only the last row gets a 60dp bottom margin; the others are reset to 0 because
            // recycled views may have been the last row before.
            if (position == dataList.size() - 1) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) ((NormalViewHolder) holder).itemView.getLayoutParams();
                params.bottomMargin = ScreenUtils.dipConvertPx(context, 60f);
            } else {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) ((NormalViewHolder) holder).itemView.getLayoutParams();
                params.bottomMargin = ScreenUtils.dipConvertPx(context, 0f);
            }
            NormalViewHolder normalViewHolder = (NormalViewHolder) holder;

            // The visible number is 1-based: position 0 shows "1".
            normalViewHolder.num.setText(position + 1 + "");

            // The title is parsed as HTML, and a null title shows as empty text.
            normalViewHolder.title.setText(Html.fromHtml(bean.getTitle() != null ? bean.getTitle() : ""));

            normalViewHolder.down.setImageResource(R.drawable.ic_get_app);

            if (bean.isplay) {
                normalViewHolder.play.setImageResource(R.drawable.ic_icon_play_pause);
            } else {
                normalViewHolder.play.setImageResource(R.drawable.ic_icon_play_arrow);
            }

            // Loads the whole list into MusicCtrlHelper before starting the player with this
            // item's title, cover and url, so playback has the full list; the row click below does
            // the same.
            normalViewHolder.play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ALog.d("musicdev","music initRequest onClick " + dataList.size());
                    FlurryUtil.logEvent("music_start_play", "type", "music_channel");
                    MusicCtrlHelper.INSTANCE.updateMusic(dataList);
                    MusicUtils.startMusicPlayer(BaseApp.getContext(),
                            bean.getTitle(), 0L,
                            bean.getCover(), bean.url, "", false, "music_channel",
                            true);
                }
            });

            normalViewHolder.down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    FlurryUtil.logEvent("music_cilck_download", "sourcepage", "list_page");
                    PermissionUtils.getInstance().checkExternalStoragePermission(v.getContext(), new PermissionUtils.PermissionResult() {
                        @Override
                        public void onGranted() {
                            // Unlike the dialog, the tap throttle is checked after permission is
                            // granted.
                            if (!ClickHelper.getInstance().clickable()) {
                                return;
                            }

                            dataList.set(position, bean);

                            // Same naming as the batch download: an mp4 extension becomes m4a in
                            // the file name only, and the cover falls back to "1".
                            String format = CommenUtil.isFormat(bean.url);
                            if ("mp4".equals(format)) {
                                format = "m4a";
                            }
                            String fleName = String.format("%s.%s", bean.getTitle(), format);
                            String cover = "1";
                            if (!TextUtils.isEmpty(bean.getCover())) {
                                cover = bean.getCover();

                            }
                            DownloadParam downloadParam = new DownloadParam().setUrl(bean.url).setCover(cover)
                                    .setFileName(fleName).setShowConfirmDialog(true).setSource("music_downall")
                                    .setMimeType("audio/" + CommenUtil.isFormat(bean.url));
                            downloadParam.setReferer(bean.url);
                            if (bean.getDuration() != 0){
                                downloadParam.setDurationStr(bean.getDuration() + "");
                            }
                            // Single downloads from the list always use task id 0.
                            DownloadFileFacade.Companion.instance().startDownload(downloadParam, 0);
                        }

                        @Override
                        public void onDenied() {

                        }
                    }, "download files");
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MusicCtrlHelper.INSTANCE.updateMusic(dataList);
                    MusicUtils.startMusicPlayer(BaseApp.getContext(),
                            bean.getTitle(), 0L,
                            bean.getCover(), bean.url, "", false, "music_channel",
                            true);
                }
            });
        }
    }

    /**
     * Returns 0 when dataList is null.
     */
    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }


    /**
     * Caches the row's views once, so binding does not look them up again; down is a Lottie view,
     * but binding only sets a static image on it.
     */
    public class NormalViewHolder extends RecyclerView.ViewHolder {

        TextView title;

        ImageView play;

        TextView num;

        LottieAnimationView down;

        public NormalViewHolder(View itemView) {
            super(itemView);

            num = itemView.findViewById(com.download.ytb.start.R.id.music_item_num);

            play = itemView.findViewById(com.download.ytb.start.R.id.music_item_play);
            title = itemView.findViewById(com.download.ytb.start.R.id.music_item_name);
            down = itemView.findViewById(com.download.ytb.start.R.id.music_item_down);
        }

    }
}
