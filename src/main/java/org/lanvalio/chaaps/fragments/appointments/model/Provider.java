/*
 * Provider record from JSON with fname, lname, sex and DOB renamed. It carries its own Location
 * list. selectedLocationId and locationName have no key annotation, so they map by field name.
 */
package org.lanvalio.chaaps.fragments.appointments.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Provider implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;

    @SerializedName("fname")
    public String firstName;

    @SerializedName("lname")
    public String lastName;

    @SerializedName("sex")
    public String gender;

    public String locationName;

    public ArrayList<Location> locations;
    public String selectedLocationId;
    public String specialty;
    @SerializedName("DOB")
    public String dob;
    public String age;
}
