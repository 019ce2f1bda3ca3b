/*
 * Caches the support-provider list in one shared slot. getInstance builds the slot lazily, setList
 * replaces it, and onClearData nulls it when BaseActivity signals a clear. getData reads the
 * shared slot, not the receiver, and falls back to an empty list when isValidData fails.
 */
package org.lanvalio.chaaps.models.ccm;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.models.Provider;
import org.lanvalio.chaaps.util.ListUtil;

public class SupportProModel implements Serializable, ClearAllModelsListener {
    private static SupportProModel instance;
    public Response response = new Response();

    public SupportProModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static SupportProModel getInstance() {
        if (instance == null) {
            instance = new SupportProModel();
        }
        return instance;
    }

    /**
     * This writes the static slot, so the receiver is ignored.
     */
    public void setList(SupportProModel model){
        SupportProModel.instance = model;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    /**
     * This returns the cached list itself, so edits to it change the shared data. The fallback is
     * a new ArrayList with initial capacity 0.
     */
    public ArrayList<Provider> getData(){
        return getInstance().isValidData() ? getInstance().response.data : new ArrayList<>(0);
    }

    public boolean isValidData(){
        return ListUtil.isValidList(getInstance().response.data);
    }

    public static class Response implements Serializable{
        @SerializedName("code") public String code;
        @SerializedName("msg") public String message;
        /**
         * data has no default, so a fresh model has null data.
         */
        public ArrayList<Provider> data;
    }
}
