/*
 * Maps a user object from JSON, such as Appointment.initiatedBy. qb_id, DOB, fname, lname and sex
 * are renamed to readable fields, and every value, age included, stays a String.
 */
package org.lanvalio.chaaps.fragments.appointments.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AppointmentUser implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("qb_id")
    public String callingId;

    public String id;

    public String pid;

    @SerializedName("DOB")
    public String dob;

    @SerializedName("fname")
    public String firstName;

    @SerializedName("lname")
    public String lastName;

    public String email;

    public String specialty;

    @SerializedName("sex")
    public String gender;

    public String age;

}
