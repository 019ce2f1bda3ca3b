package com.tellalix.chipdnamobile;

/**
 * Connection events of a port. Ports report either a connection result and a disconnect, or a
 * connection change and a lost connection; the latter map onto the former by default.
 */
interface CommsListener {
    void onConnectionResult(boolean connected);

    void onDisconnected();

    default void onConnectionChanged(boolean connected) {
        onConnectionResult(connected);
    }

    default void onConnectionLost() {
        onDisconnected();
    }
}
