/*
 * Callbacks that VpnAgent sends through a connection's life. onPreConnected returns a delay in
 * milliseconds, and tryNextPort returns true to take over handling of an error.
 */
package co.mellevel.lib.strongswan;

import android.content.Intent;

public interface VpnListener {

    void onAuth(Intent intent);

    void onPrepared();

    long onPreConnected(VpnServer server);

    void onConnecting(VpnServer server);

    void onConnected(VpnServer server);

    void onReconnect();

    void onDisconnected(VpnServer server);

    void onError(int code, String msg, VpnServer server);

    boolean tryNextPort(int status, String reason);

    boolean tryNextServer(VpnServer server);
}
