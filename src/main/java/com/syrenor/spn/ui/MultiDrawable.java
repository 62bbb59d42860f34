/*
 * Draws a background layer with a cover drawable on top, each with its own alpha, filling this
 * drawable's bounds. The background is either a drawable or a source rectangle of a bitmap scaled
 * into the bounds, and setting one clears the other; a recycled bitmap is skipped. Bounds, state,
 * level and colour filter are forwarded to both drawables. During draw each drawable's alpha is
 * set for that draw and reset to 255 afterwards. Setters invalidate only after a change check.
 */
package com.syrenor.spn.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class MultiDrawable extends StateListDrawable {
	private Drawable bgDrawable;
	private Drawable coverDrawable;
	private int bgAlpha = 255;
	private int coverAlpha = 255;
	private Bitmap bgBitmap;
	private Rect bgBitmapRect = new Rect();

	public MultiDrawable(Drawable bgDrawable, Drawable coverDrawable) {
		super();
		this.bgDrawable = bgDrawable;
		this.coverDrawable = coverDrawable;
	}

	/**
	 * Clears any background bitmap; the bounds are copied because setBounds may have run before
	 * this drawable arrived.
	 */
	public void setBgDrawable(Drawable bgDrawable, int alpha) {
		if (this.bgDrawable != bgDrawable || this.bgAlpha != alpha) {
			this.bgAlpha = alpha;
			this.bgDrawable = bgDrawable;
			bgBitmap = null;
			if (bgDrawable != null) {
				bgDrawable.setBounds(getBounds());
			}
			invalidateSelf();
		}
	}

	/**
	 * rect is copied, so callers may reuse it, and it must not be null; any background drawable is
	 * cleared.
	 */
	public void setBgBitmap(Bitmap bitmap, Rect rect, int alpha) {
		if (bgBitmap != bitmap || coverAlpha != alpha
				|| !bgBitmapRect.equals(rect)) {
			this.bgAlpha = alpha;
			bgBitmap = bitmap;
			bgBitmapRect.set(rect);
			bgDrawable = null;
			invalidateSelf();
		}
	}

	public void setCoverDrawable(Drawable coverDrawable, int alpha) {
		if (this.coverDrawable != coverDrawable || this.coverAlpha != alpha) {
			this.coverAlpha = alpha;
			this.coverDrawable = coverDrawable;
			if (coverDrawable != null) {
				coverDrawable.setBounds(getBounds());
			}
			invalidateSelf();
		}
	}

	public void setCoverAlpha(int alpha) {
		setCoverDrawable(coverDrawable, alpha);
	}

	/**
	 * Routes to whichever background is held; with neither, the alpha is dropped.
	 */
	public void setBgAlpha(int alpha) {
		if (bgDrawable != null) {
			setBgDrawable(bgDrawable, alpha);
		} else if (bgBitmap != null) {
			setBgBitmap(bgBitmap, bgBitmapRect, alpha);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		if (bgDrawable != null) {
			bgDrawable.setAlpha(bgAlpha);
			bgDrawable.draw(canvas);
			bgDrawable.setAlpha(255);
		} else if (bgBitmap != null && !bgBitmap.isRecycled()) {
			canvas.drawBitmap(bgBitmap, bgBitmapRect, getBounds(), null);
		}
		if (coverDrawable != null) {
			coverDrawable.setAlpha(coverAlpha);
			coverDrawable.draw(canvas);
			coverDrawable.setAlpha(255);
		}
	}

	/**
	 * Only the background alpha changes; the cover keeps its own.
	 */
	@Override
	public void setAlpha(int i) {
		setBgDrawable(bgDrawable, i);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		if (bgDrawable != null) {
			bgDrawable.setColorFilter(colorFilter);
		}
		if (coverDrawable != null) {
			coverDrawable.setColorFilter(colorFilter);
		}
	}

	/**
	 * Opacity comes from the background drawable alone, so a bitmap or missing background gives
	 * UNKNOWN.
	 */
	@Override
	public int getOpacity() {
		return bgDrawable != null ? bgDrawable.getOpacity()
				: PixelFormat.UNKNOWN;
	}

	@Override
	public void setBounds(Rect bounds) {
		super.setBounds(bounds);
		// Set the background bounds, too.
		if (bgDrawable != null) {
			bgDrawable.setBounds(bounds);
		}
		if (coverDrawable != null) {
			coverDrawable.setBounds(bounds);
		}
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		// Set the background bounds, too.
		if (bgDrawable != null) {
			bgDrawable.setBounds(left, top, right, bottom);
		}
		if (coverDrawable != null) {
			coverDrawable.setBounds(left, top, right, bottom);
		}
	}

	@Override
	protected boolean onStateChange(int[] stateSet) {
		boolean changed = false;

		if (bgDrawable != null) {
			// |= does not short-circuit, so both layers always receive the state; the result is
			// true if either layer or the superclass changed.
			changed |= bgDrawable.setState(stateSet);
		}
		if (coverDrawable != null) {
			changed |= coverDrawable.setState(stateSet);
		}
		if (changed) {
			invalidateSelf();
		}

		return super.onStateChange(stateSet) | changed;

	}

	@Override
	protected boolean onLevelChange(int level) {
		boolean changed = false;

		if (bgDrawable != null) {
			changed |= bgDrawable.setLevel(level);
		}
		if (coverDrawable != null) {
			changed |= coverDrawable.setLevel(level);
		}
		if (changed) {
			invalidateSelf();
		}

		return super.onLevelChange(level) | changed;

	}
}
