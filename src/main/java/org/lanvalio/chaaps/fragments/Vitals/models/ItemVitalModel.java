/*
 * One vital reading as parsed by Gson: its value and text form, unit, optional sub values and sub
 * unit, time, color and deleted marker. Where a field name differs from the JSON key,
 * @SerializedName maps it. The getters route through emptyIfNull, while isDeleted reads the raw
 * deleted field and compares it with VitalsUtil.DELETE_FLAG.
 */
package org.lanvalio.chaaps.fragments.Vitals.models;

import com.google.gson.annotations.SerializedName;

import org.lanvalio.chaaps.fragments.Vitals.util.VitalsUtil;
import org.lanvalio.chaaps.util.TextUtils;

/**
 * One vital reading. Getters never return null, so callers can compare them directly.
 */
public class ItemVitalModel {
    /**
     * The JSON key is id, but the field is named valueId.
     */
    @SerializedName("id")
    public String valueId;
    public String title;
    public String value;
    @SerializedName("value_text")
    public String valueText;
    public String unit;
    @SerializedName("sub_value")
    public String subValue;
    @SerializedName("sub_unit")
    public String subUnit;
    @SerializedName("sub_value1")
    public String subValue1;
    @SerializedName("sub_value2")
    public String subValue2;
    public String time;
    public String color;
    public String deleted;

    /**
     * Leaves title, subValue1, subValue2, color and deleted null, and their getters then return
     * empty strings.
     */
    public ItemVitalModel(String valueId, String valueText, String value, String unit, String time,
                          String subValue, String subUnit) {
        this.valueId = valueId;
        this.valueText = valueText;
        this.value = value;
        this.unit = unit;
        this.time = time;
        this.subValue = subValue;
        this.subUnit = subUnit;
    }

    /**
     * Hands the seven shared fields to the short constructor, then sets the last three.
     */
    public ItemVitalModel(String valueId, String valueText, String value, String unit, String time,
                          String subValue, String subUnit, String subValue1, String subValue2, String color) {
        this(valueId, valueText, value, unit, time, subValue, subUnit);
        this.subValue1 = subValue1;
        this.subValue2 = subValue2;
        this.color = color;
    }

    /**
     * The null check lives in this one place, and all eleven getters use it.
     */
    private static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }

    public String getValueId() {
        return emptyIfNull(valueId);
    }

    public String getTitle() {
        return emptyIfNull(title);
    }

    public String getValue() {
        return emptyIfNull(value);
    }

    public String getValueText() {
        return emptyIfNull(valueText);
    }

    public String getUnit() {
        return emptyIfNull(unit);
    }

    public String getSubValue() {
        return emptyIfNull(subValue);
    }

    public String getSubUnit() {
        return emptyIfNull(subUnit);
    }

    public String getSubValue1() {
        return emptyIfNull(subValue1);
    }

    public String getSubValue2() {
        return emptyIfNull(subValue2);
    }

    public String getTime() {
        return emptyIfNull(time);
    }

    public String getColor() {
        return emptyIfNull(color);
    }

    public boolean isDeleted() {
        // A reading counts as deleted only when its deleted text matches VitalsUtil.DELETE_FLAG,
        // as TextUtils.areTwoStringEqual judges it.
        return TextUtils.areTwoStringEqual(deleted, VitalsUtil.DELETE_FLAG);
    }
}
