/*
 * Blurs a bitmap in plain Java: fastBlur copies it to a mutable ARGB_8888 bitmap and reads its
 * pixels into an array. It then runs three rounds of a horizontal and a vertical sliding-window
 * box blur through a second buffer before writing the pixels back.
 */
package com.download.ytb.helper;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap into a new one (a box blur run three times, close to a gaussian of the radius).
 */
public class RenderScriptHelper {

    /**
     * Null when the source is missing or recycled; a radius below 1 returns a plain copy.
     */
    public static Bitmap fastBlur(Bitmap source, int radius) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        // Working on a copy leaves the source bitmap untouched.
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        // The horizontal pass writes pixels into buffer and the vertical pass writes buffer back
        // into pixels, so after each round the result is in pixels again.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, width, height, radius, true);
            boxBlur(buffer, pixels, width, height, radius, false);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Averages each pixel with its neighbours up to radius away along one direction, edges clamped.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            long a = 0, r = 0, g = 0, b = 0;
            // The window starts centred on position 0 with its edges clamped: for radius 2 it
            // reads indices 0, 0, 0, 1, 2, so the edge pixel counts three times.
            for (int i = -radius; i <= radius; i++) {
                int pixel = in[index(line, clamp(i, length), width, horizontal)];
                // The unsigned shift keeps alpha in 0 to 255 even when the top bit of the pixel is
                // set.
                a += pixel >>> 24;
                r += (pixel >> 16) & 0xff;
                g += (pixel >> 8) & 0xff;
                b += pixel & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[index(line, i, width, horizontal)] = (int) (a / window) << 24 | (int) (r / window) << 16
                        | (int) (g / window) << 8 | (int) (b / window);
                // After position i is written the window slides one step: the pixel at i - radius
                // drops out and the one at i + radius + 1 comes in, so each output costs the same
                // work whatever the radius.
                int leaving = in[index(line, clamp(i - radius, length), width, horizontal)];
                int entering = in[index(line, clamp(i + radius + 1, length), width, horizontal)];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    private static int index(int line, int i, int width, boolean horizontal) {
        return horizontal ? line * width + i : i * width + line;
    }
}
