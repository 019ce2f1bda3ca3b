/*
 * Shows the field-by-field changes of one demographic amendment request and, in cancel mode, lets
 * the patient withdraw it. The AmendmentViewDataModel passed to newInstance travels in the
 * arguments. Its direction decides where the amendment list comes from, which headers and controls
 * are shown, and whether Yes sends a cancel request. The patient header above the table is filled
 * from the cached DemographicModel, and a successful cancel pops back to the previous screen.
 */
package org.lanvalio.chaaps.fragments.demographics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.demographics.models.AmendmentViewDataModel;
import org.lanvalio.chaaps.fragments.demographics.models.AmendmentViewDirection;
import org.lanvalio.chaaps.fragments.demographics.models.DemographicModel;
import org.lanvalio.chaaps.fragments.demographics.models.PatientAmendmentModel;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.services.DemographicsService;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.DateTimeUtil;
import org.lanvalio.chaaps.util.LayoutUtil;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Urls;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

public class CancelAmendmentRequestFragment extends BaseFragment {
    private DemographicsService mDemographicsService;
    private static final String BUNDLE_DATA_KEY = "bundle_data_key";
    private TableLayout mTableLayout;
    private AmendmentViewDataModel mAmendmentData;
    /**
     * onCreate expects arguments to exist, so the fragment is meant to be created through this
     * method; the model travels in the Bundle as a Serializable.
     */
    public static CancelAmendmentRequestFragment newInstance(AmendmentViewDataModel amendmentViewDataModel) {
        CancelAmendmentRequestFragment cancelAmendmentRequestFragment = new CancelAmendmentRequestFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_DATA_KEY, amendmentViewDataModel);
        cancelAmendmentRequestFragment.setArguments(bundle);
        return cancelAmendmentRequestFragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDemographicsService = new DemographicsService(getActivity());
        mAmendmentData = (AmendmentViewDataModel) getArguments().getSerializable(BUNDLE_DATA_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cancel_amendment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        // No always backs out. In VIEW_OLD_REQUEST mode, setViewWithDirection relabels it OK and
        // hides Yes.
        mAQuery.id(R.id.btnCancel).text("No").clicked(v -> onCustomBackPress());
        mAQuery.id(R.id.btnSave).text("Yes").clicked(v -> cancelRequest());
        // The table must be found before it is populated; rows are appended after whatever the
        // layout already holds, including the tr_header row.
        mTableLayout = (TableLayout) mAQuery.id(R.id.table_amendments).getView();
        populateAmendmentTable(getAmendmentsData());
        setDemographicsData();
        setViewWithDirection();
    }

    private void setTableHeaders(String title, String leftValue, String rightValue) {
        View trHeader = mTableLayout.findViewById(R.id.tr_header);
        ((TextView) trHeader.findViewById(R.id.tv_title)).setText(TextUtils.getValidText(title));
        ((TextView) trHeader.findViewById(R.id.tv_left_val)).setText(TextUtils.getValidText(leftValue));
        ((TextView) trHeader.findViewById(R.id.tv_right_val)).setText(TextUtils.getValidText(rightValue));
    }

    private void cancelRequest() {
        // Yes does nothing unless the screen is in CANCEL_REQUEST mode and the request has a
        // usable id, so a read-only history view can never send a cancel.
        if (mAmendmentData != null && AmendmentViewDirection.CANCEL_REQUEST.equals(mAmendmentData.direction)
                && mAmendmentData.requestModelForCancel != null && TextUtils.isValidValues(mAmendmentData.requestModelForCancel.id)){
            mDemographicsService.cancelAmendmentRequest(mAmendmentData.requestModelForCancel.id,
                    new CallBack(this, "cancelRequestCallBack"), true);
        }
    }
    /**
     * The response goes into the shared GeneralModel and is read back through Constants. On a
     * valid code the screen pops back, and the server message is shown as a toast in either case.
     */
    public void cancelRequestCallBack(Object tag, Object obj) {
        GeneralModel.getInstance().setList((GeneralModel) obj);
        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
            popupBack();
        }
        showToast(Constants.getGeneralMsg());
    }

    private void setViewWithDirection() {
        // Default captions, used in CANCEL_REQUEST mode, when the data or direction is missing,
        // and for history items that are neither accepted nor rejected.
        String value = "Current Value", value2 = "Requested Value";
        if (mAmendmentData != null && mAmendmentData.direction != null) {
            switch (mAmendmentData.direction) {
                // Viewing history makes the screen read-only: the cancel prompt and Yes are
                // hidden, and No becomes OK.
                case VIEW_OLD_REQUEST:
                    mAQuery.id(R.id.tv_cancel_msg).gone();
                    mAQuery.id(R.id.btnSave).gone();
                    mAQuery.id(R.id.btnCancel).text("OK");
                    if (mAmendmentData.historyDataModel != null) {
                        mAQuery.id(R.id.tv_date).text(DateTimeUtil.getDisplayDateTimeFAMPM(mAmendmentData.historyDataModel.updated));

                        if (TextUtils.isValidValues(mAmendmentData.historyDataModel.status)) {
                            String status = mAmendmentData.historyDataModel.status + NONE;
                            // For an accepted request the columns read Previous Value and Updated
                            // Value. A rejected one keeps the defaults and reveals the rejection
                            // reason, and any other status changes nothing.
                            if (status.equalsIgnoreCase(DemographicUtil.STATUS_ACCEPTED)) {
                                value = "Previous Value";
                                value2 = "Updated Value";
                            } else if (status.equalsIgnoreCase(DemographicUtil.STATUS_REJECTED)) {
                                mAQuery.id(R.id.tv_reason).text("Reason: " + mAmendmentData.historyDataModel.rejectionReason).visible();
                            }
                        }
                        setTableHeaders("Title", value, value2);
                    }
                    break;
                case CANCEL_REQUEST:
                    if (mAmendmentData.requestModelForCancel != null) {
                        mAQuery.id(R.id.tv_date).text(DateTimeUtil.getDisplayDateTimeFAMPM(mAmendmentData.requestModelForCancel.created));
                    }
                    break;
            }

        }
        // Runs for every direction, so the header row always gets captions, even when the data or
        // direction is null. For example, an accepted history item ends with Title | Previous
        // Value | Updated Value.
        setTableHeaders("Title", value, value2);
    }
    /**
     * Picks the amendment list from the history item or the pending request according to
     * direction. A missing model or direction yields an empty list, so no rows are added below the
     * header.
     */
    private ArrayList<PatientAmendmentModel> getAmendmentsData() {
        if (mAmendmentData != null && mAmendmentData.direction != null) {
            switch (mAmendmentData.direction) {
                case VIEW_OLD_REQUEST:
                    return mAmendmentData.historyDataModel != null ? mAmendmentData.historyDataModel.amendments : new ArrayList<>();
                case CANCEL_REQUEST:
                    return mAmendmentData.requestModelForCancel != null ? mAmendmentData.requestModelForCancel.amendments : new ArrayList<>();
            }

        }
        return new ArrayList<>();
    }
    private void populateAmendmentTable(ArrayList<PatientAmendmentModel> list) {
        if (ListUtil.isValidList(list)) {
            for (PatientAmendmentModel amendment : list) {
                View view = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.amendment_tr, null);
                String newVal = amendment.newValue, currVal = amendment.currentValue;
                // For fields named "ethnicties" or "races", in any case, both values go through
                // DemographicUtil.replaceTildaWithComma before display; other fields are shown as
                // stored.
                if (TextUtils.isValidValues(amendment.field) && (amendment.field.equalsIgnoreCase("ethnicties") ||
                        amendment.field.equalsIgnoreCase("races"))) {
                   currVal = DemographicUtil.replaceTildaWithComma(amendment.currentValue);
                    newVal = DemographicUtil.replaceTildaWithComma(amendment.newValue);
                }
                ((TextView) view.findViewById(R.id.tv_title)).setText(TextUtils.getValidText(amendment.title));
                ((TextView) view.findViewById(R.id.tv_left_val)).setText(TextUtils.getValidText(currVal));
                ((TextView) view.findViewById(R.id.tv_right_val)).setText(TextUtils.getValidText(newVal));
                // Rows are added in list order, with the current value on the left and the
                // requested one on the right, matching the header columns.
                mTableLayout.addView(view);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionBarTitle(getString(R.string.demographics), true);
    }

    private void setDemographicsData() {
        // Skips everything when isNotValidAct() is true, and leaves the header untouched when no
        // demographics are cached.
        if (isNotValidAct()) {
            return;
        }
        if (DemographicModel.getInstance().isDataValid()) {
            DemographicModel.Patient patient = DemographicModel.getInstance().response.data.demographics.patient;
            mAQuery.id(R.id.tvPtName).text(DemographicUtil.getPatientName(patient));
            // The subtitle joins whichever of sex, date of birth and age are present. Sex "F", dob
            // "1990-04-05" and age "34" give "F, 04/05/1990 (34)"; with only an age it is " (34)".
            String subTitle = "";
            if (TextUtils.isValidValues(patient.sex)) {
                subTitle += patient.sex + ", ";
            }
            if (TextUtils.isValidValues(patient.dob)) {
                subTitle += Util.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", patient.dob);
            }
            if (TextUtils.isValidValues(patient.age)) {
                subTitle += " (" + patient.age + ")";
            }
            // The line is hidden first and shown only when the subtitle has text, so an empty
            // subtitle never leaves a blank row.
            mAQuery.id(R.id.tvPtGender).gone();
            if (!subTitle.isEmpty()) {
                mAQuery.id(R.id.tvPtGender).visible().text(subTitle);
            }
            mAQuery.id(R.id.tvPtGI).text(TextUtils.setDemographicsHeadingText("Gender Identity: ", TextUtils.getFormatTextNA(patient.genderIdentityTitle)));
            mAQuery.id(R.id.tvPatientMRN).text(TextUtils.setDemographicsHeadingText("MRN: ", TextUtils.getFormatTextNA(patient.mrn)));
            getPatientProfileImage();
        }
    }
    private void getPatientProfileImage() {
        String url;
        if (DemographicModel.getInstance().isDataValid()) {
            // The URL template is filled with the user token, the patient id and the size 100x100,
            // and the placeholder drawable is passed along to the download.
            url = String.format(Urls.patientProfileImageUrl(), DocToMeApplication.prefs.getUserToken(), DocToMeApplication.prefs.getPid(), "100x100");
            BaseService.downloadImageWithVolley(url, (RoundedImageView) mAQuery.id(R.id.imgPatient).getView()
                    , R.drawable.drawer_user_placeholder);
        }
    }
}
