/*
 * Keeps the latest transaction response in a shared static instance, which setList replaces, and
 * answers whether it carries a message and whether it succeeded. The server sends success as text,
 * so it is turned into a boolean here.
 */
package org.lanvalio.chaaps.fragments.patientBilling.models;

import org.lanvalio.chaaps.models.BaseModel;
import org.lanvalio.chaaps.util.TextUtils;

public class TransactionResponseModel extends BaseModel {

    private static TransactionResponseModel instance = null;
    public Response response;

    public static TransactionResponseModel getInstance() {
        if (instance == null)
            instance = new TransactionResponseModel();
        return instance;
    }

    public void setList(TransactionResponseModel list) {
        instance = list;
    }

    public boolean isValidData(){
        return !(getInstance() == null || getInstance().response == null || getInstance().response.data == null);
    }

    /**
     * Validity is checked first so a missing data object yields false instead of a
     * NullPointerException.
     */
    public boolean isValidMessage(){
        return getInstance().isValidData() && TextUtils.isTextValid(getInstance().response.data.message);
    }

    /**
     * The success text goes through TextUtils.getBoolFromStr after the null-chain check, so a
     * response with no data counts as not successful.
     */
    public boolean isSuccess(){
        return getInstance().isValidData() && TextUtils.getBoolFromStr(getInstance().response.data.success);
    }

    public class Response {
        public String code, msg;
        public Data data;

    }

    /**
     * All three values arrive as strings, including success.
     */
    public class Data {
        public String id, message, success;
    }
}
