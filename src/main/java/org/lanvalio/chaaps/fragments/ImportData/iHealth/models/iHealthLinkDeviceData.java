/*
 * Carries one device-to-patient link record parsed with Gson, mapping snake_case JSON keys to
 * camelCase fields. The device MAC and name stay private behind getters that route them through
 * TextUtils.getValidText. Display text pairs the name with the MAC's last six characters.
 * isValidPatient tells callers whether the nested patient object was present before they call
 * getPatient.
 */
package org.lanvalio.chaaps.fragments.ImportData.iHealth.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.lanvalio.chaaps.util.TextUtils;

public class iHealthLinkDeviceData implements Serializable {
    public String id;
    public String active;

    //patient details
    public String pid;
    /**
     * Null when the JSON carries no patient object, so check isValidPatient first.
     */
    private iHealthPatient patient;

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

    public String getDeviceMac() {
        return TextUtils.getValidText(deviceMac);
    }

    public String getMacLast6Char() {
        // The MAC is used as received, with no separator stripping. Example: "A4C1380F229B" gives
        // "0F229B"; MACs of six characters or fewer come back whole.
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

    public boolean isValidPatient() {
        return patient != null;
    }

    public iHealthPatient getPatient(){
        return patient;
    }
}
