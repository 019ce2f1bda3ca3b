/*
 * Holds the shared, parsed list of billing years, each with its months and their total seconds. It
 * uses the same lifecycle as the other models: lazy getInstance with clear-data registration in
 * the constructor, setList replacing the shared object, and onClearData dropping it.
 */
package org.lanvalio.chaaps.models.ccm;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

public class CCMBillingMonthsModel implements ClearAllModelsListener {

    private static CCMBillingMonthsModel _obj;

    public CCMBillingMonthsModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static CCMBillingMonthsModel getInstance() {
        if (_obj == null) {
            _obj = new CCMBillingMonthsModel();
        }

        return _obj;
    }

    public void setList(CCMBillingMonthsModel model) {
        _obj = model;
    }

    @Override
    public boolean onClearData() {
        _obj = null;

        return true;
    }

    public Response response = new Response();


    public class Response {


        public String code;

        @SerializedName("msg")
        public String message;

        /**
         * One element per year. Each element's months list holds that year's monthly totals.
         */
        public ArrayList<BillingMonth> data = new ArrayList<>();

    }

    public class BillingMonth {

        public String year;
        public ArrayList<Months> months = new ArrayList<>();
    }

    public class Months {

        /**
         * The only numeric field here. A constructed Months holds 0.0 until a value is parsed into
         * it.
         */
        public double total_secs;
        public String month;
    }

}
