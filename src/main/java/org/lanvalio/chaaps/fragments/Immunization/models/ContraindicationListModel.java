/*
 * Holds the server's contraindication list reply in a replaceable singleton that registers for
 * clear-data callbacks. This list is the reference copy that ContraindicationAddDataListModel
 * compares its working copy against. Reads fall back to an empty list, deletions are mirrored by
 * removing rows with matching option ids, and rows can be looked up by option id.
 */
package org.lanvalio.chaaps.fragments.Immunization.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.TextUtils;

public class ContraindicationListModel implements ClearAllModelsListener {
    public ContraindicationListModel() {
        BaseActivity.addClearDataListener(this);
    }

    private static ContraindicationListModel _obj;

    public static ContraindicationListModel getInstance() {
        if (_obj == null) {
            _obj = new ContraindicationListModel();
        }

        return _obj;
    }

    /**
     * Replaces the singleton outright; the replacement's own constructor has already registered it
     * for clearing.
     */
    public void setList(ContraindicationListModel obj) {
        _obj = obj;
    }

    public ContraindicationListModel.Response response = new ContraindicationListModel.Response();

    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;

        return true;
    }

    /**
     * Returns the live reply list when it has items and a new empty list otherwise, so edits to
     * the result persist only in the first case.
     */
    public ArrayList<ContraindicationListItemModel> getData() {
        return ContraindicationListModel.getInstance().isValidData() ? ContraindicationListModel.getInstance().response.data : new ArrayList<>();
    }

    /**
     * Removes every row whose option id matches obj's under TextUtils.areTwoStringEqualIgnoreCase;
     * a null obj or empty data does nothing.
     */
    public void removeItemAfterDelete(ContraindicationListItemModel obj) {
        if (obj != null && ContraindicationListModel.getInstance().isValidData())
            ContraindicationListModel.getInstance().response.data.removeIf(item -> TextUtils.areTwoStringEqualIgnoreCase(item.getOptionId(), obj.getOptionId()));
    }

    /**
     * Returns the first row whose option id matches value, or null when none matches or there is
     * no data.
     */
    public ContraindicationListItemModel getItemFromOptionId(String value) {
        if (ContraindicationListModel.getInstance().isValidData()) {
            for (ContraindicationListItemModel obj : ContraindicationListModel.getInstance().getData()) {
                if (TextUtils.areTwoStringEqualIgnoreCase(obj.getOptionId(), value))
                    return obj;
            }
        }
        return null;

    }

    public boolean isValidData() {
        return ListUtil.isValidList(ContraindicationListModel.getInstance().response.data);
    }

    public class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<ContraindicationListItemModel> data;

    }

}
