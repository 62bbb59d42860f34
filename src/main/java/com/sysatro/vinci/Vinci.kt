/*
 * Creates image-load requests for views. The two first overloads hand VinciBox a BitmapRequest
 * builder that either has a URL or a maker built from a value and a conversion function. Both set
 * the same defaults: no store or memory cache, center clipping, a HEAVY task type, no sequence,
 * and a call to queueHead. The last two overloads wrap a value and an optional Chain in a
 * VinciView.
 */
package com.sysatro.vinci

import android.graphics.Bitmap
import android.view.View
import com.sysatro.box.BitmapRequest
import com.sysatro.box.maker
import com.sysatro.box.queueHead
import com.sysatro.box.taskType
import com.sysatro.busy.BusyTask
import com.sysatro.chain.Chain

object Vinci {

    fun load(s: String?): VinciBox {
        return VinciBox(BitmapRequest.BitmapBuilder().apply {
            url = s
            storeCache = false
            memCache = false
            centerClip = true
            taskType(BusyTask.TaskType.HEAVY)
            acceptSequence = false
            queueHead()
        })
    }

    fun <T : Any> load(s: T?, block: ((T) -> Bitmap?)?): VinciBox {
        return VinciBox(BitmapRequest.BitmapBuilder().apply {
            // The maker is set only when both the value and the block are non-null, so a null
            // input leaves the builder with no source.
            if (s != null && block != null) maker(s, block)
            storeCache = false
            memCache = false
            centerClip = true
            taskType(BusyTask.TaskType.HEAVY)
            acceptSequence = false
            queueHead()
        })
    }

    fun <T : Any, K : Any> load(
        value: T,
        chain: Chain<T, K>?
    ): VinciView<T, K, View> {
        // Fixes the view type to View; callers that need a narrower view type use loadChain.
        return loadChain<T, K, View>(value, chain)
    }

    fun <T : Any, K : Any, V : View> loadChain(
        value: T,
        chain: Chain<T, K>?
    ): VinciView<T, K, V> {
        return VinciView<T, K, V>(value, chain)
    }

}
