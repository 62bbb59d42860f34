/*
 * Shows a list of AudioBean entries as rows with a title and a checkbox, and lets the user toggle
 * each one. The adapter copies the given beans into its own list. Selection lives in each bean's
 * checked field, so it survives view recycling and is shared with whoever holds the same bean
 * objects. A tap on a row flips that field, refreshes the checkbox and background, then reports
 * the new state through CheckItemListener.
 */
package com.download.ytb.music.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.syrenor.spn.music.AudioBean;
import com.common.unit.ALog;

import java.util.ArrayList;
import java.util.List;

public class MusicCheckAdapter extends RecyclerView.Adapter<MusicCheckAdapter.ViewHolder>{

    private Context mContext;

    private List<AudioBean> mDatas = new ArrayList<>();

    private CheckItemListener mCheckListener;

    public MusicCheckAdapter(Context context, List<AudioBean> data, CheckItemListener listener) {
        mContext = context;

        // A null list is treated as empty. Beans are copied by reference, so later changes to the
        // caller's list don't reach the adapter, but changes to the beans do.
        data = data != null ? data : new ArrayList<AudioBean>();
        this.mDatas.clear();
        this.mDatas.addAll(data);

        this.mCheckListener = listener;
    }

    /**
     * Replaces the whole contents rather than appending, then redraws every row.
     */
    public void addData(List<AudioBean> data) {
        data = data != null ? data : new ArrayList<AudioBean>();
        this.mDatas.clear();
        this.mDatas.addAll(data);

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View inflate = LayoutInflater.from(mContext).inflate(R.layout.music_item_rcy_checkbox, parent, false);

        ViewHolder viewHolder = new ViewHolder(inflate);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final AudioBean bean = mDatas.get(position);
        if (bean == null) {
            return;
        }
        holder.item_checked.setButtonDrawable(R.drawable.download_checkbox_drawable);

        holder.item_title.setText(bean.getTitle());

        ALog.d("devuser","music onBindViewHolder bean.checked " + bean.checked);

        holder.item_checked.setChecked(bean.checked);
        // The handler captures this bean and position, so each rebind installs a fresh handler for
        // the row's current item.
        holder.item_content_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 取反
                bean.checked = !bean.checked;

                holder.item_checked.setChecked(bean.checked);

                if (bean.checked) {
                    holder.item_content_ll.setBackgroundResource(com.syrenor.videoplayer.R.color.btn_press_bg);
                } else {
                    holder.item_content_ll.setBackgroundResource(com.syrenor.videoplayer.R.color.white);
                }
                if (mCheckListener != null) {
                    // isChecked() equals bean.checked here because setChecked ran just above.
                    mCheckListener.itemChecked(bean,holder.item_checked.isChecked(),position);
                }
            }
        });

        // The background is set on every bind because a recycled row otherwise keeps the colour of
        // the item it last showed. For example, a checked row scrolled out and reused for an
        // unchecked bean would stay highlighted.
        if (bean.checked) {
            holder.item_content_ll.setBackgroundResource(com.syrenor.videoplayer.R.color.btn_press_bg);
        } else {
            holder.item_content_ll.setBackgroundResource(com.syrenor.videoplayer.R.color.white);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        private RelativeLayout item_content_ll;
        private TextView item_title;

        private CheckBox item_checked;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            item_content_ll = itemView.findViewById(com.download.ytb.start.R.id.music_item_layout);
            item_title = itemView.findViewById(com.download.ytb.start.R.id.music_item_title);

            item_checked = itemView.findViewById(com.download.ytb.start.R.id.music_item_checked);
        }
    }

    public interface CheckItemListener{
        void itemChecked(AudioBean bean, boolean checked, int position);
    }
}
