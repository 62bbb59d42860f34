/*
 * Base adapter for a drag-and-drop grid: it supplies item counts, creates and binds cells, and
 * receives reorder, delete, merge, click, page and state callbacks. Each internal method takes the
 * untyped DragGridView.ViewHolder, casts it to the adapter's holder type T and forwards to the
 * matching open or abstract hook, so subclasses only handle their own holder type. Defaults treat
 * data as always changed, allow every index to be dragged, report every item as Normal, and refuse
 * merges and long clicks.
 */
package com.syrenor.spn.home.gridsite

import android.view.MotionEvent

abstract class DragGridViewAdapter<T : DragGridView.ViewHolder> {
    /**
     * 获取常规数据项的数量
     */
    abstract val itemCount :Int

    /**
     * 查找数据项在网格中的下标
     * @param data 数据项
     * @return 数据项的下标。-1表示未找到
     */
    abstract fun getDataIndex(data:Any):Int

    /**
     * 数据发生变化时返回true，默认总是返回true
     */
    open fun isDataChanged(holder:T):Boolean {
        return true
    }

    /**
     * Because T is erased, this cast only checks the DragGridView.ViewHolder bound; a holder of
     * some other subclass passes here and fails later, inside the subclass override.
     */
    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
    internal fun dataChanged(holder :DragGridView.ViewHolder):Boolean {
        @Suppress("ShadowedGenericParameter")
        val typed : T = holder as T
        return isDataChanged(typed)
    }

    /**
     * 绑定指定下标的数据
     * 可以通过 [DragGridViewAdapter.isDataChanged] 来判断是否需要绑定
     */
    abstract fun onBindViewHolder(holder:T, position:Int)

    /**
     * Same erased-cast forwarding as dataChanged, passing the grid position through unchanged.
     */
    internal fun bindViewHolder(holder :DragGridView.ViewHolder, position:Int) {
        @Suppress("ShadowedGenericParameter")
        val typed : T = holder as T
        onBindViewHolder(typed, position)
    }

    /**
     * 返回条目类型，默认为Normal
     */
    open fun getItemType(position:Int): DragGridView.ItemType {
        return DragGridView.ItemType.Normal
    }

    /**设置可用于拖拽的条目*/
    open fun moveEnable(index:Int):Boolean{
        return true
    }

    /**
     * 数据发生发生位置变化
     */
    abstract fun onOrderChange(originIndex:Int, targetIndex:Int)

    /**
     * Receives the selected page and the total page count; does nothing by default.
     */
    open fun onPageSelected(page:Int, pageCount:Int){}

    /**
     * 当拖拽发生时通知外界
     */
    open fun onDragItemEvent(data:Any, event: MotionEvent){}

    /**
     * Subclasses return whether the item at target was actually removed.
     */
    abstract fun removeItem(target:Int):Boolean

    abstract fun onCreateViewHolder(viewType:Int):T

    /**
     * 合并相关回调，onMergeStart默认返回false
     */
    open fun onMergeStart(target:T, index:Int):Boolean{return false}
    open fun onMergeCancel(target:T, index:Int){}
    open fun onMergeFinish(target:T, index:Int){}
    open fun onFolderClosed(){}

    open fun onStateChange(newState: DragGridView.State) {}

    /**
     * 监听对象
     */
    open fun onClick(item:T){}
    open fun onLongClick(item :T):Boolean{return false}
    open fun onClickFolder(item:T){}
    /**
     * Default returns 0 and moves nothing.
     */
    open fun onMoveChildToParent(childIndex:Int, parentIndex:Int):Int{return 0}

    /**
     * 回调泛型
     */

    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
    internal fun mergeStart(target: DragGridView.ViewHolder, index: Int):Boolean {
        // The Boolean from onMergeStart is passed back unchanged, so by default the grid is told
        // false.
        val typed : T = target as T
        return onMergeStart(typed, index)
    }

    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
    internal fun mergeCancel(target: DragGridView.ViewHolder, index: Int) {
        val typed : T = target as T
        onMergeCancel(typed, index)
    }

    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
    internal fun mergeFinish(target: DragGridView.ViewHolder, index: Int) {
        val typed : T = target as T
        onMergeFinish(typed, index)
    }

    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
    internal fun click(item: DragGridView.ViewHolder){
        val typed : T = item as T
        onClick(typed)
    }

    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
    internal fun longClick(item: DragGridView.ViewHolder):Boolean {
        val typed : T = item as T
        return onLongClick(typed)
    }

    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
    internal fun clickFolder(item: DragGridView.ViewHolder) {
        val typed : T = item as T
        onClickFolder(typed)
    }
}
