/*
 * Callback for decoded PCM audio, offered as a byte array slice or a ByteBuffer; both defaults
 * return false, so implementers override only the form they handle.
 */
package com.google.android.exoplayer3.composite.encoder;

import java.nio.ByteBuffer;

/**
 * audioOutput have 2 way
 */
public interface ComposeAudioProcessListerer {
/**
 * audioTrack's pcmData notify through listener
 */
  default boolean onAudioOutputBuffer(byte[] buffer, int index, int length, long pst, int encoding,
      int sampleRate, int channelCount) {
    return false;
  }

  default boolean onAudioOutputBuffer(ByteBuffer data, long pts, int encoding, int sampleRate,
      int channelCount) {
    return false;
  }
}
