/*
 * Linear layout that calls an optional hook with the incoming measure specs just before each
 * measure pass, so a caller can adjust things before the children are measured.
 */
package com.syrenor.spn.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class CallLinearLayout constructor(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    var measureBeforeCall : ((Int,Int) -> Unit)? = null

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureBeforeCall?.invoke(widthMeasureSpec,heightMeasureSpec)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
