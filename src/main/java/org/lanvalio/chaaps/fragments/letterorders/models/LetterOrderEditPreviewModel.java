/*
 * Holds one shared, process-wide copy of a single letter-order record, with fields Gson fills from
 * the JSON keys named by @SerializedName. getInstance creates an empty instance on first use,
 * setList swaps in a parsed result, and onClearData drops it so the next getInstance starts empty
 * again. isValidData checks the shared instance rather than the receiver, so it reports on
 * whatever object is stored at the time of the call. It returns true only when both the response
 * and its data object are present.
 */
package org.lanvalio.chaaps.fragments.letterorders.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LetterOrderEditPreviewModel {

    private static LetterOrderEditPreviewModel _obj;
    @SerializedName("response")
    public Response response;

    public static LetterOrderEditPreviewModel getInstance() {
        if (null == _obj) {
            _obj = new LetterOrderEditPreviewModel();
        }
        return _obj;
    }

    public void onClearData() {
        _obj = null;
    }

    public void setList(LetterOrderEditPreviewModel list) {
        _obj = list;
    }

    public boolean isValidData() {
        Response response = LetterOrderEditPreviewModel.getInstance().response;
        return (response != null && response.data != null);
    }


    public static class Response {
        @SerializedName("code")
        public Integer code;
        @SerializedName("msg")
        public String msg;
        @SerializedName("data")
        public Data data;
    }

    /**
     * Serializable lets a Data record be written with Java serialization on its own, even though
     * the outer model and Response do not implement it.
     */
    public static class Data implements Serializable {
        @SerializedName("document_id")
        public String documentId;
        public String id;
        public String pid;
        @SerializedName("practice_id")
        public String practiceId;
        @SerializedName("template_id")
        public String templateId;
        @SerializedName("template_name")
        public String templateName;
        @SerializedName("template_type")
        public String templateType;
        @SerializedName("template_header")
        public String templateHeader;
        public String template;
        /**
         * An Integer rather than an int, so a missing is_signed key stays null instead of becoming
         * 0.
         */
        @SerializedName("is_signed")
        public Integer isSigned;
        @SerializedName("printed_on")
        public String printedOn;
        @SerializedName("printed_by")
        public String printedBy;
        @SerializedName("sign_by")
        public String signBy;
        @SerializedName("sign_on")
        public String signOn;
        public String created;
        @SerializedName("created_by")
        public String createdBy;
        public String updated;
        @SerializedName("updated_by")
        public String updatedBy;
        @SerializedName("uuid")
        public String uuid;
    }
}
