/*
 * getView fills each row from the FileInfo at that position of mFileData.fileInfos, using a
 * round-backed folder icon from getLayerDrawable for directories and a generic file icon plus size
 * for files. onDestroy drops the data, list and context, after which getCount reports 0.
 */
package com.syrenor.spn.utils.file;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import browser.privatebrowser.webbrowser.videodownloader.R;

/**
 * The rows of the folder picker: the entries of a FileData listing, folders with a folder icon on
 * a round background, files with their size.
 */
public class FileListAdapter extends BaseAdapter {
    private Context mContext;
    private FileData mFileData;
    private final int mMode;
    private ListView mListView;
    private String mCurrentPath;

    public FileListAdapter(Context context, FileData fileData, int mode) {
        mContext = context;
        mFileData = fileData;
        mMode = mode;
    }

    /**
     * The icon drawn over a round background of the colour.
     */
    public Drawable getLayerDrawable(int color, Drawable icon) {
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(color);
        // Layer 0, the oval, is drawn first, so the icon of layer 1 sits on top.
        LayerDrawable layer = new LayerDrawable(new Drawable[]{background, icon});
        // The icon is inset 8 dp on each side inside the oval, converted to pixels by screen
        // density, e.g. density 2 gives 16 px.
        int inset = (int) (8 * mContext.getResources().getDisplayMetrics().density);
        layer.setLayerInset(1, inset, inset, inset, inset);
        return layer;
    }

    public void setListView(ListView listView) {
        mListView = listView;
    }

    public void setCurrenPath(String path) {
        mCurrentPath = path;
    }

    public void onDestroy() {
        mListView = null;
        mFileData = null;
        mContext = null;
    }

    @Override
    public int getCount() {
        // A null mFileData counts as empty, which keeps the list showing nothing after onDestroy.
        return mFileData == null ? 0 : mFileData.fileInfos.size();
    }

    @Override
    public FileInfo getItem(int position) {
        return mFileData.fileInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, so every field below is set on each bind to clear what the row
        // showed before.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.file_list_item, null);
        }
        FileInfo info = getItem(position);
        ImageView icon = convertView.findViewById(R.id.file_item_icon);
        TextView name = convertView.findViewById(R.id.file_item_name);
        TextView detail = convertView.findViewById(R.id.file_item_detail);
        name.setText(info.name);
        if (info.directory()) {
            icon.setImageDrawable(getLayerDrawable(mContext.getResources().getColor(R.color.setting_ee),
                    mContext.getResources().getDrawable(R.drawable.file_list_folder)));
            // The parent-directory entry gets an empty detail so no date is shown for it, and the
            // text of a recycled row is still overwritten.
            detail.setText(info.isParentDir ? "" : info.date());
        } else {
            icon.setImageResource(R.drawable.file_type_unknow);
            detail.setText(info.size(mContext));
        }
        return convertView;
    }
}
