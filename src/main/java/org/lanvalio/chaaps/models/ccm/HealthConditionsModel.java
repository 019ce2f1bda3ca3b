/*
 * Keeps health-condition responses in two shared slots: one for the regular list and one for
 * search results. Each slot is created lazily by its getter and replaced by its setter.
 * onClearData nulls both slots; it runs because every constructed model registers with
 * BaseActivity. isValidData checks only the regular slot, and HealthConditionData carries the
 * JSON-mapped condition fields plus a local selection flag.
 */
package org.lanvalio.chaaps.models.ccm;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

public class HealthConditionsModel implements ClearAllModelsListener {

    /**
     * The slots are separate, so storing search results with setSearchList leaves the regular list
     * untouched.
     */
    private static HealthConditionsModel instance, searchInstance;
    public Response response = new Response();


    private HealthConditionsModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static HealthConditionsModel getSearchInstance() {
        if (searchInstance == null) {
            searchInstance = new HealthConditionsModel();
        }
        return searchInstance;
    }

    public static HealthConditionsModel getInstance() {
        if (instance == null) {
            instance = new HealthConditionsModel();
        }
        return instance;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        searchInstance = null;
        return true;
    }

    public void setList(HealthConditionsModel model) {
        HealthConditionsModel.instance = model;
    }

    /**
     * This writes the static search slot even though it is an instance method, so the receiver is
     * ignored.
     */
    public void setSearchList(HealthConditionsModel model) {
        searchInstance = model;
    }

    /**
     * This reads the regular slot only. It returns true when data is non-null and holds at least
     * one entry, so a response with "data": [] gives false.
     */
    public boolean isValidData(){
        return (getInstance().response.data != null && !getInstance().response.data.isEmpty());
    }

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;

        /**
         * data starts empty on a model built by the constructor, so isValidData stays false until
         * a list with entries is stored.
         */
        public ArrayList<HealthConditionData> data = new ArrayList<>();
    }

    public class HealthConditionData {
        public String id;
        public String type;
        public String name;
        public String severity;
        @SerializedName("severity_title")
        public String severityTitle;
        /**
         * The JSON key occurrence fills chornicityId and occurrence_title fills chornicity.
         * Likewise, outcome fills status and outcome_title fills statusTitle.
         */
        @SerializedName("occurrence")
        public String chornicityId;
        @SerializedName("occurrence_title")
        public String chornicity;
        @SerializedName("icd_code")
        public String icdCode;
        public String begdate;
        public String enddate;
        @SerializedName("outcome")
        public String status;
        @SerializedName("outcome_title")
        public String statusTitle;
        public String comments;
        public String created_by;
        public String updated;
        public String created_at;
        public String icd_short_desc;
        public String long_desc;
        public String onset;
        public String icd_code_name;
        public String destination;

        /**
         * It starts false, and no method here sets it.
         */
        public boolean isChecked;

    }
}
