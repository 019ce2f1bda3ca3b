/*
 * Keeps the currently selected device in a shared instance. setSelectDevice replaces it and
 * isValidDevice reports whether the shared instance holds one. onClear drops both the device and
 * the instance, so the next getInstance returns a fresh holder with no device set.
 */
package org.lanvalio.chaaps.fragments.ImportData.iHealth.models;

public class iHealthSelectDeviceModel {

    private static iHealthSelectDeviceModel ourInstance = new iHealthSelectDeviceModel();
    DeviceCharacteristicModel selectDevice;

    public void setSelectDevice(DeviceCharacteristicModel selectDevice) {
        this.selectDevice = selectDevice;
    }

    public static iHealthSelectDeviceModel getInstance() {
        if(ourInstance == null)
            ourInstance = new iHealthSelectDeviceModel();
        return ourInstance;
    }

    private iHealthSelectDeviceModel() {
    }

    public void onClear(){
        if(selectDevice != null) selectDevice = null;
        ourInstance = null;
    }

    public boolean isValidDevice(){
        // Reads through getInstance, so after onClear this builds a new holder and reports false.
        return getInstance().selectDevice != null;
    }
}
