/*
 * Lays out a list of short strings as tappable chips in rows that wrap to the screen width, with
 * an arrow button to expand or collapse. The vertical layout holds one horizontal row per line.
 * setData measures each new chip and the chips already in the current row, then appends to that
 * row or opens a new one through getLinearLayout. While isHide is set, the strings are kept to a
 * single row that may end with a down arrow. Otherwise all rows are shown, and an up arrow follows
 * the last string when more than one row is needed. Taps are forwarded to the two listener
 * interfaces.
 */
package com.download.ytb.search.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.syrenor.base.util.DensityUtil;
import com.download.ytb.start.R;

import java.util.List;

/**
 * 历史记录和偏好分类
 */
public class SearchLayout extends LinearLayout {

    /**
     * Listeners are optional; every click handler checks for null before forwarding.
     */
    private OnItemTitleClickListener onItemTitleClickListener;
    private OnMoreClickListener onMoreClickListener;
    /**
     * Starts true, so the collapsed single-row mode is used unless setHide(false) is called before
     * setData.
     */
    private boolean isHide = true;
    /**
     * Usable row width in pixels: screen width minus 16dp, fixed at construction rather than taken
     * from the parent's real width.
     */
    private final int mParentWidth;
    private float textSize;
    private boolean textColor;
    private boolean background;

    public SearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mParentWidth = (context.getResources().getDisplayMetrics().widthPixels - dip2px(16));

        // Attributes are read by index, so 0, 1 and 2 must match the order of the SearchLayout
        // styleable; text size defaults to 0 when unset.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SearchLayout);
        background = typedArray.getBoolean(0, false);
        textColor = typedArray.getBoolean(1, false);
        textSize = typedArray.getDimension(2, 0);

        // Vertical, so each row added by getLinearLayout stacks under the previous one.
        setOrientation(VERTICAL);
    }

    /**
     * Only stores the flag; it takes effect on the next setData call and does not rebuild existing
     * rows.
     */
    public void setHide(boolean hide) {
        this.isHide = hide;
    }


    /**
     * Appends chips without clearing existing children, so the single-row checks on
     * getChildCount() assume the layout starts empty; datas must not be null.
     */
    public void setData(final List<String> datas) {
        if (datas.isEmpty()) {
            return;
        }
        // Every call opens a fresh row first, even when earlier rows exist.
        LinearLayout linearLayout = getLinearLayout();
        for (int i = 0; i < datas.size(); i++) {
            final String name = datas.get(i);
            // currentCount is the width already used in the current row: each chip's measured
            // width plus its left and right margins.
            int childCount = linearLayout.getChildCount();//当前横向布局的子控件的个数
            int currentCount = 0;
            for (int j = 0; j < childCount; j++) {
                TextView textView = (TextView) linearLayout.getChildAt(j);
                LayoutParams params = (LayoutParams) textView.getLayoutParams();
                int marginLeft = params.leftMargin;
                int marginRight = params.rightMargin;
                textView.measure(getMeasuredWidth(), getMeasuredHeight());
                currentCount += textView.getMeasuredWidth() + marginLeft + marginRight;
            }
            TextView textView = getText();

            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemTitleClickListener != null) {
                        onItemTitleClickListener.onItemTitle(name);
                    }
                }
            });
            textView.setText(name);
            textView.measure(getMeasuredWidth(), getMeasuredHeight());
            // btnWidth adds the chip's horizontal padding to its measured width, and this sum is
            // what gets compared with mParentWidth below.
            int btnWidth = textView.getMeasuredWidth() + textView.getPaddingLeft() + textView.getPaddingRight();
            //更多按钮的位置
            if (isHide && getChildCount() == 1) {
                // Collapsed mode while only one row exists: the unrotated expand arrow is built,
                // and its full width including side margins is measured before the chip is placed.
                ImageView moreTextView = getMore(false);
                LayoutParams moreParams = (LayoutParams) moreTextView.getLayoutParams();
                int moreMarginLeft = moreParams.leftMargin;
                int moreMarginRight = moreParams.rightMargin;
                moreTextView.measure(getMeasuredWidth(), getMeasuredHeight());
                int moreBtnWidth = moreMarginLeft + moreMarginRight + (moreTextView.getMeasuredWidth() + moreTextView.getPaddingLeft() + moreTextView.getPaddingRight());
                //判断此时 如果加上第一个TextView的宽度 是否小于屏幕的宽度
                if (currentCount + btnWidth <= mParentWidth) {
                    // When the chip fits, the first row's child count plus this row's count is
                    // compared with the last index; on a match the chip is added and setData
                    // returns without an arrow.
                    int firstCount = 0;
                    if (getChildAt(0) != null) {
                        firstCount = ((LinearLayout) getChildAt(0)).getChildCount();
                        if (firstCount + linearLayout.getChildCount() == datas.size() - 1) {
                            linearLayout.addView(textView);
                            return;
                        }
                    }
                }
                //判断此时 如果再加上更多按钮的宽度 是否仍小于屏幕的宽度
                if (currentCount + btnWidth + moreBtnWidth < mParentWidth) {
                    // Chip plus arrow fit, so the next string is measured too. If chip, arrow and
                    // next chip all fit, this chip is added and the loop goes on; otherwise the
                    // row ends with this chip and the arrow. Example: width 1000, used 700, chip
                    // 200, arrow 80, next 150 gives 1130, so the arrow follows this chip. On the
                    // last string this block adds nothing and falls through.
                    int nextIndex = i + 1;
                    if (nextIndex <= datas.size() - 1) {
                        String nextName = datas.get(nextIndex);
                        TextView nextTextView = getText();
                        nextTextView.setText(nextName);
                        nextTextView.measure(getMeasuredWidth(), getMeasuredHeight());
                        int nextBtnWidth = nextTextView.getMeasuredWidth() + nextTextView.getPaddingLeft() + nextTextView.getPaddingRight();
                        if (mParentWidth >= ((currentCount + btnWidth + moreBtnWidth + nextBtnWidth))) {//可以添加
                            linearLayout.addView(textView);
                            continue;
                        } else {
                            moreTextView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (onMoreClickListener != null) {
                                        onMoreClickListener.onShowMore(isHide);
                                    }
                                }
                            });
                            linearLayout.addView(textView);
                            linearLayout.addView(moreTextView);
                            return;
                        }
                    }
                } else if (currentCount + btnWidth + moreBtnWidth > mParentWidth) {//增加了更多布局，添加到之后就会大于了屏幕，那么就不添加了
                    moreTextView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onMoreClickListener != null) {
                                onMoreClickListener.onShowMore(isHide);
                            }
                        }
                    });
                    linearLayout.addView(moreTextView);
                    return;
                } else {//刚好占满屏幕宽度
                    // Chip plus arrow equal the width exactly, so both are added and the row ends.
                    moreTextView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onMoreClickListener != null) {
                                onMoreClickListener.onShowMore(isHide);
                            }
                        }
                    });
                    linearLayout.addView(textView);
                    linearLayout.addView(moreTextView);
                    return;
                }
            }

            // On the last string, an up arrow rotated 180 degrees is added when two or more rows
            // exist, or when a single row cannot hold this chip; in collapsed mode this runs only
            // if the block above fell through.
            if (i == datas.size() - 1 && (getChildCount() >= 2 || (mParentWidth < currentCount + btnWidth && getChildCount() == 1))) {//最后一项时添加收起按钮
                ImageView moreTextView = getMore(true);
                LayoutParams moreParams = (LayoutParams) moreTextView.getLayoutParams();
                int moreMarginLeft = moreParams.leftMargin;
                int moreMarginRight = moreParams.rightMargin;
                moreTextView.measure(getMeasuredWidth(), getMeasuredHeight());
                int moreBtnWidth = moreMarginLeft + moreMarginRight + (moreTextView.getMeasuredWidth() + moreTextView.getPaddingLeft() + moreTextView.getPaddingRight());
                moreTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onMoreClickListener != null) {
                            onMoreClickListener.onShowMore(isHide);
                        }
                    }
                });

                // Placement tries the current row for chip and arrow, then the chip alone with the
                // arrow on a new row, then a new row holding both.
                if (mParentWidth >= (currentCount + btnWidth + moreBtnWidth)) {
                    linearLayout.addView(textView);
                    linearLayout.addView(moreTextView);
                } else if (mParentWidth >= (currentCount + btnWidth)) {
                    linearLayout.addView(textView);
                    getLinearLayout().addView(moreTextView);
                } else {
                    LinearLayout linearLayout1 = getLinearLayout();
                    linearLayout1.addView(textView);
                    linearLayout1.addView(moreTextView);
                    return;
                }
                return;
            } else {
                // Any other string goes in the current row if it fits; otherwise a new row is
                // opened and becomes the current one.
                if (mParentWidth >= currentCount + btnWidth) {
                    linearLayout.addView(textView);
                } else {
                    linearLayout = getLinearLayout();
                    linearLayout.addView(textView);
                }
            }
        }
    }

    /**
     * Creates a full-width horizontal row and attaches it to this layout at once, so
     * getChildCount() grows by one per call.
     */
    public LinearLayout getLinearLayout() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        addView(linearLayout);
        return linearLayout;
    }

    /**
     * Chip settings: text size in pixels from the styleable, at most 9 ems on one line with an end
     * ellipsis, 8dp side padding, 24dp height and 4dp margins; the background drawable is applied
     * only when the background flag is set.
     */
    public TextView getText() {
        TextView textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setMaxEms(9);
        textView.setLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setPadding(dip2px(8), 0, dip2px(8), 0);
        textView.setGravity(Gravity.CENTER);
        if (textColor) {
            textView.setTextColor(ContextCompat.getColor(getContext(), com.syrenor.videoplayer.R.color.transparent_black_60));
        } else {
            textView.setTextColor(ContextCompat.getColor(getContext(), com.syrenor.videoplayer.R.color.transparent_black_60));
        }

        if (background) {
            textView.setBackgroundResource(browser.privatebrowser.webbrowser.videodownloader.R.drawable.bg_search_his);
        }
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, dip2px(24));
        layoutParams.setMargins(dip2px(4), dip2px(4), dip2px(4), dip2px(4));
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    /**
     * A true flag rotates the arrow 180 degrees; setData passes false for the expand arrow and
     * true for the collapse arrow. The view is 24dp square with 4dp side margins.
     */
    public ImageView getMore(boolean flag) {
        ImageView imageView = new ImageView(getContext());
        if (background) {
            imageView.setBackground(getContext().getResources().getDrawable(browser.privatebrowser.webbrowser.videodownloader.R.drawable.bg_search_his_arrow));
        }
        imageView.setImageResource(browser.privatebrowser.webbrowser.videodownloader.R.drawable.ic_icon_expand_more);
        if (flag) {
            imageView.setRotation(180);
        }
        LayoutParams layoutParams = new LayoutParams(DensityUtil.dip2px(getContext(), 24), DensityUtil.dip2px(getContext(), 24));
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.setMargins(dip2px(4), 0, dip2px(4), 0);
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

    public void setOnItemTitleClickListener(OnItemTitleClickListener onItemTitleClickListener) {
        this.onItemTitleClickListener = onItemTitleClickListener;
    }

    public void setOnMoreClickListener(OnMoreClickListener onMoreClickListener) {
        this.onMoreClickListener = onMoreClickListener;
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel: 4dp at density 2.625 is 10.5, plus
     * 0.5 gives 11.
     */
    public int dip2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public interface OnItemTitleClickListener {
        void onItemTitle(String title);
    }


    /**
     * The value passed is read from the isHide field when the arrow is tapped, so it reflects any
     * setHide call made after the layout was built.
     */
    public interface OnMoreClickListener {
        void onShowMore(boolean isHide);
    }

}
