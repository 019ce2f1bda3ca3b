/*
 * Lazily built, process-wide singleton holding the last parsed response: Gson fills code and
 * message from the "code" and "msg" keys, and data from its field name. Each construction
 * registers with BaseActivity as a clear-data listener. onClearData blanks code and message and
 * drops the singleton, so the next getInstance builds a fresh one. setList swaps in another
 * instance. isValidData and isValidUUID check the singleton's data, not this instance's.
 */
package org.lanvalio.chaaps.fragments.careplan.models;

import com.google.gson.annotations.SerializedName;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.TextUtils;

public class CCMSummaryModel implements ClearAllModelsListener {

    private static CCMSummaryModel _obj;

    public Response response = new Response();

    public CCMSummaryModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static CCMSummaryModel getInstance() {
        if (_obj == null)
            _obj = new CCMSummaryModel();
        return _obj;
    }

    public void setList(CCMSummaryModel _obj) {
        CCMSummaryModel._obj = _obj;
    }

    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        return this.getInstance().response.data != null;
    }

    public boolean isValidUUID() {
        return TextUtils.isTextValid(this.getInstance().response.data);
    }

    public static class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public String data;
    }
}
