/*
 * Holds the latest parsed link response, a code, a msg and one link record, in a shared instance
 * that setList replaces and onClearData resets. The constructor registers each instance, including
 * those Gson creates, with BaseActivity's clear-data listeners. getData and isValidData read the
 * response of the object they are called on, not the shared instance.
 */
package org.lanvalio.chaaps.fragments.ImportData.iHealth.models;

import com.google.gson.annotations.SerializedName;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

public class iHealthLinkedPatToDeviceModel implements ClearAllModelsListener {
    public iHealthLinkedPatToDeviceModel.Response response = new iHealthLinkedPatToDeviceModel.Response();

    private static iHealthLinkedPatToDeviceModel _obj;

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;

        public iHealthLinkDeviceData data;
    }

    public iHealthLinkedPatToDeviceModel() {BaseActivity.addClearDataListener(this);}

    public static iHealthLinkedPatToDeviceModel getInstance() {
        if (_obj == null) _obj = new iHealthLinkedPatToDeviceModel();
        return _obj;
    }

    public void setList(iHealthLinkedPatToDeviceModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        // Code and message are blanked on the shared object before the reference is dropped, so a
        // caller still holding it sees them emptied while data stays in place.
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    public iHealthLinkDeviceData getData() {
        return response.data;
    }

    public boolean isValidData(){
        return response.data != null;
    }
}
