package com.download.ytb.details.floating;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Context wrapper that returns the audio service from the application context and leaves every
 * other service lookup to the wrapped context.
 */
public class AudioServiceLeakFix extends ContextWrapper {

    AudioServiceLeakFix(Context base) {
        super(base);
    }

    public static ContextWrapper preventLeakOf(Context context) {
        return new AudioServiceLeakFix(context);
    }

    // The audio service is taken from the application context so it does not hold on to the wrapped context
    @Override
    public Object getSystemService(String name) {
        if (Context.AUDIO_SERVICE.equals(name)) {
            return getApplicationContext().getSystemService(name);
        } else {
            return super.getSystemService(name);
        }
    }
}
