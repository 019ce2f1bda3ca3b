/*
 * Represents one user found when looking up existing accounts to add as caregivers, parsed by Gson
 * with the DOB, fname, lname and user_type keys remapped. Getters return text passed through
 * TextUtils. The role checks scan the nested user type list for a title that matches. Because that
 * list can hold several entries, isProvider, isPatient and isCaregiver can all be true for the
 * same user.
 */
package org.lanvalio.chaaps.fragments.Caregivers.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.util.DateTimeUtil;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.phoneNumberMask.PhoneNumberMaskUtil;

public class ExistingCareGiverItemModel implements Serializable {

    /**
     * Being transient keeps this selection flag out of Java serialization and, by Gson's default,
     * out of JSON parsing, so it starts false on every parsed or deserialized copy.
     */
    public transient boolean checked;
    public String email;
    public String city;
    public String street;
    public String id;
    public String state;
    public String phone;
    @SerializedName("DOB")
    public String dob;
    @SerializedName("fname")
    public String firstName;
    @SerializedName("lname")
    public String lastName;
    @SerializedName("user_type")
    public ArrayList<ExistingCgUserTypeItemModel> userType = new ArrayList<>();
    public String name;


    public String getName() {
        return TextUtils.getValidText(name);
    }

    public String getEmail() {
        return TextUtils.getValidText(email);
    }

    /**
     * The dob value is expected in yyyy-MM-dd form, such as 1990-05-01, and is handed to
     * DateTimeUtil.getAgeFromDob with that pattern.
     */
    public String getAge() {
        return DateTimeUtil.getAgeFromDob(TextUtils.getValidText(dob), "yyyy-MM-dd");
    }

    /**
     * Returns true at the first entry whose title equals slug ignoring case, and false when the
     * list fails ListUtil.isValidList. Because case is ignored, a title of caregiver matches the
     * slug Caregiver.
     */
    private boolean checkUserTypeWithSlug(String slug) {
        if (ListUtil.isValidList(userType)) {
            for (ExistingCgUserTypeItemModel model : userType) {
                if (TextUtils.areTwoStringEqualIgnoreCase(model.getTitle(), slug))
                    return true;
            }
        }
        return false;
    }

    public boolean isProvider() {
        return checkUserTypeWithSlug("provider");
    }

    public boolean isPatient() {
        return checkUserTypeWithSlug("Patient");
    }

    public boolean isCaregiver() {
        return checkUserTypeWithSlug("Caregiver");
    }

    public String getCity() {
        return TextUtils.getValidText(city);
    }

    public String getState() {
        return TextUtils.getValidText(state);
    }

    public String getStreet() {
        return TextUtils.getValidText(street);
    }

    /**
     * Gives the phone masked to a ten-digit display format, while getPhone returns the unmasked
     * value.
     */
    public String getPhoneDisplay() {
        return PhoneNumberMaskUtil.getMaskedText10Digit(
                TextUtils.getValidText(phone));
    }

    public String getPhone() {
        return TextUtils.getValidText(phone);
    }

    public String getFirstName() {
        return TextUtils.getValidText(firstName);
    }

    public String getLastName() {
        return TextUtils.getValidText(lastName);
    }

    public class ExistingCgUserTypeItemModel implements Serializable {
        public String id;
        public String title;
        public String created;

        @SerializedName("qb_id")
        public String qbId;

        @SerializedName("user_subtype")
        public String userSubtype;

        public String updated;

        @SerializedName("user_id")
        public String userId;

        @SerializedName("created_by")
        public String createdBy;

        @SerializedName("updated_by")
        public String updatedBy;

        @SerializedName("user_type")
        public String userType;

        @SerializedName("qb_password_hash")
        public String qbPasswordHash;

        public String getTitle() {
            return TextUtils.getValidText(title);
        }
    }
}
