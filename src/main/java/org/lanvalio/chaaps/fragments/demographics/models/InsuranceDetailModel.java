/*
 * Keeps one shared copy of a single insurance policy's detail reply, installed by setList after
 * parsing and read back through getInstance. The nested classes mirror the JSON, with every field
 * bound to its key by an explicit @SerializedName, including a nested phone object and a nested
 * copay object. Unlike the demographics models, the constructor does not register with
 * BaseActivity for data clearing, so onClearData runs only where a caller has registered this
 * object. The isServiceDataLoaded flag separates a parsed reply from the empty placeholder that
 * getInstance builds.
 */
package org.lanvalio.chaaps.fragments.demographics.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

public class InsuranceDetailModel implements Serializable, ClearAllModelsListener {
    /**
     * Shared copy; null until the first getInstance, and null again after onClearData.
     */
    private static InsuranceDetailModel _obj;
    private static final long serialVersionUID = 1L;
    /**
     * False on the empty placeholder; setList sets it and onClearData resets it.
     */
    public boolean isServiceDataLoaded;
    /**
     * Never null, but its data stays null until a parsed reply is installed.
     */
    public Response response = new Response();

    private InsuranceDetailModel() {

    }

    public static InsuranceDetailModel getInstance() {
        if (_obj == null) {
            _obj = new InsuranceDetailModel();
        }
        return _obj;
    }

    /**
     * Replaces the static copy with object and flags object, not this one, as loaded.
     */
    public void setList(InsuranceDetailModel object) {
        _obj = object;
        object.isServiceDataLoaded = true;
    }

    /**
     * Clears the flag on the current copy before dropping it, so any holder of that old reference
     * sees it as not loaded. Requires getInstance or setList to have run first, since _obj is read
     * without a null check.
     */
    @Override
    public boolean onClearData() {
        _obj.isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    /**
     * Here data is one object, while the reply in InsuranceModel carries a list.
     */
    public class Response {
        @SerializedName(value = "data")
        public InsuranceDetail data;
        @SerializedName(value = "msg")
        public String message;
        @SerializedName(value = "code")
        public String code;
    }

    /**
     * Every value arrives as a string and is kept unparsed, including dates, amounts and flags
     * such as is_default and active.
     */
    public class InsuranceDetail {
        public String id;
        public String pid;
        @SerializedName(value = "plan_name")
        public String planName;
        @SerializedName(value = "insurance_type_code")
        public String insuranceTypeCode;
        @SerializedName(value = "subscriber_employer")
        public String subscriberEmployer;
        @SerializedName(value = "subscriber_employer_street")
        public String subscriberEmployerStreet;
        @SerializedName(value = "subscriber_employer_street2")
        public String subscriberEmployerStreet2;
        @SerializedName(value = "subscriber_employer_city")
        public String subscriberEmployerCity;
        @SerializedName(value = "subscriber_employer_state")
        public String subscriberEmployerState;
        @SerializedName(value = "subscriber_employer_postal_code")
        public String subscriberEmployerPostalCode;
        @SerializedName(value = "subscriber_employer_country")
        public String subscriberEmployerCountry;
        public String date;
        public String type;
        @SerializedName(value = "policy_type")
        public String policyType;
        public String provider;
        public String priority;
        @SerializedName(value = "copay_amount")
        public String copayAmount;
        public String copay;
        @SerializedName(value = "accept_assignment")
        public String acceptAssignment;
        @SerializedName(value = "policy_number")
        public String policyNumber;
        @SerializedName(value = "group_number")
        public String groupNumber;
        @SerializedName(value = "group_name")
        public String groupName;
        @SerializedName(value = "subscriber_lname")
        public String subscriberLastName;
        @SerializedName(value = "subscriber_mname")
        public String subscriberMiddleName;
        @SerializedName(value = "subscriber_fname")
        public String subscriberFirstName;
        @SerializedName(value = "subscriber_relationship")
        public String subscriberRelationship;
        @SerializedName(value = "subscriber_relationship_title")
        public String subscriberRelationshipTitle;
        @SerializedName(value = "subscriber_ss")
        public String subscriberSS;
        @SerializedName(value = "subscriber_DOB")
        public String subscriberDOB;
        @SerializedName(value = "subscriber_street")
        public String subscriberStreet;
        @SerializedName(value = "subscriber_street2")
        public String subscriberStreet2;
        @SerializedName(value = "subscriber_city")
        public String subscriberCity;
        @SerializedName(value = "subscriber_postal_code")
        public String subscriberPostalCode;
        @SerializedName(value = "subscriber_country")
        public String subscriberCountry;
        @SerializedName(value = "subscriber_state")
        public String subscriberState;
        @SerializedName(value = "subscriber_policy_number")
        public String subscriberPolicyNumber;
        @SerializedName(value = "subscriber_sex")
        public String subscriberSex;
        @SerializedName(value = "subscriber_title")
        public String subscriberTitle;
        /**
         * subscriber_phone is a nested object holding home, mobile and work numbers, not a single
         * string.
         */
        @SerializedName(value = "subscriber_phone")
        public SubscriberPhone subscriberPhone;
        @SerializedName(value = "subscriber_phone_type")
        public String subscriberPhoneType;
        @SerializedName(value = "subscriber_employer_id")
        public String employerId;
        @SerializedName(value = "is_default")
        public String isDefault;
        /**
         * copay_values is a nested object whose JSON keys are capitalised visit kinds.
         */
        @SerializedName(value = "copay_values")
        public CopayValue copayValues;
        public String active;
        @SerializedName(value = "address_id")
        public String addressId;
        /**
         * The image fields hold whatever string the reply sends; nothing here loads them.
         */
        @SerializedName(value = "front_image")
        public String frontImage;
        @SerializedName(value = "back_image")
        public String backImage;
        @SerializedName(value = "file_sign_date")
        public String fileSignDate;
        @SerializedName(value = "subscriber_gender")
        public String subscriberGender;
        @SerializedName(value = "expiry_date")
        public String expiryDate;
    }

    public class SubscriberPhone {
        public String home;
        public String mobile;
        public String work;
    }

    public class CopayValue {
        @SerializedName(value = "Primary_Care")
        public String Primary_Care;
        @SerializedName(value = "Specialist")
        public String Specialist;
        @SerializedName(value = "Emergency_Room")
        public String Emergency_Room;
        @SerializedName(value = "Procedure")
        public String Procedure;
        @SerializedName(value = "Urgent_Care")
        public String Urgent_Care;
        @SerializedName(value = "Other")
        public String Other;
    }
}
