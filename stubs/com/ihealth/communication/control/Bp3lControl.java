// Stand-in for the iHealth device SDK (not served by any registry): BP3L blood-pressure monitor control; no device link, so commands send nothing.
package com.ihealth.communication.control;

import com.ihealth.communication.manager.iHealthDevicesManager;

public class Bp3lControl {
    private final String mac;

    public Bp3lControl(String mac) {
        this.mac = mac;
    }

    public void startMeasure() {
    }

    public void disconnect() {
        iHealthDevicesManager.getInstance().disconnect(mac);
    }
}
