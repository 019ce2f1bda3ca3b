/*
 * Holds a patient's prescribed medications as a shared, lazily created object. setList installs a
 * parsed model and marks it loaded, onClearData unmarks and drops it, and isValidData tests the
 * shared list. Each ERXMedication maps the server's snake_case keys onto Java fields, several of
 * them under different names.
 */
package org.lanvalio.chaaps.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.ListUtil;

public class ERXMedicationModel implements Serializable, ClearAllModelsListener {

    /**
     * The Constant serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The _instance.
     */
    private static ERXMedicationModel _obj;

    /**
     * The Response.
     */
    public Response response = new Response();
    /**
     * Only setList sets this to true, so an object made by getInstance reads false until data is
     * installed.
     */
    public boolean isServiceDataLoaded;

    private ERXMedicationModel() {
    }

    public static ERXMedicationModel getInstance() {
        if (_obj == null)
            _obj = new ERXMedicationModel();
        return _obj;
    }

    public void setList(ERXMedicationModel data) {
        _obj = data;
        _obj.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        _obj.isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    /**
     * Delegates to ListUtil.isValidList on the shared instance's list, not on the receiver's.
     */
    public boolean isValidData() {
        return ListUtil.isValidList(getInstance().response.data);
    }

    /**
     * The Class Response.
     */
    public class Response {

        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        @SerializedName("data")
        public ArrayList<ERXMedication> data = new ArrayList<>();

    }

    /**
     * The Class ERXMedication.
     */
    public class ERXMedication {
        /**
         * The JSON key "ds_medication_id" lands in medicationId and "patient_id" lands in pid, so
         * anyone matching server keys must use the annotation values.
         */
        @SerializedName("ds_medication_id")
        public String medicationId;

        @SerializedName("patient_id")
        public String pid;

        @SerializedName("drug_search_name")
        public String drugSearchName;
        @SerializedName("use_free_text")
        public String useFreeText;
        /**
         * Unlike its neighbours this is held as a boolean, while route below keeps a separate text
         * value.
         */
        @SerializedName("ds_route")
        public boolean dsRoute;
        public String strength;
        public String dispense;
        public String refills;

        public String source;
        /**
         * Dates are kept as raw strings and are not parsed anywhere in this model.
         */
        @SerializedName("date_prescribed")
        public String datePrescribed;
        public String note;

        @SerializedName("ds_medication_status")
        public String medicationStatus;
        public String daw;
        public String substitute;

        @SerializedName("filled_date")
        public String filledDate;
        @SerializedName("pharmacy_notes")
        public String pharmacyNotes;

        /**
         * The lexi identifiers are kept as strings exactly as received.
         */
        @SerializedName("lexi_gen_product_id")
        public String lexiGenProductId;

        @SerializedName("lexi_synonym_type_id")
        public String lexiSynonymTypeId;
        @SerializedName("lexi_drug_syn_id")
        public String lexiDrugSynId;

        @SerializedName("additional_sig")
        public String additionalSig;

        @SerializedName("ds_prescription_status")
        public String prescriptionStatus;

        /**
         * The "one_time" key is stored in onTime.
         */
        @SerializedName("one_time")
        public String onTime;

        /**
         * The "interval" key is stored under the name frequency.
         */
        @SerializedName("interval")
        public String frequency;
        public String schedule;
        public String route;
        @SerializedName("dispense_units")
        public String dispenseUnits;
        @SerializedName("dispense_unit_id")
        public String dispenseUnitId;
        /**
         * Fields without an annotation, such as prn, quantity and drug, are matched to JSON keys
         * of the same name.
         */
        public String prn;
        @SerializedName("prn_option")
        public String prnOption;

        @SerializedName("prn_other_text")
        public String prnOtherText;

        public String quantity;

        @SerializedName("days_supply")
        public String daysSupply;

        @SerializedName("ndc")
        public String ndc;

        @SerializedName("status_notes")
        public String statusNotes;

        @SerializedName("updated_by_name")
        public String updatedByName;

        public String drug;

        public String created;

        @SerializedName("date_reported")
        public String dateReported;

        @SerializedName("date_written")
        public String dateWritten;
    }

}
