/*
 * Shows a list of strings as tappable rows in a borderless dialog pinned to the top right,
 * highlighting the row at selectIndex. setDataList can be called before or after the view exists,
 * and setData builds one inflated row per string under the content container. Tapping a different
 * row reports its index through SelectItem. Any row tap, or a press on the backdrop that no row
 * takes, dismisses the dialog. show adds the fragment once under a tag built from the instance,
 * and TopMatchScrollView is a ScrollView that only logs its measure, size and screen position.
 */
package com.syrenor.videoplayer.exo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syrenor.videoplayer.R;
import com.common.unit.ALog;
import com.common.unit.Tools;

import java.util.ArrayList;
import java.util.List;

public class LandscapeVideoListFragment extends DialogFragment {
    public static String tag = LandscapeVideoListFragment.class.getName();
    private ViewGroup rootView;
    private View rootViewTrue;
    /**
     * Row labels; the caller's list is stored directly, not copied, so later changes to it show up
     * the next time setData runs.
     */
    private List<String> dataList;
    /**
     * Index of the highlighted row; a click on it dismisses without a callback, and a value
     * outside the list highlights no row.
     */
    private int selectIndex;
    /**
     * May be null, in which case a row click only dismisses.
     */
    private SelectItem mSelectItem;
    /**
     * Optional drawable ids read by row index in setData; while null, setData loads no row image.
     */
    private List<Integer> resList;

    public LandscapeVideoListFragment() {
        dataList = new ArrayList<>();
    }


    private int dp_24;
    private int dp_32;
    private int dp_16;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME removes the title and frame, so the layout and the custom theme alone
        // decide how the dialog looks.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog_b);
    }


    @Override
    public void onStart() {
        super.onStart();
        Window dialogWindow = getDialog().getWindow();
        // 设置位置
        dialogWindow.setGravity(Gravity.RIGHT | Gravity.TOP);
        dialogWindow.setWindowAnimations(R.style.AnimaDialogRightAdd);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));// 设置window背景
        DisplayMetrics d = new DisplayMetrics();// 获取屏幕尺寸
        WindowManager windowffff = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);// 手机窗口管理器
        windowffff.getDefaultDisplay().getMetrics(d);// 获取屏幕尺寸
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = d.widthPixels;
        // Height is the screen height plus whatever Tools.dip2px returns for 48.
        p.height = d.heightPixels + Tools.dip2px(getContext(), 48);
        // This later width assignment replaces the screen width set above, so if dip2px gave 288
        // for 144 the window would be 576 px wide.
        p.width = Tools.dip2px(getContext(), 144) * 2;
        dialogWindow.setAttributes(p);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The dialog has no title: STYLE_NO_FRAME requests that in setupDialog, before the content is
        // set (requestFeature here, after it, throws).
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // onStart runs after this, so its explicit width and height replace this full-screen
        // layout.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Not attached here, because the DialogFragment places the returned view in its dialog
        // itself.
        return inflater.inflate(R.layout.video_player_speed_choose_layout_new, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootViewTrue = view;
        // This fires only for presses that reach the root itself, outside any clickable row;
        // returning true on ACTION_DOWN claims the gesture.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                if (ev.getAction() == ev.ACTION_DOWN) {
                    dismissAllowingStateLoss();
                    return true;
                }
                return false;
            }
        });
        // setData writes into this container, so it must be set before setData runs; setDataList
        // checks it for null first.
        rootView = view.findViewById(R.id.content);
        rootView.setPadding(0, Tools.dip2px(rootView.getContext(), 46), 0, Tools.dip2px(rootView.getContext(), 46));
        dp_24 = Tools.dip2px(rootView.getContext(), 24);
        dp_32 = Tools.dip2px(rootView.getContext(), 32);
        dp_16 = Tools.dip2px(rootView.getContext(), 16);

        setData();
    }

    private void setData() {
        // A null or empty list leaves whatever rows are already shown untouched.
        if (dataList != null && dataList.size() > 0) {
            rootView.removeAllViews();
            // Inflating with the container as root appends each row, so after removeAllViews child
            // i is the row for dataList element i.
            for (String ignored : dataList) {
                View.inflate(rootView.getContext(), R.layout.dialog_video_details_list_item, rootView);
            }
            int i = 0;
            for (String text : dataList) {
                FrameLayout item = (FrameLayout) rootView.getChildAt(i);
                // The click listener unboxes this Integer to learn which row was tapped.
                item.setTag(i);
                item.setOnClickListener(mOnClickListener);
                TextView subtitle = item.findViewById(R.id.subtitle);
                FrameLayout.LayoutParams frameLayout = (FrameLayout.LayoutParams) subtitle.getLayoutParams();
                // Changing the existing params object needs no requestLayout here, because the
                // rows have not been laid out yet.
                frameLayout.leftMargin = (int) Tools.dip2px(rootView.getContext(), 56);

                // Selected row: purple text on a white rounded background; the other rows hide
                // their image view.
                if (selectIndex == i) {//选中状态
                    subtitle.setTextColor(0xffAA00FF);
                    item.setBackground(Tools.getCornerDrawable(0xffffffff, 0));
                } else {
                    subtitle.setTextColor(0xffffffff);
                    item.findViewById(R.id.image).setVisibility(View.GONE);
                    item.setBackground(null);
                }

                subtitle.setText(text);
                // If resList is shorter than dataList, get throws; the exception is caught and
                // that row simply gets no image.
                try {
                    if (resList != null) {
                        ImageView subtitle2 = item.findViewById(R.id.image);
                        subtitle2.setVisibility(View.VISIBLE);
                        subtitle2.setBackgroundResource(resList.get(i));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                i++;
            }
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                if (mSelectItem != null) {
                    int tag = (int) v.getTag();
                    //防止当前选中项再次回调
                    if (selectIndex != tag) mSelectItem.select(tag);
                }
                // Dismisses on every click, whether or not a callback is set or the index changed.
                dismissAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Rows are rebuilt only when the view exists and the new size differs from the child count:
     * with three rows shown, a new three-item list or a new selectIndex alone is not redrawn.
     */
    public void setDataList(List<String> dataList, int selectIndex) {
        this.selectIndex = selectIndex;
        this.dataList = dataList;
        if (rootView != null && dataList != null && rootView.getChildCount() != dataList.size()) {
            setData();
        }
    }

    /**
     * Only the views are removed; dataList is kept, so a recreated view fills the rows again.
     */
    public void clearData() {
        if (rootView != null) {
            rootView.removeAllViews();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void show(FragmentManager manager, String none) {
        try {
            String tag = "" + this;
            if (!isAdded() && manager.findFragmentByTag(tag) == null) {
                //注意 Fragment 一旦执行了 commit 生命周期就会执行onCreate，所以上面判断已经有这个Fragment就不必要执行下面代码了
                FragmentTransaction transaction = manager.beginTransaction(); //开启事务
                transaction.add(this, tag);//添加一统一个fragment
                // Unlike commit, this does not throw if the activity state is already saved, but
                // the transaction may then be lost on restore.
                transaction.commitAllowingStateLoss(); //提交这个事务。虽然这个方法异步操作，但最终还是会执行
                int[] xy = new int[2];
                rootViewTrue.getLocationOnScreen(xy);
                ALog.i("LandscapeVideoListFragment-onLayout-xy[1]->" + xy[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    public void setSelectItem(SelectItem mSelectItem) {
        this.mSelectItem = mSelectItem;
    }

    /**
     * Receives the index of the tapped row, which is its position in dataList.
     */
    public interface SelectItem {
        void select(int tag);
    }

    /**
     * Measures and lays out exactly like ScrollView; the overrides add logging only.
     */
    public static class TopMatchScrollView extends ScrollView {
        public TopMatchScrollView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // 1073741824 is MeasureSpec.EXACTLY (1 << 30) and 0 is UNSPECIFIED; any other mode is
            // logged as AT_MOST.
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            ALog.i("LandscapeVideoListFragment-onSizeChanged-" + "widthMode->" + widthMode + "-widthSize->" + widthSize + "-widthSize->" +
                    (widthMode == 0 ? "UNSPECIFIED" : widthMode == 1073741824 ? "EXACTLY" : "AT_MOST"));
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            ALog.i("LandscapeVideoListFragment-onSizeChanged-" + "w->" + w + "-h->" + h + "-144dp->" + Tools.dip2px(getContext(), 144));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            int[] xy = new int[2];
            // Screen coordinates include the window offset, unlike t, which is relative to the
            // parent.
            getLocationOnScreen(xy);
            ALog.i("LandscapeVideoListFragment-onLayout-" + "t->" + t + "-xy[1]->" + xy[1]);
        }
    }
}
