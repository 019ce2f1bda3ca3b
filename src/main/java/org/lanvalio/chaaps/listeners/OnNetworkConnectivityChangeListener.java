package org.lanvalio.chaaps.listeners;

/**
 * Told when the network connectivity changes.
 */
public interface OnNetworkConnectivityChangeListener {
    void onNetworkStateChanged(boolean isConnected);
}
