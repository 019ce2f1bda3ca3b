/*
 * Holds the charts list response as a process-wide shared instance. A parsed response is installed
 * with setList, and the validity checks and getUpdatedChartObj then read through getInstance
 * rather than through the object they are called on. Each constructed instance registers itself
 * with BaseActivity for clear-data callbacks. onClearData blanks code and message, then drops the
 * shared reference so the next getInstance builds an empty one.
 */
package org.lanvalio.chaaps.fragments.Immunization.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.PaginationMetaModel;
import org.lanvalio.chaaps.util.TextUtils;

public class ImmunizationChartsListModel implements ClearAllModelsListener {
    public Response response = new Response();

    private static ImmunizationChartsListModel _obj;

    /** Returns singleton class instance */
    public static ImmunizationChartsListModel getInstance()
    {
        if(_obj==null)
        {
            _obj = new ImmunizationChartsListModel();
        }
        return _obj;
    }

    /**
     * Replaces the shared instance, so later lookups on any instance see this one rather than the
     * receiver.
     */
    public void setList(ImmunizationChartsListModel list)
    {
        _obj = list;
    }

    public ImmunizationChartsListModel()
    {
        BaseActivity.addClearDataListener(this);
    }

    @Override
    public boolean onClearData()
    {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    /**
     * Scans the shared instance's data list and returns the first chart whose id matches
     * case-insensitively. Returns null when the id is invalid, the list is empty or nothing
     * matches.
     */
    public ChartsListItemModel getUpdatedChartObj(String id)
    {
        if(TextUtils.isValidValues(id) && isValidData())
        {
            for(ChartsListItemModel chart: getInstance().response.data.data)
            {
                if(TextUtils.getValidText(chart.id).equalsIgnoreCase(id))
                {
                    return chart;
                }
            }
        }

        return null;
    }

    public boolean isValidData()
    {
        // Checks data for null first so the list access never dereferences a missing data block;
        // the two checks below follow the same order.
        return getInstance().response.data!=null && ListUtil.isValidList(getInstance().response.data.data);
    }

    public boolean isValidSlotsList()
    {
        return getInstance().response.data!=null && ListUtil.isValidList(getInstance().response.data.slots);
    }

    public boolean isValidOtherCategories()
    {
        return getInstance().response.data!=null && ListUtil.isValidList(getInstance().response.data.otherCategories);
    }

    public class Response
    {
        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        public PaginationMetaModel meta;
        public Data data;
    }

    /**
     * Holds the main chart list, the slots list and the list parsed from the "other" JSON key;
     * each list starts empty.
     */
    public class Data
    {
        public ArrayList<ChartsSlotsModel> slots = new ArrayList<>();
        public ArrayList<ChartsListItemModel> data = new ArrayList<>();

        @SerializedName("other")
        public ArrayList<ChartsListItemModel> otherCategories = new ArrayList<>();
    }
}
