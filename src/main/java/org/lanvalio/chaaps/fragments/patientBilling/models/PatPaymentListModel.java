/*
 * Holds the reply listing a patient's payments in a singleton that setList replaces and
 * onClearData drops. The reply carries the payments under data and a meta block holding a debit
 * amount as a string. Both checks read through getInstance, so they answer for the stored
 * singleton.
 */
package org.lanvalio.chaaps.fragments.patientBilling.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.models.BaseModel;
import org.lanvalio.chaaps.util.ListUtil;

public class PatPaymentListModel extends BaseModel implements ClearAllModelsListener {

    private static PatPaymentListModel instance;

    public Response response;

    public static PatPaymentListModel getInstance() {
        if (instance == null) {
            instance = new PatPaymentListModel();
        }
        return instance;
    }

    public void setList(PatPaymentListModel model) {
        instance = model;
    }

    /**
     * Only the static reference is reset; always returns true.
     */
    @Override
    public boolean onClearData() {
        if (instance != null) {
            instance = null;
        }
        return true;
    }

    public static class Response {
        public String code;
        /**
         * The JSON key data maps to the list of PaymentDataModel entries.
         */
        @SerializedName("data")
        public ArrayList<PaymentDataModel> patPaymentList;
        public String msg;
        public Meta meta;
    }

    public static class Meta {
        @SerializedName("debit_amount")
        public String debitAmount;
    }


    /**
     * True only when a response exists and ListUtil accepts its payment list as valid.
     */
    public boolean isValidPaymentList() {
        return (getInstance().response != null &&
                ListUtil.isValidArrayList(getInstance().response.patPaymentList));
    }

    /**
     * Checks only that meta exists; its debitAmount may still be null.
     */
    public boolean isValidMeta() {
        return getInstance().response != null && getInstance().response.meta != null;
    }


}
