/*
 * Holds one caregiver access request as Gson parses it from a JSON response. Snake_case keys map
 * to fields through SerializedName, and the other fields match by their own names. Raw fields stay
 * public strings, while the getters pass them through TextUtils so screens get text ready to show.
 * Implementing Serializable lets instances be written with Java serialization.
 */
package org.lanvalio.chaaps.fragments.Caregivers.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.lanvalio.chaaps.util.TextUtils;

public class CareGiversRequestItemModel implements Serializable {
    public String id;
    public String city;
    public String approved;
    public String street;
    public String relation;
    public String state;
    public String phone;

    public String email;

    @SerializedName("full_name")
    public String fullName;
    @SerializedName("patient_name")
    public String patientName;
    @SerializedName("reject_reason")
    public String rejectReason;
    @SerializedName("is_deleted")
    public String isDeleted;
    @SerializedName("access_right")
    public String accessRight;
    @SerializedName("user_name")
    public String userName;

    @SerializedName("practice_id")
    public String practiceId;
    @SerializedName("user_id")
    public String userId;

    @SerializedName("created")
    public String created;
    @SerializedName("created_by")
    public String createdBy;
    @SerializedName("created_by_name")
    public String createdByName;

    @SerializedName("updated")
    public String updated;
    @SerializedName("updated_by")
    public String updatedBy;

    public String status;
    public String pid;

    /**
     * Falls back to patient_name only when full_name fails TextUtils.isTextValid, so a request
     * carrying both shows the full_name value.
     */
    public String getPatientName() {
        return TextUtils.isTextValid(fullName) ? fullName :
                TextUtils.getValidText(patientName);
    }

    /**
     * Despite its name, this reads the user_name key, not full_name; full_name feeds
     * getPatientName instead.
     */
    public String getFullName() {
        return TextUtils.getValidText(userName);
    }

    public String getEmail() {
        return TextUtils.getValidText(email);
    }

    public String getRelation() {
        return TextUtils.getValidText(relation);
    }

    /**
     * The raw status goes through TextUtils.getFormatText first and makeFirstLetterCapital second,
     * so capitalization applies to the formatted text.
     */
    public String getStatus() {
        return TextUtils.makeFirstLetterCapital(TextUtils.getFormatText(status));
    }

    public String getAddress() {
        return TextUtils.getValidText(street);
    }

    public String getCity() {
        return TextUtils.getValidText(city);
    }

    public String getState() {
        return TextUtils.getValidText(state);
    }

    public String getPhone() {
        return TextUtils.getValidText(phone);
    }

    public String getCreated() {
        return TextUtils.getValidText(created);
    }
}
