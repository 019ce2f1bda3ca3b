/*
 * Holds the shared response for a list of wrapped providers, where each data entry nests a
 * PatientProvider under the JSON key User. getInstance lazily creates the single shared instance,
 * and setList swaps in a parsed one. onClearData drops it, so later calls start empty.
 * getProviders unwraps the entries into a plain list.
 */
package org.lanvalio.chaaps.fragments.appointments.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.ListUtil;

public class PatientCalProviderModel implements ClearAllModelsListener {

    private static PatientCalProviderModel _obj;
    public Response response = new Response();

    public PatientCalProviderModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static PatientCalProviderModel getInstance() {
        if (_obj == null) {
            _obj = new PatientCalProviderModel();
        }
        return _obj;
    }

    public void setList(PatientCalProviderModel patientProviderModel) {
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

        public ArrayList<Data> data;

    }

    /**
     * This wrapper exists because each list element carries its provider under User. Gson fills
     * the package-private field by reflection.
     */
    public static class Data {
        @SerializedName("User")
        PatientProvider user;
    }

    public boolean isValidData() {
        return ListUtil.isValidList(getInstance().response.data);
    }

    /**
     * Returns a new list on both paths. For example, three data entries give three PatientProvider
     * objects in the same order, and invalid data gives an empty list.
     */
    public ArrayList<PatientProvider> getProviders() {
        if (isValidData()) {
            ArrayList<PatientProvider> providers = new ArrayList<>(getInstance().response.data.size());
            getInstance().response.data.forEach(data -> providers.add(data.user));
            return providers;
        } else {
            return new ArrayList<>(0);
        }
    }
}
