package com.common.unit;

/**
 * What the app hands to SlaveBridge: the agencies that library code calls back into.
 */
public interface BridgeManagerInf {
    /**
     * The implementation the app supplies for library callers.
     */
    VPNAgencyInf getVPNAgencyImp();
}
