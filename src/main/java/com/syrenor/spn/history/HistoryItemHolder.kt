/*
 * Binds one history record to a 64dp row. bindData stores the model, fills in the title and
 * stripped URL, asks the isChecked callback for the selection state, and then loads a site icon.
 * Checked rows swap the logo background and hide both the logo and the delete button. Icons load
 * through Vinci from two sources, the stored logo bytes and a host default icon URL. The order
 * depends on model.iconResFrom, with the other source as fallback, and the source that worked is
 * recorded. The delete button calls cnDelete on whichever model is bound when it is tapped.
 */
package com.syrenor.spn.history

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrenor.base.util.BitmapUtil
import com.syrenor.base.util.DensityUtil
import com.syrenor.dao.gen.HistoryModel
import com.syrenor.spn.UrlUtils
import com.sysatro.vinci.Vinci
import com.download.ytb.start.R

class HistoryItemHolder(private val context: Context,val rootView: View): RecyclerView.ViewHolder(rootView) {
    private val logoBg: FrameLayout
    val logoIv: ImageView
    private val urlTv: TextView
    private val titleTv: TextView
    private val deleteIv: ImageView

    /**
     * Set only by bindData. The load callbacks compare against it to detect that the holder was
     * rebound to another record.
     */
    var model: HistoryModel? = null
        private set
    /**
     * Supplied by the adapter. A null callback or a null answer counts as unchecked.
     */
    private var isChecked: ((HistoryModel) -> Boolean?)? = null

    init {
        rootView.layoutParams = ViewGroup.LayoutParams(-1, DensityUtil.dip2px(context,64f))

        logoBg = itemView.findViewById(R.id.imageContent)
        logoIv = itemView.findViewById(R.id.record_item_image)
        urlTv = itemView.findViewById(R.id.record_item_url)
        titleTv = itemView.findViewById(R.id.record_item_title)
        deleteIv = itemView.findViewById(R.id.ivDelete)
        // Does nothing until the first bindData call.
        deleteIv.setOnClickListener { model?.cnDelete() }
    }


    fun setChecked(isChecked: ((HistoryModel) -> Boolean?)?) {
        this.isChecked = isChecked
    }

    fun updateCheckedState(checked:Boolean) {
        logoBg.setBackgroundResource(if(checked) browser.privatebrowser.webbrowser.videodownloader.R.drawable.abc_edit_list_checked_new_d else browser.privatebrowser.webbrowser.videodownloader.R.drawable.history_circle_background)
        logoIv.visibility = if(checked) View.GONE else View.VISIBLE
        deleteIv.visibility = if(checked) View.GONE else View.VISIBLE

    }

    fun bindData(model: HistoryModel) {
        this.model = model
        // An empty title falls back to the stripped URL, so both lines may show the same text.
        titleTv.text = if(model.title.isEmpty()) UrlUtils.stripUrl(model.url) else model.title
        urlTv.text = UrlUtils.stripUrl(model.url)

        val isChecked = this.isChecked?.invoke(model)?:false
        updateCheckedState(isChecked)

        loadIcon(model)
    }


    private fun loadIcon(model: HistoryModel){
        // Decodes the record's stored logoByte and ignores the String argument that Vinci passes.
        // It returns null when no bytes are stored.
        val bitmapCall: (String) -> Bitmap? = {
            model.logoByte?.let { bytes -> BitmapUtil.decodeByteArray(bytes, 0, bytes.size, 20, 20) }
        }

        // A non-zero iconResFrom tries the host default icon first and falls back to the stored
        // bytes, while 0 does the reverse. A successful fallback sets the flag to 0 or 1, so the
        // next bind starts with the source that worked.
        if(model.iconResFrom != 0){
            val url = if(model.url.startsWith("http")) model.url else "https://"+model.url
            val iconUrl = UrlUtils.getHostDefaultIconUrl(url)
            Vinci.load(iconUrl)
                    .preResourceId(browser.privatebrowser.webbrowser.videodownloader.R.drawable.abc_default_web_d)
                    .store()
                    .finishCall{_,success,_ ->
                        if(!success){
                            // Skips the fallback if the holder now shows another model, so a late
                            // failure cannot overwrite the newer row's icon.
                            if(this.model == model){
                                Vinci.load(model.url,bitmapCall)
                                    .preResourceId(browser.privatebrowser.webbrowser.videodownloader.R.drawable.abc_default_web_d)
                                    .store()
                                    .finishCall{_,success,_ ->
                                        if(success){
                                            model.iconResFrom = 0
                                        }
                                    }.into(logoIv)
                            }
                        }
                    }.into(logoIv)
        }else{
            Vinci.load(model.url,bitmapCall)
                .preResourceId(browser.privatebrowser.webbrowser.videodownloader.R.drawable.abc_default_web_d)
                .store()
                .finishCall{_,success,_ ->
                    if(!success){
                        // Same rebinding guard as in the other branch.
                        if(this.model == model){
                            val url = if(model.url.startsWith("http")) model.url else "https://"+model.url
                            val iconUrl = UrlUtils.getHostDefaultIconUrl(url)
                            Vinci.load(iconUrl)
                                .preResourceId(browser.privatebrowser.webbrowser.videodownloader.R.drawable.abc_default_web_d)
                                .store()
                                .finishCall{_,success,_ ->
                                    if(success){
                                        model.iconResFrom = 1
                                    }
                                }.into(logoIv)
                        }
                    }
                }.into(logoIv)
        }
    }


    companion object {
        fun create(context: Context): HistoryItemHolder {
            // Inflating with a null parent drops the XML layout params, and init then sets
            // MATCH_PARENT by 64dp itself.
            val rootView = LayoutInflater.from(context).inflate(browser.privatebrowser.webbrowser.videodownloader.R.layout.history_record_item,null)
            return HistoryItemHolder(context,rootView)
        }

    }

}
