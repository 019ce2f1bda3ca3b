/*
 * Holds the response to a patient image upload, whose only payload field is attachment_id, in a
 * lazily created singleton. The singleton registers itself with BaseActivity, setList swaps it,
 * and onClearData resets it.
 */
package org.lanvalio.chaaps.models;

import com.google.gson.annotations.SerializedName;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

public class UploadPatientImageModel implements ClearAllModelsListener {

    private static UploadPatientImageModel _obj = null;
    public Response response;

    public UploadPatientImageModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    public static UploadPatientImageModel getInstance() {
        if (_obj == null) {
            _obj = new UploadPatientImageModel();
        }
        return _obj;
    }

    public void setList(UploadPatientImageModel obj) {
        _obj = obj;
    }

    public class Response {

        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        public Data data;

        /**
         * Data is created up front, so data.attachment_id can be read, as null, before any
         * response arrives.
         */
        public Response() {
            data = new Data();
        }
    }

    public class Data {

        public String attachment_id;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }
}
