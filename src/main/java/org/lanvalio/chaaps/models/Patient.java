/*
 * Holds one patient record parsed from JSON, where the same fact can arrive under two server keys,
 * such as DOB and patient_dob or sex and patient_sex. The getters take one field and fall back to
 * the other when TextUtils.isTextValid rejects the first, so callers should read through the
 * getters rather than the raw fields.
 */
package org.lanvalio.chaaps.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.fragments.Caregivers.models.CareGiverAccessListModel;
import org.lanvalio.chaaps.util.DateTimeUtil;
import org.lanvalio.chaaps.util.TextUtils;

public class Patient implements Serializable {

    @SerializedName("DOB")
    public String dob;
    @SerializedName("email")
    public String email;
    @SerializedName("fname")
    public String firstName;
    @SerializedName("full_name")
    public String fullName;
    @SerializedName("lname")
    public String lastName;
    @SerializedName("phone")
    public String phone;
    @SerializedName("state")
    public String state;
    @SerializedName("street")
    public String street;
    @SerializedName("city")
    public String city;
    @SerializedName("practice_id")
    public String practiceId;
    @SerializedName("provider_name")
    public String provider;
    @SerializedName("hash")
    public String hash;
    @SerializedName("status")
    public String status;
    @SerializedName("relation")
    public String relation;
    @SerializedName("patient_uuid")
    public String patientUuid;
    @SerializedName("user_id")
    public String userId;
    @SerializedName("access_right")
    public ArrayList<CareGiverAccessListModel.CareGiverAccessItem> accessRight;
    @SerializedName("updated")
    public String updated;
    @SerializedName("created")
    public String created;
    @SerializedName("updated_by")
    public String updatedBy;
    @SerializedName("patient_dob")
    public String patientDob;
    @SerializedName("patient_sex")
    public String patientSex;
    @SerializedName("created_by")
    public String createdBy;
    @SerializedName("is_deleted")
    public String isDeleted;
    @SerializedName("approved")
    public String approved;
    @SerializedName("patient_user_id")
    public String patientUserId;
    @SerializedName("human_api_token")
    public String humanApiToken;
    @SerializedName("reject_reason")
    public String rejectReason;
    @SerializedName("mrn")
    public String mrn;

    /**
     * Private, and read only by getPatName as the fallback name when fullName is not valid.
     */
    @SerializedName("patient")
    private String patient;
    @SerializedName("user")
    public String user;

    /**
     * pid, uuid, encounter, sex and id carry no SerializedName, so Gson matches them by their own
     * field names.
     */
    public String pid;
    public String uuid;
    public String encounter;
    public String sex;
    public String id;

    /**
     * Reads patientDob only, never dob, and hands it to DateTimeUtil with the yyyy-MM-dd pattern,
     * so a date in any other layout reaches that parser as it is.
     */
    public String getAge() {
        String dob = TextUtils.getValidText(patientDob);
        return DateTimeUtil.getAgeFromDob(dob, "yyyy-MM-dd");
    }

    /**
     * Prefers fullName; otherwise builds the name last name first, adding a space and the first
     * name only when that is valid, e.g. lastName Doe and firstName Jane give Doe Jane.
     */
    public String getPatientName() {
        String patientName = TextUtils.getValidText(fullName);
        if (!TextUtils.isTextValid(patientName)) {
            patientName = TextUtils.getValidText(lastName);
            if (TextUtils.isTextValid(firstName)) {
                patientName += (" " + firstName);
            }
        }
        return patientName;
    }

    public String getPatName() {
        return TextUtils.isTextValid(fullName) ? fullName : TextUtils.getValidText(patient);
    }

    public String getSex() {
        return TextUtils.isTextValid(sex) ? sex : TextUtils.getValidText(patientSex);
    }

    /**
     * dob comes from the DOB key and patientDob from patient_dob; getAge uses only the latter.
     */
    public String getDob() {
        return TextUtils.isTextValid(dob) ? dob : TextUtils.getValidText(patientDob);
    }

    public String getProvider() {
        return TextUtils.getFormatTextNA(provider);
    }
}
