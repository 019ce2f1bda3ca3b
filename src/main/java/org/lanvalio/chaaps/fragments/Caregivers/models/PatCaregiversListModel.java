/*
 * Caches the process-wide caregiver list for the current patient, plus a flag telling whether the
 * service response has arrived. setList installs a parsed model and marks it loaded. onClearData
 * runs through the BaseActivity clear-data listeners, resets the flag and drops the singleton, so
 * the next getInstance builds an empty, unloaded model.
 */
package org.lanvalio.chaaps.fragments.Caregivers.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.ListUtil;

public class PatCaregiversListModel implements ClearAllModelsListener {

    private static PatCaregiversListModel _obj;
    public boolean isServiceDataLoaded;
    public Response response = new Response();

    public PatCaregiversListModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static PatCaregiversListModel getInstance() {
        if (_obj == null) {
            _obj = new PatCaregiversListModel();
        }
        return _obj;
    }

    public void setList(PatCaregiversListModel list) {
        _obj = list;
        // The flag is set on the incoming object, because that object becomes the one getInstance
        // returns.
        _obj.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    public class Response {

        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        public ArrayList<PatCareGiversItemModel> data = new ArrayList<>();
    }

    public boolean isValidData() {
        return ListUtil.isValidList(PatCaregiversListModel.getInstance().response.data);
    }
}
