/*
 * Describes one lot-number search result as read from JSON, including its manufacturer and NDC
 * lists. The nested Manufacturer and NDC types are separate from the like-named types in
 * ImmunizationSettingsModel and carry fewer fields.
 */
package org.lanvalio.chaaps.fragments.Immunization.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.util.ListUtil;

public class LotNumberSearchModel implements Serializable {
    public String id;

    @SerializedName("lot_number")
    public String lotNumber;

    @SerializedName("manufacturer_title")
    public String manufacturerTitle;

    @SerializedName("immunization_vaccine_id")
    public String immunizationVaccineId;

    @SerializedName("immunization_vaccine_title")
    public String immunizationVaccineTitle;

    @SerializedName("practice_id")
    public String practiceId;

    @SerializedName("manufacturer")
    public ArrayList<Manufacturer> manufacturerList = new ArrayList<>();

    @SerializedName("ndc")
    public ArrayList<NDC> ndcList = new ArrayList<>();

    @SerializedName("single_quantity_dose")
    public String singleQuantityDose;

    @SerializedName("single_quantity_unit")
    public String singleQuantityUnit;

    @SerializedName("expiry_date")
    public String expiryDate;

    public String route;
    public String quantity;

    @SerializedName("remaining_quantity")
    public String remainingQuantity;

    public String created;

    @SerializedName("created_by")
    public String createdBy;

    @SerializedName("update_by")
    public String updateBy;
    public String updated;

    public boolean active;

    /**
     * Field initializers run before this body, so manufacturerList is the fresh empty list here
     * and the given manufacturer, even a null one, becomes its only entry.
     */
    public LotNumberSearchModel(String id, String lotNumber, Manufacturer manufacturer, String expiryDate) {
        this.id = id;
        this.lotNumber = lotNumber;
        if (manufacturerList != null && !manufacturerList.contains(manufacturer)) {
            manufacturerList.add(manufacturer);
        }
        this.expiryDate = expiryDate;
    }

    @Override
    public String toString() {
        // Shows the vaccine title; appending "" makes a missing title read as "null".
        return immunizationVaccineTitle + "";
    }

    public boolean isValidManufacturerList() {
        return ListUtil.isValidList(manufacturerList);
    }

    public boolean isValidNdcList() {
        return ListUtil.isValidList(ndcList);
    }

    /**
     * Takes the id of the first manufacturer only; an empty or invalid list gives an empty string.
     */
    public String getManufacturerId() {
        String id = "";
        if (isValidManufacturerList()) {
            id = manufacturerList.get(0).id;
        }
        return id;
    }

    /**
     * Static nested type, so it can be created without an enclosing lot; option_id maps onto
     * optionId.
     */
    public static class Manufacturer {
        public String title;
        public String id;

        @SerializedName("option_id")
        public String optionId;

        public Manufacturer(String name, String id) {
            this.title = name;
            this.id = id;
        }
    }

    public static class NDC {
        public String ndc;
    }
}
