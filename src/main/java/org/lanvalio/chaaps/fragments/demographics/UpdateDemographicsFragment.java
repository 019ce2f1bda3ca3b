/*
 * Shows a patient's demographics in an editable form and sends only the fields the user changed as
 * an amendment request. newInstance stores the patient in the arguments and onCreate reads it
 * back. onViewCreated builds every input and the language search, then posts
 * populateDemographicsData to fill them from that patient. While the user edits, spinner, mask,
 * search and dialog callbacks keep the selection fields, unmasked phone and SSN strings, and race
 * and ethnicity lists in step with the screen. Save runs validateFields, then getAmendmentsData
 * compares each value with the original, and the result is wrapped with the pid and sent through
 * DemographicsService; updateDemographicsCallback goes back only when the returned code is valid.
 */
package org.lanvalio.chaaps.fragments.demographics;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;

import com.androidquery.AQuery;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.demographics.Util.DemographicSpinnerOptions;
import org.lanvalio.chaaps.fragments.demographics.Util.PhoneOptionsEnum;
import org.lanvalio.chaaps.fragments.demographics.models.DemographicMetaItemModel;
import org.lanvalio.chaaps.fragments.demographics.models.DemographicModel;
import org.lanvalio.chaaps.fragments.demographics.models.DemographicsMetaModel;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.services.DemographicsService;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.DateTimePickerUtil;
import org.lanvalio.chaaps.util.DateTimeUtil;
import org.lanvalio.chaaps.util.GsonUtil;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.ToastUtil;
import org.lanvalio.chaaps.util.Urls;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.autocompleteTextUtil.AutoCompleteAdapterUtil;
import org.lanvalio.chaaps.util.autocompleteTextUtil.AutoCompleteUtil;
import org.lanvalio.chaaps.util.multiselectionDialog.MultipleSelectionTypeEnum;
import org.lanvalio.chaaps.util.multiselectionDialog.SearchUtil;
import org.lanvalio.chaaps.util.phoneNumberMask.PhoneNumberMaskUtil;
import org.lanvalio.chaaps.util.spinnerUtil.MaterialSpinner;
import org.lanvalio.chaaps.util.spinnerUtil.SpinnerCrossClickListener;
import org.lanvalio.chaaps.util.spinnerUtil.SpinnerUtil;
import org.lanvalio.chaaps.util.ssnMaskUtil.SsnNumberMaskUtil;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

public class UpdateDemographicsFragment extends BaseFragment {

    /**
     * Key under which newInstance stores the patient and onCreate reads it back, so both sides
     * must use this same constant.
     */
    private static final String BUNDLE_PATIENT_KEY = "bundle_key";
    /**
     * Spinners whose text populateDemographicsData sets from the patient; for title, gender and
     * state, getAmendmentsData reads the text back with getSelectedText and compares it with the
     * original value.
     */
    private MaterialSpinner mSpGender, mSpGenderIdentity, mSpSexualOrientation, mSpTitle, mSpCountry, mSpMaritalStatus,
            mSpState, mSpSexAtBirth, mSpResidentialStatus;
    private EditText mEtEmail, mEtMotherLastName, mEtSsn, mEtDob, mEtRace,
            mEtFirstName, mEtMiddleName, mEtFaxNo, mEtLastName, mEtAddressLine1, mEtAddressLine2, mEtCity, mEtMobileNo,
            mEtSuffix, mEtZipcode, mEtHomeNo, mEtWorkNo, mEtWorkExtension, mEtGenderIdentity, mEtSexualOrientation,
            mEtEthnicity, mEtMotherFirstName;
    /**
     * Language field backed by server suggestions; handleLanguageSelect disables it while a
     * language is chosen, so the only way to change the choice is to clear it first.
     */
    private AutoCompleteTextView mLanguageAutoComplete;
    private CheckBox mChkVeteran;
    private ScrollView mScrollView;


    private DemographicsService mDemographicsService;
    /**
     * Patient passed in through the arguments; it prefills the form and is the "current_value"
     * baseline for every amendment entry, and getAmendmentsData reads its fields directly, so
     * saving assumes a patient was supplied.
     */
    private DemographicModel.Patient mDemographicsData;
    /**
     * Chosen items for fields whose server value is an id rather than display text; each is null
     * when nothing is chosen, and getAmendmentsData then sends NONE as the new value.
     */
    private DemographicMetaItemModel mSelectedLanguage, mSelectedMaritalStatus, mSelectedGenderIdentity, mSelectedSexualOrientation, mSelectedResStatus, mSelectedSexAtBirth;

    private boolean mViewSSN;
    /**
     * Working race and ethnicity selections; they are created once in onCreate and afterwards only
     * cleared and refilled in place, because the dialog result callback writes into the list
     * reference it captured.
     */
    private ArrayList<DemographicMetaItemModel> selectedRaceData, selectedEthnicity;
    /**
     * Unmasked phone numbers reported by the PhoneNumberMaskUtil listeners; validation and the
     * phone amendments use these strings rather than the masked text in the fields.
     */
    private String mFaxNumber, mHomeNumber, mMobileNumber, mWorkNumber;
    /**
     * SSN digits reported by the SSN mask listener; validateFields rejects it unless it is empty
     * or exactly 9 characters long.
     */
    private String mSsnNumber;

    /**
     * The patient goes in as a Serializable argument, so the fragment can read it back in onCreate
     * even after the system recreates it.
     */
    public static UpdateDemographicsFragment newInstance(DemographicModel.Patient demographicsData) {
        UpdateDemographicsFragment fragment = new UpdateDemographicsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_PATIENT_KEY, demographicsData);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Service used by updateDemographicsData to send the amendment request; it is built from
        // the hosting activity.
        mDemographicsService = new DemographicsService(getActivity());
        // Both lists must exist before populateDemographicsData or the race and ethnicity dialogs
        // touch them.
        selectedRaceData = new ArrayList<>();
        selectedEthnicity = new ArrayList<>();
        // Assumes the fragment was created through newInstance; without those arguments
        // getArguments returns null and this line throws.
        mDemographicsData = (DemographicModel.Patient) getArguments().getSerializable(BUNDLE_PATIENT_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_update_demographics, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle(getString(R.string.update_profile), true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds AQuery to this fragment's view so id lookups resolve inside this layout; initUi
        // and setLanguageSearchLayout both depend on it, so it must be set first.
        mAQuery = new AQuery(getActivity(), view);
        mScrollView = (ScrollView) mAQuery.id(R.id.sv_demographics_add).getView();
        // Builds every field, mask and spinner that populateDemographicsData later writes into.
        initUi();
        setLanguageSearchLayout();

        // Save runs validation, the diff and the request; Cancel leaves without sending anything.
        mAQuery.id(R.id.btnSave).clicked(v -> updateDemographicsData());

        mAQuery.id(R.id.btnCancel).clicked(v -> onCustomBackPress());
        // Posted to the UI handler so the prefill runs on a later pass, after initUi and
        // setLanguageSearchLayout have assigned every field it writes.
        mUiHandler.post(() -> populateDemographicsData());
    }

    private void setLanguageSearchLayout() {
        // The boolean passed here is the same kind of required flag used by the other floating
        // inputs, so the language field is not marked required.
        mLanguageAutoComplete = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.auto_language_search, "Preferred Language", false);
        AutoCompleteAdapterUtil adapterUtil = new AutoCompleteAdapterUtil();
        // The search URL template is filled with the user token through String.format before the
        // adapter uses it.
        String url = String.format(Urls.getLanguageSearchUrl(), DocToMeApplication.prefs.getUserToken());
        // Each response the adapter receives is turned into suggestion maps by getSuggestionList
        // and handed back to the adapter's listener.
        adapterUtil.setParams(getActivity(), mAQuery, url, R.id.auto_language_search, (params, listener) -> {
            listener.setRequiredData(getSuggestionList(params));
        });

        mLanguageAutoComplete.setAdapter(adapterUtil.getAutocompleteAdapter());
        mLanguageAutoComplete.setOnItemClickListener((parent, view, position, id) -> {
            // Each suggestion is a map built by getSuggestionList, and its "object" entry carries
            // the full DemographicMetaItemModel that is stored as the selection.
            HashMap<String, Object> map = (HashMap<String, Object>) parent.getItemAtPosition(position);
            mSelectedLanguage = (DemographicMetaItemModel) map.get("object");
            handleLanguageSelect();
        });
    }

    /**
     * Switches the language field between two states: with no selection it clears the text to NONE
     * and enables typing; with a selection it locks the field and shows a cross image whose click
     * clears the selection and calls this method again to reach the empty state.
     * populateDemographicsData also calls it to lock a saved language.
     */
    private void handleLanguageSelect() {
        if (mSelectedLanguage == null) {
            mLanguageAutoComplete.setText(NONE);
            mLanguageAutoComplete.setEnabled(true);
        } else {
            mLanguageAutoComplete.setEnabled(false);
            AutoCompleteUtil.showACcrossImageForDefaultLayout(mAQuery, R.id.auto_language_search, true, () -> {
                mSelectedLanguage = null;
                handleLanguageSelect();
            });
            // Hides the keyboard once a language is chosen, since the field can no longer be typed
            // into.
            Util.hideKeyboard(mLanguageAutoComplete);
        }

    }

    /**
     * Parses every element of the response data array with Gson into a DemographicMetaItemModel
     * and wraps it in a map with the id, the display name from toString and the model itself. Any
     * exception is logged and stops parsing, so the list returned holds only the items parsed
     * before it, and may be empty.
     */
    private ArrayList<HashMap<String, Object>> getSuggestionList(String params) {
        ArrayList<HashMap<String, Object>> result = new ArrayList<>();
        try {
            Gson gson = GsonUtil.getGson();
            JSONArray jsonArray = GsonUtil.getData(params);
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, Object> map = new HashMap<>();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                DemographicMetaItemModel model = gson.fromJson(jsonObject.toString(), DemographicMetaItemModel.class);
                map.put(AutoCompleteUtil.ID, model.id);
                map.put(AutoCompleteUtil.NAME, model.toString());
                map.put("object", model);
                result.add(map);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return result;
    }

    /**
     * Builds every input; for getFloatingEt the third argument is the character limit and the
     * fourth marks the field as required, and the required fields here line up with the checks in
     * validateFields.
     */
    private void initUi() {
        mEtFirstName = getFloatingEt("First Name", R.id.et_first_name, 100, true);
        mEtMiddleName = getFloatingEt("Middle Name", R.id.et_middle_name, 100, false);
        mEtLastName = getFloatingEt("Last Name", R.id.et_last_name, 100, true);
        mEtSuffix = getFloatingEt("Suffix", R.id.et_suffix, 50, false);
        mEtSsn = getFloatingEt("SSN", R.id.et_ssn, 0, false);
        // Phone input type brings up a numeric keypad for the SSN digits.
        mEtSsn.setInputType(InputType.TYPE_CLASS_PHONE);
        // The mask listener keeps mSsnNumber in step with the field, and validateFields checks its
        // length.
        SsnNumberMaskUtil.setMaskListener(mEtSsn, "", number -> {
            mSsnNumber = number;
        });

        // Free-text "Other" inputs, shown only when the matching spinner holds the "other" slug,
        // see updateGenderIdentityField and updateSexualOrientationField.
        mEtGenderIdentity = getFloatingEt("Other", R.id.et_gender_identity, 0, false);
        mEtSexualOrientation = getFloatingEt("Other", R.id.et_sexual_orientation, 0, false);
        mEtDob = getFloatingEt("DOB", R.id.et_dob, 0, true);
        // DOB cannot be typed; a click on the disabled field opens the date picker for it, and
        // getAmendmentsData converts the shown date back to server format.
        Util.markDisableEditText(mEtDob);
        Util.setOnClickForDisabledViews(mAQuery, R.id.et_dob, v -> {
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), v, false, true);
        });

        // Race is read-only and multi-line because it lists several joined titles; clicking it
        // opens the multi-select dialog built by getMultipleOptionListener.
        mEtRace = Util.getDisableFloatingInput(mAQuery, "Race", R.id.et_race, false, null, false);
        mEtRace.setSingleLine(false);
        Util.setOnClickForDisabledViews(mAQuery, R.id.et_race, getMultipleOptionListener(true));

        // Same setup as race, with the ethnicity variant of the dialog listener.
        mEtEthnicity = Util.getDisableFloatingInput(mAQuery, "Ethnicity", R.id.et_ethnicity, false, null, false);
        mEtEthnicity.setSingleLine(false);
        Util.setOnClickForDisabledViews(mAQuery, R.id.et_ethnicity, getMultipleOptionListener(false));

        mEtAddressLine1 = getFloatingEt("Address 1", R.id.et_address_line_1, 35, true);
        mEtAddressLine2 = getFloatingEt("Address 2", R.id.et_address_line_2, 35, false);
        mEtCity = getFloatingEt("City", R.id.et_city, 30, true);
        mEtEmail = getFloatingEt("Email", R.id.et_email, 80, false);
        mEtMotherFirstName = getFloatingEt("Mother's Maiden First Name", R.id.et_mother_first_name, 100, false);
        mEtMotherLastName = getFloatingEt("Mother's Maiden Last Name", R.id.et_mother_last_name, 100, false);
        // Zip code is numeric with a 9-character limit, matching the 5-or-9 length rule in
        // validateFields.
        mEtZipcode = Util.getNumberFloatingInput(mAQuery, "Zip Code", R.id.et_zip_code, 9, true);

        mEtHomeNo = Util.getPhoneFloatingInput(mAQuery, "Home", R.id.etHomeNo, 0, false);
        mEtMobileNo = Util.getPhoneFloatingInput(mAQuery, "Mobile", R.id.etMobileNo, 0, false);
        mEtWorkNo = Util.getPhoneFloatingInput(mAQuery, "Work", R.id.etWorkNo, 0, false);
        // Work extension is limited to 3 characters and has no mask, so its plain field text is
        // what gets compared and sent.
        mEtWorkExtension = Util.getPhoneFloatingInput(mAQuery, "Ext.", R.id.etWorkExt, 3, false);
        mEtFaxNo = Util.getPhoneFloatingInput(mAQuery, "Fax", R.id.et_fax, 0, false);
        // The red star marks Phone as required: validateFields needs at least one of home, mobile
        // or work, and a fax number alone is not enough.
        mAQuery.id(R.id.tvContactTitle).getTextView().setText(TextUtils.getTextWithRedStar("Phone"));
        // Masks start from NONE; populateDemographicsData later loads the saved numbers through
        // PhoneNumberMaskUtil.setDefaultData.
        setPhoneMasking(mEtHomeNo, NONE, PhoneOptionsEnum.HOME_KEY);
        setPhoneMasking(mEtMobileNo, NONE, PhoneOptionsEnum.MOBILE_KEY);
        setPhoneMasking(mEtWorkNo, NONE, PhoneOptionsEnum.WORK_KEY);
        setPhoneMasking(mEtFaxNo, NONE, PhoneOptionsEnum.FAX_KEY);

        // Each spinner gets its hint, required flag, cross-click reset listener and option list
        // for its DemographicSpinnerOptions value.
        mSpTitle = getSpinnerSetAdapter("Title", R.id.sp_title, false, DemographicSpinnerOptions.TITLE);
        mSpGender = getSpinnerSetAdapter("Gender", R.id.sp_gender, true, DemographicSpinnerOptions.GENDER);
        mSpGenderIdentity = getSpinnerSetAdapter("Gender Identity", R.id.sp_gender_identity, false, DemographicSpinnerOptions.GENDER_IDENTITY);
        mSpSexualOrientation = getSpinnerSetAdapter("Sexual Orientation", R.id.sp_sexual_orientation, false, DemographicSpinnerOptions.SEXUAL_ORIENTATION);
        mSpMaritalStatus = getSpinnerSetAdapter("Marital Status", R.id.sp_marital_status, false, DemographicSpinnerOptions.MARITAL);
        mSpState = getSpinnerSetAdapter("State", R.id.sp_state, true, DemographicSpinnerOptions.STATE);
        mSpCountry = getSpinnerSetAdapter("Country", R.id.sp_country, false, DemographicSpinnerOptions.COUNTRY);

        mSpSexAtBirth = getSpinnerSetAdapter("Sex Assigned at Birth", R.id.sp_sex_at_birth, true, DemographicSpinnerOptions.SEX_AT_BIRTH);
        mSpResidentialStatus = getSpinnerSetAdapter("Residential Status", R.id.sp_residential_status, false, DemographicSpinnerOptions.RESIDENTIAL_STATUS);

        // Presets Country to the first country in the shared metadata, but only when
        // isValidCountry allows it.
        if (DemographicsMetaModel.getInstance().isValidCountry()) {
            SpinnerUtil.setSpinnerDefaultData(mSpCountry, DemographicsMetaModel.getInstance().response.data.country.get(0).toString());
        }
        mChkVeteran = mAQuery.id(R.id.chk_veteran).getCheckBox();


    }

    /**
     * One listener factory serves both race and ethnicity; isRace picks the working list, dialog
     * type, option source and title. The dialog gets a clone of the current selection, and the
     * working list changes only in the result callback, where it is cleared and refilled with
     * clones and the text field is refreshed.
     */
    private View.OnClickListener getMultipleOptionListener(boolean isRace) {
        return v -> {
            ArrayList<DemographicMetaItemModel> selectedList = selectedRaceData;
            MultipleSelectionTypeEnum multipleSelectionTypeEnum = MultipleSelectionTypeEnum.DEMOGRAPHICS_RACE;
            ArrayList<DemographicMetaItemModel> dataList = DemographicsMetaModel.getInstance().getRaceSpinnerData();
            String searchItemTitle = "Race";
            if (!isRace) {
                selectedList = selectedEthnicity;
                multipleSelectionTypeEnum = MultipleSelectionTypeEnum.DEMOGRAPHICS_ETHNICITY;
                dataList = DemographicsMetaModel.getInstance().getEthnicitySpinnerData();
                searchItemTitle = "Ethnicity";
            }
            // Copies into final locals because selectedList and searchItemTitle are reassigned
            // above, so they are not effectively final and the inner lambda could not capture them
            // directly.
            final ArrayList<DemographicMetaItemModel> selectedCloneList = selectedList;
            final String searchTitle = searchItemTitle;
            SearchUtil.getInstance().loadSearchDialog(this, dataList, searchItemTitle, multipleSelectionTypeEnum, DemographicUtil.getClonedMetaObj(selectedList), selectedData -> {
                Logger.log("on " + searchTitle + " Selected::" + selectedData.size());
                // Refills in place so the field keeps pointing at the same list, which later
                // clicks and getAmendmentsData read.
                selectedCloneList.clear();
                selectedCloneList.addAll(DemographicUtil.getClonedMetaObj(selectedData));
                setMultiOptionsData(isRace);
                setKeyBoardListener();
            });
        };
    }

    /**
     * Shows the chosen items joined by ListUtil on their "title" key in the race or ethnicity
     * field.
     */
    private void setMultiOptionsData(boolean isRace) {
        if (isRace) {
            mEtRace.setText(ListUtil.getListByKeySeparator(selectedRaceData, "title"));
        } else {
            mEtEthnicity.setText(ListUtil.getListByKeySeparator(selectedEthnicity, "title"));
        }
    }

    /**
     * Runs when a spinner's cross clears it: the matching selection goes back to null so
     * getAmendmentsData sends NONE, and for gender identity and sexual orientation the "Other"
     * field is re-evaluated and emptied as well. No other option needs an extra reset here.
     */
    private SpinnerCrossClickListener getSpinnerCancelClickListener(DemographicSpinnerOptions option) {
        return () -> {
            switch (option) {
                case GENDER_IDENTITY:
                    mSelectedGenderIdentity = null;
                    updateGenderIdentityField(NONE);
                    mEtGenderIdentity.setText(NONE);
                    break;
                case SEXUAL_ORIENTATION:
                    mSelectedSexualOrientation = null;
                    updateSexualOrientationField(NONE);
                    mEtSexualOrientation.setText(NONE);
                    break;
                case MARITAL:
                    mSelectedMaritalStatus = null;
                    break;
                default:
                    break;
            }
        };
    }

    /**
     * Creates the spinner and attaches its options and selection callback in one step, so every
     * spinner in initUi is built the same way.
     */
    private MaterialSpinner getSpinnerSetAdapter(String hint, int resId, boolean isRequired, DemographicSpinnerOptions option) {
        MaterialSpinner materialSpinner = SpinnerUtil.getCustomSpinner(getAct(), hint, resId, isRequired, getSpinnerCancelClickListener(option));
        setSpinnerAdapters(materialSpinner, option);
        return materialSpinner;
    }


    /**
     * Selection callback for every spinner. For GENDER it first hides the sex-at-birth spinner,
     * then shows it again only when the chosen id equals "unknown" ignoring case: id "Unknown"
     * shows it, id "male" leaves it hidden. The id-based options store the chosen item, and gender
     * identity and sexual orientation also update their "Other" field visibility from its
     * toString.
     */
    private void setSpinnerAdapters(MaterialSpinner materialSpinner, DemographicSpinnerOptions spinnerOption) {
        SpinnerUtil.setSpinnerAdapter(getActivity(), materialSpinner, DemographicUtil.getDemographicSpinnerData(spinnerOption), metaData -> {
            switch (spinnerOption) {
                case GENDER:
                    DemographicMetaItemModel data = (DemographicMetaItemModel) metaData.dataItem;
                    if (data != null) {
                        goneView(R.id.sp_sex_at_birth);
                        if (TextUtils.areTwoStringEqualIgnoreCase(data.id, "unknown")) {
                            showView(R.id.sp_sex_at_birth);
                        }
                    }
                    break;
                case GENDER_IDENTITY:
                    mSelectedGenderIdentity = (DemographicMetaItemModel) metaData.dataItem;
                    updateGenderIdentityField(mSelectedGenderIdentity.toString());
                    break;
                case SEXUAL_ORIENTATION:
                    mSelectedSexualOrientation = (DemographicMetaItemModel) metaData.dataItem;
                    updateSexualOrientationField(mSelectedSexualOrientation.toString());
                    break;
                case MARITAL:
                    mSelectedMaritalStatus = (DemographicMetaItemModel) metaData.dataItem;
                    break;
                case RESIDENTIAL_STATUS:
                    mSelectedResStatus = (DemographicMetaItemModel) metaData.dataItem;
                    break;
                case SEX_AT_BIRTH:
                    mSelectedSexAtBirth = (DemographicMetaItemModel) metaData.dataItem;
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Shows the free-text orientation field only when the value matches the "other" slug exactly,
     * case included; any other value, NONE among them, hides it.
     */
    private void updateSexualOrientationField(String value) {
        if (TextUtils.areTwoStringEqual(value, DemographicUtil.SEXUAL_ORIENTATION_OTHER_SLUG)) {
            showView(R.id.et_sexual_orientation);
        } else {
            goneView(R.id.et_sexual_orientation);
        }
    }

    /**
     * Same rule as updateSexualOrientationField, applied to the gender identity "Other" field.
     */
    private void updateGenderIdentityField(String value) {
        if (TextUtils.areTwoStringEqual(value, DemographicUtil.GENDER_IDENTITY_OTHER_SLUG)) {
            showView(R.id.et_gender_identity);
        } else {
            goneView(R.id.et_gender_identity);
        }
    }

    /**
     * Adds a mask listener to one phone field and sends each unmasked number it reports to the
     * field chosen by keyOption, so later validation and diffing see digits without mask
     * characters.
     */
    private void setPhoneMasking(EditText etText, String defNo, PhoneOptionsEnum keyOption) {
        PhoneNumberMaskUtil.setMaskListener(etText, defNo, number -> {
            switch (keyOption) {
                case HOME_KEY:
                    mHomeNumber = number;
                    break;
                case MOBILE_KEY:
                    mMobileNumber = number;
                    break;
                case WORK_KEY:
                    mWorkNumber = number;
                    break;
                case FAX_KEY:
                    mFaxNumber = number;
                    break;
                default:
                    break;
            }
        });
    }

    private EditText getFloatingEt(String hint, int resId, int charLimit, boolean isRequired) {
        return Util.getFloatingLabelInput(mAQuery, hint, resId, charLimit, isRequired);
    }

    /**
     * Does nothing without a patient. Text fields get display values, and the id-based fields
     * (gender identity, sexual orientation, marital status, language) are rebuilt from id and
     * title only when both are valid, so an unchanged selection carries the original id and
     * getAmendmentsData finds no difference.
     */
    private void populateDemographicsData() {
        if (mDemographicsData == null) {
            return;
        }
        mSpTitle.setText(TextUtils.getValidText(mDemographicsData.title));
        mEtFirstName.setText(TextUtils.getValidText(mDemographicsData.fname));
        mEtMiddleName.setText(TextUtils.getValidText(mDemographicsData.mName));
        mEtLastName.setText(TextUtils.getValidText(mDemographicsData.lName));
        mEtSuffix.setText(TextUtils.getValidText(mDemographicsData.suffix));
        // The full SSN goes in through the mask utility rather than setText, so it is shown
        // masked.
        SsnNumberMaskUtil.setDefaultData(mEtSsn, mDemographicsData.fullSsn);
        mSpGender.setText(TextUtils.getValidText(mDemographicsData.sex));

        // When either id or title is missing, the selection stays null and the spinner stays
        // empty.
        if (TextUtils.isValidValues(mDemographicsData.genderIdentity, mDemographicsData.genderIdentityTitle)) {
            mSelectedGenderIdentity = new DemographicMetaItemModel(mDemographicsData.genderIdentity, mDemographicsData.genderIdentityTitle);
            mSpGenderIdentity.setText(TextUtils.getValidText(mSelectedGenderIdentity.toString()));
            updateGenderIdentityField(TextUtils.getValidText(mSelectedGenderIdentity.toString()));
            mEtGenderIdentity.setText(TextUtils.getValidText(mDemographicsData.genderIdentityOtherField));
        }

        if (TextUtils.isValidValues(mDemographicsData.sexualOrientation, mDemographicsData.sexualOrientationTitle)) {
            mSelectedSexualOrientation = new DemographicMetaItemModel(mDemographicsData.sexualOrientation, mDemographicsData.sexualOrientationTitle);
            mSpSexualOrientation.setText(TextUtils.getValidText(mSelectedSexualOrientation.toString()));
            updateSexualOrientationField(TextUtils.getValidText(mSelectedSexualOrientation.toString()));
            mEtSexualOrientation.setText(TextUtils.getValidText(mDemographicsData.sexualOrientationOtherField));
        }

        // The server date is converted to display format; getAmendmentsData converts the field
        // back with getServerDate before comparing, so an untouched date produces no entry.
        mEtDob.setText(DateTimeUtil.getDisplayDateF(TextUtils.getValidText(mDemographicsData.dob)));
        if (TextUtils.isValidValues(mDemographicsData.maritalStatus, mDemographicsData.maritalStatusTitle)) {
            mSelectedMaritalStatus = new DemographicMetaItemModel(mDemographicsData.maritalStatus, mDemographicsData.maritalStatusTitle);
            mSpMaritalStatus.setText(TextUtils.getValidText(mSelectedMaritalStatus.toString()));
        }
        // Stores clones so edits in the dialog never change the patient's own lists, which stay
        // the baseline for the race and ethnicity comparison.
        selectedRaceData.clear();
        selectedRaceData.addAll(DemographicUtil.getClonedMetaObj(mDemographicsData.getRaceList()));
        selectedEthnicity.clear();
        selectedEthnicity.addAll(DemographicUtil.getClonedMetaObj(mDemographicsData.getEthnicties()));
        setMultiOptionsData(true);
        setMultiOptionsData(false);

        mEtAddressLine1.setText(TextUtils.getValidText(mDemographicsData.street));
        mEtAddressLine2.setText(TextUtils.getValidText(mDemographicsData.street2));
        mEtCity.setText(TextUtils.getValidText(mDemographicsData.city));
        mSpState.setText(TextUtils.getValidText(mDemographicsData.state));
        mEtZipcode.setText(TextUtils.getValidText(mDemographicsData.postal_code));

        // Sex at birth is looked up by id in the shared metadata; the spinner is preset and shown
        // only when the item is found and the saved sex is "Unknown" ignoring case, the same rule
        // the GENDER callback uses.
        mSelectedSexAtBirth = DemographicsMetaModel.getInstance().getSexAtBirthById(mDemographicsData.sexAssignedAtBirth);
        if (mSelectedSexAtBirth != null && TextUtils.areTwoStringEqualIgnoreCase(mDemographicsData.sex, "Unknown")) {
            SpinnerUtil.setSpinnerDefaultData(mSpSexAtBirth, mSelectedSexAtBirth.title);
            showView(R.id.sp_sex_at_birth);
        }

        // Residential status is preset whenever the metadata lookup by id finds an item, with no
        // dependency on other fields.
        mSelectedResStatus = DemographicsMetaModel.getInstance().getResidentialStatusById(mDemographicsData.residentialStatus);
        if (mSelectedResStatus != null) {
            SpinnerUtil.setSpinnerDefaultData(mSpResidentialStatus, mSelectedResStatus.toString());
        }

        // The stored string becomes a checkbox state here and is turned back into a string with
        // getStringFromBoolean when the amendment is built.
        mChkVeteran.setChecked(TextUtils.getBooleanValueFromString(mDemographicsData.veteran));
        mEtMotherFirstName.setText(TextUtils.getValidText(mDemographicsData.mothersName));
        mEtMotherLastName.setText(TextUtils.getValidText(mDemographicsData.motherLname));

        // Phones are loaded through the mask utility so they appear in masked form.
        PhoneNumberMaskUtil.setDefaultData(mEtHomeNo, TextUtils.getValidText(mDemographicsData.phoneHome));
        PhoneNumberMaskUtil.setDefaultData(mEtWorkNo, TextUtils.getValidText(mDemographicsData.phoneWork));
        mEtWorkExtension.setText(TextUtils.getValidText(mDemographicsData.phoneWorkExt));
        PhoneNumberMaskUtil.setDefaultData(mEtMobileNo, TextUtils.getValidText(mDemographicsData.phoneCell));
        PhoneNumberMaskUtil.setDefaultData(mEtFaxNo, TextUtils.getValidText(mDemographicsData.fax));
        mEtEmail.setText(TextUtils.getValidText(mDemographicsData.email));
        // A saved language needs both id and title; after the text is set, handleLanguageSelect
        // locks the field and shows the cross image.
        if (TextUtils.isValidValues(mDemographicsData.language, mDemographicsData.languageTitle)) {
            mSelectedLanguage = new DemographicMetaItemModel();
            mSelectedLanguage.id = mDemographicsData.language;
            mSelectedLanguage.title = mDemographicsData.languageTitle;
            mLanguageAutoComplete.setText(mSelectedLanguage.toString());
            handleLanguageSelect();
        }
    }

    /**
     * Stops on the first validation failure. If the diff has no keys, a toast says there is
     * nothing to send and no request is made. Otherwise the amendments are wrapped with the stored
     * pid and object_type "demographics"; a JSONException while wrapping is only logged, and the
     * request is still sent.
     */
    private void updateDemographicsData() {
        if (!validateFields()) {
            return;
        }

        JSONObject data = getAmendmentsData();

        if (data != null && !data.keys().hasNext()) {
            showToast("No change to request");
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("pid", DocToMeApplication.prefs.getPid());
            object.put("object_type", "demographics");
            object.put("amendments", data);
        } catch (JSONException e) {
            Logger.logException(e);
        }

        // The callback method is looked up by name
        mDemographicsService.updateDemographics(object, new CallBack(this, "updateDemographicsCallback"), true);


    }

    /**
     * The CallBack above names this method, so it must stay public with this name and its two
     * Object parameters. The result is stored in the GeneralModel singleton before
     * Constants.getGeneralCode is checked; the fragment goes back only on a valid code, and the
     * message toast appears in both cases.
     */
    public void updateDemographicsCallback(Object sender, Object result) {
        GeneralModel model = (GeneralModel) result;
        GeneralModel.getInstance().setList(model);
        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {

            onCustomBackPress();
        }
        showToast(Constants.getGeneralMsg());
    }

    /**
     * Builds one entry per changed field, comparing the original patient value with the current
     * form value. Id-based fields send the selected id, or NONE when cleared. Example: original
     * fname "Ann" with field text "Anne" gives "fname": {"current_value": "Ann", "new_value":
     * "Anne"}, and unchanged fields are left out.
     */
    private JSONObject getAmendmentsData() {
        JSONObject object = new JSONObject();

        putDataInJson(object, "title", mDemographicsData.title, mSpTitle.getSelectedText());
        putDataInJson(object, "fname", mDemographicsData.fname, TextUtils.getFieldText(mEtFirstName));
        putDataInJson(object, "mname", mDemographicsData.mName, TextUtils.getFieldText(mEtMiddleName));
        putDataInJson(object, "lname", mDemographicsData.lName, TextUtils.getFieldText(mEtLastName));
        putDataInJson(object, "suffix", mDemographicsData.suffix, TextUtils.getFieldText(mEtSuffix));
        putDataInJson(object, "ss", mDemographicsData.fullSsn, TextUtils.getFieldText(mEtSsn));
        putDataInJson(object, "sex", mDemographicsData.sex, mSpGender.getSelectedText());

        putDataInJson(object, "gender_identity", mDemographicsData.genderIdentity, mSelectedGenderIdentity != null ? mSelectedGenderIdentity.id : NONE);


        putDataInJson(object, "gender_identity_displayfield", mDemographicsData.genderIdentityOtherField, TextUtils.getFieldText(mEtGenderIdentity));

        putDataInJson(object, "sexual_orientation", mDemographicsData.sexualOrientation, mSelectedSexualOrientation != null ? mSelectedSexualOrientation.id : NONE);

        putDataInJson(object, "sexual_orientation_displayfield", mDemographicsData.sexualOrientationOtherField, TextUtils.getFieldText(mEtSexualOrientation));


        putDataInJson(object, "marital_status", mDemographicsData.maritalStatus, mSelectedMaritalStatus != null ? mSelectedMaritalStatus.id : NONE);

        // The display date is converted back to server format so it can be compared with the
        // original dob string.
        putDataInJson(object, "DOB", mDemographicsData.dob, DateTimeUtil.getServerDate(TextUtils.getFieldText(mEtDob)));
        putDataInJson(object, "language", mDemographicsData.language, mSelectedLanguage != null ? mSelectedLanguage.id : NONE);


        putDataInJson(object,"street", mDemographicsData.street, TextUtils.getFieldText(mEtAddressLine1));
        putDataInJson(object, "street2", mDemographicsData.street2, TextUtils.getFieldText(mEtAddressLine2));
        putDataInJson(object, "city", mDemographicsData.city, TextUtils.getFieldText(mEtCity));
        putDataInJson(object, "state", mDemographicsData.state, mSpState.getSelectedText());
        putDataInJson(object, "postal_code", mDemographicsData.postal_code, TextUtils.getFieldText(mEtZipcode));


        // Original phones go through getPlanPhoneNumber so they compare against the unmasked
        // numbers that the mask listeners stored.
        putDataInJson(object, "phone_home", Util.getPlanPhoneNumber(mDemographicsData.phoneHome), TextUtils.getValidText(mHomeNumber));
        putDataInJson(object, "phone_biz", Util.getPlanPhoneNumber(mDemographicsData.phoneWork), TextUtils.getValidText(mWorkNumber));

        // The extension has no mask, so its plain field text is compared directly with the
        // original.
        putDataInJson(object, "phone_biz_ext", mDemographicsData.phoneWorkExt, TextUtils.getFieldText(mEtWorkExtension));

        putDataInJson(object, "phone_cell", Util.getPlanPhoneNumber(mDemographicsData.phoneCell), TextUtils.getValidText(mMobileNumber));

        putDataInJson(object, "fax", Util.getPlanPhoneNumber(mDemographicsData.fax), TextUtils.getValidText(mFaxNumber));
        putDataInJson(object, "email", mDemographicsData.email, TextUtils.getFieldText(mEtEmail));

        putDataInJson(object, "mothersname", mDemographicsData.mothersName, TextUtils.getFieldText(mEtMotherFirstName));

        putDataInJson(object, "mother_lname", mDemographicsData.motherLname, TextUtils.getFieldText(mEtMotherLastName));
        putDataInJson(object, "sex_assigned_at_birth", mDemographicsData.sexAssignedAtBirth, (mSelectedSexAtBirth != null ? mSelectedSexAtBirth.id : NONE));
        putDataInJson(object, "residential_status", mDemographicsData.residentialStatus, (mSelectedResStatus != null ? mSelectedResStatus.id : NONE));
        // The checkbox is turned back into the string form used by the patient's veteran value
        // before comparing.
        putDataInJson(object, "veteran", mDemographicsData.veteran, TextUtils.getStringFromBoolean(mChkVeteran.isChecked()));

        // The race entry is skipped only when both lists are valid, the same size, and the
        // original contains every selected item (containsAll relies on DemographicMetaItemModel
        // equality); otherwise both full lists are sent.
        if (ListUtil.isValidList(mDemographicsData.races) && ListUtil.isValidList(selectedRaceData) && mDemographicsData.races.size() == selectedRaceData.size() && mDemographicsData.races.containsAll(selectedRaceData)) {
            Logger.log("selectedRaceData::: dont send data as the data is same");
        } else {
            putArraysInJson(object, "races", mDemographicsData.races, selectedRaceData);
        }
        // Ethnicity uses the same same-size and containsAll rule as races, on its own pair of
        // lists.
        if (ListUtil.isValidList(mDemographicsData.ethnicties) && ListUtil.isValidList(selectedEthnicity) && mDemographicsData.ethnicties.size() == selectedEthnicity.size() && mDemographicsData.ethnicties.containsAll(selectedEthnicity)) {
            Logger.log("selectedEthnicity::: dont send data as the data is same");
        } else {
            putArraysInJson(object, "ethnicties", mDemographicsData.ethnicties, selectedEthnicity);
        }
        return object;
    }

    /**
     * Adds a {current_value, new_value} object under the key unless the target is null, the key is
     * not valid, or areTwoStringEqual reports the two values equal; a failing put is logged and
     * that key is left out.
     */
    private void putDataInJson(JSONObject jsonObject, String key, String currentValue, String changedValue) {
        if (jsonObject == null || !TextUtils.isValidValues(key) || TextUtils.areTwoStringEqual(currentValue, changedValue)) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("current_value", currentValue);
            data.put("new_value", changedValue);
            jsonObject.put(key, data);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
    /**
     * Unlike putDataInJson this does no equality check, since getAmendmentsData decides that
     * first. Both lists are turned into JSON text by Gson, so current_value and new_value are
     * strings holding JSON arrays, not nested arrays.
     */
    private void putArraysInJson(JSONObject jsonObject, String key, ArrayList<DemographicMetaItemModel> currentList, ArrayList<DemographicMetaItemModel> selectedList) {
        if (jsonObject == null || !TextUtils.isValidValues(key)) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("current_value", GsonUtil.getGson().toJson(currentList));
            data.put("new_value", GsonUtil.getGson().toJson(selectedList));
            jsonObject.put(key, data);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }



    /**
     * Runs the checks in a fixed order and stops at the first failure with a toast. SSN, zip, fax
     * and email are checked only when present. Zip must trim to 5 or 9 characters: "12345" passes,
     * "1234567" fails. At least one of home, mobile or work is needed, and the else-if chain then
     * reports only the first entered number that fails isPhoneNumberLimitValid.
     */
    private boolean validateFields() {
        if (!TextUtils.isValidEtString(mEtFirstName)) {
            showToast(getActivity(), "Please enter First Name");
            requestFocusAndScroll(mEtFirstName);
            return false;
        }
        if (!TextUtils.isValidEtString(mEtLastName)) {
            showToast(getActivity(), "Please enter Last Name");
            requestFocusAndScroll(mEtLastName);
            return false;
        }
        // An empty SSN is allowed; an entered one must be exactly 9 characters, so "12345678"
        // fails.
        if (TextUtils.isValidValues(mSsnNumber) && mSsnNumber.length() != 9) {
            showToast(getActivity(), "Please enter valid SSN (9 digits)");
            requestFocusAndScroll(mEtSsn);
            return false;
        }
        if (!TextUtils.isValidValues(mSpGender.getSelectedText())) {
            showToast(getActivity(), "Please select Gender");
            requestFocusAndScroll(mSpGender);
            return false;
        }
        if (!TextUtils.isValidEtString(mEtDob)) {
            showToast(getActivity(), "Please select DOB");
            requestFocusAndScroll(mEtDob);
            return false;
        }

        // From here on, failures only request focus or only show a toast, without the scroll used
        // for the earlier fields.
        if (!TextUtils.isValidEtString(mEtAddressLine1)) {
            showToast(getActivity(), "Please enter Address");
            mEtAddressLine1.requestFocus();
            return false;
        }
        if (!TextUtils.isValidEtString(mEtCity)) {
            showToast(getActivity(), "Please enter City");
            mEtCity.requestFocus();
            return false;
        }

        if (!TextUtils.isValidValues(mSpState.getSelectedText())) {
            showToast(getActivity(), "Please select State");
            mSpState.requestFocus();
            return false;
        }
        String zipcode = TextUtils.getFieldText(mEtZipcode);
        if (TextUtils.isValidValues(zipcode)) {
            if (zipcode.trim().length() == 5 || zipcode.trim().length() == 9) {
                Logger.log("Valid ZipCode");
            } else {
                ToastUtil.getInstance().showToastMsg(getActivity(), ZIP_MSG_ERROR);
                return false;
            }
        }
        // A fax number alone does not satisfy the contact rule.
        if (!TextUtils.isValidValues(mHomeNumber) && !TextUtils.isValidValues(mMobileNumber) && !TextUtils.isValidValues(mWorkNumber)) {
            ToastUtil.getInstance().showToastMsg(getActivity(), CONTACT_MSG_ERROR);
            return false;
        } else if (TextUtils.isValidValues(mHomeNumber) && !TextUtils.isPhoneNumberLimitValid(mHomeNumber)) {
            ToastUtil.getInstance().showToastMsg(getActivity(), PHONE_NO_ERROR_MSG);
            return false;
        } else if (TextUtils.isValidValues(mMobileNumber) && !TextUtils.isPhoneNumberLimitValid(mMobileNumber)) {
            ToastUtil.getInstance().showToastMsg(getActivity(), MOBILE_NO_ERROR_MSG);
            return false;
        } else if (TextUtils.isValidValues(mWorkNumber) && !TextUtils.isPhoneNumberLimitValid(mWorkNumber)) {
            ToastUtil.getInstance().showToastMsg(getActivity(), WORK_NO_ERROR_MSG);
            return false;
        } else if (TextUtils.isValidValues(mFaxNumber) && !TextUtils.isPhoneNumberLimitValid(mFaxNumber)) {
            ToastUtil.getInstance().showToastMsg(getActivity(), FAX_NO_ERROR_MSG);
            return false;
        }
        // Email is optional, but any text entered must pass Util.isValidMail.
        if (TextUtils.isValidEtString(mEtEmail) && !Util.isValidMail(TextUtils.getFieldText(mEtEmail))) {
            ToastUtil.getInstance().showToastMsg(getActivity(), EMAIL_MSG_ERROR);
            return false;
        }



        return true;
    }

    /**
     * Ignores a null field; otherwise it posts a scroll that moves the scroll view to the field's
     * bottom offset, so the call runs on a later UI pass.
     */
    private void requestFocusAndScroll(EditText editText) {
        if (editText == null) {
            return;
        }
        mUiHandler.post(() -> {
            mScrollView.scrollTo(0, editText.getBottom());
        });
    }

    /**
     * Toast texts used by validateFields; the phone messages line up with the else-if order of the
     * phone checks.
     */
    private static final String CONTACT_MSG_ERROR = "Enter any contact number";
    private static final String ZIP_MSG_ERROR = "Enter zip and try again. Zip should be 5 or 9 digits.";
    private static final String EMAIL_MSG_ERROR = "Enter valid email and try again";

    private static final String PHONE_NO_ERROR_MSG = "Invalid home number";
    private static final String MOBILE_NO_ERROR_MSG = "Invalid mobile number";
    private static final String WORK_NO_ERROR_MSG = "Invalid work number";
    private static final String FAX_NO_ERROR_MSG = "Invalid fax number";

    /**
     * Passes the keyboard state to the shared handler together with the bottom button bar that
     * holds Save and Cancel.
     */
    @Override
    public void showHideKeyboard(boolean isShown) {
        handleKeyboard(isShown, R.id.llBottomButtons);
    }
}
