/*
 * Holds the encounter list response in a lazily created singleton whose private constructor
 * registers it with BaseActivity. onClearData drops it so the next getInstance builds a fresh,
 * empty one, and setList swaps in a parsed instance.
 */
package org.lanvalio.chaaps.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

public class PatientEncounterModel implements ClearAllModelsListener {

    private static PatientEncounterModel instance = null;
    public Response response;

    private PatientEncounterModel() {
        response = new Response();

        BaseActivity.addClearDataListener(this);
    }

    public static PatientEncounterModel getInstance() {
        if (instance == null) {
            instance = new PatientEncounterModel();
        }
        return instance;
    }

    public void setList(PatientEncounterModel list) {
        instance = list;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    public boolean isValidData() {
        // Reads the singleton, not the receiver, and is true only for a non-null, non-empty list;
        // a Response made by its own constructor starts with an empty list.
        return getInstance().response.data != null && !getInstance().response.data.isEmpty();
    }

    public class Response {

        public String code;

        @SerializedName("msg")
        public String message;

        public ArrayList<Data> data;

        public Response() {
            this.data = new ArrayList<>();
        }
    }

    /**
     * Plain fields matched by name; all are strings, including date.
     */
    public class Data {

        public String id;
        public String encounter;
        public String facility;
        public String date;
        public String reason;
        public String status;
        public String type;
    }
}
