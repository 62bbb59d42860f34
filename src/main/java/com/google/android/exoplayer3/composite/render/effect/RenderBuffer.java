/*
 * Offscreen render target: a texture of the given size attached as the colour buffer of its own
 * framebuffer object. bind sets the viewport to that size and sends drawing into the texture.
 * unbind returns to the default framebuffer, and getTexId exposes the result to the next pass. The
 * constructor, bind, unbind and release issue GL calls and need the context current.
 */
package com.google.android.exoplayer3.composite.render.effect;

import static android.opengl.GLES20.GL_COLOR_ATTACHMENT0;
import static android.opengl.GLES20.GL_FRAMEBUFFER;
import static android.opengl.GLES20.GL_RGBA;
import static android.opengl.GLES20.GL_TEXTURE_2D;
import static android.opengl.GLES20.GL_UNSIGNED_BYTE;
import static android.opengl.GLES20.glBindFramebuffer;
import static android.opengl.GLES20.glDeleteFramebuffers;
import static android.opengl.GLES20.glDeleteTextures;
import static android.opengl.GLES20.glFramebufferTexture2D;
import static android.opengl.GLES20.glGenFramebuffers;
import static android.opengl.GLES20.glTexImage2D;
import static android.opengl.GLES20.glViewport;
import static com.google.android.exoplayer3.util.GlUtil.checkGlError2;
import static com.google.android.exoplayer3.util.GlUtil.createTexture;

import com.google.android.exoplayer3.util.Log;

public class RenderBuffer {

    private int[] texId;
    private int[] frameBufferId;
    private int width, height;

    public RenderBuffer(int width, int height) {
        Log.d("RenderBuffer", String.format("create RenderBuffer w:%d, h:%d", width, height));
        texId = new int[1];
        frameBufferId = new int[1];
        this.width = width;
        this.height = height;

        texId[0] = createTexture();
        // Null data allocates storage with no contents; this depends on the new texture being
        // bound to GL_TEXTURE_2D.
        glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, width, height, 0,
                GL_RGBA, GL_UNSIGNED_BYTE, null);
        checkGlError2("glTexImage2D");
        glGenFramebuffers(1, frameBufferId, 0);
        checkGlError2("glGenFramebuffers");
        glBindFramebuffer(GL_FRAMEBUFFER, frameBufferId[0]);
        checkGlError2("glBindFramebuffer");
        glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, texId[0], 0);
        checkGlError2("glFramebufferTexture2D");
        // Later draws go to the default framebuffer until bind is called.
        glBindFramebuffer(GL_FRAMEBUFFER, 0);
    }

    public int getTexId() {
        return texId[0];
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void bind() {
        // The viewport matches the buffer so the quad fills this texture; unbind does not restore
        // the previous viewport.
        glViewport(0, 0, width, height);
        checkGlError2("glViewport");
        glBindFramebuffer(GL_FRAMEBUFFER, frameBufferId[0]);
        checkGlError2("glBindFramebuffer");
    }

    public void unbind() {
        glBindFramebuffer(GL_FRAMEBUFFER, 0);
        checkGlError2("glBindFramebuffer");
    }

    /**
     * Deletes the framebuffer and the texture. getTexId still returns the old name afterwards, so
     * the object must not be used again.
     */
    public void release() {
        glDeleteFramebuffers(1, frameBufferId, 0);
        checkGlError2("glDeleteFramebuffers");
        glDeleteTextures(1, texId, 0);
        checkGlError2("glDeleteTextures");
    }
}
