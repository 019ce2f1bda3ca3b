/*
 * Caches SupplierContact entries in one shared slot. getInstance builds the slot on demand,
 * setList swaps in a loaded model, and onClearData nulls the slot. getData and isValidData always
 * consult the shared slot, never the receiver.
 */
package org.lanvalio.chaaps.models.ccm;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.fragments.demographics.models.SupplierContact;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.ListUtil;

public class SupportSuppModel implements Serializable, ClearAllModelsListener {
    private static SupportSuppModel instance;
    public Response response = new Response();

    /**
     * Each construction, including the one inside getInstance, registers a listener with
     * BaseActivity.
     */
    public SupportSuppModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static SupportSuppModel getInstance() {
        if (instance == null) {
            instance = new SupportSuppModel();
        }
        return instance;
    }

    public void setList(SupportSuppModel model){
        SupportSuppModel.instance = model;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    /**
     * This returns the shared list when it is valid, otherwise a new empty list; the receiver's
     * own response is never read.
     */
    public ArrayList<SupplierContact> getData(){
        return getInstance().isValidData() ? getInstance().response.data : new ArrayList<>();
    }

    public boolean isValidData(){
        return ListUtil.isValidList(getInstance().response.data);
    }

    public static class Response implements Serializable{
        @SerializedName("code") public String code;
        @SerializedName("msg") public String message;
        /**
         * data is null until a response fills it.
         */
        public ArrayList<SupplierContact> data;
    }
}
