/*
 * Shows a white, vertical list of search suggestions for a typed word. requestSug replaces the
 * shared mSearchSugData list, putting the typed word in the first row, optionally followed by up
 * to ten results from SuggestHelper, and the adapter draws each row through SuggestHolder. Tapping
 * a row offers its text to itemClickIntercept, then opens a word search or a URL through
 * TabController. Tapping a row's arrow icon passes the text to arriveCall instead. The list is
 * emptied whenever the view attaches to a window, so suggestions should be requested after
 * attaching.
 */
package com.syrenor.spn.home

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import browser.privatebrowser.webbrowser.videodownloader.R
import com.syrenor.base.util.DensityUtil
import com.syrenor.spn.UrlUtils
import com.syrenor.spn.suggest.SuggestHelper
import com.syrenor.spn.suggest.SuggestModel
import com.syrenor.spn.tab.TabController
import com.bumptech.glide.Glide

class SearchPagerSuggest(val context : Context){

    /**
     * Receives the row's url, or its title when the url is empty, when the arrow icon is tapped.
     */
    var arriveCall : ((String) -> Unit) ?= null
    /**
     * A true result stops the row click from opening a search or URL.
     */
    var itemClickIntercept : ((String) -> Boolean) ?= null
        private set

    private val rootRv = RecyclerView(context)
    /**
     * Last word passed to requestSug, used to skip repeated requests.
     */
    private var mLastRequestWord : String ?= null

    /**
     * Row data for the adapter. After any non-empty request, index 0 holds the typed word as a
     * Cloud row with an empty url.
     */
    internal val mSearchSugData = ArrayList<SuggestModel>()
    var hideArrive = false
        private set
    private val mSuggestAdapter = object : RecyclerView.Adapter<SuggestHolder>(){
        override fun onCreateViewHolder(parent: ViewGroup, p1: Int): SuggestHolder {
            val suggestHolder = SuggestHolder.create(context)
            // Listeners are set once per holder and read bindData at click time, so they follow
            // whatever row the holder is bound to later.
            suggestHolder.arriveIv.setOnClickListener {
                suggestHolder.bindData?.let {
                    arriveCall?.invoke(if(it.url.isEmpty()) it.title else it.url)
                }
            }
            suggestHolder.root.setOnClickListener {
                suggestHolder.bindData?.let {
                    var intercept = false
                    // A null intercept or a false result leaves intercept false, so navigation
                    // goes ahead.
                    itemClickIntercept?.invoke(if(it.url.isEmpty()) it.title else it.url)?.let {
                        if (it) {
                            intercept = true
                        }
                    }
                    if (!intercept) {
                        // Cloud rows and rows without a url are searched as words. Other rows open
                        // their url, with the title passed along.
                        if(it.sourceType == SuggestModel.SourceType.Cloud || it.url.isEmpty()){
                            TabController.goSearchWord(it.title)
                        }else
                            TabController.goSearchUrl(it.url, it.title)
                    }
                }
            }
            return suggestHolder
        }

        override fun getItemCount(): Int = mSearchSugData.size

        override fun onBindViewHolder(holder: SuggestHolder, position: Int) {
            val suggestModel = mSearchSugData[position]
            holder.bindData(suggestModel)
            // The first row is the typed word itself
            if(hideArrive || position == 0){
                // bindData sets the arrow back to VISIBLE, so recycled holders show it again on
                // later rows.
                holder.arriveIv.visibility = View.GONE
            }
        }
    }

    init {
        rootRv.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rootRv.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rootRv.adapter = mSuggestAdapter
        rootRv.setBackgroundColor(Color.WHITE)
        rootRv.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener{
            override fun onViewAttachedToWindow(v: View?) {
                // Drops rows left over from an earlier display, so an emptied list is drawn when
                // the view attaches again.
                mSearchSugData.clear()
                mSuggestAdapter.notifyDataSetChanged()
            }

            override fun onViewDetachedFromWindow(p0: View?) {
            }

        })
    }

    fun getRootRv() : RecyclerView{
        return rootRv
    }

    internal fun requestSug(word : String, needSug: Boolean){
        val isSameWord = if(mLastRequestWord == word) true else false
        // Asking for "cat" twice returns early. Once the list has been cleared, for example on
        // attach, "cat" is fetched again.
        if(isSameWord && mSearchSugData.isNotEmpty())
            return
        mLastRequestWord = word
        // An empty word leaves no rows at all, not even a typed-word row.
        if (word.isEmpty()) {
            mSearchSugData.clear()
            mSuggestAdapter.notifyDataSetChanged()
            return
        }
        if(needSug) {
            // The list is rebuilt only inside the callback. With 15 results, the first 10 follow
            // the typed word, giving 11 rows.
            SuggestHelper.querySug(word, localFinishCall = {
                mSearchSugData.clear()

                val reSugArg = SuggestModel()
                reSugArg.title = word
                reSugArg.url = ""
                reSugArg.sourceType = SuggestModel.SourceType.Cloud
                mSearchSugData.add(reSugArg)

                val maxSize = 10
                mSearchSugData.addAll(if(it.size > maxSize) it.subList(0, maxSize) else it)
                mSuggestAdapter.notifyDataSetChanged()
            })
        }else{
            // Without suggestions, the list holds only the typed-word row.
            mSearchSugData.clear()

            val reSugArg = SuggestModel()
            reSugArg.title = word
            reSugArg.url = ""
            reSugArg.sourceType = SuggestModel.SourceType.Cloud
            mSearchSugData.add(reSugArg)
            mSuggestAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Holds one inflated suggestion row and the model last bound to it.
     */
    class SuggestHolder(val root : View) : RecyclerView.ViewHolder(root){
        private val icon : ImageView
        private val titleTv : TextView
        private val titleUrl : TextView
        val arriveIv : ImageView

        var bindData : SuggestModel ?=null
            private set

        fun bindData(data : SuggestModel){
            bindData = data
            titleTv.text = data.title
            arriveIv.visibility = View.VISIBLE
            // Rows that are not Cloud show their url and a host icon. Cloud rows show a search
            // icon and hide the url line.
            if(data.sourceType != SuggestModel.SourceType.Cloud){
                titleUrl.visibility = View.VISIBLE
                titleUrl.text = data.url
                // The icon address is built from the url with an https prefix. A placeholder shows
                // until Glide loads it.
                val defaultIconUrl = UrlUtils.getHostDefaultIconUrl("https://" + data.url)
                Glide.with(root.context)
                    .load(defaultIconUrl)
                    .placeholder(R.drawable.abc_search_web_d)
                    .into(icon)
            }else{
                titleUrl.visibility = View.GONE
                icon.setImageResource(R.drawable.abc_searchbar_search)
            }
        }

        init {
            // The row is inflated without a parent, so its layout params are set here with a fixed
            // 60dp height.
            root.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(root.context, 60F))
            icon = root.findViewById(com.download.ytb.start.R.id.search_pager_suggest_item_icon) as ImageView
            titleTv = root.findViewById(com.download.ytb.start.R.id.search_pager_suggest_item_title) as TextView
            titleUrl = root.findViewById(com.download.ytb.start.R.id.search_pager_suggest_item_url) as TextView
            arriveIv = root.findViewById(com.download.ytb.start.R.id.search_pager_suggest_item_arrive) as ImageView
        }

        companion object{
            fun create(context: Context): SuggestHolder{
                return SuggestHolder(LayoutInflater.from(context).inflate(R.layout.search_pager_suggest_item, null))
            }
        }
    }
}
