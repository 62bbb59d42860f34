/*
 * Builds a themed title bar by inflating a shared title layout into itself and then moving any
 * child views declared inside it in XML into the layout's content container. The constructor hides
 * the bottom line and both confirm-icon areas and applies the theme, so callers reveal those
 * pieces through the setters. Each setter looks its view up by id on every call rather than
 * keeping a reference. Click handlers attach to the background views around the icons, not to the
 * icons themselves.
 */
package com.syrenor.spn.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import browser.privatebrowser.webbrowser.videodownloader.R

import com.syrenor.base.util.ColorUtil

class TitleLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private val hitList: ArrayList<Long>

    init {
        initViews()
        hitList = ArrayList()
    }

    private fun initViews() {
        val view = View.inflate(context, R.layout.common_title_layout, this)
        // The bottom line starts hidden, and setBottomLineShow(true) is the only shown method that
        // makes it visible again.
        view.findViewById<View>(R.id.title_layout_bottom_line).visibility = View.GONE
        // Both confirm areas start gone; setTitleConfirm and setTitleConfirmMore make them
        // visible, and no shown method hides them again.
        view.findViewById<View>(R.id.title_layout_confirm_icon_more_bg).visibility = View.GONE
        view.findViewById<View>(R.id.title_layout_confirm_icon_bg).visibility = View.GONE
        initTheme()
    }

    /**
     * By the time this runs, the inflated template and the children written inside this tag in XML
     * are all direct children of this layout. Every child other than the content container and the
     * view stored under the status_bar tag is moved into the content container.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        // Children are collected first and removed afterwards, because removing them while looping
        // by index would shift later children down and skip some of them.
        var list: ArrayList<View>? = null
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child != findViewById<View>(R.id.common_title_content) && child !=
                getTag(R.id.status_bar) as View
            )
                if (list == null) {
                    list = ArrayList()
                    list.add(child)
                } else {
                    list.add(child)
                }
        }
        list?.let {
            if (list.size > 0) {
                for (view in list) {
                    // The params are read before removeView so that the moved child keeps the size
                    // and rules it was declared with.
                    val layoutParams = view.layoutParams
                    removeView(view)
                    findViewById<RelativeLayout>(R.id.common_title_content).addView(view, layoutParams)
                }
            }
        }

    }

    fun setTitle(title: String) {
        findViewById<TextView>(R.id.title_layout_title).text = title
    }

    fun setTitle(resid: Int) {
        findViewById<TextView>(R.id.title_layout_title).setText(resid)
    }

    fun setTitleColor(color: Int) {
        findViewById<TextView>(R.id.title_layout_title).setTextColor(color)
    }

    fun setTitleConfirm(resid: Int) {
        findViewById<View>(R.id.title_layout_confirm_icon_bg).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.title_layout_confirm_icon).setImageResource(resid)
    }

    fun setTitleConfirmMore(resid: Int) {
        findViewById<View>(R.id.title_layout_confirm_icon_more_bg).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.title_layout_confirm_icon_more).setImageResource(resid)
    }


    fun setBackIcon(resid: Int) {
        findViewById<ImageView>(R.id.title_layout_back).setImageResource(resid)
    }


    fun setBottomLineShow(isShow: Boolean) {
        if (isShow) {
            findViewById<View>(R.id.title_layout_bottom_line).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.title_layout_bottom_line).visibility = View.GONE
        }

    }

    /**
     * The lambda form ignores the clicked view. The tap target is the back background, so its
     * whole area responds, not just the icon.
     */
    fun setBackClickListener(onClick: () -> Unit) {
        findViewById<View>(R.id.title_layout_back_bg).setOnClickListener {
            onClick()
        }
    }

    fun setBackClickListener(onclick: OnClickListener) {
        findViewById<View>(R.id.title_layout_back_bg).setOnClickListener(onclick)
    }

    fun setConfirmClickListener(onClick: () -> Unit) {
        findViewById<View>(R.id.title_layout_confirm_icon_bg).setOnClickListener { onClick() }
    }

    fun setConfirmClickListener(onclick: OnClickListener) {
        findViewById<View>(R.id.title_layout_confirm_icon_bg).setOnClickListener(onclick)
    }

    fun setConfirmMoreClickListener(onClick: () -> Unit) {
        findViewById<View>(R.id.title_layout_confirm_icon_more_bg).setOnClickListener { onClick() }
    }

    fun setConfirmMoreClickListener(onclick: OnClickListener) {
        findViewById<View>(R.id.title_layout_confirm_icon_more_bg).setOnClickListener(onclick)
    }

    fun setTitleClickListener(onclick: OnClickListener) {
        findViewById<TextView>(R.id.title_layout_title).setOnClickListener(onclick)
    }

    /**
     * Takes a raw visibility constant such as View.VISIBLE, View.INVISIBLE or View.GONE and
     * applies it unchanged to the back area.
     */
    fun setBackVisiable(visiable: Int) {
        findViewById<View>(R.id.title_layout_back_bg).visibility = visiable
    }

    /**
     * Uses the first entry of each ColorUtil palette array and resets the back icon to the default
     * drawable. Calling it again after setTitleColor or setBackIcon overwrites those choices.
     */
    fun initTheme() {
        setBackgroundColor(ColorUtil.G6[0])
        findViewById<TextView>(R.id.title_layout_title).setTextColor(
            ColorUtil.G1[0]
        )
        findViewById<View>(R.id.title_layout_bottom_line).setBackgroundColor(
            ColorUtil.G10[0]
        )
        findViewById<ImageView>(R.id.title_layout_back).setImageResource(
            R.drawable.abc_common_back_d
        )
    }

}
