// Stand-in for the iHealth device SDK (not served by any registry): BG5 glucose meter control; no device link, so commands send nothing.
package com.ihealth.communication.control;

import com.ihealth.communication.manager.iHealthDevicesManager;

public class Bg5Control {
    private final String mac;

    public Bg5Control(String mac) {
        this.mac = mac;
    }

    public void setBottleMessageWithInfo(int stripType, int measureType, String qrCode, int stripNum, String overDate) {
    }

    public void setUnit(int unit) {
    }

    public void setTime() {
    }

    public void startMeasure(int measureType) {
    }

    public void holdLink() {
    }

    public void disconnect() {
        iHealthDevicesManager.getInstance().disconnect(mac);
    }
}
