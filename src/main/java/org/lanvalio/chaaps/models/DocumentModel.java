/*
 * Stores the patient document list as a shared, lazily created object, with a flag telling whether
 * server data has been installed. setList swaps in a parsed model and sets isServiceDataLoaded,
 * while onClearData clears the flag on the current object and drops it. Each DocumentData carries
 * file details and the people it is assigned to, and Meta holds paging values.
 */
package org.lanvalio.chaaps.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.TextUtils;

public class DocumentModel implements Serializable, ClearAllModelsListener {

    /**
     * The Constant serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The _instance.
     */
    private static DocumentModel _obj;

    /**
     * The Response.
     */
    public Response response = new Response();
    /**
     * False on a fresh getInstance object, because only setList sets it to true.
     */
    public boolean isServiceDataLoaded;

    private DocumentModel() {
    }

    public static DocumentModel getInstance() {
        if (_obj == null)
            _obj = new DocumentModel();
        return _obj;
    }

    /**
     * Sets the flag on the installed object, not on the receiver, so the shared instance is the
     * one that reports loaded data.
     */
    public void setList(DocumentModel data) {
        _obj = data;
        _obj.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        _obj.isServiceDataLoaded = false;
        _obj = null;
        return true;
    }


    /**
     * The Class Response.
     */
    public class Response {

        public String code;

        @SerializedName("msg")
        public String message;

        public Meta meta;

        @SerializedName("data")
        public ArrayList<DocumentData> data = new ArrayList<>();
    }

    /**
     * The Class DocumentData.
     */
    public class DocumentData {
        public String id;

        @SerializedName("category_title")
        public String categoryTitle;

        public String category_id;
        public String title;
        public String description;
        public String date;
        public String provider_id;
        public String uuid;
        public String pid;
        public String url;
        public String active;
        @SerializedName("file_title")
        public String fileTitle;
        @SerializedName("added_by_user")
        public String addedByUser;
        @SerializedName("mime_type")
        public String mimeType;
        @SerializedName("file_size")
        public String fileSize;

        @SerializedName("assign_to")
        public ArrayList<AssignTo> assignTo = new ArrayList<>();

        /**
         * Returns the part after the first slash: "image/png" gives "png" and "a/b/c" gives "b".
         * Without a slash, index 1 is out of range and the catch returns the value unchanged, as
         * does the else branch for text that TextUtils.isTextValid rejects.
         */
        public String getMimeType() {
            try {
                if (TextUtils.isTextValid(mimeType)) {
                    String[] typeArray = mimeType.split("/");
                    return typeArray[1];
                } else
                    return mimeType;
            } catch (Exception e) {
                return mimeType;
            }
        }
    }

    /**
     * The Class AssignTo.
     */
    public class AssignTo {
        @SerializedName("assign_name")
        public String assignName;
        @SerializedName("assign_id")
        public String assignId;
        @SerializedName("assign_to_me")
        public String assignToMe;

    }

    /**
     * The Class Meta.
     */
    public class Meta {
        public int start;
        public long limit;
        public int page;
    }

    /**
     * Checks the shared instance and is true only for a non-null, non-empty list.
     */
    public boolean isValidData() {
        return getInstance().response.data != null
                && !getInstance().response.data.isEmpty();
    }
}
