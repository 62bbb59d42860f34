/*
 * Adjusts brightness, contrast and saturation in one fragment shader pass, applied left of the
 * vertical boundary given by the animation ratio. The three public fields are copied to the
 * uniforms of the same name on every doBind, so setters take effect on the next draw without
 * recompiling. When all three are exactly 1.0 the shader returns the source pixel.
 */
package com.google.android.exoplayer3.composite.render.effect;

import android.content.Context;

import com.google.android.exoplayer3.util.GlUtil;

public class ImageQualityFilter extends BaseFilter {

    /**
     * All three start at 0, so the shader's pass-through case is not taken until each is set to
     * 1.0.
     */
    public float brightness;
    public float contrast;
    public float saturation;

    public ImageQualityFilter(Context context) {
        super(context);
    }

    public void setBrightness(float value) {
        brightness = value;
    }

    public void setContrast(float value) {
        contrast = value;
    }

    public void setSaturation(float value) {
        saturation = value;
    }

    @Override
    protected void doCreateProgram() {
        /**
         * aniratio 特效生效区域的横向比例
         * inputXXX 宽高
         */
        createProgram("attribute vec4 a_position;\n" +
                        "attribute vec3 a_texcoord;\n" +
                        "varying vec2 uv0;\n" +
                        "void main() {\n" +
                        " gl_Position = vec4(a_position.x, -1.0*a_position.y, a_position.z, a_position.w);;\n" +
                        " uv0 = a_texcoord.xy;\n" +
                        "}\n",
                "precision highp float;\n" +
                        "uniform sampler2D tex_sampler_0;\n" +
                            "varying vec2 uv0;\n" +
                            "uniform float brightness;\n" +
                            "uniform float contrast;\n" +
                            "uniform float saturation;\n" +
                            "uniform float aniratio;\n" +
                            "uniform float inputWidth;\n" +
                            "uniform float inputHeight;\n" +
                            "uniform float view_rot;\n" +
                            "void main() {\n" +
                            "  vec4 videoColor = texture2D(tex_sampler_0, uv0);\n" +
                            "  if(brightness == 1.0 && contrast == 1.0 && saturation == 1.0){\n" +
                            "      gl_FragColor = videoColor;\n" +
                            "  }else{\n" +
                            "      vec3 x = clamp(1. - pow(1.- videoColor.rgb, vec3(brightness)), 0.0, 1.);\n" +
                            "      x = clamp((x -.5) * contrast + .5, 0.0, 1.);\n" +
                            "      float luminance = dot(x.rgb, vec3(0.2126, 0.7152, 0.0722));\n" +
                            "      x.rgb = mix(vec3(luminance), x.rgb, saturation);\n" +
                            "      float tcn = uv0.x;\n" +
                            "      if(view_rot>0.0){tcn = uv0.x;}\n" +
                            "      if(tcn > aniratio){\n" +
                            "          gl_FragColor = videoColor;\n" +
                            "      }else{\n" +
                            "          gl_FragColor = vec4(x, videoColor.a);\n" +
                            "      }\n" +
                            "  }\n" +
                            "}\n");
    }

    @Override
    protected void doBind(int sourceTexId) {
        // The sampler goes to texture unit 0; the other values are copied from the fields as
        // floats.
        for (GlUtil.Uniform uniform : uniforms) {
            switch (uniform.name) {
                case "tex_sampler_0":
                    uniform.setSamplerTexId(sourceTexId, 0);
                    break;
                case "brightness":
                    uniform.setFloat(brightness);
                    break;
                case "contrast":
                    uniform.setFloat(contrast);
                    break;
                case "saturation":
                    uniform.setFloat(saturation);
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
        // Binding happens after all values for this draw are set.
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
    public void setAnimationRatio(float animationRatio){
        this.animationRatio = animationRatio;
    }

    @Override
    public void setViewRot(float viewRot){
        this.viewRot = viewRot;
    }
}
