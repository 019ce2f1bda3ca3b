/*
 * Holds the process-wide list of existing users from a lookup, with the data key parsed into
 * accessList. getInstance lazily creates an empty model, and setList replaces it with a parsed
 * one. The accessors always read that shared instance rather than the object they are called on.
 */
package org.lanvalio.chaaps.fragments.Caregivers.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.util.ListUtil;

public class ExistingCareGiverListModel implements Serializable {

    private static ExistingCareGiverListModel _instance;
    public Response response = new Response();
    public ExistingCareGiverListModel() {
    }

    public static ExistingCareGiverListModel getInstance() {
        if (_instance == null) {
            _instance = new ExistingCareGiverListModel();
        }
        return _instance;
    }

    public void setList(ExistingCareGiverListModel list) {
        _instance = list;
    }

    public class Response {

        public String code;

        @SerializedName("msg")
        public String message;

        @SerializedName("data")
        public ArrayList<ExistingCareGiverItemModel> accessList;
    }

    /**
     * Returns a new empty list rather than null when the shared list fails ListUtil.isValidList,
     * so callers can loop over the result directly.
     */
    public ArrayList<ExistingCareGiverItemModel> getData() {
        return ExistingCareGiverListModel.getInstance().isValidData() ?
                ExistingCareGiverListModel.getInstance().response.accessList : new ArrayList<>();
    }

    /**
     * Returns the element at index 0 without checking its roles, and null when the shared list
     * fails isValidData.
     */
    public ExistingCareGiverItemModel getFirstProvider() {
        if (isValidData()) {
            return ExistingCareGiverListModel.getInstance().response.accessList.get(0);
        }
        return null;
    }

    public boolean isValidData() {
        return ListUtil.isValidList(ExistingCareGiverListModel
                .getInstance().response.accessList);
    }
}
