/*
 * Holds a user profile response as a singleton: the private constructor registers it with
 * BaseActivity, getInstance creates it lazily, setList swaps in a parsed instance and onClearData
 * drops it. Callers should check isValidUser before reading response.data.user, because data and
 * user are set only from a response. User exposes its role flags only as booleans through
 * getBoolFromStr, and getName builds a display name.
 */
package org.lanvalio.chaaps.models;

import com.google.gson.annotations.SerializedName;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.TextUtils;

public class UserModel implements ClearAllModelsListener {

    private static UserModel _obj = null;
    public Response response;

    private UserModel() {
        response = new Response();

        BaseActivity.addClearDataListener(this);
    }

    public static UserModel getInstance() {
        if (_obj == null) {
            _obj = new UserModel();
        }
        return _obj;
    }

    public void setList(UserModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    /**
     * Tests the singleton, not the receiver; true only when both data and its User are non-null.
     */
    public boolean isValidUser() {
        return ((getInstance().response.data != null) && (getInstance().response.data.user != null
        ));
    }

    public class Response {

        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        @SerializedName("data")
        public Data data;
    }

    public class Data {

        /**
         * The same server key is also mapped on User, so the URL can arrive at either level.
         */
        @SerializedName("quickblox_conference_server_url")
        public String qbServerUrl;

        @SerializedName("User")
        public User user;

    }

    public class User {

        @SerializedName("full_name")
        public String fullName;

        @SerializedName("lname")
        public String lastName;

        @SerializedName("fname")
        public String firstName;

        @SerializedName("email")
        public String email;

        @SerializedName("dob")
        public String dob;

        @SerializedName("city")
        public String city;

        @SerializedName("uuid")
        public String uuid;

        @SerializedName("state")
        public String state;

        @SerializedName("phone")
        public String phone;

        @SerializedName("sex")
        public String sex;

        @SerializedName("zip")
        public String zip;

        @SerializedName("age")
        public String age;

        @SerializedName("street")
        public String street;

        @SerializedName("pid")
        public String pid;

        @SerializedName("patient_uuid")
        public String patientUuid;

        @SerializedName("ccm_status")
        public String ccmStatus;

        @SerializedName("provider_id")
        public String providerId;

        /**
         * pincode and pincode_set are separate keys, and both are kept as strings.
         */
        @SerializedName("pincode")
        public String pinCode;

        @SerializedName("pincode_set")
        public String pinCodeSet;

        @SerializedName("location_id")
        public String locationId;

        @SerializedName("organization")
        public String organization;

        @SerializedName("specialty")
        public String speciality;

        /**
         * A primitive, so it reads false when the key is absent.
         */
        @SerializedName("firstlogin")
        public boolean firstLogin;

        @SerializedName("encounter")
        public String encounter;

        @SerializedName("tos_accepted")
        public String tosAccepted;

        /**
         * The four role flags arrive as strings and stay private; read them through the isUser
         * methods, which convert them with TextUtils.getBoolFromStr.
         */
        @SerializedName("is_nurse")
        private String isNurse;

        @SerializedName("is_provider")
        private String isProvider;

        @SerializedName("is_caregiver")
        private String isCaregiver;

        @SerializedName("is_patient")
        private String isPatient;

        /**
         * The server's id key lands in userId, not in a field named id.
         */
        @SerializedName("id")
        public String userId;

        @SerializedName("phonecell")
        public String phoneCell;

        @SerializedName("qb_username")
        public String qbUserName;

        @SerializedName("practice_id")
        public String practiceId;

        /**
         * Kept as the raw string from the server; nothing here parses it.
         */
        @SerializedName("pwd_expiration_date")
        public String pwdExpirationDate;

        @SerializedName("token")
        public String token;

        @SerializedName("humanapi_token")
        public String humanApiToken;

        @SerializedName("quickblox_conference_server_url")
        public String qbServerUrl;

        @SerializedName("im_hash")
        public String imHash;

        public boolean isUserNurse() {
            return TextUtils.getBoolFromStr(isNurse);
        }

        public boolean isUserProvider() {
            return TextUtils.getBoolFromStr(isProvider);
        }

        public boolean isUserCaregiver() {
            return TextUtils.getBoolFromStr(isCaregiver);
        }

        public boolean isUserPatient() {
            return TextUtils.getBoolFromStr(isPatient);
        }

        /**
         * Get Full User Name whether it is First And Last Name OR Full Name
         */
        public String getName() {
            // The fallback is first name, a space, then last name, e.g. Jane Doe, which is the
            // reverse of Patient.getPatientName; the space is added even when one part is blank.
            String name = TextUtils.getValidText(fullName);
            if (!TextUtils.isTextValid(name)) {
                name = TextUtils.getValidText(firstName) + " " + TextUtils.getValidText(lastName);
            }
            return name;
        }
    }
}
