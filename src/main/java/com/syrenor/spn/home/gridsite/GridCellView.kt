package com.syrenor.spn.home.gridsite

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.syrenor.base.util.DensityUtil
import com.syrenor.dao.gen.GridSiteModel

/**
 * One cell of the home grid: the site's icon (its default colour until the icon loads) with a delete
 * mark in edit mode, and the site's title under it. The last cell can be the "add" button.
 */
class GridCellView(context: Context) : LinearLayout(context) {

    companion object {
        /** Stands for the add button's icon in its model; the cell shows the add drawable for it. */
        const val addButtonIconUrl = "grid_site_add_button_icon"
    }

    private val mIconLayout = FrameLayout(context)
    private val mIcon = ImageView(context)
    private val mDelete = ImageView(context)
    private val mTitle = TextView(context)
    private var mBoundTitle: String? = null
    private var mBoundUrl: String? = null
    private var mBoundLogoUrl: String? = null
    private var mIsAddButton = false

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        // The icon is 44dp square and centred in its frame; the 16dp delete mark sits on its top
        // end corner.
        val iconSize = DensityUtil.dip2px(context, 44f)
        mIconLayout.addView(mIcon, FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER))
        val deleteSize = DensityUtil.dip2px(context, 16f)
        mDelete.setImageResource(browser.privatebrowser.webbrowser.videodownloader.R.drawable.abc_lable_close_d)
        mDelete.visibility = GONE
        mIconLayout.addView(mDelete, FrameLayout.LayoutParams(deleteSize, deleteSize, Gravity.END or Gravity.TOP))
        addView(mIconLayout, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        mTitle.gravity = Gravity.CENTER
        mTitle.maxLines = 1
        addView(mTitle, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setShowDeleteIcon(show: Boolean) {
        // The add button never shows the delete mark, whatever show says.
        mDelete.visibility = if (show && !mIsAddButton) VISIBLE else GONE
    }

    fun setAddButton(isAddButton: Boolean) {
        // Turning the add button off does not bring the delete mark back; setShowDeleteIcon has to
        // be called again.
        mIsAddButton = isAddButton
        if (isAddButton) mDelete.visibility = GONE
    }

    fun setOnDeleteClick(onDelete: () -> Unit) {
        mDelete.setOnClickListener { onDelete() }
    }

    /** Whether the model shows differently from what this cell shows now. */
    fun isDataChanged(model: GridSiteModel): Boolean {
        // Only title, url and logo are compared, so a change of defaultLogoColor alone counts as
        // unchanged.
        return model.title != mBoundTitle || model.url != mBoundUrl || model.logoUrl != mBoundLogoUrl
    }

    fun bindModel(model: GridSiteModel) {
        // These are kept before drawing, so isDataChanged compares with this model from now on.
        mBoundTitle = model.title
        mBoundUrl = model.url
        mBoundLogoUrl = model.logoUrl
        mTitle.text = model.title
        if (mIsAddButton || model.logoUrl == addButtonIconUrl) {
            mIcon.setImageResource(browser.privatebrowser.webbrowser.videodownloader.R.drawable.abc_add_d)
        } else if (model.logoUrl.isEmpty()) {
            mIcon.setImageDrawable(ColorDrawable(model.defaultLogoColor))
        } else {
            // The default colour shows until the image arrives.
            Glide.with(context).load(model.logoUrl).placeholder(ColorDrawable(model.defaultLogoColor)).into(mIcon)
        }
    }
}
