/*
 * Holds the reply to a duplicate-transaction check as a singleton that setList replaces.
 * isDuplicate is true only when response and data exist and the is_duplicated string reads as true
 * through TextUtils.getBoolFromStr. A missing response or missing data therefore counts as not
 * duplicated.
 */
package org.lanvalio.chaaps.fragments.patientBilling.models;

import com.google.gson.annotations.SerializedName;

import org.lanvalio.chaaps.models.BaseModel;
import org.lanvalio.chaaps.util.TextUtils;

public class DuplicateTransCheckModel extends BaseModel {

    private static DuplicateTransCheckModel instance;

    public Response response;

    public static DuplicateTransCheckModel getInstance() {
        if (instance == null) {
            instance = new DuplicateTransCheckModel();
        }
        return instance;
    }

    public void setList(DuplicateTransCheckModel model) {
        instance = model;
    }

    public boolean isValidData() {
        return getInstance().response != null && getInstance().response.data != null;
    }

    public boolean isDuplicate() {
        return isValidData() && TextUtils.getBoolFromStr(getInstance().response.data.isDuplicated);
    }

    public static class Response {
        public String code;
        public Data data;
        @SerializedName("message")
        public String message;
    }

    /**
     * The server sends is_duplicated as a string, so its truth is decided by
     * TextUtils.getBoolFromStr.
     */
    public static class Data {
        @SerializedName("is_duplicated")
        public String isDuplicated;
    }

}
