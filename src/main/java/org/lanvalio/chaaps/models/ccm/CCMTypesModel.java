/*
 * Holds the shared, parsed list of CCM types, each an id and a title. getInstance lazily creates
 * the object and registers it for clear-data events, setList swaps in a parsed reply, and
 * onClearData drops it.
 */
package org.lanvalio.chaaps.models.ccm;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

public class CCMTypesModel implements Serializable, ClearAllModelsListener {

    private static CCMTypesModel _obj;

    public CCMTypesModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static CCMTypesModel getInstance() {
        if (_obj == null) {
            _obj = new CCMTypesModel();
        }

        return _obj;
    }

    public void setList(CCMTypesModel model) {
        _obj = model;
    }

    @Override
    public boolean onClearData() {
        _obj = null;

        return true;
    }

    public Response response = new Response();

    public class Response implements Serializable {


        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        @SerializedName("data")
        public ArrayList<TypeData> data = new ArrayList<>();

    }

    /**
     * Static nested class, so a type entry can be created or serialized on its own.
     */
    public static class TypeData implements Serializable {

        public String id;
        public String title;

        /**
         * Returns the title, so anything that renders entries through toString shows the title. A
         * missing title gives null.
         */
        @Override
        public String toString() {
            return this.title;
        }
    }

}
