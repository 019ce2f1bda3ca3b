/*
 * Keeps the last contacts response as a lazily created singleton. setList swaps in a parsed model
 * and marks it loaded, and onClearData clears the flag and drops the instance. Unlike the consent
 * and amendment models, its constructor does not call BaseActivity.addClearDataListener.
 */
package org.lanvalio.chaaps.fragments.demographics.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

public class ContactModel implements Serializable, ClearAllModelsListener {

    private static final long serialVersionUID = 1L;

    private static ContactModel _obj;

    public boolean isServiceDataLoaded; // Is Service Data loaded or not

    public Response response;

    private ContactModel() {
        // A new instance starts with an empty Response whose data list is null.
        response = new Response();
    }

    public static ContactModel getInstance() {
        if (_obj == null) {
            _obj = new ContactModel();
        }
        return _obj;
    }

    public void setList(ContactModel mObj) {
        _obj = mObj;
        _obj.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        _obj.isServiceDataLoaded = false;
        _obj = null;

        return true;
    }

    /**
     * Static, so it can be built without an outer ContactModel instance.
     */
    public static class Response {

        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        @SerializedName("data")
        public ArrayList<ContactData> data;

    }

    /**
     * Static, so ContactData can declare it as a field type and it can be parsed as a nested
     * object.
     */
    public static class ContactPhone {

        public String mobile;

        public String phone;

        public String work;

        @SerializedName("work_ext")
        public String workExt;

    }

}
