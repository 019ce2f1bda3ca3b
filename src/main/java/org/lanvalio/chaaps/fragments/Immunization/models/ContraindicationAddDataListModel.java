/*
 * Keeps the editable working copy of a patient's contraindication list in a lazily created
 * singleton that registers for clear-data callbacks. Items arrive either as clones of server rows
 * or as rows built from picked options. They are removed by option id, and their checked flags are
 * refreshed from a list of selected ids. isDataChanged compares this working copy with
 * ContraindicationListModel's server list as multisets of items, and getJsonData serialises the
 * working copy.
 */
package org.lanvalio.chaaps.fragments.Immunization.models;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Equator;
import org.json.JSONArray;
import org.json.JSONException;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;

public class ContraindicationAddDataListModel implements ClearAllModelsListener {
    public ContraindicationAddDataListModel() {
        BaseActivity.addClearDataListener(this);
        data = new ArrayList<>();

    }

    private static ContraindicationAddDataListModel _obj;
    private ArrayList<ContraindicationListItemModel> data;

    /**
     * Appends clones without clearing first, so calling it twice doubles the entries; only clones
     * are stored, never the caller's items.
     */
    public void addItemsFromListModel(ArrayList<ContraindicationListItemModel> list) {
        if (ListUtil.isValidList(list)) {
            list.forEach(obj -> {
                data.add(obj.clone());
            });
        }
    }

    public static ContraindicationAddDataListModel getInstance() {
        if (_obj == null) {
            _obj = new ContraindicationAddDataListModel();
        }

        return _obj;
    }

    /**
     * Drops the list and the singleton; the next getInstance() builds a new, registered instance
     * with an empty list.
     */
    @Override
    public boolean onClearData() {
        _obj.data = null;

        _obj = null;

        return true;
    }

    public boolean isValidData() {
        return ListUtil.isValidList(ContraindicationAddDataListModel.getInstance().data);
    }

    /**
     * Returns the live list of the current singleton, so edits the caller makes change the working
     * copy.
     */
    public ArrayList<ContraindicationListItemModel> getData() {
        return ContraindicationAddDataListModel.getInstance().data;
    }

    /**
     * Returns true when an item with the same option id is already present, and in that case adds
     * nothing. A new item is inserted at index 0, the front of the list.
     */
    public boolean addItem(ImmunizationOptionsModel obj, boolean checked) {
        boolean isMatch = ContraindicationAddDataListModel.getInstance().getData().stream()
                .anyMatch(model -> TextUtils.areTwoStringEqualIgnoreCase(model.getOptionId(), obj.getOptionId()));
        if (isMatch == false)
            ContraindicationAddDataListModel.getInstance().data.add(0, transformOptionModel(obj, checked));

        return isMatch;
    }

    /**
     * Uses the option's toString() as the title, and the constructor sets id, dates and audit
     * fields to empty strings.
     */
    private ContraindicationListItemModel transformOptionModel(ImmunizationOptionsModel obj, boolean checked) {
        return new ContraindicationListItemModel(obj.toString(), obj.getOptionId(), checked);
    }

    /**
     * Skips any item equal to one already copied, where equality means same title, option id,
     * start and end. For example, two rows titled "x" with option id "5" and blank dates yield a
     * single clone.
     */
    public ArrayList<ContraindicationListItemModel> getClonedData() {
        ArrayList<ContraindicationListItemModel> tempList = new ArrayList<>();
        if (ListUtil.isValidList(ContraindicationAddDataListModel.getInstance().getData())) {
            ContraindicationAddDataListModel.getInstance().getData().forEach(obj -> {
                if (tempList.contains(obj) == false)
                    tempList.add(obj.clone());
            });
        }

        return tempList;
    }

    public void removeItem(ContraindicationListItemModel obj) {
        if (obj != null && ContraindicationAddDataListModel.getInstance().isValidData())
            ContraindicationAddDataListModel.getInstance().data.removeIf(o -> TextUtils.areTwoStringEqualIgnoreCase(
                    o.getOptionId(), obj.getOptionId()));

    }

    /**
     * When either list has items, any difference counts as a change; when both are empty the
     * method also returns true.
     */
    public boolean isDataChanged() {
        if (ContraindicationListModel.getInstance().isValidData() || ContraindicationAddDataListModel.getInstance().isValidData())
            return areTwtArraysObjectEqual(ContraindicationListModel.getInstance().getData(), ContraindicationAddDataListModel.getInstance().data) == false;
        else
            return true;
    }

    /**
     * Two lists that are each null or empty count as equal, and one empty beside one non-empty
     * counts as unequal. Otherwise each distinct item must occur the same number of times in both
     * lists, in any order.
     */
    public static boolean areTwtArraysObjectEqual(List<ContraindicationListItemModel> one, List<ContraindicationListItemModel> two) {
        if ((one == null || one.isEmpty()) && (two == null || two.isEmpty())) {
            return true;
        } else if (ListUtil.isValidList(one) && ListUtil.isValidList(two)) {
            return CollectionUtils.isEqualCollection(one, two, new ItemEquator());
        } else {
            return false;
        }
    }

    /**
     * Delegates to ContraindicationListItemModel.equals; the constant hash keeps every item in the
     * same bucket, leaving the match to equate alone.
     */
    public static class ItemEquator implements Equator<ContraindicationListItemModel> {
        @Override
        public boolean equate(ContraindicationListItemModel o1, ContraindicationListItemModel o2) {
            return o1.equals(o2);
        }

        @Override
        public int hash(ContraindicationListItemModel object) {
            return 0;
        }
    }

    /**
     * Yields an empty array when there are no items, or when Util.getJsonArrayForList throws, in
     * which case the exception is logged.
     */
    public JSONArray getJsonData() {
        try {
            if (isValidData())
                return Util.getJsonArrayForList(getInstance().getData());
        } catch (JSONException exp) {
            Logger.logException(exp);
        }

        return new JSONArray();
    }

    /**
     * Sets checked to true exactly for items whose option id appears in mainOptionsID, using a
     * case-sensitive contains, and to false for the rest. For example, ids ["3"] over items "3"
     * and "8" give true and false. Nothing changes when ListUtil rejects either list.
     */
    public void updateItemsChecks(ArrayList<String> mainOptionsID) {
        if (isValidData() && ListUtil.isValidList(mainOptionsID))
            getInstance().getData().forEach(obj -> obj.checked = mainOptionsID.contains(obj.getOptionId()));
    }
}
