/*
 * Supports the add-site screen. requestList turns the default site entries into GridSiteModel
 * objects, fills the caller's list in place, refreshes the adapter and reports through
 * DataCallback. The chain is bound to a Lifecycle built from the context. requestIcon chooses
 * between a tinted resource icon, a placeholder for unknown schemes, or a rounded image loaded
 * from logoUri. onItemClick runs cnInsert, then tags the text view and reports through
 * InsertCallback.
 */
package com.syrenor.spn.home.helper

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.widget.ImageView
import android.widget.TextView

import browser.privatebrowser.webbrowser.videodownloader.R

import com.syrenor.base.util.DensityUtil
import com.syrenor.dao.gen.BrowserDaoSession
import com.syrenor.dao.gen.GridSiteModel
import com.syrenor.spn.home.adapter.AddGridSiteAdapterNew
import com.syrenor.spn.home.gridsite.GridSiteDefaultModel
import com.syrenor.spn.home.gridsite.GridSiteUtils
import com.syrenor.spn.ui.RoundedBitmapDrawable
import com.sysatro.box.BoxRequest
import com.sysatro.call.lifecycle
import com.sysatro.lifecycle.Lifecycle
import com.sysatro.vinci.Vinci

import us.zaltemex.common.utils.MMKVUtils

class AddGridSiteHelper {

    fun requestList(
        mAdapter: AddGridSiteAdapterNew,
        context: Context,
        mModelList: ArrayList<GridSiteModel>,
        dataCallback: DataCallback,
    ) {
        GridSiteUtils.loadAllDefaultData()
            .map IO@{
                val siteModels = arrayListOf<GridSiteModel>()
                val list = arrayListOf<GridSiteDefaultModel>()
                // The flag defaults to true when unset, which keeps every entry; otherwise entries
                // with isSq == 1 are dropped. A null source yields an empty list.
                if (MMKVUtils.getBoolean("mmkv_key_need_show_tt", true)) {
                    it?.forEach { data -> list.add(data) }
                } else {
                    it?.forEach { data -> if (data.isSq != 1) list.add(data) }
                }

                // Copies only title, url, isSq, type and logoUrl; every other field keeps the
                // GridSiteModel default.
                list.forEach { defaultModel ->
                    val data = GridSiteModel()
                    data.title = defaultModel.title
                    data.url = defaultModel.url
                    data.isSq = defaultModel.isSq
                    data.type = defaultModel.type
                    data.logoUrl = defaultModel.logoUrl
                    siteModels.add(data)
                }
                return@IO siteModels
            }
            .map { sites ->
                mModelList.clear()
                mModelList.addAll(sites)
                mAdapter.notifyDataSetChanged()
                dataCallback?.onDataSuc(mModelList)
            }
            .onMain()
            .lifecycle(Lifecycle().with(context))
            .param(null)
    }

    fun requestIcon(bindData: GridSiteModel, iconIv: ImageView, context: Context) {
        val scheme = BoxRequest.Scheme.ofUri(bindData.logoUri)
        // Both 0 and -1 count as no resource icon. SRC_IN keeps the icon's shape and repaints it
        // in translucent black.
        if (bindData.icon != 0 && bindData.icon != -1) {
            iconIv.setImageResource(bindData.icon)
            iconIv.colorFilter = PorterDuffColorFilter(Color.parseColor("#99000000"), PorterDuff.Mode.SRC_IN)
        } else {
            if (scheme == BoxRequest.Scheme.UNKNOWN) iconIv.setImageResource(R.drawable.file_type_unknow)
            else Vinci.load(bindData.logoUri).apply { if (scheme != BoxRequest.Scheme.ASSETS) store() }.drawableDelegate {
                RoundedBitmapDrawable(context.resources, this).apply {
                    cornerRadius = DensityUtil.dip2px(context, 6F).toFloat()
                }
            }.into(iconIv)
        }
    }

    fun onItemClick(session: BrowserDaoSession, data: GridSiteModel, textView: TextView, callBack: InsertCallback) {
        GridSiteUtils.cnInsert(session)
            .map {
                // The "true" tag is set only after the insert step's mapping runs, just before the
                // callback.
                textView.tag = "true"
                callBack?.onInsertSuc(data)
            }.onMain().param(data)
    }

    interface DataCallback {
        fun onDataSuc(models: ArrayList<GridSiteModel>)
    }

    interface InsertCallback {
        fun onInsertSuc(model: GridSiteModel)
    }
}
