// Stand-in for the iHealth device SDK (not served by any registry): HS4 scale control; no device link, so commands send nothing.
package com.ihealth.communication.control;

import com.ihealth.communication.manager.iHealthDevicesManager;

public class Hs4Control {
    private final String mac;

    public Hs4Control(String mac) {
        this.mac = mac;
    }

    public void measureOnline(int unit, int userId) {
    }

    public void disconnect() {
        iHealthDevicesManager.getInstance().disconnect(mac);
    }
}
