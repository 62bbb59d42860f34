/*
 * Builds bitmap requests. BitmapRequest copies each image option from its BitmapBuilder into the
 * inherited BoxRequest fields when it is constructed. A builder is either new, which marks its
 * busy task as LIGHT, or seeded from an existing request. The builder accepts only BitmapCall
 * success callbacks and forces the HTTP method to GET.
 */
package com.sysatro.box

import android.graphics.Bitmap

import com.sysatro.busy.BusyTask
import com.sysatro.call.BitmapCall
import com.sysatro.call.Call

open class BitmapRequest(builder: BitmapBuilder) : BoxRequest(builder) {

    init {
        cacheL = builder.cacheL
        storeCache = builder.storeCache
        maxWidth = builder.maxWidth
        maxHeight = builder.maxHeight
        centerClip = builder.centerClip
        bitmapConfig = builder.bitmapConfig
        memCache = builder.memCache
        autoRotate = builder.autoRotate
        acceptSequence = builder.acceptSequence
        makerParam = builder.makerParam
        maker = builder.maker
        imageCacheFreshSeconds = builder.imageCacheFreshSeconds
    }

    open class BitmapBuilder: BoxRequest.Builder {

        override var successCall: Call? = null
            set(value) {
                // A callback that is not a BitmapCall is stored as null, so it is dropped without
                // any error.
                field = if (value is BitmapCall) {
                    value
                } else {
                    null
                }
            }

        var autoRotate: Boolean = true
            private set
        internal var imageCacheFreshSeconds = -1
            private set

        var cacheL: String? = null
            private set
        var storeCache = false
        var maxWidth = 0
        var maxHeight = 0
        var centerClip = false
        var bitmapConfig: Bitmap.Config? = null
            private set
        var memCache = false
        var acceptSequence = false
        internal var maker: ((Any?)->Any?)? = null
        internal var makerParam: Any? = null

        // Only GET is supported; any other value is replaced by GET.
        override var method: BoxRequest.HttpMethod = BoxRequest.HttpMethod.GET
            set(value) {
                field = BoxRequest.HttpMethod.GET
            }

        constructor() : super() {
            busyBuilder.taskType(BusyTask.TaskType.LIGHT)
        }
        /**
         * The copy leaves out maker and makerParam, so a copied builder must have its maker set
         * again; isCopyFully is passed only to the superclass.
         */
        constructor(request: BoxRequest, isCopyFully: Boolean) : super(request, isCopyFully) {
            cacheL = request.cacheL
            storeCache = request.storeCache
            maxWidth = request.maxWidth
            maxHeight = request.maxHeight
            centerClip = request.centerClip
            bitmapConfig = request.bitmapConfig
            memCache = request.memCache
            autoRotate = request.autoRotate
            acceptSequence = request.acceptSequence
            imageCacheFreshSeconds = request.imageCacheFreshSeconds
        }

        open fun build(): BitmapRequest {
            return BitmapRequest(this)
        }
    }
}
