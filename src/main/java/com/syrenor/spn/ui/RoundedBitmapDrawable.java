/*
 * A BitmapShader over the whole bitmap paints a rounded rectangle the size of the bounds, so the
 * corners are cut by the shape rather than by clipping.
 */
package com.syrenor.spn.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

/** A bitmap drawn into its bounds with rounded corners (site icons in the grid and its lists). */
public class RoundedBitmapDrawable extends BitmapDrawable {

    private final Paint mShaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final BitmapShader mShader;
    private final Matrix mShaderMatrix = new Matrix();
    private final RectF mBitmapRect;
    private final RectF mDrawRect = new RectF();
    private float mCornerRadius;

    public RoundedBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
        mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mShaderPaint.setShader(mShader);
        mBitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    public float getCornerRadius() {
        return mCornerRadius;
    }

    public void setCornerRadius(float cornerRadius) {
        mCornerRadius = cornerRadius;
        // invalidateSelf asks the host to redraw with the new radius.
        invalidateSelf();
    }

    public void setCornerRadius(int cornerRadius) {
        setCornerRadius((float) cornerRadius);
    }

    @Override
    public void draw(Canvas canvas) {
        mDrawRect.set(getBounds());
        // FILL stretches the bitmap to the bounds on each axis without keeping its aspect ratio,
        // e.g. a 64x64 bitmap in 128x96 bounds is scaled 2 across and 1.5 down.
        mShaderMatrix.setRectToRect(mBitmapRect, mDrawRect, Matrix.ScaleToFit.FILL);
        mShader.setLocalMatrix(mShaderMatrix);
        // A radius of 0 draws square corners.
        canvas.drawRoundRect(mDrawRect, mCornerRadius, mCornerRadius, mShaderPaint);
    }
}
