/*
 * Holds caregiver form metadata, the lists of states and relationship names, as a shared instance.
 * setList installs a parsed model and marks it loaded, and onClearData unmarks and drops it. A new
 * instance starts with non-null data and empty lists, so isServiceDataLoaded, not isValidData,
 * tells whether a response has been installed.
 */
package org.lanvalio.chaaps.fragments.Caregivers.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.TextUtils;

public class CareGiverMetaModel implements Serializable, ClearAllModelsListener {
    private static final long serialVersionUID = 1L;
    private static CareGiverMetaModel _obj = null;
    public Response response = new Response();
    public boolean isServiceDataLoaded;

    private CareGiverMetaModel() {

    }

    public static CareGiverMetaModel getInstance() {
        if (_obj == null) {
            _obj = new CareGiverMetaModel();
        }
        return _obj;
    }

    /**
     * _model becomes the shared instance, and the loaded flag is set on it.
     */
    public void setList(CareGiverMetaModel _model) {
        CareGiverMetaModel._obj = _model;

        CareGiverMetaModel._obj.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        // The flag is cleared on the old instance first, so any reference still held to it reads
        // as not loaded.
        _obj.isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        return CareGiverMetaModel.getInstance().response.data != null;
    }

    /**
     * Performs the same check as isValidData.
     */
    public boolean isDataValid() {
        return CareGiverMetaModel.getInstance().response.data != null;
    }

    /**
     * Whether empty lists pass depends on ListUtil.isValidList.
     */
    public boolean isValidStateData() {
        return isValidData() && ListUtil.isValidList(CareGiverMetaModel.getInstance().response.data.states);
    }

    public boolean isValidRelations() {
        return isValidData() && ListUtil.isValidList(CareGiverMetaModel.getInstance().response.data.relationships);
    }

    public class Response {
        @SerializedName("msg")
        public String message;
        public String code;
        public Data data = new Data();

    }

    public class Data {
        public ArrayList<CareGiverState> states = new ArrayList<>();
        public ArrayList<String> relationships = new ArrayList<>();
    }

    /**
     * toString returns the formatted id rather than the title, and that is what
     * AddCareGiverDataModel.getStateTitle shows.
     */
    public static class CareGiverState {
        public String id;
        public String title;

        @Override
        public String toString() {
            return TextUtils.getFormatText(id);
        }

        public CareGiverState(String id, String title) {
            this.id = id;
            this.title = title;
        }
    }
}
