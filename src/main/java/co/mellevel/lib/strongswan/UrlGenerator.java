package co.mellevel.lib.strongswan;

import java.util.Collections;

/**
 * Addresses (IPv4 literals) of proxies that must reach the network outside the tunnel. This app
 * talks to no such proxy, so none is pending.
 */
public class UrlGenerator {

    public static Iterable<String> getPendingBypassVpnProxies() {
        // Always empty, so callers have nothing to route outside the tunnel.
        return Collections.emptyList();
    }
}
