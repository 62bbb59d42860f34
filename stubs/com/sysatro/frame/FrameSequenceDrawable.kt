// Stand-in for the native animated-image drawable (AOSP rastermill, JNI libframesequence): it shows
// the first frame of the image, decoded through the FrameSequence stand-in.
package com.sysatro.frame

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

class FrameSequenceDrawable(bytes: ByteArray) : Drawable() {
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val frame: Bitmap = FrameSequence.decodeByteArray(bytes).let { sequence ->
        Bitmap.createBitmap(sequence.width, sequence.height, Bitmap.Config.ARGB_8888).also {
            FrameRender.renderFirstFrame(sequence, it)
        }
    }

    override fun draw(canvas: Canvas) = canvas.drawBitmap(frame, null, bounds, paint)

    override fun getIntrinsicWidth() = frame.width

    override fun getIntrinsicHeight() = frame.height

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Drawable")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
