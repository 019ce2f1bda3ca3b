/*
 * Holds a screening form reply in the shape Gson fills from JSON, kept as a shared process-wide
 * instance. Each construction registers with BaseActivity's clear-data listeners. onClearData
 * drops the shared reference, so the next getInstance call builds an empty model. setList swaps in
 * a parsed reply, and isValidateData judges whichever instance is currently shared.
 */
package org.lanvalio.chaaps.fragments.screening;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.fragments.screening.util.ScreeningFormOption;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

public class ScreeningFormModel implements ClearAllModelsListener {
    private static ScreeningFormModel _obj;
    public Response response = new Response();

    /**
     * Any instance made through this constructor, including ones Gson creates with it, is added as
     * a clear-data listener.
     */
    public ScreeningFormModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static ScreeningFormModel getInstance() {
        if (_obj == null) {
            _obj = new ScreeningFormModel();
        }
        return _obj;
    }

    /**
     * Ignores the receiver and replaces the shared reference; passing null makes the next
     * getInstance build a fresh empty model.
     */
    public void setList(ScreeningFormModel data) {
        _obj = data;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    /**
     * True only when the shared model has a non-null, non-empty form list; it reads getInstance(),
     * not this.
     */
    public boolean isValidateData() {
        return getInstance().response.data != null && getInstance().response.data.formList != null && !getInstance().response.data.formList.isEmpty();
    }

    public class Response {
        public String code;

        @SerializedName("msg")
        public String message;

        public Data data;
    }

    public class Data {
        public String title;
        public boolean showTitle;
        public boolean showModelPreview;

        @SerializedName("form")
        public ArrayList<Form> formList;
    }

    public class Form {

        public String label;
        public String key;
        public String id;
        public String component;
        public String defaultValue;
        public boolean required;

        public ArrayList<ScreeningFormOption> options;
    }

}
