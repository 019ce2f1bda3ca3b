/*
 * Callbacks for whether opening connected and for a lost connection.
 */
package com.tellalix.chipdnamobile;

interface PortCommsListener {
    void onOpenComplete(boolean connected);

    void onConnectionLost();
}
