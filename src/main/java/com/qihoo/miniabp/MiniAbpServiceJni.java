/*
 * Routes MiniAbpService.Natives calls either to the generated static GEN_JNI entry points or to a
 * test mock. get picks the implementation. When GEN_JNI.TESTING_ENABLED is set, a mock installed
 * through TEST_HOOKS wins, and if none is installed while REQUIRE_MOCK is on, get throws.
 * Otherwise get checks the native library status and returns a new forwarder. Each instance method
 * passes its arguments unchanged, including the native handle and the owning service, to the
 * matching GEN_JNI method.
 */
package com.qihoo.miniabp;

import org.chromium.base.JniStaticTestMocker;
import org.chromium.base.NativeLibraryLoadedStatus;
import org.chromium.base.natives.GEN_JNI;

final class MiniAbpServiceJni implements MiniAbpService.Natives {
    private static MiniAbpService.Natives testInstance;
    /**
     * The mock is stored statically, so it serves every later get call until replaced; installing
     * one is refused unless testing is enabled.
     */
    public static final JniStaticTestMocker<MiniAbpService.Natives> TEST_HOOKS = new JniStaticTestMocker<MiniAbpService.Natives>() {
        @Override
        public void setInstanceForTesting(MiniAbpService.Natives natives) {
            if (!GEN_JNI.TESTING_ENABLED) {
                throw new RuntimeException("Tried to set a JNI mock when mocks aren't enabled!");
            }
            MiniAbpServiceJni.testInstance = natives;
        }
    };

    @Override
    public long init(MiniAbpService miniAbpService) {
        return GEN_JNI.com_qihoo_miniabp_MiniAbpService_init(miniAbpService);
    }

    @Override
    public boolean putAdFilterRules(long j, MiniAbpService miniAbpService, String str, String str2) {
        return GEN_JNI.com_qihoo_miniabp_MiniAbpService_putAdFilterRules(j, miniAbpService, str, str2);
    }

    @Override
    public boolean removeAdFilterRules(long j, MiniAbpService miniAbpService, String str) {
        return GEN_JNI.com_qihoo_miniabp_MiniAbpService_removeAdFilterRules(j, miniAbpService, str);
    }

    @Override
    public boolean blockAdFilterUrl(long j, MiniAbpService miniAbpService, String str, String str2, int i, int i2, boolean z) {
        return GEN_JNI.com_qihoo_miniabp_MiniAbpService_blockAdFilterUrl(j, miniAbpService, str, str2, i, i2, z);
    }

    @Override
    public String updateAdFilterSelectorForHost(long j, MiniAbpService miniAbpService, String str, int i) {
        return GEN_JNI.com_qihoo_miniabp_MiniAbpService_updateAdFilterSelectorForHost(j, miniAbpService, str, i);
    }

    @Override
    public void setAdFilterTraceEnabled(long j, MiniAbpService miniAbpService, boolean z) {
        GEN_JNI.com_qihoo_miniabp_MiniAbpService_setAdFilterTraceEnabled(j, miniAbpService, z);
    }

    public static MiniAbpService.Natives get() {
        if (GEN_JNI.TESTING_ENABLED) {
            MiniAbpService.Natives natives = testInstance;
            if (natives != null) {
                return natives;
            }
            if (GEN_JNI.REQUIRE_MOCK) {
                throw new UnsupportedOperationException("No mock found for the native implementation for com.qihoo.miniabp.MiniAbpService.Natives. The current configuration requires all native implementations to have a mock instance.");
            }
        }
        // The status check runs on every real lookup; creating a new forwarder each time costs
        // little because it has no fields.
        NativeLibraryLoadedStatus.checkLoaded(false);
        return new MiniAbpServiceJni();
    }
}
