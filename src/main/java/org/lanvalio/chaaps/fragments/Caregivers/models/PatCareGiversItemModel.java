/*
 * Describes one caregiver linked to a patient, parsed by Gson with snake_case keys mapped through
 * SerializedName. All fields except userId are private and are reached through getters. Most
 * getters pass values through TextUtils, but getFname, getLname, getStreet and getPhone return the
 * raw field, which can be null. Access rights arrive as a nested list of
 * CareGiverAccessListModel.CareGiverAccessItem entries.
 */
package org.lanvalio.chaaps.fragments.Caregivers.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.TextUtils;

public class PatCareGiversItemModel implements Serializable {

    private String user;
    private String email;
    private String fname;
    private String city;
    private String street;
    private String id;
    private String patient;
    private String relation;
    private String state;
    private String phone;
    private String lname;
    @SerializedName("updated_by")
    private String updatedBy;
    @SerializedName("patient_user_id")
    private String patientUserId;
    @SerializedName("is_deleted")
    private String isDeleted;
    @SerializedName("access_right")
    private ArrayList<CareGiverAccessListModel.CareGiverAccessItem> accessRights;
    @SerializedName("reject_reason")
    private String rejectReason;
    @SerializedName("practice_id")
    private String practiceId;
    @SerializedName("user_id")
    public String userId;
    @SerializedName("created_by")
    private String createdBy;
    private String updated;
    private String status;
    private String created;

    private String pid;

    /**
     * String concatenation always yields a String: an id of 42 gives 42, and a null id gives the
     * four-letter text null.
     */
    public String getId() {
        return "" + id;
    }

    /**
     * Never returns null, because a missing or invalid rights list is replaced by a fresh empty
     * list. A valid list is returned as the same instance, not a copy, so changes to it reach this
     * model.
     */
    public ArrayList<CareGiverAccessListModel.CareGiverAccessItem> getAccessRights() {
        if (ListUtil.isValidList(accessRights)) return accessRights;
        return new ArrayList<>();
    }

    /**
     * Tests the list from getAccessRights, so it never receives null.
     */
    public boolean isValidRightsList() {
        return ListUtil.isValidList(getAccessRights());
    }

    /**
     * The full name is read from the user key, not built from fname and lname.
     */
    public String getFullName() {
        return TextUtils.getValidText(user);
    }

    public String getEmail() {
        return TextUtils.getValidText(email);
    }

    public String getRelation() {
        return TextUtils.getValidText(relation);
    }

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

    public String getFname() {
        return fname;
    }

    public String getLname() {
        return lname;
    }

    public String getStreet() {
        return street;
    }

    public String getPhone() {
        return phone;
    }

    public String getCreated() {
        return TextUtils.getValidText(created);
    }

    public String getPid() {
        return TextUtils.getValidText(pid);
    }
}
