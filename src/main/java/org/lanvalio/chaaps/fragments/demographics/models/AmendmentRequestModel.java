/*
 * Serializable record of one amendment request, with the same fields as a history entry plus msg.
 * Fields without annotations (id, pid, status, amendments, msg) map under Gson's default rule to
 * JSON keys of the same name.
 */
package org.lanvalio.chaaps.fragments.demographics.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class AmendmentRequestModel implements Serializable {

    public String id;

    public String pid;

    @SerializedName("practice_id")
    public String practiceId;

    @SerializedName("object_id")
    public String objectId;

    @SerializedName("object_type")
    public String objectType;

    /**
     * Parsed as a boolean, so the JSON value must be boolean-compatible.
     */
    @SerializedName("active")
    public boolean active;

    public String status;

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

    public String msg;

}
