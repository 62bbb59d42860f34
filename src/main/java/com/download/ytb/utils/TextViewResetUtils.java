/*
 * Shrinks a TextView's text until a string fits a maximum width given in dp, converted to pixels
 * through ScreenUtils. The string is measured first at the current size. Only if it is too wide
 * are sizes tried from 30 dp downward, stopping at the first that fits.
 */
package com.download.ytb.utils;

import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import com.common.unit.util.ScreenUtils;
import com.download.ytb.start.YtbApplication;

public class TextViewResetUtils {

    public static void reSizeTextView(TextView mTextView, String mStr, int length) {
        if (mTextView == null || TextUtils.isEmpty(mStr)) {
            return;
        }
        float mMaxContentWidth = ScreenUtils.dipConvertPx(YtbApplication.getContext(), length);  // 設置最大寬度
        Paint mPaint = mTextView.getPaint();
        if (mPaint == null) return;
        float paintWidth = mPaint.measureText(mStr);
        // shrink the text size step by step until it fits the maximum width
        if (paintWidth > mMaxContentWidth) {
            // Each step re-measures with the view's own paint after setTextSize, so the view's
            // font and style are kept. If even 1 dp is too wide, the loop ends with 1 dp applied.
            for (int textSize = 30; textSize > 0; textSize--) {
                mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                float newW = mTextView.getPaint().measureText(mStr);
                if (newW <= mMaxContentWidth) {
                    break;
                }
            }
        }
        mTextView.invalidate();
    }
}
