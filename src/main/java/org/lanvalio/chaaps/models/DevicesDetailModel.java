/*
 * Holds paged device readings as a shared, lazily created object. getInstance returns it, setList
 * replaces it with a parsed model, and onClearData clears it so the next getInstance starts empty.
 * The JSON nests twice: the reading list sits under a "data" key inside the response's own "data"
 * object, next to page and record counts kept as strings.
 */
package org.lanvalio.chaaps.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

public class DevicesDetailModel implements ClearAllModelsListener {

    private static DevicesDetailModel _instance = null;


    /**
     * Device detail response
     */
    public Response response = new Response();

    /**
     * Instantiates a new devices detail model.
     */
    public DevicesDetailModel() {
        // Every construction registers with BaseActivity, so a model passed to setList can also be
        // cleared.
        BaseActivity.addClearDataListener(this);
    }


    public static DevicesDetailModel getInstance() {
        if (_instance == null)
            _instance = new DevicesDetailModel();
        return _instance;
    }

    public void setList(DevicesDetailModel data) {
        _instance = data;
    }

    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }

    /*
     * Response sub class to inflate the data
     * */

    public class Response {

        public String code;

        @SerializedName("msg")
        public String message;

        /**
         * The Data
         */

        public Data data = new Data();
    }

    /**
     * The Class Data.
     */
    public class Data {

        /**
         * The device readings.
         */
        @SerializedName("data")
        public ArrayList<DeviceData> deviceData = new ArrayList<>();

        public String total_pages;
        public String total_rec;
        public String pgid;

    }

    /**
     * Static nested and Serializable, so readings can be passed around without an enclosing model;
     * each one keeps its endpoint, value and capture time as strings.
     */
    public static class DeviceData implements Serializable {

        /**
         * The Constant serialVersionUID.
         */
        private static final long serialVersionUID = 1L;

        public String endpoint;
        public String value;
        public String time_captured;

    }

}
