/*
 * Holds the caregiver form being added or edited in one shared instance reached through
 * getInstance. Fields are filled from an edited record by updateModelFromEdit, from a searched
 * caregiver by updateFromExistingCareGiver, or, for access rights, by setAccessList. They are read
 * back through the getters and getAccessListJson. A valid id marks the form as an update of an
 * existing record. onClear drops the shared instance, so the next getInstance starts a blank form.
 */
package org.lanvalio.chaaps.fragments.Caregivers.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;

public class AddCareGiverDataModel {
    private static AddCareGiverDataModel ourInstance = new AddCareGiverDataModel();
    public String firstName, lastName, email, phone, address, city, relationship;
    public CareGiverMetaModel.CareGiverState state;
    public ArrayList<CareGiverAccessListModel.CareGiverAccessItem> accessList = new ArrayList<>();
    public String id = "";
    public boolean isFromEdit;
    public ExistingCareGiverItemModel searchedCareGiver;

    public boolean isFromExistingFrag;

    private AddCareGiverDataModel() {
    }

    public static AddCareGiverDataModel getInstance() {
        if (ourInstance == null) {
            ourInstance = new AddCareGiverDataModel();
        }
        return ourInstance;
    }

    /**
     * Nulls accessList on the old instance before dropping it, so code still holding that
     * reference sees no list. The next getInstance builds a new instance with an empty one.
     */
    public void onClear() {
        if (ourInstance != null) {
            ourInstance.accessList = null;
            ourInstance = null;
        }
    }

    /**
     * Works on the shared instance rather than this, and stores a clone of each item so toggling
     * options leaves _list untouched. A list that ListUtil rejects keeps the current list.
     */
    public void setAccessList(ArrayList<CareGiverAccessListModel.CareGiverAccessItem> _list) {
        if (ListUtil.isValidList(_list)) {
            AddCareGiverDataModel.getInstance().accessList = new ArrayList<>();
            for (CareGiverAccessListModel.CareGiverAccessItem item : _list) {
                AddCareGiverDataModel.getInstance().accessList.add(item.clone());
            }
        }
    }

    public boolean isValidAccessList() {
        return ListUtil.isValidList(AddCareGiverDataModel.getInstance().accessList);
    }

    /**
     * Also true when a relationship or state is set, or when any access option has allowed == 1.
     * The id and the two flags are not consulted.
     */
    public boolean isAnyDataExist() {
        return TextUtils.isAnyValidValues(firstName, lastName, email, phone, city, address) || relationship != null
                || state != null || accessListChanged();
    }

    private boolean accessListChanged() {
        if (ListUtil.isValidList(accessList)) {
            for (CareGiverAccessListModel.CareGiverAccessItem item : accessList) {
                if (item.isAnyItemChecked()) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getFirstName() {
        return TextUtils.getValidText(firstName);
    }

    public String getLastName() {
        return TextUtils.getValidText(lastName);
    }

    public String getEmail() {
        return TextUtils.getValidText(email);
    }

    public String getPhone() {
        return TextUtils.getValidText(phone);
    }

    public String getAddress() {
        return TextUtils.getValidText(address);
    }

    public String getCity() {
        return TextUtils.getValidText(city);
    }

    public String getRelationTitle() {
        if (relationship != null) {
            return relationship.toString();
        } else {
            return "";
        }
    }

    /**
     * CareGiverState.toString formats the id, not the title; both update methods below give the
     * two the same value.
     */
    public String getStateTitle() {
        if (state != null) {
            return state.toString();
        } else {
            return "";
        }
    }

    /**
     * Returns an empty array when the list is not valid or the conversion throws, in which case
     * the exception is logged.
     */
    public JSONArray getAccessListJson() {
        JSONArray array = new JSONArray();
        if (isValidAccessList()) {
            try {
                array = Util.getJsonArrayForList(accessList);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return array;
    }

    /**
     * The record's state string becomes both the id and the title of a new CareGiverState, and the
     * record's id feeds isRecordUpdate.
     */
    public void updateModelFromEdit(PatCareGiversItemModel _model) {
        if (_model == null) {
            return;
        }

        firstName = _model.getFname();
        lastName = _model.getLname();
        email = _model.getEmail();
        phone = _model.getPhone();
        address = _model.getAddress();
        city = _model.getCity();
        accessList = _model.getAccessRights();
        relationship = _model.getRelation();
        state = new CareGiverMetaModel.CareGiverState(_model.getState(), _model.getState());
        id = _model.getId();
        isFromEdit = true;
    }

    public boolean isRecordUpdate() {
        return TextUtils.isValidValues(id);
    }

    /**
     * A null _model clears the text fields to "" and state to null. Relationship, accessList and
     * id stay as they were, and searchedCareGiver takes _model even when it is null.
     */
    public void updateFromExistingCareGiver(ExistingCareGiverItemModel _model, boolean _flag) {
        firstName = _model == null ? "" : _model.getFirstName();
        lastName = _model == null ? "" : _model.getLastName();
        email = _model == null ? "" : _model.getEmail();
        phone = _model == null ? "" : _model.getPhone();
        address = _model == null ? "" : _model.getStreet();
        city = _model == null ? "" : _model.getCity();
        state = _model == null ? null : new CareGiverMetaModel.CareGiverState(_model.getState(),
                _model.getState());

        searchedCareGiver = _model;

        isFromExistingFrag = _flag;
    }
}
