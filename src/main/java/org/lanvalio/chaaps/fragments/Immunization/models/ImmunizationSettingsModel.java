/*
 * Holds one shared copy of the immunization settings response and turns its option lists into
 * spinner items, display strings and lookups. getInstance creates the shared instance on first
 * use, setList replaces it, and onClearData drops it so the next getInstance starts again from an
 * empty Response. Every read of response data goes through getInstance() rather than this, so any
 * instance answers from the current shared one. The list getters first check that data is present
 * and that the list passes ListUtil.isValidList, and return a new empty list when the check fails.
 */
package org.lanvalio.chaaps.fragments.Immunization.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.fragments.Immunization.Util.ImmunizationUtil;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.models.BaseModel;
import org.lanvalio.chaaps.util.DateTimeUtil;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.ndcMaskingUtil.NdcNumberMaskUtil;
import org.lanvalio.chaaps.util.spinnerUtil.SpinnerItem;
import org.lanvalio.chaaps.util.spinnerUtil.SpinnerUtil;

public class ImmunizationSettingsModel extends BaseModel implements ClearAllModelsListener {
    /**
     * The shared instance; it is null until the first getInstance call, and again after
     * onClearData or after setList(null).
     */
    private static ImmunizationSettingsModel _obj = null;
    public Response response = new Response();

    /**
     * Each instance built here registers itself with BaseActivity, so a clear-data broadcast
     * reaches it.
     */
    public ImmunizationSettingsModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static ImmunizationSettingsModel getInstance() {
        if (_obj == null) {
            _obj = new ImmunizationSettingsModel();
        }
        return _obj;
    }

    /**
     * Replaces the shared instance outright, so later getters read obj's response; passing null
     * makes the next getInstance build a fresh, empty one.
     */
    public void setList(ImmunizationSettingsModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    public ArrayList<ImmunizationOptions2LModel> getImmunityTypeData() {
        // The stored list itself is returned, not a copy, so a caller that changes it changes what
        // later readers see.
        return getInstance().isImmunityDataValid() ? getInstance().response.data.immunityTypes : new ArrayList<>();
    }

    public ArrayList<ImmunizationOptionsModel> getContraindicationData() {
        return getInstance().isContraindicationDataValid() ? getInstance().response.data.contraindicationPrecautions : new ArrayList<>();
    }

    public ArrayList<SpinnerItem> getImmunityTypeSpinnerData() {
        return getInstance().isImmunityDataValid() ? SpinnerUtil.getSpinnerData(getInstance().response.data.immunityTypes) : new ArrayList<>();
    }

    public ArrayList<SpinnerItem> getPopulationIndicatorSpinnerData() {
        return getInstance().isPopulationIndicatorValid() ? SpinnerUtil.getSpinnerData(getInstance().response.data.specialPopulationIndicator) : new ArrayList<>();
    }

    /**
     * Scans the immunity types in order and keeps the first whose optionId matches key by
     * TextUtils.areTwoStringEqual; it returns null when nothing matches or the immunity list fails
     * its check.
     */
    public ImmunizationOptions2LModel getImmunityTypeDataFromKey(String key) {
        ImmunizationOptions2LModel selectedModel = null;
        if (getInstance().isImmunityDataValid()) {
            ArrayList<ImmunizationOptions2LModel> list = getInstance().getImmunityTypeData();
            for (ImmunizationOptions2LModel model : list) {
                if (TextUtils.areTwoStringEqual(model.getOptionId(), key)) {
                    selectedModel = model;
                    break;
                }
            }
        }
        return selectedModel;
    }

    public ArrayList<ImmunizationOptionsModel> getImmunizationReactions() {
        return getInstance().isReactionsValid() ? getInstance().response.data.immunizationReactions : new ArrayList<>();
    }

    /**
     * Only checks that data is non-null; the is*Valid methods below build on this and also require
     * their own list to pass ListUtil.isValidList.
     */
    public boolean isValidData() {
        return getInstance().response.data != null;
    }

    public boolean isUnitValid() {
        return getInstance().isValidData() && ListUtil.isValidList(getInstance().response.data.immunizationUnit);
    }

    public boolean isRouteValid() {
        return getInstance().isValidData() && ListUtil.isValidList(getInstance().response.data.immunizationRoute);
    }

    public boolean isBodySiteValid() {
        return getInstance().isValidData() && ListUtil.isValidList(getInstance().response.data.immunizationBodySite);
    }

    public boolean isReactionsValid() {
        return getInstance().isValidData() && ListUtil.isValidList(getInstance().response.data.immunizationReactions);
    }

    public boolean isFundingSourceValid() {
        return getInstance().isValidData() && ListUtil.isValidList(getInstance().response.data.immunizationFundingSource);
    }

    public boolean isSourceInfoValid() {
        return getInstance().isValidData() && ListUtil.isValidList(getInstance().response.data.immunizationSourceInfo);
    }

    public boolean isEligibilityValid() {
        return getInstance().isValidData() && ListUtil.isValidList(getInstance().response.data.immunizationEligibility);
    }

    public boolean isEligibilityObservationValid() {
        return getInstance().isValidData() && ListUtil.isValidList(getInstance().response.data.eligibilityObservations);
    }

    public boolean isPopulationIndicatorValid() {
        return getInstance().isValidData() && ListUtil.isValidList(getInstance().response.data.specialPopulationIndicator);
    }

    public boolean isRefusalReasonValid() {
        return getInstance().isValidData() && ListUtil.isValidList(getInstance().response.data.immunizationRefusalReason);
    }

    public boolean isScheduleMethodValid() {
        return getInstance().isValidData() && ListUtil.isValidList(getInstance().response.data.immunizationScheduleMethod);
    }

    public boolean isVisDocumentationValid() {
        return getInstance().isValidData() && ListUtil.isValidList(getInstance().response.data.visDocumentation);
    }

    public boolean isCategoryDataValid() {
        return getInstance().isValidData() && ListUtil.isValidList(getInstance().response.data.immunizationCategory);
    }

    public boolean isImmunityDataValid() {
        return getInstance().isValidData() && ListUtil.isValidList(getInstance().response.data.immunityTypes);
    }

    public boolean isContraindicationDataValid() {
        return getInstance().isValidData() && ListUtil.isValidList(getInstance().response.data.contraindicationPrecautions);
    }

    public ArrayList<SpinnerItem> getUnitsSpinnerData() {
        return getInstance().isUnitValid() ? SpinnerUtil.getSpinnerData(getInstance().response.data.immunizationUnit) : new ArrayList<>();
    }

    public ArrayList<SpinnerItem> getRoutesSpinnerData() {
        return getInstance().isRouteValid() ? SpinnerUtil.getSpinnerData(getInstance().response.data.immunizationRoute) : new ArrayList<>();
    }

    public ArrayList<SpinnerItem> getBodySiteSpinnerData() {
        return getInstance().isBodySiteValid() ? SpinnerUtil.getSpinnerData(getInstance().response.data.immunizationBodySite) : new ArrayList<>();
    }

    public ArrayList<SpinnerItem> getReactionsSpinnerData() {
        return getInstance().isReactionsValid() ? SpinnerUtil.getSpinnerData(getInstance().response.data.immunizationReactions) : new ArrayList<>();
    }

    public ArrayList<SpinnerItem> getFundingSourceSpinnerData() {
        return getInstance().isFundingSourceValid() ? SpinnerUtil.getSpinnerData(getInstance().response.data.immunizationFundingSource) : new ArrayList<>();
    }

    public ArrayList<SpinnerItem> getEligibilitySpinnerData() {
        return getInstance().isEligibilityValid() ? SpinnerUtil.getSpinnerData(getInstance().response.data.immunizationEligibility) : new ArrayList<>();
    }

    public ArrayList<SpinnerItem> getEligibilityObservationSpinnerData() {
        return getInstance().isEligibilityObservationValid() ? SpinnerUtil.getSpinnerData(getInstance().response.data.eligibilityObservations) : new ArrayList<>();
    }

    public ArrayList<SpinnerItem> getRefusalSpinnerData() {
        return getInstance().isRefusalReasonValid() ? SpinnerUtil.getSpinnerData(getInstance().response.data.immunizationRefusalReason) : new ArrayList<>();
    }

    public ArrayList<SpinnerItem> getScheduleMethodSpinnerData() {
        return getInstance().isScheduleMethodValid() ? SpinnerUtil.getSpinnerData(getInstance().response.data.immunizationScheduleMethod) : new ArrayList<>();
    }

    public ArrayList<SpinnerItem> getSourceInfoSpinnerData() {
        return getInstance().isSourceInfoValid() ? SpinnerUtil.getSpinnerData(getInstance().response.data.immunizationSourceInfo) : new ArrayList<>();
    }

    public ArrayList<SpinnerItem> getVisDocumentationSpinnerData() {
        return getInstance().isVisDocumentationValid() ? SpinnerUtil.getSpinnerData(getInstance().response.data.visDocumentation) : new ArrayList<>();
    }

    /**
     * Builds one display string per VIS document, in list order, for a multi-choice picker.
     */
    public List<String> getVISDocumentationOptionsData() {
        if (getInstance().isVisDocumentationValid()) {
            List<String> listOptions = new ArrayList<>();
            for (VisDocumentationModel visDoc : getInstance().response.data.visDocumentation) {
                // toString appends "" to title, so a document with no title yields the text "null"
                // here, not an empty string.
                String title = visDoc.toString();
                // Only an edition that parses as yyyy-MM-dd is appended, after " - " and in
                // DateTimeUtil's display form; any other edition leaves the bare title.
                if (DateTimeUtil.isDateValid(visDoc.visEdition, "yyyy-MM-dd")) {
                    title = title + " - " + DateTimeUtil.getDisplayDate(visDoc.visEdition);
                }
                // A title that fails TextUtils.isTextValid is dropped, so the result can be
                // shorter than visDocumentation.
                if (TextUtils.isTextValid(title)) {
                    listOptions.add(title);
                }
            }
            return listOptions;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Collects the id of each selected document in list order and joins them with
     * Util.getCommaSeparatedArray; an input that fails ListUtil.isValidArrayList gives an empty
     * string.
     */
    public String getVISDocSelectedIds(ArrayList<VisDocumentationModel> selectedVISDocList) {
        String ids = "";
        ArrayList<String> selectedIds = new ArrayList<>();
        if (ListUtil.isValidArrayList(selectedVISDocList)) {
            for (VisDocumentationModel visDocumentationModel : selectedVISDocList) {
                selectedIds.add(visDocumentationModel.id);
            }
            ids = Util.getCommaSeparatedArray(selectedIds);
        }
        return ids;
    }

    /**
     * Filters categories by their active flag: ALL keeps every category, ACTIVE only active ones,
     * INACTIVE only inactive ones.
     */
    public ArrayList<SpinnerItem> getImmunizationCategorySpinnerData(ImmunizationUtil.StatusEnum statusEnum) {
        ArrayList<SpinnerItem> categoryList = new ArrayList<>();
        if (getInstance().isCategoryDataValid()) {
            for (ImmunizationCategoryModel model : getInstance().response.data.immunizationCategory) {
                // A status matching none of the three branches, null included, adds nothing, so
                // the result is empty.
                if (statusEnum == ImmunizationUtil.StatusEnum.ALL
                        || (statusEnum == ImmunizationUtil.StatusEnum.ACTIVE && model.active)
                        || (statusEnum == ImmunizationUtil.StatusEnum.INACTIVE && !model.active)) {
                    // The label is the title passed through TextUtils.getValidText, and the whole
                    // category model rides along as the item's value.
                    categoryList.add(new SpinnerItem(TextUtils.getValidText(model.title), model));
                }
            }
        }
        return categoryList;
    }

    /**
     * Returns the first category whose id equals id ignoring case, or null when id fails
     * TextUtils.isTextValid, the category list fails its check or nothing matches.
     */
    public ImmunizationCategoryModel getImmunizationCategoryById(String id) {
        if (getInstance().isCategoryDataValid() && TextUtils.isTextValid(id)) {
            for (ImmunizationCategoryModel model : getInstance().response.data.immunizationCategory) {
                if (TextUtils.areTwoStringEqualIgnoreCase(model.id, id)) {
                    return model;
                }
            }
        }
        return null;
    }

    /**
     * These two checks use ListUtil.isValidArrayList, while the option-list checks above use
     * ListUtil.isValidList.
     */
    public boolean isValidManufacturerList() {
        return getInstance().isValidData() && ListUtil.isValidArrayList(getInstance().response.data.manufacturerList);
    }

    public boolean isValidNDCList() {
        return getInstance().isValidData() && ListUtil.isValidArrayList(getInstance().response.data.ndcList);
    }

    /**
     * Builds a new list of clones so a screen can set each document's selected flag on its own
     * copies.
     */
    public ArrayList<VisDocumentationModel> getVisDocListClone() {
        ArrayList<VisDocumentationModel> visList = new ArrayList<>();
        if (isVisDocumentationValid()) {
            for (VisDocumentationModel visDoc : getInstance().response.data.visDocumentation) {
                // Null entries are skipped, so the result can be shorter than visDocumentation.
                if (visDoc != null) {
                    visList.add(visDoc.clone());
                }
            }
        }
        return visList;
    }

    public Manufacturer getManufacturerById(String id) {
        if (isValidManufacturerList() && TextUtils.isTextValid(id)) {
            for (Manufacturer manufacturer : getInstance().response.data.manufacturerList) {
                if (TextUtils.areTwoStringEqualIgnoreCase(manufacturer.id, id)) {
                    return manufacturer;
                }
            }
        }
        return null;
    }

    /**
     * Returns clones whose ndcCode is masked by NdcNumberMaskUtil for display; an invalid ndcList
     * gives an empty list.
     */
    public ArrayList<NDC> getMaskedNDCNumberList() {
        ArrayList<NDC> ndcList = new ArrayList<>();
        if (getInstance().isValidNDCList()) {
            for (NDC ndc : getInstance().response.data.ndcList) {
                NDC clonedModel = ndc.clone();
                // The mask is computed from the stored entry's code and written onto the clone
                // only.
                clonedModel.ndcCode = NdcNumberMaskUtil.getMaskedText(ndc.ndcCode);
                ndcList.add(clonedModel);
            }
        }
        return ndcList;
    }

    public boolean isValidVaccineList() {
        return isValidData() && ListUtil.isValidArrayList(getInstance().response.data.immunizationVaccineList);
    }

    /**
     * Adds one NDC entry, holding only the code, for each vaccine in immunizationVaccineList whose
     * ndc passes TextUtils.isValidValues.
     */
    public void loadNDCList() {
        if (getInstance().isValidData() && isValidVaccineList()) {
            for (VaccineSearchModel vaccineSearchModel : getInstance().response.data.immunizationVaccineList) {
                if (TextUtils.isValidValues(vaccineSearchModel.ndc)) {
                    NDC ndc = new NDC();
                    ndc.ndcCode = vaccineSearchModel.ndc;
                    // ndcList can be null when the response carried no such list, so it is created
                    // on demand before the first add.
                    if (getInstance().response.data.ndcList == null) {
                        getInstance().response.data.ndcList = new ArrayList<>();
                    }
                    // Entries are added without looking at what ndcList already holds, so each
                    // call appends the vaccine codes again.
                    getInstance().response.data.ndcList.add(ndc);
                }
            }
        }
    }

    /**
     * JSON keys code and msg map onto code and message; data has no annotation, so Gson matches it
     * by its field name.
     */
    public class Response extends BaseModel {
        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        public Data data;
    }

    /**
     * One list per settings category; each starts empty when Data is built by its constructor, and
     * each annotation names the JSON key it is read from.
     */
    public class Data extends BaseModel {
        @SerializedName("immunization_unit")
        public ArrayList<ImmunizationOptionsModel> immunizationUnit = new ArrayList<>();

        @SerializedName("immunization_route")
        public ArrayList<ImmunizationOptionsModel> immunizationRoute = new ArrayList<>();

        @SerializedName("immunization_body_site")
        public ArrayList<ImmunizationOptionsModel> immunizationBodySite = new ArrayList<>();

        @SerializedName("immunization_reactions")
        public ArrayList<ImmunizationOptionsModel> immunizationReactions = new ArrayList<>();

        @SerializedName("immunization_funding_source")
        public ArrayList<ImmunizationOptionsModel> immunizationFundingSource = new ArrayList<>();

        @SerializedName("immunization_eligibility")
        public ArrayList<ImmunizationOptionsModel> immunizationEligibility = new ArrayList<>();

        /**
         * Read from the key reason_category, and typed as ImmunizationOptions2LModel like
         * immunityTypes rather than as ImmunizationOptionsModel.
         */
        @SerializedName("reason_category")
        public ArrayList<ImmunizationOptions2LModel> immunizationRefusalReason = new ArrayList<>();

        @SerializedName("immunization_schedule_method")
        public ArrayList<ImmunizationOptionsModel> immunizationScheduleMethod = new ArrayList<>();

        @SerializedName("immunization_source_information")
        public ArrayList<ImmunizationOptionsModel> immunizationSourceInfo = new ArrayList<>();

        @SerializedName("immunization_eligibility_observation_method")
        public ArrayList<ImmunizationOptionsModel> eligibilityObservations = new ArrayList<>();

        @SerializedName("immunization_special_population_indicator")
        public ArrayList<ImmunizationOptionsModel> specialPopulationIndicator = new ArrayList<>();

        @SerializedName("immunization_contraindication_precaution")
        public ArrayList<ImmunizationOptionsModel> contraindicationPrecautions = new ArrayList<>();

        @SerializedName("immunization_immunity")
        public ArrayList<ImmunizationOptions2LModel> immunityTypes = new ArrayList<>();

        @SerializedName("immunization_reminder_recall")
        public ArrayList<ImmunizationOptionsModel> reminderRecalls = new ArrayList<>();

        @SerializedName("immunization_registry_status")
        public ArrayList<ImmunizationOptionsModel> registryStatuses = new ArrayList<>();

        @SerializedName("vis_documentation")
        public ArrayList<VisDocumentationModel> visDocumentation = new ArrayList<>();

        @SerializedName("immunization_category")
        public ArrayList<ImmunizationCategoryModel> immunizationCategory = new ArrayList<>();

        @SerializedName("immunization_manufacturer")
        public ArrayList<Manufacturer> manufacturerList = new ArrayList<>();

        @SerializedName("ndc_list")
        public ArrayList<NDC> ndcList = new ArrayList<>();

        @SerializedName("immunization_vaccine")
        public ArrayList<VaccineSearchModel> immunizationVaccineList = new ArrayList<>();

    }

    /**
     * One VIS document as sent in vis_documentation; the unannotated fields map by their own
     * names.
     */
    public class VisDocumentationModel extends BaseModel {
        public String id;

        @SerializedName("vis_edition")
        public String visEdition;

        public String title;
        public String created;
        public String updated;

        @SerializedName("edition_status")
        public String editionStatus;

        @SerializedName("pdf_link")
        public String pdfLink;

        @SerializedName("html_link")
        public String htmlLink;

        //custom variable
        public boolean selected;

        @Override
        public String toString() {
            // Concatenating with "" turns a null title into the text "null" instead of returning
            // null.
            return title + "";
        }

        public String getVisEdition() {
            // Gives TextUtils.getValidText's form of the edition instead of the raw field, which
            // may be null.
            return TextUtils.getValidText(visEdition);
        }

        @Override
        public VisDocumentationModel clone() {
            // Delegates to BaseModel.clone and narrows the result to this type so callers need no
            // cast.
            return super.clone(this);
        }

    }

    /**
     * One manufacturer option; active is kept as a String here, unlike the boolean flags on
     * categories and lots.
     */
    public class Manufacturer extends BaseModel {
        public String title;
        public String notes;
        public String active;
        public String option_id;
        public String parent_id;
        public String id;

        @Override
        public String toString() {
            // Returns title as it stands, so a manufacturer without a title shows as null.
            return title;
        }
    }

    public class NDC extends BaseModel {
        public String id;

        @SerializedName("ndc_code")
        public String ndcCode;

        public String generic_name;
        public String proprietary_name;

        @Override
        public String toString() {
            // The display text is the raw ndcCode; getMaskedNDCNumberList replaces it with the
            // masked form on its clones.
            return ndcCode;
        }

        @Override
        public NDC clone() {
            return super.clone(this);
        }
    }
}
