/*
 * Wraps bitmap decoding, scaling and view rendering so that running out of memory gives null
 * instead of a crash. When a decode or scale hits OutOfMemoryError, it calls System.gc() once and
 * retries, and returns null if the retry fails too. The bounded byte-array decode first reads only
 * the image size, derives a sample size with getCompressRatio, and then decodes in RGB_565.
 * getViewBitmap lays out views where needed, draws them in order onto one ARGB_8888 canvas sized
 * by the first view, and can scale the result down.
 */
package com.syrenor.base.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;
import android.view.View.MeasureSpec;

public class BitmapUtil {
	
	private static long mLastShowSDCardErrorToastTime = -1;
	
	 /**
	  * Returns null for a null source or when scaling still runs out of memory after the gc and
	  * retry. Other exceptions are printed and also give null.
	  */
	 public static Bitmap scaleBitmap(Bitmap bmpSource, int newWidth,int newHeight) {
		if(bmpSource == null) {
			return null;
		}
		Bitmap newbmp = null;
	    try {
			newbmp = Bitmap.createScaledBitmap(bmpSource, newWidth, newHeight, true);
		} catch (OutOfMemoryError error) {
			try {
				System.gc();
				newbmp = Bitmap.createScaledBitmap(bmpSource, newWidth, newHeight, true);
			} catch (OutOfMemoryError error2) {
			} catch (Exception e) {
				e.printStackTrace();
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	    return newbmp;
	}
	 
	/**
	 * With opts.inJustDecodeBounds set, BitmapFactory fills only the sizes in opts and the result
	 * is null.
	 */
	public static Bitmap decodeFile(String filePath, Options opts) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(filePath, opts);
		} catch (OutOfMemoryError e) {
			System.gc();
			try {
				bitmap = BitmapFactory.decodeFile(filePath, opts);
			} catch (OutOfMemoryError e2) {

			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	public static Bitmap decodeByteArray(byte[] data, int offset, int len) {
		Options opts = new Options();
		// RGB_565 uses two bytes per pixel instead of the four of ARGB_8888, and it drops alpha.
		opts.inPurgeable = true;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
        return decodeByteArray(data, offset, len, opts);
	}
	
	
	public static Bitmap decodeByteArray(byte[] data, int offset, int len, int maxWidth, int maxHeight) {
		Options opts = new Options();
        // This bounds-only pass fills outWidth and outHeight without allocating pixels, which
        // getCompressRatio needs before the real decode.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, offset, len, opts);
        int ratio = getCompressRatio(opts.outWidth, opts.outHeight, maxWidth, maxHeight);
        opts.inSampleSize = ratio;
        opts.inJustDecodeBounds = false;
        opts.inPurgeable = true;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        return decodeByteArray(data, offset, len, opts);
	}
	
	/**
	 * Unlike decodeFile, only OutOfMemoryError is caught here, so other exceptions reach the
	 * caller.
	 */
	public static Bitmap decodeByteArray(byte[] data, int offset, int len, Options opts) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeByteArray(data, offset, len, opts);
		} catch (OutOfMemoryError e) {
			System.gc();
			try {
				bitmap = BitmapFactory.decodeByteArray(data, offset, len, opts);
			} catch (OutOfMemoryError e2) {
			}
		} 
		return bitmap;
	}
	
	/**
	 * Divides the side that overshoots its limit more by that limit, and rounds down unless the
	 * fraction is at least 0.8. Example: 1000x500 into 200x200 gives raw 5.0, so ratio 5. A side
	 * of 380 against 200 gives 1.9, so 2; a side of 350 gives 1.75, so 1. Any non-positive input
	 * returns 1.
	 */
	public static int getCompressRatio(int width, int height, int maxWidth, int maxHeight) {
		int ratio = 1;
		if(maxWidth > 0 && maxHeight > 0 && width > 0 && height > 0) {
			float raw = 0;
			// Cross-multiplying compares aspect ratios without division. It is true when the image
			// is wider, relative to its height, than the box.
			if(maxWidth * height < width * maxHeight) {
				raw = (float) width / (float) maxWidth;
			} else {
				raw = (float) height / (float) maxHeight;
			}
			ratio = Math.max((int) (raw + 0.2f), 1);
		}
        return ratio;
	}

	public static Bitmap convertViewToBitmap(View view) {
		// Disabling the cache first drops any old cached drawing, so the cache built below shows
		// the new layout.
		view.setDrawingCacheEnabled(false);
		int w = view.getWidth();
		int h = view.getHeight();
		// A view with no size yet is measured unconstrained, so it takes its preferred size.
		if ((w != 0) && (h != 0)) {
			int wSpec = View.MeasureSpec.makeMeasureSpec(w,
					View.MeasureSpec.EXACTLY);
			int hSpec = View.MeasureSpec.makeMeasureSpec(h,
					View.MeasureSpec.EXACTLY);
			view.measure(wSpec, hSpec);
		} else {
			int wSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int hSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			view.measure(wSpec, hSpec);
		}
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		try {
			view.setDrawingCacheEnabled(true);
			view.buildDrawingCache();
			// The returned bitmap is the view's own drawing cache, not a separate copy.
			Bitmap bitmap = view.getDrawingCache();
			return bitmap;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	public static Bitmap getViewBitmap(View v, int maxWidth, int maxHeight) {
		return getViewBitmap(maxWidth, maxHeight, 1.0f, v);
	}

	public static Bitmap getViewBitmap(int maxWidth, int maxHeight, float scale, View... vs) {
		return getViewBitmap(maxWidth, maxHeight, -1, -1, scale, vs);
	}

	public static Bitmap getViewBitmap(int maxWidth, int maxHeight, int w, int h, float scale, View... vs) {
		return getViewBitmap(maxWidth, maxHeight, w, h, -1, scale, vs);
	}

	/**
	 * Null views are skipped. w and h force a size on each view, and cutEdge pixels are trimmed
	 * from the bottom of the canvas.
	 */
	public static Bitmap getViewBitmap(int maxWidth, int maxHeight, int w, int h, int cutEdge, float scale, View... vs) {
		for (int i = 0; i < vs.length; i++) {
			View view = vs[i];
			if (view == null) {
				continue;
			}
			// Views are measured to the max bounds only when both measured sizes are still zero.
			if (view.getMeasuredWidth() == 0 && view.getMeasuredHeight() == 0 && maxWidth != 0 && maxHeight != 0) {
				view.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
				view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			}

			// A forced size overrides any earlier measure whenever it differs from the view's
			// current size.
			if (w > 0 && h > 0 && (w != view.getWidth() || h != view.getHeight())) {
				view.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
				view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			}
		}
		try {
			// The first view alone sets the canvas size, with 10 as a fallback for each side. An
			// empty array or a null first view throws, and the catch below turns that into null.
			int bitW = vs[0].getMeasuredWidth() > 0 ? vs[0].getMeasuredWidth() : 10;
			int bitH = vs[0].getMeasuredHeight() > 0 ? vs[0].getMeasuredHeight() : 10;
			// Example: bitH 100 with cutEdge 20 gives 80. A cutEdge of bitH or more is ignored.
			if (cutEdge > 0 && cutEdge < bitH) {
				bitH = bitH - cutEdge;
			}
			Bitmap bit = Bitmap.createBitmap(bitW, bitH,
			Bitmap.Config.ARGB_8888);
			Canvas canva = new Canvas(bit);
			for (int i = 0; i < vs.length; i++) {
				View view = vs[i];
				if (view == null) {
					continue;
				}
				// Each view draws at the origin, so later views paint over earlier ones.
				view.draw(canva);
			}
			// Only a scale strictly between 0 and 1 applies; 0.5 turns 200x100 into 100x50. The
			// two-size overload passes 1.0, so it never scales.
			if (scale < 1.0f && scale > 0) {
				Matrix matrix = new Matrix();
				matrix.setScale(scale, scale);
				Bitmap afterBit = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), matrix, true);
				// createBitmap can return the same instance, so the source is recycled only when a
				// new bitmap came back.
				if (afterBit != bit) {
					bit.recycle();
				}
				bit = afterBit;
			}
			return bit;
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		}
	}
	
}
