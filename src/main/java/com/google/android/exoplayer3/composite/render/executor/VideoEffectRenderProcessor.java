/*
 * Takes an external video texture each frame, crops it into an offscreen framebuffer sized to the
 * cropped output, runs the effect chain over that texture, and then sends the result to snapshots,
 * to a compose executor, and to the screen or a separate window surface. setSurfaceSize fixes the
 * input size and calls initialize, which compiles shaders and builds the framebuffer; draw then
 * does all per-frame work on the thread whose GL context is current. Filter changes and the filter
 * pass share the effectChain lock. The whole of draw runs under drawFence. A crop change made
 * after initialization raises rebuildFbo, so the framebuffer is rebuilt at the start of the next
 * draw. The mode and the composing flag choose which of the side outputs run.
 */
package com.google.android.exoplayer3.composite.render.executor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.view.Surface;

import com.google.android.exoplayer3.composite.RenderUtil;
import com.google.android.exoplayer3.composite.WorkMode;
import com.google.android.exoplayer3.composite.encoder.ComposeVideoProcessor;
import com.google.android.exoplayer3.composite.render.effect.BaseFilter;
import com.google.android.exoplayer3.composite.render.effect.EffectChain;
import com.google.android.exoplayer3.composite.render.gles.EglCore;
import com.google.android.exoplayer3.composite.render.gles.WindowSurface;
import com.google.android.exoplayer3.util.Assertions;
import com.google.android.exoplayer3.util.GlUtil;
import com.google.android.exoplayer3.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * All GL programs, textures, framebuffers and the output EGL surface used here are owned by this
 * instance and freed in release, which must run on the same GL thread as draw.
 */
public class VideoEffectRenderProcessor implements ComposeVideoProcessor, VideoProcessor {
  protected final String TAG = this.getClass().getSimpleName();
  private final Context context;

  /**
   * SURFACE_VIEW and TEXTURE_VIEW draw the result into the currently bound framebuffer through
   * renderToView. OFFLINE_VIEW draws into the separate window surface through renderToSurface, and
   * initialize skips compiling the output shader for it.
   */
  public enum ViewType  {
    SURFACE_VIEW,
    TEXTURE_VIEW,
    OFFLINE_VIEW
  }

  /**
   * One-element arrays because the GLES20 gen and delete calls take an int array and an offset;
   * index 0 holds the texture attached to the framebuffer, and the value 0 means nothing is
   * allocated.
   */
  private final int[] fboTextures;
  private final int[] frameBufferObjects;
  /**
   * Raised by doCrop when the output size changes after initialization; draw clears it with
   * compareAndSet, so each raise causes exactly one rebuild.
   */
  private AtomicBoolean rebuildFbo;
  /**
   * Read by doCrop as fractional texture coordinates (0 to 1) of the input frame; null means the
   * full frame is used.
   */
  private RectF rectCrop;

  /**
   * The texture moving through draw: first the decoder texture, then the framebuffer texture, then
   * the effect chain's output; Screenshot samples whatever it holds at that moment.
   */
  private int outTextureId = 0;
  private int fboProgram = 0;
  private int outProgram = 0;
  private GlUtil.Uniform[] fboUniforms;
  private GlUtil.Attribute[] fboAttributes;
  private GlUtil.Uniform[] outUniforms;
  private GlUtil.Attribute[] outAttributes;
  private VideoRenderExecutor videoRenderExecutor = null;

  private EffectChain effectChain;
  /**
   * Passed back unchanged with every thumbnail callback, including the null result from
   * dealUnReadyFrame.
   */
  private int targetThumbTimestamp;
  private ThumbnailGetInf thumbnailGetInf = null;
  /**
   * True only after initialize has built the shaders and framebuffer; doCrop checks it to decide
   * whether a rebuild must be requested.
   */
  private boolean initialize= false;
  /**
   * Input size comes from setSurfaceSize, output size from doCrop, and view size from
   * setOutputSurfaceSize; each is rounded down to an even number.
   */
  private int inputWidth = 0;
  private int inputHeight = 0;
  private int outputWidth = 0;
  private int outputHeight = 0;
  private int viewWidth = 0;
  private int viewHeight = 0;
  private int thumbWidth;
  private int thumbHeight;
  /**
   * A value of zero or less makes createScreenShotFbo derive the size from the output aspect
   * ratio; releaseScreenShader resets both values to -1 for that reason.
   */
  private int screenShotWidth = 0;
  private int screenShotHeight = 0;
  private boolean composing = false;
  /**
   * Set by startCompose and reset to -1 by stopCompose; the frames themselves are selected by
   * composing alone.
   */
  private long composeFrom = -1;
  private long composeEnd = -1;
  private int screenShotProgram = 0;
  private final int[] screenShotTextures;
  private final int[] screenShotFbo;

  private boolean saveFrame = false;
  /**
   * THUMB makes dealUnReadyFrame report a null thumbnail; COMPOSE, while composing is true, makes
   * draw pass each finished texture to the executor.
   */
  private WorkMode mode = WorkMode.DEFAULT;
  private Surface outSurface = null;
  private EglCore eglCore= null;
  private WindowSurface outputWindowSurface = null;
  private GlUtil.Uniform[] screenShotUniforms;
  private GlUtil.Attribute[] screenShotAttributes;
  private Bitmap.Config thumbConfig = Bitmap.Config.RGB_565;
  /**
   * While this is true and no compose is running, every drawn frame produces a snapshot callback;
   * stopGetPic clears it.
   */
  private boolean isRequestPic = true;
  /**
   * Allocated on the first snapshot at width times height times 4 bytes and reused afterwards; it
   * is dropped with the snapshot resources so that the next allocation matches the new size.
   */
  private ByteBuffer thumbBuf = null;
  private VideoProcessorListener videoProcessorListener = null;
  /**
   * Held for the whole of draw and notified at its end; getDrawFence exposes it so that another
   * thread can wait until a frame has finished.
   */
  private Object drawFence = new Object();

  /**
   * Makes no GL calls, so the object can be built on any thread. Array entries start at 0, meaning
   * no GL object exists yet, and the application context is kept so the file path used for saved
   * frames can be resolved.
   */
  public VideoEffectRenderProcessor(Context context, ViewType viewType) {
    this.context = context.getApplicationContext();
    this.viewType = viewType;
    fboTextures = new int[1];
    frameBufferObjects = new int[1];
    rebuildFbo = new AtomicBoolean(false);
    effectChain = new EffectChain();
    screenShotTextures = new int[1];
    screenShotFbo = new int[1];
    frameNum = 0;
  }

  private ViewType viewType;


  /**
   * True until the first snapshot taken during a compose; Screenshot then saves that frame as a
   * JPEG and clears the flag.
   */
  private boolean isFirstComposeFrame = true;

  public void setSurface(Surface surface) {
    Log.d(TAG, "BOB-DEBUG setSurface " + surface);
    this.outSurface = surface;
  }

  /**
   * Rounds each side down to an even number, for example 1081 becomes 1080. The first call also
   * creates the output EGL objects from outSurface, so setSurface must come first, and this call
   * must run where the decoder's GL context is current.
   */
  public void setOutputSurfaceSize(int width, int height) {
    Log.d(TAG, String.format("BOB-DEBUG setOutputSurfaceSize w:%d, h:%d", width, height));

    this.viewWidth = width - width % 2;
    this.viewHeight = height -  height % 2;
    if (eglCore == null) {
      initOutEGL();
    }
  }

  public void addEffect(BaseFilter filter) {
    // Locking on effectChain orders filter changes against draw's processAllFilter pass. A filter
    // added before setSurfaceSize receives a 0x0 size; doCrop later pushes the real size through
    // setWidthAndHeight.
    synchronized (effectChain){
      if (effectChain != null) {
        effectChain.addFilter(filter, this.outputWidth, this.outputHeight);
      }
    }
  }

  public void removeEffect(BaseFilter filter) {
    synchronized (effectChain){
      if (effectChain != null) {
        effectChain.removeFilter(filter);
      }
    }
  }


  public void setEffectEnable(boolean isEnable) {
    synchronized (effectChain){
      if (effectChain != null) {
        effectChain.setEffectsEnable(isEnable);
      }
    }
  }

  public void setAnimationRatio(float ratio) {
    synchronized (effectChain){
      if (effectChain != null) {
        effectChain.setEffectAnimationRatio(ratio);
      }
    }
  }

  public void setViewRot(float rotate) {
    synchronized (effectChain){
      if (effectChain != null) {
        effectChain.setEffectViewRot(rotate);
      }
    }
  }

  public int getEffectLength() {
    synchronized (effectChain){
      if (effectChain != null) {
        return effectChain.getEffectLength();
      }
    }
    // Reached only when effectChain is null.
    return -1;
  }

  /**
   * Does nothing until a positive input size is known. The FBO shader goes first because its
   * doCrop call computes the output size that createFBO needs. The snapshot resources are dropped
   * so they are rebuilt at the new output size. For OFFLINE_VIEW the output program comes from
   * initOutEGL instead.
   */
  public void initialize() {
    if (inputWidth > 0 && inputHeight > 0) {
      initFBOShader();
      if (viewType != ViewType.OFFLINE_VIEW) {
        initOutShader();
      }
      createFBO();
      releaseScreenShader();
      initialize =  true;
    }
  }

  @Override
  public void setSurfaceSize(int width, int height) {
    Log.i(TAG, String.format("BOB-DEBUG setSurfaceSize w:%d,h:%d", width, height));
    // For example, 1921x1081 becomes 1920x1080 before initialize runs.
    inputWidth = width - width % 2;
    inputHeight = height - height % 2;
    initialize();
  }

  @Override
  public void draw(int textureId, long timestamp, float[] transformMatrix) {
    synchronized (drawFence) {
      outTextureId = textureId;
      // The flag is taken and cleared atomically, so a crop raised during a frame rebuilds the
      // framebuffer on the next frame.
      if (rebuildFbo.compareAndSet(true, false)) {
        releaseFBO();
        createFBO();
      }
      // renderToFBO replaces outTextureId with the framebuffer texture, and the filter pass then
      // reads that texture.
      renderToFBO(outTextureId, timestamp, transformMatrix);
      synchronized (effectChain){
        if (effectChain != null) {
          outTextureId = effectChain.processAllFilter(outTextureId);
        }
      }

      // Snapshots are taken for preview frames while requested, or once for the first frame of a
      // compose.
      if ((isRequestPic && !composing) || (composing && isFirstComposeFrame)) {
        Screenshot(timestamp);
      }

      // The executor only receives the final filtered texture, and only in COMPOSE mode while a
      // compose is running.
      if (mode == WorkMode.COMPOSE && composing && videoRenderExecutor != null) {
        videoRenderExecutor.frameAvailable(outTextureId, timestamp);
      }

      // A zero program means no display output was prepared, as in OFFLINE_VIEW before initOutEGL
      // has run.
      if (outProgram != 0) {
        if (viewType != ViewType.OFFLINE_VIEW) {
          // This path draws the processed outTextureId at the input size.
          renderToView(outTextureId, timestamp);
        } else {
          renderToSurface(outTextureId, timestamp);
        }
      }
      // Wakes one thread waiting on the fence; the surrounding synchronized block supplies the
      // monitor that notify needs.
      drawFence.notify();
    }
  }

  @Override
  public void release() {
    Log.d(TAG, "RELEASE-DEBUG VideoEffectRenderProcessor.");
    if (effectChain != null) {
      effectChain.clearAllFilter();
    }
    releaseFBO();
    releaseOutSurface();
    releaseFBOShader();
    releaseOutShder();
    releaseScreenShader();
    if (outSurface != null) {
      outSurface.release();
      outSurface = null;
    }

    videoRenderExecutor = null;
  }

  @Override
  public void addListener(VideoProcessorListener videoProcessorListener) {
    this.videoProcessorListener = videoProcessorListener;
  }

  @Override
  public void dealUnReadyFrame(long timestamp) {
    if (mode == WorkMode.THUMB) {
      if (thumbnailGetInf != null) {
        thumbnailGetInf.onThumbnailGet(null, targetThumbTimestamp);
      }
    }
  }

  @Override
  public void setMode(WorkMode mode) {
    this.mode = mode;
  }

  @Override
  public void setThumbTargetTimeStamp(int timeStamp) {
    this.targetThumbTimestamp = timeStamp;
  }

  @Override
  public void setVideoRenderExecutor(VideoRenderExecutor videoRenderExecutor) {
    this.videoRenderExecutor = videoRenderExecutor;
  }

  @Override
  public void setThumbnailGetInf(ThumbnailGetInf thumbnailInf) {
    this.thumbnailGetInf = thumbnailInf;
  }

  @Override
  public void startCompose(long from, long end) {
    this.composeFrom = from;
    this.composeEnd = end;
    this.composing = true;
    if (videoProcessorListener != null) {
      videoProcessorListener.onComposeStart();
    }
  }

  @Override
  public void stopCompose() {
    this.composing = false;
    this.composeFrom = -1;
    this.composeEnd = -1;
  }

  @Override
  public int getVideoWidth() {
    return this.outputWidth;
  }

  @Override
  public int getVideoHeight() {
    return this.outputHeight;
  }

  @Override
  public Object getDrawFence() {
    return drawFence;
  }

  /**
   * Positions are set with 3 components per vertex and texture coordinates with 2; attributes with
   * any other name are left untouched.
   */
  private void updateShaderAttributes(GlUtil.Attribute[] attributes, float[] positions, float[] coords) {
    for (GlUtil.Attribute attribute : attributes) {
      switch (attribute.name) {
        case "a_position":
          attribute.setBuffer(positions, 3);
          break;
        case "a_texcoord":
          attribute.setBuffer(coords, 2);
          break;
      }
    }
  }

  /**
   * releaseFBOShader zeroes fboProgram first, so the program is compiled again on every call.
   * doCrop runs before compilation so that the output size and crop coordinates are current. The
   * vertex stage applies the texture transform passed to draw, and the fragment stage samples the
   * external OES texture.
   */
  private void initFBOShader() {
    releaseFBOShader();
    float[] texCoords = doCrop(false);
    if (fboProgram == 0) {
      String vertexShader =
        "uniform mat4 u_texmatrix;\n" + "attribute vec4 a_position;\n"
          + "attribute vec3 a_texcoord;\n" + "varying vec2 v_texcoord;\n"
          + "void main() {\n"
          + " gl_Position = a_position;\n"
          + " v_texcoord = (u_texmatrix * vec4(a_texcoord,1.0)).xy;\n"
          + "}\n";

      String fragmentShader =
        "#extension GL_OES_EGL_image_external : require\n" + "precision mediump float;\n"
          + "uniform samplerExternalOES tex_sampler_0;\n" + "varying vec2 v_texcoord;\n"
          + "void main() {\n" +
          "  gl_FragColor = texture2D(tex_sampler_0, v_texcoord);\n" + "}\n";

      fboProgram = GlUtil.compileProgram(vertexShader, fragmentShader);
      GlUtil.checkGlError2("compileProgram");
      fboAttributes = Assertions.checkNotNull(GlUtil.getAttributes(fboProgram));
      fboUniforms = Assertions.checkNotNull(GlUtil.getUniforms(fboProgram));
    }
    // The crop takes effect here, because these coordinates choose the part of the input frame
    // that fills the framebuffer.
    updateShaderAttributes(fboAttributes, RenderUtil.POSITION, texCoords);
  }

  /**
   * Compiled only once, because both initialize and initOutEGL call this method; it draws a
   * regular 2D texture with its coordinates unchanged.
   */
  private void initOutShader() {
    if (outProgram != 0) {
      return;
    }
    String vertexShader =
      "attribute vec4 a_position;\n"
        + "attribute vec3 a_texcoord;\n"
        + "varying vec2 v_texcoord;\n"
        + "void main() {\n"
        + "  gl_Position = a_position;\n"
        + "  v_texcoord = vec2(a_texcoord.x, a_texcoord.y);\n"
        + "}\n" ;
    String fragmentShader =
      "precision mediump float;\n" +
        "uniform sampler2D tex_sampler_0;\n" +
        "varying vec2 v_texcoord;\n" +
        "void main() {\n" +
        "  gl_FragColor = texture2D(tex_sampler_0, v_texcoord);\n" +
        "}\n" ;
    outProgram = GlUtil.compileProgram(vertexShader, fragmentShader);
    GlUtil.checkGlError2("compileProgram");
    outAttributes = Assertions.checkNotNull(GlUtil.getAttributes(outProgram));
    outUniforms = Assertions.checkNotNull(GlUtil.getUniforms(outProgram));
    updateShaderAttributes(outAttributes, RenderUtil.POSITION, RenderUtil.TEXCOORD);
  }


  /**
   * Flips y as 1 minus y, so the rows that glReadPixels returns bottom-first land in the Bitmap
   * top-first.
   */
  private void initScreenShotShader() {
    if (screenShotProgram != 0) {
      return;
    }
    String vertexShader =
      "attribute vec4 a_position;\n"
        + "attribute vec3 a_texcoord;\n"
        + "varying vec2 v_texcoord;\n"
        + "void main() {\n"
        + "  gl_Position = a_position;\n"
        + "  v_texcoord = vec2(a_texcoord.x, 1.0 - a_texcoord.y);\n"
        + "}\n" ;
    String fragmentShader =
      "precision mediump float;\n" +
        "uniform sampler2D tex_sampler_0;\n" +
        "varying vec2 v_texcoord;\n" +
        "void main() {\n" +
        "  gl_FragColor = texture2D(tex_sampler_0, v_texcoord);\n" +
        "}\n" ;
    screenShotProgram = GlUtil.compileProgram(vertexShader, fragmentShader);
    GlUtil.checkGlError2("compileProgram");
    screenShotAttributes = Assertions.checkNotNull(GlUtil.getAttributes(screenShotProgram));
    screenShotUniforms = Assertions.checkNotNull(GlUtil.getUniforms(screenShotProgram));
    updateShaderAttributes(screenShotAttributes, RenderUtil.POSITION, RenderUtil.TEXCOORD);
  }


  /**
   * Frees any old framebuffer, then allocates an empty RGBA texture of the output size and
   * attaches it. The framebuffer stays bound afterwards, and an incomplete status is only logged.
   */
  private void createFBO() {
    releaseFBO();

    fboTextures[0] = GlUtil.createTexture();
    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, outputWidth, outputHeight, 0,
      GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
    GlUtil.checkGlError2("glTexImage2D");

    GLES20.glGenFramebuffers(1, frameBufferObjects, 0);
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferObjects[0]);
    GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
      GLES20.GL_TEXTURE_2D, fboTextures[0], 0);
    GlUtil.checkGlError2("glFramebufferTexture2D");

    int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
    if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
      Log.e(TAG, "BOB-DEBUG glCheckFramebufferStatus status != GL_FRAMEBUFFER_COMPLETE");
    }
  }


  private long frameNum ;
  /**
   * Builds the snapshot resources only once. Without a preset size, the height is 640 and the
   * width follows the output aspect ratio, rounded down to even: 1920x1080 gives 1137.78, which
   * rounds to 1138, so the snapshot is 1138x640.
   */
  private void createScreenShotFbo() {
    if (screenShotFbo[0] == 0) {
      screenShotTextures[0] = GlUtil.createTexture();
      if (this.screenShotWidth <= 0 || this.screenShotHeight <= 0) {
        float ratio = this.outputWidth * 1.f / this.outputHeight;
        this.screenShotHeight = 640;
        this.screenShotWidth = Math.round(640 * ratio);
        this.screenShotWidth = this.screenShotWidth -  (this.screenShotWidth % 2);
      }
      GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, screenShotWidth, screenShotHeight, 0,
        GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
      GlUtil.checkGlError2("glTexImage2D");

      GLES20.glGenFramebuffers(1, screenShotFbo, 0);
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, screenShotFbo[0]);
      GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
        GLES20.GL_TEXTURE_2D, screenShotTextures[0], 0);
      GlUtil.checkGlError2("glFramebufferTexture2D");

      int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
      if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
        Log.e(TAG, "BOB-DEBUG glCheckFramebufferStatus status != GL_FRAMEBUFFER_COMPLETE");
      }

      initScreenShotShader();
    }
  }

  /**
   * GL ignores the name 0, so calling this before anything exists has no effect; the names are
   * zeroed so later checks see no allocation.
   */
  private void releaseFBO() {
    GLES20.glDeleteTextures(1, fboTextures, 0);
    GLES20.glDeleteFramebuffers(1, frameBufferObjects,0);
    fboTextures[0] = 0;
    frameBufferObjects[0] = 0;
  }

  private void releaseFBOShader() {
    if (fboProgram != 0) {
      GLES20.glDeleteProgram(fboProgram);
      fboProgram = 0;
    }
  }

  /**
   * Keyed on the snapshot framebuffer, so it does nothing until a snapshot has been taken.
   */
  private void releaseScreenShader() {
    if (screenShotFbo[0] != 0) {
      GLES20.glDeleteTextures(1, screenShotTextures, 0);
      GLES20.glDeleteFramebuffers(1, screenShotFbo,0);
      GLES20.glDeleteProgram(screenShotProgram);
      screenShotProgram = 0;
      screenShotFbo[0] = 0;
      screenShotTextures[0] = 0;
      screenShotWidth = -1;
      screenShotHeight = -1;
      thumbBuf = null;
    }
  }

  private void releaseOutShder() {
    if (outProgram != 0) {
      GLES20.glDeleteProgram(outProgram);
      outProgram = 0;
    }
  }

  /**
   * Draws the cropped external frame into the framebuffer at the output size, with alpha blending
   * on. The default framebuffer is bound again afterwards, so later drawing targets the window.
   * Uniform values are stored first, and the bind calls then apply them.
   */
  private void renderToFBO(int textureId, long timestamp, float[] texMatrix) {
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferObjects[0]);
    GlUtil.checkGlError2("glBindFramebuffer");
    GLES20.glUseProgram(fboProgram);

    for (GlUtil.Uniform uniform : fboUniforms) {
      switch (uniform.name) {
        case "tex_sampler_0":
          uniform.setSamplerTexId(textureId, 0);
          break;
        case "u_texmatrix":
          uniform.setTransform(texMatrix);
          break;
      }
    }

    for (GlUtil.Attribute attribute : fboAttributes) {
      attribute.bind();
    }

    for (GlUtil.Uniform uniform : fboUniforms) {
      uniform.bind();
    }

    GLES20.glViewport(0, 0, outputWidth, outputHeight);
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    GLES20.glEnable(GLES20.GL_BLEND);
    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    GlUtil.checkGlError2("glDrawArrays");

    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

    outTextureId = fboTextures[0];
  }

  /**
   * Draws into whichever framebuffer is bound on the current EGL surface, using the output program
   * without flipping.
   */
  private void renderToView(int textureId, long timestamp) {
    GlUtil.Uniform[] uniforms = Assertions.checkNotNull(outUniforms);
    GlUtil.Attribute[] attributes = Assertions.checkNotNull(outAttributes);
    GLES20.glUseProgram(outProgram);
    GlUtil.checkGlError2("glUseProgram");

    for (GlUtil.Uniform uniform : uniforms) {
      if (uniform.name.equals("tex_sampler_0")) {
        uniform.setSamplerTexId(textureId, 0);
      }
    }

    for (GlUtil.Attribute attribute : attributes) {
      attribute.bind();
    }

    for (GlUtil.Uniform uniform : uniforms) {
      uniform.bind();
    }

    GLES20.glViewport(0, 0, inputWidth, inputHeight);
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    GlUtil.checkGlError2("glDrawArrays");

  }

  /**
   * Does nothing without a Surface or window surface. It saves the current EGL display, surfaces
   * and context, draws into the output window at the view size, swaps buffers, and restores the
   * saved state. The texture is visible there because initOutEGL shares the decoder's context.
   */
  private void renderToSurface(int textureId, long timestamp) {
    if (outSurface == null) {
      return;
    }
    if (outputWindowSurface != null) {

      // Remember the current EGL state so it can be restored after drawing to the output surface.
      EGLDisplay preDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
      EGLSurface preDrawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
      EGLSurface preReadSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
      EGLContext preContext = EGL14.eglGetCurrentContext();
      outputWindowSurface.makeCurrent();
      GLES20.glUseProgram(outProgram);
      GlUtil.checkGlError2("glUseProgram");

      for (GlUtil.Uniform uniform : outUniforms) {
        if (uniform.name.equals("tex_sampler_0")) {
          uniform.setSamplerTexId(textureId, 0);
        }
      }

      for (GlUtil.Attribute attribute : outAttributes) {
        attribute.bind();
      }

      for (GlUtil.Uniform uniform : outUniforms) {
        uniform.bind();
      }

      GLES20.glViewport( 0, 0, viewWidth, viewHeight);
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

      GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
      GlUtil.checkGlError2("glDrawArrays");

      outputWindowSurface.swapBuffers();
      // The next frame's GL calls on this thread expect the original surface and context to be
      // current again.
      EGL14.eglMakeCurrent(preDisplay, preDrawSurface, preReadSurface, preContext);
    }

  }

  /**
   * A null config falls back to RGB_565.
   */
  public void setData(int thumbWidth, int thumbHeight, Bitmap.Config config) {
    this.thumbWidth = thumbWidth;
    this.thumbHeight = thumbHeight;
    this.thumbConfig = config;
    if (this.thumbConfig == null) {
      this.thumbConfig = Bitmap.Config.RGB_565;
    }
  }

  public void stopGetPic() {
    this.isRequestPic = false;
  }

  /**
   * Renders outTextureId into the snapshot framebuffer at the snapshot size, reads the RGBA pixels
   * into thumbBuf, and copies them into an ARGB_8888 Bitmap. Without a callback it returns before
   * any GL work. The timestamp divided by 1000 (for example 5000000 becomes 5000) is used for
   * logging and the JPEG file name.
   */
  private void Screenshot(long timestamp) {
    long currentTimestamp = timestamp / 1000;
    Log.d(TAG, String.format("THUMB t:%d,target:%d", currentTimestamp, targetThumbTimestamp));
    if (thumbnailGetInf == null) {
      return;
    }
    Log.d(TAG, String.format("THUMB src_t:%d, dest_t:%d", timestamp, targetThumbTimestamp));
    if (screenShotFbo[0] == 0) {
      createScreenShotFbo();
    }

    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, screenShotFbo[0]);
    GlUtil.checkGlError2("glBindFramebuffer");
    GLES20.glUseProgram(screenShotProgram);

    for (GlUtil.Uniform uniform : screenShotUniforms) {
      if (uniform.name.equals("tex_sampler_0")) {
        uniform.setSamplerTexId(outTextureId, 0);
      }
    }

    for (GlUtil.Attribute attribute : screenShotAttributes) {
      attribute.bind();
    }

    for (GlUtil.Uniform uniform : screenShotUniforms) {
      uniform.bind();
    }

    GLES20.glViewport(0, 0, screenShotWidth, screenShotHeight);
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    GLES20.glEnable(GLES20.GL_BLEND);
    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    GlUtil.checkGlError2("glDrawArrays");

    if (thumbBuf == null) {
      Log.d(TAG, String.format("THUMB Screenshot checkpoint inputW:%d, inputH:%d, outputW;%d, outputH:%d, screenShotW:%d,screenShotH:%d", inputWidth, inputHeight, outputWidth, outputHeight, screenShotWidth, screenShotHeight));
      // Four bytes per RGBA pixel: a 1138x640 snapshot needs 2913280 bytes.
      thumbBuf = ByteBuffer.allocate(screenShotWidth * screenShotHeight * 4);
      thumbBuf.order(ByteOrder.LITTLE_ENDIAN);
    }

    GLES20.glReadPixels(0, 0, screenShotWidth, screenShotHeight,
      GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, thumbBuf);
    GlUtil.checkGlError2("glReadPixels");
    ((Buffer) thumbBuf).rewind();
    // ARGB_8888 stores 4 bytes per pixel, so the buffer copies into the Bitmap one to one.
    Bitmap bitmap = Bitmap.createBitmap(screenShotWidth, screenShotHeight, Bitmap.Config.ARGB_8888);
    bitmap.copyPixelsFromBuffer(thumbBuf);

    // The first composed frame is written to a JPEG file instead of being delivered as a thumbnail.
    if (composing && isFirstComposeFrame) {
      try {
        // Writes into the app's external "video" directory, for example frame_5000.jpg, and
        // replaces any existing file of that name.
        File saveFile = new File(context.getExternalFilesDir("video") + String.format("/frame_%d.jpg", currentTimestamp));
        if (saveFile.exists()) {
          saveFile.delete();
        }
        saveFile.createNewFile();
        FileOutputStream out = new FileOutputStream(saveFile);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.flush();
        out.close();
      } catch (IOException e) {
        Log.e(TAG, String.format("BOB-DEBUG save file failed.reason:%s", e.getMessage()));
        e.printStackTrace();
      }
      // This Bitmap is never handed out, so it is recycled here.
      bitmap.recycle();
      isFirstComposeFrame = false;
    } else {
      // The callback receives the Bitmap and becomes responsible for it.
      thumbnailGetInf.onThumbnailGet(bitmap, targetThumbTimestamp);
    }
    Log.d(TAG, String.format("THUMB get t:%d",  targetThumbTimestamp));
    ((Buffer) thumbBuf).clear();
    // Binding the default framebuffer again lets the display step of draw target the window.
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
  }

  /**
   * Computes the texture coordinates and the output size. With a non-empty crop of left 0.25,
   * right 0.75, top 0.1 and bottom 0.9 on a 1920x1080 input, the output is 960x864. When force is
   * set or the crop is empty, the default coordinates are used. A null crop keeps the input size.
   * The effect chain is resized in every case.
   */
  private float[] doCrop(boolean force) {
    float[] texCoords = RenderUtil.TEXCOORD;
    if (rectCrop != null) {
      if (!force && !rectCrop.isEmpty()) {
        texCoords = new float[]{
          rectCrop.left, rectCrop.bottom,
          rectCrop.right, rectCrop.bottom,
          rectCrop.left,  rectCrop.top,
          rectCrop.right, rectCrop.top
        };
      }
      outputWidth = Math.round(inputWidth * (texCoords[2] - texCoords[0]));
      outputWidth = outputWidth - (outputWidth % 2);
      outputHeight = Math.round(inputHeight * (texCoords[1] - texCoords[5]));
      outputHeight = outputHeight - (outputHeight % 2);
      // During initialize createFBO runs anyway, so a rebuild is only requested once setup is
      // complete.
      if (initialize) {
        rebuildFbo.set(true);
      }
    } else {
      outputWidth = inputWidth;
      outputHeight = inputHeight;
      Log.d(TAG, String.format("BOB-DEBUG doCrop w:%d,h:%d, w1:%d,h1:%d", inputWidth, inputHeight, outputWidth, outputHeight));
    }
    if (effectChain != null) {
      effectChain.setWidthAndHeight(outputWidth, outputHeight);
    }

    return texCoords;
  }

  /**
   * EglCore shares the context that is current on the calling thread, so the framebuffer and
   * effect textures can be sampled while drawing into outSurface.
   */
  private void initOutEGL() {
    eglCore = new EglCore(EGL14.eglGetCurrentContext(), 1);
    if (eglCore != null) {
      outputWindowSurface = new WindowSurface(eglCore, outSurface, true);
      if (outputWindowSurface != null) {
        this.initOutShader();
      }
    }
  }

  /**
   * The window surface is released before the EGL core that created it, and eglCore is reset to
   * null so a later setOutputSurfaceSize builds new objects.
   */
  private void releaseOutSurface() {
    if (eglCore != null) {
      if (outputWindowSurface != null) {
        outputWindowSurface.release();
      }
      eglCore.release();
      eglCore = null;
    }
  }
}
