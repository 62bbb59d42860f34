package com.syrenor.videoplayer.exo;

/**
 * What a video cut is exported as.
 */
public enum ComposeEnum {
    /**
     * The cut exporter decides the output by this value.
     */
    VIDEO,
    GIF
}
