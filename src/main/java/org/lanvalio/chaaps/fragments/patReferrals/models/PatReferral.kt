/*
 * Holds one patient referral as Gson maps it to and from JSON. Each annotated property is bound to
 * the snake_case key in its annotation, and the unannotated ones (id, status, reason, isChecked)
 * use their Kotlin names as keys. Besides the fields, it adds only clone, which leaves the copying
 * to BaseModel and casts the result back to PatReferral.
 */
package org.lanvalio.chaaps.fragments.patReferrals.models

import com.google.gson.annotations.SerializedName

import org.lanvalio.chaaps.models.BaseModel

/**
 * Apart from visitsUsed, isActive and isChecked, each field is a nullable String, so dates,
 * amounts, counts and flags arrive as text and callers parse them themselves.
 */
class PatReferral : BaseModel() {
    //unique id for the module
    var id: String? = null

    //copy of this referral made through BaseModel
    fun clone(): PatReferral = super.clone(this) as PatReferral

    //practice id
    @SerializedName("practice_id")
    var practiceId: String? = null

    //patient id
    @SerializedName("pid")
    var pid: String? = null

    //patient name
    @SerializedName("patient_name")
    var patientName: String? = null

    @SerializedName("referral_no")
    var referralNo: String? = null
    //referral status
    var status: String? = null

    @SerializedName("referral_status_title")
    var refStatusTitle: String? = null

    @SerializedName("referred_to_date")
    var refToDate: String? = null

    @SerializedName("receipt_title")
    var receiptTitle: String? = null
    @SerializedName("referral_type")
    var referralType: String? = null

    @SerializedName("task_id")
    var taskID: String? = null

    //referring date
    @SerializedName("from_date")
    var fromDate: String? = null
    //expiry date
    @SerializedName("to_date")
    var toDate: String? = null

    @SerializedName("assigned_to_name")
    var assignedToName: String? = null

    @SerializedName("assigned_to")
    var assignedToId: String? = null

    @SerializedName("other_status")
    var otherStatus: String? = null

    @SerializedName("status_title")
    var statusTitle: String? = null

    @SerializedName("referring_by_id")
    var referringById: String? = null

    @SerializedName("referring_by_name")
    var referringByName: String? = null

    @SerializedName("referring_to_id")
    var referringToId: String? = null

    @SerializedName("referring_to_name")
    var referringToName: String? = null

    @SerializedName("referral_provider_speciality")
    var providerSpecialty: String? = null

    @SerializedName("referral_provider_speciality_title")
    var providerSpecialtyTitle: String? = null

    @SerializedName("referring_to_phone")
    var providerPhone: String? = null

    @SerializedName("referring_to_fax")
    var providerFax: String? = null

    @SerializedName("patient_insurance_id")
    var patientInsuranceId: String? = null


    @SerializedName("patient_insurance_name")
    var patientInsuranceName: String? = null

    @SerializedName("provider_auth_no")
    var providerAuthNo: String? = null
    /**
     * Held as text rather than Boolean, so whatever value the server sends for this flag is kept
     * exactly as given.
     */
    @SerializedName("is_summary_of_care_sent")
    var isSummaryOfCareSent: String? = null
    @SerializedName("is_patient_instruction_given")
    var isPatientInstructionGiven: String? = null
    /**
     * Gson reads and writes this property under the key comments, while the key clinical_notes
     * fills the comments property below; match server fields by the key, not by the Kotlin name.
     */
    @SerializedName("comments")
    var clinicalNotes: String? = null
    @SerializedName("clinical_notes")
    var comments: String? = null
    @SerializedName("outgoing_referral_type")
    var outgoing_referral_type: String? = null
    @SerializedName("visits_allowed")
    var visitsAllowed: String? = null
    /**
     * Unlike visitsAllowed, which is text, this count is an Int that starts at 0.
     */
    @SerializedName("visits_used")
    var visitsUsed: Int = 0
    @SerializedName("location_id")
    var locationId: String?  = null
    @SerializedName("is_internal")
    var is_internal: String? = null
    @SerializedName("amount")
    var amount: String? = null
    @SerializedName("created")
    var created: String? = null
    @SerializedName("created_by")
    var createdBy: String? = null
    @SerializedName("updated")
    var updated: String? = null
    @SerializedName("updated_by")
    var updatedBy: String? = null
    @SerializedName("updated_by_name")
    var updatedByName: String? = null
    /**
     * Nullable Boolean, so null stands for a record with no is_active value and stays distinct
     * from false.
     */
    @SerializedName("is_active")
    var isActive: Boolean? = null
    @SerializedName("urgency")
    var urgency: String? = null
    @SerializedName("urgency_title")
    var urgencyTitle: String? = null
    @SerializedName("location_name")
    var locationName: String? = null

    @SerializedName("service_request_group1")
    var service_request_group1: String? = null
    @SerializedName("service_request_group2")
    var service_request_group2: String? = null
    @SerializedName("device_type")
    var deviceType: String? = null



    var reason: String? = null
    /**
     * Starts false; having no annotation, it maps to the JSON key isChecked.
     */
    var isChecked: Boolean = false


}
