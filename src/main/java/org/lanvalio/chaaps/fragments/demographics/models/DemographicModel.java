/*
 * Keeps one app-wide copy of the patient demographics reply. Callers reach it through getInstance,
 * and setList swaps the whole copy once a reply has been parsed. The nested classes mirror the
 * reply's JSON shape, and @SerializedName maps snake_case or capitalised keys onto Java fields.
 * Readers such as isDataValid and getPatientName always go through getInstance rather than this,
 * so they report the current shared copy even when called on an older instance. Clearing app data
 * drops the shared copy, and the next getInstance builds an empty one.
 */
package org.lanvalio.chaaps.fragments.demographics.models;

import com.androidquery.util.Constants;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.ListUtil;

public class DemographicModel implements ClearAllModelsListener, Serializable {
    /**
     * Shared copy; null until the first getInstance, and null again after onClearData.
     */
    private static DemographicModel _instance;
    /**
     * Only setList sets this to true, and a freshly built empty instance leaves it false, so
     * callers can tell parsed data from the placeholder.
     */
    public boolean isServiceDataLoaded;
    /**
     * Created up front so response is never null, but its data stays null until a parsed reply
     * replaces this instance.
     */
    public Response response = new Response();

    /**
     * Each new instance registers itself, including every rebuild after a clear, so that
     * onClearData can later drop it.
     */
    private DemographicModel() {
        BaseActivity.addClearDataListener(this);
    }

    /**
     * Lazily builds the shared instance on first use, or again after a clear has dropped it.
     */
    public static DemographicModel getInstance() {
        if (_instance == null) {
            _instance = new DemographicModel();
        }
        return _instance;
    }

    /**
     * Although this is an instance method, it replaces the static shared copy with the given
     * object and marks that object, not this one, as loaded; object must not be null.
     */
    public void setList(DemographicModel object) {
        _instance = object;
        object.isServiceDataLoaded = true;
    }

    /**
     * Only the static reference is dropped; callers still holding the old instance keep its data
     * and its loaded flag.
     */
    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }

    /**
     * True only when response.data, demographics and patient are all present; a null at any step
     * gives false instead of a NullPointerException.
     */
    public boolean isDataValid() {
        return getInstance().response.data != null && getInstance().response.data.demographics != null && getInstance().response.data.demographics.patient != null;
    }

    /**
     * Same null-safe chain, ending at amendmentRequest instead of patient, so this can be true
     * while isDataValid is false.
     */
    public boolean isValidAmendmentRequest() {
        return getInstance().response.data != null && getInstance().response.data.demographics != null && getInstance().response.data.demographics.amendmentRequest != null;
    }

    /**
     * Falls back to the user name stored in preferences when the patient record is missing, for
     * example before the first reply has been installed.
     */
    public String getPatientName() {
        if (isDataValid())
            return getInstance().response.data.demographics.patient.fullName;
        else
            return DocToMeApplication.prefs.getUserName();
    }

    /**
     * Top level of the reply; the JSON key msg maps to message.
     */
    public class Response implements Serializable {
        public Data data;
        @SerializedName("msg")
        public String message;
        public String code;
    }

    public class Data implements Serializable {
        public Demographics demographics;
    }

    public class Demographics implements Serializable {
        public Patient patient;
        public Address address;
        public Constants constants;
        @SerializedName("amendment_request")
        public AmendmentRequestModel amendmentRequest;
        @SerializedName("CareProvider")
        public CareProvider careProvider;
    }

    public class Patient implements Serializable {
        public String pid;
        public String user_id;
        @SerializedName("full_ssn")
        public String fullSsn;
        public String uuid;
        public String title;
        @SerializedName("lname")
        public String lName;
        @SerializedName("fname")
        public String fname;
        @SerializedName("mname")
        public String mName;
        public String street;
        public String email;
        @SerializedName("full_name")
        public String fullName;
        @SerializedName("phone_home")
        public String phoneHome;
        @SerializedName("phone_cell")
        public String phoneCell;
        public String phone_contact;
        public String phone_contact_ext;
        @SerializedName("phone_biz")
        public String phoneWork;
        @SerializedName("phone_biz_ext")
        public String phoneWorkExt;
        @SerializedName("DOB")
        public String dob;
        @SerializedName("Age")
        public String age;
        public String state;
        public String postal_code;
        public String sex;
        public String language;
        @SerializedName("gender_identity")
        public String genderIdentity;
        @SerializedName("gender_identity_title")
        public String genderIdentityTitle;
        @SerializedName("gender_identity_displayfield")
        public String genderIdentityOtherField;
        @SerializedName("sex_assigned_at_birth")
        public String sexAssignedAtBirth;
        @SerializedName("sexual_orientation")
        public String sexualOrientation;
        @SerializedName("sexual_orientation_title")
        public String sexualOrientationTitle;
        @SerializedName("sexual_orientation_displayfield")
        public String sexualOrientationOtherField;
        @SerializedName("marital_status")
        public String maritalStatus;
        @SerializedName("marital_status_title")
        public String maritalStatusTitle;
        public ArrayList<DemographicMetaItemModel> ethnicties;
        public ArrayList<DemographicMetaItemModel> races;
        @SerializedName("language_title")
        public String languageTitle;
        @SerializedName("race_title")
        public String raceTitle;
        @SerializedName("ethnicity_title")
        public String ethnicityTitle;
        public String date;
        @SerializedName("country_code")
        public String countryCode;
        public String street2;
        public String city;
        @SerializedName("mothersname")
        public String mothersName;
        @SerializedName("mother_lname")
        public String motherLname;
        public String notes;
        public String status;
        public String type;
        public String suffix;
        public String file;
        @SerializedName("default_location")
        public String defaultLocation;
        @SerializedName("ss")
        public String ssn;
        @SerializedName("residential_status")
        public String residentialStatus;
        public String veteran;
        public String fax;
        public String id;
        public String mrn;

        /**
         * Never returns null. When ListUtil.isValidList rejects races, a new empty list comes
         * back, so adding to that result leaves the model unchanged; adding to a valid result
         * changes the model's own list.
         */
        public ArrayList<DemographicMetaItemModel> getRaceList() {
            if (ListUtil.isValidList(races))
                return races;
            else
                return new ArrayList<>();
        }

        /**
         * Same fallback as getRaceList, applied to ethnicties.
         */
        public ArrayList<DemographicMetaItemModel> getEthnicties() {
            if (ListUtil.isValidList(ethnicties))
                return ethnicties;
            else
                return new ArrayList<>();
        }
    }

    private class Address implements Serializable {

    }

    public class CareProvider implements Serializable {
        public String rendering_care;
        public String rendering_care_name;
        public String referring_care;
        public String referring_care_name;
        public String primary_care;
        public String primary_care_name;
    }

    public class Contacts {
        public String home;
    }
}
