/*
 * Shows bookmark and folder rows in a list, with a toggle on each row for selecting it and an icon
 * loaded for each page. getView reuses a ViewHolder kept in the row's tag and binds the model to
 * it; folder rows count their children through the DAO session, so session must be set before the
 * list is drawn. Each toggle change writes selectedState on the model and adds it to or removes it
 * from checkedItem, and setData, clearCheckStates and the checked* accessors all read that set.
 * isEditableState chooses whether the move handle or the more button is shown.
 */
package com.syrenor.spn.bookmark

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.ToggleButton

import browser.privatebrowser.webbrowser.videodownloader.R

import com.syrenor.dao.gen.BookmarkModel
import com.syrenor.dao.gen.BookmarkModelDao
import com.syrenor.dao.gen.BrowserDaoSession
import com.syrenor.dao.gen.OperationType
import com.syrenor.spn.UrlUtils
import com.syrenor.spn.history.HistoryManager
import com.sysatro.vinci.Vinci

class FavoritesAdapter : BaseAdapter() {
    var isEditableState: Boolean = false
    internal var session: BrowserDaoSession? = null
    val data: ArrayList<BookmarkModel> = ArrayList()
    /**
     * Models whose toggle is currently on; membership relies on BookmarkModel's equals and
     * hashCode.
     */
    internal var checkedItem: HashSet<BookmarkModel> = HashSet()
        private set

    /**
     * Returns a copy, so callers can iterate it while toggles keep changing the set.
     */
    val checkedRecord: ArrayList<BookmarkModel>
        get() = ArrayList(checkedItem)

    /**
     * Also requires selectedState, so an item left in the set with its flag cleared is skipped.
     */
    val checkedFolder: ArrayList<BookmarkModel>
        get() {
            val folders = ArrayList<BookmarkModel>()
            for (item in checkedItem) {
                if (item.isFolder && item.selectedState) {
                    folders.add(item)
                }
            }
            return folders
        }

    override fun getCount(): Int {
        return data.size
    }

    override fun getItem(i: Int): BookmarkModel {
        return data[i]
    }

    /**
     * The id is the row position, not a database key.
     */
    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun getView(position: Int, contentView: View?, parent: ViewGroup): View {
        val info = getItem(position)
        val holder: ViewHolder
        var view = contentView
        // A recycled view without a holder tag is inflated again rather than cast.
        if (view == null || view.tag == null) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.favorite_record_item, null)
            holder = ViewHolder(view)
            holder.root.tag = holder
        } else {
            holder = view.tag as ViewHolder
        }
        holder.data = info
        val state = info.selectedState
        if (info.isFolder) {
            // The folder icon is hidden while the row is selected.
            holder.folder.visibility = if (state) View.GONE else View.VISIBLE
            holder.image.visibility = View.GONE
            // Counts children whose parentId equals this folder's randomId and whose operation is
            // not Delete; for example, 3 children with one deleted gives "2 collection". session
            // is dereferenced with !!, so a null session throws here.
            val len = session!!.bookmarkModelDao.queryBuilder().where(
                    BookmarkModelDao.Properties.parentId.eq(info.randomId),
                    BookmarkModelDao.Properties.operation.notEq(
                        OperationType.Delete.id
                    )
                ).count()

            holder.url.text = if (len == 0L) "No collection" else len.toString() + " collection"
        } else {
            loadIcon(info, holder)
            holder.image.visibility = if (state) View.GONE else View.VISIBLE
            holder.folder.visibility = View.GONE
            holder.url.text = UrlUtils.stripUrl(info.url)
        }
        holder.move.visibility = if (isEditableState) View.VISIBLE else View.GONE
        holder.more.visibility = if (isEditableState) View.GONE else View.VISIBLE
        holder.checkBox.tag = position
        holder.checkBox.isFocusable = isEditableState
        // trim with <= ' ' strips spaces and control characters, so a title made only of spaces
        // falls back to the URL.
        val showText = info.title.trim { it <= ' ' }
        holder.title.text = if (showText.length > 0) info.title else info.url
        // The click is reported with id position + ITEM_POP, so row 2 gives id 6 rather than its
        // getItemId value of 2.
        holder.more.setOnClickListener(OnItemViewClickListener(
            parent as AdapterView<*>, holder.root,
            position, position + ITEM_POP
        ))
        // The listener is replaced before isChecked is set below, so a recycled toggle updates
        // this row's model and background, not the previous one's.
        holder.checkBox.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                info.selectedState = isChecked
                if (isChecked) {
                    checkedItem.add(info)
                } else {
                    checkedItem.remove(info)
                }
                holder.imageContent.setBackgroundResource(if (isChecked) R.drawable.abc_edit_list_checked_d else R.drawable.history_circle_background)
            }
        })
        holder.checkBox.isChecked = info.selectedState
        return holder.root
    }

    /**
     * A nonzero iconResFrom tries the host icon first and the history icon second; zero reverses
     * that order. Each fallback runs only if the holder is still bound to the same model.
     */
    private fun loadIcon(info: BookmarkModel, holder: ViewHolder) {
        // Looks up the icon kept with the browsing history
        val loader = { queryUrl: String ->
            HistoryManager.getHistoryBitmap(
                if (!queryUrl.startsWith("http")) "https://" + queryUrl else queryUrl, false
            )
        }
        if (info.iconResFrom != 0) {
            Vinci.load(
                UrlUtils.getHostDefaultIconUrl(
                    if (info.url.startsWith("http")) info.url else "https://" + info.url
                )
            ).preResourceId(R.drawable.abc_default_web_d).store().finishCall { url, success, _ ->
                // Fall back to the history icon when the host icon fails
                if (!success && holder.data == info) {
                    Vinci.load(info.url, loader)
                        .preResourceId(R.drawable.abc_default_web_d).store().finishCall { url, success, _ ->
                            if (success) {
                                // A successful history fallback sets iconResFrom to 0, so the next
                                // bind tries history first.
                                info.iconResFrom = 0
                            }
                        }.into(holder.image)
                }
            }.into(holder.image)
        } else {
            Vinci.load(
                info.url,
                loader
            ).preResourceId(R.drawable.abc_default_web_d).store().finishCall { _, success, _ ->
                // Fall back to the host icon when the history icon fails
                if (!success && holder.data == info) {
                    Vinci.load(
                        UrlUtils.getHostDefaultIconUrl(
                            if (info.url.startsWith("http")) info.url else "https://" + info.url
                        )
                    ).preResourceId(R.drawable.abc_default_web_d).store().finishCall { url, success, _ ->
                        if (success) {
                            // A successful host fallback sets iconResFrom to 1, so the next bind
                            // tries the host icon first.
                            info.iconResFrom = 1
                        }
                    }.into(holder.image)
                }
            }.into(holder.image)
        }
    }

    /**
     * A null list clears data but leaves checkedItem unchanged. Otherwise, checks survive only for
     * items present in the new list: with checked {A, B} and new list [A, C], the set becomes {A},
     * and B and C get selectedState false.
     */
    fun setData(data: List<BookmarkModel>?) {
        if (data == null) {
            this.data.clear()
        } else {
            this.data.clear()
            this.data.addAll(data)
            val newCheckSet = HashSet<BookmarkModel>()
            for (item in data) {
                if (checkedItem.contains(item)) {
                    checkedItem.remove(item)
                    newCheckSet.add(item)
                } else {
                    item.selectedState = false
                }
            }
            // What remains here are checked items that are missing from the new list.
            for (item in checkedItem) {
                item.selectedState = false
            }
            checkedItem.clear()
            checkedItem = newCheckSet
        }
    }

    /**
     * Clears the flag only on items currently in data, then empties the set; rows show the change
     * on their next getView.
     */
    fun clearCheckStates() {
        var i = 0
        val N = data.size
        while (i < N) {
            data[i].selectedState = false
            i++
        }
        checkedItem.clear()
    }

    /**
     * An item counts only if it is in the set and its flag is still true.
     */
    fun hasFolderItemChecked(): Boolean {
        for (item in checkedItem) {
            if (item.isFolder && item.selectedState) {
                return true
            }
        }
        return false
    }

    /**
     * This is the same test as for folders, but for non-folder items.
     */
    fun hasBookmarkItemChecked(): Boolean {
        for (item in checkedItem) {
            if (!item.isFolder && item.selectedState) {
                return true
            }
        }
        return false
    }

    /**
     * Forwards a click on the more button to the list's item click listener, if one is set.
     */
    private inner class OnItemViewClickListener(
        private val mAdapterView: AdapterView<*>,
        private val mParent: View,
        private val mPosition: Int,
        private val mId: Int
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            val l = mAdapterView.onItemClickListener
            l?.onItemClick(mAdapterView, mParent, mPosition, mId.toLong())
        }
    }

    /**
     * One holder is created per inflated row; data is rebound on every getView and compared in the
     * icon callbacks.
     */
    inner class ViewHolder(val root: View) {
        var data: BookmarkModel? = null
        val checkBox: ToggleButton
        val image: ImageView
        val folder: ImageView
        val imageContent: FrameLayout
        val url: TextView
        val title: TextView
        val more: ImageView
        val move: ImageView

        init {
            checkBox = root.findViewById(com.download.ytb.start.R.id.record_item_checkbox)
            image = root.findViewById(com.download.ytb.start.R.id.record_item_image)
            folder = root.findViewById(com.download.ytb.start.R.id.record_item_folder)
            imageContent = root.findViewById(com.download.ytb.start.R.id.imageContent)
            url = root.findViewById(com.download.ytb.start.R.id.record_item_url)
            title = root.findViewById(com.download.ytb.start.R.id.record_item_title)
            more = root.findViewById(com.download.ytb.start.R.id.record_item_more)
            move = root.findViewById(com.download.ytb.start.R.id.record_item_move)
        }
    }

    companion object {
        /**
         * The offset added to the position when reporting clicks on the more button.
         */
        val ITEM_POP = 4
    }
}
