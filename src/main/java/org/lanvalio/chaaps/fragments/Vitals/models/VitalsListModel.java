/*
 * Process-wide holder for the paged vitals list. getInstance creates it lazily, setList replaces
 * it, appendList adds later pages to it, and onClearData drops it when BaseActivity clears data.
 */
package org.lanvalio.chaaps.fragments.Vitals.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.PaginationMetaModel;

/**
 * Shared, paged list of the patient's vitals.
 */
public class VitalsListModel implements ClearAllModelsListener {
    private static VitalsListModel _obj;
    public Response response = new Response();

    public VitalsListModel() {
        // Each instance built through this constructor registers itself as a clear listener.
        BaseActivity.addClearDataListener(this);
    }

    public static VitalsListModel getInstance() {
        if (_obj == null) {
            _obj = new VitalsListModel();
        }
        return _obj;
    }

    public void setList(VitalsListModel list) {
        _obj = list;
    }

    @Override
    public boolean onClearData() {
        // After a clear, the next getInstance builds a fresh, empty model.
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        // Checks the shared instance, not the one it is called on.
        return ListUtil.isValidList(getInstance().response.data);
    }

    /**
     * Adds a page to the shared list object itself, so an adapter holding it only needs a notify.
     */
    public void appendList(VitalsListModel list) {
        if (list != null && list.response.data != null) {
            // Items are added without any check for repeats, so a page appended twice shows twice.
            getInstance().response.data.addAll(list.response.data);
        }
    }

    /**
     * An inner class, so each Response belongs to an enclosing VitalsListModel.
     */
    public class Response {
        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        public PaginationMetaModel meta;

        @SerializedName("data")
        public ArrayList<VitalsListItemModel> data = new ArrayList<>();
    }
}
