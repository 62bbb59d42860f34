/*
 * A process-wide holder for one BridgeManagerInf, created lazily with double-checked locking.
 * getBridgeManagerImpl returns null until setBridgeManagerImpl is called, and each later call
 * replaces the stored implementation.
 */
package com.common.unit;

public class SlaveBridge {
    private BridgeManagerInf bridgeManagerImpl;

    private static SlaveBridge instance;

    public static SlaveBridge getInstance() {
        if (instance == null) {
            synchronized (SlaveBridge.class) {
                if (instance == null) {
                    instance = new SlaveBridge();
                }
            }
        }
        return instance;
    }

    public void setBridgeManagerImpl(BridgeManagerInf bridgeManagerImpl) {
        this.bridgeManagerImpl = bridgeManagerImpl;
    }

    public BridgeManagerInf getBridgeManagerImpl() {
        return bridgeManagerImpl;
    }
}
