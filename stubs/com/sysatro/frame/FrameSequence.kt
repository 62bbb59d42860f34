// Stand-in for the native animated-image decoder (AOSP rastermill, JNI libframesequence), which
// cannot load on the JVM: it decodes the first frame with BitmapFactory and renders only that frame.
package com.sysatro.frame

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import java.io.IOException
import java.io.InputStream

class FrameSequence private constructor(private val firstFrame: Bitmap) {

    val width: Int get() = firstFrame.width
    val height: Int get() = firstFrame.height

    fun createState(): State = State()

    inner class State {
        /**
         * Draws the frame into output and returns the delay before the next one (none here).
         */
        @Suppress("UNUSED_PARAMETER")
        fun getFrame(frameNr: Int, output: Bitmap, previousFrameNr: Int): Long {
            // Draws the first frame whatever frameNr asks for, while rastermill draws the frame
            // asked for.
            Canvas(output).drawBitmap(firstFrame, 0f, 0f, null)
            return 0
        }
    }

    companion object {
        @JvmStatic
        fun decodeByteArray(data: ByteArray): FrameSequence =
            FrameSequence(BitmapFactory.decodeByteArray(data, 0, data.size) ?: throw IOException("cannot decode"))

        @JvmStatic
        fun decodeStream(stream: InputStream): FrameSequence = decodeByteArray(stream.readBytes())
    }
}
