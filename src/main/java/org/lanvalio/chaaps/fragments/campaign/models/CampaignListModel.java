/*
 * Holds the campaign list that Gson decodes from JSON, where "response" carries a code, a message
 * and a "data" array of campaign records. One shared instance lives in a static field. getInstance
 * creates it lazily, setList replaces it with a freshly parsed object, and onClearData drops it so
 * the next getInstance returns an empty one.
 */
package org.lanvalio.chaaps.fragments.campaign.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.TextUtils;

public class CampaignListModel {

    /**
     * Shared instance behind getInstance; null until first use or after onClearData.
     */
    private static CampaignListModel _obj;

    @SerializedName("response")
    public Response response;

    public static CampaignListModel getInstance() {
        if (_obj == null) {
            _obj = new CampaignListModel();
        }
        return _obj;
    }

    public void onClearData() {
        _obj = null;
    }

    public void setList(CampaignListModel object) {
        _obj = object;
    }

    /**
     * Always checks the shared instance, not the receiver, and is true only when it has a response
     * whose data list passes ListUtil.isValidArrayList.
     */
    public boolean isValidData() {
        return null != getInstance() && null != getInstance().response && ListUtil.isValidArrayList(getInstance().response.data);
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
        /**
         * Fields without SerializedName, such as id, pid, created and updated, are matched by Gson
         * to JSON keys of the same name.
         */
        public String id;
        @SerializedName("campaign_name")
        public String campaignName;
        @SerializedName("email_subject")
        public String emailSubject;
        @SerializedName("email_body")
        public String emailBody;
        @SerializedName("campaign_id")
        public String campaignId;
        @SerializedName("practice_id")
        public String practiceId;
        public String pid;
        @SerializedName("text_message")
        public String textMessage;
        public String created;
        public String updated;
        @SerializedName("created_by_name")
        public String createdByName;
        @SerializedName("updated_by_name")
        public String updatedByName;
        @SerializedName("created_by")
        public String createdBy;
        @SerializedName("updated_by")
        public String updatedBy;
        @SerializedName("is_active")
        public String isActive;
        @SerializedName("email_sent")
        public String emailSent;
        @SerializedName("text_sent")
        public String textSent;

        @Override
        public String toString() {
            // Any text rendering of a record shows its campaign name, passed through
            // TextUtils.getValidText.
            return TextUtils.getValidText(campaignName);
        }
    }

}
