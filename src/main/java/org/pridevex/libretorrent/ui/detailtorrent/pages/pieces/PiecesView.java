/*
 * A View subclass that only forwards View's three standard constructors, so it can be built in
 * code or inflated from layout XML with attributes and a default style; it adds no drawing or
 * state of its own.
 */
package org.pridevex.libretorrent.ui.detailtorrent.pages.pieces;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The map of a torrent's pieces on the pieces page.
 */
public class PiecesView extends View {
    public PiecesView(@NonNull Context context) {
        super(context);
    }

    public PiecesView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PiecesView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
