/*
 * Models one lab order as received from JSON through Gson, with order, provider, assignment,
 * status and permission fields, the order's tests as LabObservation objects and a nested Label
 * block. Small helpers turn raw fields into answers the screens need: a usable encounter id,
 * whether the order came through the XLU import, and whether a result may still be added. Equality
 * and hashing look only at id, so two instances with the same id count as one order in sets and
 * list lookups.
 */
package org.lanvalio.chaaps.fragments.labs;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.util.TextUtils;

public class LabOrder implements Serializable {
    /**
     * Fixed so serialized LabOrder instances keep a stable class version across changes to the
     * fields.
     */
    public static final long serialVersionUID = 1L;
    /**
     * The importType value that isImportXlu checks for.
     */
    public static final String XLU = "XLU";
    public String pid,date,id,encounter,comments,created,code,status,system,
            patient_instructions,updated,title,created_by_name,
            location,abnormal_count;
    @SerializedName("lab_test_id") public String labTestId;
    @SerializedName("updated_by") public String updatedBy;
    @SerializedName("observation_id") public String testId;
    @SerializedName("long_desc") public String longDescription;
    @SerializedName("short_desc") public String shortDescription;
    @SerializedName("accession_number") public String accessionNumber;
    @SerializedName("order_datetime") public String orderDatetime;
    @SerializedName("order_number") public String orderNumber;
    @SerializedName("lab_name") public String labName;
    @SerializedName("practice_id") public String practiceId;
    @SerializedName("updated_by_name") public String updatedByName;
    @SerializedName("location_id") public String locationId;
    @SerializedName("provider_id") public String providerId;
    @SerializedName("provider_name") public String providerName;
    @SerializedName("assigned_to_specialty") public String assignedToSpecialty;
    @SerializedName("assign_to") public String assignTo;
    @SerializedName("assign_to_name") public String assignToName;
    @SerializedName("date_ordered") public String dateOrdered;
    @SerializedName("ordering_provider_id") public String orderingProviderId;
    @SerializedName("ordering_provider_name") public String orderingProviderName;
    @SerializedName("ordering_provider_specialty") public String orderingProviderSpecialty;
    @SerializedName("result_status") public String resultStatus;
    @SerializedName("result_status_text") public String resultStatusText;
    @SerializedName("status_text") public String statusText;
    @SerializedName("no_delete_reason") public String noDeleteReason;
    @SerializedName("no_cancel_reason") public String noCancelReason;
    @SerializedName("no_unsign_reason") public String noUnsignReason;
    @SerializedName("created_by") public String createdBy;
    @SerializedName("health_conditions") public String healthConditions;
    @SerializedName("health_conditions_name") public String healthConditionsName;
    @SerializedName("associated_intervention") public String associatedIntervention;
    @SerializedName("import_type") public String importType;
    @SerializedName("lab_npi") public String labNpi;
    @SerializedName("lab_observation_id") public String labObservationId;
    @SerializedName("lab_order_id") public String labOrderId;
    @SerializedName("linked_with_awv") public String linkedWithAwv;
    @SerializedName("lab_id") public String labId;
    @SerializedName("lab_ppid") public String labPpid;
    @SerializedName("result_created_by_name") public String resultCreatedBy;
    @SerializedName("bill_to") public String billTo;
    public boolean active,acknowledged,checked,fromExtraction,
            reviewed,signed,cancelled;
    @SerializedName("allow_manual_results") public boolean allowManualResults;
    @SerializedName("can_delete") public boolean canDelete;
    @SerializedName("can_unsign") public boolean canUnsign;
    @SerializedName("can_cancel") public boolean canCancel;
    @SerializedName("linked_lab") public boolean linkedLab;
    @SerializedName("other_encounter_order") public boolean otherEncounterOrder;
    @SerializedName("has_result") public boolean hasResult;
    @SerializedName("sent") public boolean sent;
    /**
     * Filled from the "LabTests" JSON key; geObservationResult returns this same list, not a copy.
     */
    @SerializedName("LabTests") public ArrayList<LabObservation>LabObservations;
    public Label label;
    /**
     * Starts empty, so code reading it sees an empty list unless the JSON sets the key to null.
     */
    public ArrayList<LabValue>value = new ArrayList<>();

    /**
     * Treats null, empty and "0" alike as no encounter and returns "" for them; "0" gives "" while
     * "57" gives "57".
     */
    public String getEncounter() {
        if (encounter!=null && !encounter.isEmpty() && !encounter.equalsIgnoreCase("0")){
            return encounter;
        }
        return "";
    }

    /**
     * Compares importType with XLU through TextUtils' ignore-case check.
     */
    public boolean isImportXlu() {
        return TextUtils.areTwoStringEqualIgnoreCase(importType,XLU);
    }

    /**
     * A result may be added only while the order is not acknowledged and manual results are
     * allowed; acknowledged=false with allowManualResults=true gives true, and acknowledged=true
     * gives false whatever the other flag is.
     */
    public boolean canAddResult() {
        return !acknowledged && allowManualResults;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof LabOrder){
            return TextUtils.areTwoStringEqual(id,((LabOrder)obj).id);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return TextUtils.getValidText(id).hashCode();
    }

    public ArrayList<LabObservation> geObservationResult() {
    return LabObservations;
    }

    /**
     * Order and patient details read from the "label" JSON object; orderNumber has no
     * SerializedName, so it binds to the key "orderNumber" as written.
     */
    public static class Label implements Serializable {
        public String orderNumber;
        @SerializedName("order_datetime") public String orderDatetime;
        @SerializedName("ordering_provider_name") public String orderingProviderName;
        @SerializedName("patient_name") public String patientName;
        @SerializedName("patient_mrn") public String patientMrn;
        @SerializedName("patient_dob") public String patientDob;
        @SerializedName("patient_pid") public String patientPid;
        @SerializedName("patient_sex") public String patientSex;
    }
}
