/*
 * Holds the shared list of lot numbers from a lot search, using the same lazily created singleton
 * and clear-data reset as the settings model. appendList merges a further page into the shared
 * list, and the active-lot helpers scan it for entries whose active flag is set.
 */
package org.lanvalio.chaaps.fragments.Immunization.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.PaginationMetaModel;

public class LotNumberListModel implements ClearAllModelsListener {
    private static LotNumberListModel _obj = null;
    public Response response = new Response();

    public LotNumberListModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static LotNumberListModel getInstance() {
        if (_obj == null) {
            _obj = new LotNumberListModel();
        }
        return _obj;
    }

    public void setList(LotNumberListModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    /**
     * Counts active lots first, so the scan runs only when at least one exists; it returns the
     * first active lot in list order, or null.
     */
    public LotNumberSearchModel getFirstActiveItem() {
        LotNumberSearchModel firstItem = null;
        if (getInstance().getActiveLotsCount() > 0) {
            for (LotNumberSearchModel model : getInstance().response.data) {
                if (model.active) {
                    firstItem = model;
                    break;
                }
            }
        }
        return firstItem;
    }

    public class Response {
        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        public ArrayList<LotNumberSearchModel> data;
        public PaginationMetaModel meta;
    }

    public boolean isValidData() {
        return ListUtil.isValidList(getInstance().response.data);
    }

    /**
     * Adds each lot from updatedList that the shared list does not already contain, keeping the
     * shared list's order first.
     */
    public void appendList(LotNumberListModel updatedList) {
        for (LotNumberSearchModel model : updatedList.response.data) {
            // contains relies on equals, which LotNumberSearchModel does not override, so only the
            // very same object counts as already present.
            if (!getInstance().response.data.contains(model)) {
                getInstance().response.data.add(model);
            }
        }
    }

    /**
     * Returns 0 when the list fails ListUtil.isValidList; otherwise counts the entries whose
     * active flag is true.
     */
    public int getActiveLotsCount() {
        int count = 0;
        if (getInstance().isValidData()) {
            for (LotNumberSearchModel model : getInstance().response.data) {
                if (model.active) count++;
            }
        }
        return count;
    }
}
