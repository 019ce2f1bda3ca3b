/*
 * Keeps one shared list of insurance policy summaries, installed by setList after parsing and read
 * through getInstance. The lifecycle matches InsuranceDetailModel: the constructor registers
 * nothing for clearing, and onClearData resets the loaded flag before dropping the copy.
 */
package org.lanvalio.chaaps.fragments.demographics.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

public class InsuranceModel implements Serializable, ClearAllModelsListener {
    private static final long serialVersionUID = 1L;
    private static InsuranceModel _obj;

    public Response response = new Response();
    public boolean isServiceDataLoaded;

    private InsuranceModel() {

    }

    public static InsuranceModel getInstance() {
        if (_obj == null) {
            _obj = new InsuranceModel();
        }
        return _obj;
    }

    public void setList(InsuranceModel object) {
        _obj = object;
        object.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        // Reads _obj without a null check, so a copy must exist when clearing runs.
        _obj.isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    public class Response {
        /**
         * Holds a JSON array of summaries; null until a reply is installed.
         */
        @SerializedName(value = "data")
        public ArrayList<InsuranceData> data;
        @SerializedName(value = "msg")
        public String message;
        @SerializedName(value = "code")
        public String code;
    }

    public class InsuranceData {
        public String id;
        public String date;
        public String type;
        @SerializedName(value = "type_ordinal")
        public String typeOrdinal;
        @SerializedName(value = "plan_name")
        public String planName;
        @SerializedName(value = "active")
        public String active;
        @SerializedName(value = "subscriber_relationship")
        public String relationshipId;
        @SerializedName(value = "subscriber_policy_number")
        public String policyNumber;
        @SerializedName(value = "subscriber_relationship_title")
        public String relationshipTitle;
        @SerializedName(value = "expiry_date")
        public String expiryDate;
    }
}
