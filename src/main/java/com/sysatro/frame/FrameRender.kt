/*
 * Renders frame 0 of a sequence into the given bitmap using a newly created state.
 */
package com.sysatro.frame

import android.graphics.Bitmap

object FrameRender {

    fun renderFirstFrame(sequence: FrameSequence, bitmap: Bitmap) {
        sequence.createState().getFrame(0, bitmap, -1)
    }
}
