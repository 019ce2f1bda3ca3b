/*
 * Holds one shared list of practice specialties, each a Specialty row, inside a Gson-mapped
 * response. getInstance creates the object lazily and registers it with BaseActivity so a
 * clear-data call can drop it. setList installs a filled copy and flags it loaded. The validity
 * check and getData always go through the current singleton.
 */
package org.lanvalio.chaaps.fragments.providerSearch.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.ListUtil;

public class PracticeSpecialityListModel implements ClearAllModelsListener, Serializable
{
    public Response response = new Response();
    public boolean isServiceDataLoaded;
    private static PracticeSpecialityListModel _instance;

    private PracticeSpecialityListModel()
    {
        BaseActivity.addClearDataListener(this);
    }

    public static PracticeSpecialityListModel getInstance()
    {
        if (_instance == null)
            _instance = new PracticeSpecialityListModel();

        return _instance;
    }

    /**
     * The argument replaces the singleton outright and must not be null, or setting the loaded
     * flag throws.
     */
    public void setList(PracticeSpecialityListModel list)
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
        // Checks response for null before reading its data, so a copy whose response is null reads
        // as invalid instead of throwing.
        return (getInstance().response != null && ListUtil.isValidList(getInstance().response.data));
    }

    /**
     * Hands back the stored list itself when valid, so edits to it change the shared data;
     * otherwise it returns a throwaway empty list.
     */
    public ArrayList<Specialty> getData()
    {
        if (getInstance().isDataValid())
            return getInstance().response.data;

        return new ArrayList<>();
    }

    /**
     * One specialty entry as the JSON gives it. Every field is a String except isDefault and
     * providers.
     */
    public static class Specialty implements Serializable
    {
        @SerializedName("id")
        public String id;

        @SerializedName("code_description")
        public String codeDescription;

        @SerializedName("option_value")
        public String optionValue;

        @SerializedName("title_slug")
        public String titleSlug;

        @SerializedName("option_id")
        public String optionId;

        @SerializedName("list_id")
        public String listId;

        @SerializedName("code_system")
        public String codeSystem;

        @SerializedName("codes")
        public String codes;

        @SerializedName("title")
        public String title;

        @SerializedName("seq")
        public String seq;

        @SerializedName("practice_id")
        public String practiceId;

        @SerializedName("snomedct")
        public String snomedct;

        @SerializedName("parent_id")
        public String parentId;

        @SerializedName("loinc")
        public String loinc;

        @SerializedName("notes")
        public String notes;

        @SerializedName("effective_start_date")
        public String effectiveStartDate;

        @SerializedName("effective_end_date")
        public String effectiveEndDate;

        @SerializedName("active")
        public String active;

        /**
         * Boxed Boolean, so a missing key leaves null rather than false.
         */
        @SerializedName("is_default")
        public Boolean isDefault;

        @SerializedName("mapping")
        public String mapping;

        /**
         * Elements are typed as Object, so Gson fills them with its generic map and list values
         * instead of a provider class.
         */
        @SerializedName("Providers")
        public ArrayList<Object> providers;

        @SerializedName("RollUpCode")
        public String rollUpCode;

        @SerializedName("RollUpName")
        public String rollUpName;

        /**
         * Text form is the raw title, which is null when the JSON has no title.
         */
        @Override
        public String toString()
        {
            return title;
        }

    }

    public static class Response implements Serializable
    {
        @SerializedName("data")
        public ArrayList<Specialty> data;

        @SerializedName("msg")
        public String message;

        @SerializedName("code")
        public String code;
    }
}
