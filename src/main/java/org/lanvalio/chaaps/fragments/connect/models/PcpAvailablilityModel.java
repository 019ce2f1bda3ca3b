/*
 * Caches the PCP availability reply as a process-wide singleton that is replaced on every load and
 * dropped when app data is cleared; isServiceDataLoaded tells ConnectUtil whether a fetch is
 * needed.
 */
package org.lanvalio.chaaps.fragments.connect.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.fragments.providerSearch.models.SearchedProviderModel;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

public class PcpAvailablilityModel implements ClearAllModelsListener, Serializable {
    private static PcpAvailablilityModel _instance;
    /**
     * True only after setList and reset by onClearData, so a fresh instance counts as not loaded.
     */
    public boolean isServiceDataLoaded;

    public class Response implements Serializable {
        public String code;

        @SerializedName("msg")
        public String message;
        public SearchedProviderModel data;
    }

    public Response response = new Response();

    private PcpAvailablilityModel() {
        // Each new instance made through getInstance registers itself for clearing, including the
        // one rebuilt after onClearData.
        BaseActivity.addClearDataListener(this);
    }

    public static PcpAvailablilityModel getInstance() {
        if (_instance == null) {
            _instance = new PcpAvailablilityModel();
        }
        return _instance;
    }

    /**
     * Replaces the shared instance with obj rather than copying into this, so references kept from
     * earlier getInstance calls see old data.
     */
    public void setList(PcpAvailablilityModel obj) {
        _instance = obj;
        _instance.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        isServiceDataLoaded = false;
        // After this the next getInstance builds an empty instance, and isPcpAvailable reports
        // false until a new reply arrives.
        _instance = null;
        return true;
    }

    public boolean isDataValid() {
        // Reads through getInstance rather than this, so the answer always comes from the current
        // singleton; availability means only that data is not null.
        return getInstance().response.data != null;
    }

    public boolean isPcpAvailable() {
        return getInstance().isDataValid();
    }
}
