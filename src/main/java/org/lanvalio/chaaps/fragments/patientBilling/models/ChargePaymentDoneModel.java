/*
 * Wraps the server reply to a charge or payment request as a singleton that setList replaces with
 * a freshly parsed object. Each check reads through getInstance rather than this, so it describes
 * the stored reply whichever instance it is called on. isSuccess is true only when response and
 * data exist and the success string reads as true through TextUtils.getBoolFromStr.
 */
package org.lanvalio.chaaps.fragments.patientBilling.models;

import com.google.gson.annotations.SerializedName;

import org.lanvalio.chaaps.models.BaseModel;
import org.lanvalio.chaaps.util.TextUtils;

public class ChargePaymentDoneModel extends BaseModel {

    public Response response;

    private static ChargePaymentDoneModel instance;

    public static ChargePaymentDoneModel getInstance() {
        if (instance == null) {
            instance = new ChargePaymentDoneModel();
        }
        return instance;
    }

    public void setList(ChargePaymentDoneModel model) {
        instance = model;
    }

    /**
     * Base guard for the other checks: both response and its data must be present.
     */
    public boolean isValidData() {
        return (getInstance().response != null && getInstance().response.data != null);
    }

    public boolean isValidCopay() {
        return isValidData() && getInstance().response.data.copay != null;
    }

    public boolean isValidMessage() {
        return isValidData() && TextUtils.isTextValid(getInstance().response.data.message);
    }

    public boolean isSuccess() {
        return isValidData() && TextUtils.getBoolFromStr(getInstance().response.data.success);
    }

    public class Response {
        public String code, msg;
        public Data data;
    }

    public class Data {

        public String success, message;

        /**
         * The JSON key updated_object carries the copay record that the charge changed.
         */
        @SerializedName("updated_object")
        public Copay copay;
    }


}
