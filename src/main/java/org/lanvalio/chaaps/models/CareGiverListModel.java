/*
 * Holds the care-giver list from the server as a process-wide shared object. getInstance lazily
 * creates an empty model, setList swaps in a parsed model, and onClearData drops it so the next
 * getInstance starts empty again. Response carries the status code, the message mapped from the
 * "msg" key and the CareGiver records mapped from "data". Every construction registers the new
 * object with BaseActivity as a clear-data listener.
 */
package org.lanvalio.chaaps.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

/**
 * The Class CareGiverListModel.
 */
public class CareGiverListModel implements ClearAllModelsListener, Serializable {

    /**
     * The Response.
     */
    public Response response = new Response();

    /**
     * The _instance.
     */
    private static CareGiverListModel _instance;

    /**
     * Instantiates a new care giver list model.
     */
    public CareGiverListModel() {
        // Runs on every construction, including for objects later passed to setList, so a model
        // installed that way is registered for clearing as well.
        BaseActivity.addClearDataListener(this);
    }


    public static CareGiverListModel getInstance() {
        if (_instance == null)
            _instance = new CareGiverListModel();
        return _instance;
    }

    /**
     * Replaces the shared instance with the given object whatever the receiver is, so later
     * getInstance calls return the data, not this object.
     */
    public void setList(CareGiverListModel data) {
        _instance = data;
    }

    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }

    /**
     * The Class Response.
     */
    public class Response implements Serializable {

        /**
         * The Code.
         */
        public String code;

        /**
         * The Message.
         */
        @SerializedName("msg")
        public String message;

        /**
         * The ArrayList of care givers.
         */
        @SerializedName("data")
        public ArrayList<CareGiver> careGiverList;
    }


    /**
     * The Class CareGiver.
     */
    public class CareGiver implements Serializable {

        /**
         * Fields without an annotation are matched to JSON keys of exactly the same name.
         */
        public String id;
        public String user_id;
        public String pid;
        public String qb_id;
        public String careteam_role_id;
        public String relation;
        public String deactivated;
        public String active;
        public String created;
        public String name;
        public String email;
        public String city;
        public String state;
        public String street;
        public String config;
        public String deleted_at;
        public String isdeleted;
        public String phone;
        public String role_title;
    }
}
