/*
 * Holds one lab test result as mapped from JSON through SerializedName, and is Serializable so it
 * can be passed between components. Two helpers give a null-tolerant unit and a one-line display
 * label.
 */
package org.lanvalio.chaaps.fragments.labs;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.lanvalio.chaaps.util.TextUtils;

public class LabTestResult implements Serializable
{
    public String id;

    public String code;

    @SerializedName ("short_desc")
    public String shortDesc;

    @SerializedName ("long_desc")
    public String longDesc;

    public String result;

    /**
     * Despite the name, this field receives range_min; rangeMax holds the upper bound.
     */
    @SerializedName ("range_min")
    public String range;

    @SerializedName ("range_max")
    public String rangeMax;

    public String unit;

    public String flag;

    @SerializedName ("flag_text")
    public String flagText;

    @SerializedName ("color_code")
    public String colorCode;

    public String type;

    @SerializedName ("lab_order_id")
    public String labOrderId;

    @SerializedName ("lab_test_id")
    public String labTestId;

    @SerializedName ("result_datetime")
    public String resultDatetime;

    public String file_title;

    public String file_id;

    public String active;

    public String updated;

    @SerializedName ("updated_by")
    public String updatedBy;

    public String created;

    @SerializedName ("created_by")
    public String createdBy;

    @SerializedName ("is_manual")
    public boolean isManual;

    @SerializedName ("result_notes")
    public String notes;

    @SerializedName ("lab_result_id")
    public String labResultId;

    @SerializedName ("observation_id")
    public String observationId;

    public String getUnit()
    {
        // Routes unit through TextUtils.getValidText instead of returning the raw field.
        return TextUtils.getValidText(unit);
    }

    /**
     * Joins the raw fields with no space between result and unit: code "GLU", shortDesc "Glucose",
     * result "90" and unit "mg/dL" give "GLU - Glucose 90mg/dL". A null field appears as the text
     * "null" under Java string concatenation.
     */
    public String getFormattedName()
    {
        return code + " - " + shortDesc + " " + result + unit;
    }
}
