/*
 * Receives subtitle cues from the player through TextOutput, stores them and redraws. onDraw joins
 * the texts of the cues into lines, lays them out centered in the padded width, and places the
 * block a fixed fraction above the bottom. The text is drawn twice with one paint: first as a
 * black stroke, then filled in the chosen color, which leaves the outline around the letters. The
 * text size is a fixed pixel value, or a fraction of the view height when no size is set.
 */
package com.syrenor.videoplayer.exo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.google.android.exoplayer3.text.Cue;
import com.google.android.exoplayer3.text.TextOutput;

import java.util.Collections;
import java.util.List;

/**
 * Draws the current subtitle cues at the bottom of the video, white with a dark outline.
 */
public class SubtitleView extends View implements TextOutput {

    /**
     * The text size as a fraction of the view height when no size is set.
     */
    private static final float DEFAULT_TEXT_SIZE_FRACTION = 0.0533f;
    /**
     * The gap between the text block and the bottom edge, as a fraction of the padded height; a
     * height of 1000 px gives 80 px.
     */
    private static final float BOTTOM_PADDING_FRACTION = 0.08f;

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private List<Cue> cues = Collections.emptyList();
    /**
     * -1 means the size follows the view height.
     */
    private float textSizePx = -1;

    public SubtitleView(Context context) {
        this(context, null);
    }

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * White text with a black outline, the style of the player's own subtitles.
     */
    public void setUserDefaultStyle() {
        textPaint.setColor(Color.WHITE);
        // Round joins give the black outline rounded corners.
        textPaint.setStrokeJoin(Paint.Join.ROUND);
        invalidate();
    }

    /**
     * The text size follows the view height.
     */
    public void setUserDefaultTextSize() {
        textSizePx = -1;
        invalidate();
    }

    public void setFixedTextSize(int unit, float size) {
        // The unit is converted to pixels once with the display metrics, and the size stays until
        // setUserDefaultTextSize is called.
        textSizePx = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        invalidate();
    }

    public void setCues(List<Cue> cues) {
        // Null is stored as an empty list, so onDraw can call isEmpty without a null check.
        this.cues = cues == null ? Collections.<Cue>emptyList() : cues;
        invalidate();
    }

    public List<Cue> getCues() {
        return cues;
    }

    @Override
    public void onCues(List<Cue> cues) {
        setCues(cues);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn without cues or without room, since the layout below needs a positive
        // width.
        if (cues.isEmpty() || width <= 0 || height <= 0) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (Cue cue : cues) {
            if (cue.text == null) {
                // Cues without text are skipped, so they add no blank lines.
                continue;
            }
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(cue.text);
        }
        // Example: a padded height of 1000 px gives a text size of 53.3 px.
        textPaint.setTextSize(textSizePx > 0 ? textSizePx : height * DEFAULT_TEXT_SIZE_FRACTION);
        StaticLayout layout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, true);
        canvas.save();
        // Places the bottom of the block the bottom fraction above the lower padding. With a
        // height of 1000 and a 120 px layout, the block starts at 1000 - 80 - 120 = 800 below the
        // top padding.
        canvas.translate(getPaddingLeft(), getPaddingTop() + height - height * BOTTOM_PADDING_FRACTION - layout.getHeight());
        // Keeps the chosen text color so the fill pass can restore it after the black stroke.
        int color = textPaint.getColor();
        textPaint.setStyle(Paint.Style.STROKE);
        // The outline is one eighth of the text size; 53.3 px text gives a 6.7 px stroke centered
        // on the glyph edges.
        textPaint.setStrokeWidth(textPaint.getTextSize() / 8);
        textPaint.setColor(Color.BLACK);
        layout.draw(canvas);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(color);
        // The fill pass covers the inner half of the stroke, so only the outer part shows as an
        // outline.
        layout.draw(canvas);
        canvas.restore();
    }
}
