/*
 * Keeps a patient's saved device list, parsed from a response with code, msg and data keys, in one
 * shared instance that setList replaces wholesale and onClearData drops. Reads go through
 * getInstance, so getData, containsDevice and isValidData see the current shared response
 * whichever object they are called on. updateDeviceStatus flags saved entries whose MAC equals
 * that of a given DeviceCharacteristicModel.
 */
package org.lanvalio.chaaps.fragments.ImportData.iHealth.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.TextUtils;

public class PatientSavedDevicesModel implements ClearAllModelsListener, Serializable {
    public Response response = new Response();

    private static PatientSavedDevicesModel _instance;

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;

        @SerializedName("data")
        public ArrayList<iHealthPatSavedDevicesData> data = null;
    }

    /**
     * Registers with BaseActivity as a clear-data listener; Gson also uses this no-argument
     * constructor, so parsed instances register as well.
     */
    public PatientSavedDevicesModel() {BaseActivity.addClearDataListener(this);}

    public static PatientSavedDevicesModel getInstance() {
        if (_instance == null) _instance = new PatientSavedDevicesModel();
        return _instance;
    }

    public void setList(PatientSavedDevicesModel obj) {
        _instance = obj;
    }

    public ArrayList<iHealthPatSavedDevicesData> getData() {
        // With no valid list, a new empty list is returned and not stored, so adding to it changes
        // nothing in the model.
        return getInstance().isValidData() ? getInstance().response.data : new ArrayList<>();
    }

    public boolean containsDevice(String deviceMac) {
        // A MAC rejected by TextUtils.isValidValues, or the absence of a valid list, returns false
        // before any scan.
        if(!TextUtils.isValidValues(deviceMac) || !getInstance().isValidData()) return false;
        for (iHealthPatSavedDevicesData device : getData()) {
            if (TextUtils.areTwoStringEqual(device.getDeviceMac(), deviceMac)) {
                return true;
            }
        }
        return false;
    }

    public void updateDeviceStatus(DeviceCharacteristicModel model) {
        if(model == null) return;
        if(model != null && containsDevice(model.getDeviceMac())){
            for (iHealthPatSavedDevicesData device : getData()) {
                if (TextUtils.areTwoStringEqual(device.getDeviceMac(), model.getDeviceMac())) {
                    // Every matching entry is flagged, not just the first; this method only sets
                    // flags and never clears them.
                    device.status = true;
                }
            }
        }
    }

    public boolean isValidData(){
        return ListUtil.isValidList(getInstance().response.data);
    }


    @Override
    public boolean onClearData() {
        // With the reference gone, the next getInstance builds a fresh model with no data.
        _instance = null;
        return true;
    }
}
