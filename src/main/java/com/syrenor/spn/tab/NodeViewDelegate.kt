/*
 * View-side hooks for a node. Every method has a default, so an implementer overrides only what it
 * supports.
 */
package com.syrenor.spn.tab

import android.view.View

interface NodeViewDelegate{

    /**
     * The default cast fails unless the implementer is itself a View.
     */
    fun getView(): View = this as View

    fun viewForward(): Boolean = false

    fun viewBack(): Boolean = false

    fun canViewForward(): Boolean = false

    fun canViewBack(): Boolean = false

    fun viewResume(){}

    fun viewPause(){}

    fun viewDestroy(){}
}
