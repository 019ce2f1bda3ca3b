/*
 * Screen where a patient requests an office visit at a practice location. The location and
 * speciality spinners are filled from the PracticeLocListModel and PracticeSpecialityListModel
 * singletons, and their callbacks store the chosen items. The date field starts at today and opens
 * a date picker when tapped. Proceed builds a JSON body and posts it. addAppointmentCallback then
 * stores the reply in GeneralModel and either shows a pending-confirmation dialog that pops back
 * or shows an alert. initView depends on mAQuery, so it runs only after onViewCreated creates it.
 */
package org.lanvalio.chaaps.fragments.appointments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.androidquery.AQuery;

import org.json.JSONObject;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.appointments.model.Location;
import org.lanvalio.chaaps.fragments.providerSearch.models.PracticeLocListModel;
import org.lanvalio.chaaps.fragments.providerSearch.models.PracticeSpecialityListModel;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.DateTimePickerUtil;
import org.lanvalio.chaaps.util.DateTimeUtil;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Urls;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.spinnerUtil.MaterialSpinner;
import org.lanvalio.chaaps.util.spinnerUtil.SpinnerUtil;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

public class AddAppointByLocFragment extends BaseFragment {
    private EditText mDateEt;
    private EditText mReasonEt;
    /**
     * Set by the location spinner callback. It must be non-null before a request is sent.
     */
    private Location mSelectLocation;
    /**
     * Set by the speciality spinner and reset to null by that spinner's clear callback. It is
     * optional in the request.
     */
    private PracticeSpecialityListModel.Specialty mSelectSpeciality;

    public static AddAppointByLocFragment newInstance() {
        return new AddAppointByLocFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_pat_loc_appoint, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        initView();
        // The shared buttons are relabeled here. Close takes the normal back path, and Proceed
        // validates and posts.
        mAQuery.id(R.id.btnCancel).text("Close").clicked(v -> onCustomBackPress());
        mAQuery.id(R.id.btnSave).text("Proceed").clicked(v -> performApiCall());

    }

    private void performApiCall() {
        // Location is the only field checked before posting; an empty reason is sent as is.
        if (mSelectLocation == null) {
            showToast("Location is required.");
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("token", AppData.getUserToken());
            params.put("pid", AppData.getPid());
            params.put("title", "Office Visit");
            params.put("reason", TextUtils.getFieldText(mReasonEt));
            params.put("start_time", "");
            params.put("duration", "15");
            params.put("location_id", mSelectLocation.id);
            // With no speciality chosen, the inherited NONE value is sent in its place.
            params.put("specialty", mSelectSpeciality != null ? mSelectSpeciality.title : NONE);
            params.put("status", "pending");
            params.put("cat_id", "5");
            params.put("added_by", "patient");
            params.put("external_guest", "");
            params.put("conf_call", "no");
            // The date field holds the display format, and DateTimeUtil.getServerDate converts it
            // for the server.
            params.put("date", DateTimeUtil.getServerDate(TextUtils.getFieldText(mDateEt)));

            BaseService service = new BaseService(getAct());
            // The response handler is named by a string that matches addAppointmentCallback below,
            // so renaming that method requires changing this string too.
            service.postWithJson(Urls.addAppointmentUrl(), params, new CallBack(this, "addAppointmentCallback"), GeneralModel.getInstance(), true);


        } catch (Exception ex) {
        }
    }

    public void addAppointmentCallback(Object request, Object response) {
        // The reply is stored in the GeneralModel singleton first, because isGeneralCodeValid and
        // getGeneralMsg take no argument and read the stored response.
        GeneralModel.getInstance().setList((GeneralModel) response);
        if (ServiceUtil.isGeneralCodeValid()) {
            showToast(Constants.getGeneralMsg());
            // Dismissing this dialog pops the fragment off the back stack.
            DialogUtil.showHtmlInfoDialog(getAct(),
                    "Appointment Requested",
                    "<font color='#ff031a'>Your appointment is pending confirmation from our staff. We'll send you a notification message with confirmed details once it's confirmed.</font>",
                    view -> popupBack());
        } else {
            DialogUtil.showInformationDialog(getAct(), "Alert!", Constants.getGeneralMsg(), null);
        }
    }

    private void initView() {
        //location
        MaterialSpinner locationSpinner = SpinnerUtil.getCustomSpinner(getAct(), "Location", R.id.spinner_location, true, null);
        // The speciality spinner is not required, unlike location, and clearing it nulls the
        // selection.
        MaterialSpinner specialitySpinner = SpinnerUtil.getCustomSpinner(getAct(), "Speciality", R.id.spinner_speciality, false, () -> mSelectSpeciality = null);
        SpinnerUtil.setSpinnerAdapter(getActivity(), locationSpinner, SpinnerUtil.getSpinnerData(PracticeLocListModel.getInstance().getData()), item -> mSelectLocation = (Location) item.dataItem);
        SpinnerUtil.setSpinnerAdapter(getActivity(), specialitySpinner, SpinnerUtil.getSpinnerData(PracticeSpecialityListModel.getInstance().getData()), item -> mSelectSpeciality = (PracticeSpecialityListModel.Specialty) item.dataItem);


        mDateEt = Util.getDisableFloatingInput(mAQuery, "Date", R.id.et_date, false, null, false);
        mReasonEt = Util.getFloatingLabelCommentsView(mAQuery, R.id.et_reason, "Reason");

        // The picker writes the chosen date back into mDateEt.
        mDateEt.setOnClickListener(view -> DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mDateEt, false, false));

        //Load Default Current Date.
        mDateEt.setText(DateTimeUtil.getCurrentDate(true));

    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Appointment by Location", true);
    }

    @Override
    public void onDestroyView() {
        // The title-bar element is hidden before the base class tears the view down.
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    @Override
    public void onCustomBackPress() {
        super.onCustomBackPress();
    }

    @Override
    public void showHideKeyboard(boolean isShowing) {
        // Keyboard handling is given the bottom button bar's id.
        handleKeyboard(isShowing, R.id.llBottomButtons);
    }
}
