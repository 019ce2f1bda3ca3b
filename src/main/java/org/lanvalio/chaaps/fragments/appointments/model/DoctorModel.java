/*
 * Keeps one shared, lazily created holder of a provider-list response. It is reached through
 * getInstance and replaced whole by setList. Each new instance hands itself to
 * BaseActivity.addClearDataListener. Its onClearData callback nulls the shared reference, so the
 * next getInstance starts from an empty response.
 */
package org.lanvalio.chaaps.fragments.appointments.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.ListUtil;

public class DoctorModel implements ClearAllModelsListener {

    private static DoctorModel _obj;
    public Response response = new Response();

    public DoctorModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static DoctorModel getInstance() {
        if (_obj == null) {
            _obj = new DoctorModel();
        }
        return _obj;
    }

    public void setList(DoctorModel listModel) {
        _obj = listModel;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    /**
     * Tests the shared instance's data, not this object's, so it only reflects a model after
     * setList has installed it.
     */
    public boolean validate() {
        return ListUtil.isValidList(getInstance().response.data);
    }

    public static class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<Provider> data;
    }

}
