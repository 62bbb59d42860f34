/*
 * Contract for a component that starts and stops composition from given positions and accepts a
 * WorkMode, a render executor, and a thumbnail receiver with a target timestamp. It also exposes a
 * draw-fence object plus video width and height.
 */
package com.google.android.exoplayer3.composite.encoder;

import com.google.android.exoplayer3.composite.WorkMode;
import com.google.android.exoplayer3.composite.render.executor.ThumbnailGetInf;
import com.google.android.exoplayer3.composite.render.executor.VideoRenderExecutor;

public interface ComposeVideoProcessor {

  void startCompose(long positionImmediate, long startPositionMs);

  Object getDrawFence();

  void setThumbTargetTimeStamp(int startUsLimited);

  void stopCompose();

  void setVideoRenderExecutor(VideoRenderExecutor videoRenderExecutor);

  void setThumbnailGetInf(final ThumbnailGetInf thumbnailGetInf);

  void setMode(WorkMode mode);

  int getVideoWidth();

  int getVideoHeight();
}
