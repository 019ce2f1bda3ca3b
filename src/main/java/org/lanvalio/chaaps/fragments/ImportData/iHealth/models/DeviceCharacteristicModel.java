/*
 * Holds a device's name, MAC and a selection flag, storing the MAC with every Constants.COLON
 * match removed so that lookups and equality compare one form. getObj builds an instance through
 * the setters, so its MAC is normalized the same way as a direct setDeviceMac call. Display text
 * joins the name with the last six MAC characters. Equality and hashing rest on the MAC alone, so
 * two entries with different names but the same address count as one device in sets and list
 * lookups.
 */
package org.lanvalio.chaaps.fragments.ImportData.iHealth.models;

import java.io.Serializable;

import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.TextUtils;

public class DeviceCharacteristicModel implements Serializable {

    String deviceName;
    String deviceMac;
    boolean isSelected;

    public static DeviceCharacteristicModel getObj(String deviceName, String deviceMac) {
        DeviceCharacteristicModel model = new DeviceCharacteristicModel();
        model.setDeviceMac(deviceMac);
        model.setDeviceName(deviceName);
        return model;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getDeviceMac() {
        return TextUtils.getValidText(deviceMac);
    }

    public String getMacLast6Char() {
        // Length is checked on the raw field while the substring is taken from getDeviceMac; a MAC
        // of six characters or fewer is returned whole. Example: stored "A4C1380F229B" yields
        // "0F229B".
        if(TextUtils.isValidValues(deviceMac) && deviceMac.length() > 6) {
            return getDeviceMac().substring(getDeviceMac().length() - 6);
        }
        return getDeviceMac();
    }

    public void setDeviceMac(String deviceMac) {
        // replaceAll treats Constants.COLON as a regular expression, and every match is removed
        // before the value is stored.
        if(TextUtils.isValidValues(deviceMac) && deviceMac.contains(Constants.COLON)) {
            deviceMac = deviceMac.replaceAll(Constants.COLON, "");
        }
        this.deviceMac = deviceMac;
    }

    public String getDeviceDisplayNameMac() {
        // Example: name "Scale" with stored MAC "A4C1380F229B" gives "Scale 0F229B".
        return getDeviceName() + " " + getMacLast6Char();
    }

    @Override
    public boolean equals(Object o) {// devices are equal when their MACs match
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DeviceCharacteristicModel that = (DeviceCharacteristicModel) o;
        return TextUtils.areTwoStringEqual(getDeviceMac(), that.getDeviceMac());
    }

    @Override
    public int hashCode() {// consistent with equals: based on the MAC only
        return getDeviceMac().hashCode();
    }
}
