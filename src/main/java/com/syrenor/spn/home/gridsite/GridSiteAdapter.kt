/*
 * Backs the home shortcut grid with the subclass-supplied mGridSiteModel list and adds a trailing
 * add tile while the list has fewer than 20 entries. Binding reuses one add-tile model, and change
 * checks let unchanged cells skip rebinding. Reordering and deleting update each model's position,
 * updateDate and operation before calling cnUpdate. Clicks open the add-site screen or load the
 * site URL through TabController, and long clicks switch the grid to Edit state.
 */
package com.syrenor.spn.home.gridsite

import android.content.Context
import com.syrenor.dao.gen.BrowserDaoSession
import com.syrenor.dao.gen.GridSiteModel
import com.syrenor.dao.gen.OperationType
import com.syrenor.spn.DottingUtil
import com.syrenor.spn.Global
import com.syrenor.spn.tab.TabController
import com.syrenor.videoplayer.R
import com.common.unit.ClickHelper
import com.common.unit.FlurryUtil

abstract class GridSiteAdapter(private val context: Context, val mGridPage : DragGridView) : DragGridViewAdapter<GridHolder>() {
    /**
     * Created on the first bind of the add slot and reused on later binds.
     */
    private var addButtonInfo: GridSiteModel? = null
    private val changeIndex = HashSet<Int>()
    /**
     * With 19 models the count is 20, that is 19 plus the add tile; at 20 or more models no add
     * tile is counted.
     */
    override val itemCount: Int get() = if(mGridSiteModel.size >= 20) mGridSiteModel.size else mGridSiteModel.size + 1
    abstract val session : BrowserDaoSession
    abstract val mGridSiteModel : ArrayList<GridSiteModel>

    override fun isDataChanged(holder: GridHolder): Boolean {
        // A marked index reports changed only once, because remove also clears the mark.
        val value = changeIndex.remove(holder.index)
        if(value){
            return true
        }
        // An index equal to the list size is the add tile; a negative or larger index gets no
        // model, which counts as changed.
        val model = if (holder.index < 0) {
            null
        }else if (holder.index < mGridSiteModel.size) {
            mGridSiteModel[holder.index]
        }else if (holder.index == mGridSiteModel.size) {
            addButtonInfo
        }else{
            null
        }
        return model == null || holder.view.isDataChanged(model)
    }

    /**
     * The last index is the add tile when the list is short, otherwise the last model.
     */
    override fun moveEnable(index: Int): Boolean {
        // 首尾条目不可拖拽
        return index != itemCount - 1 && index != 0
    }

    /**
     * Linear search by equals that returns the first match, so duplicates resolve to the lowest
     * index and the add tile is never found.
     */
    override fun getDataIndex(data: Any): Int {
        mGridSiteModel.forEachIndexed{ index, gridSiteModel ->
            if(data == gridSiteModel)
                return index
        }
        return -1
    }

    override fun onCreateViewHolder(viewType: Int): GridHolder {
        return GridHolder(GridCellView(context))
    }

    /**
     * Positions are sparse sort keys: moving to the front takes the new first position minus
     * Global.POSITION_INTERVAL, moving to the end takes the last position plus it, and a middle
     * slot takes the midpoint, e.g. 100 and 200 give 150.
     */
    override fun onOrderChange(originIndex: Int, targetIndex: Int) {
        var change_medium = true
        // A target past the models, such as the add slot, is clamped to the last model index.
        val target = targetIndex.coerceAtMost(mGridSiteModel.lastIndex)
        val last = mGridSiteModel.lastIndex
        // Removal happens before neighbours are read, so target indexes the list without the moved
        // model.
        val model = mGridSiteModel.removeAt(originIndex)
        var position =  model.position
        if(target == 0){
            position = mGridSiteModel[target].position - Global.POSITION_INTERVAL
        }else if (target == last){
            position = mGridSiteModel[mGridSiteModel.lastIndex].position + Global.POSITION_INTERVAL
        }else{
            val front = mGridSiteModel[target - 1].position
            val back = mGridSiteModel[target].position
            // With front 100 and back 102 the gap is only 2, so the old position is kept and the
            // whole list goes to GridSiteUtils.updateModels.
            if(back - front > 2) {
                position = (front + back) / 2
            }else{
                change_medium = false
            }
        }
        model.position = position
        mGridSiteModel.add(target, model)
        if(change_medium) {
            model.updateDate = System.currentTimeMillis()
            model.operation = OperationType.Modify
            model.cnUpdate()
        }else{
            // 相邻位置值已无间隔，整体更新所有条目
            GridSiteUtils.updateModels(session)
                .param(mGridSiteModel.toList())
        }
    }

    override fun onBindViewHolder(holder: GridHolder, position: Int){
        val model : GridSiteModel
        // The add tile gets the add tag URL, the add icon and the localized title.
        if(position == itemCount - 1 && mGridSiteModel.size < 20) {
            model = if (addButtonInfo != null) addButtonInfo!! else GridSiteModel()
            model.url = "add_more_grid_item_tag"
            model.logoUrl = GridCellView.addButtonIconUrl
            model.title =
                holder.root.context.getString(R.string.add)
            addButtonInfo = model
            holder.view.setAddButton(true)
        }else{
            val view = holder.view
            view.setAddButton(false)
            // holder.index is read when delete is clicked, not at bind time; the click is ignored
            // while a folder is showing.
            view.setOnDeleteClick {
                if(!mGridPage.isFolderShowing()) {
                    mGridPage.removeIndex(holder.index)
                }
            }
            model = mGridSiteModel[position]
        }
        initViewHolder(holder, model)
    }

    override fun removeItem(index: Int): Boolean {
        // The add tile cannot be removed; the list is left untouched.
        if(index == itemCount - 1 && mGridSiteModel.size < 20) return false
        // The removal is stored as a Delete with the current time; an emptied list leaves edit
        // mode.
        val model = mGridSiteModel.removeAt(index)
        model.updateDate = System.currentTimeMillis()
        model.operation = OperationType.Delete
        model.cnUpdate()
        if(mGridSiteModel.isEmpty())
            mGridPage.exitEditMode()
        return true
    }

    override fun onStateChange(newState: DragGridView.State) {}

    override fun onClick(item: GridHolder) {
        if (mGridPage.isEditModel()) {
            return
        }
        click(item.info)
        if("add_more_grid_item_tag" == item.info.url){
            DottingUtil.onEvent(Global.getTopActivity(), "sdj_homebcard_add", "click", "homepage")
        }else{
            // The event carries the 1-based position and the title.
            DottingUtil.onEvent(Global.getTopActivity(), "sdj_homebcard", "click", "homepage" ,(item.index + 1).toString(), item.info.title)
        }
    }

    override fun onLongClick(item: GridHolder): Boolean{
        // Edit state is entered only from outside edit mode, and never from the add or show-all
        // tiles.
        if (mGridPage.isEditModel()
            || "add_more_grid_item_tag" == item.info.url
            || "show_all_grid_item_tag" == item.info.url) {
            return false
        }
        mGridPage.state = DragGridView.State.Edit
        return true
    }

    private fun click (model: GridSiteModel) {
        // Returns early when ClickHelper reports that the click is not allowed.
        if (!ClickHelper.getInstance().clickable()) {
            return
        }
        when {
            "All Sites" == model.title -> {
                AddGridSiteActivityNew.startMe(context, false)
            }
            "add_more_grid_item_tag" == model.url -> {
                AddGridSiteActivityNew.startMe(context, true)
            }
            else -> {
                FlurryUtil.logEvent("dl_browser_shortcut_click", "website", model.url)
                TabController.loadUrl(model.url, false)
            }
        }
    }

    private fun initViewHolder(holder: GridHolder, model: GridSiteModel) {
        // info is assigned before binding, because the holder's state setter reads it.
        holder.info = model
        holder.view.bindModel(model)
        holder.root.invalidate()
    }

    companion object
}
