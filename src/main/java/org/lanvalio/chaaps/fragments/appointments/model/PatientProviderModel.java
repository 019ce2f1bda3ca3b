/*
 * Shares one lazily created holder of a response whose data is a flat list of PatientProvider.
 * setList replaces the shared instance. onClearData nulls it, so the next getInstance returns a
 * new, empty holder.
 */
package org.lanvalio.chaaps.fragments.appointments.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.ListUtil;

public class PatientProviderModel implements ClearAllModelsListener {

    private static PatientProviderModel _obj;
    public Response response = new Response();

    public PatientProviderModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static PatientProviderModel getInstance() {
        if (_obj == null) {
            _obj = new PatientProviderModel();
        }
        return _obj;
    }

    public void setList(PatientProviderModel patientProviderModel) {
        _obj = patientProviderModel;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public static class Response {

        public String code;

        @SerializedName("msg")
        public String message;

        public ArrayList<PatientProvider> data;

    }

    /**
     * Reads through getInstance, so a holder that was never passed to setList is not the one being
     * tested.
     */
    public boolean isValidData() {
        return ListUtil.isValidList(getInstance().response.data);
    }
}
