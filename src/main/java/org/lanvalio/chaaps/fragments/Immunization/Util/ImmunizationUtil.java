/*
 * Holds the immunization screens' shared strings, record-type and direction checks, and lookups
 * that turn the id strings stored on an immunization record back into option objects from the
 * cached ImmunizationSettingsModel. Settings, vaccine lots, contraindications and immunities are
 * loaded through ImmunizationServices with a CallBack that names a method of this class. That
 * method stores the response in the matching model singleton and then notifies the listener saved
 * by the load call. Listeners and the context live in one lazily created instance, so a second
 * load of the same kind before the reply arrives replaces the listener and only the newest is
 * told. The lookup and spinner helpers return only null or an empty list until settings have
 * loaded.
 */
package org.lanvalio.chaaps.fragments.Immunization.Util;

import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

import org.lanvalio.chaaps.fragments.Immunization.models.ContraindicationListModel;
import org.lanvalio.chaaps.fragments.Immunization.models.ImmunityListModel;
import org.lanvalio.chaaps.fragments.Immunization.models.ImmunizationCategoryModel;
import org.lanvalio.chaaps.fragments.Immunization.models.ImmunizationListItemModel;
import org.lanvalio.chaaps.fragments.Immunization.models.ImmunizationOptions2LModel;
import org.lanvalio.chaaps.fragments.Immunization.models.ImmunizationOptionsModel;
import org.lanvalio.chaaps.fragments.Immunization.models.ImmunizationSettingsModel;
import org.lanvalio.chaaps.fragments.Immunization.models.LotNumberListModel;
import org.lanvalio.chaaps.fragments.Immunization.models.VaccineSearchModel;
import org.lanvalio.chaaps.fragments.Immunization.services.ImmunizationServices;
import org.lanvalio.chaaps.listeners.LoadApiListener;
import org.lanvalio.chaaps.listeners.OnLoadDataErrorListener;
import org.lanvalio.chaaps.listeners.OnLoadSettingListener;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.ToastUtil;
import org.lanvalio.chaaps.util.appDialog.SearchUtilDataItem;
import org.lanvalio.chaaps.util.spinnerUtil.SpinnerItem;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

/**
 * Static members read the settings singleton directly. Instance members keep the listeners and
 * context that the service callbacks need later, so they must be reached through getInstance() for
 * the named callback methods to find that state.
 */
public class ImmunizationUtil {

    public static final String STR_MONTHS = "Months";
    public static final String STR_YEARS = "Years";
    public static final String SELECT_VIS_DOC = "Select VIS Documentation";
    public static final String ADD_LOT_NUMBER = "Add Lot Number";
    public static final String UPDATE_LOT_NUMBER = "Update Lot Number";
    public static final String CLEAR_LOT = "Clear Lot";
    public static final String SELECT_LOT = "Select Lot";
    public static String SHARE_VIA_FAX = "Share Via eFax";
    public static final String SELECT_LOC_MSG = "Please select location";
    public static final String SELECT_LOT_NUMBER = "Please select lot number";
    public static final String SELECT_ADMINISTERED_BY = "Please select administered by";
    public static final String SELECT_ORDERED_BY = "Please select ordered by";
    public static final String DOSE_UNIT = "Please select dose unit";
    public static final String PLEASE_ENTER_DOSE = "Please enter dose";
    public static String LIST_TITLE = "Immunizations";
    public static final String ADMINISTER_TITLE = "Administer";
    public static final String ADMINISTER_VACCINE = "Administer Vaccine";
    public static final String ORDER_VACCINE = "Order Vaccine";
    public static final String RECORD_VACCINE = "Record Vaccine Hx";
    public static final String VACCINE_REFUSAL = "Vaccine Refusal";
    public static final String SCHEDULE_VACCINE = "Schedule Vaccine";
    public static final String RECORD_IMMUNITY = "Record Immunity";
    public static final String EDITION_STATUE_CURRENT = "Current";
    public static final String EDITION_STATUE_HISTORIC = "Historic";
    public static final String CONTRAINDICATION = "Contraindication/Precaution";
    public static String VIEW_STR = "View Administered Immunization";
    public static String SELECT_CATEGORY_MSG = "Please select Category";
    public static String SELECT_VACCINE_MSG = "Please select Vaccine";
    public static String DATE_TIME = "datetime";
    public static String DELETE_STR = "Delete Immunization";
    public static String EDIT_STR = "Edit Immunization";
    public static String DELETE_MSG = "Are you sure you want to delete this vaccine ?";
    public static final String SELECT_SOURCE_MSG  = "Please select information source";
    public static final String LOT_NUMBER_LIST = "Lot Number List";
    public static final String IMMUNIZATION_REPORT  = "Immunization Report";
    public static final String PLEASE_SELECT_LOCATION = "Please select location";
    public static final String DEFAULT_IMMUNIY_TYPE = "disease_evidence_of_immunity";

    /**
     * A public static flag shared by every caller; nothing in this class reads or writes it.
     */
    public static boolean performUpdateImmunization = false;
    private String mDeleteImmunizationId;
    /**
     * Static, and not assigned anywhere in this class.
     */
    private static DeleteImmunizationListener mDeleteImmunizationListener;
    private FragmentActivity mContext;

    /**
     * Each of these type checks prefixes the value with an empty string before comparing. A null
     * type becomes "null", so the check returns false instead of throwing. The comparison ignores
     * case, so "Administered" matches TYPE_ADMINISTERED.
     */
    public static boolean isAdministeredType(String type){
        return (""+type).equalsIgnoreCase(TYPE_ADMINISTERED);
    }

    public static boolean isScheduleType(String type){
        return (""+type).equalsIgnoreCase(TYPE_SCHEDULE);
    }
    public static boolean isOrderedType(String type){
        return (""+type).equalsIgnoreCase(TYPE_ORDERED);
    }
    public static boolean isRecordedType(String type){
        return (""+type).equalsIgnoreCase(TYPE_RECORDED);
    }
    public static boolean isRefusedType(String type){
        return (""+type).equalsIgnoreCase(TYPE_REFUSED);
    }
    public static boolean isRecommendationType(String type){
        return (""+type).equalsIgnoreCase(TYPE_RECOMMENDED);
    }

    private static final String TYPE_ADMINISTERED = "administered";
    private static final String TYPE_SCHEDULE = "scheduled";
    private static final String TYPE_ORDERED = "ordered";
    private static final String TYPE_RECORDED = "recorded";
    private static final String TYPE_REFUSED = "refused";
    private static final String TYPE_RECOMMENDED = "recommendation";


    public static final String EVALUATED_HISTORY_AND_FORECAST = "Evaluated History and Forecast";
    public static final String REQUEST_EVALUATED_HISTORY_AND_FORECAST = "Request Evaluated History and Forecast";


    public enum StatusEnum {
        ALL, ACTIVE, INACTIVE
    }

    public static // Category Id
    String CATEGORY_ID_KEY = "immunization_category_id";
    public static String VACCINE_ID_KEY = "immunization_vaccine_id"; // Vaccine Id

    public static final String BUNDLE_KEY_CATEGORY = "bundle_key_category";
    public static final String BUNDLE_KEY_VACCINE = "bundle_key_vaccine";
    public static final String BUNDLE_KEY_IMMUNIZATION = "bundle_key_immunization";

    public static final String IMMUNIZATION_DIRECTION = "immunization_direction"; // For Immunization
    public static final String IMMUNIZATION_CHART_DIRECTION = "immunization_chart_direction";
    public static final String CONTRAINDICATION_LIST_DIRECTION = "contraindication_list_direction";
    public static final String CONTRAINDICATION_SELECTION_DIRECTION = "contraindication_selection_direction";
    /**
     * Set by getInstance() on first use and shared from then on, so every stored listener and
     * context below belongs to this single object.
     */
    private static ImmunizationUtil _instance;
    /**
     * These three listener fields are each replaced by their own load method and read by the
     * matching callback. A newer load overwrites the earlier caller's listener before that
     * caller's reply arrives.
     */
    private OnLoadDataErrorListener mOnLoadDataListener;
    private OnLoadSettingListener mOnLoadSettingListener;
    private OnLoadSettingListener mOnContraindicationLoadListener;
    public static final String IMMUNITY_TYPE_DISEASE = "disease_evidence_of_immunity";
    public static final String IMMUNITY_TYPE_SEAOROGICAL = "serological_evidence_of_immunity";

    /**
     * DEFAULT_IMMUNIY_TYPE holds the same key as IMMUNITY_TYPE_DISEASE, so the disease-evidence
     * entry is the default. What comes back for a missing key depends on
     * ImmunizationSettingsModel.
     */
    public static ImmunizationOptions2LModel getDefaultImmunityType(){
        return ImmunizationSettingsModel.getInstance().getImmunityTypeDataFromKey(DEFAULT_IMMUNIY_TYPE);
    }
    /**
     * Creates the instance lazily on the first call, so all callers share the same listener
     * fields.
     */
    public static ImmunizationUtil getInstance() {
        if (_instance == null) {
            _instance = new ImmunizationUtil();
        }
        return _instance;
    }


    /**
     * When settings are not valid the method returns a new empty list, so callers never get null
     * here. Each option reads its list from the settings singleton. The two category options
     * differ only in the StatusEnum filter they pass: ALL or ACTIVE. An option with no case falls
     * to default and also gets an empty list.
     */
    public static ArrayList<SpinnerItem> getImmunizationSpinnerData(
            ImmunizationSpinnersOptions options) {

        if (!ImmunizationSettingsModel.getInstance().isValidData()) {
            return new ArrayList<>();
        }
        switch (options) {

            case REASON_CATEGORY:
                return ImmunizationSettingsModel.getInstance().getRefusalSpinnerData();

            case SP_ROUTE:
                return ImmunizationSettingsModel.getInstance().getRoutesSpinnerData();

            case SP_BODY_SITE:
                return ImmunizationSettingsModel.getInstance()
                        .getBodySiteSpinnerData();

            case SP_SOURCE_INFO:

                return ImmunizationSettingsModel.getInstance()
                        .getSourceInfoSpinnerData();

            case SP_REACTIONS:

                return ImmunizationSettingsModel.getInstance()
                        .getReactionsSpinnerData();

            case SP_FUNDING_SOURCE:

                return ImmunizationSettingsModel.getInstance()
                        .getFundingSourceSpinnerData();

            case SP_ELIGIBILITY:

                return ImmunizationSettingsModel.getInstance()
                        .getEligibilitySpinnerData();
            case SP_ELIGIBILITY_OBSERVATION:
                return ImmunizationSettingsModel.getInstance()
                        .getEligibilityObservationSpinnerData();

            case SCHEDULE_TYPE:

                return ImmunizationSettingsModel.getInstance()
                        .getScheduleMethodSpinnerData();

            case SP_CATEGORY_ALL:

                return ImmunizationSettingsModel.getInstance()
                        .getImmunizationCategorySpinnerData(StatusEnum.ALL);


            case SP_VIS_DOCUMENTATION:

                return ImmunizationSettingsModel.getInstance()
                        .getVisDocumentationSpinnerData();

            case SP_CATEGORY_ACTIVE:

                return ImmunizationSettingsModel.getInstance()
                        .getImmunizationCategorySpinnerData(StatusEnum.ACTIVE);
            case SP_IMMUNITY_TYPE:
                return ImmunizationSettingsModel.getInstance().getImmunityTypeSpinnerData();
            case SP_POPULATION_INDICATOR:
                return ImmunizationSettingsModel.getInstance().getPopulationIndicatorSpinnerData();

            default:
                return new ArrayList<>();

        }
    }

    // ///////////////////////////////////////////////////////
    // Loading Immunizations Settings
    // ///////////////////////////////////////////////////////

    public void loadImmunizationsSettings(FragmentActivity context,
                                          String patientId, boolean showLoader,
                                          OnLoadSettingListener listener) {

        // Stored before the request is sent, because settingsCallBack runs later and reads this
        // field to report success.
        mOnLoadSettingListener = listener;


        ImmunizationServices service = new ImmunizationServices(context);
        service.loadImmunizationSettings(patientId, new CallBack(this,
                "settingsCallBack"), showLoader);
    }

    /**
     * Named by string in the CallBack from loadImmunizationsSettings, so renaming this method
     * breaks that link. The response is copied into the singleton before the code check, so even a
     * failed reply replaces the cached settings.
     */
    public void settingsCallBack(Object sender, Object response) {

        ImmunizationSettingsModel.getInstance().setList(
                (ImmunizationSettingsModel) response);
        // The code is turned into a string, so a null code becomes "null" and does not count as
        // success. Only code "0" loads the NDC list and calls onLoadSuccess. On any other code the
        // listener is never called, so a caller waiting for the settings gets no error signal.
        if ((""+ImmunizationSettingsModel.getInstance().response.code).equalsIgnoreCase("0")) {
            // Runs before the listener is told, so the NDC list is already filled when
            // onLoadSuccess code reads it.
            ImmunizationSettingsModel.getInstance().loadNDCList();
            if (mOnLoadSettingListener != null) {
                mOnLoadSettingListener.onLoadSuccess();
            }
        }
    }


    public void showAddImmunizationDialog(FragmentActivity context,
                                          String resourceIdentfier, ImmunizationCategoryModel catModel, String type,boolean refershData) {
        ArrayList<String> optionsList = new ArrayList<>();
        optionsList.add(ADMINISTER_VACCINE);
        optionsList.add(ORDER_VACCINE);
        optionsList.add(RECORD_VACCINE);
        optionsList.add(VACCINE_REFUSAL);
        optionsList.add(SCHEDULE_VACCINE);
        if(refershData){
            optionsList.add(RECORD_IMMUNITY);
            optionsList.add(CONTRAINDICATION);
        }

        // Clears the shared lot number model, so lots cached for an earlier vaccine are gone after
        // this call.
        LotNumberListModel.getInstance().onClearData();
    }




    /**
     * Uses the first entry of the settings unit list as the default. That entry's toString() is
     * written into the view with the given id and the entry is returned. When the unit list is not
     * valid, the method returns null and the view is left as it was.
     */
    public static ImmunizationOptionsModel setDefaultDosageUnit(AQuery aqueryObject, int unitTextView){
        if(!ImmunizationSettingsModel.getInstance().isUnitValid()){
            return null;
        }
        ImmunizationOptionsModel defaultUnit = ImmunizationSettingsModel.getInstance().response.data.immunizationUnit.get(0);
        aqueryObject.id(unitTextView).text(defaultUnit.toString());
        return defaultUnit;
    }

    // Load Vaccine Lot Number List
    public void loadVaccineLot(FragmentActivity context, String vaccineId, boolean showLoader, OnLoadDataErrorListener listener){
        // Kept so vaccineLotCallBack can show the server message. deleteContraindiction and
        // requestEvalHistAndForecast overwrite the same field, so the toast uses whichever context
        // was set last.
        mContext = context;
        mOnLoadDataListener = listener;
        ImmunizationServices services = new ImmunizationServices(context);
        // Passes "1" as the second argument along with the vaccine id. The reply is routed by name
        // to vaccineLotCallBack.
        services.getVaccinesLotList(vaccineId,"1",new CallBack(this,"vaccineLotCallBack"),showLoader);
    }

    /**
     * The reply is cached in LotNumberListModel before the code check. Code "0" calls
     * onLoadSuccess. Any other code calls onLoadError and, when a context is known, shows the
     * server message as a toast. A null message would appear as the text "null".
     */
    public void vaccineLotCallBack(Object sender, Object response) {
        LotNumberListModel.getInstance().setList((LotNumberListModel) response);

        String code = ""+LotNumberListModel.getInstance().response.code;
        String message = ""+LotNumberListModel.getInstance().response.message;

        if(code.equalsIgnoreCase("0")){
            if(mOnLoadDataListener != null){
                mOnLoadDataListener.onLoadSuccess();
            }
        } else {
            if(mOnLoadDataListener != null){
                mOnLoadDataListener.onLoadError();
            }
            if(mContext!=null){
                ToastUtil.getInstance().showToastMsg(mContext, message);
            }
        }

    }

    /**
     * These entries are STR_MONTHS and STR_YEARS. Each menu item's id is its index here, so
     * "Months" is 0 and "Years" is 1.
     */
    private static final String[] scheduleUnit = {STR_MONTHS, STR_YEARS};

    /**
     * Builds a popup anchored to tv with one item per scheduleUnit entry. The item's title is
     * passed to the listener first and then written into tv, so the listener sees the new unit
     * before the view changes. Returning true marks the click as handled.
     */
    public static void showScheduleUnitPopup(FragmentActivity context, final TextView tv, final ScheduleUnitSelectedListener listener) {

        final PopupMenu popup = new PopupMenu(context, tv);
        int length = scheduleUnit.length;
        for (int i = 0; i < length; i++) {
            popup.getMenu().add(0, i, 0, scheduleUnit[i]);

        }
        popup.setOnMenuItemClickListener(item -> {
            String title = item.getTitle().toString();

            if(listener!=null){
                listener.onUnitSelected(""+title);
            }
            tv.setText(title);

            return true;
        });
        popup.show();
    }

    public void loadContraindications(FragmentActivity fragmentActivity,
                                      String pid,
                                      boolean showLoader,
                                      boolean forceRefresh,
                                      OnLoadSettingListener listener) {

        // A cached valid list answers at once, without a request. On that path the stored listener
        // is not replaced, and a null listener gets no call.
        if (!forceRefresh && ContraindicationListModel.getInstance().isValidData()) {
            if (listener != null) {
                listener.onLoadSuccess();
            }
            return;
        }

        // Saved only on the network path, so a cached answer leaves the previous listener in
        // place.
        mOnContraindicationLoadListener = listener;


        ImmunizationServices service = new ImmunizationServices(fragmentActivity);
        service.getContraindicationList(pid, new CallBack(this,
                "contraindicationCallBack"), showLoader);
    }

    /**
     * Success is judged by ServiceUtil.isValidCode rather than a "0" string test. On an invalid
     * code the listener is not called and no message is shown.
     */
    public void contraindicationCallBack(Object sender, Object response) {

        ContraindicationListModel.getInstance().setList((ContraindicationListModel) response);
        if (ServiceUtil.isValidCode(ContraindicationListModel.getInstance().response.code)) {
            if (mOnContraindicationLoadListener != null) {
                mOnContraindicationLoadListener.onLoadSuccess();
            }
        }
    }

    /**
     * Builds a new list of clones of the given options. For null or invalid input the result is an
     * empty list, not null. The contains test compares each source option against the clones
     * already added, so whether a repeated option is skipped depends on how
     * ImmunizationOptionsModel defines equals.
     */
    public static ArrayList<ImmunizationOptionsModel> getClonedImmunizationOptionObj(List<ImmunizationOptionsModel> options){
        ArrayList<ImmunizationOptionsModel> optionsObj = new ArrayList<>();

        if(ListUtil.isValidList(options)){
            for(ImmunizationOptionsModel option: options){

                if(!optionsObj.contains(option)){
                    optionsObj.add(option.clone());
                }
            }
        }

        return optionsObj;
    }
    /**
     * Pairs the full reaction list from settings with a copy of the current selection made by
     * ListUtil.getArrayList, under the title "Reactions".
     */
    private static SearchUtilDataItem getSearchDataForReactions(ArrayList<ImmunizationOptionsModel> data){
        return new SearchUtilDataItem("Reactions", ImmunizationSettingsModel.getInstance().getImmunizationReactions(), ListUtil.getArrayList(data), true);
    }

    /**
     * Returns the first category whose id matches the record's category id, ignoring case. A null
     * record, invalid category settings, or no match all return null.
     */
    public static ImmunizationCategoryModel getCategoryFromImmunization(ImmunizationListItemModel immunization){
        if(immunization == null){
            return null;
        }
        if(!ImmunizationSettingsModel.getInstance().isCategoryDataValid()){
            return null;
        }
        ArrayList<ImmunizationCategoryModel> categories = ImmunizationSettingsModel.getInstance().response.data.immunizationCategory;

        for(ImmunizationCategoryModel option: categories){
            if(option.getId().equalsIgnoreCase(immunization.getImmunizationCategoryId())){
                return option;
            }
        }
        return null;
    }

    /**
     * Built from the record's own id and title fields, with no settings lookup. It depends only on
     * a non-null record.
     */
    public static VaccineSearchModel getVaccineFromImmunization(ImmunizationListItemModel immunization){
        if(immunization == null){
            return null;
        }
        return new VaccineSearchModel(immunization.immunizationVaccineId,immunization.immunizationVaccineTitle,true);
    }

    /**
     * Refusal reasons are matched by option id against the record's refusal category id. The first
     * case-insensitive match wins, and null means no record, no valid reasons, or no match.
     */
    public static ImmunizationOptions2LModel getReasonRefusedFromImmunization(ImmunizationListItemModel immunization){
        if(immunization == null){
            return null;
        }
        if(!ImmunizationSettingsModel.getInstance().isRefusalReasonValid()){
            return null;
        }
        ArrayList<ImmunizationOptions2LModel> types = ImmunizationSettingsModel.getInstance().response.data.immunizationRefusalReason;

        for(ImmunizationOptions2LModel option: types){
            if(option.getOptionId().equalsIgnoreCase(immunization.getRefusalCategoryId())){
                return option;
            }
        }
        return null;
    }

    /**
     * Compares the record's scheduleType field with the option ids of the schedule methods, so
     * scheduleType must hold an id, not a display title.
     */
    public static ImmunizationOptionsModel getScheduleByFromImmunization(ImmunizationListItemModel immunization){
        if(immunization == null){
            return null;
        }
        if(!ImmunizationSettingsModel.getInstance().isScheduleMethodValid()){
            return null;
        }
        ArrayList<ImmunizationOptionsModel> types = ImmunizationSettingsModel.getInstance().response.data.immunizationScheduleMethod;

        for(ImmunizationOptionsModel option: types){
            if(option.getOptionId().equalsIgnoreCase(immunization.scheduleType)){
                return option;
            }
        }
        return null;
    }

    public static ImmunizationOptionsModel getSourceInfoFromImmunization(ImmunizationListItemModel immunization){
        if(immunization == null){
            return null;
        }
        if(!ImmunizationSettingsModel.getInstance().isSourceInfoValid()){
            return null;
        }
        ArrayList<ImmunizationOptionsModel> types = ImmunizationSettingsModel.getInstance().response.data.immunizationSourceInfo;

        for(ImmunizationOptionsModel option: types){
            if(option.getOptionId().equalsIgnoreCase(immunization.getSourceInformation())){
                return option;
            }
        }
        return null;
    }

    public static ImmunizationOptionsModel getDoseUnitFromImmunization(ImmunizationListItemModel immunization){
        if(immunization == null){
            return null;
        }
        if(!ImmunizationSettingsModel.getInstance().isUnitValid()){
            return null;
        }
        ArrayList<ImmunizationOptionsModel> types = ImmunizationSettingsModel.getInstance().response.data.immunizationUnit;

        for(ImmunizationOptionsModel option: types){
            if(option.getOptionId().equalsIgnoreCase(immunization.getUnit())){
                return option;
            }
        }
        return null;
    }

    /**
     * Delegates to the id lookup, which also returns null when the record's route is not a valid
     * value.
     */
    public static ImmunizationOptionsModel getRouteFromImmunization(ImmunizationListItemModel immunization){
        if(immunization == null){
            return null;
        }
        return  getRouteFromSettingsById(immunization.getRoute());
    }

    /**
     * The id is checked before the settings, so an invalid id returns null even when routes are
     * loaded. Example: with route options whose ids are "1" and "2", the id "2" returns the second
     * option and "3" returns null.
     */
    public static ImmunizationOptionsModel getRouteFromSettingsById(String id){
        if(!TextUtils.isValidValues(id)){
            return null;
        }
        if(!ImmunizationSettingsModel.getInstance().isRouteValid()){
            return null;
        }
        ArrayList<ImmunizationOptionsModel> types = ImmunizationSettingsModel.getInstance().response.data.immunizationRoute;

        for(ImmunizationOptionsModel option: types){
            if(option.getOptionId().equalsIgnoreCase(id)){
                return option;
            }
        }
        return null;
    }

    public static ImmunizationOptionsModel getBodySiteFromImmunization(ImmunizationListItemModel immunization){
        if(immunization == null){
            return null;
        }
        return getBodySiteFromSettingsById(immunization.getBodySite());
    }

    /**
     * Same steps as the route lookup, but over the body site list.
     */
    public static ImmunizationOptionsModel getBodySiteFromSettingsById(String id){
        if(!TextUtils.isValidValues(id)){
            return null;
        }
        if(!ImmunizationSettingsModel.getInstance().isBodySiteValid()){
            return null;
        }
        ArrayList<ImmunizationOptionsModel> types = ImmunizationSettingsModel.getInstance().response.data.immunizationBodySite;

        for(ImmunizationOptionsModel option: types){
            if(option.getOptionId().equalsIgnoreCase(id)){
                return option;
            }
        }
        return null;
    }

    /**
     * Never returns null: a null record or invalid reaction settings give an empty list. The
     * record's reaction string is split on Constants.COMMA and each piece is matched to the first
     * reaction option with that id. Example: "2,5", with options whose ids are 2 and 5, yields
     * both options in that order. An unknown id adds nothing, and a repeated id adds the same
     * option twice.
     */
    public static ArrayList<ImmunizationOptionsModel> getReactionsListFromImmunization(ImmunizationListItemModel immunization){
        ArrayList<ImmunizationOptionsModel> reactionsList = new ArrayList<>();
        if(immunization == null){
            return reactionsList;
        }
        if(!ImmunizationSettingsModel.getInstance().isReactionsValid()){
            return reactionsList;
        }
        String[] reactions = immunization.getReaction().split(Constants.COMMA);

        // The inner break stops at the first matching option, so each id adds at most one entry.
        for(String reaction:reactions){
            ArrayList<ImmunizationOptionsModel> types = ImmunizationSettingsModel.getInstance().response.data.immunizationReactions;

            for(ImmunizationOptionsModel option: types){
                if(reaction.equalsIgnoreCase(option.getOptionId())){
                    reactionsList.add(option);
                    break;
                }
            }
        }
         return reactionsList;
    }

    /**
     * VIS documents are compared by their id field, ignoring case, rather than by getOptionId().
     */
    public static ImmunizationSettingsModel.VisDocumentationModel getVisDocFromSettingsById(String id){
        if(!TextUtils.isValidValues(id)){
            return null;
        }
        if(!ImmunizationSettingsModel.getInstance().isVisDocumentationValid()){
            return null;
        }
        ArrayList<ImmunizationSettingsModel.VisDocumentationModel> types = ImmunizationSettingsModel.getInstance().response.data.visDocumentation;

        for(ImmunizationSettingsModel.VisDocumentationModel option: types){
            if(option.id.equalsIgnoreCase(id)){
                return option;
            }
        }
        return null;
    }

    /**
     * The funding source, eligibility, eligibility observation and population indicator lookups
     * below all follow one pattern: null for a null record or an invalid settings list, otherwise
     * the first option whose id matches the record's field, ignoring case.
     */
    public static ImmunizationOptionsModel getFundingSourceFromImmunization(ImmunizationListItemModel immunization){
        if(immunization == null){
            return null;
        }
        if(!ImmunizationSettingsModel.getInstance().isFundingSourceValid()){
            return null;
        }
        ArrayList<ImmunizationOptionsModel> types = ImmunizationSettingsModel.getInstance().response.data.immunizationFundingSource;

        for(ImmunizationOptionsModel option: types){
            if(option.getOptionId().equalsIgnoreCase(immunization.getFundingSource())){
                return option;
            }
        }
        return null;
    }

    public static ImmunizationOptionsModel getEligibilityFromImmunization(ImmunizationListItemModel immunization){
        if(immunization == null){
            return null;
        }
        if(!ImmunizationSettingsModel.getInstance().isEligibilityValid()){
            return null;
        }
        ArrayList<ImmunizationOptionsModel> types = ImmunizationSettingsModel.getInstance().response.data.immunizationEligibility;

        for(ImmunizationOptionsModel option: types){
            if(option.getOptionId().equalsIgnoreCase(immunization.getEligibility())){
                return option;
            }
        }
        return null;
    }

    public static ImmunizationOptionsModel getEligibilityObservationFromImmunization(ImmunizationListItemModel immunization){
        if(immunization == null){
            return null;
        }
        if(!ImmunizationSettingsModel.getInstance().isEligibilityObservationValid()){
            return null;
        }
        ArrayList<ImmunizationOptionsModel> types = ImmunizationSettingsModel.getInstance().response.data.eligibilityObservations;

        for(ImmunizationOptionsModel option: types){
            if(option.getOptionId().equalsIgnoreCase(immunization.getEligibilityObservation())){
                return option;
            }
        }
        return null;
    }


    public static ImmunizationOptionsModel getPopulationIndicatorFromImmunization(ImmunizationListItemModel immunization){
        if(immunization == null){
            return null;
        }
        if(!ImmunizationSettingsModel.getInstance().isPopulationIndicatorValid()){
            return null;
        }
        ArrayList<ImmunizationOptionsModel> types = ImmunizationSettingsModel.getInstance().response.data.specialPopulationIndicator;

        for(ImmunizationOptionsModel option: types){
            if(option.getOptionId().equalsIgnoreCase(immunization.getPopulationIndicator())){
                return option;
            }
        }
        return null;
    }

    // Load immunties List
    private LoadApiListener immunityDataListener;

    /**
     * A null context returns without calling the listener. The cache is used only when a listener
     * is supplied. With a null listener, a valid cache is ignored and a request is still sent.
     */
    public void loadImmunitiesList(FragmentActivity context, boolean forceToReload, String pid, boolean showLoader, LoadApiListener listener) {

        if (context == null) {
            return;
        }

        if (!forceToReload && ImmunityListModel.getInstance().isValidData() && listener != null) {
            listener.onLoadData(true);
            return;
        }

        immunityDataListener = listener;

        ImmunizationServices service = new ImmunizationServices(context);
        service.getImmunitiesList(pid, new CallBack(this,
                "immunityListCallBack"), showLoader);
    }

    /**
     * Unlike the other callbacks, the listener is told of failure too. It receives false when the
     * response code is not valid. The cache is replaced even on failure, which can affect later
     * isValidData checks in loadImmunitiesList.
     */
    public void immunityListCallBack(Object sender, Object response) {

        ImmunityListModel.getInstance().setList((ImmunityListModel) response);

        if (immunityDataListener != null) {
            immunityDataListener.onLoadData(ServiceUtil.isValidCode(ImmunityListModel.getInstance().response.code));
        }
    }

    /**
     * Looks up a unit by a plain id rather than by record. An invalid id or invalid unit settings
     * give null.
     */
    public static ImmunizationOptionsModel getDoseUnitFromUtil(String id){
        if(!TextUtils.isValidValues(id)){
            return null;
        }
        if(!ImmunizationSettingsModel.getInstance().isUnitValid()){
            return null;
        }
        ArrayList<ImmunizationOptionsModel> types = ImmunizationSettingsModel.getInstance().response.data.immunizationUnit;

        for(ImmunizationOptionsModel option: types){
            if(option.getOptionId().equalsIgnoreCase(id)){
                return option;
            }
        }
        return null;
    }
    /**
     * Each direction check is false for invalid values, so a null value is not compared. Otherwise
     * it matches the constant ignoring case.
     */
    public static boolean isDirectionImmunization(String value){
        return TextUtils.isValidValues(value) && value.equalsIgnoreCase(IMMUNIZATION_DIRECTION);
    }

    public static boolean isDirectionChartsImmunization(String value){
        return TextUtils.isValidValues(value) && value.equalsIgnoreCase(IMMUNIZATION_CHART_DIRECTION);
    }
    public static boolean isDirectionContraindicationList(String value){
        return TextUtils.isValidValues(value) && value.equalsIgnoreCase(CONTRAINDICATION_LIST_DIRECTION);
    }
    public static boolean isDirectionContraindicationSelection(String value){
        return TextUtils.isValidValues(value) && value.equalsIgnoreCase(CONTRAINDICATION_SELECTION_DIRECTION);
    }

    public interface VISDocSelectionDoneListener {
        void onDoneClick(ArrayList<ImmunizationSettingsModel.VisDocumentationModel> selectedDocuments);

    }

    /**
     * Sets selected to true, in place, on every entry of visModels whose id matches a selected
     * entry's id, ignoring case. The same list is returned, not a copy. Entries that are already
     * selected are never cleared. When either list is not valid, visModels is returned unchanged.
     */
    public ArrayList<ImmunizationSettingsModel.VisDocumentationModel> setVisDocPreSelection(ArrayList<ImmunizationSettingsModel.VisDocumentationModel> visModels, ArrayList<ImmunizationSettingsModel.VisDocumentationModel> selectedVisModels){
        if(ListUtil.isValidArrayList(visModels) && ListUtil.isValidArrayList(selectedVisModels)){
            for(ImmunizationSettingsModel.VisDocumentationModel selected: selectedVisModels){
                for(ImmunizationSettingsModel.VisDocumentationModel current:visModels){
                    if(TextUtils.areTwoStringEqualIgnoreCase(selected.id,current.id)){
                        current.selected = true;
                    }
                }
            }

        }
        return visModels;
    }

    /**
     * Adds clones to the caller's selectedVisList and does not clear it first, so existing entries
     * stay. Example: ids "3,7" with documents whose ids are 3 and 7 appends clones of both, in the
     * order of the ids. A repeated id appends a second clone. Invalid ids text or an invalid
     * document list leaves the list unchanged.
     */
    public void setSelectedVisDocListFromIds(String ids, ArrayList<ImmunizationSettingsModel.VisDocumentationModel> viDocList, ArrayList<ImmunizationSettingsModel.VisDocumentationModel> selectedVisList){
        if(TextUtils.isTextValid(ids) && ListUtil.isValidArrayList(viDocList)){

            String[] idArray = ids.split(Constants.COMMA);
            for(String id: idArray){
                for(ImmunizationSettingsModel.VisDocumentationModel doc: viDocList){
                    if(TextUtils.areTwoStringEqualIgnoreCase(doc.id,id)){
                        selectedVisList.add(doc.clone());
                    }
                }

            }

        }

    }

    /**
     * An invalid id returns at once, without a request and without calling the listener. Otherwise
     * the listener and context are stored for deleteContraindictionCallback, and the request is
     * sent with the loader shown.
     */
    public void deleteContraindiction(FragmentActivity context, String id, DeleteImmunizationListener listener) {
        if(!TextUtils.isValidValues(id)){
            return;
        }

        mDeleteContraindictionListener = listener;
        mDeleteContraindictionId = id;
        mContext = context;

        ImmunizationServices service = new ImmunizationServices(context);
        service.deleteContrindiction(id, new CallBack(this,
                "deleteContraindictionCallback"),true);

    }

    /**
     * The reply goes into the shared GeneralModel, and the code check reads that model. The
     * listener's onImmunizationDeleted is called only on a valid code, while the general message
     * toast is shown whether or not the delete succeeded.
     */
    public void deleteContraindictionCallback(Object sender, Object response) {

        GeneralModel.getInstance().setList((GeneralModel) response);
        if (ServiceUtil.isGeneralCodeValid()){
            if (mDeleteContraindictionListener != null) {
                mDeleteContraindictionListener.onImmunizationDeleted();
            }
        }

        if(mContext!=null)
            ToastUtil.getInstance().showToastMsg(mContext,Constants.getGeneralMsg());

    }

    private DeleteImmunizationListener mDeleteContraindictionListener;
    private String mDeleteContraindictionId;
    /**
     * These two confirmation texts are public, non-final statics, so any class can read or
     * reassign them.
     */
    public static String DELETE_CONTRAINDICTION = "Are you sure you want to permanently delete this record?";
    public static String DELETE_CONTRAINDICTION_LOCAL = "Are you sure you want to delete this record?";

    /**
     * Sends the request for the current patient id taken from AppData rather than from a
     * parameter, with the loader shown. The reply is routed to requestEvalHistAndForecastCallback.
     */
    private void requestEvalHistAndForecast(FragmentActivity context){
        mContext = context;

        ImmunizationServices service = new ImmunizationServices(context);
        service.requestEvaluatedAndForecastHistory(AppData.getInstance().getPatPid(), new CallBack(this,
                "requestEvalHistAndForecastCallback"),true);
    }

    /**
     * Stores the reply in GeneralModel and always shows its message as a long toast when a context
     * is known. No listener is involved, so callers learn the outcome only from that toast.
     */
    public void requestEvalHistAndForecastCallback(Object sender, Object response) {

        GeneralModel.getInstance().setList((GeneralModel) response);
        if(mContext!=null)
            ToastUtil.getInstance().showLongToastMsg(mContext,Constants.getGeneralMsg());

    }

}
