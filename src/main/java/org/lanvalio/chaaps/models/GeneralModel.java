package org.lanvalio.chaaps.models;

import com.google.gson.annotations.SerializedName;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

/**
 * The Class GeneralModel.
 */
public class GeneralModel implements ClearAllModelsListener {

    private static GeneralModel _obj = null;


    /**
     * The general response
     */
    public Response response = new Response();

    /**
     * Instantiates a new general model.
     */
    public GeneralModel() {
        BaseActivity.addClearDataListener(this);
    }


    /**
     * * Gets the single instance of general model.
     *
     * @return single instance of general model
     */
    public static GeneralModel getInstance() {
        // Creates an empty model on first use or after a clear.
        if (_obj == null)
            _obj = new GeneralModel();
        return _obj;
    }

    /**
     * Sets the instance.
     *
     * @param data the new instance
     */
    public void setList(GeneralModel data) {
        // Replaces the shared instance; this object is unchanged.
        _obj = data;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    /*
     * Response sub class to inflate the data
     * */

    public class Response {

        /**
         * Holds only code and msg; Gson ignores any other keys in the body.
         */
        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;
    }
}
