package com.syrenor.spn.video

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.widget.FrameLayout

/**
 * The full-screen host of the player view: it sets the window brightness and turns its activity
 * between portrait and landscape.
 */
class FullScreenPlayerView(context: Context) : FrameLayout(context) {

    private var orientationPortrait = false

    /**
     * Records the state only; the activity's orientation changes on the next switchOrientation.
     */
    fun setApplyOrientationPortrait(portrait: Boolean) {
        orientationPortrait = portrait
    }

    fun switchOrientation() {
        val activity = context as? Activity ?: return
        orientationPortrait = !orientationPortrait
        // Portrait is fixed; landscape follows the sensor between both landscape sides.
        activity.requestedOrientation = if (orientationPortrait) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
        }
    }

    /**
     * [value] is 0..255 as the player view keeps it; a negative value leaves the system brightness.
     */
    fun setBrightness(value: Int) {
        val window = (context as? Activity)?.window ?: return
        val params = window.attributes
        // -1 hands brightness back to the system; 128 gives about 0.5, and values above 255 are
        // held at 1.0.
        params.screenBrightness = if (value < 0) -1f else value.coerceAtMost(255) / 255f
        // The window only applies changed attributes once they are set back.
        window.attributes = params
    }
}
