// Stand-in for org.chromium.base.JniStaticTestMocker, the JNI glue of the native ad-filter library
// (libminiabp, not served and not loadable here): how tests put a mock in place of the natives.
package org.chromium.base;

public interface JniStaticTestMocker<T> {
    void setInstanceForTesting(T instance);
}
