/*
 * Shows a frameless dialog pinned to the bottom of the screen, with one row for each string in
 * dataList. Rows are inflated into rootView on onViewCreated, and again from setDataList when the
 * row count changes, so child index, tag and list position always match. The row at selectIndex is
 * highlighted. When resList is set, each row also shows the drawable at its own position. Tapping
 * a row passes its index to the SelectItem callback only if it differs from selectIndex, then
 * dismisses the dialog.
 */
package com.download.ytb.details;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syrenor.videoplayer.R;
import com.common.unit.Tools;

import java.util.ArrayList;
import java.util.List;

public class VideoListFragment extends DialogFragment {
    private ViewGroup rootView;
    private SelectItem mSelectItem;
    private List<Integer> resList;
    /**
     * Position of the highlighted row; a tap on this same position does not call select.
     */
    private int selectIndex;
    private int dp_24;
    private int dp_32;
    private int dp_16;

    public VideoListFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME drops the default dialog frame, so the window takes its look from the
        // CustomDialog theme.
        setStyle(STYLE_NO_FRAME, R.style.CustomDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() has a window here because onStart runs after the dialog is created.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimaDialogAdd);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics outMetrics = new DisplayMetrics();
        (((WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE)))
                .getDefaultDisplay().getMetrics(outMetrics);
        // Width becomes the full width of the default display. Height ends as WRAP_CONTENT,
        // because that value replaces the screen height assigned just before it.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = outMetrics.widthPixels;
        params.height = outMetrics.heightPixels;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(browser.privatebrowser.webbrowser.videodownloader.R.layout.dialog_video_details_list,
                container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All rows are added directly to rootView, so its child index doubles as the data index.
        rootView = view.findViewById(com.download.ytb.start.R.id.rootView);
        dp_24 = Tools.dip2px(rootView.getContext(), 24);
        dp_32 = Tools.dip2px(rootView.getContext(), 32);
        dp_16 = Tools.dip2px(rootView.getContext(), 16);
        setData();
    }

    /**
     * Starts empty, so setData draws nothing until setDataList supplies items.
     */
    private List<String> dataList = new ArrayList<>();

    private void setData() {
        if (dataList != null && dataList.size() > 0)
        {
            // Clearing first makes the new children start at index 0, lining up with dataList
            // positions.
            rootView.removeAllViews();
            for (String item : dataList)
            {
                // Passing rootView as root attaches each inflated item to it. The cast on the next
                // pass relies on the item layout's root being a FrameLayout.
                View.inflate(rootView.getContext(), com.common.unit.R.layout.dialog_video_details_list_item, rootView);
            }

            int action = 0;
            for (String item : dataList)
            {
                // action is the running position. For example, the third string gets child 2 and
                // tag 2.
                FrameLayout itemView = (FrameLayout) rootView.getChildAt(action);

                // onClick reads this tag back as the row index.
                itemView.setTag(action);
                itemView.setOnClickListener(mOnClickListener);

                int count = action;
                TextView textView = itemView.findViewById(com.common.unit.R.id.subtitle);
                if (selectIndex == count)
                {
                    textView.setTextColor(0xffAA00FF);

                    itemView.findViewById(com.common.unit.R.id.subtitle).setVisibility(View.VISIBLE);

                    itemView.setBackground(Tools.getCornerDrawable(0xffE8EAF6, 0));
                } else
                {
                    // Unselected rows hide their image here, but the resList block below makes it
                    // visible again whenever resList is non-null.
                    itemView.findViewById(com.common.unit.R.id.image).setVisibility(View.GONE);
                    itemView.setBackground(null);
                    textView.setTextColor(0xff000000);
                }

                textView.setText(item);

                // If resList has fewer entries than dataList, get throws. The exception is printed
                // and the loop goes on with the next row.
                try
                {
                    if (resList != null)
                    {
                        ImageView imageView = itemView.findViewById(com.common.unit.R.id.image);
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), resList.get(count)));
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

                action++;
            }
        }
    }

    public void setResList(List<Integer> list) {
        resList = list;
    }

    public void setDataList(List<String> list, int selectIndex) {
        // The selection is stored before any rebuild so the redraw uses it. Rows are rebuilt only
        // when the view exists and the count differs, so a same-size list with new strings is not
        // redrawn here.
        this.selectIndex = selectIndex;
        dataList = list;
        if (rootView != null && rootView.getChildCount() != dataList.size())
            setData();
    }

    /**
     * Removes the rows only. dataList and selectIndex stay as they were.
     */
    public void clearData() {
        if (rootView != null)
            rootView.removeAllViews();
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void show(FragmentManager manager, String tag)
    {
        try
        {
            // The instance itself serves as the tag, so the same dialog is never added twice
            String ss = "" + this;
            // The tag argument is ignored. The fragment is added only if it is not already added
            // and no fragment holds its own string tag.
            if (!isAdded() && (manager.findFragmentByTag(ss) == null))
            {
                FragmentTransaction ft = manager.beginTransaction();

                ft.add(this, ss);
                // Allowing state loss lets show be called after the host has saved its state
                // without throwing.
                ft.commitAllowingStateLoss();
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try
            {
                if (mSelectItem != null)
                {
                    // The tag set in setData gives the tapped row's position.
                    int index = (int) v.getTag();
                    if (selectIndex != index)
                        mSelectItem.select(index);
                }
                // Dismisses in every case, including a tap on the current row or when no callback
                // is set.
                dismissAllowingStateLoss();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    public void setSelectItem(SelectItem item) {
        mSelectItem = item;
    }

    /**
     * Receives the index of a newly chosen row from the click listener.
     */
    public interface SelectItem {
        void select(int index);
    }

}
