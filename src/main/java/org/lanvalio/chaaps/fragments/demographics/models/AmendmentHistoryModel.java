/*
 * Keeps the last amendment history response as a lazily created singleton. The first getInstance
 * builds an empty Response and registers for BaseActivity's clear-data calls. setList swaps in a
 * parsed model and marks it loaded, and onClearData drops the instance so the next getInstance
 * starts empty.
 */
package org.lanvalio.chaaps.fragments.demographics.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.ListUtil;

public class AmendmentHistoryModel implements ClearAllModelsListener, Serializable {

    private static AmendmentHistoryModel _instance;

    public boolean isServiceDataLoaded; // Is Service Data loaded or not

    public Response response;

    private AmendmentHistoryModel() {
        response = new Response();

        BaseActivity.addClearDataListener(this);
    }

    public static AmendmentHistoryModel getInstance() {
        if (_instance == null) {
            _instance = new AmendmentHistoryModel();
        }
        return _instance;
    }

    public void setList(AmendmentHistoryModel model) {
        // The passed model becomes the singleton; the instance setList was called on is no longer
        // returned by getInstance.
        _instance = model;
        _instance.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }

    public boolean isDataValid() {
        // Reads the singleton rather than this object, so it gives the same answer whichever
        // instance it is called on; true only for a non-null list that passes
        // ListUtil.isValidList.
        return getInstance().response.data != null && ListUtil.isValidList(getInstance().response.data);
    }

    public class Response implements Serializable {

        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        @SerializedName("data")
        public ArrayList<AmendmentHistoryItemModel> data;

    }

}
