/*
 * Base of a tab history entry. Nodes link into a doubly linked chain through prev and next.
 * Subclasses supply the type, a lazily obtained view delegate and a bundle to restore from.
 * clearNext drops forward history after this node.
 */
package com.syrenor.spn.tab

import android.os.Bundle

abstract class Node {

    sealed class Type (val id: Int){

        companion object {
            /**
             * Returns null for any id other than 1 or 2.
             */
            fun idToType(id: Int): Type?{
                return when(id){
                    Web.id -> Web
                    Native.id -> Native
                    else -> null
                }
            }
        }

        object Web: Type(1)

        object Native:Type(2)
    }

    sealed class From {

        object Bookmark: From()

        object Search: From()

        object Web: From()
    }

    companion object {

        const val NODE_STORE_TITLE_KEY = "node_store_title_key"

        const val NODE_STORE_URL_KEY = "node_store_url_key"

    }

    abstract val type: Type

    abstract fun getViewDelegate(): NodeViewDelegate

    abstract var storeData: Bundle?

    var prev: Node? = null
        set(value) {
            field = value
        }
        get() {
            return field
        }

    var next: Node? = null
        set(value) {
            field = value
        }
        get() {
            return field
        }

    /**
     * Both default to empty strings until a subclass or caller sets them.
     */
    open var nodeUri: String = ""
        get() = field

    open var nodeTitle: String = ""
        get() = field

    private var from: From = From.Web

    fun setFrom(from: From){
        this.from = from
    }

    // Destroys every following node, then detaches the chain
    fun clearNext(){
        // Walks the whole forward chain, calling onDestroy on each node, but only this node's next
        // is reset.
        var n = next
        while (n != null){
            n.onDestroy()
            n = n.next
        }
        next = null
    }

    /**
     * Called by clearNext on each node after this one.
     */
    abstract fun onDestroy()
}
