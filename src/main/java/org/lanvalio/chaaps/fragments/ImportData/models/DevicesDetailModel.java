/*
 * Holds the parsed device-readings response in one lazily created shared instance. A caller
 * replaces that instance with setList, and appendList adds later pages to it. Each constructed
 * object registers with BaseActivity for clearing, and onClearData drops the stored instance so
 * the next getInstance builds an empty one. isValidData reports whether the stored instance has at
 * least one reading.
 */
package org.lanvalio.chaaps.fragments.ImportData.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

public class DevicesDetailModel implements ClearAllModelsListener {
    private static DevicesDetailModel _instance;

    public DevicesDetailModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static DevicesDetailModel getInstance() {
        if (_instance == null) {
            _instance = new DevicesDetailModel();
        }

        return _instance;
    }

    public void setList(DevicesDetailModel deviceDetail) {
        _instance = deviceDetail;
    }

    /**
     * Adds each incoming reading that contains does not find in the stored list. DeviceData
     * defines no equals, so contains matches only the same object and equal values from another
     * page are still added. A null model, null data, or null or empty list returns without
     * touching the stored list.
     */
    public void appendList(DevicesDetailModel deviceDetail) {
        if (deviceDetail == null || deviceDetail.response.data == null || deviceDetail.response.data.deviceData == null || deviceDetail.response.data.deviceData.isEmpty()) {
            return;
        }
        for (DeviceData deviceData : deviceDetail.response.data.deviceData) {
            if (!_instance.response.data.deviceData.contains(deviceData)) {
                _instance.response.data.deviceData.add(deviceData);
            }
        }
    }

    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }

    /**
     * Reads the stored instance through getInstance rather than this object, so the call can
     * create an empty instance as a side effect.
     */
    public boolean isValidData() {
        return (getInstance().response.data != null && getInstance().response.data.deviceData != null && !getInstance().response.data.deviceData.isEmpty());
    }

    public Response response = new Response();

    public class Response {
        public String code;

        @SerializedName("msg")
        public String message;

        public Data data;

    }


    public class Data {
        public String pgid;
        public String total_pages;
        public String total_rec;

        /**
         * Gson fills this from the nested "data" key, which sits inside the outer "data" object.
         */
        @SerializedName("data")
        public ArrayList<DeviceData> deviceData;
    }


    public class DeviceData implements Serializable {
        private static final long serialVersionUID = 1L;
        public String name;
        public String endpoint;
        public String value;
        public String time_captured;

    }
}
