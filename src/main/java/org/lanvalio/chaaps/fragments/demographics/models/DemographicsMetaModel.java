/*
 * Holds one shared copy of the option lists for the demographics fields, installed with setList
 * once a reply is parsed. Each isValid check needs a successful reply code and a list that
 * ListUtil accepts. Each getter then either converts the list to SpinnerItem rows through
 * SpinnerUtil or returns it directly, and it falls back to an empty list when the check fails. The
 * ById lookups scan a list, ignoring case. Each new instance registers for app data clearing and
 * is rebuilt empty after a clear.
 */
package org.lanvalio.chaaps.fragments.demographics.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.spinnerUtil.SpinnerItem;
import org.lanvalio.chaaps.util.spinnerUtil.SpinnerUtil;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

public class DemographicsMetaModel implements ClearAllModelsListener, Serializable {
    /**
     * Shared copy; null until the first getInstance, and null again after onClearData.
     */
    private static DemographicsMetaModel _instance;
    private static final long serialVersionUID = 1L;
    public Response response = new Response();

    /**
     * Registers every new instance so that a data clear can drop the shared copy.
     */
    private DemographicsMetaModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static DemographicsMetaModel getInstance() {
        if (_instance == null) {
            _instance = new DemographicsMetaModel();
        }
        return _instance;
    }

    /**
     * Replaces the static shared copy with object. There is no loaded flag here, so isValidData is
     * the only readiness test.
     */
    public void setList(DemographicsMetaModel object) {
        _instance = object;
    }

    /**
     * Drops only the static reference. The next getInstance starts with a null code, so every
     * isValid check stays false until setList runs again.
     */
    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }

    /**
     * True once a reply with code "0" has filled the model; a freshly built instance fails it. The
     * per-list checks below show whether each list of options arrived.
     */
    public boolean isValidData() {
        return ServiceUtil.isValidCode(getInstance().response.code) && getInstance().response.data != null;
    }

    /**
     * Each per-list check first repeats the reply-level test, so a list is reported only when the
     * reply code also passes.
     */
    public boolean isValidTitles() {
        return getInstance().isValidData() && ListUtil.isValidList(getInstance().response.data.titles);
    }

    public boolean isValidSex() {
        return getInstance().isValidData() && ListUtil.isValidList(getInstance().response.data.sex);
    }

    public boolean isValidGenderIdentity() {
        return getInstance().isValidData() && ListUtil.isValidList(getInstance().response.data.genderIdentity);
    }

    public boolean isValidSexualOrientation() {
        return getInstance().isValidData() && ListUtil.isValidList(getInstance().response.data.sexualOrientation);
    }

    public boolean isValidMarital() {
        return getInstance().isValidData() && ListUtil.isValidList(getInstance().response.data.marital);
    }

    public boolean isValidCountry() {
        return getInstance().isValidData() && ListUtil.isValidList(getInstance().response.data.country);
    }

    public boolean isValidRace() {
        return getInstance().isValidData() && ListUtil.isValidList(getInstance().response.data.race);
    }

    public boolean isValidEthnicity() {
        return getInstance().isValidData() && ListUtil.isValidList(getInstance().response.data.ethnicity);
    }

    public boolean isValidState() {
        return getInstance().isValidData() && ListUtil.isValidList(getInstance().response.data.state);
    }

    public boolean isValidResidentialStatus() {
        return getInstance().isValidData() && ListUtil.isValidList(getInstance().response.data.residentialStatus);
    }

    public boolean isValidSexAtBirth() {
        return getInstance().isValidData() && ListUtil.isValidList(getInstance().response.data.sexAtBirth);
    }


    /**
     * When its check fails, each SpinnerItem getter returns a new empty list rather than null, so
     * callers can bind the result without a null check.
     */
    public ArrayList<SpinnerItem> getTitlesSpinnerData() {
        if (getInstance().isValidTitles())
            return SpinnerUtil.getSpinnerData(getInstance().response.data.titles);
        else
            return new ArrayList<>();
    }

    public ArrayList<SpinnerItem> getSexSpinnerData() {
        if (getInstance().isValidSex())
            return SpinnerUtil.getSpinnerData(getInstance().response.data.sex);
        else
            return new ArrayList<>();
    }

    public ArrayList<SpinnerItem> getGenderIdentitySpinnerData() {
        if (getInstance().isValidGenderIdentity())
            return SpinnerUtil.getSpinnerData(getInstance().response.data.genderIdentity);
        else
            return new ArrayList<>();
    }

    public ArrayList<SpinnerItem> getSexualOrientationSpinnerData() {
        if (getInstance().isValidSexualOrientation())
            return SpinnerUtil.getSpinnerData(getInstance().response.data.sexualOrientation);
        else
            return new ArrayList<>();
    }

    public ArrayList<SpinnerItem> getMaritalSpinnerData() {
        if (getInstance().isValidMarital())
            return SpinnerUtil.getSpinnerData(getInstance().response.data.marital);
        else
            return new ArrayList<>();
    }

    public ArrayList<SpinnerItem> getCountrySpinnerData() {
        if (getInstance().isValidCountry())
            return SpinnerUtil.getSpinnerData(getInstance().response.data.country);
        else
            return new ArrayList<>();
    }


    /**
     * Unlike the SpinnerItem getters, race and ethnicity hand back the model's own list, so a
     * caller's changes alter the shared data; the empty fallback is a new list each time.
     */
    public ArrayList<DemographicMetaItemModel> getRaceSpinnerData() {
        if (getInstance().isValidRace())
            return getInstance().response.data.race;
        else
            return new ArrayList<>();
    }

    public ArrayList<DemographicMetaItemModel> getEthnicitySpinnerData() {
        if (getInstance().isValidEthnicity())
            return getInstance().response.data.ethnicity;
        else
            return new ArrayList<>();
    }

    public ArrayList<SpinnerItem> getStateSpinnerData() {
        if (getInstance().isValidState())
            return SpinnerUtil.getSpinnerData(getInstance().response.data.state);
        else
            return new ArrayList<>();
    }

    public ArrayList<SpinnerItem> getResidentialStatusData() {
        if (getInstance().isValidResidentialStatus())
            return SpinnerUtil.getSpinnerData(getInstance().response.data.residentialStatus);
        else
            return new ArrayList<>();
    }

    /**
     * Always yields rows, because getSexAtBirthData supplies defaults when the reply gave none.
     */
    public ArrayList<SpinnerItem> getSexAtBirthSpinnerData() {
        return SpinnerUtil.getSpinnerData(getSexAtBirthData());
    }

    /**
     * Writes a two-entry default, with ids male and female, into the model whenever the
     * sex-at-birth check fails. That check also needs a valid reply, so before any reply is loaded
     * the defaults are rebuilt on every call. After a valid reply that lacks the list, the first
     * call stores the defaults and later calls reuse that same list.
     */
    private ArrayList<DemographicMetaItemModel> getSexAtBirthData() {
        if (!getInstance().isValidSexAtBirth()) {
            getInstance().response.data.sexAtBirth = new ArrayList<>();
            getInstance().response.data.sexAtBirth.add(new DemographicMetaItemModel("male", "Male"));
            getInstance().response.data.sexAtBirth.add(new DemographicMetaItemModel("female", "Female"));
        }
        return getInstance().response.data.sexAtBirth;
    }

    /**
     * Returns null when the id fails TextUtils.isTextValid or matches nothing. Ids compare
     * ignoring case, so "MALE" finds the default male entry. A call may also install the defaults
     * as a side effect.
     */
    public DemographicMetaItemModel getSexAtBirthById(String id) {
        if (TextUtils.isTextValid(id)) {
            ArrayList<DemographicMetaItemModel> list = getSexAtBirthData();
            for (DemographicMetaItemModel item : list) {
                if (TextUtils.areTwoStringEqualIgnoreCase(item.id, id))
                    return item;
            }
        }
        return null;
    }

    /**
     * Returns null when the id or the residential status list is missing, or when no item's id
     * matches ignoring case.
     */
    public DemographicMetaItemModel getResidentialStatusById(String id) {
        if (TextUtils.isTextValid(id) && isValidResidentialStatus()) {
            ArrayList<DemographicMetaItemModel> list = getInstance().response.data.residentialStatus;
            for (DemographicMetaItemModel item : list) {
                if (TextUtils.areTwoStringEqualIgnoreCase(item.id, id))
                    return item;
            }
        }
        return null;
    }

    /**
     * Same scan, over the state list, whose items are DemographicStatesItemModel rather than the
     * meta item type.
     */
    public DemographicStatesItemModel getStateById(String id) {
        if (isValidState() && TextUtils.isTextValid(id)) {
            for (DemographicStatesItemModel item : getInstance().response.data.state) {
                if (TextUtils.areTwoStringEqualIgnoreCase(item.id, id))
                    return item;
            }
        }
        return null;
    }

    public class Response {
        /**
         * Created up front, so the getters never meet a null data.
         */
        public Data data = new Data();
        /**
         * Reply text under the key msg; code is the value that isValidData checks.
         */
        @SerializedName("msg")
        public String message;
        public String code;
    }

    /**
     * A key absent from the reply leaves its list null, so each getter checks its list with the
     * matching isValid method before using it.
     */
    public class Data {
        public ArrayList<DemographicMetaItemModel> titles;
        @SerializedName("sexual_orientation")
        public ArrayList<DemographicMetaItemModel> sexualOrientation;
        @SerializedName("gender_identity")
        public ArrayList<DemographicMetaItemModel> genderIdentity;
        @SerializedName("residential_status")
        public ArrayList<DemographicMetaItemModel> residentialStatus;
        public ArrayList<DemographicMetaItemModel> sex;
        public ArrayList<DemographicMetaItemModel> marital;
        public ArrayList<DemographicMetaItemModel> ethnicity;
        public ArrayList<DemographicMetaItemModel> country;
        public ArrayList<DemographicMetaItemModel> race;
        /**
         * State entries use their own item type, which carries an id and a title.
         */
        public ArrayList<DemographicStatesItemModel> state;
        public ArrayList<DemographicMetaItemModel> sexAtBirth;
    }
}
