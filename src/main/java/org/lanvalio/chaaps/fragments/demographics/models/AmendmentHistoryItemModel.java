/*
 * Maps one amendment history entry from JSON: ids, status, the list of amendments, processing
 * details, rejection reason and audit fields. Each annotation ties a field to its snake_case key.
 * patient has no annotation. getUpdatedByName uses patient to choose a display name for the last
 * updater.
 */
package org.lanvalio.chaaps.fragments.demographics.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.lanvalio.chaaps.models.Patient;
import org.lanvalio.chaaps.util.TextUtils;

public class AmendmentHistoryItemModel {

    @SerializedName("id")
    public String id;

    @SerializedName("pid")
    public String pid;

    @SerializedName("practice_id")
    public String practiceId;

    @SerializedName("object_id")
    public String objectId;

    @SerializedName("object_type")
    public String objectType;

    @SerializedName("active")
    public boolean active;

    @SerializedName("status")
    public String status;

    @SerializedName("amendments")
    public ArrayList<PatientAmendmentModel> amendments;

    @SerializedName("processed_by")
    public String processedBy;

    @SerializedName("processed_by_name")
    public String processedByName;

    @SerializedName("processed_at")
    public String processedAt;

    @SerializedName("rejection_reason")
    public String rejectionReason;

    @SerializedName("created")
    public String created;

    @SerializedName("created_by")
    public String createdBy;

    @SerializedName("created_by_name")
    public String createdByName;

    @SerializedName("updated")
    public String updated;

    @SerializedName("updated_by")
    public String updatedBy;

    @SerializedName("updated_by_name")
    public String updatedByName;

    /* extra fields */
    public Patient patient;

    /**
     * When patient is set and updatedBy equals patient.userId ignoring case, the patient's name is
     * returned; otherwise updatedByName is returned. With the same id in both it gives the patient
     * name, and with a null patient it always falls back.
     */
    public String getUpdatedByName() {
        // check if patient is not null and update_by user id is equals to patient user id
        // then display patient full name else show update by name
        if (patient != null && TextUtils.areTwoStringEqualIgnoreCase(this.updatedBy, patient.userId))
            return this.patient.getPatientName();
        else
            return this.updatedByName;
    }

}
