/*
 * Keeps the patients linked to a care giver as a shared object that getInstance creates lazily,
 * setCareTeamList replaces and onClearData discards. Each Data entry pairs a user id and pid with
 * the Patient parsed from "patient_data". The constructor is private, so the code here only builds
 * instances through getInstance, and each one registers with BaseActivity for clearing.
 */
package org.lanvalio.chaaps.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.ListUtil;

public class CareGiverPatientModel implements ClearAllModelsListener {
    private static CareGiverPatientModel instance = null;

    public Response response = new Response();

    private CareGiverPatientModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static CareGiverPatientModel getInstance() {
        if (instance == null)
            instance = new CareGiverPatientModel();
        return instance;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }


    /**
     * Sets the care team list.
     */

    public void setCareTeamList(CareGiverPatientModel data) {
        // Swaps the shared instance and leaves the receiver itself unchanged.
        instance = data;
    }

    /*
     * Response sub class to inflate the data
     * */

    public class Response {

        public String code;

        @SerializedName("msg")
        public String message;

        /**
         * The ArrayList of Data
         */
        public ArrayList<Data> data;

    }

    /**
     * The Data.
     */
    public class Data {

        @SerializedName("user_id")
        public String userId;
        public String pid;

        @SerializedName("patient_data")
        public Patient patData;
    }

    /**
     * Gets the members validity.
     *
     * @return boolean
     */
    public boolean isValidData() {
        // Reads the shared instance rather than this object, and is true only when the list is
        // non-null and ListUtil.isValidList accepts it.
        return getInstance().response.data != null
                &&
                ListUtil.isValidList(getInstance().response.data);
    }

    public boolean isValidPatData() {
        return getInstance().response.data != null
                &&
                ListUtil.isValidList(getInstance().response.data);
    }
}
