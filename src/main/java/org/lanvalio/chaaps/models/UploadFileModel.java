/*
 * Holds the response to a file upload in a lazily created singleton. It registers with
 * BaseActivity on construction, can be replaced through setList, and is dropped by onClearData.
 */
package org.lanvalio.chaaps.models;

import com.google.gson.annotations.SerializedName;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

public class UploadFileModel implements ClearAllModelsListener {

    private static UploadFileModel _obj = null;
    public Response response;

    public UploadFileModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    public static UploadFileModel getInstance() {
        if (_obj == null) {
            _obj = new UploadFileModel();
        }
        return _obj;
    }

    public void setList(UploadFileModel obj) {
        _obj = obj;
    }

    public class Response {

        @SerializedName("code")
        public String code;

        /**
         * Has no initializer, so data is null until a response supplies it;
         * UploadPatientImageModel, by contrast, pre-creates its Data.
         */
        public UploadData data;

        @SerializedName("msg")
        public String message;

    }

    /**
     * attachment_id and file_type map to camel-case fields; uuid is matched by name.
     */
    public class UploadData {

        @SerializedName("attachment_id")
        public String attachmentId;

        public String uuid;

        @SerializedName("file_type")
        public String fileType;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }
}
