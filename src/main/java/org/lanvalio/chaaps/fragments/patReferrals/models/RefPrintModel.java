/*
 * Holds a print response whose data is a single string, kept as a lazily created shared instance
 * that setList can replace. Unlike the list models it has no BaseModel parent, and onClearData
 * only drops the shared reference without blanking code or message, so the next getInstance starts
 * from an empty Response.
 */
package org.lanvalio.chaaps.fragments.patReferrals.models;

import com.google.gson.annotations.SerializedName;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.TextUtils;

public class RefPrintModel implements ClearAllModelsListener {

    private static RefPrintModel _obj;

    public Response response = new Response();

    public static class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public String data;
    }

    public RefPrintModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static RefPrintModel getInstance() {
        if (_obj == null)
            _obj = new RefPrintModel();

        return _obj;
    }

    public void setList(RefPrintModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;

        return true;
    }


    //##################################### Validation ##################################################

    public boolean isValidData() {
        // Valid only when the shared instance's data string passes TextUtils.isTextValid.
        return TextUtils.isTextValid(getInstance().response.data);
    }

}
