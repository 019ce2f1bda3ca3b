/*
 * Groups intervention records by kind: medications, education, radiology, guidelines and lab
 * orders. Each list starts empty, so a new object can be iterated at once. MedicationData maps
 * snake_case server keys such as "date_written" and "ds_medication_status" onto camelCase fields.
 */
package org.lanvalio.chaaps.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.fragments.labs.LabOrder;
import org.lanvalio.chaaps.models.ccm.CCMGuidelinesModel;

/**
 * The Class Interventions.
 */
public class Interventions implements Serializable {

    public ArrayList<MedicationData> medication = new ArrayList<>();
    public ArrayList<CCMEducation> education = new ArrayList<>();
    public ArrayList<CCMRadiology> radiology = new ArrayList<>();
    public ArrayList<CCMGuidelinesModel.CCMGuideLine> guidelines = new ArrayList<>();
    public ArrayList<LabOrder> labs = new ArrayList<>();

    /**
     * Inner, not static, so each MedicationData is tied to an enclosing Interventions object.
     */
    public class MedicationData implements Serializable {
        public String id;
        public String drug;
        @SerializedName("date_written")
        public String dateWritten;

        @SerializedName("lexi_gen_product_id")
        public String lexiGenProductId;
        @SerializedName("drug_search_name")
        public String drugSearchName;
        @SerializedName("ds_medication_status")
        public String medicationStatus;
        public String strength;
    }
}
