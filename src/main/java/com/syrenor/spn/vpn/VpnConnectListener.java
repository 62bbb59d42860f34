package com.syrenor.spn.vpn;

import co.mellevel.lib.strongswan.VpnListener;

/**
 * What VpnManager hands its VPN callbacks on to: the same calls as VpnAgent's listeners.
 */
public interface VpnConnectListener extends VpnListener {
}
