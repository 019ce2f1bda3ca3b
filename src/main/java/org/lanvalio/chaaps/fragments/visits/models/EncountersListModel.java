/*
 * Holds the process-wide list of encounter records from a paged response, with its pagination
 * meta. getInstance creates the shared object lazily, setList swaps in another one, and
 * appendEncounters merges a further page into it. Each constructed object registers with
 * BaseActivity, so onClearData can blank the code and message and drop the shared reference.
 * EncounterData maps one encounter's JSON keys and can print itself as a date and visit reason
 * line.
 */
package org.lanvalio.chaaps.fragments.visits.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.DateTimeUtil;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.PaginationMetaModel;
import org.lanvalio.chaaps.util.TextUtils;

public class EncountersListModel implements ClearAllModelsListener {
    private static EncountersListModel _obj = null;

    public Response response = new Response();

    public EncountersListModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static EncountersListModel getInstance() {
        if (_obj == null) {
            _obj = new EncountersListModel();
        }
        return _obj;
    }

    public void setList(EncountersListModel model) {
        _obj = model;
    }

    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    /**
     * Unlike the other checks, this reads this object's own response rather than getInstance's;
     * ListUtil.isValidArrayList decides validity.
     */
    public boolean isValidData() {
        return ListUtil.isValidArrayList(response.data);
    }

    /**
     * Walks the shared list and returns true at the first record whose parentId
     * TextUtils.isNotPositiveInt accepts; an invalid list gives false.
     */
    public boolean parentEncounterAvailable() {
        if (getInstance().isValidData()) {
            for (EncounterData data : getInstance().response.data) {
                if (TextUtils.isNotPositiveInt(data.parentId))
                    return true;
            }
        }
        return false;
    }

    /**
     * Adds a later page's records to the shared list in their order and skips any record already
     * present. EncounterData does not override equals, so only the very same object counts as a
     * duplicate. model.response.data must not be null.
     */
    public void appendEncounters(EncountersListModel model) {
        for (EncounterData data : model.response.data) {
            // Each contains call scans the whole shared list, so merging n records into m existing
            // ones costs about n times m comparisons.
            if (!getInstance().response.data.contains(data))
                getInstance().response.data.add(data);
        }
    }

    public static class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        /**
         * Starts as an empty list, so a model built in code can be iterated and appended to at
         * once.
         */
        public ArrayList<EncounterData> data = new ArrayList<>();
        public PaginationMetaModel meta;
    }

    /**
     * Serializable with a fixed serialVersionUID, and shallow-cloneable through clone.
     */
    public static class EncounterData implements Serializable, Cloneable {
        private static final long serialVersionUID = 1L;
        /**
         * transient, so Gson skips it and Java serialization restores it as false; it only carries
         * selection state.
         */
        public transient boolean isChecked = false;
        public String id;
        @SerializedName("billing_type")
        public String billingType;
        @SerializedName("billing_user_name")
        public String billingUserName;
        public String status;
        public String type;
        public String pid;
        public String reason;
        @SerializedName("case_id")
        public String caseId;
        @SerializedName("appointment_id")
        public String appointmentId;
        @SerializedName("created_by_name")
        public String createdByName;
        public String encounter;
        public String date;
        public String created;
        @SerializedName("encounter_updated")
        public String encounterUpdated;
        @SerializedName("encounter_updated_by")
        public String encounterUpdatedBy;
        @SerializedName("encounter_updated_by_name")
        public String encounterUpdatedByName;
        @SerializedName("cpt_code")
        public String cptCode;
        public String specialty;
        @SerializedName("chief_complaint")
        public String chiefComplaint;
        @SerializedName("encounter_type")
        public String encounterType;
        @SerializedName("location_id")
        public String locationId;
        @SerializedName("provider_id")
        public String providerId;
        public String deleted;
        @SerializedName("parent_id")
        public String parentId;
        @SerializedName("visit_reason")
        public String visitReason;
        public String template;
        @SerializedName("provider_name")
        public String providerName;
        @SerializedName("template_title")
        public String templateTitle;
        @SerializedName("encounter_pdf")
        public String encounterPdf;
        @SerializedName("specialty_id")
        public String specialtyId;
        @SerializedName("esuper_bill_status")
        public String eSuperBillStatus;
        @SerializedName("visit_reason_title")
        public String visitReasonTitle;
        @SerializedName("encounter_type_title")
        public String encounterTypeTitle;
        @SerializedName("encounter_data_type")
        public String encounterDataType;
        @SerializedName("non_mu")
        public boolean nonMu;
        @SerializedName("assigned_provider")
        public Provider assignedProvider;
        @SerializedName("is_generated_esuper_bill")
        public boolean isGeneratedEsuperBill;
        /**
         * Maps the capitalised "Location" key; getLocationString reads its name.
         */
        @SerializedName("Location")
        public EncListLocationData location;
        @SerializedName("can_unsign")
        public boolean canUnSign;
        @SerializedName("referring_provider_name")
        public String referringProviderName;
        @SerializedName("referring_provider_id")
        public String referringProviderId;

        /**
         * Returns the location's name, or an empty string when location is null or
         * TextUtils.isTextValid rejects the name.
         */
        public String getLocationString() {
            if (location == null)
                return "";
            return TextUtils.isTextValid(location.name) ? location.name : "";
        }

        @Override
        public String toString() {
            // Converts date from "yyyy-MM-dd HH:mm:ss" to "MM/dd/yyyy HH:mm" and appends the visit
            // reason title after a space; both values first pass through TextUtils.getValidText.
            return DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy HH:mm", TextUtils.getValidText(date)) + " " + TextUtils.getValidText(visitReasonTitle);
        }

        /**
         * Object.clone copies field references, so the copy shares assignedProvider and location
         * with the original.
         */
        @SuppressWarnings("CloneDoesntCallSuperClone")
        @Override
        public EncounterData clone() {
            try {
                return (EncounterData) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
