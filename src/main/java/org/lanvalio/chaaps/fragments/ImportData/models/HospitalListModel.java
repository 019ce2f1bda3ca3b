/*
 * Stores the hospital list response in one lazily created shared instance that setList replaces
 * and onClearData drops. The constructor registers each object with BaseActivity so clearing
 * reaches it. isValidData treats the data as usable only when the stored instance has at least one
 * hospital.
 */
package org.lanvalio.chaaps.fragments.ImportData.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

public class HospitalListModel implements ClearAllModelsListener {

    private static HospitalListModel _instance;

    public HospitalListModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static HospitalListModel getInstance() {
        if (_instance == null) {
            _instance = new HospitalListModel();
        }

        return _instance;
    }

    public void setList(HospitalListModel hospitals) {
        _instance = hospitals;
    }

    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }

    /**
     * Looks only at the list, not at the response code, so a response with a failing code but
     * hospitals present still counts as valid.
     */
    public boolean isValidData() {
        return (getInstance().response.hospitalList != null && !getInstance().response.hospitalList.isEmpty());
    }

    public Response response = new Response();

    public class Response {

        public String code;
        @SerializedName("msg")
        public String message;

        @SerializedName("data")
        public ArrayList<Hospital> hospitalList = new ArrayList<>();

    }

    /**
     * The flat JSON record for one hospital. Every field, including active, is kept as a string.
     */
    public static class Hospital implements Serializable {
        private static final long serialVersionUID = 1L;

        public String state;
        public String address;
        public String connector;
        public String organization;
        public String modified;
        public String external_id;
        public String phone;
        public String city;
        public String connected_since;
        public String created;
        public String user_id;
        public String active;
        public String zip;
        public String name;
        public String id;
        public String last_sync;
    }

    /**
     * These inner types are not Serializable, unlike the static ones of the same name in
     * DevicesListModel.
     */
    public class SyncStatus {
        public String lastNotificationDate;
        public String newestDate;
        public String status;
        public String synchedAt;
    }

    public class HistorySync {
        public String oldestDate;
        public String status;
    }
}
