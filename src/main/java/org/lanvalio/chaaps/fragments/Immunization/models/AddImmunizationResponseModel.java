/*
 * Holds the parsed reply to an add-immunization request as a replaceable app-wide singleton, and
 * exposes the created record's id once the reply carries data. Each instance registers with
 * BaseActivity for clear-data callbacks. setList swaps in a parsed reply, getInstance lazily
 * creates an empty one, and onClearData discards the current one.
 */
package org.lanvalio.chaaps.fragments.Immunization.models;

import com.google.gson.annotations.SerializedName;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

public class AddImmunizationResponseModel implements ClearAllModelsListener {
    public AddImmunizationResponseModel() {
        // Every construction registers here, including Gson building a parsed reply through this
        // no-arg constructor, so each instance can be told to clear.
        BaseActivity.addClearDataListener(this);
    }

    private static AddImmunizationResponseModel _obj;

    public static AddImmunizationResponseModel getInstance() {
        if (_obj == null) {
            _obj = new AddImmunizationResponseModel();
        }

        return _obj;
    }

    /**
     * Replaces the shared instance, so later getInstance() and getRecordId calls read obj's reply.
     */
    public void setList(AddImmunizationResponseModel obj) {
        _obj = obj;
    }

    public AddImmunizationResponseModel.Response response = new AddImmunizationResponseModel.Response();

    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;

        return true;
    }

    public boolean isValidObject() {
        return AddImmunizationResponseModel.getInstance().response.data != null;
    }

    /**
     * Reads through the current singleton rather than this instance, and returns "" while data is
     * null.
     */
    public String getRecordId() {
        return AddImmunizationResponseModel.getInstance().isValidObject() ?
                AddImmunizationResponseModel.getInstance().response.data.id
                : "";
    }

    public class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public ImmunizationListItemModel data;
    }


}
