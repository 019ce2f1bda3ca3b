/*
 * Holds one shared provider-search result whose list wraps each provider in a Data entry under the
 * JSON key "User". getInstance builds the object lazily and registers it for clear-data callbacks.
 * setList installs a deserialized copy and marks it loaded, and onClearData discards it. Both
 * validity checks read the current singleton, not this.
 */
package org.lanvalio.chaaps.fragments.providerSearch.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.ListUtil;

public class ProviderSearchModel implements ClearAllModelsListener, Serializable
{
    public Response response = new Response();
    public boolean isServiceDataLoaded;
    private static ProviderSearchModel _instance;

    private ProviderSearchModel()
    {
        BaseActivity.addClearDataListener(this);
    }

    public static ProviderSearchModel getInstance()
    {
        if (_instance == null)
            _instance = new ProviderSearchModel();

        return _instance;

    }

    /**
     * The passed object becomes the singleton; passing null throws on the flag write.
     */
    public void setList(ProviderSearchModel list)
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
        return (ListUtil.isValidList(getInstance().response.data));
    }


    /**
     * Same result as isDataValid, since it only delegates to it.
     */
    public boolean isProvidersListValid()
    {
        return getInstance().isDataValid();
    }

    public static class Response implements Serializable
    {
        @SerializedName("data")
        public ArrayList<ProviderSearchModel.Data> data;

        @SerializedName("msg")
        public String message;

        @SerializedName("code")
        public String code;

    }

    /**
     * Wraps a single provider; provider is null if an entry lacks the "User" key.
     */
    public static class Data implements Serializable
    {
        @SerializedName("User")
        public SearchedProviderModel provider;

    }
}
