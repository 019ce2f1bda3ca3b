/*
 * Holds one patient record as Gson reads it from JSON. Each field takes the value under the key
 * named in its @SerializedName; keys the JSON lacks leave fields null, and keys with no matching
 * field are dropped. The record sits inside CGSelectedPatientModel.Data under the "Patient" key
 * and may carry a nested User object. Several values can arrive under more than one key (MRN and
 * mrn, FirstName and fname, DateOfBirth and DOB), and each key fills only its own field.
 * Implementing Serializable lets the record pass through Java serialization.
 */
package org.lanvalio.chaaps.fragments.Caregivers.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CGSelectedPatient implements Serializable {

    /**
     * PatientId, id, pid, pubpid and uuid are separate fields filled from separate keys, and
     * nothing here relates or reconciles them.
     */
    @SerializedName("PatientId")
    public String patientId;
    /**
     * JSON keys are case-sensitive, so "MRN" and "mrn" fill two distinct fields; a payload that
     * uses only one leaves the other null.
     */
    @SerializedName("MRN")
    public String mRN;
    @SerializedName("mrn")
    public String mrn;
    @SerializedName("Prefix")
    public String prefix;
    /**
     * FirstName, MiddleName and LastName sit beside fname, mname and lname further down, and each
     * triple is filled only from its own keys.
     */
    @SerializedName("FirstName")
    public String firstName;
    @SerializedName("MiddleName")
    public String middleName;
    @SerializedName("LastName")
    public String lastName;
    /**
     * DateOfBirth, DOB and the DOB inside User are three independent strings kept as sent, with no
     * date parsing.
     */
    @SerializedName("DateOfBirth")
    public String dateOfBirth;
    /**
     * Gender and sex are read from different keys and are not merged.
     */
    @SerializedName("Gender")
    public String gender;
    @SerializedName("city")
    public String city;
    @SerializedName("state")
    public String state;
    @SerializedName("email")
    public String email;
    /**
     * Each phone number and its extension are separate strings. PrimaryPhoneExt and
     * PhoneAdditional2Ext have no matching number field in this class.
     */
    @SerializedName("phone_home")
    public String phoneHome;
    @SerializedName("phone_home_ext")
    public String phoneHomeExt;
    @SerializedName("PrimaryPhoneExt")
    public String primaryPhoneExt;
    @SerializedName("phone_biz")
    public String phoneBiz;
    @SerializedName("phone_biz_ext")
    public String phoneBizExt;
    @SerializedName("phone_cell")
    public String phoneCell;
    @SerializedName("phone_contact")
    public String phoneContact;
    @SerializedName("phone_contact_ext")
    public String phoneContactExt;
    @SerializedName("status")
    public String status;
    @SerializedName("PhoneAdditional2Ext")
    public String phoneAdditional2Ext;
    /**
     * Boolean wrapper fields stay null when the key is missing or null in the JSON, so unboxing
     * one into a boolean without a null check throws NullPointerException.
     */
    @SerializedName("is_active")
    public Boolean isActive;
    @SerializedName("id")
    public String id;
    @SerializedName("street")
    public String street;
    @SerializedName("street2")
    public String street2;
    @SerializedName("DOB")
    public String dOB;
    @SerializedName("primary_care_type")
    public String primaryCareType;
    @SerializedName("uuid")
    public String uuid;
    @SerializedName("name")
    public String name;
    /**
     * Because this is declared as a String, Gson also accepts a JSON number or boolean here and
     * stores its text; for example, 4 is stored as "4".
     */
    @SerializedName("family_size")
    public String familySize;
    @SerializedName("sex")
    public String sex;
    @SerializedName("providerID")
    public String providerID;
    @SerializedName("referrerID")
    public String referrerID;
    @SerializedName("financial")
    public String financial;
    @SerializedName("non_ccm")
    public String nonCcm;
    @SerializedName("fitness")
    public String fitness;
    @SerializedName("ethnicity")
    public String ethnicity;
    @SerializedName("ethnicity_title")
    public String ethnicityTitle;
    @SerializedName("financial_review")
    public String financialReview;
    @SerializedName("referral_source")
    public String referralSource;
    @SerializedName("referring_id")
    public String referringId;
    @SerializedName("pricelevel")
    public String pricelevel;
    /**
     * Values under keys ending in _date are kept as the raw strings in the JSON, and any parsing
     * or formatting is left to the caller.
     */
    @SerializedName("tcm_date")
    public String tcmDate;
    @SerializedName("awv_welcome_date")
    public String awvWelcomeDate;
    @SerializedName("awv_initial_date")
    public String awvInitialDate;
    @SerializedName("awv_subsequent_date")
    public String awvSubsequentDate;
    @SerializedName("disable_inpatient_reason")
    public String disableInpatientReason;
    @SerializedName("enable_inpatient")
    public Boolean enableInpatient;
    @SerializedName("enable_inpatient_date")
    public String enableInpatientDate;
    @SerializedName("cdm_status")
    public String cdmStatus;
    @SerializedName("stop_ccd_sending")
    public Boolean stopCcdSending;
    @SerializedName("ref_providerID")
    public String refProviderID;
    @SerializedName("ccm_created_by")
    public String ccmCreatedBy;
    @SerializedName("careplan_wizard_step")
    public String careplanWizardStep;
    @SerializedName("country_code")
    public String countryCode;
    @SerializedName("user_id")
    public String userId;
    @SerializedName("drivers_license")
    public String driversLicense;
    @SerializedName("squad")
    public String squad;
    @SerializedName("pubpid")
    public String pubpid;
    @SerializedName("external_id")
    public String externalId;
    @SerializedName("medicare_id")
    public String medicareId;
    @SerializedName("ss")
    public String ss;
    @SerializedName("occupation")
    public String occupation;
    /**
     * genericname1 and genericval1 are filled independently, like genericname2 and genericval2
     * below. Field order in the class does not affect Gson's key matching.
     */
    @SerializedName("genericname1")
    public String genericname1;
    @SerializedName("created")
    public String created;
    @SerializedName("updated")
    public String updated;
    @SerializedName("regdate")
    public String regdate;
    @SerializedName("contact_relationship")
    public String contactRelationship;
    @SerializedName("created_at")
    public String createdAt;
    @SerializedName("updated_at")
    public String updatedAt;
    @SerializedName("date")
    public String date;
    @SerializedName("genericval1")
    public String genericval1;
    @SerializedName("genericname2")
    public String genericname2;
    @SerializedName("genericval2")
    public String genericval2;
    @SerializedName("pcp_id")
    public String pcpId;
    @SerializedName("practice_id")
    public String practiceId;
    @SerializedName("pharmacy_id")
    public String pharmacyId;
    /**
     * The hipaa_* values are Strings, not Booleans, so they keep whatever text the JSON carries.
     */
    @SerializedName("hipaa_notice")
    public String hipaaNotice;
    @SerializedName("hipaa_voice")
    public String hipaaVoice;
    @SerializedName("hipaa_message")
    public String hipaaMessage;
    @SerializedName("hipaa_allowsms")
    public String hipaaAllowsms;
    @SerializedName("hipaa_mail")
    public String hipaaMail;
    @SerializedName("hipaa_allowemail")
    public String hipaaAllowemail;
    @SerializedName("allow_patient_portal")
    public String allowPatientPortal;
    @SerializedName("deceased_date")
    public String deceasedDate;
    @SerializedName("deceased_reason")
    public String deceasedReason;
    @SerializedName("soap_import_status")
    public String soapImportStatus;
    /**
     * Coded values and their *_title or *_displayfield companions (ethnicity, race,
     * marital_status, language, gender_identity, sexual_orientation) arrive under separate keys.
     * Nothing here keeps a code and its title in step.
     */
    @SerializedName("ethnoracial")
    public String ethnoracial;
    @SerializedName("race")
    public String race;
    @SerializedName("race_title")
    public String raceTitle;
    /**
     * Fields typed Object receive Gson's generic form of whatever JSON is there: a LinkedTreeMap
     * for an object, an ArrayList for an array, a Double for a number, or a String or a Boolean.
     * Readers must check the type before casting.
     */
    @SerializedName("ethnicties")
    public Object ethnicties;
    @SerializedName("races")
    public Object races;
    @SerializedName("marital_status")
    public String maritalStatus;
    @SerializedName("marital_status_title")
    public String maritalStatusTitle;
    @SerializedName("language")
    public String language;
    @SerializedName("language_title")
    public String languageTitle;
    @SerializedName("monthly_income")
    public String monthlyIncome;
    @SerializedName("migrantseasonal")
    public String migrantseasonal;
    @SerializedName("homeless")
    public String homeless;
    @SerializedName("interpretter")
    public String interpretter;
    @SerializedName("file")
    public String file;
    /**
     * The nested object under the "User" key; isValidUser only reports whether it was present.
     */
    @SerializedName("User")
    public User user;
    @SerializedName("title")
    public String title;
    @SerializedName("fax")
    public String fax;
    @SerializedName("email_direct")
    public String emailDirect;
    @SerializedName("fname")
    public String fname;
    @SerializedName("mname")
    public String mname;
    @SerializedName("lname")
    public String lname;
    @SerializedName("suffix")
    public String suffix;
    @SerializedName("vfc")
    public String vfc;
    @SerializedName("postal_code")
    public String postalCode;
    @SerializedName("guardiansname")
    public String guardiansname;
    @SerializedName("mothersname")
    public String mothersname;
    @SerializedName("pid")
    public String pid;
    @SerializedName("created_by_doctor")
    public Boolean createdByDoctor;
    @SerializedName("medicare_enrollment_date")
    public String medicareEnrollmentDate;
    @SerializedName("has_pending_erx")
    public Boolean hasPendingErx;
    /**
     * age is a String like the rest and holds whatever text the JSON gives; nothing here computes
     * it from the birth date fields.
     */
    @SerializedName("age")
    public String age;
    @SerializedName("currently_syncing_ds_meds")
    public String currentlySyncingDsMeds;
    @SerializedName("dosespot_id")
    public String dosespotId;
    @SerializedName("ds_sync_flag_enabled_at")
    public String dsSyncFlagEnabledAt;
    @SerializedName("type")
    public String type;
    @SerializedName("dosespot_sync_required")
    public Boolean dosespotSyncRequired;
    /**
     * nonMedicareRpm is a Boolean, while is_rpm_billable below is a String, so the two must be
     * read differently; a JSON true for is_rpm_billable is stored as "true".
     */
    @SerializedName("non_medicare_rpm")
    public Boolean nonMedicareRpm;
    @SerializedName("is_rpm_billable")
    public String isRpmBillable;
    @SerializedName("rpm_status")
    public String rpmStatus;
    @SerializedName("ccm_status")
    public String ccmStatus;
    @SerializedName("rpm_pending_reviews")
    public String rpmPendingReviews;
    @SerializedName("pending_reviews")
    public String pendingReviews;
    @SerializedName("rpm_updated_at")
    public String rpmUpdatedAt;
    @SerializedName("ccm_updated_at")
    public String ccmUpdatedAt;
    @SerializedName("gender_identity_title")
    public String genderIdentityTitle;
    @SerializedName("sexual_orientation_title")
    public String sexualOrientationTitle;
    /**
     * is_homehealth, is_hospice, has_no_allergy and the other Boolean flags follow the
     * null-when-absent rule noted on isActive.
     */
    @SerializedName("is_homehealth")
    public Boolean isHomehealth;
    @SerializedName("is_hospice")
    public Boolean isHospice;
    @SerializedName("has_no_allergy")
    public Boolean hasNoAllergy;
    @SerializedName("activate_comments")
    public String activateComments;
    @SerializedName("has_awv_encounter")
    public Boolean hasAwvEncounter;
    @SerializedName("ccd_uuid")
    public Object ccdUuid;
    @SerializedName("awv_in_progress")
    public Boolean awvInProgress;
    @SerializedName("allow_imm_reg_use")
    public String allowImmRegUse;
    @SerializedName("allow_imm_info_share")
    public String allowImmInfoShare;
    @SerializedName("allow_health_info_ex")
    public String allowHealthInfoEx;
    @SerializedName("inactivate_datetime")
    public String inactivateDatetime;
    @SerializedName("inactive_comments")
    public String inactiveComments;
    @SerializedName("inactive_reason")
    public String inactiveReason;
    @SerializedName("mother_lname")
    public String motherLname;
    @SerializedName("deliver_statement_to")
    public String deliverStatementTo;
    @SerializedName("discontinue_statement")
    public Boolean discontinueStatement;
    @SerializedName("discontinue_statement_reason")
    public Object discontinueStatementReason;
    @SerializedName("ad_reviewed")
    public String adReviewed;
    @SerializedName("completed_ad")
    public String completedAd;
    @SerializedName("previous_fname")
    public String previousFname;
    @SerializedName("previous_lname")
    public String previousLname;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("self_pay")
    public String selfPay;
    @SerializedName("chart_number")
    public String chartNumber;
    @SerializedName("pcp_type")
    public String pcpType;
    @SerializedName("default_location")
    public String defaultLocation;
    @SerializedName("gender_identity")
    public String genderIdentity;
    @SerializedName("gender_identity_displayfield")
    public String genderIdentityDisplayfield;
    @SerializedName("covering_doctor")
    public String coveringDoctor;
    @SerializedName("sexual_orientation")
    public String sexualOrientation;
    @SerializedName("sexual_orientation_displayfield")
    public String sexualOrientationDisplayfield;
    @SerializedName("notes")
    public String notes;
    @SerializedName("contrastart")
    public String contrastart;
    @SerializedName("p_ethnicity")
    public Object pEthnicity;
    @SerializedName("p_race")
    public Object pRace;
    @SerializedName("p_gender_identity")
    public Object pGenderIdentity;
    @SerializedName("p_sexual_orientation")
    public Object pSexualOrientation;
    @SerializedName("referrer")
    public String referrer;
    @SerializedName("NonDoseSpotMedicalRecordNumber")
    public String nonDoseSpotMedicalRecordNumber;
    /**
     * mimeType and file are plain strings; no content is loaded or decoded here.
     */
    @SerializedName("mimeType")
    public String mimeType;
    @SerializedName("p_language")
    public Object pLanguage;

    /**
     * Checks only that the User object was present, not any of its fields.
     */
    public boolean isValidUser() {
        return user != null;
    }

    /**
     * Its pid, DOB, sex, ccm_status, country_code and similar keys repeat names found on the
     * enclosing record, but they are filled only from the nested "User" object.
     */
    public class User implements Serializable {
        @SerializedName("uuid")
        public String uuid;
        @SerializedName("pid")
        public String pid;
        @SerializedName("patient_status")
        public String patientStatus;
        @SerializedName("encounter")
        public String encounter;
        @SerializedName("DOB")
        public String dOB;
        @SerializedName("sex")
        public String sex;
        @SerializedName("primary_doctor")
        public String primaryDoctor;
        @SerializedName("primary_nurse")
        public String primaryNurse;
        @SerializedName("ccm_status")
        public String ccmStatus;
        @SerializedName("country_code")
        public String countryCode;
        @SerializedName("pcp_id")
        public String pcpId;
        @SerializedName("practice_id")
        public String practiceId;
        /**
         * stop_ccd_sending and enable_inpatient are Strings here but Booleans on the enclosing
         * record, so a JSON true becomes "true" in User and true outside it.
         */
        @SerializedName("stop_ccd_sending")
        public String stopCcdSending;
        @SerializedName("enable_inpatient")
        public String enableInpatient;
    }

}
