/*
 * Reports a compose run's completion path, errors, progress and finished cancellation.
 */
package com.google.android.exoplayer3.composite.encoder;

public interface ComposeCallback {
  public void onComposeCompleted(String path);
  public void onComposeError(ComposeException exc);
  public void onComposeProgress(int progress);
  public void onCancelCompleted();
}
