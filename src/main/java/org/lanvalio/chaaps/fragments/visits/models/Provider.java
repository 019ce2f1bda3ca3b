/*
 * Serializable, cloneable provider record mapped from JSON, with name parts, calling id, cell
 * phone, specialty, location, date of birth and suffix.
 */
package org.lanvalio.chaaps.fragments.visits.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Provider implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    public String id;
    @SerializedName("lname")
    public String lastName;
    @SerializedName("fname")
    public String firstName;
    public String name;
    @SerializedName("jid")
    public String callingId;
    @SerializedName("phonecell")
    public String phoneCell;
    public String specialty;
    @SerializedName("speciality_id")
    public String specialityId;
    public String file;
    public String age;
    public String user_id;
    public String locationId;
    public String nameConcatenated;
    public String title;
    @SerializedName("DOB")
    public String dob;
    public String suffix;
    public String locationName;
    @SerializedName("provider_nadean")
    public String nadean;

    /**
     * Transient, so Java serialization drops these and Gson skips them; they come back null after
     * deserializing and must be filled in code.
     */
    public transient String street;
    public transient String city;
    public transient String state;
    public transient String zip;
    public transient String phone;
    public transient String fax;
    public transient String npi;
    public transient String dea;
    public transient String email;
    public transient String address;


    /**
     * Shallow copy: every field reference is shared with the original.
     */
    @SuppressWarnings("CloneDoesntCallSuperClone")
    @Override
    public Provider clone() {
        try {
            return (Provider) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns name as it stands, so the text is null when no name was set.
     */
    @Override
    public String toString() {
        return name;
    }
}
