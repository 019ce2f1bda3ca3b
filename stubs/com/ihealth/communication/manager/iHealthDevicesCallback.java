// Stand-in for the iHealth device SDK (not served by any registry): the client callback; each event is a no-op unless overridden.
package com.ihealth.communication.manager;

import java.util.Map;

public abstract class iHealthDevicesCallback {

    public void onScanDevice(String mac, String deviceType, int rssi, Map manufactorData) {
    }

    public void onScanError(String error, long reconnectTime) {
    }

    public void onScanFinish() {
    }

    public void onDeviceConnectionStateChange(String mac, String deviceType, int status, int errorID) {
    }

    public void onDeviceConnectionStateChange(String mac, String deviceType, int status, int errorID, Map manufactorData) {
        onDeviceConnectionStateChange(mac, deviceType, status, errorID);
    }

    public void onUserStatus(String username, int userStatus) {
    }

    public void onDeviceNotify(String mac, String deviceType, String action, String message) {
    }
}
