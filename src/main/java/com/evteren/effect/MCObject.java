/*
 * Holds a native handle for subclasses and releases it through their destroy when finalized.
 */
package com.evteren.effect;

abstract class MCObject {
    long nativeContext;

    public abstract void destroy();

    MCObject() {
    }

    @Override
    protected void finalize() throws Throwable {
        destroy();
    }
}
