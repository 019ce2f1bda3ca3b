/*
 * Holds the server's immunity list reply in a replaceable singleton that registers for clear-data
 * callbacks, and hands out per-item clones of its records.
 */
package org.lanvalio.chaaps.fragments.Immunization.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.ListUtil;

public class ImmunityListModel implements ClearAllModelsListener {
    public ImmunityListModel() {
        BaseActivity.addClearDataListener(this);
    }

    private static ImmunityListModel _obj;

    public static ImmunityListModel getInstance() {
        if (_obj == null) {
            _obj = new ImmunityListModel();
        }

        return _obj;
    }

    /**
     * Replaces the singleton outright; any reference obtained earlier keeps the old reply.
     */
    public void setList(ImmunityListModel obj) {
        _obj = obj;
    }

    public ImmunityListModel.Response response = new ImmunityListModel.Response();

    /**
     * Blanks code and message on the current singleton, then drops it, so the next getInstance()
     * starts with an empty reply.
     */
    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;

        return true;
    }

    /**
     * Builds a new list of each item's clone(), in reply order, and returns an empty list when
     * there is no data.
     */
    public ArrayList<ImmunityListItemModel> getClonData(){
        ArrayList<ImmunityListItemModel> tempList = new ArrayList<>();
        if(isValidData()){
            for (ImmunityListItemModel item: ImmunityListModel.getInstance().response.data){
                tempList.add(item.clone());
            }
        }
        return tempList;
    }
    public boolean isValidData() {
        return ListUtil.isValidList(ImmunityListModel.getInstance().response.data);
    }

    public class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<ImmunityListItemModel> data;

    }

}
