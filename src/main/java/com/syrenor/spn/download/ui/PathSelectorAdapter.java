/*
 * Shows a list of path strings as a BaseAdapter, one row per string, reusing row views through a
 * ViewHolder kept in the view tag. Every row except the last shows an arrow view and one text
 * colour; the last row uses another colour and fixed side margins, and hides the arrow.
 */
package com.syrenor.spn.download.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.syrenor.base.util.DensityUtil;

import java.util.List;

public class PathSelectorAdapter extends BaseAdapter {
    class ViewHolder{
        TextView name;
        View arror;
    }


    private List<String> paths;
    private Context mActivity;

    public PathSelectorAdapter(Context context ,List<String> paths){
        this.mActivity=context;
        this.paths=paths;
    }

    @Override
    public int getCount() {
        // A null list reads as empty; getItem likewise returns "" instead of indexing.
        return paths==null ?0 :paths.size();
    }

    @Override
    public String getItem(int position) {
        return paths==null ? "" :paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        // A new row is inflated and its views looked up only once; recycled rows get them back
        // from the tag.
        if(convertView==null){
            holder=new ViewHolder();
            convertView= View.inflate(mActivity, R.layout.download_move_path_item,null);
            holder.name=convertView.findViewById(com.download.ytb.start.R.id.file_name);
            holder.arror=convertView.findViewById(com.download.ytb.start.R.id.move_path_arrow);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder) convertView.getTag();
        }

        // With three paths, position 2 is drawn as the last entry, and positions 0 and 1 show
        // arrows.
        if (position == getCount() - 1) {
            // dip2px turns 16 dp into pixels for both side margins; the width wraps the text and
            // the height fills the row.
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            lp.rightMargin= DensityUtil.dip2px(mActivity,16);
            lp.leftMargin=DensityUtil.dip2px(mActivity,16);
            holder.name.setTextColor(mActivity.getResources().getColor(R.color.tips_text_color));
            holder.name.setLayoutParams(lp);
            holder.arror.setVisibility(View.GONE);
        } else {
            holder.name.setTextColor(mActivity.getResources().getColor(R.color.setting_text_color_ff));
            holder.arror.setVisibility(View.VISIBLE);
        }

        holder.arror.setBackgroundResource(R.drawable.abc_common_crumb_arrow_d);

        String path=getItem(position);
        holder.name.setText(path);
        return convertView;
    }
}
