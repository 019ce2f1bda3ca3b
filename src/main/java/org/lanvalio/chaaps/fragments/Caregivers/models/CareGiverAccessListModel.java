/*
 * Holds the caregiver access groups, each a title with options whose allowed value marks a granted
 * right. setList replaces the shared instance with a parsed model, and getData hands out the list
 * stored on it or an empty list. CareGiverAccessItem.clone copies an item together with its
 * options, so a form can edit a copy without touching the shared list.
 */
package org.lanvalio.chaaps.fragments.Caregivers.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;

public class CareGiverAccessListModel {
    private static CareGiverAccessListModel _instance = null;
    public Response response = new Response();

    public static CareGiverAccessListModel getInstance() {
        if (_instance == null) {
            _instance = new CareGiverAccessListModel();
        }
        return _instance;
    }

    public void setList(CareGiverAccessListModel _model) {
        _instance = _model;
    }

    /**
     * Returns the stored list itself, not a copy, so callers that change options should clone the
     * items first, as AddCareGiverDataModel.setAccessList does.
     */
    public ArrayList<CareGiverAccessItem> getData() {
        if (getInstance().isValidData()) {
            return getInstance().response.accessList;
        }

        return new ArrayList<>();
    }

    public boolean isValidData() {
        return ListUtil.isValidList(getInstance().response.accessList);
    }

    public class Response {
        @SerializedName("data")
        public ArrayList<CareGiverAccessItem> accessList;
        @SerializedName("msg")
        public String message;
        public String code;

    }

    public class CareGiverAccessItem implements Cloneable, Serializable {
        public String title;
        @SerializedName("list")
        public ArrayList<CareGiverAccessOption> optionList;

        public String getTitle() {
            return TextUtils.getValidText(title);
        }

        /**
         * Only allowed == 1 counts as checked, and the loop goes through every option without
         * stopping at the first hit.
         */
        public boolean isAnyItemChecked() {
            boolean isChecked = false;
            if (ListUtil.isValidList(optionList)) {
                for (CareGiverAccessOption _option : optionList) {
                    if (_option.allowed == 1) {
                        isChecked = true;
                    }
                }
            }

            return isChecked;
        }

        /**
         * super.clone copies fields shallowly, so a new optionList filled with cloned options
         * keeps the copy's allowed values apart from the original's. An invalid source list yields
         * an empty list, not null.
         */
        @Override
        public CareGiverAccessItem clone() {
            CareGiverAccessItem _item = null;
            try {
                _item = (CareGiverAccessItem) super.clone();
                _item.optionList = new ArrayList<>();

                if (ListUtil.isValidList(optionList)) {
                    for (CareGiverAccessOption _option : optionList) {
                        _item.optionList.add(_option.clone());
                    }
                }
            } catch (CloneNotSupportedException e) {
                Logger.logException(e);
            }
            return _item;
        }
    }

    public class CareGiverAccessOption implements Serializable, Cloneable {
        public String function;
        public int allowed;
        private String title;

        public String getTitle() {
            return TextUtils.makeFirstLetterCapitalFull(title);
        }

        /**
         * A shallow copy is enough here because the fields are Strings and an int.
         */
        @Override
        public CareGiverAccessOption clone() {
            CareGiverAccessOption _option = null;
            try {
                _option = (CareGiverAccessOption) super.clone();
            } catch (CloneNotSupportedException e) {
                Logger.logException(e);
            }
            return _option;
        }
    }
}
