/*
 * Feeds the folder picker's ListView with flattened WrapTreeNode rows. Each row is indented by its
 * level, and a check mark is drawn on the row whose folder random id equals the id given to
 * setCheckId, with 0 meaning the root row. Clicks are caught on each row's container and forwarded
 * to the ListView's OnItemClickListener, so the activity's listener receives them with the row
 * position as both position and id.
 */
package com.syrenor.spn.bookmark;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.syrenor.base.util.DensityUtil;
import com.syrenor.dao.gen.BookmarkModel;

import java.util.ArrayList;

public class BookmarksFolderAdapter extends BaseAdapter {
    private Context mCxt;

    private long defaultCheckedId = 0;

    /**
     * Position of the checked row, updated whenever that row is drawn.
     */
    private int checkedPosition = 0;

    /**
     * Id string that marks the root row, which has no BookmarkModel.
     */
    private String rootId = "0";
    
    private ArrayList<WrapTreeNode> datas = new ArrayList<>();

    public BookmarksFolderAdapter(Context context) {
        this.mCxt = context;
    }

    public void setCheckId(long id) {
        this.defaultCheckedId = id;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show up
     * here; a null argument clears the current list instead.
     */
    public void setDatas(ArrayList<WrapTreeNode> datas) {
        if (datas == null) {
            this.datas.clear();
        } else {
            this.datas = datas;
        }
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public WrapTreeNode getItem(int position) {
        // Null or empty data gives null; an index beyond the list still throws from ArrayList.get.
        if (datas == null || datas.size() <= 0)
            return null;
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views without a ViewHolder tag are inflated fresh; all others reuse their holder.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(mCxt).inflate(R.layout.bookmark_folder_item, null);
            holder = new ViewHolder();
            holder.rootView = convertView.findViewById(com.download.ytb.start.R.id.root_folder_item);
            holder.itemContainer = convertView.findViewById(com.download.ytb.start.R.id.item_container);
            holder.imageContent = (FrameLayout) convertView.findViewById(com.download.ytb.start.R.id.imageContent);
            holder.folder_item_image = (ImageView) convertView.findViewById(com.download.ytb.start.R.id.folder_item_image);
            holder.folderTitle = (TextView) convertView.findViewById(com.download.ytb.start.R.id.folder_item_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        WrapTreeNode treeNode = getItem(position);
        if (treeNode == null) return null;
        int level = treeNode.getLevel();
        BookmarkModel node = treeNode.getInfo();
        // The root row is the node that has no BookmarkModel and whose id is "0".
        boolean isRootNode = node == null && treeNode.getId().equals(rootId);
        if (node == null && !isRootNode) {
            return null;
        }
        if (isRootNode) {
            // The root is checked when the check id is 0; the checked background then replaces the
            // folder icon.
            if (defaultCheckedId == 0) {
                holder.imageContent.setBackgroundResource(R.drawable.abc_edit_list_checked_d);
                holder.folder_item_image.setVisibility(View.GONE);
                checkedPosition = position;
            } else {
                holder.imageContent.setBackgroundResource(R.drawable.history_circle_background);
                holder.folder_item_image.setVisibility(View.VISIBLE);
            }
        } else {
            if (node.getRandomId() == defaultCheckedId) {
                holder.imageContent.setBackgroundResource(R.drawable.abc_edit_list_checked_d);
                holder.folder_item_image.setVisibility(View.GONE);
                checkedPosition = position;
            } else {
                holder.imageContent.setBackgroundResource(R.drawable.history_circle_background);
                holder.folder_item_image.setVisibility(View.VISIBLE);
            }
        }

        setLeftMargin(holder.itemContainer, level);

        holder.rootView.setClickable(true);
        if (isRootNode) {
            holder.folderTitle.setText(treeNode.getName());
        } else {
            String title = node.getTitle();
            holder.folderTitle.setText(TextUtils.isEmpty(title) ? "" : title);
        }
        // A fresh listener is created on each bind with this position, so a recycled view reports
        // the row it currently shows.
        holder.itemContainer.setOnClickListener(new OnItemViewClickListener((AdapterView) parent, holder.itemContainer, position, position));
        return convertView;
    }

    private static class ViewHolder {
        private View rootView;
        private View itemContainer;
        private FrameLayout imageContent;
        private ImageView folder_item_image;
        private TextView folderTitle;
    }

    private class OnItemViewClickListener implements View.OnClickListener {

        private int mPosition;
        private AdapterView mAdapterView;
        private View mView;
        private int mId;

        public OnItemViewClickListener(AdapterView target, View view, int pos, int id) {
            mPosition = pos;
            mAdapterView = target;
            mView = view;
            mId = id;
        }

        @Override
        public void onClick(View v) {
            AdapterView.OnItemClickListener listener = mAdapterView.getOnItemClickListener();
            if (listener != null) {
                listener.onItemClick(mAdapterView, mView, mPosition, mId);
            }
        }
    }

    /**
     * Sets the left margin to 16dp plus level times fav_folder_space, so level 2 gives 16dp plus
     * twice that dimension; negative levels leave the view untouched. The cast requires
     * LinearLayout.LayoutParams; when the view has no params, full-size ones are created.
     */
    private void setLeftMargin(View v, int leftMarin) {
        if (leftMarin < 0) return;

        LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
        if (mLayoutParams == null)
            mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
        int marginleft = mCxt.getResources().getDimensionPixelSize(R.dimen.fav_folder_space);
        mLayoutParams.setMargins(DensityUtil.dip2px(mCxt, 16.0f) + leftMarin * marginleft, mLayoutParams.topMargin, mLayoutParams.rightMargin, mLayoutParams.bottomMargin);
        v.setLayoutParams(mLayoutParams);
    }

}
