/*
 * Carries one immunization record parsed from JSON, mapping snake_case keys onto fields and
 * exposing them through getters. Most getters concatenate the field onto an empty string, so a
 * missing value comes back as the text "null" rather than a null reference. getRefusalReasonTitle,
 * getScheduleOnDisplayString and getUuid go through TextUtils instead. The contraindication
 * helpers treat a null or empty list as empty: they return a fresh list in that case and the
 * stored list otherwise, which lets removeContraindications edit the record in place. Being
 * Serializable, the whole object can be passed between screens.
 */
package org.lanvalio.chaaps.fragments.Immunization.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.fragments.Immunization.Util.ContraindicationPrecautionsUtil;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.TextUtils;

public class ImmunizationListItemModel implements Serializable {

    /**
     * Plain fields whose JSON keys match their names.
     */
    public String id, pid, type, dose, unit, route, reaction, comments, created, updated,
            manufacturer, uuid;

    /**
     * A primitive, so a missing "counseling_given" key leaves this false.
     */
    @SerializedName("counseling_given")
    public boolean counselingGiven;

    @SerializedName("location_name")
    public String locationName;

    @SerializedName("to_datetime")
    public String toDatetime;

    public String datetime;

    /**
     * Selection flag for the UI. Being transient keeps it out of Java serialization and Gson
     * parsing, so a record always starts unchecked after either.
     */
    public transient boolean checked;

    @SerializedName("body_site")
    public String bodySite;

    /**
     * Read from the "vaccine_display_string" key despite the field name.
     */
    @SerializedName("vaccine_display_string")
    public String scheduleOnDisplayString;

    @SerializedName("refusal_reason")
    public String refusalReason;

    @SerializedName("refusal_reason_title")
    public String refusalReasonTitle;

    @SerializedName("reason_category")
    public String reasonCategory;

    @SerializedName("immunization_category_id")
    public String immunizationCategoryId;

    @SerializedName("immunization_vaccine_id")
    public String immunizationVaccineId;

    @SerializedName("vis_editions")
    public String visEditions;

    @SerializedName("immunization_category_title")
    public String immunizationCategoryTitle;

    @SerializedName("immunization_vaccine_title")
    public String immunizationVaccineTitle;


    @SerializedName("funding_source")
    public String fundingSource;

    @SerializedName("eligibility")
    public String eligibility;

    @SerializedName("eligibility_method")
    public String eligibilityMethod;

    @SerializedName("population_indicator")
    public String populationIndicator;

    @SerializedName("source_information")
    public String sourceInformation;

    @SerializedName("vis_documentation")
    public String visDocumentation;

    @SerializedName("vis_presented")
    public String visPresented;

    /**
     * Null when the key is absent; use getContraindications for a non-null list.
     */
    @SerializedName("contraindication_precaution")
    public ArrayList<ContraindicationListItemModel> contraindications;

    @SerializedName("record_administered_by")
    public String recordAdministeredBy;

    @SerializedName("record_location")
    public String recordLocation;

    @SerializedName("schedule_date_range")
    public String scheduleDateRange;

    @SerializedName("immunization_lot_id")
    public String immunizationLotId;

    @SerializedName("lot_number")
    public String lotNumber;

    @SerializedName("expiry_date")
    public String expiryDate;

    @SerializedName("lot_quantity")
    public String lotQuantity;

    @SerializedName("schedule_type")
    public String scheduleType;

    @SerializedName("ordered_by")
    public String orderedBy;

    @SerializedName("ordered_by_name")
    public String orderedByName;

    @SerializedName("administered_by")
    public String administeredBy;

    @SerializedName("administered_by_name")
    public String administeredByName;

    @SerializedName("scheduled_by")
    public String scheduledBy;

    @SerializedName("scheduled_by_name")
    public String scheduledByName;

    @SerializedName("practice_id")
    public String practiceId;

    @SerializedName("location_id")
    public String locationId;

    @SerializedName("created_by")
    public String createdBy;

    @SerializedName("update_by")
    public String updateBy;

    public boolean isValidContraindications()
    {
        return ListUtil.isValidArrayList(contraindications);
    }

    /**
     * Returns the stored list itself when it has entries, so changes to the result change the
     * record. Otherwise returns a new empty list that is not linked to the record.
     */
    public ArrayList<ContraindicationListItemModel> getContraindications()
    {
        return isValidContraindications() ? contraindications : new ArrayList<>();
    }

    /**
     * Passes the list through ContraindicationPrecautionsUtil.cloneData so an editor can work on
     * the entries without going through the record's own list.
     */
    public ArrayList<ContraindicationListItemModel> getClonedContraindications()
    {
        return ContraindicationPrecautionsUtil.cloneData(getContraindications());
    }

    /**
     * Returns the raw refusal_reason value as text. With no value this is the string "null", so
     * callers comparing ids must allow for that.
     */
    public String getRefusalReasonId()
    {
        return ""+refusalReason;
    }

    public String getRefusalCategoryId()
    {
        return ""+ reasonCategory;
    }

    public String getId()
    {
        return ""+id;
    }

    public String getPid()
    {
        return ""+pid;
    }

    public String getType()
    {
        return ""+type;
    }

    public String getDose()
    {
        return ""+dose;
    }

    public String getUnit()
    {
        return ""+unit;
    }

    public String getRoute()
    {
        return ""+route;
    }

    public String getReaction()
    {
        return ""+reaction;
    }

    public String getComments()
    {
        return ""+comments;
    }

    public String getCreated()
    {
        return ""+created;
    }

    public String getUpdated()
    {
        return ""+updated;
    }

    public String getLocation()
    {
        return ""+locationName;
    }

    public String getManufacturer()
    {
        return ""+manufacturer;
    }

    public String getPracticeId()
    {
        return ""+practiceId;
    }

    public String getImmunizationCategoryId()
    {
        return ""+immunizationCategoryId;
    }

    public String getImmunizationVaccineId()
    {
        return ""+immunizationVaccineId;
    }

    public String getDatetime()
    {
        return ""+datetime;
    }

    public String getAdministeredBy()
    {
        return ""+administeredBy;
    }

    public String getOrderedBy()
    {
        return ""+orderedBy;
    }

    public String getLocationId()
    {
        return ""+locationId;
    }
    
    public String getImmunizationLotId()
    {
        return ""+immunizationLotId;
    }

    public String getBodySite()
    {
        return ""+bodySite;
    }

    public String getVisPresented()
    {
        return ""+visPresented;
    }

    public String getVisDocumentation()
    {
        return ""+visDocumentation;
    }

    public boolean isCounselingGiven()
    {
        return counselingGiven;
    }

    public String getFundingSource()
    {
        return ""+fundingSource;
    }

    public String getEligibility()
    {
        return ""+eligibility;
    }

    /**
     * Reports the value of the eligibility_method key.
     */
    public String getEligibilityObservation()
    {
        return ""+eligibilityMethod;
    }

    public String getPopulationIndicator()
    {
        return ""+populationIndicator;
    }

    public String getSourceInformation()
    {
        return ""+sourceInformation;
    }

    public String getRecordAdministeredBy()
    {
        return ""+recordAdministeredBy;
    }

    /**
     * Builds a new LocationModel on each call from the location id, location name and record
     * location fields.
     */
    public LocationModel getRecordLocation()
    {
        return new LocationModel(locationId, locationName, recordLocation);
    }

    /**
     * Prefers the readable title and falls back to the refusal reason value when the title is not
     * valid.
     */
    public String getRefusalReasonTitle()
    {
        return TextUtils.isValidValues(refusalReasonTitle) ? refusalReasonTitle : TextUtils.getValidText(refusalReason);
    }

    public String getScheduledBy()
    {
        return ""+scheduledBy;
    }

    public String getToDatetime()
    {
        return ""+toDatetime;
    }

    public String getScheduleType()
    {
        return ""+scheduleType;
    }

    public String getCreatedBy()
    {
        return ""+createdBy;
    }

    public String getUpdateBy()
    {
        return ""+updateBy;
    }

    public String getVisEditions()
    {
        return ""+visEditions;
    }

    public String getScheduleDateRange()
    {
        return ""+scheduleDateRange;
    }

    public String getLotNumber()
    {
        return ""+lotNumber;
    }

    public String getExpiryDate()
    {
        return ""+expiryDate;
    }

    /**
     * The lot quantity is kept as the text received, so callers needing a number must parse it
     * themselves.
     */
    public String getLotQuantity()
    {
        return ""+lotQuantity;
    }

    public String getImmunizationCategoryTitle()
    {
        return ""+immunizationCategoryTitle;
    }

    public String getImmunizationVaccineTitle()
    {
        return ""+immunizationVaccineTitle;
    }

    public String getOrderedByName()
    {
        return ""+orderedByName;
    }

    public String getAdministeredByName()
    {
        return ""+administeredByName;
    }

    public String getScheduledByName()
    {
        return ""+scheduledByName;
    }

    /**
     * Requires both the id and the display name of the ordering person to be valid; the
     * administered and scheduled checks below apply the same rule.
     */
    public boolean isOrderedByValid()
    {
        return TextUtils.isValidValues(orderedByName, orderedBy);
    }

    public boolean isAdministeredByValid()
    {
        return TextUtils.isValidValues(administeredBy, administeredByName);
    }

    public boolean isScheduleByValid()
    {
        return TextUtils.isValidValues(scheduledBy, scheduledByName);
    }

    public String getScheduleOnDisplayString()
    {
        return TextUtils.getValidText(scheduleOnDisplayString);
    }

    public String getUuid()
    {
        return TextUtils.getValidText(uuid);
    }

    /**
     * The validity check makes getContraindications hand back the stored list, so the removal
     * reaches the record. Removal uses equals of ContraindicationListItemModel and drops at most
     * the first match.
     */
    public void removeContraindications(ContraindicationListItemModel item)
    {
        if(isValidContraindications())
        {
            getContraindications().remove(item);
        }
    }
}
