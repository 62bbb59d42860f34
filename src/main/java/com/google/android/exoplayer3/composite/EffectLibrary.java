/*
 * Registers a module name when the class loads and reports availability through a LibraryLoader
 * created for the name effect.
 */
package com.google.android.exoplayer3.composite;

import com.google.android.exoplayer3.ExoPlayerLibraryInfo;
import com.google.android.exoplayer3.util.LibraryLoader;

public class EffectLibrary {

  static {
    ExoPlayerLibraryInfo.registerModule("com.evteren.effect");
  }

  private static final LibraryLoader LOADER = new LibraryLoader("effect");

  public static boolean isAvailable() {
    return LOADER.isAvailable();
  }

}
