/*
 * A PopupWindow that lists text items, each with an optional left icon, at a given screen point.
 * Clicking an item passes its action code and mTag to a listener and closes the popup. Items come
 * from addPopItem, which refreshes the adapter. The height is computed from the item count instead
 * of measured, and showPopupWindow uses it to keep the popup above a bottom bar, and flips the
 * popup to the left of x near the right edge. A static field holds the instance being shown and is
 * cleared on dismiss.
 */
package com.syrenor.spn.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.syrenor.base.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class CustomPopupDialog extends PopupWindow implements View.OnClickListener {

    /**
     * One slot for all instances, set after each showPopupWindow and cleared in dismiss.
     */
    private static CustomPopupDialog sCurrentShowDialog;

    private Context mContext;
    private LayoutInflater mInflater;

    private OnPopItemSelectListener mItemSelectListener;

    /**
     * Space kept free at the bottom when the device has no hardware menu key; it starts at
     * bottom_menu_bar_height and is replaced by setMarginBottom.
     */
    private int HEIGHT_MENUBAR;

    private int mScreenWidth;//屏幕宽度
    private int mScreenHeight;//屏幕高度
    private int mPopItemHeight;//每个pop菜单的高度
    private int mPopItemWidth;//pop菜单的宽度
    private int mPaddingTop = 0;//弹出的菜单上方的padding
    private int mPaddingBottom = 0;//弹出的菜单下方的padding
    /**
     * Stays 0, so the left clamp in showPopupWindow is skipped and the flip test reduces to x +
     * width > screen width.
     */
    private int mPaddingHorizontal = 0;
    private ListView mListView;

    private Object mTag;

    private List<PopItem> mPopItems = new ArrayList<PopItem>();

    public CustomPopupDialog(Context context) {
        // The width defaults to the custom_pop_menu_width dimension, truncated to whole pixels.
        this(context, (int) context.getResources().getDimension(R.dimen.custom_pop_menu_width));
    }

    public CustomPopupDialog(Context context, int popItemWidth) {
        super(context);
        if (context == null) {
            return;
        }

        mContext = context;

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rootView = mInflater.inflate(R.layout.popup_window, null);

        setContentView(rootView);

        // A background drawable is set so the PopupWindow handles outside touches and the back key
        // itself.
        setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(com.syrenor.videoplayer.R.color.transparent)));

        mPopItemWidth = popItemWidth;
        mScreenWidth = DensityUtil.getScreenWidth(context);
        mScreenHeight = DensityUtil.getScreenHeight(context);

        setWidth(mPopItemWidth);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopItemHeight = (int) context.getResources().getDimension(R.dimen.pop_item_height);
        mPaddingTop = DensityUtil.dip2px(context, 7);
        mPaddingBottom = DensityUtil.dip2px(context, 11);
        HEIGHT_MENUBAR = mContext.getResources().getDimensionPixelSize(R.dimen.bottom_menu_bar_height);
        mPaddingHorizontal = 0;

        mListView = (ListView) rootView.findViewById(com.download.ytb.start.R.id.list_content);
        mListView.setDividerHeight(0);
        mListView.setAdapter(mPopAdapter);

        setTouchable(true);
        setOutsideTouchable(true);
        setFocusable(true);

        setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A touch outside the window closes it and is consumed; any other touch goes on to
                // the content.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    return true;
                }

                return false;
            }
        });
    }

    private BaseAdapter mPopAdapter = new BaseAdapter() {
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final PopItem item = mPopItems.get(position);
            View view = convertView;
            if (view == null) {
                view = mInflater.inflate(R.layout.pop_item, null);
            }
            // The first row gets the top ripple and the last row the bottom ripple; with a single
            // item, only the first-row background is applied.
            if (position == 0) {
                view.setBackgroundResource(R.drawable.menu_login_view_ripple);
            } else if (position == (mPopItems.size() - 1)) {
                view.setBackgroundResource(R.drawable.menu_item_bg_ripple_4dpbottom);
            }
            TextView textView = (TextView) view.findViewById(com.common.unit.R.id.text);

            textView.setText(item.resId);
            // A zero icon id means no icon.
            if (item.imgResId!=0) {
                textView.setCompoundDrawablesWithIntrinsicBounds(item.imgResId,0,0,0);
            }
            // The tag carries the PopItem, so onClick can read its action code.
            view.setTag(item);
            view.setOnClickListener(CustomPopupDialog.this);
            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return mPopItems.get(position);
        }

        @Override
        public int getCount() {
            return mPopItems.size();
        }
    };

    @Override
    public void dismiss() {
        try {
            super.dismiss();
            // Focus is removed after dismissing; showPopupWindow sets it back before each show.
            setFocusable(false);
        } catch (Exception e) {
        }
        // Cleared even if super.dismiss threw.
        sCurrentShowDialog = null;
    }

    public void addPopItem(int resId, int actionCode) {
        PopItem item = new PopItem();
        item.resId = resId;
        item.actionCode = actionCode;
        mPopItems.add(item);
        mPopAdapter.notifyDataSetChanged();
    }

    public void addPopItem(int resId, int actionCode,int resTopIconId) {
        PopItem item = new PopItem();
        item.resId = resId;
        item.actionCode = actionCode;
        item.imgResId = resTopIconId;
        mPopItems.add(item);
        mPopAdapter.notifyDataSetChanged();
    }

    public void showPopupWindow(int x, int y) {
        if (((Activity) mContext).isFinishing()) {
            return;
        }
        // Showing again first dismisses, which also clears sCurrentShowDialog.
        if (isShowing()) {
            dismiss();
        }

        int screenHeight = mScreenHeight;
        if (!ViewConfiguration.get(mContext).hasPermanentMenuKey()) {
            screenHeight -= HEIGHT_MENUBAR;
        }

        // E.g. a 1920 px screen minus a 144 px bar gives 1776; with getHeight at 414 and y at
        // 1500, 1914 exceeds 1776, so y moves up to 1362.
        if (y + getHeight() > screenHeight) {
            y = screenHeight - getHeight();
        }

        setFocusable(true);
        try {
            if(mPaddingHorizontal != 0
                    && x < mPaddingHorizontal) {
                x = mPaddingHorizontal;
            }

            // E.g. on a 1080 px screen with a 480 px width, x = 700 gives 1180 > 1080, so the
            // popup opens with its left edge at 220 and ends at the tap point.
            if(x + mPopItemWidth + mPaddingHorizontal > mScreenWidth){
                setAnimationStyle(R.style.popwindow_anim_style_right);
                showAtLocation(((Activity) mContext).getWindow().getDecorView(),
                        Gravity.TOP | Gravity.LEFT, x - mPopItemWidth - mPaddingHorizontal,
                        y);
                setFocusable(true);
            }else{
                setAnimationStyle(R.style.popwindow_anim_style_left);
                showAtLocation(((Activity) mContext).getWindow().getDecorView(),
                        Gravity.TOP | Gravity.LEFT, x, y);
                setFocusable(true);
            }

        } catch (Exception e) {

        }

        sCurrentShowDialog = this;
        getContentView().setVisibility(View.VISIBLE);
    }

    public void setMarginBottom(int marginBottom) {
        HEIGHT_MENUBAR = marginBottom;
    }

    public void showPopupWindowAtLocation(int x, int y) {
        // Sets HEIGHT_MENUBAR to 0 for good, so later showPopupWindow calls on this instance also
        // keep no space at the bottom.
        setMarginBottom(0);
        showPopupWindow(x, y);
    }

    public void setOnItemSelectListener(OnPopItemSelectListener itemSelectListener) {
        mItemSelectListener = itemSelectListener;
    }

    @Override
    public void onClick(View v) {
        // The dismiss is posted 50 ms later while the listener is called right away, so the
        // listener runs while the popup is still showing.
        getContentView().postDelayed(new Runnable() {
            @Override
            public void run() {
                CustomPopupDialog.this.dismiss();
            }
        }, 50);
        PopItem actionItem = (PopItem) v.getTag();
        if (mItemSelectListener != null) {
            mItemSelectListener.onPopItemSelected(actionItem.actionCode, mTag);
        }
    }

    public static final class PopItem {
        int resId;
        int actionCode;
        int imgResId=0;
    }

    @Override
    public int getHeight() {
        // Replaces the WRAP_CONTENT value given to setHeight with a real number, e.g. 3 items at
        // 120 px plus paddings of 21 and 33 give 414.
        return mPopItems.size() * mPopItemHeight + mPaddingTop + mPaddingBottom;
    }

}
