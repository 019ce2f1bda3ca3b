/*
 * Holds one shared, process-wide list of letter-order records, with fields Gson fills from the
 * JSON keys named by @SerializedName. getInstance creates an empty instance on first use, setList
 * replaces it with a parsed result, and onClearData drops it so the next getInstance starts empty.
 * isValidData always reads the shared instance, never the receiver. Each Data entry carries its
 * own template and signing fields, plus a local flag that is not mapped to any JSON key.
 */
package org.lanvalio.chaaps.fragments.letterorders.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.TextUtils;

public class LetterOrderModel {

    private static LetterOrderModel _obj;
    @SerializedName("response")
    public Response response;

    public static LetterOrderModel getInstance() {
        if (null == _obj) {
            _obj = new LetterOrderModel();
        }
        return _obj;
    }

    public void onClearData() {
        _obj = null;
    }

    public void setList(LetterOrderModel list) {
        _obj = list;
    }

    /**
     * Short-circuits on a null response before ListUtil inspects the data list, so a fresh empty
     * instance reports false without touching the list.
     */
    public boolean isValidData() {
        return (LetterOrderModel.getInstance().response != null && ListUtil.isValidArrayList(LetterOrderModel.getInstance().response.data));
    }


    public static class Response {
        @SerializedName("code")
        public Integer code;
        @SerializedName("msg")
        public String msg;
        @SerializedName("data")
        public ArrayList<Data> data;
    }

    public static class Data {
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
        @SerializedName("print_count")
        public String printCount;
        @Expose(serialize = false, deserialize = false)
        public boolean isChecked;
        @SerializedName("document_id")
        public String documentId;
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

        /**
         * The concatenation turns null fields into the text "null" before TextUtils.getValidText
         * sees it. For example, templateName "Referral" with a null createdBy becomes "Referral by
         * null".
         */
        @Override
        public String toString() {
            return TextUtils.getValidText(templateName + " by " + createdBy);
        }
    }

}
