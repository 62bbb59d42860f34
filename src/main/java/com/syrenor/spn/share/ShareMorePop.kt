/*
 * Shows a popup that lists share targets for an intent inside a scrollable panel. attachMenuView
 * inflates the layout and asks ResolveListAdapter for one view per entry. It adds all of them to a
 * LinearLayout at once, then reads a scroll threshold from a dimension resource. As
 * ShareScrollView reports scrolling, onScroll moves the panel background from the list to the
 * scroll view and shows the header text at or past the threshold, and moves it back below it.
 */
package com.syrenor.spn.share

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import browser.privatebrowser.webbrowser.videodownloader.R

import com.syrenor.base.util.ColorUtil
import com.syrenor.spn.ui.BasePopupMenu
import com.common.unit.util.ScreenUtils

class ShareMorePop constructor(
  context: Activity,
  private var mShareIntent: Intent?,
  private var mShareFragment: Fragment?
) : BasePopupMenu(context), ShareScrollView.OnScrollListener {

  private var mContext: Context
  private var mScrollView: ShareScrollView? = null
  private var mLayout: LinearLayout? = null
  private var stubView: View? = null
  private var textView: TextView? = null
  private var isHoriShow: Boolean = true
  private var myScrollViewTop: Int = 0
  var isShareAPK: Boolean = false
  var isBrowser: Boolean = false

  init {
    mContext = context
  }

  /**
   * Only read in attachMenuView, so it has effect only when set before the menu view is attached.
   */
  fun setHoriShow(isHoriShow: Boolean) {
    this.isHoriShow = isHoriShow
  }

  override fun attachMenuView(containerView: ViewGroup) {
    val view = LayoutInflater.from(mContext)
        .inflate(R.layout.share_more_pop, containerView)

    mScrollView = view.findViewById(R.id.share_more_scroll)
    mScrollView?.let {
      it.setOnScrollListener(this)
    }
    stubView = view.findViewById<View>(R.id.share_stub_view)
    stubView?.let {
      // Tapping the stub view closes the popup via hide(true).
      it.setOnClickListener {
        this.hide(true)
      }
    }
    if (isHoriShow) {
      stubView?.let {
        it.setMinimumHeight(ScreenUtils.dipConvertPx(mContext, 80f))
      }
    }
    mLayout = view.findViewById(R.id.share_more_list)
    // Every row is built up front with getView and no convertView, so rows are not recycled and a
    // long list creates all its views at once.
    val mAdapter = ResolveListAdapter(mContext, mShareIntent, null, null, this, mShareFragment)

    val count = mAdapter.count
    for (i in 0 until count) {
      val child = mAdapter.getView(i, null, null)
      mLayout?.let {
        it.addView(child)
      }
    }
    textView = view.findViewById(R.id.text1)
    textView?.let {
      it.visibility = View.GONE
    }
    textView?.let {
      it.text = view.context.getString(R.string.more_ways_to_share)
    }
    myScrollViewTop = mContext.resources.getDimensionPixelSize(R.dimen.share_more_scroll_size)

  }

  override fun updateUIByIsNight(isNight: Boolean) {
    super.updateUIByIsNight(isNight)
    textView?.let {
      it.setTextColor(ColorUtil.G3.get(0)!!)
    }
    textView?.let {
      it.setBackgroundResource(R.drawable.popup_menu_more_bg)
    }

    mLayout?.let {
      it.setBackgroundResource(R.drawable.popup_menu_more_bg)
    }
  }

  override fun onScroll(scrollY: Int) {
    // With a threshold of 200 px, scrollY 250 shows the header and puts the background on the
    // scroll view, and scrollY 150 hides it and returns the background to the list; at exactly 200
    // the first branch wins.
    if (scrollY >= myScrollViewTop) {
      mScrollView?.let {
        it.setBackgroundResource(R.drawable.popup_menu_more_bg)
      }
      mLayout?.let {
        it.setBackground(null)
      }
      textView?.let {
        it.visibility = View.VISIBLE
      }
    } else if (scrollY <= myScrollViewTop) {
      mScrollView?.let {
        it.setBackground(null)
      }
      mLayout?.let {
        it.setBackgroundResource(R.drawable.popup_menu_more_bg)
      }
      textView?.let {
        it.visibility = View.GONE
      }
    }
  }

}
