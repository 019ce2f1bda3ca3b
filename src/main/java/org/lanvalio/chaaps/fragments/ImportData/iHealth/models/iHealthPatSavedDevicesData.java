/*
 * Describes one device saved for a patient, parsed with Gson from snake_case keys, with MAC and
 * name reached through getters that pass them through TextUtils.getValidText. The status flag is
 * transient, so both Gson and Java serialization skip it, and
 * PatientSavedDevicesModel.updateDeviceStatus sets it at runtime instead of the JSON.
 */
package org.lanvalio.chaaps.fragments.ImportData.iHealth.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.lanvalio.chaaps.util.TextUtils;

public class iHealthPatSavedDevicesData implements Serializable {
    public String id;
    public String active;

    //patient details
    public String pid;

    //device details
    @SerializedName("device_mac")
    private String deviceMac;
    @SerializedName("device_name")
    private String deviceName;

    //Other details
    @SerializedName("practice_id")
    public String practiceId;
    @SerializedName("created_by")
    public String createdBy;

    public String created;
    public String updated;
    @SerializedName("updated_by")
    public String updatedBy;

    public transient boolean status; //set when this saved device matches a scanned device

    public String getDeviceMac() {
        return TextUtils.getValidText(deviceMac);
    }

    public String getMacLast6Char() {
        // Example: "A4C1380F229B" yields "0F229B"; a MAC of six characters or fewer is returned
        // unchanged.
        if(TextUtils.isValidValues(deviceMac) && deviceMac.length() > 6) {
            return getDeviceMac().substring(getDeviceMac().length() - 6);
        }
        return getDeviceMac();
    }

    public String getDeviceName() {
        return TextUtils.getValidText(deviceName);
    }

    public String getDeviceDisplayNameMac() {
        return getDeviceName() + " " + getMacLast6Char();
    }
}
