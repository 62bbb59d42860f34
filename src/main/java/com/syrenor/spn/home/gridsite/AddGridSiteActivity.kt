/*
 * Shows a vertical list of default grid sites and lets the user add each one to the current user's
 * session. requestList loads the defaults through GridSiteUtils, filters them by a stored MMKV
 * flag, copies them into GridSiteModel rows and swaps them into mModelList before notifying
 * mAdapter. Each ItemHolder shares the single mSession: on bind it loads the icon and asks
 * GridSiteUtils.isUrlExist whether the url is already stored, and its add button inserts the row
 * through cnInsert and flips it to the added state. The title bar's confirm button opens
 * SpnEditActivity instead.
 */
package com.syrenor.spn.home.gridsite

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import browser.privatebrowser.webbrowser.videodownloader.R
import com.syrenor.base.util.DensityUtil
import com.syrenor.dao.DaoUtils
import com.syrenor.dao.gen.BrowserDaoSession
import com.syrenor.dao.gen.GridSiteModel
import com.syrenor.spn.TxActivity
import com.syrenor.spn.activity.SpnEditActivity
import com.syrenor.spn.ui.RoundedBitmapDrawable
import com.syrenor.spn.ui.TitleLayout
import com.sysatro.box.BoxRequest
import com.sysatro.call.lifecycle
import com.sysatro.lifecycle.Lifecycle
import com.sysatro.vinci.Vinci
import us.zaltemex.common.utils.MMKVUtils

class AddGridSiteActivity : TxActivity() {

    private var mRecyclerView: RecyclerView? = null
    /**
     * Backing list for mAdapter; requestList replaces its contents as a whole and then calls
     * notifyDataSetChanged.
     */
    private var mModelList = ArrayList<GridSiteModel>()
    /**
     * Obtained once when the activity is constructed and shared by every row holder and the edit
     * screen's intent.
     */
    private val mSession: BrowserDaoSession = DaoUtils.getCurUserSpnSession()

    private val mAdapter = object : RecyclerView.Adapter<ItemHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            // viewType is ignored because there is only one row layout, and every holder receives
            // the same session.
            return ItemHolder.create(this@AddGridSiteActivity, mSession)
        }

        override fun getItemCount(): Int = mModelList.size
        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            val bindData = mModelList[position]
            holder.bindData(bindData)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.add_grid_site_layout)
        initTitleLayout()
        mRecyclerView = findViewById(R.id.add_grid_site_recycler_view)
        mRecyclerView!!.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        val itemDecoration = GridSiteItemDecoration(this)
        itemDecoration.enableOverTop = false
        // Returns the recommend label for adapter position 0 and null for every other position, so
        // only the first row is given a label.
        itemDecoration.posToData = setPosToData@{
            if (it == 0) {
                return@setPosToData this.getString(R.string.recommend)
            }
            return@setPosToData null
        }
        mRecyclerView!!.addItemDecoration(itemDecoration)
        mRecyclerView!!.adapter = mAdapter
        // Runs after the adapter is attached, so the notifyDataSetChanged in requestList reaches
        // the list.
        requestList()
    }

    private fun initTitleLayout() {
        val titleLayout = findViewById<TitleLayout>(R.id.title_bar)
        titleLayout.setBackClickListener {
            finish()
        }
        titleLayout.setTitle(getString(R.string.add_applet))
        titleLayout.setTitleConfirm(R.drawable.abc_add_d)
        titleLayout.setConfirmClickListener {
            val intent = Intent(this, SpnEditActivity::class.java)
            // Only the session's hash code travels in the intent, not the session object itself.
            intent.putExtra("option_session_hash_code", mSession.hashCode())
            intent.putExtra("key_edit_type", 128)
            startActivity(intent)
        }
    }

    private fun requestList() {
        GridSiteUtils.loadAllDefaultData()
            .map {
                val retList = ArrayList<GridSiteModel>()
                val modelList = ArrayList<GridSiteDefaultModel>()
                // The flag defaults to true when nothing is stored, and then every default is
                // kept. When it is false, models whose isSq equals 1 are dropped, so defaults with
                // isSq 0, 1 and 2 leave 0 and 2.
                if (MMKVUtils.getBoolean(
                        "mmkv_key_need_show_tt",
                        true
                    )
                ) {
                    // A null default list yields an empty result rather than an error.
                    it?.forEach { model ->
                        modelList.add(model)
                    }
                } else {
                    it?.forEach { model ->
                        if (model.isSq != 1) {
                            modelList.add(model)
                        }
                    }
                }
                // Only title, url and isSq are copied; every other GridSiteModel field keeps its
                // default value.
                modelList.forEach { defaultModel ->
                    val model = GridSiteModel()
                    model.title = defaultModel.title
                    model.url = defaultModel.url
                    model.isSq = defaultModel.isSq
                    retList.add(model)
                }
                retList
            }
            .map {
                // Clearing before adding replaces the whole list rather than appending to it.
                mModelList.clear()
                mModelList.addAll(it)
                mAdapter.notifyDataSetChanged()
            }
            .onMain()
            .lifecycle(Lifecycle().with(this)).param(null)
    }

    class ItemHolder(val root: View, val session: BrowserDaoSession) :
        RecyclerView.ViewHolder(root) {
        /**
         * Readable from outside but set only by bindData(data); the add click reads it to choose
         * what to insert.
         */
        var bindData: GridSiteModel? = null
            private set
        private val iconIv: ImageView
        private val titleTv: TextView
        private val urlTv: TextView
        private val addedTv: TextView
        private val addIv: ImageView

        init {
            // Sets the size explicitly: full width and 64dp tall. The view is inflated with a null
            // parent, so the layout parameters from the XML root are not applied.
            root.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(root.context, 64f)
            )

            iconIv = root.findViewById(R.id.add_grid_site_rv_item_icon)
            titleTv = root.findViewById(R.id.add_grid_site_rv_item_title)
            urlTv = root.findViewById(R.id.search_pager_history_item_url)
            addedTv = root.findViewById(R.id.search_pager_history_item_added)
            addIv = root.findViewById(R.id.iv_item_add)
            addIv.setOnClickListener { v ->
                if (v.isSelected) {
                    return@setOnClickListener
                }
                // A holder that has never been bound ignores the click. Otherwise the bound model
                // is passed through param(it), and the row switches to added once the insert step
                // runs.
                bindData?.let {
                    GridSiteUtils.cnInsert(session)
                        .map {
                            updateAddedState(true)
                        }
                        .onMain()
                        .param(it)
                }
            }
        }

        /**
         * Called again each time a recycled holder is reused. The new model is stored first so
         * that requestIcon and checkAdded read it.
         */
        fun bindData(data: GridSiteModel) {
            this.bindData = data
            requestIcon()
            titleTv.text = data.title
            urlTv.text = data.url
            checkAdded(View.INVISIBLE)
        }

        private fun requestIcon() {
            // The icon source comes from logoUri's scheme. An UNKNOWN scheme gets the placeholder
            // drawable, and nothing is loaded.
            val scheme = BoxRequest.Scheme.ofUri(bindData?.logoUri)
            if (scheme == BoxRequest.Scheme.UNKNOWN) {
                iconIv.setImageResource(R.drawable.file_type_unknow)
            } else {
                Vinci.load(bindData?.logoUri)
                    .apply {
                        // Asset images skip store(); every other known scheme calls it.
                        if (scheme != BoxRequest.Scheme.ASSETS) {
                            store()
                        }
                    }
                    .drawableDelegate {
                        // Wraps the loaded bitmap in a drawable with 6dp rounded corners.
                        RoundedBitmapDrawable(
                            root.context.resources,
                            this
                        ).apply {
                            setCornerRadius(DensityUtil.dip2px(root.context, 6f))
                        }
                    }
                    .into(iconIv)
            }
        }

        /**
         * preVisibility is applied in the previous callback, before the lookup result arrives.
         * INVISIBLE keeps the label's space, so the row does not shift. On success the label is
         * first made visible, and then updateAddedState sets its final visibility.
         */
        private fun checkAdded(preVisibility: Int) {
            Vinci.load(
                bindData?.url ?: "",
                GridSiteUtils.isUrlExist(session)
            )
                .previous { path, target ->
                    target.visibility = preVisibility
                }
                .success { result, target ->
                    target.visibility = View.VISIBLE
                    // A null or false result both count as not added.
                    updateAddedState(result == true)
                }
                .into(addedTv)
        }

        /**
         * The two views are exclusive. When added, the label reads added and the add icon is gone.
         * Otherwise the label is gone and the add icon is shown.
         */
        private fun updateAddedState(result: Boolean) {
            addedTv.isSelected = result
            if (addedTv.isSelected) {
                addedTv.text = root.context.getString(R.string.added)
                addedTv.visibility = View.VISIBLE
                addIv.visibility = View.GONE
            } else {
                addedTv.text = root.context.getString(R.string.add)
                addedTv.visibility = View.GONE
                addIv.visibility = View.VISIBLE
            }
        }

        companion object {

            fun create(context: Context, session: BrowserDaoSession): ItemHolder {
                return ItemHolder(
                    LayoutInflater.from(context).inflate(R.layout.add_grid_site_rv_item, null),
                    session
                )
            }
        }
    }
}
