/*
 * A Glide transformation that blurs an image. It shrinks the image to a quarter of its size and
 * runs three horizontal-plus-vertical box blur passes over its ARGB ints, returning a new
 * ARGB_8888 bitmap. equals, hashCode and updateDiskCacheKey all depend only on the ID and the
 * radius, so Glide caches one result for each radius.
 */
package com.download.ytb.widget;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation that blurs the image (a box blur run three times over a quarter-size copy,
 * which comes close to a Gaussian blur of the given radius).
 */
public class BlurTransFormation extends BitmapTransformation {

    private static final String ID = "com.download.ytb.widget.BlurTransFormation";
    private static final int SAMPLING = 4;

    private final int radius;

    public BlurTransFormation(Context context, int radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Each side is at least 1, so a 3 px image gives 1 instead of 0, which createScaledBitmap
        // would reject.
        int width = Math.max(1, toTransform.getWidth() / SAMPLING);
        int height = Math.max(1, toTransform.getHeight() / SAMPLING);
        Bitmap small = Bitmap.createScaledBitmap(toTransform, width, height, true);
        // The radius shrinks with the image: a radius of 20 becomes 5, and any radius below 8
        // becomes 1.
        Bitmap result = blur(small, Math.max(1, radius / SAMPLING));
        // createScaledBitmap can return its input when the size is unchanged, so only a separate
        // copy is recycled; the input bitmap stays Glide's.
        if (small != toTransform) small.recycle();
        return result;
    }

    /** A blurred copy of the bitmap (three box blur passes each way). */
    public static Bitmap blur(Bitmap source, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int r = Math.max(1, radius);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, width, height, r, true);
            boxBlur(pixels, width, height, r, false);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /** One running-sum box blur pass along the rows (horizontal) or the columns. */
    private static void boxBlur(int[] pixels, int width, int height, int r, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            // The line is copied first because the results are written back into the same pixels
            // array the line was read from.
            for (int i = 0; i < length; i++) line[i] = pixels[horizontal ? l * width + i : i * width + l];
            long a = 0, red = 0, green = 0, blue = 0;
            int count = 0;
            // Seeds the window with positions -r to r around index 0, keeping only those inside
            // the line. Near the ends the window is shorter and the sums are divided by count, the
            // number of pixels actually in it, so the borders are not darkened.
            for (int i = -r; i <= r; i++) {
                if (i >= 0 && i < length) {
                    int c = line[i];
                    // Alpha uses >>> so the top byte is not sign-extended into a negative value.
                    a += c >>> 24; red += (c >> 16) & 0xff; green += (c >> 8) & 0xff; blue += c & 0xff;
                    count++;
                }
            }
            for (int i = 0; i < length; i++) {
                int out = (int) (a / count) << 24 | (int) (red / count) << 16 | (int) (green / count) << 8 | (int) (blue / count);
                pixels[horizontal ? l * width + i : i * width + l] = out;
                // Before the next index, pixel i-r leaves the window and pixel i+r+1 enters. With
                // r = 2, index 0 averages 0..2 (count 3); then pixel 3 enters, so index 1 averages
                // 0..3.
                int leave = i - r, enter = i + r + 1;
                if (leave >= 0) {
                    int c = line[leave];
                    a -= c >>> 24; red -= (c >> 16) & 0xff; green -= (c >> 8) & 0xff; blue -= c & 0xff;
                    count--;
                }
                if (enter < length) {
                    int c = line[enter];
                    a += c >>> 24; red += (c >> 16) & 0xff; green += (c >> 8) & 0xff; blue += c & 0xff;
                    count++;
                }
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        // Transformations with the same radius are equal, so Glide treats them as one for its
        // memory cache.
        return o instanceof BlurTransFormation && ((BlurTransFormation) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + radius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The disk key is the ID followed by the radius, so each radius gets its own cached file.
        messageDigest.update((ID + radius).getBytes(Charset.forName("UTF-8")));
    }
}
