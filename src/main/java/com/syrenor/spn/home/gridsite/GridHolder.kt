/*
 * Cell holder that keeps its bound GridSiteModel and, each time the grid state is set, updates the
 * cell's delete icon and visibility.
 */
package com.syrenor.spn.home.gridsite

import android.view.View
import com.syrenor.dao.gen.GridSiteModel
import kotlin.properties.Delegates

class GridHolder(val view: GridCellView) : DragGridView.ViewHolder(view) {
    /**
     * Reading info before a model is assigned throws IllegalStateException, and the state setter
     * reads it.
     */
    override var info: GridSiteModel by Delegates.notNull()

    override var state: DragGridView.State
        get() = super.state
        set(value) {
            super.state = value
            // The show-all tile never shows a delete icon; other tiles show it only in Edit or
            // Drag.
            val isShowAll = "show_all_grid_item_tag" == info.url
            if (isShowAll) {
                view.setShowDeleteIcon(false)
            } else {
                view.setShowDeleteIcon(state == DragGridView.State.Edit || state == DragGridView.State.Drag)
            }
            if("add_more_grid_item_tag" == info.url){
                // The add tile is hidden in any non-Idle state but keeps its space.
                view.visibility = if(state != DragGridView.State.Idle) View.INVISIBLE else View.VISIBLE
            }
        }
}
