/*
 * Blends a watermark bitmap over the video in one shader pass, at one of four corners.
 * setOverlayFile stores the bitmap and raises a rebuild flag. The texture upload happens later,
 * inside doBind on the drawing thread, which then recycles the bitmap. The scale factors map video
 * texture coordinates into the logo's 0..1 space: scaleX is the caller's rate, and scaleY is
 * derived so the logo keeps its own aspect ratio on the video.
 */
package com.google.android.exoplayer3.composite.render.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.google.android.exoplayer3.util.GlUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class OverlayFilter extends BaseFilter {
    protected final String TAG = getClass().getSimpleName();

    public enum OverlayLayout {
        LEFT_TOP,
        RIGHT_TOP,
        RIGHT_BOTTOM,
        LEFT_BOTTOM
    }

    private Bitmap watermark;
    private OverlayLayout overlayLayout = OverlayLayout.LEFT_TOP;

    private int overlayWidth = 0;
    private int overlayHeight = 0;
    /**
     * The logo's width as a fraction of the video width is 1/overlayScaleX, so a rate of 5 gives
     * 0.2.
     */
    private float overlayScaleX = 1.0f;
    private float overlayScaleY = 1.0f;
    /**
     * Gap between the logo and the nearest frame edges, as a fraction of the frame.
     */
    private float marginX = 0.012f;
    private float marginY = 0.012f;

    /**
     * GL name of the uploaded logo texture, or 0 when none exists.
     */
    private final int[] overlayTextures = new int[1];

    /**
     * Set by setOverlayFile and cleared by compareAndSet in doBind, so a pending request is
     * consumed by exactly one draw.
     */
    private AtomicBoolean rebuildOverlay = new AtomicBoolean(false);


    public OverlayFilter(Context context) {
        super(context);
    }


    public void setOverlayFile(Bitmap watermark, float rate) {
        // A null or already recycled bitmap is ignored, leaving the current logo and the enable
        // state as they are.
        if (watermark != null && !watermark.isRecycled()) {
            this.watermark = watermark;
            this.overlayScaleX = rate;
            rebuildOverlay.set(true);
            setEnable(true);
        }
    }

    public void setOverlayLayout(OverlayLayout overlayLayout) {
        this.overlayLayout = overlayLayout;
    }

    @Override
    public void setWidthAndHeight(int width, int height) {
        this.width = width;
        this.height = height;
        // Repeats the aspect correction from initOverlay when the video size changes after a logo
        // is loaded. Example: video 1280x720 (1.78), logo 200x100 (2.0) and scaleX 5 give scaleY =
        // 5*2.0/1.78 ≈ 5.63, so the logo spans 256 x 128 px and keeps its 2:1 ratio.
        if (overlayWidth > 0 || overlayHeight > 0) {
            float videoScale = this.width * 1.0f / this.height;
            float overlayScale = overlayWidth * 1.0f / overlayHeight;
            overlayScaleY = overlayScaleX  * overlayScale / videoScale;
        }
    }

    @Override
    public void setAnimationRatio(float animationRatio) {
        this.animationRatio = animationRatio;
    }

    @Override
    public void setViewRot(float viewRot) {
        this.viewRot = viewRot;
    }


    @Override
    protected void doBind(int sourceTexId) {
        if (rebuildOverlay.compareAndSet(true, false)) {
            initOverlay();
        }
        float tmpMarginX = marginX;
        float tmpMarginY = marginY;

        // The margins place the logo's near edge. For right or bottom corners the start moves so
        // the far edge sits one margin in from the frame edge: with scaleX 5 and marginX 0.012,
        // RIGHT_TOP gives 1 - 0.2 - 0.012 = 0.788, so the logo ends at 0.988.
        switch (overlayLayout) {
            case LEFT_TOP:
                break;
            case RIGHT_TOP:
                tmpMarginX = 1 - (1.0f / overlayScaleX) - marginX;
                break;
            case RIGHT_BOTTOM:
                tmpMarginX = 1 - (1.0f / overlayScaleX) - marginX;
                tmpMarginY = 1 - (1.0f / overlayScaleY) - marginY;
                break;
            case LEFT_BOTTOM:
                tmpMarginY = 1 - (1.0f / overlayScaleY) - marginY;
                break;
        }

        for (GlUtil.Uniform uniform : uniforms) {
            switch (uniform.name) {
                case "tex_sampler_0":
                    uniform.setSamplerTexId(sourceTexId, 0);
                    break;
                case "tex_sampler_1":
                    // The logo goes to texture unit 1, beside the video on unit 0.
                    uniform.setSamplerTexId(overlayTextures[0], 1);
                    break;
                case "scaleX":
                    uniform.setFloat(overlayScaleX);
                    break;
                case "scaleY":
                    uniform.setFloat(overlayScaleY);
                    break;
                case "showLogo":
                    // Disabling hides the logo but keeps its texture.
                    uniform.setFloat(isEnable() ? 1.0f : 0.0f);
                    break;
                case "marginX":
                    uniform.setFloat(tmpMarginX);
                    break;
                case "marginY":
                    uniform.setFloat(tmpMarginY);
                    break;
            }
        }
        for (GlUtil.Attribute attribute : attributes) {
            attribute.bind();
        }
        for (GlUtil.Uniform uniform : uniforms) {
            uniform.bind();
        }
    }

    @Override
    protected void doCreateProgram() {
        // The logo is sampled only where (uv - margin) * scale lies in [0,1); elsewhere the
        // overlay colour is zero. The blend video*(1-a) + overlay.rgb adds the logo colour without
        // scaling it by alpha, so it treats that colour as already multiplied by alpha.
        createProgram("attribute vec4 a_position;\n" +
                        "attribute vec3 a_texcoord;\n" +
                        "varying vec2 v_texcoord;\n" +
                        "void main() {\n" +
                        " gl_Position = vec4(a_position.x, -1.0*a_position.y, a_position.z, a_position.w);\n" +
                        " v_texcoord = vec2(a_texcoord.x, a_texcoord.y);\n" +
                        "}\n",
                "precision mediump float;\n" +
                "// Texture containing corp output.\n" +
                "uniform sampler2D tex_sampler_0;\n" +
                            "// Texture containing the overlap bitmap.\n" +
                            "uniform sampler2D tex_sampler_1;\n" +
                            "// Horizontal scaling factor for the overlap bitmap.\n" +
                            "uniform float scaleX;\n" +
                            "// Vertical scaling factory for the overlap bitmap.\n" +
                            "uniform float scaleY;\n" +
                            "uniform float marginX;\n" +
                            "uniform float marginY;\n" +
                            "uniform float showLogo;\n" +

                            "varying vec2 v_texcoord;\n" +
                            "\n" +
                            "void main() {\n" +
                            "   vec4 videoColor = texture2D(tex_sampler_0, v_texcoord);\n" +
                            "   if(showLogo > 0.0){\n" +
                            "      vec2 offset = vec2(marginX,marginY);\n" +
                            "      vec2 c_logo = vec2(v_texcoord - offset) * vec2(scaleX,scaleY);\n" +
                            "      vec4 overlayColor = vec4(0.0);\n" +
                            "      if(c_logo.x >= 0.0 && c_logo.y >= 0.0 && c_logo.x < 1.0 && c_logo.y < 1.0){\n" +
                            "        overlayColor = texture2D(tex_sampler_1, c_logo);\n" +
                            "      }\n" +
                            "      gl_FragColor = vec4(videoColor.rgb*(1.0 - overlayColor.a) + overlayColor.rgb, videoColor.a);\n" +
                            "   } else {\n" +
                            "      gl_FragColor = videoColor;\n" +
                            "   }\n" +
                            "}\n");
    }

    private void initOverlay() {
        // Any previous logo texture is deleted first, so each upload reuses the single slot.
        releaseOverlay();
        if (watermark != null) {
            // Rounded down to even, so 201 becomes 200; these sizes only feed the aspect ratio.
            overlayWidth = align2(watermark.getWidth());
            overlayHeight = align2(watermark.getHeight());
            if (width != 0 || height != 0) {
                float videoScale = width * 1.0f / height;
                float overlayScale = overlayWidth * 1.0f / overlayHeight;
                overlayScaleY = overlayScaleX  * overlayScale / videoScale;
            }
            overlayTextures[0] = GlUtil.createTexture();
            // Uploads into the texture bound to GL_TEXTURE_2D, which must be the one just created.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, watermark, 0);
            GlUtil.checkGlError2("texImage2D");
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, watermark);
            GlUtil.checkGlError2("texSubImage2D");
            // The bitmap can't be used after this, and setOverlayFile rejects recycled bitmaps, so
            // a new logo needs a new Bitmap.
            watermark.recycle();
        }
    }


    @Override
    public void release() {
        super.release();
        releaseOverlay();
    }

    private void releaseOverlay() {
        if (overlayTextures[0] != 0) {
            GLES20.glDeleteTextures(1, overlayTextures, 0);
            overlayTextures[0] = 0;
        }
    }

    private int align2(int value) {
        return value - (value % 2);
    }

}
