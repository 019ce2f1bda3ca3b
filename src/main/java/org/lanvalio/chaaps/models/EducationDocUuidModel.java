/*
 * Holds the uuid returned for an education document in a shared, lazily created object, and
 * setList installs a parsed model and marks it loaded. It has no clearing hook, so the installed
 * object stays until setList replaces it.
 */
package org.lanvalio.chaaps.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.lanvalio.chaaps.util.TextUtils;

public class EducationDocUuidModel implements Serializable {

    /**
     * The Constant serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The _instance.
     */
    private static EducationDocUuidModel _obj;

    /**
     * The Response.
     */

    public Response response = new Response();
    public boolean isServiceDataLoaded;

    private EducationDocUuidModel() {
    }

    public static EducationDocUuidModel getInstance() {
        if (_obj == null)
            _obj = new EducationDocUuidModel();
        return _obj;
    }

    public void setList(EducationDocUuidModel data) {
        _obj = data;
        _obj.isServiceDataLoaded = true;
    }

    /**
     * The Class Response.
     */
    public class Response {

        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        public Data data;
    }

    /**
     * The Class Data.
     */
    public class Data {
        public String uuid;
    }

    /**
     * Reads the shared instance and is true only when a Data object exists and
     * TextUtils.isTextValid accepts its uuid.
     */
    public boolean isValidData() {
        return getInstance().response.data != null
                && getInstance().response.data != null
                && TextUtils.isTextValid(getInstance().response.data.uuid);
    }
}
