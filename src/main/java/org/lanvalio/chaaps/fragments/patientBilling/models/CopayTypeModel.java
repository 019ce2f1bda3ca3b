/*
 * Keeps the server's list of copay types in a replaceable singleton. setList installs a parsed
 * instance and onClearData drops it. getDefaultValue finds the entry whose option id matches a
 * given id. Every check and lookup reads through getInstance, so it answers for the stored
 * singleton and not for the instance it is called on.
 */
package org.lanvalio.chaaps.fragments.patientBilling.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.TextUtils;

/**
 * class for handling the listed copay types
 */

public class CopayTypeModel implements ClearAllModelsListener {

    public Response response;

    /**
     * Only the static reference is cleared; always returns true.
     */
    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    private static CopayTypeModel instance;

    public static CopayTypeModel getInstance() {
        if (instance == null) {
            instance = new CopayTypeModel();
        }
        return instance;
    }

    public void setList(CopayTypeModel model) {
        instance = model;
    }


    /**
     * The JSON key msg maps to message and the key data maps to the type list.
     */
    public static class Response {
        @SerializedName("msg")
        public String message;
        public String code;
        @SerializedName("data")
        public ArrayList<CopayType> copayTypeList;
    }

    /**
     * True only when a response exists and ListUtil accepts its type list as valid.
     */
    public boolean isValidCopayList() {
        return (getInstance().response != null && ListUtil.isValidArrayList(getInstance().response.copayTypeList));
    }


    public static class CopayType {
        @SerializedName("option_id")
        public String optionId;
        public String id;
        public String notes;
        public String active;
        public String title;

        /**
         * Returns title unchanged, which may be null.
         */
        @Override
        public String toString() {
            return title;
        }
    }

    /**
     * Returns the first non-null entry whose optionId equals copayOptionId, ignoring case. It
     * matches optionId, not id: with the argument "2", an entry whose optionId is "2" matches even
     * if its id is "7". Returns null when the list is invalid, when TextUtils.isValidValues
     * rejects the argument, or when nothing matches.
     */
    public CopayType getDefaultValue(String copayOptionId) {
        if (isValidCopayList() && TextUtils.isValidValues(copayOptionId)) {
            for (CopayType type : getInstance().response.copayTypeList) {
                if (type != null && TextUtils.areTwoStringEqualIgnoreCase(type.optionId, copayOptionId)) {
                    return type;
                }
            }
        }
        return null;
    }
}
