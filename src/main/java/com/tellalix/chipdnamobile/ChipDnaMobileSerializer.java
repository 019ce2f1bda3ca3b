/*
 * Builds the JSON text handed to listeners. A device status becomes an object with STATUS,
 * ERROR_CODE and the device details, and a list becomes an array of each item's String.valueOf
 * text.
 */
package com.tellalix.chipdnamobile;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns objects handed to listeners into JSON text.
 */
class ChipDnaMobileSerializer {

    static String serialize(DeviceStatus status) {
        JSONObject json = new JSONObject();
        try {
            json.put("STATUS", String.valueOf(status.getStatus()));
            // putOpt skips null values, so missing details are left out of the object rather than
            // written as null.
            json.putOpt("ERROR_CODE", status.getErrorCode() == null ? null : status.getErrorCode().getErrorString());
            json.putOpt("ERROR_MESSAGE", status.errorMessage);
            json.putOpt("DEVICE_NAME", status.deviceName);
            json.putOpt("MAKE", status.make);
            json.putOpt("MODEL", status.model);
            json.putOpt("SERIAL_NUMBER", status.serialNumber);
            json.putOpt("FIRMWARE_VERSION", status.firmwareVersion);
            json.putOpt("KERNEL_VERSION", status.kernelVersion);
            json.putOpt("PROTOCOL_VERSION", status.protocolVersion);
        } catch (JSONException e) {
            timber.log.Timber.w(e);
        }
        return json.toString();
    }

    /**
     * An array of each item's text.
     */
    static String serialize(List<?> items) {
        JSONArray json = new JSONArray();
        for (Object item : items) {
            // String.valueOf turns a null item into the text null instead of failing.
            json.put(String.valueOf(item));
        }
        return json.toString();
    }
}
