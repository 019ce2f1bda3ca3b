/*
 * Holds the shared, parsed billing reply: a summary of total seconds and points, plus a list of
 * billing entries. Each entry pairs a CcmBilling record with the first and last name of its
 * provider. getInstance lazily creates the object, and the constructor registers it with
 * BaseActivity for clear-data events. setList swaps in a parsed reply, and onClearData drops it so
 * the next read starts empty.
 */
package org.lanvalio.chaaps.models.ccm;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

public class CCMBillingModel implements ClearAllModelsListener {

    private static CCMBillingModel _obj;

    /**
     * Public, so any new instance, including one built outside getInstance, registers a clear-data
     * listener. When any registered instance receives onClearData, it nulls the shared reference.
     */
    public CCMBillingModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static CCMBillingModel getInstance() {
        if (_obj == null) {
            _obj = new CCMBillingModel();
        }

        return _obj;
    }

    public void setList(CCMBillingModel model) {
        _obj = model;
    }

    @Override
    public boolean onClearData() {
        _obj = null;

        return true;
    }

    public Response response = new Response();


    public class Response {


        public String code;

        @SerializedName("msg")
        public String message;

        public Data data = new Data();

    }

    public class Data {

        public Summary summary = new Summary();
        public ArrayList<BillingData> list = new ArrayList<>();
    }

    /**
     * Built from one JSON list item that carries CcmBilling and Provider keys side by side.
     */
    public class BillingData {

        @SerializedName("CcmBilling")
        public CcmBilling ccmBilling = new CcmBilling();

        @SerializedName("Provider")
        public Provider provider = new Provider();
    }

    /**
     * Every value, seconds and points included, is kept as the string received. Numeric use needs
     * parsing first.
     */
    public class CcmBilling {


        public String id;
        public String pid;
        public String entity;
        public String description;
        public String secs;
        public String points;
        public String status;
        @SerializedName("created_by")
        public String createdBy;
        public String created;
        @SerializedName("updated_by")
        public String updatedBy;
        public String updated;
        @SerializedName("provider_id")
        public String providerId;
        @SerializedName("entity_id")
        public String entityId;
        @SerializedName("entity_action")
        public String entityAction;

    }

    public class Provider {

        @SerializedName("fname")
        public String fName;
        @SerializedName("lname")
        public String lName;

    }

    /**
     * Totals for the whole reply. They stay as strings, like the per-entry values.
     */
    public class Summary {

        @SerializedName("total_seconds")
        public String totalSeconds;
        @SerializedName("total_points")
        public String totalPoints;
    }
}
