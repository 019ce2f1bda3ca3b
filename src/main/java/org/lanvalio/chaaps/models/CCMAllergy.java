/*
 * Serializable allergy record mapped from JSON. It holds the allergen and its coding, onset,
 * reaction and severity with their codes, status and inactive reason, audit fields and the
 * encounter it belongs to. synced is a plain boolean, so it reads false when the key is absent.
 */
package org.lanvalio.chaaps.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Allergy record. Fields without SerializedName keep their JSON key as the field name, hence the
 * mixed naming.
 */
public class CCMAllergy implements Serializable {
    public String id;
    public String name;
    @SerializedName("onset_date")
    public String onsetDate;
    public String reaction;
    public String severity;
    public String code;
    public String pid;
    @SerializedName("patient_allergy_id")
    public String patientAllergyId;
    public String comments;
    public String allergen_type;
    public String code_type;
    public String rxcui;
    public String created;
    public String created_by;
    public String updated;
    @SerializedName("reaction_type")
    public String reactionType;
    @SerializedName("severity_code")
    public String severityCode;
    @SerializedName("reaction_code")
    public String reactionCode;
    @SerializedName("status_type")
    public String statusType;
    public String inactive_reason;
    public String inactive_comments;
    public String encounter;
    public boolean synced;
}
