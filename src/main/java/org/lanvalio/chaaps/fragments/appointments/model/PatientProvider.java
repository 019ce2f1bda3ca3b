/*
 * Serializable provider summary read from JSON, with DOB mapped to dob. Age and date of birth are
 * both kept as Strings.
 */
package org.lanvalio.chaaps.fragments.appointments.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PatientProvider implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public String specialty;
    @SerializedName("DOB")
    public String dob;
    public String age;
}
