/*
 * Maps one appointment record from JSON through Gson. @SerializedName binds snake_case keys to
 * camelCase fields, and unannotated fields use their own names. Every scalar is kept as a String,
 * including counts, flags and times, so any parsing is left to callers. Nested records arrive as
 * AppointmentUser, Patient, Provider and ExternalUser objects. The class is Serializable, so an
 * instance can be passed whole through Java serialization.
 */
package org.lanvalio.chaaps.fragments.appointments.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.models.Patient;

public class Appointment implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;

    @SerializedName("practice_id")
    public String practiceId;

    @SerializedName("location_id")
    public String locationId;

    public String created;

    public String status;

    @SerializedName("start_time")
    public String startTime;

    @SerializedName("end_time")
    public String endTime;

    @SerializedName("duration_formated")
    public String durationFormatted;

    @SerializedName("external_guest")
    public String externalGuest;

    /**
     * The no_external_guest key carries the guest count, still held as a String.
     */
    @SerializedName("no_external_guest")
    public String externalGuestCount;

    @SerializedName("conf_call")
    public String conCall;

    @SerializedName("external_guest_detail")
    public ArrayList<ExternalUser> externalUsers;

    /**
     * Gson builds an AppointmentUser from the nested initiated_by object.
     */
    @SerializedName("initiated_by")
    public AppointmentUser initiatedBy;

    public String specialty;

    public String title;

    public String description;

    public String duration;

    public String reason;

    @SerializedName("reason_title")
    public String reasonTitle;

    public String slotTime;

    public String comments;

    public String provider;

    @SerializedName("location_name")
    public String locationName;

    /**
     * is_deleted arrives as text rather than a boolean, so checks must compare strings.
     */
    @SerializedName("is_deleted")
    public String isDeleted;

    @SerializedName("created_at")
    public String createdAt;

    @SerializedName("apt_start_time")
    public String aptStartTime;

    @SerializedName("apt_end_time")
    public String aptEndTime;

    @SerializedName("startTime_ampm")
    public String startTimeAmPm;

    @SerializedName("endTime_ampm")
    public String endTimeAmPm;

    @SerializedName("health_conditions")
    public String healthConditions;

    @SerializedName("health_conditions_name")
    public String healthConditionsName;

    @SerializedName("created_by_name")
    public String createdByName;

    @SerializedName("updated_by")
    public String updatedBy;

    @SerializedName("updated_by_name")
    public String updatedByName;

    public String updated;

    public ArrayList<Patient> patients;

    public ArrayList<Provider> providers;


    /**
     * One entry of external_guest_detail. It must be Serializable because serializing an
     * Appointment also writes the elements of this list.
     */
    private class ExternalUser implements Serializable {
        @SerializedName("username")
        public String userName;

        public String email;

        public String password;

        @SerializedName("qb_id")
        public String qbId;
    }
}
