/*
 * Holds one chart category parsed from JSON, with its default vaccine and chart vaccine entries,
 * and converts it into the category model used for selection.
 */
package org.lanvalio.chaaps.fragments.Immunization.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.TextUtils;

public class ChartsListItemModel implements Serializable {
    public String id;
    public String title;
    public String active;
    @SerializedName(value = "default_category")
    public boolean defaultCategory;
    @SerializedName("default_vaccine")
    public VaccineSearchModel defaultVaccine;
    public ArrayList<ChartSlotVaccines> vaccines = new ArrayList<>();

    private boolean isValidVaccines() {
        return ListUtil.isValidList(vaccines);
    }

    @Override
    public String toString() {
        // String concatenation shows a null title as "null" instead of throwing.
        return "" + title;
    }

    /**
     * Returns null when TextUtils.isValidValues rejects id or title; the built category is flagged
     * active and default by the ImmunizationCategoryModel constructor.
     */
    public ImmunizationCategoryModel getCategoryItem() {
        if (TextUtils.isValidValues(id, title))
            return new ImmunizationCategoryModel(id, title, defaultVaccine);
        else
            return null;

    }
}
