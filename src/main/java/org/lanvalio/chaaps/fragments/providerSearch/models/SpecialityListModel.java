/*
 * Holds one shared list of SpecialityItemModel entries inside a Gson-mapped response. getInstance
 * creates the object lazily and registers it with BaseActivity for clear-data callbacks. setList
 * installs a filled copy and flags it loaded, and onClearData discards it. isDataValid and getData
 * always read through getInstance.
 */
package org.lanvalio.chaaps.fragments.providerSearch.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.ListUtil;

public class SpecialityListModel implements ClearAllModelsListener, Serializable
{
    public Response response = new Response();
    public boolean isServiceDataLoaded;
    private static SpecialityListModel _instance;

    private SpecialityListModel()
    {
        BaseActivity.addClearDataListener(this);
    }

    public static SpecialityListModel getInstance()
    {
        if (_instance == null)
            _instance = new SpecialityListModel();

        return _instance;

    }

    /**
     * The passed object replaces the singleton; null throws when the loaded flag is set.
     */
    public void setList(SpecialityListModel list)
    {
        _instance = list;
        _instance.isServiceDataLoaded = true;

    }

    @Override
    public boolean onClearData()
    {
        _instance = null;
        return true;
    }

    public boolean isDataValid()
    {
        return ListUtil.isValidList(getInstance().response.data);
    }

    /**
     * Returns the shared list itself when ListUtil accepts it, otherwise a new empty list that is
     * never stored.
     */
    public ArrayList<SpecialityItemModel> getData()
    {
        if (getInstance().isDataValid())
            return getInstance().response.data;

        return new ArrayList<>();
    }


    public static class Response implements Serializable
    {
        @SerializedName("data")
        public ArrayList<SpecialityItemModel> data;

        @SerializedName("msg")
        public String message;

        @SerializedName("code")
        public String code;

    }
}
