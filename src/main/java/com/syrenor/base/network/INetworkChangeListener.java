/*
 * Callback that receives the network type code after each connectivity change.
 */
package com.syrenor.base.network;

public interface INetworkChangeListener {
    public void onNetworkChanged(final int preNetWorkType);
}
