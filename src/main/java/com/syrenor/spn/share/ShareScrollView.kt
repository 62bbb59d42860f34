/*
 * A ScrollView that passes its new vertical scroll offset to one registered listener on every
 * scroll change; setting a listener replaces the previous one.
 */
package com.syrenor.spn.share

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

class ShareScrollView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ScrollView(context, attrs, defStyleAttr) {
  private var onScrollListener: OnScrollListener? = null

  fun setOnScrollListener(onScrollListener: OnScrollListener) {
    this.onScrollListener = onScrollListener
  }


  override fun computeVerticalScrollRange(): Int {
    return super.computeVerticalScrollRange()
  }

  override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
    super.onScrollChanged(l, t, oldl, oldt)
    // t is the new top scroll offset, passed on after the base class has handled the change.
    onScrollListener?.onScroll(t)
  }

  interface OnScrollListener {
    /**
     * 回调方法， 返回ShareScrollView 滑动的Y方向距离
     *
     * @param scrollY 变化y坐标位置
     */
    fun onScroll(scrollY: Int)
  }


}
