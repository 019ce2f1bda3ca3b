/*
 * Caches the care-team list in one shared slot. getInstance creates the slot on demand, setList
 * replaces it, and onClearData empties it when BaseActivity broadcasts a clear. getData and
 * isValidData read the shared slot rather than the receiver. CareTeam entries can be cloned and
 * rendered as a two-line label.
 */
package org.lanvalio.chaaps.models.ccm;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.TextUtils;

public class CareTeamModel implements Serializable, ClearAllModelsListener {
    private static CareTeamModel instance;
    public Response response = new Response();

    /**
     * The constructor is public, so any code can build a model, and each build registers another
     * clear-data listener.
     */
    public CareTeamModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static CareTeamModel getInstance() {
        if (instance == null) {
            instance = new CareTeamModel();
        }
        return instance;
    }

    /**
     * This writes the static slot, so the receiver is ignored.
     */
    public void setList(CareTeamModel model){
        CareTeamModel.instance = model;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    /**
     * This returns the live shared list when it passes ListUtil.isValidList, otherwise a new empty
     * list. Editing the returned list therefore edits the cached data.
     */
    public ArrayList<CareTeam> getData(){
        return getInstance().isValidData() ? getInstance().response.data : new ArrayList<>();
    }

    public boolean isValidData(){
        return ListUtil.isValidList(getInstance().response.data);
    }

    public static class Response implements Serializable{
        @SerializedName("code") public String code;
        @SerializedName("msg") public String message;
        /**
         * data has no initializer, so a model built by the constructor has null data until a
         * response is set.
         */
        public ArrayList<CareTeam> data;
    }

    public static class CareTeam implements Serializable, Cloneable {
        public String id;
        @SerializedName("user_id") public String userId;
        @SerializedName("user_name") public String userName;
        public String pid;
        @SerializedName("role_id") public String roleId;
        @SerializedName("role_title") public String roleTitle;
        @SerializedName("role_slug") public String roleSlug;
        public String specialty;
        public String relation;
        public String created;
        public boolean active;
        public boolean authorized;
        public String config;

        /**
         * This is a shallow copy through Object.clone. Every field is a String or a boolean, so
         * the copy shares no mutable state. The catch never runs, because the class implements
         * Cloneable.
         */
        @Override public CareTeam clone() {
            try {
                return (CareTeam) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * The label is the user name, then Constants.NEW_LINE, then the role title, each passed
         * through TextUtils.getValidText.
         */
        @Override public String toString() {
            return TextUtils.getValidText(userName) + Constants.NEW_LINE + TextUtils.getValidText(roleTitle);
        }
    }
}
