package com.google.android.exoplayer3.composite;

/**
 * Selects what the pipeline produces from the same decoded input.
 */
public enum WorkMode {
  // decode video
  DEFAULT,
  // composite video and audio
  COMPOSE,
  // get thumb image
  THUMB
}
