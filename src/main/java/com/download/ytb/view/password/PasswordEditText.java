/*
 * Hides the EditText's own background and cursor and draws four square boxes across its width. Box
 * i holds the i-th character, drawn as text when show is set and as a dot otherwise. setShow and
 * updatePasswordDefaultColor change the drawing state and invalidate, so onDraw picks up the
 * change. Characters past the fourth are not drawn.
 */
package com.download.ytb.view.password;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The four-digit PIN field: draws one box a digit, each digit masked as a dot unless shown.
 */
public class PasswordEditText extends AppCompatEditText {

    private static final int LENGTH = 4;

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean show;

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        boxPaint.setStyle(Paint.Style.STROKE);
        // This gives a 2 dp stroke at any screen density.
        boxPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        boxPaint.setColor(0x8A000000);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setCursorVisible(false);
        setBackground(null);
    }

    public void setShow(boolean show) {
        this.show = show;
        invalidate();
    }

    /** The colour of the boxes (and of the digits in them). */
    public void updatePasswordDefaultColor(int color) {
        boxPaint.setColor(color);
        textPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) LENGTH;
        // For a 400×80 view, cell is 100, side is 64 and top is 8, so each box is a square centred
        // in its cell.
        float side = Math.min(cell, getHeight()) * 0.8f;
        float top = (getHeight() - side) / 2;
        textPaint.setTextSize(side * 0.6f);
        CharSequence text = getText() == null ? "" : getText();
        for (int i = 0; i < LENGTH; i++) {
            float centerX = cell * i + cell / 2;
            canvas.drawRect(centerX - side / 2, top, centerX + side / 2, top + side, boxPaint);
            if (i < text.length()) {
                if (show) {
                    // drawText takes a baseline; subtracting half of ascent plus descent places
                    // the glyph's middle at the box's middle.
                    float baseline = top + side / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
                    canvas.drawText(String.valueOf(text.charAt(i)), centerX, baseline, textPaint);
                } else {
                    // The dot's radius is an eighth of the box side, so 8 px for a 64 px box.
                    canvas.drawCircle(centerX, top + side / 2, side / 8, textPaint);
                }
            }
        }
    }
}
