/*
 * Tab history node shown by a native view instead of a web page. It copies the restore bundle into
 * storeData, takes title and URL from it, and maps its stored int to a view type. The view is
 * built lazily on the first getViewDelegate call through TabController.nativeViewRestore, which
 * must be set first.
 */
package com.syrenor.spn.tab

import android.content.Context
import android.os.Bundle

class NativeNode(
    private val context: Context,
    restore: Bundle,
    private var view: NodeViewDelegate? = null
): Node() {

    sealed class ViewType (val id: Int){

        companion object {
            /**
             * Unknown ids give null, so callers pick their own fallback.
             */
            fun idToType(id: Int): ViewType?{
                return when(id){
                    Home.id -> Home
                    else -> null
                }
            }
        }

        object Home: ViewType(16)
    }

    companion object{
        const val STORE_NATIVE_VIEW_TYPE = "store_native_view_type"

        fun viewCreator(data: Bundle): NodeViewDelegate{
            // Throws when no restorer has been registered, so views cannot be rebuilt before that.
            val viewRestore: NativeViewRestore = TabController.nativeViewRestore ?: throw IllegalArgumentException("NativeViewRestore must be create before restore view!")
            return viewRestore.createNativeView(data)
        }
    }

    override fun onDestroy() {
        // Does nothing if the view was never created.
        view?.viewDestroy()
    }

    override val type: Type
        get() = Type.Native

    override fun getViewDelegate(): NodeViewDelegate {
        var v = view
        if(v == null){
            // Lazily recreate the view from the stored bundle
            v = viewCreator(storeData ?: throw IllegalArgumentException("view and restoreData can not all be null!"))
            view = v
        }
        return v
    }

    /**
     * Copy of the restore bundle, so getViewDelegate can rebuild the view later.
     */
    override var storeData: Bundle? = Bundle(restore)

    init {
        restore.getString(NODE_STORE_TITLE_KEY)?.let { nodeTitle = it }
        restore.getString(NODE_STORE_URL_KEY)?.let { nodeUri = it }
    }

    /**
     * A missing key reads as 0, which idToType maps to null, so the type becomes Home.
     */
    val viewType: ViewType =
    ViewType.idToType(restore.getInt(STORE_NATIVE_VIEW_TYPE))?: ViewType.Home
}
