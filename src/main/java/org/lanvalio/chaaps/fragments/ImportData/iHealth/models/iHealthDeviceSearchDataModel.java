/*
 * Collects found devices in one shared list, newest first, for screens to read by position. The
 * instance is created eagerly, but onClear empties the list and drops the instance, after which
 * getInstance builds a new empty one. When nothing valid is held, reads return a fresh empty list
 * instead of the stored one.
 */
package org.lanvalio.chaaps.fragments.ImportData.iHealth.models;

import java.util.ArrayList;

import org.lanvalio.chaaps.util.ListUtil;

public class iHealthDeviceSearchDataModel {

    private static iHealthDeviceSearchDataModel ourInstance = new iHealthDeviceSearchDataModel();
    ArrayList<DeviceCharacteristicModel> devices;

    private iHealthDeviceSearchDataModel() {
        devices = new ArrayList<>();
    }

    public static iHealthDeviceSearchDataModel getInstance() {
        if(ourInstance == null)
            ourInstance = new iHealthDeviceSearchDataModel();
        return ourInstance;
    }

    public void addDevice(DeviceCharacteristicModel device) {
        if(device == null) return;
        if(devices == null) devices = new ArrayList<>();
        // Inserting at index 0 puts the latest device first; nothing filters duplicates, so a
        // device added twice appears twice.
        devices.add(0, device);
    }

    public ArrayList<DeviceCharacteristicModel> getDevices() {
        return isValidDevices() ? devices : new ArrayList<>();
    }

    public void onClear(){
        if(devices != null) devices.clear();
        ourInstance = null;
    }

    public DeviceCharacteristicModel getDevice(int position) {
        // A position at or past the end returns null instead of throwing.
        if(position < getDevices().size())
            return getDevices().get(position);
        return null;
    }

    public void clearDevices(){
        if(isValidDevices()) getInstance().devices.clear();
    }

    public boolean isValidDevices(){
        return ListUtil.isValidList(getInstance().devices);
    }
}
