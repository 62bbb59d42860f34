/*
 * Builds rounded-rectangle GradientDrawables from colors given as strings or ints, with an
 * optional border, per-corner radii or a two-color gradient. Radii and stroke widths are taken in
 * dp and converted with ScreenUtils.dipConvertPx, and the short overloads delegate to the full
 * ones with a no-border value. A color that fails to parse is caught, so the drawable is still
 * returned with whatever was set before the failure.
 */
package com.common.unit.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

/**
 * shape
 *
 */

public class ShapeDrawableUtil {


    /**
     * String fillColor 填充色
     */
    public static GradientDrawable getShapeDrawable(Context context, float radius, String fillColor) {
        // A null stroke color makes the full overload skip the border.
        return getShapeDrawable(context, radius, fillColor, null, 0);
    }

    /**
     * @param context
     * @param radius      圆角
     * @param fillColor   填充色
     * @return
     */
    public static GradientDrawable getShapeDrawable(Context context, float radius, int fillColor) {
        // -1 means no border in the int overload.
        return getShapeDrawable(context, radius, fillColor, -1, 0);
    }

    /**
     * @param context
     * @param radius      圆角
     * @param fillColor   填充色
     * @param strokeColor 边框颜色
     * @param strokeWidth 边框大小
     * @return
     */
    public static GradientDrawable getShapeDrawable(Context context, float radius, String fillColor, String strokeColor, int strokeWidth) {
        int finalRadius = ScreenUtils.dipConvertPx(context, radius);
        GradientDrawable gradientDrawable = new GradientDrawable();
        try {
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setCornerRadius(finalRadius);
            // An empty or null color string skips that part; Color.parseColor throws on an unknown
            // string, and the catch returns the drawable without it or anything after it.
            if (!TextUtils.isEmpty(strokeColor)) {
                gradientDrawable.setStroke(ScreenUtils.dipConvertPx(context, strokeWidth), Color.parseColor(strokeColor));
            }
            if (!TextUtils.isEmpty(fillColor)) {
                gradientDrawable.setColor(Color.parseColor(fillColor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gradientDrawable;
    }

    /**
     * 渐变色的shape
     *
     * @param radius 圆角
     * @return
     */
    public static GradientDrawable getShapeDrawable(Context context, float radius, String startColor, String endColor, GradientDrawable.Orientation orientation) {
        int finalRadius = ScreenUtils.dipConvertPx(context, radius);
        GradientDrawable gradientDrawable = new GradientDrawable();
        try {
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setCornerRadius(finalRadius);
            // Type 0 is GradientDrawable.LINEAR_GRADIENT; both colors must parse or the drawable
            // gets no colors, and a null orientation keeps the default top-to-bottom direction.
            gradientDrawable.setGradientType(0);
            gradientDrawable.setColors(new int[]{Color.parseColor(startColor), Color.parseColor(endColor)});
            if (null != orientation) {
                gradientDrawable.setOrientation(orientation);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return gradientDrawable;
    }

    /**
     * @param context
     * @param radius      圆角
     * @param fillColor   填充色
     * @param strokeColor 边框颜色
     * @param strokeWidth 边框大小
     * @return
     */
    public static GradientDrawable getShapeDrawable(Context context, float radius, int fillColor, int strokeColor, int strokeWidth) {
        int finalRadius = ScreenUtils.dipConvertPx(context, radius);
        GradientDrawable gradientDrawable = new GradientDrawable();
        try {
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setCornerRadius(finalRadius);
            // -1 marks an unset color here, and since Color.WHITE is the int -1, opaque white is
            // treated as unset for both fill and border in this overload.
            if (strokeColor != -1) {
                gradientDrawable.setStroke(ScreenUtils.dipConvertPx(context, strokeWidth), strokeColor);
            }
            if (fillColor != -1) {
                gradientDrawable.setColor(fillColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gradientDrawable;
    }

    /**
     * @param context
     * @param radii       圆角
     * @param fillColor   填充色
     * @param strokeColor 边框颜色
     * @param strokeWidth 边框大小
     * @return
     */
    public static GradientDrawable getShapeDrawable(Context context, float[] radii, String fillColor, String strokeColor, int strokeWidth) {
        // Expects radii in dp in the order setCornerRadii uses, two values per corner; a null
        // array throws at the clone and is caught after stroke and fill were applied.
        GradientDrawable gradientDrawable = new GradientDrawable();
        try {
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            if (!TextUtils.isEmpty(strokeColor)) {
                gradientDrawable.setStroke(ScreenUtils.dipConvertPx(context, strokeWidth), Color.parseColor(strokeColor));
            }
            if (!TextUtils.isEmpty(fillColor)) {
                gradientDrawable.setColor(Color.parseColor(fillColor));
            }
            // A copy is converted, so the caller's array keeps its dp values for later calls.
            radii = radii.clone();
            for (int i = 0; i < radii.length; i++) {
                // Each value is rounded to whole pixels by dipConvertPx before being stored back
                // as a float, e.g. 4 dp at density 3 becomes 12.0.
                radii[i] = ScreenUtils.dipConvertPx(context, radii[i]);
            }
            gradientDrawable.setCornerRadii(radii);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gradientDrawable;
    }

}
