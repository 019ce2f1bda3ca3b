/*
 * Describes an immunization category with its audit fields and optional default vaccine, either
 * parsed from JSON or built from a chart entry.
 */
package org.lanvalio.chaaps.fragments.Immunization.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ImmunizationCategoryModel implements Serializable {
    public String id;
    public String title;
    public String created;
    public String updated;
    public boolean active;
    @SerializedName(value = "created_by")
    public String createdBy;
    @SerializedName(value = "update_by")
    public String updateBy;
    @SerializedName(value = "practice_id")
    public String practiceId;
    @SerializedName(value = "default_category")
    public boolean defaultCategory;
    @SerializedName(value = "default_vaccine")
    public VaccineSearchModel defaultVaccine;

    public boolean isValidDefaultVaccine() {
        return defaultVaccine != null;
    }

    @Override
    public String toString() {
        return "" + title;
    }

    /**
     * Concatenation turns a null id into the text "null" rather than "".
     */
    public String getId() {
        return "" + id;
    }

    /**
     * Gson finds no no-arg constructor here, so it creates parsed instances without running this
     * one. These defaults (active and default both true, empty audit fields) therefore apply only
     * to categories built in code, such as in ChartsListItemModel.getCategoryItem.
     */
    public ImmunizationCategoryModel(String id, String title, VaccineSearchModel defaultVaccine) {
        this.id = id;
        this.title = title;
        created = "";
        updated = "";
        active = true;
        createdBy = "";
        updateBy = "";
        practiceId = "";
        defaultCategory = true;
        this.defaultVaccine = defaultVaccine;
    }

}
