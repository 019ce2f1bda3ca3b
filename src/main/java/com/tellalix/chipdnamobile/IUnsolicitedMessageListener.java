/*
 * Receives transport responses the device sends without a request; MiuraPinPad only logs them.
 */
package com.tellalix.chipdnamobile;

interface IUnsolicitedMessageListener {
    void onUnsolicitedMessage(TransportResponse response);
}
