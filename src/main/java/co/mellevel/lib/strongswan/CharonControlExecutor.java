/*
 * Runs Charon control tasks one at a time, in the order they are submitted, on a single background
 * thread shared through a lazily created singleton.
 */
package co.mellevel.lib.strongswan;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class CharonControlExecutor {

    private static volatile CharonControlExecutor sInstance;
    private final ExecutorService executorService;

    private CharonControlExecutor() {
        executorService = Executors.newSingleThreadExecutor();
    }

    static CharonControlExecutor getInstance() {
        // Double-checked locking on a volatile field creates only one executor, even under
        // concurrent first calls.
        if (sInstance == null) {
            synchronized (CharonControlExecutor.class) {
                if (sInstance == null) {
                    sInstance = new CharonControlExecutor();
                }
            }
        }
        return sInstance;
    }

    void submit(Runnable runnable) {
        executorService.submit(runnable);
    }
}
