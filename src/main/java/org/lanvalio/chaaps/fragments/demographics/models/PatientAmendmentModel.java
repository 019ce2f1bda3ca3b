/*
 * Carries one amendment entry, holding a field key, its display title, and its current and new
 * values, each mapped from a snake_case JSON key.
 */
package org.lanvalio.chaaps.fragments.demographics.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PatientAmendmentModel implements Serializable {
    @SerializedName(value = "field")
    public String field;
    @SerializedName(value = "title")
    public String title;
    @SerializedName(value = "current_value")
    public String currentValue;
    @SerializedName(value = "new_value")
    public String newValue;
}
