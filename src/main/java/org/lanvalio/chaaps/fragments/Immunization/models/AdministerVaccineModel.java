/*
 * Collects the choices made while recording an administered vaccine in one lazily created
 * singleton: category, vaccine, lot, dose, route, site, funding, eligibility, VIS documents,
 * reactions and precautions. Every accessor goes through getInstance(), so any reference reads and
 * writes the current form state. onClearData drops that state, and the next getInstance() starts
 * empty. The id getters turn each unset selection into "", so a request can be assembled without
 * null checks. The list setters fill the model's own lists from clone helpers instead of keeping
 * the caller's lists.
 */
package org.lanvalio.chaaps.fragments.Immunization.models;

import java.util.ArrayList;
import java.util.List;

import org.lanvalio.chaaps.fragments.Immunization.Util.ContraindicationPrecautionsUtil;
import org.lanvalio.chaaps.fragments.Immunization.Util.ImmunizationUtil;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.TextUtils;

public class AdministerVaccineModel implements ClearAllModelsListener {

    /**
     * The single shared state; it is null until the first getInstance() and again after
     * onClearData.
     */
    private static AdministerVaccineModel instance;
    public ImmunizationCategoryModel selectedCategory;
    public VaccineSearchModel selectedVaccine;
    public String comments = "";
    public String visPresented, visEdition, dose, dateTime;
    public boolean counselingGiven;
    public ImmunizationOptionsModel selectedEligibilty, selectedEligibilityObservation,
            populationIndicator, selectedFundingResource,
            selectedDoseUnit, selectedRoute,
            selectedBodySite;
    public ImmunizationOptionsModel selectedReactions;
    public ImmunizationSettingsModel.VisDocumentationModel selectedVisDocumentation;
    public LotNumberSearchModel selectedLotNumber;
    public LocationModel administeredLocation;
    public ArrayList<ImmunizationSettingsModel.VisDocumentationModel> selectedVisDocList = new ArrayList<>();
    private ArrayList<ImmunizationOptionsModel> reactionsList = new ArrayList<>();
    private ArrayList<ContraindicationListItemModel> contraindications = new ArrayList<>();

    /**
     * Private, so instances come only from getInstance(); unlike the response models in this
     * package, nothing here registers with BaseActivity.
     */
    private AdministerVaccineModel() {

    }

    public static AdministerVaccineModel getInstance() {
        if (instance == null) {
            instance = new AdministerVaccineModel();
        }
        return instance;
    }

    /**
     * Drops the singleton instead of resetting its fields, so references obtained earlier keep
     * their old values while getInstance() hands out a fresh, empty model.
     */
    @Override
    public boolean onClearData() {
        if (instance != null) {
            instance = null;

        }
        return true;
    }


    /**
     * Swaps in a new list instead of clearing the old one, so a list returned earlier by
     * getSelectedReactions() keeps its previous contents.
     */
    public void setSelectedReactions(List<ImmunizationOptionsModel> list) {
        getInstance().reactionsList = new ArrayList<>();
        getInstance().reactionsList.addAll(ImmunizationUtil.getClonedImmunizationOptionObj(list));
    }

    /**
     * Serialises the reactions into one string: the optionId values when isOptionId is true,
     * otherwise the titles joined through ListUtil.getListByKeySeparator. It returns "" when
     * ListUtil.isValidList rejects the list.
     */
    public String getSelectedReactions(boolean isOptionId) {
        if (ListUtil.isValidList(getInstance().reactionsList)) {
            if (isOptionId)
                return ListUtil.getListByKey(getInstance().reactionsList, "optionId");
            else
                return ListUtil.getListByKeySeparator(getInstance().reactionsList, "title");
        }

        return "";
    }

    /**
     * Returns the live list, so changes the caller makes alter the stored reactions; a new empty
     * list comes back when there are none.
     */
    public ArrayList<ImmunizationOptionsModel> getSelectedReactions() {
        return ListUtil.isValidList(getInstance().reactionsList)
                ? getInstance().reactionsList
                : new ArrayList<>();
    }

    /**
     * Delegates entirely to ListUtil.getArrayList on the current precautions.
     */
    public ArrayList<ContraindicationListItemModel> getSelectedPrecautions() {
       return  ListUtil.getArrayList(getInstance().contraindications);
    }

    public String getCategoryId() {
        return getInstance().selectedCategory != null ? getInstance().selectedCategory.getId() : "";
    }

    public String getVaccineId() {
        return getInstance().selectedVaccine != null ? getInstance().selectedVaccine.getId() : "";
    }


    public String getLocationId() {
        return getInstance().administeredLocation != null ? getInstance().administeredLocation.getId() : "";
    }

    public String getLotNumberId() {
        return getInstance().selectedLotNumber != null ? getInstance().selectedLotNumber.id : "";
    }

    /**
     * The manufacturer comes from the selected lot rather than from its own selection, so it stays
     * "" until a lot is chosen.
     */
    public String getManufacturerId() {
        return getInstance().selectedLotNumber != null ? getInstance().selectedLotNumber.getManufacturerId() : "";
    }

    public String getDoseUnitId() {
        return getInstance().selectedDoseUnit != null ? getInstance().selectedDoseUnit.getOptionId() : "";
    }

    public String getRouteId() {
        return getInstance().selectedRoute != null ? getInstance().selectedRoute.getOptionId() : "";
    }

    public String getBodySiteId() {
        return getInstance().selectedBodySite != null ? getInstance().selectedBodySite.getOptionId() : "";
    }

    public String getVisDocumentationId() {
        return getInstance().selectedVisDocumentation != null ? getInstance().selectedVisDocumentation.id : "";
    }

    public String getFundingSourceId() {
        return getInstance().selectedFundingResource != null ? getInstance().selectedFundingResource.getOptionId() : "";
    }

    public String getEligibilityId() {
        return getInstance().selectedEligibilty != null ? getInstance().selectedEligibilty.getOptionId() : "";
    }

    public String getPopulationIndicatorId() {
        return getInstance().populationIndicator != null ? getInstance().populationIndicator.getOptionId() : "";
    }

    public String getEligibilityObservationId() {
        return getInstance().selectedEligibilityObservation != null ? getInstance().selectedEligibilityObservation.getOptionId() : "";
    }


    /**
     * Clears first, so passing null or a list ListUtil.isValidList rejects leaves no precautions;
     * otherwise the stored items are the ones ContraindicationPrecautionsUtil.cloneData returns.
     */
    public void setPrecautionsData(ArrayList<ContraindicationListItemModel> list) {
        getInstance().contraindications.clear();
        if (ListUtil.isValidList(list))
            getInstance().contraindications.addAll(ContraindicationPrecautionsUtil.cloneData(list));
    }

    public boolean isValidPrecautionsData() {
        return ListUtil.isValidArrayList(getInstance().contraindications);
    }

    /**
     * Removes every precaution whose option id matches obj's under
     * TextUtils.areTwoStringEqualIgnoreCase; a null obj or an empty list does nothing.
     */
    public void removePrecaution(ContraindicationListItemModel obj) {
        if (getInstance().isValidPrecautionsData() && obj != null)
            getInstance().contraindications.removeIf(o -> TextUtils.areTwoStringEqualIgnoreCase(o.getOptionId(), obj.getOptionId()));
    }

    public boolean isValidSelectedVaccine() {
        return getInstance().selectedVaccine != null;
    }

    public boolean isValidSelectedCategory() {
        return getInstance().selectedCategory != null;
    }


}
