/*
 * A form for adding or editing a patient's caregiver. It keeps its values in the shared
 * AddCareGiverDataModel singleton rather than in the fragment. onCreate seeds that model from the
 * arguments, and onViewCreated builds the fields, then after a delay either fills them from the
 * model or locks them. Text fields are copied into the model before back, save, access navigation
 * and email focus-out, while the spinners and phone mask write to it through their own listeners.
 * Leaving a valid email can offer to adopt a matching existing caregiver, and saving validates,
 * asks for confirmation and calls the service, whose callback returns to the caregivers list on
 * success.
 */
package org.lanvalio.chaaps.fragments.Caregivers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.androidquery.AQuery;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.Caregivers.models.AddCareGiverDataModel;
import org.lanvalio.chaaps.fragments.Caregivers.models.CareGiverAccessListModel;
import org.lanvalio.chaaps.fragments.Caregivers.models.CareGiverMetaModel;
import org.lanvalio.chaaps.fragments.Caregivers.models.ExistingCareGiverItemModel;
import org.lanvalio.chaaps.fragments.Caregivers.models.ExistingCareGiverListModel;
import org.lanvalio.chaaps.fragments.Caregivers.models.PatCareGiversItemModel;
import org.lanvalio.chaaps.fragments.Caregivers.services.PatientCaregiversService;
import org.lanvalio.chaaps.fragments.Caregivers.util.CareGiversUtil;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.DirectionUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.phoneNumberMask.PhoneNumberMaskUtil;
import org.lanvalio.chaaps.util.spinnerUtil.MaterialSpinner;
import org.lanvalio.chaaps.util.spinnerUtil.SpinnerCrossClickListener;
import org.lanvalio.chaaps.util.spinnerUtil.SpinnerItem;
import org.lanvalio.chaaps.util.spinnerUtil.SpinnerUtil;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

public class AddPatCaregiverFragment extends BaseFragment {

    /**
     * Argument keys for the serialized edit item and the chosen existing caregiver; either value
     * may be stored as null.
     */
    private static final String BUNDLE_KEY_DATA = "bundle_key_data";
    private static final String BUNDLE_CARE_GIVER_KEY = "bundle_care_giver_key";

    private EditText mEtFirstName;
    private EditText mEtLastName;
    private EditText mEtEmail;
    private EditText mEtAddress;
    private EditText mEtCity;
    private EditText mEtPhone;
    private EditText mEtAccess;


    private MaterialSpinner mSpState;
    private MaterialSpinner mSpRelation;

    /**
     * The record being edited; null means a new caregiver is being added.
     */
    private PatCareGiversItemModel mSelectedDataItem;
    /**
     * Caregiver picked from the existing list before opening this form; when non-null, several
     * branches lock the email field or go back to the list instead of one step.
     */
    private ExistingCareGiverItemModel mSelectedExistingCareGiver;
    private String mNavigationDirection;

    private PatientCaregiversService mCaregiverServices;
    private ImageView mEmailCrossImage;
    /**
     * Tells the shared spinner listeners which model field, relationship or state, to write or
     * clear.
     */
    enum SpinnerTypes{
        RELATION,
        STATE
    }

    public static AddPatCaregiverFragment newInstance(final String direction, final PatCareGiversItemModel dataItem,
                                                      final ExistingCareGiverItemModel selectedExistingCareGiver) {
        AddPatCaregiverFragment fragment = new AddPatCaregiverFragment();
        Bundle bundle = new Bundle();
        DirectionUtil.setArgumentForDirection(bundle, direction);
        bundle.putSerializable(BUNDLE_KEY_DATA, dataItem);
        bundle.putSerializable(BUNDLE_CARE_GIVER_KEY, selectedExistingCareGiver);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All three argument reads run before the model is seeded below, because the branch
        // depends on whether an edit item was passed.
        mSelectedDataItem = (PatCareGiversItemModel) getArguments().getSerializable(BUNDLE_KEY_DATA);

        mCaregiverServices = new PatientCaregiversService(getAct());

        mNavigationDirection = DirectionUtil.getDirectionStringFromArgs(getArguments());

        mSelectedExistingCareGiver = (ExistingCareGiverItemModel) getArguments().getSerializable(BUNDLE_CARE_GIVER_KEY);

        // With no edit item this is a new record: the access list is copied only when valid, and
        // an existing caregiver, if given, prefills the model. Otherwise the model is loaded from
        // the edit item.
        if (mSelectedDataItem == null) {

            if (CareGiverAccessListModel.getInstance().isValidData()) {
                AddCareGiverDataModel.getInstance().setAccessList(CareGiverAccessListModel.getInstance().getData());
            }

            /**
             * Fill Existing Care giver Data if selected.
             */
            if (mSelectedExistingCareGiver != null) {
                AddCareGiverDataModel.getInstance().updateFromExistingCareGiver(mSelectedExistingCareGiver,true);
            }
        } else {
            AddCareGiverDataModel.getInstance().updateModelFromEdit(mSelectedDataItem);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_pat_caregiver, container, false);
        mAQuery = new AQuery(getActivity(), view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        mAQuery.id(R.id.btnCancel).clicked(v -> onCustomBackPress());

        // The label reads the model, so it relies on onCreate having seeded it first.
        mAQuery.id(R.id.btnSave).text(AddCareGiverDataModel.getInstance().isRecordUpdate() ? "Update" : "Save")
                .clicked(v -> saveCareGiver());

        // After 300 ms one of three cases runs: no searched caregiver while editing locks every
        // field and the email with no cross, no searched caregiver while adding fills editable
        // fields from the model, and a searched caregiver locks the fields and shows the email
        // cross only when not opened from the existing list.
        mUiHandler.postDelayed(() -> {

            if (AddCareGiverDataModel.getInstance().searchedCareGiver == null) {
                if (AddCareGiverDataModel.getInstance().isFromEdit) {
                    enableDisableFields(false);
                    enableEmailField(false, false);
                } else {
                    populateDataFromModel();
                }
            } else {
                enableDisableFields(false);
                enableEmailField(false, !AddCareGiverDataModel.getInstance().isFromExistingFrag);
            }
        }, 300);
    }

    /**
     * Restores every field from the model, so values saved there before the view was rebuilt show
     * again; phone goes through the mask helper so it is displayed formatted.
     */
    private void populateDataFromModel() {
        mEtFirstName.setText(AddCareGiverDataModel.getInstance().getFirstName());
        mEtLastName.setText(AddCareGiverDataModel.getInstance().getLastName());
        mEtEmail.setText(AddCareGiverDataModel.getInstance().getEmail());
        mEtAddress.setText(AddCareGiverDataModel.getInstance().getAddress());
        mEtCity.setText(AddCareGiverDataModel.getInstance().getCity());

        /**** SPINNERS SETTINGS ****/
        SpinnerUtil.setSpinnerDefaultData(mSpRelation, AddCareGiverDataModel.getInstance().getRelationTitle());
        SpinnerUtil.setSpinnerDefaultData(mSpState, AddCareGiverDataModel.getInstance().getStateTitle());
        PhoneNumberMaskUtil.setDefaultData(mEtPhone, AddCareGiverDataModel.getInstance().getPhone());

    }

    /**
     * Handle back press of Activity using this fragment.
     */
    @Override
    public void onCustomBackPress() {

        // Save Data of field in Model.
        saveDataInModel();

        // Fields are saved first so this check sees what was just typed; with data present the
        // user must confirm before leaving, otherwise popbackCustom picks where to return.
        if (AddCareGiverDataModel.getInstance().isAnyDataExist()) {
            DialogUtil.showConformationDialog(getAct(), DialogUtil.CANCEL, DialogUtil.CANCEL_MSG, which -> {
                if (which == DialogUtil.CONFIRM_YES) {
                    popupBack();
                }
            });
        } else {
            popbackCustom();
        }
    }

    /**
     * Checks run in order and the first failure shows its toast and stops, so an empty first name
     * is reported even when the email is also invalid.
     */
    private void saveCareGiver() {

        saveDataInModel();

        // Only validate for new Care giver.
        if (!AddCareGiverDataModel.getInstance().isFromEdit && AddCareGiverDataModel.getInstance().searchedCareGiver == null) {

            if (!TextUtils.isValidValues(AddCareGiverDataModel.getInstance().getFirstName())) {
                showToast("Please enter First Name");
                return;
            } else if (!TextUtils.isValidValues(AddCareGiverDataModel.getInstance().getLastName())) {
                showToast("Please enter Last Name");
                return;
            } else if (!TextUtils.isValidValues(AddCareGiverDataModel.getInstance().getEmail())) {
                showToast("Please enter Email");
                return;
            } else if (!Util.isValidMail(AddCareGiverDataModel.getInstance().getEmail())) {
                showToast("Enter valid email address.");
                return;

            } else if (!TextUtils.isTextValid(AddCareGiverDataModel.getInstance().getPhone())) {
                showToast("Please enter Phone number");
                return;
            } else if (!TextUtils.isPhoneNumberLimitValid(AddCareGiverDataModel.getInstance().getPhone())) {
                showToast("Please enter valid phone number.");
                return;
            }
        }

        DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "You are about to send a request to add Care Giver. Do you want to proceed?", which -> {
            if (DialogUtil.isAccept(which)) {
                // The callback target is given by name as a string and must match
                // addCaregiverCallback below, so rename both together.
                mCaregiverServices.saveCareGiver(new CallBack(this, "addCaregiverCallback"), true);
            }
        });
    }

    public void addCaregiverCallback(Object object, Object result) {
        // The reply is stored in GeneralModel before the code check reads it; the general message
        // is shown whether or not the call succeeded.
        GeneralModel.getInstance().setList((GeneralModel) result);
        if (ServiceUtil.isGeneralCodeValid()) {
            // On success every fragment above the caregivers list is popped, which also removes
            // any existing-caregiver screen opened before this one.
            Util.popupUntilPassingFragment(getAct(), CareGiversListFragment.class.getName());
        }
        showToast(Constants.getGeneralMsg());
    }

    private void initView() {

        /**** TEXT FIELD SETTINGS ****/
        mEtFirstName = Util.getFloatingLabelInput(mAQuery, "First Name", R.id.et_first_name, 100, true);
        mEtLastName = Util.getFloatingLabelInput(mAQuery, "Last Name", R.id.et_last_name, 100, true);
        mEtEmail = Util.getFloatingLabelInput(mAQuery, "Email", R.id.et_email, 100, true);
        mEmailCrossImage = Util.getCrossImage(mAQuery, R.id.et_email);

        mEtAddress = Util.getFloatingLabelInput(mAQuery, "Address", R.id.et_address, 0, false);
        mEtCity = Util.getFloatingLabelInput(mAQuery, "City", R.id.et_city, 0, false);
        mEtPhone = Util.getPhoneFloatingInput(mAQuery, "Phone: ", R.id.et_phone, 0, true);
        // Access is shown as a disabled field that works as a button to open the access list.
        mEtAccess = Util.getDisableFloatingInput(mAQuery, "Access", R.id.et_access_disable, false, null, false);

        Util.setOnClickForDisabledViews(mAQuery, R.id.et_access_disable, view -> {
            // Typed values are saved before the fragment is replaced so they survive the trip to
            // the access list.
            saveDataInModel();

            if (AddCareGiverDataModel.getInstance().isValidAccessList()) {
                BaseActivity.replaceFragment(getAct(), CareGiverAccessListFragment.newInstance());
            } else {
                showToast("No access list found");
            }
        });

        // The cross undoes an adopted caregiver: email becomes editable and empty, and passing
        // null clears the model and re-enables the other fields.
        mEmailCrossImage.setOnClickListener(view -> {
            // Make Field Editable;
            enableEmailField(true, false);
            // Lets Clear data of care giver.
            clearEmailFieldData();
            // Make fields enable.
            disableFieldsAndSetData(null);
        });
        /**** SPINNERS SETTINGS ****/
        mSpState = SpinnerUtil.getCustomSpinner(getAct(), "State", R.id.spinner_state, false, getSpinnerCrossListener(SpinnerTypes.STATE));
        mSpRelation = SpinnerUtil.getCustomSpinner(getAct(), "Relation", R.id.spinner_relation, false, getSpinnerCrossListener(SpinnerTypes.RELATION));

        setSpinners(mSpState, getStateSpinnerData(), SpinnerTypes.STATE);

        setSpinners(mSpRelation, getRelationshipSpinnerData(), SpinnerTypes.RELATION);

        // The mask listener is attached after the same 300 ms delay as the initial fill; every
        // masked value goes straight into the model, since saveDataInModel never copies the phone.
        mUiHandler.postDelayed(() -> {
            PhoneNumberMaskUtil.setMaskListener(mEtPhone, AddCareGiverDataModel.getInstance().getPhone(), mask -> {
                AddCareGiverDataModel.getInstance().phone = mask;
            });
        }, 300);

        mEtEmail.setOnFocusChangeListener(mEmailFocusChangeListener);
    }

    /**
     * Only fires when focus leaves the email and the form was not opened from an existing
     * caregiver, whose email is already fixed.
     */
    private View.OnFocusChangeListener mEmailFocusChangeListener = (view, hasFocus) -> {
        // Use validation only for Add Care giver.
        if (!hasFocus && !isFromExistingCareGiver()) {
            saveDataInModel();
            onEmailFocusOut();
        }
    };

    /**
     * Looks up the entered email only when it is well formed; a match offers the first existing
     * caregiver, accepting fills and locks the fields with the email disabled and a cross shown,
     * declining empties the email.
     */
    private void onEmailFocusOut() {

        String email = TextUtils.getFieldText(mEtEmail);

        if (Util.isValidMail(email)) {
            CareGiversUtil.getInstance().checkExistingEmailUser(getAct(), email, false, isExist -> {

                if (isExist && ExistingCareGiverListModel.getInstance().isValidData()) {

                    // The list can be valid yet yield no first provider, so a null result ends the
                    // lookup silently.
                    final ExistingCareGiverItemModel existingDataItem = ExistingCareGiverListModel.getInstance().getFirstProvider();

                    if (existingDataItem == null) {
                        return;
                    }

                    CareGiversUtil.getInstance().showAlreadyExistingDialog(getAct(), existingDataItem, which -> {
                        if (DialogUtil.isAccept(which)) {
                            // Update UI and fill data in model and disable fields.
                            disableFieldsAndSetData(existingDataItem);

                            // Disable Email Field and allow cross image.
                            enableEmailField(false, true);
                        } else {
                            clearEmailFieldData();
                        }
                    });
                }
            });
        }
    }

    /**
     * The focus listener is detached while the field changes state so disabling or refilling the
     * email cannot start another lookup, and is reattached at the end; the text shown comes from
     * the model.
     */
    private void enableEmailField(final boolean isEnable, final boolean showCross) {
        mEtEmail.setOnFocusChangeListener(null);
        Util.setEditTextEnabled(mAQuery, R.id.et_email, "Email", isEnable, isEnable, AddCareGiverDataModel.getInstance().getEmail());
        mEmailCrossImage.setVisibility(showCross ? View.VISIBLE : View.GONE);
        mEtEmail.setOnFocusChangeListener(mEmailFocusChangeListener);
    }

    /**
     * Empties the email in both the view and the model with the listener detached, so clearing
     * does not trigger a lookup.
     */
    private void clearEmailFieldData() {
        mEtEmail.setOnFocusChangeListener(null);
        mEtEmail.setText(NONE);
        AddCareGiverDataModel.getInstance().email = NONE;
        mEtEmail.setOnFocusChangeListener(mEmailFocusChangeListener);
    }

    private boolean isFromExistingCareGiver() {
        return mSelectedExistingCareGiver != null;
    }

    /**
     * The model is refreshed from the given caregiver, and fields are enabled only for null: null
     * means the adoption was cleared, a caregiver means its data is locked in.
     */
    private void disableFieldsAndSetData(final ExistingCareGiverItemModel existingDataItem) {
        AddCareGiverDataModel.getInstance().updateFromExistingCareGiver(existingDataItem, false);

        // Disable all Fields except email field.
        enableDisableFields(existingDataItem == null);
    }

    private void enableDisableFields(final boolean enableFields) {

        // Email is toggled here only when opened from an existing caregiver, always without a
        // cross; otherwise the caller manages the email field.
        if (isFromExistingCareGiver()) {
            enableEmailField(enableFields, false);
        }

        Util.setEditTextEnabled(mAQuery, R.id.et_first_name, "First Name", true, enableFields, AddCareGiverDataModel.getInstance().getFirstName());
        Util.setEditTextEnabled(mAQuery, R.id.et_last_name, "Last Name", true, enableFields, AddCareGiverDataModel.getInstance().getLastName());
        Util.setEditTextEnabled(mAQuery, R.id.et_address, "Address", false, enableFields, AddCareGiverDataModel.getInstance().getAddress());
        Util.setEditTextEnabled(mAQuery, R.id.et_city, "City", false, enableFields, AddCareGiverDataModel.getInstance().getCity());
        // Phone is shown in its 10 digit masked form so locked and editable states display the
        // same format.
        Util.setEditTextEnabled(mAQuery, R.id.et_phone, "Phone: ", false, enableFields, PhoneNumberMaskUtil.getMaskedText10Digit(AddCareGiverDataModel.getInstance().getPhone()));


        // Enabling rebuilds the state adapter and resets the selection to NONE; disabling shows
        // the model's state title and hides its cross after 400 ms.
        if (enableFields) {
            mSpState.setEnabled(true);
            setSpinners(mSpState, getStateSpinnerData(), SpinnerTypes.STATE);
            SpinnerUtil.setSpinnerDefaultData(mSpState, NONE);
        } else {
            SpinnerUtil.disableSpinner(getAct(), mSpState, AddCareGiverDataModel.getInstance().getStateTitle());
            mUiHandler.postDelayed(() -> {
                SpinnerUtil.showCrossImage(getAct(), R.id.spinner_state, false);
            }, 400);
        }

        // Relation always shows the model's title, whether or not the other fields are enabled.
        SpinnerUtil.setSpinnerDefaultData(mSpRelation, AddCareGiverDataModel.getInstance().getRelationTitle());
    }

    /**
     * Copies only the five plain text fields; phone, state and relationship reach the model
     * through their own listeners.
     */
    private void saveDataInModel() {
        AddCareGiverDataModel.getInstance().firstName = TextUtils.getFieldText(mEtFirstName);
        AddCareGiverDataModel.getInstance().lastName = TextUtils.getFieldText(mEtLastName);
        AddCareGiverDataModel.getInstance().email = TextUtils.getFieldText(mEtEmail);
        AddCareGiverDataModel.getInstance().address = TextUtils.getFieldText(mEtAddress);
        AddCareGiverDataModel.getInstance().city = TextUtils.getFieldText(mEtCity);
    }

    /**
     * Returns an empty list when the meta data is not valid, so the spinner is built with no
     * choices.
     */
    private ArrayList<SpinnerItem> getRelationshipSpinnerData() {
        if (CareGiverMetaModel.getInstance().isValidRelations()) {
            return SpinnerUtil.getSpinnerData(CareGiverMetaModel.getInstance().response.data.relationships);
        }
        return new ArrayList<>();
    }

    private ArrayList<SpinnerItem> getStateSpinnerData() {
        if (CareGiverMetaModel.getInstance().isValidStateData()) {
            return SpinnerUtil.getSpinnerData(CareGiverMetaModel.getInstance().response.data.states);
        }
        return new ArrayList<>();
    }


    /**
     * Selection writes the item's data into the model by type: relation items must carry a String
     * and state items a CareGiverState, or the casts fail.
     */
    private void setSpinners(MaterialSpinner spinner, ArrayList<SpinnerItem> dataList, SpinnerTypes type) {
        SpinnerUtil.setSpinnerAdapter(getActivity(), spinner, dataList, spinnerItem -> {
            switch (type) {
                case RELATION:
                    AddCareGiverDataModel.getInstance().relationship = (String) spinnerItem.dataItem;
                    break;
                case STATE:
                    CareGiverMetaModel.CareGiverState state = (CareGiverMetaModel.CareGiverState) spinnerItem.dataItem;
                    AddCareGiverDataModel.getInstance().state = state;
                    break;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title follows the model, matching the Save or Update label set in onViewCreated.
        setActionBarTitle(AddCareGiverDataModel.getInstance().isRecordUpdate() ? "Update Care Giver" : "Add Care Giver", true);
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    /**
     * Opened from an existing caregiver, going back returns straight to the caregivers list,
     * skipping the screen in between; otherwise it goes back one step.
     */
    private void popbackCustom() {

        if (isFromExistingCareGiver()) {
            Util.popupUntilPassingFragment(getAct(), CareGiversListFragment.class.getName());
        } else {
            popupBack();
        }
    }

    /**
     * Clearing a spinner with its cross nulls the matching model field, so a cleared choice is not
     * sent on save.
     */
    private SpinnerCrossClickListener getSpinnerCrossListener(SpinnerTypes type) {
        return () -> {

            switch (type) {
                case RELATION:
                    AddCareGiverDataModel.getInstance().relationship = null;
                    break;
                case STATE:
                    AddCareGiverDataModel.getInstance().state = null;
                    break;
            }
        };
    }

    @Override
    public void showHideKeyboard(boolean isVisible) {
        // Keyboard visibility is handled against the bottom button bar.
        handleKeyboard(isVisible, R.id.llBottomButtons);
    }
}
