/*
 * An edit field that recolours the selected text with a single ForegroundColorSpan that follows
 * the selection. It shows a tappable clear icon on the right while focused and not empty, and
 * grows its text from 16sp to 20sp while focused. The same span object is moved on every selection
 * change. It is stripped before the text is replaced, before cut or copy, and on focus loss, so
 * the colour is not left behind or copied out.
 */
package com.syrenor.spn.ui

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputType
import android.text.Spannable
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText

import browser.privatebrowser.webbrowser.videodownloader.R

class SpannableEditText(context: Context, attrs: AttributeSet) : AppCompatEditText(context, attrs),
    TextWatcher {
    private var mClearDrawable: Drawable? = null
    private var mLastSelStart = 0
    private var mLastSelEnd = 0
    private var mContext: Context? = null
    private var mSpan: ForegroundColorSpan? = null

    init {
        mContext = context
        // Adds the no-suggestions flag while keeping the input type's other bits.
        inputType = inputType or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        init()
    }


    private fun init() {
        initTheme()
    }

    /**
     * The span is always removed first, then set again over the new range with the lower index
     * first, because a backwards selection has start greater than end. A collapsed cursor leaves
     * no span.
     */
    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        if (mSpan != null && selEnd >= 0 && selStart >= 0) {
            val spannable = text
            if (spannable != null) {
                spannable.removeSpan(mSpan)
                if (selStart != selEnd) {
                    if (selStart > selEnd) {
                        spannable.setSpan(
                            mSpan,
                            selEnd,
                            selStart,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    } else {
                        spannable.setSpan(
                            mSpan,
                            selStart,
                            selEnd,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }
            }
        }

        // Restore the remembered selection when the cursor collapses onto its end
        if (mLastSelStart != mLastSelEnd && selStart == selEnd && selStart == mLastSelEnd) {
            setSelection(mLastSelStart, mLastSelEnd)
            mLastSelStart = 0
            mLastSelEnd = mLastSelStart
        }
    }

    /**
     * NORMAL is upgraded to SPANNABLE so that text returns a Spannable that onSelectionChanged can
     * put spans on. The span is removed from the old text before it is replaced.
     */
    override fun setText(text: CharSequence, type: TextView.BufferType) {
        var type = type
        if (type == TextView.BufferType.NORMAL) {
            type = TextView.BufferType.SPANNABLE
        }
        if (mSpan != null) {
            val spannable = if (this.text != null) this.text else null
            spannable?.removeSpan(mSpan)
        }
        super.setText(text, type)
    }

    /**
     * The span is removed before cut or copy so the highlight colour does not travel to the
     * clipboard.
     */
    override fun onTextContextMenuItem(id: Int): Boolean {
        if (id == android.R.id.cut || id == android.R.id.copy) {
            if (mSpan != null) {
                val spannable = if (text != null) text else null
                spannable?.removeSpan(mSpan)
            }
        }
        return super.onTextContextMenuItem(id)
    }

    /**
     * Losing focus hides the icon, removes the span and shrinks the text to 16sp. Gaining focus
     * shows the icon only for non-empty text and enlarges the text to 20sp.
     */
    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        if (!focused) {
            setClearIconVisible(false)
            if (mSpan != null) {
                val spannable = if (text != null) text else null
                spannable?.removeSpan(mSpan)
            }
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        } else {
            val spannable = if (text != null) text else null
            setClearIconVisible(spannable != null && spannable.isNotEmpty())
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        }
    }

    private fun initTheme() {
        // Bounds are set to the drawable's intrinsic size because setCompoundDrawables draws using
        // each drawable's own bounds.
        mClearDrawable = resources.getDrawable(R.drawable.abc_text_del_d)
        mClearDrawable!!.setBounds(
            0, 0, mClearDrawable!!.intrinsicWidth,
            mClearDrawable!!.intrinsicHeight
        )
        setClearIconVisible(false)
        setHighlightColor(resources.getColor(R.color.color_FF9800))
        setTextColor(mContext!!.resources.getColor(R.color.setting_text_color_ff))
        setHintTextColor(mContext!!.resources.getColor(R.color.main_page_search_bar_hint))
        mSpan = ForegroundColorSpan(mContext!!.resources.getColor(R.color.c12))
    }

    /**
     * Only the right-hand slot (index 2) changes. The left, top and bottom drawables are passed
     * back unchanged.
     */
    private fun setClearIconVisible(visible: Boolean) {
        val right = if (visible) mClearDrawable else null
        setCompoundDrawables(
            compoundDrawables[0], compoundDrawables[1],
            right, compoundDrawables[3]
        )
    }

    /**
     * An ACTION_UP inside the icon clears the text. The x range runs from where the right padding
     * area begins to the inner edge of the padding. The y range is the icon height centred
     * vertically; for example, height 120 and a 48px icon give 36 to 84. The event is still passed
     * to the parent afterwards.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null && mClearDrawable != null) {
            if (event.action == MotionEvent.ACTION_UP) {
                val touchable = event.x > width - totalPaddingRight && event.x < width - paddingRight
                val mClearHeight: Int =
                    if (mClearDrawable != null && mClearDrawable!!.bounds != null) mClearDrawable!!.bounds.height() else 0
                val y: Float = event.y
                val iconTop: Int = (height - mClearHeight) / 2
                val iconBottom: Int = iconTop + mClearHeight
                if (y > iconTop && y < iconBottom) {
                    if (touchable) {
                        setText("")
                    }
                }
            }

        }
        return super.onTouchEvent(event)
    }


    /**
     * The icon tracks emptiness only while focused. Unfocused fields keep it hidden, as set by
     * onFocusChanged.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (hasFocus()) {
            setClearIconVisible(s.toString().isNotEmpty())
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
    }
}
