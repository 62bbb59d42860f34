package com.google.android.exoplayer3.audio;

import com.google.android.exoplayer3.util.Util;

/**
 * Utilities for handling WAVE files.
 */
public final class WavUtil {

  /**
   * {@link android.media.AudioFormat} encoding value for the given WAVE format type value.
   *
   * @param formatType A format type value in a WAVE file's format chunk.
   * @param bitsPerSample The number of bits per sample.
   * @return The corresponding encoding value, or 0 if the format type does not map to a format
   *     that can be represented by an encoding value.
   */
  public static int getEncodingForType(int formatType, int bitsPerSample) {
    switch (formatType) {
      case 3: // WAVE_FORMAT_IEEE_FLOAT.
        // Float samples are accepted only at 32 bits; any other width yields 0, meaning no
        // encoding.
        return bitsPerSample == 32 ? 4 : 0;
      case 1: // WAVE_FORMAT_PCM.
      case 65534: // WAVE_FORMAT_EXTENSIBLE.
        // Extensible headers are treated like plain PCM, so only the bit depth decides the
        // encoding.
        return Util.getPcmEncoding(bitsPerSample);
      case 6: // WAVE_FORMAT_ALAW.
        return 536870912;
      case 7: // WAVE_FORMAT_MULAW.
        return 268435456;
      default:
        return 0;
    }
  }

}
