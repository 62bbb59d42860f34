/*
 * Lays out visible children in a fixed-column grid of equal-width cells, with a configurable gap
 * between rows. onMeasure sizes each cell from the available width and the whole view from the row
 * count. onLayout places children left to right, wrapping after every column-th visible child.
 */
package com.syrenor.spn.share

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

import com.syrenor.spn.R

class SharePopGrid @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ViewGroup(context, attrs, defStyleAttr) {
  private var column: Int = 4
  private var rawSpace: Int = 0
  private var paddingLeft: Int? = null
  private var paddingRight: Int? = null
  private var paddingTop: Int? = null
  private var paddingBottom: Int? = null
  init {
    val typeArray = context.obtainStyledAttributes(attrs, R.styleable.SharePopGrid)
    // column count
    column = typeArray.getInteger(0, 4)
    // spacing between rows
    rawSpace = typeArray.getDimensionPixelSize(1, 0)
    typeArray.recycle()
    // Padding is captured once here, so later setPadding calls do not change the grid.
    paddingLeft = getPaddingLeft()
    paddingRight = getPaddingRight()
    paddingTop = getPaddingTop()
    paddingBottom = getPaddingBottom()
  }
  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    val width = MeasureSpec.getSize(widthMeasureSpec)
    // A width of 1080 with 20 px padding on each side and 4 columns gives each child exactly 260
    // px; the width spec mode is ignored.
    val childWidthSpec = MeasureSpec.makeMeasureSpec(
        (width - paddingLeft!! - paddingRight!!) / column, MeasureSpec.EXACTLY
    )
    val childHeightSpec = MeasureSpec.makeMeasureSpec(
        Integer.MAX_VALUE shr 1,
        MeasureSpec.UNSPECIFIED
    )
    var cc = 0
    var childHeight = 0
    for (i in 0 until childCount) {
      if (getChildAt(i).visibility == GONE)
        continue
      getChildAt(i).measure(childWidthSpec, childHeightSpec)
      cc += 1
      childHeight = getChildAt(i).measuredHeight
    }
    // Ceiling division: 9 visible children in 4 columns give 3 rows, and every row is given the
    // height of the last child measured.
    var rowCount = (cc + column - 1) / column
    var sumHeight = rowCount * childHeight + (rowCount - 1) * rawSpace + paddingTop!! + paddingBottom!!
    setMeasuredDimension(width, sumHeight)
  }
  override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    var parentLeft = paddingLeft ?: 0
    var parentTop = paddingTop ?: 0
    var cc = 0
    for (i in 0 until childCount) {
      var child = getChildAt(i)
      if (child.visibility == GONE)
        continue
      cc += 1
      var childWidth = child.measuredWidth
      var childHeight = child.measuredHeight
      child.layout(parentLeft, parentTop, parentLeft + childWidth, parentTop + childHeight)
      // Each row advances by the height of the child that ends it plus rawSpace.
      if (cc % column == 0) {
        parentLeft = paddingLeft ?: 0
        parentTop += childHeight + rawSpace
      } else {
        parentLeft += childWidth
      }
    }
  }
}
