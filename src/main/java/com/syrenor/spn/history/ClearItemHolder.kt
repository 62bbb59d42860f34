/*
 * Builds a RecyclerView row entirely in code. create makes a full-width, 48dp-high TextView with
 * the clear-history label and wraps it in a holder. The holder's init then makes a tap on that row
 * open SpnClearTraceActivity. The same context sizes the view and starts the activity.
 */
package com.syrenor.spn.history

import android.content.Context
import android.content.Intent
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import browser.privatebrowser.webbrowser.videodownloader.R

import com.syrenor.base.util.DensityUtil
import com.syrenor.spn.activity.SpnClearTraceActivity

class ClearItemHolder(val context: Context,private val rootView: View): RecyclerView.ViewHolder(rootView) {

    companion object {
        fun create(context: Context): ClearItemHolder {
            val textView = TextView(context)
            textView.setBackgroundResource(R.drawable.menu_context_item)
            // -1 is MATCH_PARENT for the width, and the height is 48dp converted to pixels.
            textView.layoutParams = ViewGroup.LayoutParams(-1, DensityUtil.dip2px(context,48f))
            textView.setPadding(DensityUtil.dip2px(context,16f), 0 , 0,0)
            textView.setTextColor(context.resources.getColor(R.color.tips_text_color))
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14f)
            textView.gravity = Gravity.CENTER_VERTICAL
            textView.text = context.resources.getText(com.syrenor.videoplayer.R.string.clear_historys)
            return ClearItemHolder(context,textView)
        }
    }

    init {
        // Set once when the holder is built, so a recycled holder keeps this listener.
        rootView.setOnClickListener{
            context.startActivity(Intent(context,SpnClearTraceActivity::class.java))
        }
    }

}
