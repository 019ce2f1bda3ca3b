/*
 * Lazily created singleton holding a profile reply: a Response with code, message and a Data
 * record of string fields. Gson's SerializedName maps each field to its JSON key where the key
 * differs from the field name. Constructing the singleton registers it with BaseActivity's
 * clear-data listeners. onClearData drops the static reference, so the next getInstance builds and
 * registers a fresh one. setList lets a parsed object take over as the shared instance, and
 * isDataValid checks that shared instance rather than the receiver.
 */
package org.lanvalio.chaaps.fragments.settings;

import com.google.gson.annotations.SerializedName;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

public class ProfileModel implements ClearAllModelsListener {

    /**
     * Shared instance; it is null until the first getInstance call, and again after onClearData or
     * setList(null).
     */
    private static ProfileModel _obj;
    public Response response;

    private ProfileModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    public static ProfileModel getInstance() {
        if (_obj == null) {
            _obj = new ProfileModel();
        }
        return _obj;
    }

    /**
     * Replaces the shared instance, so every later getInstance call returns obj until data is
     * cleared.
     */
    public void setList(ProfileModel obj) {
        _obj = obj;
    }

    public boolean isDataValid() {

        // Checks both levels because a reply may arrive without data. It reads getInstance, so
        // even when called on an older object it answers for the current shared one.
        return getInstance().response != null && getInstance().response.data != null;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }


    /**
     * These are inner, not static, classes. Fields without SerializedName, such as city or email,
     * use their own names as JSON keys.
     */
    public class Response {

        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        @SerializedName("data")
        public Data data;

    }

    public class Data {

        @SerializedName("fname")
        public String firstName;
        @SerializedName("qb_id")
        public String qbId;
        @SerializedName("mrn")
        public String mrn;
        @SerializedName("pid")
        public String pid;
        @SerializedName("suffix")
        public String suffix;
        public String city;
        @SerializedName("log_sec")
        public String logSec;
        @SerializedName("country_code")
        public String countryCode;
        public String name;
        public String email;
        public String sex;
        @SerializedName("lname")
        public String lastName;
        @SerializedName("ccm_status")
        public String ccmStatus;
        @SerializedName("pharmacy_id")
        public String pharmacyId;
        public String street;
        @SerializedName("phone_biz")
        public String phoneBiz;
        public String state;
        public String age;
        @SerializedName("default_location")
        public String defaultLocation;
        @SerializedName("phone_home")
        public String phoneHome;
        @SerializedName("phone_cell")
        public String phoneCell;
        @SerializedName("postal_code")
        public String postalCode;
        public String dob;
        public String encounter;
        public String title;
        @SerializedName("enable_inpatient")
        public String enableInPatient;
        @SerializedName("medication_encounter_id")
        public String medicationEncounterId;
        @SerializedName("days_left")
        public String days_left;
        @SerializedName("started_at")
        public String startedAt;

    }

}
