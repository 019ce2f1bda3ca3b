/*
 * Keeps the patient's point balance as one shared instance. A parsed response is installed through
 * setList, and the two getters read the points text from that instance's data object. onClearData
 * drops the instance so the next getInstance returns an empty model.
 */
package org.lanvalio.chaaps.fragments.rewards.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.TextUtils;

public class PatientRewardsPonintModel implements ClearAllModelsListener, Serializable {

    private static PatientRewardsPonintModel _obj;

    public Response response = new Response();

    public boolean isServiceDataLoaded;

    private PatientRewardsPonintModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static PatientRewardsPonintModel getInstance() {
        if (_obj == null) {
            _obj = new PatientRewardsPonintModel();
        }

        return _obj;
    }

    public void setList(PatientRewardsPonintModel mdl) {
        _obj = mdl;
        mdl.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public boolean isDataValid() {
        // Checks only that the data object exists, not that points is set.
        return getInstance().response.data != null;
    }

    /**
     * Call only after isDataValid returns true: data starts as null and would be dereferenced
     * here.
     */
    public int getPointsInt() {
        return TextUtils.getIntegerValue(getInstance().response.data.points);
    }

    public String getPoints() {
        return TextUtils.getValidText(getInstance().response.data.points);
    }

    public class Response implements Serializable {

        public String code;
        @SerializedName("msg")
        public String message;
        public Data data;


    }

    /**
     * Wraps the single points value, which the response carries as text and getPointsInt converts.
     */
    public class Data {
        public String points;
    }

}
