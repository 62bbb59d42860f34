package com.common.unit;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Bitmap scaling and watermarking; each returns null when the bitmap cannot be made.
 */
public class BitmapUtils {

    /**
     * A copy scaled down to fit inside maxWidth x maxHeight, keeping the aspect ratio.
     */
    public static Bitmap compress(Bitmap src, int maxWidth, int maxHeight, boolean filter) {
        if (src == null || maxWidth <= 0 || maxHeight <= 0) {
            return null;
        }
        // Capped at 1 so small bitmaps are never enlarged; e.g. 2000x1000 into 500x500 gives scale
        // 0.25, so 500x250.
        float scale = Math.min(1f, Math.min((float) maxWidth / src.getWidth(), (float) maxHeight / src.getHeight()));
        // At least 1 pixel per side, since a very thin source could round down to 0.
        return createScaledBitmap(src, Math.max(1, Math.round(src.getWidth() * scale)),
                Math.max(1, Math.round(src.getHeight() * scale)), filter);
    }

    public static Bitmap createScaledBitmap(Bitmap src, int width, int height, boolean filter) {
        try {
            return Bitmap.createScaledBitmap(src, width, height, filter);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A copy of base with mark drawn at (x, y); with recycle the two inputs are recycled after.
     */
    public static Bitmap addBackground(boolean recycle, Bitmap base, Bitmap mark, int x, int y) {
        try {
            // A mutable copy is needed to draw on; base itself is not drawn on.
            Bitmap result = base.copy(Bitmap.Config.ARGB_8888, true);
            new Canvas(result).drawBitmap(mark, x, y, null);
            // Recycled only after drawing succeeded; when anything throws, both inputs stay
            // usable.
            if (recycle) {
                base.recycle();
                mark.recycle();
            }
            return result;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
}
