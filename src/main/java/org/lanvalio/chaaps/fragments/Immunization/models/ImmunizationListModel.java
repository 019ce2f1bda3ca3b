/*
 * Keeps the immunization list as a shared instance that grows page by page. The first response is
 * installed with setList, and later pages are merged in through appendList. Each constructed
 * instance registers with BaseActivity for clear-data callbacks. onClearData blanks code and
 * message, then drops the shared reference.
 */
package org.lanvalio.chaaps.fragments.Immunization.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.PaginationMetaModel;

public class ImmunizationListModel implements ClearAllModelsListener
{
    public Response response = new Response();

    private static ImmunizationListModel _obj;

    /** Returns singleton class instance */
    public static ImmunizationListModel getInstance()
    {
        if(_obj==null)
        {
            _obj = new ImmunizationListModel();
        }
        return _obj;
    }

    public void setList(ImmunizationListModel list)
    {
        _obj = list;
    }

    public ImmunizationListModel()
    {
        BaseActivity.addClearDataListener(this);
    }

    @Override
    public boolean onClearData()
    {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    public boolean isValidData()
    {
        return ListUtil.isValidList(getInstance().response.data);
    }

    /**
     * Adds each incoming item not already in the shared list. The item class does not override
     * equals, so only the identical object counts as already present. The shared data list must
     * already exist before this is called.
     */
    public void appendList(ImmunizationListModel list)
    {
        for(ImmunizationListItemModel item: list.response.data)
        {
            if(!getInstance().response.data.contains(item))
            {
                getInstance().response.data.add(item);
            }
        }
    }

    public class Response
    {
        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        public PaginationMetaModel meta;
        public ArrayList<ImmunizationListItemModel> data;
    }
}
