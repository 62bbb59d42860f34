/*
 * Contract for fetching VPN information, with the result delivered through a request callback.
 */
package com.common.unit;

import com.common.unit.net.DefaultRequestCallback;

public interface VPNAgencyInf {
    public void getVpnInfo(DefaultRequestCallback callback);
}
