/*
 * Notified per rendered frame with its presentation time, and whenever the EGL context changes.
 */
package com.google.android.exoplayer3.composite.encoder;

import android.opengl.EGLContext;

public interface ComposeVideoProcessorListener {
  void onProcessRenderFrame(long presentationTimeUs);
  void onContextChanged(final EGLContext eglContext);
}
