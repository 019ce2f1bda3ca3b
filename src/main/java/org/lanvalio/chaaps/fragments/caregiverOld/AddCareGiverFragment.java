/*
 * Shows a form for adding a care giver or, when started with an existing record, for editing one,
 * and posts it through CareGiverService. newInstance stores the record in the arguments, onCreate
 * reads it back to set isEdit, and onViewCreated wires the buttons and prefills the fields. The
 * phone field reports its value through the mask listener into mPhoneNumber, and that value is
 * what gets validated and sent. Access options are chosen on CareGiverAccessListFragment, and on
 * save getFormsData reads the ticked options from the shared CareGiverAccessListModel. A
 * successful save clears CareGiverAccessListFragment.isListModified, so the access list is fetched
 * again next time.
 */
package org.lanvalio.chaaps.fragments.caregiverOld;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.HashMap;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.Caregivers.models.CareGiverAccessListModel;
import org.lanvalio.chaaps.models.CareGiverListModel;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.services.CareGiverService;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.phoneNumberMask.PhoneNumberMaskUtil;

/**
 * Add, edit the care giver
 */
public class AddCareGiverFragment extends BaseFragment implements View.OnClickListener {

    private CareGiverService mCareGiverService;
    private CareGiverListModel.CareGiver careGiver;
    private EditText mEtPhone;
    private boolean isEdit = false;
    /**
     * Phone value as reported by the mask listener or loaded from the edited record; empty until
     * one of them sets it.
     */
    private String mPhoneNumber = "";

    private final static String CARE_GIVER_KEY = "care_giver_key";

    public static AddCareGiverFragment newInstance(CareGiverListModel.CareGiver careGiver) {
        AddCareGiverFragment fragment = new AddCareGiverFragment();
        Bundle args = new Bundle();
        args.putSerializable(CARE_GIVER_KEY, careGiver);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCareGiverService = new CareGiverService(getActivity());
        careGiver = (CareGiverListModel.CareGiver) getArguments().getSerializable(CARE_GIVER_KEY);
        // A null argument means add mode. Any record switches to edit mode, which prefills the
        // form and sends the record's id and user_id.
        isEdit = careGiver != null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_care_giver, container, false);
        mAQuery = new AQuery(getAct(), rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // View "clickedListener" and "onClick" handler method
        mAQuery.id(R.id.btnAccess).clicked(this);

        // Set phone number field
        mEtPhone = (mAQuery.id(R.id.etPhone)).getEditText();
        mEtPhone.setInputType(InputType.TYPE_CLASS_PHONE);
        // Copies every value the mask reports into the field; the lambda parameter shadows the
        // field, so the qualified this is needed.
        PhoneNumberMaskUtil.setMaskListener(mEtPhone, "", mPhoneNumber -> AddCareGiverFragment.this.mPhoneNumber = mPhoneNumber);

        // Done button
        mAQuery.id(R.id.customAddButton).text("Done").clicked(this);

        // Runs after mEtPhone is assigned, because setCareGiverData writes the stored phone into
        // it.
        if (isEdit) {
            setCareGiverData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.customAddButton:
                saveCareGiver();
                break;
            case R.id.btnAccess:
                // In add mode an empty id is passed, so the access screen requests its list with
                // an empty care giver id.
                String user_id = "";
                if (isEdit) {
                    user_id = careGiver.user_id;
                }
                // Hides the keyboard before the access list replaces this fragment.
                Util.hideKeyboard(mEtPhone);
                BaseActivity.replaceFragment(getActivity(), CareGiverAccessListFragment.newInstance(user_id));
                break;
        }
    }

    /**
     * Set care giver data to edit
     */
    private void setCareGiverData() {
        if (careGiver.name != null) {
            // Splits on single spaces: "Jane Doe" gives Jane and Doe, and a one-word name leaves
            // the last name empty.
            String name_arr[] = careGiver.name.split(" "), first_name = "", last_name = "";
            if (name_arr != null && name_arr.length > 0) {
                first_name = name_arr[0];
                last_name = name_arr.length > 1 ? name_arr[1] : "";
            }
            mAQuery.id(R.id.etFName).text(first_name);
            mAQuery.id(R.id.etLName).text(last_name);
        }
        if (careGiver.email != null) {
            mAQuery.id(R.id.etEmail).text(careGiver.email);
        }
        if (careGiver.phone != null) {
            PhoneNumberMaskUtil.setDefaultData(mEtPhone, careGiver.phone);
            // Sets mPhoneNumber directly, so saving without touching the phone field still
            // validates and sends the stored number.
            mPhoneNumber = careGiver.phone;
        }
        if (careGiver.relation != null) {
            mAQuery.id(R.id.etRelationship).text(careGiver.relation);
        }
        if (careGiver.street != null) {
            mAQuery.id(R.id.etStreet).text(careGiver.street);
        }
        if (careGiver.city != null) {
            mAQuery.id(R.id.etCity).text(careGiver.city);

        }
        if (careGiver.state != null) {
            mAQuery.id(R.id.etState).text(careGiver.state);
        }
    }

    /**
     * Validate and save care giver
     */
    private void saveCareGiver() {
        String fName = mAQuery.id(R.id.etFName).getText().toString();
        String lName = mAQuery.id(R.id.etLName).getText().toString();
        String email = mAQuery.id(R.id.etEmail).getText().toString();
        String relationship = mAQuery.id(R.id.etRelationship).getText().toString();
        String options = getFormsData();

        // Checks run in this order and only the first failing one is shown; the request is sent
        // only when every check passes.
        if (fName.isEmpty()) {
            showToast("Enter first name. Try again.");
        } else if (lName.isEmpty()) {
            showToast("Enter last name. Try again.");
        } else if (email.isEmpty() || !Util.isValidMail(email)) {
            showToast("Enter valid email address. Try again.");
        } else if (mPhoneNumber.isEmpty() || !TextUtils.isPhoneNumberLimitValid(mPhoneNumber)) {
            showToast("Enter valid phone number. Try again.");
        } else if (relationship.isEmpty()) {
            showToast("Enter relationship. Try again.");
        } else if (options.isEmpty()) {
            showToast("Select any access. Try again.");
        } else {

            //Add care giver
            String _id = "", user_id = "";
            if (isEdit) {
                _id = careGiver.id;
                user_id = careGiver.user_id;
            }

            HashMap<String, String> map = new HashMap<>();
            map.put("fname", fName);
            map.put("lname", lName);
            map.put("email", email);
            map.put("phone", mPhoneNumber);
            map.put("relation", relationship);
            map.put("forms", options);
            // In add mode id and user_id are sent as empty strings rather than left out.
            map.put("id", _id);
            map.put("user_id", user_id);

            mCareGiverService.addCareGiver(map, new CallBack(this, "addCareGiverCallBack"), true);
        }
    }

    public void addCareGiverCallBack(Object sender, Object result) {
        GeneralModel.getInstance().setList((GeneralModel) result);
        // The code is compared as text, and "0" means success.
        if (GeneralModel.getInstance().response.code.equalsIgnoreCase("0")) {
            showToast("Care Giver request has been sent to PCP for approval");
            popupBack();
            // Clearing the flag makes the next access screen fetch from the server instead of
            // reusing the cached selection.
            CareGiverAccessListFragment.isListModified = false;
        } else {
            showToast("Error occur while adding care giver. Try again.");
        }
    }

    /**
     *
     * @return form string joined by comma
     */
    private String getFormsData() {
        // Walks every group's options from the shared access model. For example, allowed options
        // "a" and "c" build "a,c,", which is trimmed to "a,c". If none is allowed the result stays
        // empty, and saveCareGiver rejects it.
        String forms = "";
        if (CareGiverAccessListModel.getInstance().response.accessList != null && !CareGiverAccessListModel.getInstance().response.accessList.isEmpty()) {
            for (CareGiverAccessListModel.CareGiverAccessItem item : CareGiverAccessListModel.getInstance().response.accessList) {

                if (item.optionList != null && !item.optionList.isEmpty()) {
                    for (CareGiverAccessListModel.CareGiverAccessOption option : item.optionList) {

                        if (option.allowed == 1) {
                            forms = forms + option.function + ",";
                        }
                    }
                }
            }
            // Drops the trailing comma the loop leaves after the last function.
            if (forms.length() > 1) {
                forms = forms.substring(0, forms.length() - 1);
            }
        }
        Logger.log("forms option: " + forms);
        return forms;
    }

    @Override
    public void showHideKeyboard(boolean show) {
        // Hides the bottom button bar while the keyboard is shown and brings it back when it
        // closes.
        if (show) {
            (mAQuery.id(R.id.llBottomButton)).gone();
        } else {
            (mAQuery.id(R.id.llBottomButton)).visible();
        }
    }

}
