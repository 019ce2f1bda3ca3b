/*
 * An I/O failure on a Bluetooth port, with no members beyond PortCommsIOException.
 */
package com.tellalix.chipdnamobile;

class BluetoothIOException extends PortCommsIOException {
}
