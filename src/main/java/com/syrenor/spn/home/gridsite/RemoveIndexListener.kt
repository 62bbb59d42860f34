/*
 * Counts down a shared counter at the end of each animation and, at zero, posts finish to the
 * DragGridView's queue, so finish runs once after the last animation.
 */
package com.syrenor.spn.home.gridsite

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import kotlin.jvm.internal.Ref

class RemoveIndexListener(
    private val view: DragGridView,
    private val animCount: Ref.IntRef,
    private val finish: () -> Unit
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        animCount.element--
        if (animCount.element == 0) {
            view.post {
                finish()
            }
        }
    }
}
