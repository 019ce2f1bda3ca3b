/*
 * Shares one lazily created holder of a Location-list response, plus a separate
 * assignToLoctionList. setList swaps in a new shared instance and sets isServiceDataLoaded on it,
 * so the flag tells a loaded response apart from the empty default that getInstance creates.
 * onClearData drops the shared reference.
 */
package org.lanvalio.chaaps.fragments.appointments.model;

import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.ListUtil;

public class ProviderLocationModel implements ClearAllModelsListener {

    private static ProviderLocationModel _obj;
    public ArrayList<Location> assignToLoctionList = new ArrayList<>();
    public boolean isServiceDataLoaded;
    public Response response = new Response();

    public ProviderLocationModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static ProviderLocationModel getInstance() {
        if (_obj == null) {
            _obj = new ProviderLocationModel();
        }
        return _obj;
    }

    public void setList(ProviderLocationModel model) {
        _obj = model;
        // Sets the flag on the argument, which is now the shared instance; the previous instance
        // keeps its old value.
        _obj.isServiceDataLoaded = true;
    }

    public boolean isValidData() {
        return ListUtil.isValidList(getInstance().response.data);
    }

    /**
     * Copies the shared data into a new list and skips nulls, so [A, null, B] gives [A, B].
     * Invalid data gives an empty list.
     */
    public ArrayList<Location> getLocationList() {
        ArrayList<Location> list = new ArrayList<>();
        if (isValidData()) {
            for (Location location : getInstance().response.data) {
                if (location != null) {
                    list.add(location);
                }
            }
        }
        return list;
    }


    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public boolean isValidLoctionAssignTo() {
        return ListUtil.isValidList(getInstance().assignToLoctionList);
    }

    public class Response {

        public String code;

        public String msg;

        public ArrayList<Location> data;

    }
}
