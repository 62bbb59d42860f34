// Stand-in for org.chromium.base.natives.GEN_JNI, the generated JNI entry points of the native
// ad-filter library (libminiabp, not served and not loadable here). The methods stay native: they
// work once the library is loaded and throw UnsatisfiedLinkError without it, as the real ones do.
package org.chromium.base.natives;

public final class GEN_JNI {
    public static boolean TESTING_ENABLED;
    public static boolean REQUIRE_MOCK;

    private GEN_JNI() {
    }

    public static native long com_qihoo_miniabp_MiniAbpService_init(Object caller);

    public static native boolean com_qihoo_miniabp_MiniAbpService_putAdFilterRules(long nativeMiniAbpService, Object caller, String name, String rules);

    public static native boolean com_qihoo_miniabp_MiniAbpService_removeAdFilterRules(long nativeMiniAbpService, Object caller, String name);

    public static native boolean com_qihoo_miniabp_MiniAbpService_blockAdFilterUrl(long nativeMiniAbpService, Object caller, String url, String documentUrl, int resourceType, int frameType, boolean thirdParty);

    public static native String com_qihoo_miniabp_MiniAbpService_updateAdFilterSelectorForHost(long nativeMiniAbpService, Object caller, String host, int type);

    public static native void com_qihoo_miniabp_MiniAbpService_setAdFilterTraceEnabled(long nativeMiniAbpService, Object caller, boolean enabled);
}
