/*
 * Keeps one process-wide result of a user-creation call: the code, the message and the created
 * Patient. getInstance lazily makes a default object, and setList swaps in a parsed one.
 * onClearData runs through the BaseActivity clear-data listeners, blanks the result and drops it,
 * so the next getInstance starts empty.
 */
package org.lanvalio.chaaps.fragments.Caregivers.models;

import com.google.gson.annotations.SerializedName;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.models.Patient;

public class CreateUserResponseModel implements ClearAllModelsListener {

    private static CreateUserResponseModel _obj;

    public Response response = new Response();

    public CreateUserResponseModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static CreateUserResponseModel getInstance() {
        if (_obj == null) {
            _obj = new CreateUserResponseModel();
        }
        return _obj;
    }

    public void setList(CreateUserResponseModel model) {
        _obj = model;
    }

    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";

        _obj = null;
        return true;
    }

    public class Response {

        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        public Patient data;
    }

    /**
     * Checks the shared singleton, not this object, so a parsed model must be passed to setList
     * before this method reflects it.
     */
    public boolean isValidObject() {
        return CreateUserResponseModel.getInstance()
                .response.data != null;
    }
}
