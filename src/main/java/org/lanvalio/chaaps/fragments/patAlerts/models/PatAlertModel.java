/*
 * Holds the alert response as one lazily created shared instance whose data splits into active and
 * inactive lists, with "msg" mapped to message for Gson. Callers get it through getInstance or
 * install a parsed object with setList, then read through getDataList, which returns an empty list
 * when data or the chosen list is missing. Each new instance registers with BaseActivity, and
 * onClearData blanks code and message and drops the shared instance so the next getInstance builds
 * a fresh one.
 */
package org.lanvalio.chaaps.fragments.patAlerts.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.models.BaseModel;
import org.lanvalio.chaaps.util.ListUtil;

public class PatAlertModel extends BaseModel implements ClearAllModelsListener {

    private static PatAlertModel _obj;

    public Response response = new Response();

    public static class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data;
    }

    public static class Data {
        public ArrayList<PatAlert> active, inactive;
    }

    public PatAlertModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static PatAlertModel getInstance() {
        if (_obj == null)
            _obj = new PatAlertModel();

        return _obj;
    }

    /**
     * Replaces the shared instance rather than this object's fields, so later reads on any
     * instance see obj.
     */
    public void setList(PatAlertModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;

        return true;
    }


    //##################################### Validation ##################################################

    public boolean isValidActive() {
        // Reads through getInstance rather than this, so the check covers the shared instance even
        // when called on another object.
        return isValidData() && ListUtil.isValidList(getInstance().response.data.active);
    }

    public boolean isValidInActive() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.inactive);
    }

    public boolean isValidData() {
        return getInstance().response.data != null;
    }

    /**
     * Returns the stored list itself when valid, so caller edits change the model; the fallback is
     * a new empty list on each call.
     */
    public ArrayList<PatAlert> getDataList(boolean active) {
        if (active) {
            if (isValidActive()) {
                return getInstance().response.data.active;
            }
        } else {
            if (isValidInActive()) {
                return getInstance().response.data.inactive;
            }
        }
        return new ArrayList<>(0);
    }

}
