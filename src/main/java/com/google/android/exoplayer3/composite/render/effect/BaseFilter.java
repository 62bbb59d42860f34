/*
 * Base for the GLES 2.0 effect filters. A subclass supplies its shaders in doCreateProgram and its
 * uniform values in doBind. draw compiles the program on first use, binds it and renders one quad
 * sampled from the given texture. Size, animation ratio, view rotation and the enable flag live
 * here, so a chain can push them to every filter in the same way. release deletes the program and
 * clears initialize, so the next draw compiles it again.
 */
package com.google.android.exoplayer3.composite.render.effect;

import android.content.Context;
import android.opengl.GLES20;

import com.google.android.exoplayer3.composite.RenderUtil;
import com.google.android.exoplayer3.util.GlUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseFilter {

    protected int program = 0;
    protected GlUtil.Attribute[] attributes;
    protected GlUtil.Uniform[] uniforms;
    protected boolean initialize = false;
    /**
     * Effect on/off flag, held in an AtomicBoolean so a change made on one thread is seen by the
     * drawing thread.
     */
    private AtomicBoolean enableEffect = new AtomicBoolean(false);//这个变量用来表示特效是否开启了


    protected int width = 1280;
    protected int height = 720;
    protected float animationRatio = 0f;
    /**
     * -1 means no rotation has been set.
     */
    protected float viewRot = -1.0f;//-1 表示没有设置

    private Context context;

    public BaseFilter(Context context) {
        this.context = context;
    }

    protected void createProgram(String vertexShader, String fragmentShader) {
        program = GlUtil.compileProgram(vertexShader, fragmentShader);
        GlUtil.Attribute[] attributes = GlUtil.getAttributes(program);
        GlUtil.Uniform[] uniforms = GlUtil.getUniforms(program);
        for (GlUtil.Attribute attribute : attributes) {
            // Position takes 3 floats per vertex and texture coordinates take 2, both from the
            // shared RenderUtil buffers; attributes with other names get no buffer here.
            if (attribute.name.equals("a_position")) {
                attribute.setBuffer(RenderUtil.POSITION, 3);
            } else if (attribute.name.equals("a_texcoord")) {
                attribute.setBuffer(RenderUtil.TEXCOORD, 2);
            }
        }
        this.attributes = attributes;
        this.uniforms = uniforms;
    }

    protected void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        initialize = false;
    }

    protected void draw(int sourceTexId) {
        if (!initialize) {
            // The first draw after construction or release compiles the program here, so draw must
            // run with a current GL context.
            doCreateProgram();
            initialize = true;
        }
        GLES20.glUseProgram(program);
        GlUtil.checkGlError2("glUseProgram");
        doBind(sourceTexId);
        // Four vertices drawn as a triangle strip make the quad described by the shared position
        // buffer.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GlUtil.checkGlError2("glDrawArrays");
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    protected abstract void doCreateProgram();

    protected abstract void doBind(int sourceTexId);

    public abstract void setWidthAndHeight(int width, int height);

    public abstract void setAnimationRatio(float animationRatio);

    public abstract void setViewRot(float viewRot);

    public void setEnable(boolean enable) {
        enableEffect.set(enable);
        // Turning the effect off also resets animationRatio to 0, so a later enable starts from
        // ratio 0 unless a new ratio is set.
        if (!enableEffect.get()){
            animationRatio = 0f;
        }
    }

    public boolean isEnable() {
        return enableEffect.get();
    }
}
