/*
 * Describes a provider as parsed from JSON, with getAddress joining the two street lines.
 */
package org.lanvalio.chaaps.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.lanvalio.chaaps.util.TextUtils;

public class Provider implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("fname")
    public String firstName;

    public String title;

    @SerializedName("lname")
    public String lastName;

    public String id;

    public String email;

    public String phone;

    public String street;

    public String streetb;

    public String npi;

    @SerializedName("role_title")
    public String userType;

    @SerializedName("specialty")
    public String speciality;

    @SerializedName("specialty_title")
    public String specialityTitle;

    /**
     * Appends a space and streetb only when TextUtils.isTextValid accepts it, e.g. street 12 Main
     * St and streetb Suite 4 give 12 Main St Suite 4; street is used as it is.
     */
    public String getAddress() {
        return street + (TextUtils.isTextValid(streetb) ? " " + streetb : "");
    }
}
