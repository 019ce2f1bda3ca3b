// Stand-in for the iHealth device SDK (not served by any registry): PO3 oximeter control; no device link, so commands send nothing.
package com.ihealth.communication.control;

import com.ihealth.communication.manager.iHealthDevicesManager;

public class Po3Control {
    private final String mac;

    public Po3Control(String mac) {
        this.mac = mac;
    }

    public void startMeasure() {
    }

    public void disconnect() {
        iHealthDevicesManager.getInstance().disconnect(mac);
    }
}
