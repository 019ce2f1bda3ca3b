/*
 * Keeps the latest appointment list response in a process-wide slot. getInstance fills it lazily,
 * setList replaces it, and onClearData empties it so the next getInstance starts from a blank
 * Response. Every construction registers the new object with BaseActivity as a clear-data
 * listener.
 */
package org.lanvalio.chaaps.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.fragments.appointments.model.Appointment;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.ListUtil;

public class PatientAppointmentModel implements Serializable, ClearAllModelsListener {

    private static PatientAppointmentModel _obj = null;
    public Response response;

    public PatientAppointmentModel() {
        response = new Response();

        BaseActivity.addClearDataListener(this);
    }

    public static PatientAppointmentModel getInstance() {
        if (_obj == null) {
            _obj = new PatientAppointmentModel();
        }
        return _obj;
    }

    public void setList(PatientAppointmentModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    /**
     * Checks the current singleton rather than this object, so a parsed instance not yet passed to
     * setList is not what gets tested.
     */
    public boolean isValidData() {
        return ListUtil.isValidList(getInstance().response.data);
    }

    public static class Response {

        public String code;

        @SerializedName("data")
        public ArrayList<Appointment> data;
        public String msg;

        public Meta meta;
    }

    public static class Meta {
        @SerializedName("unassigned_appointments_enabled")
        public boolean locAppointmentEnabled;
    }

    /**
     * False when the response carried no meta block; otherwise the value of the
     * unassigned_appointments_enabled flag.
     */
    public boolean isLocEnabled() {
        return getInstance().response.meta != null && getInstance().response.meta.locAppointmentEnabled;
    }
}
