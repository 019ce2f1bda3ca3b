/*
 * Keeps the points-history response as one shared instance whose data list holds compliance
 * entries. getInstance creates an empty model when none exists, setList replaces it with a parsed
 * model and sets its loaded flag, and onClearData releases it.
 */
package org.lanvalio.chaaps.fragments.rewards.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.ListUtil;

public class PatientPointsHistoryModel implements ClearAllModelsListener, Serializable {

    private static PatientPointsHistoryModel _obj;

    public Response response = new Response();

    public boolean isServiceDataLoaded;

    private PatientPointsHistoryModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static PatientPointsHistoryModel getInstance() {
        if (_obj == null) {
            _obj = new PatientPointsHistoryModel();
        }

        return _obj;
    }

    /**
     * Only mdl gets the loaded flag; an instance obtained earlier keeps its old state, so callers
     * should fetch getInstance again afterwards.
     */
    public void setList(PatientPointsHistoryModel mdl) {
        _obj = mdl;
        mdl.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public boolean isDataValid() {
        return getInstance().response.data != null && ListUtil.isValidList(getInstance().response.data);
    }

    public class Response implements Serializable {

        public String code;
        @SerializedName("msg")
        public String message;
        /**
         * Stays null until a parsed response is installed, which makes isDataValid return false
         * for a freshly created model.
         */
        public ArrayList<PatientComplianceItemModel> data;

    }

}
