/*
 * Models a patient record parsed by Gson, with most JSON keys renamed to Java fields through
 * SerializedName and a few read under their own names. Nearly all values arrive as strings, and
 * selected getters pass them through TextUtils.getValidText instead of exposing the raw field.
 * clone gives a shallow copy. The class is Serializable with a fixed version id, so a patient,
 * together with its nested AttendingNurseDoctor entries, can travel in Java serialized form.
 */
package org.lanvalio.chaaps.fragments.ImportData.iHealth.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.util.TextUtils;

public class iHealthPatient implements Serializable, Cloneable {
    /**
     * Fixing the id stops Java from computing one from the class shape, so adding fields does not
     * make earlier serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * JSON "id" lands in userId while "user_id" lands in patientUserId; the mapping follows these
     * annotations, not the field names.
     */
    @SerializedName("id")
    public String userId;
    @SerializedName("user_id")
    public String patientUserId;
    /**
     * These fields take JSON keys equal to their names; Gson matches keys case-sensitively, so
     * "dob" and "DOB" fill separate fields.
     */
    public String pid, name, dob, DOB, age, city, street, phone, fax, email, mrn;
    @SerializedName("provider_name")
    public String providerName;
    public String state, notifications, address;
    @SerializedName("ss")
    public String ssn;
    public String file;
    @SerializedName("started_at")
    public String startedAt;
    public String type;
    /**
     * Primitive fields stay 0 or false when the key is missing, so a missing key cannot be told
     * apart from an explicit zero or false.
     */
    public int primary_flag;
    public AttendingNurseDoctor provider;
    @SerializedName("nurse")
    public ArrayList<AttendingNurseDoctor> primaryNurseList;
    public String chief_complaint;
    @SerializedName("is_attending")
    public boolean isAttending;

    /**
     * With no SerializedName this reads the JSON key isSelected, and since it is not transient,
     * Java serialization carries it too.
     */
    public boolean isSelected;
    @SerializedName("in_careteam")
    public int inCareTeam;
    @SerializedName("is_ccm_medicare")
    public String isCCMMedicare;

    @SerializedName("is_active")
    public boolean isActive;

    public String uuid;
    public String lname;
    public String fname;
    @SerializedName("full_name")
    public String fullName;
    @SerializedName("humanapi_token")
    public String humanApiToken;
    @SerializedName("days_left")
    public String daysLeft;
    @SerializedName("is_billed")
    public String isBilled;
    @SerializedName("awv_status")
    public String awvStatus;
    @SerializedName("is_careplan_changed")
    public boolean isCarePlanChanged;
    public String country_code;


    @SerializedName("is_homehealth")
    public String isHomeHealth;
    @SerializedName("is_hospice")
    public String isHospice;
    @SerializedName("sex")
    public String gender;
    @SerializedName("enable_inpatient")
    public String enableInPatient;
    @SerializedName("enable_inpatient_date")
    public String enableInPatientDate;
    @SerializedName("disable_inpatient_reason")
    public String disableInPatientReason;
    public String encounter_type;
    @SerializedName("encounter_date")
    public String encounterDate;
    @SerializedName("ccm_status")
    public String ccmStatus;
    @SerializedName("ccm_resume_date")
    public String ccmResumeDate;

    @SerializedName("ccm_careplan_status")
    public String ccmCareplanStatus;
    @SerializedName("rpm_status")
    public String rpmStatus;
    @SerializedName("rpm_encounter")
    public String rpmEncounter;
    @SerializedName("rpm_started_at")
    public String rpmStartedAt;
    @SerializedName("rpm_updated_at")
    public String rpmUpdatedAt;
    @SerializedName("total_time")
    public String totalTime;
    @SerializedName("log_sec")
    public String logSeconds;
    @SerializedName("last_ccm_case_id")
    public String lastCcmCaseId;
    @SerializedName("last_ccm_encounter_id")
    public String lastCcmEncounterId;
    @SerializedName("last_rpm_case_id")
    public String lastRpmCaseId;
    @SerializedName("last_rpm_encounter_id")
    public String lastRpmEncounterId;


    @SerializedName("awv_in_progress")
    public boolean awvInProgress;
    @SerializedName("qb_id")
    public String patientQbId;
    @SerializedName("patient_location_id")
    public String patientLocationId;
    @SerializedName("patient_location")
    public String patientLocation;
    @SerializedName("medicare_id")
    public String medicareId;
    @SerializedName("medicare_enrollment_date")
    public String medicareEnrollmentDate;
    @SerializedName("awv_wizard_status")
    public String awvWizardStatus;
    @SerializedName("awv_welcome_date")
    public String awvWelcomeDate;
    @SerializedName("awv_initial_date")
    public String awvInitialDate;
    @SerializedName("awv_subsequent_date")
    public String awvSubsequentDate;
    @SerializedName("referring_name")
    public String referringName;
    @SerializedName("referring_id")
    public String referringId;
    @SerializedName("medication_encounter_id")
    public String medicationEncounterId;
    @SerializedName("default_location")
    public String defaultLocation;
    @SerializedName("default_location_name")
    public String defaultLocationName;

    @SerializedName("pharmacy_id")
    public String pharmacyId;
    @SerializedName("deceased_reason")
    public String deceasedReason;
    @SerializedName("deceased_date")
    public String deceasedDate;
    @SerializedName("inactive_reason")
    public String inactiveReason;
    @SerializedName("inactive_comments")
    public String inactiveComments;
    @SerializedName("inactivate_datetime")
    public String inactivateDatetime;

    /**
     * The three invite fields are private and are read only through getters that pass them through
     * TextUtils.getValidText.
     */
    @SerializedName("invited_email")
    private String invitedEmail;
    @SerializedName("invited_phone")
    private String invitedPhone;
    @SerializedName("invite_id")
    private String inviteId;

    @SerializedName("tcm_start_date")
    public String tcmStartDate;

    @SerializedName("location_name")
    public String locationName;

    /**
     * The initializer survives when the key is missing, because Gson builds the object with the
     * implicit no-argument constructor; an explicit null in the JSON still overwrites it.
     */
    @SerializedName("last_awv_case_id")
    public String lastAwvCaseId = "";


    public String getInvitedEmail() {
        return TextUtils.getValidText(invitedEmail);
    }

    public String getInvitedPhone() {
        return TextUtils.getValidText(invitedPhone);
    }

    public String getInviteId() {
        return TextUtils.getValidText(inviteId);
    }

    @Override
    public iHealthPatient clone() {
         try {
             return (iHealthPatient)super.clone();
         } catch (CloneNotSupportedException e) {
             throw new RuntimeException(e); //should never happen
         }
    }

    public String getPatientFullName() {
        return TextUtils.getValidText(fullName);
    }

    public String getPatientName() {
        return TextUtils.getValidText(name);
    }

    public String getPatientDoB() {
        return TextUtils.getValidText(dob);
    }

    public String getPatientPhone() {
        // Returns the field filled from JSON phone_home, not phone, phoneCell or phoneContact.
        return TextUtils.getValidText(phoneHome);
    }

    /**
     * Static, so an entry holds no hidden reference to an enclosing patient and is Java-serialized
     * on its own.
     */
    public static class AttendingNurseDoctor implements Serializable {
        public AttendingNurseDoctor(String id, String userName, String specialty) {
            this.id = id;
            this.userName = userName;
            this.specialty = specialty;
        }

        /**
         * Gson uses this no-argument constructor to build the provider object and each element of
         * the nurse list.
         */
        public AttendingNurseDoctor() {}
        private static final long serialVersionUID = 1L;

        public String id;

        @SerializedName("user_name")
        public String userName;

        public String specialty;
    }

    /**
     * Gson maps by annotation, not by position in the class, so fields declared after the methods
     * deserialize the same way as those above.
     */
    @SerializedName("encounter_id")
    public String awvEncounterId = "";

    @SerializedName("phoneContact")
    public String phoneContact;

    @SerializedName("phone_home")
    public String phoneHome;

    @SerializedName("phone_biz")
    public String phoneBiz;

    @SerializedName("phone_biz_ext")
    public String phoneBizExt;

    @SerializedName("phone_home_ext")
    public String phoneHomeExt;

    @SerializedName("phone_cell")
    public String phoneCell;

    @SerializedName("last_awv_encounter_id")
    public String lastAWEncounterId = "";

    /**
     * This getter and the ones after it return their field through TextUtils.getValidText rather
     * than the raw value.
     */
    public String getLastCcmEncounterId() {
        return TextUtils.getValidText(lastCcmEncounterId);
    }

    public String getLastCcmCaseId() {
        return TextUtils.getValidText(lastCcmCaseId);
    }

    public String getLastRpmCaseId() {
        return TextUtils.getValidText(lastRpmCaseId);
    }

    public String getLastAWEncounterId() {
        return TextUtils.getValidText(lastAWEncounterId);
    }

    public String getLastAwvCaseId() {
        return TextUtils.getValidText(lastAwvCaseId);
    }


    /**
     * Backed by rpmEncounter, filled from JSON key rpm_encounter.
     */
    public String getRpmEncounterId() {
        return TextUtils.getValidText(rpmEncounter);
    }
}
