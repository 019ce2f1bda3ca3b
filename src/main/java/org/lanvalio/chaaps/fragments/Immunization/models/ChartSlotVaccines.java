/*
 * Describes one vaccine entry of an immunization chart as parsed from JSON: its record, type,
 * display text and hint, and the slot names it occupies.
 */
package org.lanvalio.chaaps.fragments.Immunization.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.util.ListUtil;

public class ChartSlotVaccines implements Serializable {
    public ImmunizationListItemModel data;
    public String type;
    @SerializedName("display_string")
    public String displayString;
    @SerializedName("display_hint")
    public String displayHint;
    /**
     * Starts empty, so a reply with no slots key leaves an empty list rather than null.
     */
    public ArrayList<String> slots = new ArrayList<>();


    private boolean isValidSlots(){
        return ListUtil.isValidArrayList(slots);
    }
}
