/*
 * Keeps the last sync response in one lazily created shared instance. setList replaces that
 * instance, and onClearData drops it so the next getInstance starts from an empty Response. The
 * only payload value is the last sync time, stored as unparsed text.
 */
package org.lanvalio.chaaps.fragments.ImportData.models;

import com.google.gson.annotations.SerializedName;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

public class SyncDataModel implements ClearAllModelsListener {
    private static SyncDataModel _instance;

    public SyncDataModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static SyncDataModel getInstance() {
        if (_instance == null) {
            _instance = new SyncDataModel();
        }

        return _instance;
    }

    public void setList(SyncDataModel syncData) {
        _instance = syncData;
    }

    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }

    public Response response = new Response();

    public class Response {
        public String code;

        @SerializedName("msg")
        public String message;

        public Data data;

    }


    public class Data {
        /**
         * Mapped from the JSON key last_sync_at.
         */
        @SerializedName("last_sync_at")
        public String lastSyncAt;
    }

}
