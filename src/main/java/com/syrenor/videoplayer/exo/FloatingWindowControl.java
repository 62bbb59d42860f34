package com.syrenor.videoplayer.exo;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syrenor.videoplayer.R;

/**
 * The buttons of the floating player window: -15 s, +15 s, close, size, back to details and sound.
 * The size type (1 small, 2 middle, 3 full width) is kept in the preferences it is given.
 */
public class FloatingWindowControl {

    /**
     * Changing this key drops the size each user saved before.
     */
    private static final String KEY_BIG_SMALL_TYPE = "floating_big_small_type";
    private static final int TYPE_SMALL = 1;
    private static final int TYPE_MIDDLE = 2;
    private static final int TYPE_FULL = 3;

    private final SharedPreferences sharedPreferences;
    private final View floatingWindowView;
    private final View buttonsLayout;
    private final View pre_15_f;
    private final View fast_15_f;
    private final View close_f;
    private final TextView big_small_f;
    private final View full_back_f;
    private final TextView sound_f;
    private int big_small_type;

    public FloatingWindowControl(Context context, SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
        // Inflated without a parent, so the layout params of the XML root are not kept.
        floatingWindowView = LayoutInflater.from(context).inflate(R.layout.floating_window_control, null);
        buttonsLayout = floatingWindowView.findViewById(R.id.floating_buttons_layout);
        pre_15_f = floatingWindowView.findViewById(R.id.pre_15_f);
        fast_15_f = floatingWindowView.findViewById(R.id.fast_15_f);
        close_f = floatingWindowView.findViewById(R.id.close_f);
        big_small_f = floatingWindowView.findViewById(R.id.big_small_f);
        full_back_f = floatingWindowView.findViewById(R.id.full_back_f);
        sound_f = floatingWindowView.findViewById(R.id.sound_f);
        // Small when nothing is stored. A stored value above 3 steps to small on the next tap; any
        // value but 2 or 3 shows the middle label.
        big_small_type = sharedPreferences.getInt(KEY_BIG_SMALL_TYPE, TYPE_SMALL);
        deal_Big_small_ui();
    }

    public View getFloatingWindowView() {
        return floatingWindowView;
    }

    public View getPre_15_f() {
        return pre_15_f;
    }

    public View getFast_15_f() {
        return fast_15_f;
    }

    public View getClose_f() {
        return close_f;
    }

    public View getBig_small_f() {
        return big_small_f;
    }

    public View getFull_back_f() {
        return full_back_f;
    }

    public View getSound_f() {
        return sound_f;
    }

    public int get_big_small_type() {
        return big_small_type;
    }

    /**
     * Steps to the next size: small, middle, full width, then small again.
     */
    public void deal_Big_small_type() {
        // Example: 1 to 2, 2 to 3, 3 back to 1.
        big_small_type = big_small_type >= TYPE_FULL ? TYPE_SMALL : big_small_type + 1;
        // The field changes at once and the disk write runs later through apply(). The label does
        // not follow; call deal_Big_small_ui after this.
        sharedPreferences.edit().putInt(KEY_BIG_SMALL_TYPE, big_small_type).apply();
    }

    /**
     * Shows on the size button the size a tap will give.
     */
    public void deal_Big_small_ui() {
        // The label is one step ahead: small shows middle, middle shows full, full shows small.
        big_small_f.setText(big_small_type == TYPE_FULL ? R.string.floating_size_small
                : big_small_type == TYPE_MIDDLE ? R.string.floating_size_full : R.string.floating_size_middle);
    }

    public void deal_sound(Boolean muted) {
        // Null counts as not muted.
        boolean mute = muted != null && muted;
        sound_f.setSelected(mute);
        // While muted the button is selected and shows floating_sound_on; otherwise it is
        // unselected with floating_sound_off.
        sound_f.setText(mute ? R.string.floating_sound_on : R.string.floating_sound_off);
    }

    /**
     * A tap on the video shows the buttons, or hides them when they show.
     */
    public void dealShowOrHide() {
        // GONE, so the hidden buttons take no space.
        buttonsLayout.setVisibility(buttonsLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
