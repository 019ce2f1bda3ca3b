/*
 * Holds the superbill settings reply in one singleton and offers lookups over it. The reply covers
 * payment types, card types, locations, visit reasons, providers, EM code categories, units,
 * unbilled encounters and user preferences. Each new instance registers itself through
 * BaseActivity.addClearDataListener, and setList swaps in a parsed instance. Most lookups first
 * pass an is-valid guard and then read through getInstance, so they answer for the stored
 * singleton whichever instance is called. Key and id matching ignores case, and a lookup returns
 * null, or "" for titles, when nothing matches.
 */
package org.lanvalio.chaaps.fragments.patientBilling.models;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.fragments.appointments.model.Provider;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;

public class ESuperBillSettingModel implements ClearAllModelsListener {

    public Response response;

    /**
     * Registering in the constructor means every instance, not only the singleton, is passed to
     * the clear-data listener list.
     */
    public ESuperBillSettingModel() {
        BaseActivity.addClearDataListener(this);
    }

    private static ESuperBillSettingModel _obj;

    public static ESuperBillSettingModel getInstance() {
        if (_obj == null) {
            _obj = new ESuperBillSettingModel();
        }
        return _obj;
    }

    public void setList(ESuperBillSettingModel model) {
        _obj = model;
    }

    /**
     * Empties the EM category list and sets it to null before dropping the singleton, so any other
     * holder of that list object sees it empty. Always returns true.
     */
    @Override
    public boolean onClearData() {
        if (_obj != null && _obj.response != null && _obj.response.data != null) {
            if (_obj.response.data.enmCodesCategory != null)
                _obj.response.data.enmCodesCategory.clear();
            _obj.response.data.enmCodesCategory = null;
        }
        _obj = null;
        return true;
    }

    public boolean isValidLocation() {
        return (getInstance().isValidData() && ListUtil.isValidList(getInstance().response.data.locations));
    }

    public boolean isValidVisitReasons() {
        return (getInstance().isValidData() && ListUtil.isValidList(getInstance().response.data.visitReasons));
    }

    /**
     * The stored preference may be a plain String or a nested object. A String is used directly as
     * the id. Anything else is converted with toString and parsed by Gson as
     * LastUsedEsuperbillCategory, and its inner field becomes the id. A parse failure is logged
     * and the search still runs. Returns the first category whose id equals the id, ignoring case.
     * For example, the preference "12" returns the category whose id is "12". Returns null when
     * there is no match or no valid preference or categories.
     */
    public EMCategory getLastUserEnmCodeCategoryObject() {
        String lastUsedEnmCodeId = "";
        if (getInstance().isValidLastEnmCodeId() && getInstance().isValidEMCodes()) {
            if (getInstance().response.data.userPreference.lastUsedSuperbillEnmCategory instanceof String)
                lastUsedEnmCodeId += getInstance().response.data.userPreference.lastUsedSuperbillEnmCategory;
            else {
                try {
                    Gson gson = new Gson();
                    LastUsedEsuperbillCategory lastUsedEsuperbillCategory = gson.fromJson(getInstance().response.data.userPreference.lastUsedSuperbillEnmCategory.toString(), LastUsedEsuperbillCategory.class);
                    if (lastUsedEsuperbillCategory != null) {
                        lastUsedEnmCodeId += lastUsedEsuperbillCategory.lastUsedSuperbillEnmCategory;
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }

            }

            for (EMCategory category : getInstance().response.data.enmCodesCategory) {
                // Each category in the list must have a non-null id, because equalsIgnoreCase is
                // called on it.
                if (category.id.equalsIgnoreCase(lastUsedEnmCodeId))
                    return category;
            }
        }
        return null;
    }

    /**
     * canSignBill is a primitive, so a reply without can_sign_bill reads as false.
     */
    public boolean canSigned() {
        return (getInstance().isValidData() && getInstance().response.data.canSignBill);
    }

    /**
     * Returns false when newValue equals, ignoring case, some category's toString (code range,
     * colon, description), and true otherwise. The method reads enmCodesCategory without a guard,
     * so isValidEMCodes must hold before it is called.
     */
    public boolean isEnmTextChanges(String newValue) {
        for (EMCategory category : getInstance().response.data.enmCodesCategory) {
            if (category.toString().equalsIgnoreCase(newValue)) {
                return false;
            }
        }
        return true;
    }

    public boolean isValidPaymentTypes() {
        return (isValidData() && ListUtil.isValidList(getInstance().response.data.paymentTypes));
    }

    public boolean isValidCreditCardTypes() {
        return (isValidData() && ListUtil.isValidList(getInstance().response.data.creditCardTypes));
    }

    /**
     * Searches paymentTypes, from billing_payment_types, for the first key equal to titleId
     * ignoring case, and returns that entry's value. For example, the entries {key "3", value
     * "Check"} and titleId "3" give "Check". Returns "" when there is no list, no valid id or no
     * match.
     */
    public String getTitleByID(String titleId) {
        //This method returns the correspond title of payment type....

        if (isValidPaymentTypes() && TextUtils.isTextValid(titleId)) {
            for (UtilityObject obj : getInstance().response.data.paymentTypes) {
                if (TextUtils.areTwoStringEqualIgnoreCase(obj.key, titleId))
                    return obj.value;
            }
        }
        return "";
    }

    /**
     * Same search as getTitleByID, but it returns the whole entry, or null when nothing matches.
     */
    public UtilityObject getPaymentTypeByKey(String titleId) {
        //This method returns the correspond payment type object....

        if (isValidPaymentTypes() && TextUtils.isTextValid(titleId)) {
            for (UtilityObject obj : getInstance().response.data.paymentTypes) {
                if (TextUtils.areTwoStringEqualIgnoreCase(obj.key, titleId))
                    return obj;
            }
        }
        return null;
    }


    /**
     * this method returns the corresponding card type based on the provided id
     */
    public UtilityObject getCardByID(String cardId) {

        if (isValidCreditCardTypes()) {
            for (UtilityObject obj : getInstance().response.data.creditCardTypes) {
                if (TextUtils.areTwoStringEqualIgnoreCase(obj.key, cardId)) {
                    return obj;
                }
            }
        }
        return null;

    }

    /**
     * Returns the first location whose id equals locId ignoring case. Returns null when there are
     * no locations, no valid id or no match.
     */
    public Location getLocById(String locId) {
        if (getInstance().isValidLocation() && TextUtils.isTextValid(locId)) {
            for (Location loc : getInstance().response.data.locations) {
                if (TextUtils.areTwoStringEqualIgnoreCase(loc.id, locId)) {
                    return loc;
                }
            }
        }
        return null;
    }

    public static class Response {
        @SerializedName("msg")
        public String message;
        public String code;
        public Data data;
    }

    /**
     * Base guard shared by the other checks: both response and data must be present.
     */
    public boolean isValidData() {
        return (getInstance().response != null && getInstance().response.data != null);
    }

    public boolean isValidEMCodes() {
        return (isValidData() && ListUtil.isValidList(getInstance().response.data.enmCodesCategory));
    }

    public boolean isValidUnBilledEncounters() {
        return (isValidData() && ListUtil.isValidList(getInstance().response.data.unBilledEncounters));
    }

    public boolean isValidProviders() {
        return (isValidData() && ListUtil.isValidList(getInstance().response.data.providers));
    }

    public boolean isValidUserPreferences() {
        return (isValidData() && getInstance().response.data.userPreference != null);
    }

    /**
     * True only when user preferences exist and the last-used category value is non-null, in
     * whichever form it arrived.
     */
    public boolean isValidLastEnmCodeId() {
        return (getInstance().isValidUserPreferences() && getInstance().response.data.userPreference.lastUsedSuperbillEnmCategory != null);
    }

    /**
     * paymentTypeList comes from the key payment_types and is a separate list from paymentTypes,
     * which comes from billing_payment_types.
     */
    public boolean isValidPaymentTypeList() {
        return (isValidData() && ListUtil.isValidList(getInstance().response.data.paymentTypeList));
    }

    public static class Data {
        @SerializedName("billing_payment_types")
        public ArrayList<UtilityObject> paymentTypes;
        @SerializedName("encounter_visit_reasons")
        public ArrayList<UtilityObject> visitReasons;
        @SerializedName("user_preferences")
        public BillUserPreference userPreference;
        @SerializedName("can_sign_bill")
        public boolean canSignBill;
        public ArrayList<Location> locations;
        @SerializedName("ndc_units")
        public ArrayList<Units> ndcUnits;
        @SerializedName("unbilled_encounters")
        public ArrayList<UnBilledEncounter> unBilledEncounters;
        public ArrayList<Provider> providers;
        @SerializedName("enm_codes")
        public ArrayList<EMCategory> enmCodesCategory;
        @SerializedName("cp_units")
        public ArrayList<Units> cpUnits;
        @SerializedName("billing_credit_card_types")
        public ArrayList<UtilityObject> creditCardTypes;
        @SerializedName("payment_types")
        public ArrayList<UtilityObject> paymentTypeList;
    }

    /**
     * Shape expected when the last-used preference arrives as an object rather than a String.
     */
    public static class LastUsedEsuperbillCategory {
        @SerializedName("last_used_superbill_enm_category")
        public String lastUsedSuperbillEnmCategory;
    }

    public static class UnBilledEncounter {
        @SerializedName("location_id")
        public String locationId;
        public String encounter;
        public String reason;
        @SerializedName("provider_id")
        public String providerId;
        @SerializedName("referring_provider_id")
        public String referringProviderId;
        public String date;
        public String type;
        @SerializedName("encounter_type")
        public String encounterType;

        @SerializedName("encounter_type_title")
        public String encounterTypeTile;

        public String subtype;
        @SerializedName("display_field")
        public String displayField;
        public String template;

        /**
         * Shown through displayField, passed through TextUtils.getValidText.
         */
        @Override
        public String toString() {
            return TextUtils.getValidText(displayField);
        }
    }

    public static class Units {

        public String key;
        public String value;

        @Override
        public String toString() {
            return TextUtils.getValidText(value);
        }
    }

    /**
     * Plain key and value pair used for payment types, card types and visit reasons. Lookups match
     * on key, and toString returns value, which may be null.
     */
    public static class UtilityObject {

        public String key;
        public String value;

        @Override
        public String toString() {
            return value;
        }
    }

    public static class Location {
        public String id;
        public String location;
        public String name;

        /**
         * The concatenation with "" turns a null name into the text "null".
         */
        @Override
        public String toString() {
            return "" + name;
        }
    }

    /**
     * Declared as Object because the server may send this value either as a String or as a nested
     * object.
     */
    public static class BillUserPreference {
        @SerializedName("last_used_superbill_enm_category")
        public Object lastUsedSuperbillEnmCategory;
    }

    /**
     * Copies each category's subCodes into categoryRange on every one of its codes, so an EMCode
     * can be traced back to its category's range. Each category's enmCodes must be non-null,
     * because it is iterated without a check. Call this after the reply is installed and before
     * categoryRange is read.
     */
    public void addEMCategoryInData() {
        if (getInstance().isValidEMCodes()) {
            for (EMCategory category : getInstance().response.data.enmCodesCategory) {
                for (EMCode emcode : category.enmCodes) {
                    emcode.categoryRange = category.subCodes;
                }
                getInstance().response.data.enmCodesCategory.set(getInstance().response.data.enmCodesCategory.indexOf(category), category);
            }
        }
    }
}
