/*
 * Keeps the connected-devices response in one lazily created shared instance that setList
 * replaces. onClearData drops the instance, so the next getInstance starts from an empty Response.
 * isValidData is true only when the stored instance has a non-empty devices list. Each device
 * carries its own sync and history status objects, and all date values stay as unparsed strings.
 */
package org.lanvalio.chaaps.fragments.ImportData.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

public class DevicesListModel implements ClearAllModelsListener {

    private static DevicesListModel _instance;

    /**
     * Registration happens for every constructed object, not only the one getInstance makes, so
     * each of them receives onClearData.
     */
    public DevicesListModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static DevicesListModel getInstance() {
        if (_instance == null) {
            _instance = new DevicesListModel();
        }

        return _instance;
    }

    public void setList(DevicesListModel devicesList) {
        _instance = devicesList;
    }


    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }

    /**
     * Checks the stored instance, not this object, and can create an empty one if none is stored.
     */
    public boolean isValidData() {
        return (getInstance().response.data != null && getInstance().response.data.devices != null && !getInstance().response.data.devices.isEmpty());
    }

    public Response response = new Response();

    public class Response {
        public String code;

        @SerializedName("msg")
        public String message;

        public Data data;

    }


    public class Data {
        public ArrayList<Device> devices;

        /**
         * Mapped from the JSON key last_sync_at.
         */
        @SerializedName("last_sync_at")
        public String lastSyncAt;
    }

    public static class SyncStatus implements Serializable {
        private static final long serialVersionUID = 1L;
        public String lastNotificationDate;
        public String newestDate;
        public String status;
        public String synchedAt;
    }

    public static class HistorySync implements Serializable {
        private static final long serialVersionUID = 1L;
        public String oldestDate;
        public String status;
    }


    /**
     * One connected source. The nested devices and supportedDataTypes are plain string lists, and
     * syncStatus and historySync may be null when the response leaves them out.
     */
    public static class Device implements Serializable {
        private static final long serialVersionUID = 1L;

        public ArrayList<String> devices;
        public ArrayList<String> supportedDataTypes;
        public String source;
        public String timeZone;
        public String last_captured;
        public String id;
        public String connectedSince;
        public SyncStatus syncStatus;
        public HistorySync historySync;
        public String externalId;
        public String source_icon;
    }
}
