/*
 * Keeps the last response holding the selected patient and caregiver as a shared instance. setList
 * replaces that instance with a parsed model, and onClearData drops it. The isValid checks read
 * through getInstance, so after a clear they see a fresh Response whose data is null.
 */
package org.lanvalio.chaaps.fragments.Caregivers.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

public class CGSelectedPatientModel implements Serializable, ClearAllModelsListener {
    private static final long serialVersionUID = 1L;
    private static CGSelectedPatientModel _obj = null;
    public Response response = new Response();

    private CGSelectedPatientModel() {
    }

    public static CGSelectedPatientModel getInstance() {
        if (_obj == null) {
            _obj = new CGSelectedPatientModel();
        }
        return _obj;
    }

    public void setList(CGSelectedPatientModel _model) {
        CGSelectedPatientModel._obj = _model;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        return CGSelectedPatientModel.getInstance().response.data != null;
    }

    public boolean isValidPatient() {
        return isValidData() && CGSelectedPatientModel.getInstance().response.data.patient != null;
    }

    /**
     * Like isValidPatient, this reads the shared instance rather than this, so calling it on a
     * stale reference still reports on the current data.
     */
    public boolean isValidCareGiver() {
        return isValidData() && CGSelectedPatientModel.getInstance().response.data.caregiver != null;
    }

    public class Response implements Serializable {
        @SerializedName("msg")
        public String message;
        public String code;
        public Data data;

    }

    public class Data implements Serializable {
        @SerializedName("Patient")
        public CGSelectedPatient patient;
        @SerializedName("caregiver")
        public PatCareGiversItemModel caregiver;
    }
}
