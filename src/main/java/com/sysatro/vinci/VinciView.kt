/*
 * Runs a Chain for a value and delivers the result to a View through callbacks. The into method
 * records three things in view tags: the bound param, the load state and the pending flow. This
 * lets a repeated call with the same param be skipped and lets a superseded flow be cancelled.
 * Result and error handlers hold the view only weakly. They act only if the view's bound param
 * still equals the param this load started with, so a view that was reused for another value
 * ignores late results.
 */
package com.sysatro.vinci

import android.app.Activity
import android.content.Context
import android.view.View
import com.sysatro.busy.Weak
import com.sysatro.call.doBuilder
import com.sysatro.chain.Chain
import com.sysatro.chain.FlowData
import com.sysatro.lifecycle.Lifecycle
import com.sysatro.vinci.VinciRequest.State

class VinciView<T : Any, K : Any, V : View>(
    private val param: T,
    private val loader: Chain<T, K>?
) {

    private var viewLifecycle = true
    private var success: ((K?, V) -> Unit)? = null
    private var previous: ((T, V) -> Unit)? = null
    private var failed: ((V) -> Unit)? = null

    fun previous(preview: ((T, V) -> Unit)?): VinciView<T, K, V> {
        previous = preview
        return this
    }

    fun success(finished: ((K?, V) -> Unit)?): VinciView<T, K, V> {
        success = finished
        return this
    }

    /**
     * Binds the loader's lifecycle to an Activity context only if no lifecycle exists yet;
     * otherwise the existing lifecycle is also attached to it.
     */
    fun with(context: Context): VinciView<T, K, V> {
        if (context is Activity) {
            // Bind the loader to the activity lifecycle unless one is already set
            loader?.doBuilder { builder ->
                builder.lifecycle?.with(context) ?: builder.lifecycle(Lifecycle().with(context))
                builder
            }
        }
        return this
    }

    /**
     * Returns 0 on every path.
     */
    fun into(view: V): Int {
        // View tag keys: 2147418113 = pending flow, 2147418114 = bound param, 2147418115 = load state
        val previousParam = view.getTag(2147418114) as? T
        val state = view.getTag(2147418115) as? State

        // For the same param, Source means the result is already shown and Previous means a load
        // is still pending, so the preview is run again. Error also returns early without
        // reloading.
        if (param == previousParam && param != null) {
            if (state is State.Source) return 0
            if (state is State.Previous) previous?.invoke(param, view)
            return 0
        }

        // Cancels the flow started by an earlier call on this view, so it cannot deliver into it.
        view.getTag(2147418113)?.let {
            when (it) {
                is FlowData -> it.cancel()
                else -> {
                }
            }
        }

        previous?.invoke(param, view)
        view.setTag(2147418115, State.Previous)

        // Clearing the param tag makes any late callback from an older flow fail its param check.
        if (loader == null) {
            view.setTag(2147418114, null)
            view.setTag(2147418113, null)
            return 0
        }

        with(view.context)
        if (viewLifecycle) loader?.doBuilder { builder ->
            builder.lifecycle?.with(view) ?: builder.lifecycle(Lifecycle().with(view))
            builder
        }
        view.setTag(2147418114, param)
        val weakView by Weak { view }
        // This flag is set if a handler runs during the setup below; in that case the finished
        // flow is not stored as pending.
        var isFinished = false
        val flowData = loader.catchBreak { t, m ->
            weakView?.let { target ->
                isFinished = true
                // Checks that the view is still bound to this param before touching it.
                if (param == target.getTag(2147418114)) {
                    target.setTag(2147418113, null)
                    failed?.invoke(target)
                    target.setTag(2147418115, State.Error)
                }
            }
        }
            ?.onMain()
            ?.map {
                weakView?.let { target ->
                    isFinished = true
                    if (param == target.getTag(2147418114)) {
                        target.setTag(2147418113, null)
                        success?.invoke(it, target)
                        target.setTag(2147418115, State.Source)
                    }
                }
            }
            ?.onMain()
            ?.param(param)
        if (!isFinished) view.setTag(2147418113, flowData)
        return 0
    }
}
