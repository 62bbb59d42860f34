/*
 * An ImageView that stretches its bitmap over the view with a BitmapShader and paints it as a
 * circle or as a rounded rectangle, depending on a mode attribute. Any other mode falls back to
 * normal ImageView drawing. The mode defaults to a string resource, and the corner radius defaults
 * to 4 dp in pixels.
 */
package com.download.ytb.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.download.ytb.start.R;
import com.download.ytb.start.YtbApplication;

/**
 * Description:
 * 1. Circle or square.
 * 2. Set round.
 */
public class CircleImageView extends ImageView {
    private Paint paint;
    private String currMode;
    /**
     * Corner radius in pixels, used only in rectangle mode.
     */
    private int currRound = 0;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        TypedArray props = getContext().obtainStyledAttributes(attrs, R.styleable.CircleImageView);
        if (null != props) {
            // index 5: mode type, index 0: corner round
            currMode = props.getString(5);
            // The default is 4 dp in pixels: at density 2.75 that is 4*2.75 = 11 px.
            currRound = (int)props.getDimension(
                    0, 4 * YtbApplication.getContext().getResources().getDisplayMetrics().density);
            props.recycle();
        }

        if (null == currMode) {
            currMode = YtbApplication.getContext().getResources().getString(com.syrenor.videoplayer.R.string.circle_image_type_circle);
        }

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // Only a BitmapDrawable sets a shader. Otherwise the paint keeps whatever shader it
        // already had.
        if (null != drawable && drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            // Each axis is scaled separately, so the aspect ratio is not kept. A 200x100 bitmap in
            // a 100x100 view scales by 0.5 and 1.0.
            matrix.setScale(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
        }

        if (currMode.equals("circle")) {
            // The centre and radius both come from the width, so the circle fills a square view.
            // In a taller view it covers only the top width-by-width square.
            canvas.drawCircle(getWidth() / 2, getWidth() / 2, getWidth() / 2, paint);
        } else if (currMode.equals("rectangle")) {
            // The rounded rectangle fills the whole view, with currRound used as both corner
            // radii.
            canvas.drawRoundRect(0, 0, getWidth(), getHeight(), currRound, currRound, paint);
        } else {
            super.onDraw(canvas);
        }
    }
}
