/*
 * Holds the process-wide list of pending caregiver requests, each a CareGiversRequestItemModel.
 * getInstance lazily creates an empty model, and setList swaps in a parsed one. onClearData runs
 * through the BaseActivity clear-data listeners and drops the model, so the next getInstance
 * starts empty.
 */
package org.lanvalio.chaaps.fragments.Caregivers.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

public class RequestPendingListModel implements ClearAllModelsListener {

    private static RequestPendingListModel _obj;

    public Response response = new Response();

    public RequestPendingListModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static RequestPendingListModel getInstance() {
        if (_obj == null) {
            _obj = new RequestPendingListModel();
        }
        return _obj;
    }

    public void setList(RequestPendingListModel model) {
        _obj = model;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public class Response {

        public String code;

        @SerializedName("msg")
        public String message;

        public ArrayList<CareGiversRequestItemModel> data;

        public Response() {
            data = new ArrayList<>();
        }
    }

    /**
     * Reads the shared singleton and counts its data as valid only when the list is non-null and
     * holds at least one request.
     */
    public boolean isValidData() {
        return RequestPendingListModel.getInstance().response.data != null &&
                !RequestPendingListModel.getInstance().response.data.isEmpty();
    }
}
