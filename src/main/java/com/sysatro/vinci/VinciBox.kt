/*
 * Binds an image load to an ImageView and keeps the active task id, the requested url and the
 * display state in view tags, so repeated and stale loads can be spotted. into() shows the
 * placeholder and sets up the builder from the lifecycle and the view size. It wires success and
 * failure callbacks that touch the view only while its url tag still matches, then starts an
 * optional thumbnail load and an optional delayed backup load before the main one. The thumb and
 * backup task ids are shared fields: a main success cancels both, and a backup success cancels the
 * thumb.
 */
package com.sysatro.vinci

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.sysatro.box.BitmapRequest.BitmapBuilder
import com.sysatro.box.Box
import com.sysatro.box.BoxRequest
import com.sysatro.box.BoxUtils
import com.sysatro.box.lifecycle
import com.sysatro.busy.Busy
import com.sysatro.call.BitmapCall
import com.sysatro.call.FailedCall
import com.sysatro.call.mainThread
import com.sysatro.frame.FrameSequenceDrawable
import com.sysatro.lifecycle.Lifecycle
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/**
 * The builder is changed in place by into(), so the url, size, cache flags and callbacks it gets
 * stay on it after the call.
 */
class VinciBox(
    private val builder: BitmapBuilder
) : VinciRequest<VinciBox>(builder.busyBuilder) {

    private var builderBlock: (BitmapBuilder.() -> BitmapBuilder)? = null
    /**
     * Applied to each decoded bitmap through asyncProcess on the main, thumb and backup calls,
     * before the success callback sees it.
     */
    private var process: (Bitmap.() -> Bitmap)? = null
    /**
     * When set, it replaces the default BitmapDrawable for the main, thumb and backup bitmaps; it
     * is not used for frame data.
     */
    private var drawableDelegate: (Bitmap.() -> Drawable)? = null

    private var thumbUrl: String? = null
    private var backUpUrl: String? = null
    /**
     * Delay before the backup request starts; with 500 the backup is queued 500 ms after into(),
     * and with 0 it starts at once.
     */
    private var backUpDelayMillisecond: Int = 0

    /**
     * Zero means no task of that kind is running; the cancel helpers reset these to zero, and the
     * callbacks check them before drawing.
     */
    private var thumbTaskId: Int = 0
    private var backUpTaskId: Int = 0


    /**
     * Called with (url, success, null): true after the main image or backup image is shown, and
     * false after the main load fails for the still-current url.
     */
    private var finishCall: ((String, Boolean, String?) -> Unit)? = null



    fun drawableDelegate(block: (Bitmap.() -> Drawable)): VinciBox {
        this.drawableDelegate = block
        return this
    }

    fun store(): VinciBox {
        builder.storeCache = true
        return this
    }

    /**
     * Null clears a callback set earlier.
     */
    fun finishCall(finishCall: ((String, Boolean, String?) -> Unit)?): VinciBox {
        this.finishCall = finishCall
        return this
    }


    // view tags: 2147418113 = task id, 2147418114 = image url, 2147418115 = image state
    fun into(view: ImageView): Int {
        // These tags were written by an earlier into() on this view, so they describe what the
        // view is showing or loading now.
        val url = view.getTag(2147418114) as? String
        val stateImage = view.getTag(2147418115) as? State

        // view's bitmap url is same to new url
        if (builder.url == url && builder.url != null) {
            // The image is already shown, so no task starts and 0 is returned.
            if (stateImage is State.Source) {
                return 0
            }

            // The same url is still loading or has failed, so only the placeholder or error
            // drawable is applied again; no new task starts.
            if (stateImage is State.Previous) {
                view.setImageDrawable(getPreDrawable(view.resources))
            } else if (stateImage is State.Error) {
                view.setImageDrawable(getErrDrawable(view.resources))
            }
            return 0
        }

        // not same to new url, cancel old task
        (view.getTag(2147418113) as? Int)?.let {
            // Stops the view's earlier request so its result cannot overwrite the new one.
            Box.cancelRequest(it)
        }

        view.setImageDrawable(getPreDrawable(view.resources))
        view.setTag(2147418115, State.Previous)

        // no url, clear the view tags
        if (builder.url == null) {
            // With a null url, only the placeholder is left and both tags are cleared, so later
            // callbacks from old tasks fail their url check.
            view.setTag(2147418114, null)
            view.setTag(2147418113, null)
            return 0
        }

        // lifecycle and viewLifecycle come from the superclass; an Activity context gives a
        // lifecycle only when none was set.
        if (lifecycle == null && view.context is Activity) {
            lifecycle = Lifecycle().with(view.context)
        }

        if (viewLifecycle) {
            lifecycle = (lifecycle ?: Lifecycle()).with(view)
        }

        lifecycle?.let {
            builder.lifecycle(it)
            // A nonzero activity hash code turns on the memory cache for this load.
            if (it.getActivityHashCode() != 0) {
                builder.memCache = true
            }
        }

        // expect image size
        val size = BoxUtils.getViewSize(view)
        // getViewSize returns width at index 0 and height at index 1; they cap the decoded size.
        builder.maxWidth = size[0]
        builder.maxHeight = size[1]

        // A weak reference lets the view be collected while the load runs; each callback checks it
        // for null.
        val reference = WeakReference<ImageView?>(view)
        // builderBlock may return a different builder, so the callbacks and build() below use
        // newBuilder.
        val newBuilder = builderBlock?.invoke(builder) ?: builder

        // image in gif format
        val byteSuccess: (url: String, data: ByteArray) -> Int = { url, data ->
            val drawable = FrameSequenceDrawable(data)

            Busy.runOnUiThread {
                // A finished main image makes the thumbnail and backup loads useless, so both are
                // cancelled before drawing.
                cancelThumbLoader()
                cancelBackUpLoader()

                val imageView = reference.get()
                // Only draws if the view still wants this url; a newer into() or a shown backup
                // changes the tag and the result is dropped.
                if (imageView != null && url == imageView.getTag(2147418114)) {
                    imageView.setTag(2147418113, null)
                    imageView.setImageDrawable(drawable)
                    view.setTag(2147418115, State.Source)
                    finishCall?.invoke(url, true, null)
                }
            }
        }

        // image in normal format
        val bitmapSuccess: (url: String, bitmap: Bitmap) -> Unit = { url, bitmap ->
            cancelThumbLoader()
            cancelBackUpLoader()

            val imageView = reference.get()
            if (imageView != null && url == imageView.getTag(2147418114)) {
                val drawable = drawableDelegate?.invoke(bitmap) ?: BitmapDrawable(imageView.resources, bitmap)
                imageView.setTag(2147418113, null)
                imageView.setImageDrawable(drawable)
                view.setTag(2147418115, State.Source)
                finishCall?.invoke(url, true, null)
            }
        }

        // Results come as a bitmap or as raw frame data; the bitmap path posts to the UI thread
        // here, while byteSuccess posts itself.
        val successCall = BitmapCall { result ->
            if (result.bitmap != null) {
                Busy.runOnUiThread {
                    bitmapSuccess(result.url, result.bitmap)
                }
            } else if (result.data != null) {
                byteSuccess(result.url, result.data)
            } else {
                throw IllegalStateException("The result bitmap and data are not both null!")
            }
        }

        process?.let {
            successCall.asyncProcess = { _, bitmap -> it.invoke(bitmap) }
        }
        // Set after the builderBlock step, so these callbacks replace any that the block set.
        newBuilder.successCall = successCall


        newBuilder.failedCall = FailedCall { result ->
            val imageView = reference.get()
            if (imageView != null && result.url == imageView.getTag(2147418114)) {
                imageView.setTag(2147418113, null)
                val errDrawable = getErrDrawable(imageView.resources)
                // With no error drawable, the placeholder stays and the state stays Previous, but
                // finishCall still reports the failure.
                if (errDrawable != null) {
                    imageView.setImageDrawable(errDrawable)
                    view.setTag(2147418115, State.Error)
                }
                finishCall?.invoke(result.url, false, null)
            }
        }
            .mainThread()


        val newRequest = newBuilder.build()

        // The tags must be set before any load starts, since every callback compares against the
        // url tag.
        view.setTag(2147418114, newRequest.url)
        view.setTag(2147418113, newRequest.busyTask.taskId)

        // The thumb and backup loads start before the main load; into() returns only the main task
        // id.
        thumbUrl?.let { loadThumbUrl(newRequest, it, reference) }
        backUpUrl?.let { loadBackUpUrl(newRequest, it, reference) }
        return Box.loadBitmap(newRequest)
    }


    private fun loadThumbUrl(newRequest: BoxRequest, thumbUrl: String, reference: WeakReference<ImageView?>) {
        // The child builder may be null, and then no thumb load happens.
        val thumbBuilder = newRequest.childBuilder(BitmapBuilder::class.java)
        thumbBuilder?.apply {
            url = thumbUrl
            resultInfo = newRequest.resultInfo

            val successBlock = BitmapCall { result ->
                if (result.bitmap == null) {
                    return@BitmapCall
                }

                val imageView = reference.get()
                // thumbTaskId is zero once the main image or backup has cancelled it, so a late
                // thumbnail never covers the real image.
                if (imageView != null && thumbTaskId != 0 && newRequest.url == imageView.getTag(2147418114)) {
                    thumbTaskId = 0
                    thumbSuccess = true

                    val imageDrawable = drawableDelegate?.invoke(result.bitmap) ?: BitmapDrawable(imageView.resources, result.bitmap)
                    imageView.setImageDrawable(imageDrawable)
                }
            }

            process?.let {
                successBlock.asyncProcess = { _, bitmap -> it.invoke(bitmap) }
            }
            // mainThread() makes the callback run where the view can be changed.
            successCall = successBlock.mainThread()
        }

        thumbBuilder?.let {
            val thumbRequest = it.build()
            if (thumbRequest != null) {
                thumbTaskId = Box.loadBitmap(thumbRequest)
            }
        }
    }

    private var thumbSuccess = false
    private fun loadBackUpUrl(newRequest: BoxRequest, backUpUrl: String, reference: WeakReference<ImageView?>) {
        val backUpBuilder = newRequest.childBuilder(BitmapBuilder::class.java)

        backUpBuilder?.apply {
            url = backUpUrl
            resultInfo = newRequest.resultInfo
            // The backup request waits for the set delay, giving the main load a head start.
            busyBuilder.delayed(backUpDelayMillisecond.toLong(), TimeUnit.MILLISECONDS)

            val successBlock = BitmapCall { result ->
                if (result.bitmap == null) {
                    return@BitmapCall
                }

                // The backup image is shown in place of any thumbnail, so the thumb load is
                // stopped.
                cancelThumbLoader()

                val imageView = reference.get()
                if (imageView != null && backUpTaskId != 0 && newRequest.url == imageView.getTag(2147418114)) {
                    // The url tag is switched to the backup url, so a later main success or
                    // failure for newRequest.url no longer matches and is ignored.
                    imageView.setTag(2147418114, this@apply.url)

                    val imageDrawable = drawableDelegate?.invoke(result.bitmap) ?: BitmapDrawable(imageView.resources, result.bitmap)
                    imageView.setTag(2147418113, null)
                    imageView.setImageDrawable(imageDrawable)
                    finishCall?.invoke(result.url, true, null)
                }
                // Reset even when nothing was drawn, so the main success path does not cancel a
                // task that has already finished.
                backUpTaskId = 0
            }

            process?.let {
                successBlock.asyncProcess = { _, bitmap -> it.invoke(bitmap) }
            }
            successCall = successBlock.mainThread()
        }

        backUpBuilder?.let {
            val backUpRequest = it.build()
            if (backUpRequest != null) {
                backUpTaskId = Box.loadBitmap(backUpRequest)
            }
        }
    }


    /**
     * Zero means nothing to cancel; resetting makes repeated calls do nothing and makes a pending
     * thumb callback fail its id check.
     */
    private fun cancelThumbLoader() {
        if (thumbTaskId != 0) {
            Box.cancelRequest(thumbTaskId)
            thumbTaskId = 0
        }
    }

    /**
     * Same pattern as the thumb helper, for the backup task.
     */
    private fun cancelBackUpLoader() {
        if (backUpTaskId != 0) {
            Box.cancelRequest(backUpTaskId)
            backUpTaskId = 0
        }
    }
}
