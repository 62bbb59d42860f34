package com.google.android.exoplayer3.composite;

/**
 * The full-screen quad shared by the renderers, drawn as a triangle strip.
 */
public class RenderUtil {

    /**
     * Four vertices (x, y, z): bottom-left, bottom-right, top-left, top-right.
     */
    public static float[] POSITION = {
            -1f, -1f, 0f,
            1f, -1f, 0f,
            -1f, 1f, 0f,
            1f, 1f, 0f
    };

    /**
     * The texture coordinates (s, t) of the same four corners.
     */
    public static float[] TEXCOORD = {
            0f, 0f,
            1f, 0f,
            0f, 1f,
            1f, 1f
    };
}
