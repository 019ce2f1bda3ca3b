/*
 * Holds one shared list of recently used providers. Each Data entry carries a
 * SearchedProviderModel under "provider_data". getInstance creates the object lazily and registers
 * it for clear-data callbacks. setList installs a filled copy and marks it loaded, and onClearData
 * discards it.
 */
package org.lanvalio.chaaps.fragments.providerSearch.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.ListUtil;

public class RecentProvidersModel implements ClearAllModelsListener, Serializable
{
    public Response response = new Response();
    public boolean isServiceDataLoaded;
    private static RecentProvidersModel _instance;

    private RecentProvidersModel()
    {
        BaseActivity.addClearDataListener(this);
    }

    public static RecentProvidersModel getInstance()
    {
        if (_instance == null)
            _instance = new RecentProvidersModel();

        return _instance;

    }

    /**
     * The argument becomes the singleton and must not be null.
     */
    public void setList(RecentProvidersModel list)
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

    /**
     * True for any non-null list, including an empty one.
     */
    public boolean isDataValid()
    {
        return RecentProvidersModel.getInstance().response.data != null;
    }


    /**
     * Adds the ListUtil check on top of the null check, so it is the stricter of the two tests.
     */
    public boolean isProvidersListValid()
    {
        return getInstance().isDataValid() && ListUtil.isValidList(getInstance().response.data);
    }

    /**
     * Declared as an inner class, not a static one, so each instance is tied to an enclosing
     * RecentProvidersModel.
     */
    public class Response implements Serializable
    {
        @SerializedName("data")
        public ArrayList<Data> data;

        @SerializedName("msg")
        public String message;

        @SerializedName("code")
        public String code;
    }

    public class Data implements Serializable
    {
        String id;

        String pid;

        @SerializedName("provider_data")
        public SearchedProviderModel providerData;

        @SerializedName("user_id")
        String userId;

        String created;

    }
}
