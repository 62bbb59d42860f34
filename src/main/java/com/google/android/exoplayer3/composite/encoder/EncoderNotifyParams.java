/*
 * Immutable holder pairing a compose-mode flag with a draw-fence object; both are fixed at
 * construction and exposed through getters.
 */
package com.google.android.exoplayer3.composite.encoder;

public class EncoderNotifyParams {
    private boolean composeMode;
    private Object drawFence;
    public EncoderNotifyParams(boolean composeMode, Object drawFence) {
        this.composeMode = composeMode;
        this.drawFence = drawFence;
    }

    public boolean isComposeMode() {
        return composeMode;
    }

    public Object getDrawFence() {
        return drawFence;
    }

}
