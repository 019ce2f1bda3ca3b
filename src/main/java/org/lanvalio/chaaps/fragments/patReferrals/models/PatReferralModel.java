/*
 * Keeps the referral response as one shared, lazily created instance whose data is a single list,
 * with "msg" mapped to message for Gson. setList installs a parsed object, and getDataList returns
 * the stored list or a new empty one. onClearData, reached through the BaseActivity registration
 * made in the constructor, blanks code and message and drops the shared instance.
 */
package org.lanvalio.chaaps.fragments.patReferrals.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.models.BaseModel;
import org.lanvalio.chaaps.util.ListUtil;

public class PatReferralModel extends BaseModel implements ClearAllModelsListener {

    private static PatReferralModel _obj;

    public Response response = new Response();

    public static class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<PatReferral> data;
    }

    public PatReferralModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static PatReferralModel getInstance() {
        if (_obj == null)
            _obj = new PatReferralModel();

        return _obj;
    }

    public void setList(PatReferralModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;

        return true;
    }


    //##################################### Validation ##################################################

    public boolean isValidData() {
        // Checks the shared instance, not this object; when none exists getInstance builds one
        // whose data is still null.
        return ListUtil.isValidList(getInstance().response.data);
    }

    public ArrayList<PatReferral> getDataList() {
        if (isValidData()) {
            return getInstance().response.data;
        }
        return new ArrayList<>(0);
    }

}
