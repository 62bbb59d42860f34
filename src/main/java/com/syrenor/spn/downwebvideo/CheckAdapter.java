/*
 * Binds a list of DownCheckBean download options into RecyclerView rows showing resolution,
 * format, size and a check box, and reports each toggle to a CheckItemListener. Sizes not yet
 * known are fetched while binding: at most one audio-size request runs at a time and fills the
 * shared mAudioSize, and a per-row request fills a bean's videosize, after which size becomes
 * video plus audio for beans with an audio URL. Results are written back into the beans, so later
 * binds reuse them instead of requesting again. A failed or zero-length lookup marks the bean with
 * size 2 and shows an error text, and the row then refuses selection; movie_down rows skip
 * lookups.
 */
package com.syrenor.spn.downwebvideo;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.syrenor.base.util.FormatUtils;
import com.syrenor.spn.ui.ToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.common.unit.ALog;
import com.web.commom.AsyncHttpURLConnection;

import java.util.List;

public class CheckAdapter extends RecyclerView.Adapter<CheckAdapter.ViewHolder>  {
   /**
    * Beans are changed in place while binding and on clicks (checked, size, videosize), so the
    * list the caller passed in sees every size and selection update.
    */
   private List<DownCheckBean> mDatas;
   private Context mContext;
   private CheckItemListener mCheckListener;

   /**
    * True while an audio-size request is in flight; onHttpError clears it so a later bind can
    * retry, but success leaves it set, and with mAudioSize then nonzero no second request starts.
    */
   private boolean isLoadAudioSize=false;
   /**
    * Set once the audio request has ended, by success or by error; a video result then adds
    * mAudioSize even if that is still 0 after an error.
    */
   private boolean isHasLoadAudioSize=false;
   /**
    * One audio size shared by all rows, taken from the last bound bean with a nonzero audiosize or
    * from the audio request, and added to the video size of beans that have an audio URL.
    */
   private long mAudioSize;
   /**
    * Picks the row layout: 1 inflates the land layout, and any other value the default one.
    */
   private int mType=0;
    //true  多选 false  单选
   private boolean mMutType=false;

    /**
     * The mode only chooses the check box drawable in onBindViewHolder; the click handler toggles
     * rows without reading it.
     */
    public boolean ismMutType() {
        return mMutType;
    }

    public void setmMutType(boolean mMutType) {
        this.mMutType = mMutType;
    }

    public CheckAdapter(Context context, List<DownCheckBean> datas , CheckItemListener listener,int type){
        super();
        this.mContext=context;
        this.mDatas=datas;
        this.mCheckListener=listener;
        this.mType=type;
    }

    /**
     * Keeps the given list itself rather than a copy and redraws all rows; the shared audio size
     * and its flags are left as they are.
     */
    public void   addData(List<DownCheckBean> datas){
     this.mDatas=datas;
     this.notifyDataSetChanged();
    }


    /**
     * Called with the bean, its checked state after the change and the position it was bound at,
     * both on a user click and when a failed size lookup deselects a row.
     */
    public interface CheckItemListener{
        void itemChecked(DownCheckBean item,boolean isChecked ,int currentPosition);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(mType==1) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.down_item_rcy_checkbox_land, parent, false);
            return new ViewHolder(view);
        }else{
            View view = LayoutInflater.from(mContext).inflate(R.layout.down_item_rcy_checkbox, parent, false);
            return new ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // position is fixed when this bind runs; the click handler and the request callbacks below
        // all use that value.
        final  DownCheckBean bean =mDatas.get(position);
        if(!TextUtils.isEmpty(bean.resolution)){
            holder.item_resolution.setText(bean.resolution.toUpperCase());
        }

        if(ismMutType()){
            holder.item_checked.setButtonDrawable(R.drawable.download_checkbox_drawable);
        }else{
            holder.item_checked.setButtonDrawable(R.drawable.download_radio_drawable);
        }

        // Clearing first stops a recycled view from keeping the previous row's size while this
        // row's size is pending.
        holder.item_size.setText("");
        // A bean that carries its own audio size overwrites the shared value, so rows bound later
        // use it too; a zero audiosize keeps whatever value was there.
        if( bean.audiosize!=0){
            mAudioSize=bean.audiosize;
        }



        // Starts an audio-size request only when no audio size is known, this bean has an audio
        // URL and no such request is running.
        if(mAudioSize==0 && !TextUtils.isEmpty(bean. downloadaudiourl)&& !isLoadAudioSize ){
            isLoadAudioSize=true;
            new AsyncHttpURLConnection(bean. downloadaudiourl, new AsyncHttpURLConnection.AsyncHttpEvents() {
                @Override
                public void onHttpError(String errorMessage) {
                    // An error ends the wait for audio: video sizes that finish afterwards are
                    // shown with mAudioSize still 0, and the cleared flag lets a later bind try
                    // again.
                    isLoadAudioSize=false;
                    isHasLoadAudioSize=true;
                    if("url_error".equals( errorMessage)){

                    }
                    ALog.d("dltrace","errorMessage:"+errorMessage);
                }

                @Override
                public void onHttpComplete(long responseSize) {
                    try {
                        isHasLoadAudioSize=true;
                        // Rows already showing a size are not redrawn here; the value is used by
                        // video results that arrive later and by rebinds through the videosize
                        // branch.
                        mAudioSize=responseSize;
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onHttpRedirect(String downloadurl) {

                }
            }).send();
        }




        // Rows tagged movie_down only show their ready-made videoSizeShow and never start a
        // request; if it is empty, the size text stays blank.
        if("movie_down".equals(bean.tag)){
            if(!TextUtils.isEmpty(bean. videoSizeShow)) {
                holder.item_size.setText(bean. videoSizeShow);
                holder.item_image.setVisibility(View.GONE);
            }
        }else {
            // Size 2 with no video size is the mark a failed lookup leaves below, so the error
            // text is shown again without a new request.
            if( bean.size==2 && bean. videosize<1){
                holder.item_size.setText(com.syrenor.videoplayer.R.string.res_error);
                holder.item_image.setVisibility(View.GONE);
            }else  if( bean.size < 1 && bean. videosize < 1){
                holder.item_size.setTag(bean.resolution);

                new AsyncHttpURLConnection(bean.downloadurl, new AsyncHttpURLConnection.AsyncHttpEvents() {
                    @Override
                    public void onHttpError(String errorMessage) {
                        try {
                            ALog.d("dltrace", "errorMessage video:" + errorMessage);
                            ALog.d("dltrace", "errorMessage video url :" + bean.downloadurl);

                            if ("url_error".equals(errorMessage)) {
                                // View.post runs the update on the UI thread through the view's
                                // message queue, where views may be changed.
                                holder.item_size.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (holder.item_size.getTag() != null && holder.item_size.getTag().equals(bean.resolution)) {
                                            // A failed row that was selected passes its selection
                                            // to the next row, if there is one, drops its
                                            // highlight and tells the listener, as a zero size does.
                                            if (bean.checked) {
                                                bean.checked=false;
                                                holder.item_checked.setChecked(bean.checked);
                                                // Only the next bean's checked flag is set, after a
                                                // bounds check; its row shows the change on its next
                                                // bind.
                                                if(mDatas.size() >position +1) {
                                                    mDatas.get(position+1).checked = true;
                                                }
                                                holder.item_content_ll.setBackgroundResource(R.drawable.bg_down_default);
                                                holder.item_size.setTextColor(mContext.getResources().getColor(com.syrenor.videoplayer.R.color.transparent_black_38));
                                                holder.item_resolution.setTextColor(mContext.getResources().getColor(com.syrenor.videoplayer.R.color.transparent_black_87));
                                                holder.item_format.setTextColor(mContext.getResources().getColor(com.syrenor.videoplayer.R.color.transparent_black_38));
                                                if (mCheckListener != null) {
                                                    mCheckListener.itemChecked(bean, holder.item_checked.isChecked(), position);
                                                }
                                            }
                                            // Leaving size at 2 while videosize is below 1 sends
                                            // every later bind of this bean to the error branch.
                                            bean.size=2;
                                            holder.item_size.setText(com.syrenor.videoplayer.R.string.res_error);
                                            holder.item_image.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onHttpComplete(final long responseSize) {
                        try {
                            holder.item_size.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (holder.item_size.getTag() != null && holder.item_size.getTag().equals(bean.resolution)) {
                                        // A reported length below 1 gets the same handling as
                                        // url_error.
                                        if (responseSize < 1) {
                                            if (bean.checked) {
                                                bean.checked=false;
                                                holder.item_checked.setChecked(bean.checked);
                                                if(mDatas.size() >position +1) {
                                                    mDatas.get(position+1).checked = true;
                                                }
                                                holder.item_content_ll.setBackgroundResource(R.drawable.bg_down_default);
                                                holder.item_size.setTextColor(mContext.getResources().getColor(com.syrenor.videoplayer.R.color.transparent_black_38));
                                                holder.item_resolution.setTextColor(mContext.getResources().getColor(com.syrenor.videoplayer.R.color.transparent_black_87));
                                                holder.item_format.setTextColor(mContext.getResources().getColor(com.syrenor.videoplayer.R.color.transparent_black_38));

                                                // The listener is told about the deselection, as on
                                                // the url_error path.
                                                if (mCheckListener != null) {
                                                    mCheckListener.itemChecked(bean, holder.item_checked.isChecked(), position);
                                                }
                                            }
                                            bean.size=2;
                                            holder.item_size.setText(com.syrenor.videoplayer.R.string.res_error);
                                            holder.item_image.setVisibility(View.GONE);
                                        }else {
                                            // The list entry at position and the captured bean are
                                            // normally one object; they differ only if addData
                                            // replaced the list since this bind, and the bounds
                                            // check covers a shorter list.
                                            if (mDatas.size() > position) {
                                                mDatas.get(position).videosize = responseSize;
                                                bean.videosize=responseSize;
                                            }

                                            // With an audio URL, the total is shown only once
                                            // audio is settled; for example, video 10,000,000 plus
                                            // mAudioSize 1,500,000 gives size 11,500,000. While
                                            // audio is pending, only videosize is stored and the
                                            // text stays empty until a later bind takes the
                                            // videosize branch.
                                            if (!TextUtils.isEmpty(bean.downloadaudiourl)) {
                                            if (isHasLoadAudioSize || mAudioSize!=0) {
                                                if (mDatas.size() > position) {
                                                    bean.size = responseSize + mAudioSize;
                                                    holder.item_size.setText(FormatUtils.getSimpleSizeText(bean.size));
                                                    mDatas.get(position).videosize = responseSize;
                                                    holder.item_image.setVisibility(View.GONE);
                                                }
                                        }
                                        } else {
                                                // Without an audio URL, the video length alone
                                                // becomes the size and is also written to the list
                                                // entry.
                                                if (mDatas.size() > position) {
                                                    bean.size = responseSize ;
                                                    holder.item_size.setText(FormatUtils.getSimpleSizeText(bean.size));
                                                    mDatas.get(position).size = bean.size;
                                                    holder.item_image.setVisibility(View.GONE);
                                                }

                                            }

                                        }
                                    }

                                }
                            });
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    // A redirect keeps the resolution tag, so the size of the new URL still reaches
                    // this row.
                    @Override
                    public void onHttpRedirect(String downloadurl) {
                        bean.downloadurl=downloadurl;
                    }
                }).send();

            }else if(bean.videosize!=0){

                if (!TextUtils.isEmpty(bean.downloadaudiourl)) {
                    bean.size= bean.videosize+mAudioSize;
                }else{
                    bean.size=bean.videosize;
                }
                holder.item_size.setText(FormatUtils.getSimpleSizeText(bean.size));
                holder.item_image.setVisibility(View.GONE);
            }else{
                try{
                    holder.item_size.setText(FormatUtils.getSimpleSizeText(bean.size));
                    holder.item_image.setVisibility(View.GONE);
                }catch (Exception e){

                }

            }
        }


        if(!TextUtils.isEmpty(bean.format)){
            holder.item_format.setText(bean.format.toUpperCase());
        }

        // Set from the bean on every bind, so a recycled check box never keeps another row's
        // state.
        holder.item_checked.setChecked(bean.checked);

        holder.item_content_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows whose size text equals the error string refuse selection and show a toast
                // instead; the check reads the displayed text, not bean.size.
                if(!TextUtils.isEmpty(holder.item_size.getText()) && mContext.getResources().getString(com.syrenor.videoplayer.R.string.res_error).equals(holder.item_size.getText())) {
                        ToastUtil.show(mContext, com.syrenor.videoplayer.R.string.res_nodownload);
                    return;
                }
                // Each click flips only this bean; nothing here clears other rows, in either
                // selection mode.
                bean.checked =!bean.checked;
                holder.item_checked.setChecked(bean.checked);
                if (!bean.checked) {
                    holder.item_content_ll.setBackgroundResource(R.drawable.bg_down_default);
                    holder.item_size.setTextColor(mContext.getResources().getColor(com.syrenor.videoplayer.R.color.transparent_black_38));
                    holder.item_resolution.setTextColor(mContext.getResources().getColor(com.syrenor.videoplayer.R.color.transparent_black_87));
                    holder.item_format.setTextColor(mContext.getResources().getColor(com.syrenor.videoplayer.R.color.transparent_black_38));
                }else{
                    holder.item_content_ll.setBackgroundResource(R.drawable.bg_down_select);
                    holder.item_size.setTextColor(mContext.getResources().getColor(com.syrenor.videoplayer.R.color.md_purple_A700));
                    holder.item_resolution.setTextColor(mContext.getResources().getColor(com.syrenor.videoplayer.R.color.md_purple_A700));
                    holder.item_format.setTextColor(mContext.getResources().getColor(com.syrenor.videoplayer.R.color.md_purple_A700));
                }

                if(mCheckListener!=null){
                    mCheckListener.itemChecked(bean,holder.item_checked.isChecked(),position);
                }


            }
        });


        // Styles the row from bean.checked after the size logic, so checked rows are highlighted
        // and unchecked ones reset, whether the view is new or recycled.
        if (bean.checked) {
            holder.item_content_ll.setBackgroundResource(R.drawable.bg_down_select);
            holder.item_size.setTextColor(mContext.getResources().getColor(com.syrenor.videoplayer.R.color.md_purple_A700));
            holder.item_resolution.setTextColor(mContext.getResources().getColor(com.syrenor.videoplayer.R.color.md_purple_A700));
            holder.item_format.setTextColor(mContext.getResources().getColor(com.syrenor.videoplayer.R.color.md_purple_A700));
        }else{
            holder.item_content_ll.setBackgroundResource(R.drawable.bg_down_default);
            holder.item_size.setTextColor(mContext.getResources().getColor(com.syrenor.videoplayer.R.color.transparent_black_38));
            holder.item_resolution.setTextColor(mContext.getResources().getColor(com.syrenor.videoplayer.R.color.transparent_black_87));
            holder.item_format.setTextColor(mContext.getResources().getColor(com.syrenor.videoplayer.R.color.transparent_black_38));
        }
    }

    @Override
    public int getItemCount() {
        return mDatas==null ?0 : mDatas.size();
    }


    /**
     * The class is non-static, so it can use the adapter's mContext for Glide.
     */
    public  class ViewHolder extends RecyclerView.ViewHolder {

        TextView item_size;
        TextView item_format;
        private CheckBox item_checked;
        private TextView item_resolution;
        private RelativeLayout item_content_ll;
        private ImageView item_image;


        public ViewHolder(View itemView) {
            super(itemView);
            this.item_resolution = itemView.findViewById(com.download.ytb.start.R.id.item_resolution);
            this.item_checked =  itemView.findViewById(com.download.ytb.start.R.id.item_checked);
            this.item_size =  itemView.findViewById(com.download.ytb.start.R.id.item_size);
            this.item_format = itemView.findViewById(com.download.ytb.start.R.id.item_format);
            this.item_content_ll = itemView.findViewById(com.download.ytb.start.R.id.item_layout);
            this.item_image = itemView.findViewById(com.download.ytb.start.R.id.item_image);

            // item_image gets the down_item_size drawable through Glide, with the decoded resource
            // cached on disk; it shows while a size is unknown, and each branch that sets a size
            // or the error text hides it.
            RequestOptions options= new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);

            Glide.with(mContext).load(R.drawable.down_item_size).apply(options).into(item_image);
        }
    }
}
