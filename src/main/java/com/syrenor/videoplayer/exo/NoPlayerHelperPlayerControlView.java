package com.syrenor.videoplayer.exo;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The controls of {@link NoPlayerHelperPlayerView}: the same as {@link PlayerControlView}, for a
 * player view whose context is no {@link PlayerHelper}.
 */
public class NoPlayerHelperPlayerControlView extends PlayerControlView {

    public NoPlayerHelperPlayerControlView(Context context) {
        super(context);
    }

    public NoPlayerHelperPlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds no behaviour; every constructor passes straight to PlayerControlView, so only the type
     * tells the two apart.
     */
    public NoPlayerHelperPlayerControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
