package us.zaltemex.common.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread: at once when already there, else posted to the main handler.
 */
public class UIController {
    private static final UIController INSTANCE = new UIController();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public static UIController getInstance() {
        return INSTANCE;
    }

    public Handler getUIHandler() {
        return uiHandler;
    }

    public void runOnUI(Runnable runnable) {
        // On the main thread the runnable finishes before this returns. From any other thread it
        // runs later, so callers must not rely on its effects right away.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            uiHandler.post(runnable);
        }
    }
}
