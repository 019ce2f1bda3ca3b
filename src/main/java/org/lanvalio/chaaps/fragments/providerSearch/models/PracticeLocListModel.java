/*
 * Holds one shared list of practice locations, stored as appointment Location objects, inside a
 * Gson-mapped response. getInstance creates the object lazily and registers it with BaseActivity
 * for clear-data callbacks. setList swaps in a filled copy and marks it loaded, and onClearData
 * drops it so the next getInstance starts empty. isDataValid and getData read through getInstance
 * rather than this, so even an old reference sees the current list.
 */
package org.lanvalio.chaaps.fragments.providerSearch.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.fragments.appointments.model.Location;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.ListUtil;

public class PracticeLocListModel implements ClearAllModelsListener, Serializable
{
    public Response response = new Response();
    public boolean isServiceDataLoaded;
    private static PracticeLocListModel _instance;

    private PracticeLocListModel()
    {
        BaseActivity.addClearDataListener(this);
    }

    public static PracticeLocListModel getInstance()
    {
        if (_instance == null)
            _instance = new PracticeLocListModel();

        return _instance;
    }

    /**
     * The passed object becomes the singleton itself; a null argument throws NullPointerException
     * on the flag write.
     */
    public void setList(PracticeLocListModel list)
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
     * Returns the stored list itself when ListUtil accepts it, otherwise a new empty list that is
     * never kept, so items added to it are lost.
     */
    public ArrayList<Location> getData()
    {
        if (getInstance().isDataValid())
            return getInstance().response.data;

        return new ArrayList<>();
    }


    public static class Response implements Serializable
    {
        @SerializedName("data")
        public ArrayList<Location> data;

        @SerializedName("msg")
        public String message;

        @SerializedName("code")
        public String code;

    }
}
