/*
 * Keeps the last consent response as a lazily created singleton registered for BaseActivity's
 * clear-data calls. A freshly built instance holds a Response whose Consent has three empty lists,
 * so reads before any load see empty lists rather than nulls. setList swaps in a parsed model and
 * marks it loaded. onClearData clears the flag and drops the instance, so the next getInstance
 * starts empty.
 */
package org.lanvalio.chaaps.fragments.demographics.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

public class ConsentModel implements Serializable, ClearAllModelsListener {

    private static final long serialVersionUID = 1L;

    private static ConsentModel _obj;

    public boolean isServiceDataLoaded; // Is Service Data loaded or not

    public Response response;

    private ConsentModel() {
        response = new Response();

        // Registration lets BaseActivity clear this cached data through onClearData.
        BaseActivity.addClearDataListener(this);
    }

    public static ConsentModel getInstance() {
        if (_obj == null) {
            _obj = new ConsentModel();
        }
        return _obj;
    }

    public void setList(ConsentModel mObj) {
        _obj = mObj;
        _obj.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        // The flag is cleared on the old object before the reference is dropped, so any holder of
        // that object also sees it as not loaded.
        _obj.isServiceDataLoaded = false;
        _obj = null;
        return true;

    }

    public boolean isValidActiveConsents() {
        // Reads this instance's response, not the singleton. It is true only when ServiceUtil
        // accepts the code, data is present and the active list passes isValidArrayList.
        return (ServiceUtil.isValidCode(response.code) && response.data != null &&
                ListUtil.isValidArrayList(response.data.active));
    }

    public class Response {
        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        @SerializedName("data")
        public Consent data;

        /**
         * Starts with an empty Consent, so data is non-null until parsing replaces it.
         */
        public Response() {
            data = new Consent();
        }

    }

    public class Consent {
        public ArrayList<ConsentData> active;
        public ArrayList<ConsentData> pending;
        public ArrayList<ConsentData> expired;

        /**
         * All three lists start empty rather than null.
         */
        public Consent() {
            active = new ArrayList<>();
            pending = new ArrayList<>();
            expired = new ArrayList<>();
        }

    }

    public class ConsentData {

        public String id;

        public String pid;

        @SerializedName("list_id")
        public String listId;

        public String category;

        public String created;

        @SerializedName("created_by")
        public String createdBy;

        public String status;

        public String description;

        @SerializedName("category_id")
        public String categoryId;

        @SerializedName("category_slug")
        public String categorySlug;

        @SerializedName("file_uuid")
        public String fileUuid;

        @SerializedName("file_type")
        public String fileType;

        @SerializedName("end_date")
        public String endDate;

        @SerializedName("start_date")
        public String startDate;

        /**
         * Parsed as a boolean from the is_deleted key.
         */
        @SerializedName("is_deleted")
        public boolean isDeleted;

        /**
         * No annotation, so under Gson's default rule the field name itself, custodian_info, is
         * the JSON key.
         */
        public CustodianInfo custodian_info;

    }

    public class CustodianInfo {
        public String state;
    }

}
