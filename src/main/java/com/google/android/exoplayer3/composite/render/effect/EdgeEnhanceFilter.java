/*
 * Sharpening filter. The fragment shader mixes each pixel with its four direct neighbours, using
 * weights that grow with intensity and with the frame's longer side. The result is applied only
 * left of a vertical boundary set by the animation ratio. doBind copies intensity, frame size,
 * ratio and rotation into the uniforms on every draw, so setter changes show on the next frame.
 * The vertex shader negates y, flipping the quad vertically relative to the position buffer.
 */
package com.google.android.exoplayer3.composite.render.effect;

import android.content.Context;

import com.google.android.exoplayer3.util.GlUtil;

public class EdgeEnhanceFilter extends BaseFilter {

    /**
     * Values at or below 0 make the shader return the source pixel unchanged.
     */
    public float intensity = 1.0f;

    public EdgeEnhanceFilter(Context context) {
        super(context);
    }

    /**
     * Pixels whose texture x is at or below aniratio get the sharpened colour. When aniratio is
     * above 0, a band 3 pixels wide just to its right is painted white, and everything further
     * right keeps the source colour. Example: aniratio 0.5 on a 1280-wide frame sharpens x ≤ 0.5
     * and paints 0.5 < x < 0.50234 white. Alpha comes from the unsharpened sample.
     */
    @Override
    protected void doCreateProgram() {
        // For intensity 1 on 1280x720: f2 = (1280-1000)/2000 = 0.14, f = 4*(0.86*0.65 + 0.14*1.2)
        // + 1 ≈ 3.91 and f3 = (1-f)*0.25 ≈ -0.73. Because f + 4*f3 = 1, flat areas keep their
        // colour and only differences from the neighbours are amplified. f2 is clamped to 0..1, so
        // a longer side of 1000 px or less uses only the 0.65 factor. Neighbour lookups are one
        // texel apart and clamped to the texture edge.
        createProgram("attribute vec4 a_position;\n" +
                        "attribute vec3 a_texcoord;\n" +
                        "varying vec2 uv0;\n" +
                        "void main() {\n" +
                        " gl_Position = vec4(a_position.x, -1.0*a_position.y, a_position.z, a_position.w);;\n" +
                        " uv0 = a_texcoord.xy;\n" +
                        "}\n",
                "precision highp float;\n" +
                "uniform sampler2D tex_sampler_0;\n" +
                            "\n" +
                            "varying vec2 uv0;\n" +
                            "uniform float intensity;\n" +
                            "uniform float inputWidth;\n" +
                            "uniform float inputHeight;\n" +
                            "uniform float aniratio;\n" +
                            "uniform float view_rot;\n" +
                            "#define VIDEO tex_sampler_0\n" +
                            "\n" +
                            "void main() {\n" +
                            "\n" +
                            "  float surfaceWidth=inputWidth;\n" +
                            "  float surfaceHeight=inputHeight;\n" +
                            "\n" +
                            "  vec4 color = texture2D(VIDEO, uv0);\n" +
                            "  if(intensity <= 0.0){\n" +
                            "      gl_FragColor = color;\n" +
                            "  }else{\n" +
                            "      vec4 result_color = color;\n" +
                            "      float bitmapMaxLength = max(surfaceHeight, surfaceWidth);\n" +
                            "      float f = abs(intensity);\n" +
                            "      float f2 = (bitmapMaxLength - 1000.0) / 2000.0;\n" +
                            "      f2 = max(0.0, min(f2, 1.0));\n" +
                            "      f = ((f * 4.0) * (((1.0 - f2) * 0.65) + (f2 * 1.2))) + 1.0;\n" +
                            "      float f3 = (1.0 - f) * 0.25;\n" +
                            "      vec4 color_left = texture2D(VIDEO, clamp(uv0+vec2(-1.0/surfaceWidth, 0.0), 0.0, 1.0));\n" +
                            "      vec4 color_right = texture2D(VIDEO,  clamp(uv0+vec2(1.0/surfaceWidth, 0.0), 0.0, 1.0));\n" +
                            "      vec4 color_bottom = texture2D(VIDEO,  clamp(uv0+vec2(0.0, 1.0/surfaceHeight), 0.0, 1.0));\n" +
                            "      vec4 color_top = texture2D(VIDEO,  clamp(uv0+vec2(0.0, -1.0/surfaceHeight), 0.0, 1.0));\n" +
                            "      result_color.rgb = f*result_color.rgb + f3*color_left.rgb + f3*color_right.rgb + f3*color_top.rgb + f3*color_bottom.rgb;\n" +
                            "      float tcn = uv0.x;\n" +
                            "      if(view_rot>0.0){tcn = uv0.x;}\n" +
                            "      if(tcn > aniratio){\n" +
                            "          if(tcn < (aniratio + 3.0/inputWidth) && (aniratio > 0.0)){" +
                            "              gl_FragColor = vec4(1.0);\n" +
                            "          }else{\n" +
                            "              gl_FragColor = color;\n" +
                            "          }\n" +
                            "      }else{\n" +
                            "          gl_FragColor = vec4(result_color.rgb, color.a);\n" +
                            "      }\n" +
                            "  }\n" +
                            "}\n");
    }

    @Override
    protected void doBind(int sourceTexId) {
        // Uniforms are matched by name. The sampler goes to texture unit 0, and width and height
        // are passed as floats for the one-texel steps.
        for (GlUtil.Uniform uniform : uniforms) {
            switch (uniform.name) {
                case "tex_sampler_0":
                    uniform.setSamplerTexId(sourceTexId, 0);
                    break;
                case "intensity":
                    uniform.setFloat(intensity);
                    break;
                case "inputWidth":
                    uniform.setFloat(width);
                    break;
                case "inputHeight":
                    uniform.setFloat(height);
                    break;
                case "aniratio":
                    uniform.setFloat(animationRatio);
                    break;
                case "view_rot":
                    uniform.setFloat(viewRot);
                    break;
            }
        }
        // Attributes and uniforms are bound only after every value above is set for this draw.
        for (GlUtil.Attribute attribute : attributes) {
            attribute.bind();
        }
        for (GlUtil.Uniform uniform : uniforms) {
            uniform.bind();
        }
    }

    @Override
    public void setWidthAndHeight(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void setViewRot(float viewRot){
        this.viewRot = viewRot;
    }

    @Override
    public void setAnimationRatio(float animationRatio){
        this.animationRatio = animationRatio;
    }


    /**
     * Read on the next doBind; the program is not rebuilt.
     */
    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    @Override
    public void release() {
        super.release();
    }
}
