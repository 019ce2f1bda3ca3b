/*
 * Maps one patient contact from JSON: relationship, name parts, email, typed address, nested phone
 * numbers, support period and audit fields. Most fields are tied to snake_case keys by
 * annotations, while id, pid and organization use their own names. getAddress joins the two
 * address lines into one string.
 */
package org.lanvalio.chaaps.fragments.demographics.models;

import com.google.gson.annotations.SerializedName;

import org.lanvalio.chaaps.util.TextUtils;

public class ContactData {

    public String id;

    public String pid;

    public String organization;

    @SerializedName("relationship")
    public String relationship;

    @SerializedName("relationship_title")
    public String relationshipTitle;

    @SerializedName("title")
    public String title;

    @SerializedName("fname")
    public String firstName;

    @SerializedName("mname")
    public String middleName;

    @SerializedName("lname")
    public String lastName;

    @SerializedName("suffix")
    public String suffix;

    @SerializedName("email")
    public String email;

    @SerializedName("address_type")
    public String addressType;

    @SerializedName("address_type_title")
    public String addressTypeTitle;

    @SerializedName("address_line1")
    public String addressLine1;

    @SerializedName("address_line2")
    public String addressLine2;

    @SerializedName("city")
    public String city;

    @SerializedName("country")
    public String country;

    @SerializedName("state")
    public String state;

    @SerializedName("zip")
    public String zip;

    /**
     * Phone numbers arrive as a nested object parsed into ContactModel.ContactPhone.
     */
    @SerializedName("phone")
    public ContactModel.ContactPhone phone;

    @SerializedName("contact_person")
    public String contactPerson;

    /**
     * active is kept as text, not a boolean.
     */
    @SerializedName("active")
    public String active;

    @SerializedName("department")
    public String department;

    @SerializedName("firm")
    public String firm;

    @SerializedName("support_contact")
    public String supportContact;

    /**
     * supportedFrom and supportedTo hold the support period as raw strings.
     */
    @SerializedName("supported_from")
    public String supportedFrom;

    @SerializedName("supported_to")
    public String supportedTo;

    @SerializedName("created_by")
    public String createdBy;

    @SerializedName("created")
    public String created;

    public String getAddress() {
        String strAddress = addressLine1 + (TextUtils.isTextValid(addressLine2) ? (" " + addressLine2) : "");

        return strAddress;
    }

}
