/*
 * Holds the vitals form metadata (weights, heights, rhythms, cuff options, oxygen sources, vital
 * types, refusal reasons) as a lazily created process-wide singleton that Gson fills through
 * Response and Data. Creating the instance registers it with BaseActivity as a clear-data
 * listener. When data is cleared, onClearData drops the static reference, so the next getInstance
 * builds a fresh, re-registered object. setList swaps in another instance, such as a parsed
 * response. The public validity checks read through getInstance() rather than this, so they always
 * look at whichever instance is current.
 */
package org.lanvalio.chaaps.fragments.Vitals.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.TextUtils;

public class VitalsMetaModel implements ClearAllModelsListener, Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Shared instance. It is null until the first getInstance call and again after onClearData.
     */
    private static VitalsMetaModel _instance = null;
    public Response response = new Response();
    private ArrayList<String> painScaleList;

    private VitalsMetaModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static VitalsMetaModel getInstance() {
        if (_instance == null) {
            _instance = new VitalsMetaModel();
        }
        return _instance;
    }


    /**
     * Replaces the static singleton with the given object; the receiver itself is left unchanged.
     */
    public void setList(VitalsMetaModel _instance) {
        VitalsMetaModel._instance = _instance;
    }

    @Override
    public boolean onClearData() {
        // Only the static reference is dropped. Objects that still hold the old instance keep its
        // data, but their checks read the new singleton.
        _instance = null;
        return true;
    }

    public boolean isValidData() {
        return getInstance().response.data != null;
    }


    /**
     * Needs all three cuff and position lists to be non-empty. It stops at the first list that
     * fails.
     */
    public boolean isValidItemsData() {
        return isValidCuffLocationItems() && isValidCuffSizeItems() && isValidPositionItems();
    }

    /**
     * These list checks dereference response.data directly, so they throw NullPointerException if
     * data is null. isValidData is the check that guards against that.
     */
    public boolean isValidCuffLocationItems() {
        return ListUtil.isValidList(getInstance().response.data.cuffLocation);
    }

    public boolean isValidCuffSizeItems() {
        return ListUtil.isValidList(getInstance().response.data.cuffSize);
    }

    public boolean isValidPositionItems() {
        return ListUtil.isValidList(getInstance().response.data.position);
    }


    public boolean isValidWeightList() {
        return ListUtil.isValidList(getInstance().response.data.vitalsWeight);
    }

    public boolean isValidHeightList() {
        return ListUtil.isValidList(getInstance().response.data.vitalsHeight);
    }

    public boolean isValidBMIList() {
        return ListUtil.isValidList(getInstance().response.data.vitalsBmi);
    }

    public boolean isValidBSAList() {
        return ListUtil.isValidList(getInstance().response.data.vitalsBsa);
    }

    public boolean isValidAgeRangeList() {
        return ListUtil.isValidList(getInstance().response.data.vitalsAgeRange);
    }

    public boolean isValidRhythmList() {
        return ListUtil.isValidList(getInstance().response.data.vitalsRhythm);
    }

    public boolean isValidBodyTempList() {
        return ListUtil.isValidList(getInstance().response.data.vitalsBodyTemp);
    }

    public boolean isValidRespirationList() {
        return ListUtil.isValidList(getInstance().response.data.vitalsRespiration);
    }

    public boolean isValidBloodTypeList() {
        return ListUtil.isValidList(getInstance().response.data.vitalsBloodType);
    }


    public boolean isValidSaturationMethods() {
        return ListUtil.isValidList(getInstance().response.data.vitalsSaturationMethods);
    }


    public boolean isValidOxygenSources() {
        return ListUtil.isValidList(getInstance().response.data.vitalsOxygenSources);
    }

    /**
     * Unlike the public checks, this reads response on this object, not on getInstance().
     */
    private boolean isValidVitalTypes() {
        return isValidData() && ListUtil.isValidArrayList(response.data.vitalTypes);
    }


    /**
     * Each list defaults to empty, so a key missing from the meta JSON gives an empty list rather
     * than null when Gson uses this constructor.
     */
    public class Data {

        @SerializedName("vitals_weight")
        public ArrayList<VitalMetaItemObject> vitalsWeight = new ArrayList<>();

        @SerializedName("vitals_height")
        public ArrayList<VitalMetaItemObject> vitalsHeight = new ArrayList<>();

        @SerializedName("vitals_bmi")
        public ArrayList<VitalMetaItemObject> vitalsBmi = new ArrayList<>();

        @SerializedName("vitals_bsa")
        public ArrayList<VitalMetaItemObject> vitalsBsa = new ArrayList<>();

        @SerializedName("vitals_age_range")
        public ArrayList<VitalMetaItemObject> vitalsAgeRange = new ArrayList<>();

        @SerializedName("vitals_rhythm")
        public ArrayList<VitalMetaItemObject> vitalsRhythm = new ArrayList<>();

        @SerializedName("vitals_body_temp")
        public ArrayList<VitalMetaItemObject> vitalsBodyTemp = new ArrayList<>();

        @SerializedName("vitals_respiration")
        public ArrayList<VitalMetaItemObject> vitalsRespiration = new ArrayList<>();

        @SerializedName("vitals_blood_type")
        public ArrayList<VitalMetaItemObject> vitalsBloodType = new ArrayList<>();

        @SerializedName("vitals_position")
        public ArrayList<VitalMetaItemObject> position = new ArrayList<>();

        @SerializedName("vitals_cuff_location")
        public ArrayList<VitalMetaItemObject> cuffLocation = new ArrayList<>();

        @SerializedName("vitals_cuff_size")
        public ArrayList<VitalMetaItemObject> cuffSize = new ArrayList<>();


        @SerializedName("vitals_saturation_methods")
        public ArrayList<VitalMetaItemObject> vitalsSaturationMethods = new ArrayList<>();

        @SerializedName("vitals_oxygen_sources")
        public ArrayList<VitalMetaItemObject> vitalsOxygenSources = new ArrayList<>();

        @SerializedName("vitals")
        public ArrayList<MetaKeyTitle> vitalTypes = new ArrayList<>();

        @SerializedName("refusal_reasons")
        public ArrayList<RefusalReason> refusalReasons = new ArrayList<>();


        public Data() {
        }

    }

    public class Response {

        @SerializedName("msg")
        public String message;

        public String code;

        public Data data = new Data();

        public Response() {
        }
    }

    public class RefusalReason {
        public String code;
        public String reason;


        public RefusalReason() {
        }

        /**
         * toString returns the reason text through TextUtils.getValidText, so any view that relies
         * on toString shows the reason, not the code.
         */
        @Override
        public String toString() {
            return TextUtils.getValidText(reason);
        }
    }

}
