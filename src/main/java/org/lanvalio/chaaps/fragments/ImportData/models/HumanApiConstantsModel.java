/*
 * Stores the response that delivers the app key and client credentials in one lazily created
 * shared instance. setList replaces that instance, and onClearData drops it so the next
 * getInstance starts empty. Each constructed object registers with BaseActivity for clearing.
 */
package org.lanvalio.chaaps.fragments.ImportData.models;

import com.google.gson.annotations.SerializedName;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

public class HumanApiConstantsModel implements ClearAllModelsListener {
    private static HumanApiConstantsModel _obj;

    public HumanApiConstantsModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static HumanApiConstantsModel getInstance() {
        if (_obj == null) {
            _obj = new HumanApiConstantsModel();
        }

        return _obj;
    }

    public void setList(HumanApiConstantsModel obj) {
        _obj = obj;
    }


    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public Response response = new Response();


    public class Response {

        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        /**
         * Holds the credential values and stays null until a response fills it.
         */
        public HumanApiConstants data;

    }


}
