/*
 * Shows five playback speed rows (0.75, 1.0, 1.25, 1.5, 2.0) inflated into this LinearLayout and
 * keeps exactly one of them styled as selected. The selected row gets the select color, fake bold,
 * 18sp text, a ripple background and a smaller top margin; every other row gets 15sp text and 24f
 * margins. The shared state is mSpeed plus the five row references. setSpeed restyles rows to
 * match a value from outside. A tap restyles, stores the tapped value, hides the popup and
 * notifies the dismiss listener. Both paths call resetTextStates first, so styles from the
 * previous selection never linger.
 */
package com.syrenor.videoplayer.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.syrenor.videoplayer.R
import com.syrenor.videoplayer.utils.ViewUtils

class PlaySpeedChoosePopupMenu(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs),
    View.OnClickListener {

    /**
     * Holds the chosen speed and starts at 1.0f. It is a public var, so assigning it directly
     * skips the restyling that setSpeed performs.
     */
    var mSpeed: Float = 1.0f

    /**
     * The five row references are null until attachMenuView runs. They stay null if the layout
     * lacks the id, and the ?. calls then silently do nothing for that row.
     */
    private var speed_0_75: TextView? = null
    private var speed_normal: TextView? = null
    private var speed_1_25: TextView? = null
    private var speed_1_5: TextView? = null
    private var speed_2_0: TextView? = null

    /**
     * Stays null until setOnDismissListener is called; onClick skips the notification while it is
     * null.
     */
    private var onDismissListener: SpeedPopDismissListener? = null

    /**
     * Inflating in the constructor makes the rows exist before setSpeed can be called. No row is
     * restyled here, so until setSpeed or a tap, the rows keep whatever styling the layout file
     * gives them.
     */
    init {
        attachMenuView()
    }

    /**
     * Only stores and restyles; unlike a tap, it neither hides the popup nor calls the dismiss
     * listener.
     */
    fun setSpeed(mSpeed: Float) {
        this.mSpeed = mSpeed
        setOriginSpeed()
    }

    private fun attachMenuView() {
        // Passing this as the root attaches the layout's children directly to this LinearLayout,
        // so findViewById on the returned view finds the rows.
        val view = View.inflate(context, R.layout.video_player_speed_choose_layout, this)
        speed_0_75 = view.findViewById(R.id.speed_0_75)
        speed_0_75?.setOnClickListener(this)
        speed_normal = view.findViewById(R.id.speed_normal)
        speed_normal?.setOnClickListener(this)
        speed_1_25 = view.findViewById(R.id.speed_1_25)
        speed_1_25?.setOnClickListener(this)
        speed_1_5 = view.findViewById(R.id.speed_1_5)
        speed_1_5?.setOnClickListener(this)
        speed_2_0 = view.findViewById(R.id.speed_2_0)
        speed_2_0?.setOnClickListener(this)
    }

    /**
     * Picks the row by exact float equality. A value such as 1.2f matches no branch, so after
     * resetTextStates every row is left in the normal style and none looks selected.
     */
    private fun setOriginSpeed() {
        resetTextStates()
        if (mSpeed == 0.75f) {
            speed_0_75?.setTextColor(resources.getColor(R.color.speed_choose_popup_select))
            speed_0_75?.paint?.isFakeBoldText = true
            speed_0_75?.textSize = 18f
            speed_0_75?.background = context.getDrawable(R.drawable.video_player_speed_ripple)
            // A fresh LayoutParams replaces all four margins at once. The selected row's top
            // margin drops from 24f to 12f, and the next row's from 24f to 13f. The gap around the
            // selected row thus goes from 24f+24f=48f to 12f+13f=25f.
            val params = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
            params.setMargins(0, ViewUtils.dip2px(context, 12f), 0, 0)
            speed_0_75?.layoutParams = params

            val paramsN = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
            paramsN.setMargins(0, ViewUtils.dip2px(context, 13f), 0, 0)
            speed_normal?.layoutParams = paramsN
        } else if (mSpeed == 1.0f) {
            speed_normal?.setTextColor(resources.getColor(R.color.speed_choose_popup_select))
            speed_normal?.paint?.isFakeBoldText = true
            speed_normal?.textSize = 18f
            speed_normal?.background = context.getDrawable(R.drawable.video_player_speed_ripple)
            // Rows other than the first use 11.5f rather than 12f as their selected top margin;
            // the row below still gets 13f.
            val params = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
            params.setMargins(0, ViewUtils.dip2px(context, 11.5f), 0, 0)
            speed_normal?.layoutParams = params

            val param1 = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
            param1.setMargins(0, ViewUtils.dip2px(context, 13f), 0, 0)
            speed_1_25?.layoutParams = param1
        } else if (mSpeed == 1.25f) {
            speed_1_25?.setTextColor(resources.getColor(R.color.speed_choose_popup_select))
            speed_1_25?.paint?.isFakeBoldText = true
            speed_1_25?.textSize = 18f
            speed_1_25?.background = context.getDrawable(R.drawable.video_player_speed_ripple)
            val params = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
            params.setMargins(0, ViewUtils.dip2px(context, 11.5f), 0, 0)
            speed_1_25?.layoutParams = params

            // Only the row directly below the selected one has its margin changed. Rows further
            // down keep the 24f set by resetTextStates.
            val param1 = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
            param1.setMargins(0, ViewUtils.dip2px(context, 13f), 0, 0)
            speed_1_5?.layoutParams = param1
        } else if (mSpeed == 1.5f) {
            speed_1_5?.setTextColor(resources.getColor(R.color.speed_choose_popup_select))
            speed_1_5?.paint?.isFakeBoldText = true
            speed_1_5?.textSize = 18f
            speed_1_5?.background = context.getDrawable(R.drawable.video_player_speed_ripple)
            val params = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
            params.setMargins(0, ViewUtils.dip2px(context, 11.5f), 0, 0)
            speed_1_5?.layoutParams = params

            val param1 = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
            // The 2.0 row is the last one, and resetTextStates gave it a 24f bottom margin.
            // Because new LayoutParams start with zero margins, that bottom value must be given
            // again here or it would drop to 0.
            param1.setMargins(0, ViewUtils.dip2px(context, 13f), 0, ViewUtils.dip2px(context, 24f))
            speed_2_0?.layoutParams = param1
        } else if (mSpeed == 2.0f) {
            speed_2_0?.setTextColor(resources.getColor(R.color.speed_choose_popup_select))
            speed_2_0?.paint?.isFakeBoldText = true
            speed_2_0?.textSize = 18f
            speed_2_0?.background = context.getDrawable(R.drawable.video_player_speed_ripple)
            val params = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
            // When the last row is selected, its bottom margin shrinks from 24f to 13f, mirroring
            // how the row below is tightened in the other cases.
            params.setMargins(
                0,
                ViewUtils.dip2px(context, 11.5f),
                0,
                ViewUtils.dip2px(context, 13f)
            )
            speed_2_0?.layoutParams = params
        }
    }

    /**
     * Repeats the same styling as the setOriginSpeed branches, so any change to a row's selected
     * look must be made in both places or setSpeed and a tap will disagree. Order matters: reset
     * all rows, highlight the tapped one, store its value, then hide and notify. That way the
     * listener already sees the new mSpeed.
     */
    override fun onClick(v: View) {
        resetTextStates()
        when (v.id) {
            R.id.speed_0_75 -> {
                speed_0_75?.setTextColor(resources.getColor(R.color.speed_choose_popup_select))
                speed_0_75?.paint?.isFakeBoldText = true
                speed_0_75?.textSize = 18f
                speed_0_75?.background = context.getDrawable(R.drawable.video_player_speed_ripple)
                val params = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
                )
                params.setMargins(0, ViewUtils.dip2px(context, 12f), 0, 0)
                speed_0_75?.layoutParams = params

                val paramsN = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
                )
                paramsN.setMargins(0, ViewUtils.dip2px(context, 13f), 0, 0)
                speed_normal?.layoutParams = paramsN
                // mSpeed is written only inside these five cases; a view with any other id leaves
                // it unchanged.
                mSpeed = 0.75f
            }
            R.id.speed_normal -> {
                speed_normal?.setTextColor(resources.getColor(R.color.speed_choose_popup_select))
                speed_normal?.paint?.isFakeBoldText = true
                speed_normal?.textSize = 18f
                speed_normal?.background = context.getDrawable(R.drawable.video_player_speed_ripple)
                val params = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
                )
                params.setMargins(0, ViewUtils.dip2px(context, 11.5f), 0, 0)
                speed_normal?.layoutParams = params

                val param1 = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
                )
                param1.setMargins(0, ViewUtils.dip2px(context, 13f), 0, 0)
                speed_1_25?.layoutParams = param1
                mSpeed = 1.0f
            }
            R.id.speed_1_25 -> {
                speed_1_25?.setTextColor(resources.getColor(R.color.speed_choose_popup_select))
                speed_1_25?.paint?.isFakeBoldText = true
                speed_1_25?.textSize = 18f
                speed_1_25?.background = context.getDrawable(R.drawable.video_player_speed_ripple)
                val params = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
                )
                params.setMargins(0, ViewUtils.dip2px(context, 11.5f), 0, 0)
                speed_1_25?.layoutParams = params

                val param1 = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
                )
                param1.setMargins(0, ViewUtils.dip2px(context, 13f), 0, 0)
                speed_1_5?.layoutParams = param1
                mSpeed = 1.25f
            }
            R.id.speed_1_5 -> {
                speed_1_5?.setTextColor(resources.getColor(R.color.speed_choose_popup_select))
                speed_1_5?.paint?.isFakeBoldText = true
                speed_1_5?.textSize = 18f
                speed_1_5?.background = context.getDrawable(R.drawable.video_player_speed_ripple)
                val params = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
                )
                params.setMargins(0, ViewUtils.dip2px(context, 11.5f), 0, 0)
                speed_1_5?.layoutParams = params

                val param1 = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
                )
                // As in setOriginSpeed, the last row needs both its new 13f top margin and its 24f
                // bottom margin restated.
                param1.setMargins(
                    0,
                    ViewUtils.dip2px(context, 13f),
                    0,
                    ViewUtils.dip2px(context, 24f)
                )
                speed_2_0?.layoutParams = param1
                mSpeed = 1.5f
            }
            R.id.speed_2_0 -> {
                speed_2_0?.setTextColor(resources.getColor(R.color.speed_choose_popup_select))
                speed_2_0?.paint?.isFakeBoldText = true
                speed_2_0?.textSize = 18f
                speed_2_0?.background = context.getDrawable(R.drawable.video_player_speed_ripple)
                val params = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
                )
                // Selecting the last row shrinks its own bottom margin to 13f, since there is no
                // row after it to tighten.
                params.setMargins(
                    0,
                    ViewUtils.dip2px(context, 11.5f),
                    0,
                    ViewUtils.dip2px(context, 13f)
                )
                speed_2_0?.layoutParams = params
                mSpeed = 2.0f
            }
        }
        // GONE takes the popup out of layout. Nothing in this class makes it visible again, so
        // reopening it is left to whoever holds it.
        this.visibility = View.GONE
        onDismissListener?.onDismiss()
    }

    /**
     * Holds a single listener; each call replaces the previous one.
     */
    fun setOnDismissListener(onDismissListener: SpeedPopDismissListener) {
        this.onDismissListener = onDismissListener
    }

    /**
     * Restores every row to the unselected look: 15sp, normal color, no fake bold, no background,
     * and a 24f top margin. New LayoutParams are built each time, which discards any 12f, 11.5f or
     * 13f margin a selection set earlier.
     */
    private fun resetTextStates() {
        speed_0_75?.textSize = 15f
        speed_0_75?.setTextColor(resources.getColor(R.color.speed_choose_popup_normal))
        speed_0_75?.paint?.isFakeBoldText = false
        speed_0_75?.background = null
        val param0 = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        param0.setMargins(0, ViewUtils.dip2px(context, 24f), 0, 0)
        speed_0_75?.layoutParams = param0

        speed_normal?.textSize = 15f
        speed_normal?.setTextColor(resources.getColor(R.color.speed_choose_popup_normal))
        speed_normal?.paint?.isFakeBoldText = false
        speed_normal?.background = null
        val param1 = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        param1.setMargins(0, ViewUtils.dip2px(context, 24f), 0, 0)
        speed_normal?.layoutParams = param1

        speed_1_25?.textSize = 15f
        speed_1_25?.setTextColor(resources.getColor(R.color.speed_choose_popup_normal))
        speed_1_25?.paint?.isFakeBoldText = false
        speed_1_25?.background = null
        val param2 = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        param2.setMargins(0, ViewUtils.dip2px(context, 24f), 0, 0)
        speed_1_25?.layoutParams = param2

        speed_1_5?.textSize = 15f
        speed_1_5?.setTextColor(resources.getColor(R.color.speed_choose_popup_normal))
        speed_1_5?.paint?.isFakeBoldText = false
        speed_1_5?.background = null
        val param3 = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        param3.setMargins(0, ViewUtils.dip2px(context, 24f), 0, 0)
        speed_1_5?.layoutParams = param3

        speed_2_0?.textSize = 15f
        speed_2_0?.setTextColor(resources.getColor(R.color.speed_choose_popup_normal))
        speed_2_0?.paint?.isFakeBoldText = false
        speed_2_0?.background = null
        val param4 = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        // The last row alone also gets a 24f bottom margin. The selection code restates or shrinks
        // this margin whenever it replaces that row's LayoutParams.
        param4.setMargins(0, ViewUtils.dip2px(context, 24f), 0, ViewUtils.dip2px(context, 24f))
        speed_2_0?.layoutParams = param4
    }
}
