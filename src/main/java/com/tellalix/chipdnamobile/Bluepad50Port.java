package com.tellalix.chipdnamobile;

import java.util.ArrayList;

/**
 * The Bluetooth connection to a paired Bluepad50, found by its device name.
 */
class Bluepad50Port extends BluetoothPaymentDevice {

    Bluepad50Port(String deviceName, CommsListener listener) throws PaymentDeviceException {
        super(deviceName, listener);
    }

    void write(ArrayList<Integer> data) throws PortCommsIOException {
        byte[] bytes = new byte[data.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = data.get(i).byteValue();
        }
        write(bytes);
    }
}
