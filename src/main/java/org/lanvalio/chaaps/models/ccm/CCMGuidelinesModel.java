/*
 * Holds the shared, parsed guidelines reply, grouped by type. Each group carries a type and its
 * guideline entries under the "guideline" key. getInstance lazily creates the object and registers
 * it for clear-data events, setList swaps in a parsed reply, and onClearData drops it. isValidData
 * reports whether any group arrived.
 */
package org.lanvalio.chaaps.models.ccm;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

public class CCMGuidelinesModel implements ClearAllModelsListener {

    private static CCMGuidelinesModel _instance;

    CCMGuidelinesModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static CCMGuidelinesModel getInstance() {
        if (_instance == null) {
            _instance = new CCMGuidelinesModel();
        }

        return _instance;
    }

    public void setList(CCMGuidelinesModel model) {
        _instance = model;
    }

    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }

    public Response response = new Response();

    public class Response {
        public String code;
        public String msg;
        public Data data = new Data();

    }

    public class Data {
        @SerializedName("guidelines")
        public ArrayList<GuidelineData> guidelineData = new ArrayList<>();

    }

    public class GuidelineData {
        public String type;
        @SerializedName("guideline")
        public ArrayList<CCMGuideLine> guidelines = new ArrayList<>();
    }

    public class CCMGuideLine implements Serializable {

        public String id;
        public String guidelines;
        public String health_conditions;
        public String health_conditions_name;
        /**
         * Binds the JSON key ccm_type to a field named type, separate from the group-level type in
         * GuidelineData.
         */
        @SerializedName("ccm_type")
        public String type;
        public String updated;
        public String updated_by_name;

    }

    /**
     * Reads the shared object, not the receiver. Only the number of groups matters: one group with
     * an empty guideline list gives true, and no groups gives false.
     */
    public boolean isValidData(){
        return (getInstance().response.data != null  && getInstance().response.data.guidelineData != null
                && !getInstance().response.data.guidelineData.isEmpty());
    }
}
