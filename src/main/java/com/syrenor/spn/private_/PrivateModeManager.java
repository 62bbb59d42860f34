package com.syrenor.spn.private_;

/** Whether the browser is in private mode: its own tabs, and nothing of the browsing is kept. */
public class PrivateModeManager {

    public static final PrivateModeManager instanse = new PrivateModeManager();

    private boolean mPrivateMode;

    public static PrivateModeManager getInstanse() {
        return instanse;
    }

    public boolean isPrivateMode() {
        return mPrivateMode;
    }

    /** Switches between normal and private mode. */
    public void setPrivateMode() {
        // Each call flips the mode, so two calls return to where it started; there is no way to
        // set a given value.
        mPrivateMode = !mPrivateMode;
    }
}
